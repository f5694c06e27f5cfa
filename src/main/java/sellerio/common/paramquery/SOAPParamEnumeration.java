/*
 * Adds a list of selection choices to a SOAPParam; SOAPParam's binary and XML writers emit these
 * choices, and its readers build this subclass whenever they find at least one choice.
 */
package sellerio.common.paramquery;

import java.util.Vector;

import sellerio.util.IQueryParamValuesProvider;

public class SOAPParamEnumeration extends SOAPParam implements IQueryParamValuesProvider
{
	Vector choices;
	
	public SOAPParamEnumeration(String paramName, int sqlType, Vector choices)
	{
		super(paramName, sqlType);
		this.choices = choices;
		// With a non-empty list, the first choice becomes the default value, so choices [a, b]
		// give default a; the full constructor below keeps its given default instead.
		if (choices != null && choices.size() > 0)
			setDefaultValue(choices.get(0));
	}

	public SOAPParamEnumeration(String paramName, int sqlType, String paramPrompt, Object defaultValue, Object value, boolean alwaysUseDefault, Vector choices)
	{
		super(paramName, sqlType, paramPrompt, defaultValue, value, alwaysUseDefault);
		this.choices = choices;
	}

	public Vector getSelectionChoices() {
		return choices;
	}
}
