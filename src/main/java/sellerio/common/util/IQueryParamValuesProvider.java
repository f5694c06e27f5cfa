package sellerio.common.util;

import java.util.Vector;

/**
 * A parameter that offers the values a user may choose from.
 */
public interface IQueryParamValuesProvider {
	/** @return the values to choose from, or null when there is no list */
	public Vector getSelectionChoices();
}
