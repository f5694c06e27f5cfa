/*
 * Copies the formatting settings of a ParameterPage into protected fields at construction, so that
 * a subclass's writePage can render the page through the inherited PrintWriter. The constructor
 * then builds three arrays that share an index: prompt names, display values and date formats, one
 * slot per parameter position. refresh rebuilds those arrays from the page's current parameters,
 * so a subclass must call it before writing if values changed after construction. securityLevel is
 * filled in only for a ReportParameterPage and stays null otherwise.
 */
package sellerio.common.param;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.sql.Types;
import java.util.Vector;

import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.internal.DataType;

/**
 * An Abstract class inherited from the Java PrintWriter that is used to write a parameter page to the given Writer. This class should be extended to use specific page formatting.
 * 
 */
public abstract class ParameterPageWriter extends PrintWriter {


	protected ParameterPage page;
	protected String[] paramPageExportFormats;
	protected String securityLevel;
	protected String targetLoc;
	protected int format;
	protected String extraFormContent;
	protected String[] paramNameArr;
	protected String[] paramValueArr;
	protected String[] paramDateFormat;
	protected IQueryFileInfo dbInfo;

	protected boolean paramPageResetEnabled;

	protected int paramPageLayout;
	protected int alignment;
	protected String header;
	protected String footer;


	protected boolean tableOuterBorderOnly;
	protected String tableBackgroundColor;
	protected String tableBorderColor;
	protected int tableBorderThickness;


	protected String textColor;

	protected String textFont;

	protected int textSize;

	protected int textStyle;

	protected String titleText;

	protected String titleTextColor;

	protected String titleTextFont;

	protected int titleTextSize;

	protected int titleTextStyle;

	protected String docTitle;

	protected String backgroundImage;

	protected String backgroundColor;

	protected boolean dateParameterSelection;

	protected boolean dateParameterCalendar;

    protected String dateParameterCalendarDatepicker = "../datepicker/";

    protected boolean dateVariable;

    protected String dateVariableDatepicker = "../datepicker/";

    /** Create a ParameterPageWriter for the given ParameterPage and Java Writer.
	 * @param page the ParameterPage used for formatting information
	 * @param out the Java Writer to push the formatted data to
	 */
	public ParameterPageWriter(ParameterPage page, Writer out) {

		// Everything printed by a subclass goes to the given Writer.
		super(out);
		this.page = page;
		paramPageExportFormats = page.getParamPageExportFormats();
        targetLoc = page.getTargetLoc();
        format = page.getFormat();
		// For any other page type securityLevel keeps its default of null.
		if (page instanceof ReportParameterPage){
			securityLevel = ((ReportParameterPage)page).getSecurityLevel();
		}
		extraFormContent = page.getExtraFormContent();
		paramPageResetEnabled = page.getResetEnabled();
		paramPageLayout = page.getTableLayout();
        alignment = page.getAlignment();
		header = page.getHeader();
		footer = page.getFooter();
	
		tableOuterBorderOnly = page.getTableOuterBorderOnly();
		tableBackgroundColor = page.getTableBackgroundColorHex();
		tableBorderColor = page.getTableBorderColorHex();
		tableBorderThickness = page.getTableBorderThickness();

		textColor = page.getTextColorHex();
		textFont = page.getTextFont();
		textSize = page.getTextSize();
		textStyle = page.getTextStyle();

		titleText = page.getTitleText();
		titleTextColor = page.getTitleTextColorHex();
		titleTextFont = page.getTitleTextFont();
		titleTextSize = page.getTitleTextSize();
		titleTextStyle = page.getTitleTextStyle();

		docTitle = page.getDocumentTitle();
		backgroundImage = page.getBackgroundImage();
		backgroundColor = page.getBackgroundColorHex();

		dateParameterSelection = page.getDateParameterSelection();
		dateParameterCalendar = page.getDateParameterCalendar();
		dateParameterCalendarDatepicker = page.getDateParameterCalendarDatepicker();
		dateVariable = page.getDateVariable();
		dateVariableDatepicker = page.getDateVariableDatepicker();

		// Runs last, after page and the formatting fields are set, so the arrays are ready before
		// any subclass code calls writePage.
		initFilterTableContent();
	}



	/**
	 * Subclasses emit the page from the fields captured here and the three parameter arrays; the
	 * output goes to the wrapped Writer.
	 */
	public abstract void writePage()throws IOException;

	/**
	 * refreshes the underlying parameter values in case they have changed after the creation of this object
	 */
	public void refresh() {
		initFilterTableContent();
	}

	/**
	 * The three arrays are reallocated to params.size() on each call, so slot i in each always
	 * refers to the parameter at index i of page.getParameters().
	 */
	private void initFilterTableContent() {
			
			dbInfo = page.getDbInfo();
			Parameters params = page.getParameters();
			int paramSetSize = params.size();
			paramNameArr = new String[paramSetSize];
			paramValueArr = new String[paramSetSize];
			paramDateFormat = new String[paramSetSize];

			for (int i = 0; i < paramSetSize; i++) {
				Param p = params.get(i);
				
				// set date format
				if (p.isCustomDateFormat()) {
					// Without a custom format the slot stays null, and DataType.toString then
					// receives a null format.
					paramDateFormat[i] = p.getDateFormat();
				}
				
				paramNameArr[i] = p.getPromptName();

				Object value = null;

				// Multiple values are joined with ", ", so values A, B and C give "A, B, C"; a
				// null or empty vector leaves value null, and the default is used below.
				if (p.multiValue()) {
					Vector vec = p.getValues();

					if (vec != null) {
						for (int j = 0; j < vec.size(); j++) {
							if (j == 0)
								value = DataType.toString(vec.elementAt(j), paramDateFormat[i]);
							else
								value = value + ", "
										+ DataType.toString(vec.elementAt(j), paramDateFormat[i]);
						}
					}
				} else {
					value = p.getValue();
				}

				if (value == null) {
					value = p.getDefaultValue();
				}

				// A non-VARCHAR empty string is replaced by the default, while a VARCHAR parameter
				// keeps "" as a real value.
				if (value == null
						|| (p.getSqlType() != Types.VARCHAR && value
								.equals(""))) {
					value = p.getDefaultValue();
				}

				// When a default value variable is set, the default replaces any current or
				// multi-value result.
				if (p.getDefaultValueVariable() != null) {
					value = p.getDefaultValue();
				}

				// Both a null value and the literal text "[null]" are shown as the placeholder "To
				// be filled in".
				if (value == null || value.toString().equals("[null]")) {
					paramValueArr[i] = "To be filled in";
				} else {
					paramValueArr[i] = DataType.toString(value, paramDateFormat[i]);
				}


			}

			
		}
}
