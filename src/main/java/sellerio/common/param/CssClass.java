package sellerio.common.param;

/**
 * Names of the CSS classes put on the page wrapper, the header and footer divs, the parameter
 * table cells, the inputs and the form buttons, so that a stylesheet can style each part.
 */
public class CssClass
{
	/**
	 * These strings appear as given in class attributes, so renaming one breaks any stylesheet
	 * that selects on it.
	 */
	public static final String PAGE = "page";
	public static final String PAGE_HEADER = "pageHeader";
	public static final String PAGE_FOOTER = "pageFooter";
	
	public static final String PARAM_TABLE = "paramTable";
	public static final String PARAM_TABLE_TITLE = "paramTableTitle";
	public static final String PARAM_TABLE_CATEGORY = "paramTableCategory";
	public static final String PARAM_TABLE_VALUES = "paramTableValues";
	public static final String PARAM_VALUE = "paramValue";

	public static final String FORM_BUTTONS = "formButtons";
	public static final String SUBMIT_BUTTON = "submitButton";
	public static final String RESET_BUTTON = "resetButton";
}
