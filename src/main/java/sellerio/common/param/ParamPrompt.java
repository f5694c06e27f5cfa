package sellerio.common.param;

/**
 * A choice of a parameter prompt: the label shown to the user and the value that is submitted.
 */
public class ParamPrompt {
	private String label;
	private String value;

	/**
	 * Neither value is checked; the label is only shown, and the value is what is submitted.
	 */
	public ParamPrompt(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}
}
