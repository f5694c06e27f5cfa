package sellerio.common.param;

import java.util.List;

/**
 * Pairs a list of parameter prompts with the prompt to use as the default. The CSS parameter page
 * writer gets one from its option builder and passes both parts to the autocomplete HTML
 * generator.
 */
public class CompleteParamPrompt {
	private List<ParamPrompt> values;
	private ParamPrompt defaultValue;
	
	public CompleteParamPrompt(List<ParamPrompt> values, ParamPrompt defaultValue) {
		this.values = values;
		this.defaultValue = defaultValue;
	}

	public List<ParamPrompt> getValues() {
		return values;
	}
	public void setValues(List<ParamPrompt> values) {
		this.values = values;
	}
	public ParamPrompt getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(ParamPrompt defaultValue) {
		this.defaultValue = defaultValue;
	}
}
