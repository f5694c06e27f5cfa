/*
 * Builds an HTML page for entering parameters, with a form that posts to a servlet. writePage
 * writes the html and head tags, then the body: alignment and font tags around an optional header,
 * the form and an optional footer. The head carries stylesheet and script includes plus inline
 * validate() and checkSelectAll() JavaScript, which read the paramValue_i, paramType_i,
 * paramDateFormat_i and paramAllOption_i fields the table writes. writeParamTableMain goes through
 * the page's parameters. It writes hidden inputs for flagged parameters and select or autocomplete
 * controls where distinct values are found, and text or date inputs otherwise. hiddenParameters
 * and hiddenParamValues are indexed by query in-param position and should be set before writePage.
 * The order field can change while the table is written, and writeBodyBody writes it to the form
 * only after the table is done.
 */
package sellerio.common.param;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.reportorganizer.menuAPI.Util;

/**
 * <P>
 * This class is to write the HTML file from the set parameter page properties.
 * </P>
 * 
 */

public class HtmlParameterPageWriter extends ParameterPageWriter {
	/** Constant that defines a default time-stamp display format. */
	public static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy-MM-dd hh:mm:ss.s";

	/** Constant that defines a default pure date display format. */
	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";

	/** Month names used when doing a date parameter selection list. */
	private static final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/** The open font html tag. */
	private final String openFont;

	/** The close font html tag. */
	private final String closeFont;

	/** The name of the servlet the form posts to. */
	protected String servletName;
	/**
	 * Copied from a ReportParameterPage in the constructor and otherwise null; writeBodyBody adds
	 * it as the hidden ServerName field only when it is non-null.
	 */
	protected String serverName;

	/**
	 * Written as the hidden ServletDirectory field, and also used by writeParamTableMain as the
	 * servlet context when Util.getServletContext throws.
	 */
	protected String servletDirectory;
	/**
	 * Stays 0 for pages that are not ReportParameterPage; for report pages it is always written as
	 * the hidden ServletRunnerPort field.
	 */
	protected int servletRunnerPort;
	/**
	 * Receives this writer in the constructor and produces the structural tags (html, head, body,
	 * div, font ends), so its output interleaves with the direct write/println calls.
	 */
	protected HtmlWriter html;

	/**
	 * Relative prefix for every stylesheet and script include in writeHeadJavascript; change it
	 * with setJavaScriptLibPath before writePage for it to take effect.
	 */
	private String javaScriptLibPath = "../lib/javascript";
	/**
	 * array to store the flags indicating if the parameters should be shown or
	 * hidden in the html.
	 * 
	 */
	private boolean[] hiddenParameters;
	/**
	 * One entry per query in-param position. A Vector entry is joined with ", " and a single
	 * object is converted on its own. A null entry leaves the parameter's current paramValueArr
	 * value in place.
	 */
	private Object[] hiddenParamValues;
	/**
	 * -1 unless the page is a ReportParameterPage. writeParamTableMain sets it to 1 when any
	 * parameter is hidden, and then passes it to the distinct-value queries. writeBodyBody writes
	 * it as the hidden Order field after the table, so the change reaches the form.
	 */
	private int order = -1;

	/**
	 * Initializes a new instance of HtmlParameterPageWriter from the specified
	 * parameter page and output writer. Constructed html source content is then
	 * output wrote to the output writer when writePage() is called.
	 * 
	 * @param page
	 *            the parameter page
	 * @param out
	 *            the output writer
	 */
	public HtmlParameterPageWriter(ParameterPage page, Writer out) {
		// The superclass must be set up first, because the text colour, font and size fields read
		// below for openFont come from it.
		super(page, out);
		// The HtmlWriter gets this writer so that both write into the same output in call order.
		html = new HtmlWriter(this);
		servletName = page.getServletName();
		int paramCount;

		// Only query-file sources have input parameters; any other source gets zero-length hidden
		// arrays, and its parameters are then treated as shown.
		if (page.getDbInfo() instanceof QueryFileInfo) {
			// Sizing by the in-param count lets index i of hiddenParameters and hiddenParamValues
			// line up with qip[i] in writeParamTableMain.
			paramCount = ((QueryFileInfo) page.getDbInfo()).getInParam().length;
		} else {
			paramCount = 0;
		}

		hiddenParameters = new boolean[paramCount];
		for (int i = 0; i < hiddenParameters.length; i++) {
			hiddenParameters[i] = false;
		}

		hiddenParamValues = new Object[paramCount];

		// Only report pages supply these settings. Other pages keep serverName and
		// servletDirectory null, the port 0 and order -1.
		if (page instanceof ReportParameterPage) {
			serverName = ((ReportParameterPage) page).getServerName();
		}

		if (page instanceof ReportParameterPage) {
			servletDirectory = ((ReportParameterPage) page)
					.getServletDirectory();
		}

		if (page instanceof ReportParameterPage) {
			servletRunnerPort = ((ReportParameterPage) page)
					.getServletRunnerPort();
		}

		if (page instanceof ReportParameterPage) {
			order = ((ReportParameterPage) page).getOrder();
		}

		// The font tag is fixed at construction, so later changes to textColor, textFont or
		// textSize do not reach the cells that use openFont.
		openFont = "<FONT COLOR=\"" + textColor + "\" FACE=\"" + textFont
				+ "\" SIZE = \"" + textSize + "\">";
		closeFont = "</FONT>";
	}

	/***************************************************************************
	 * Writes the HTML start tag, head, embedded start tag, and embedded end tag
	 * to the current writer.
	 **************************************************************************/
	public void writePage() throws IOException {
		// Tags are emitted in document order: html, head, body with its attributes, body content,
		// then the closing body and html tags.
		html.html();
		writeHead();

		// Unset colour or image become empty strings, so with only backgroundColor "white" the
		// body attributes are `bgcolor="white" ` with a trailing space.
		String bgColorStr = backgroundColor == null ? ""
				: "bgcolor=\"" + backgroundColor + "\"";
		String bgImageStr = backgroundImage == null ? ""
				: "background=\"" + backgroundImage + "\"";

		html.body(bgColorStr + " " + bgImageStr);
		writeBody();
		html.bodyEnd();
		html.htmlEnd();
	}

	/***************************************************************************
	 * Write the embedded content that is the body and parameter table.
	 **************************************************************************/
	public void writeBody() {
		// The popup calendar script is included only when a datepicker location is configured, and
		// it is written before any parameter markup.
		if (dateParameterCalendarDatepicker != null) {
			printBodyJavascript();
		}
		// alignment: 0 = center, 2 = right, otherwise left
		switch (alignment) {
		case ParameterPage.ALIGNMENT_CENTER:
			println("<CENTER>");
			break;
		case ParameterPage.ALIGNMENT_RIGHT:
			println("<P ALIGN=\"RIGHT\">");
			break;
		default:
			println("<LEFT>");
			break;
		}

		// A font tag opened here, separate from openFont, is closed by html.fontEnd at the end of
		// this method.
		println("<FONT COLOR=\"" + textColor + "\" FACE=\"" + textFont
				+ "\" SIZE = \"" + textSize + "\">");

		// style bits: 1 = bold, 2 = italic
		if ((textStyle & 1) != 0)
			println("<B>");

		if ((textStyle & 2) != 0)
			println("<I>");

		// The header, the form with its table, and the footer are written in that order inside the
		// alignment and style tags.
		writeBodyHeader();
		writeBodyBody();

		writeBodyFooter();

		// The closing alignment tag is chosen by the same switch cases as the opening one, so the
		// pair always matches.
		switch (alignment) {
		case ParameterPage.ALIGNMENT_CENTER:
			println("</CENTER>");
			break;
		case ParameterPage.ALIGNMENT_RIGHT:
			println("</P>");
			break;
		default:
			println("</LEFT>");
			break;
		}

		if ((textStyle & 1) != 0)
			println("</B>");

		if ((textStyle & 2) != 0)
			println("</I>");

		// Closes the font tag opened near the top of writeBody.
		html.fontEnd();
	}

	/***************************************************************************
	 * Write the embedded content that is the parameter table.
	 **************************************************************************/
	public void writeBodyBody() {

		// The title is written before the FORM tag, so it sits outside the form.
		writeTableTitle();

		String onSubmit;
		// Without a custom script the form just returns validate(). With one, for example
		// "doX();", the handler becomes "if (!validate()) return false; else {doX();}", so the
		// custom code runs only after validation passes.
		if (page.getOnSubmit() == null) {
			onSubmit = "return validate();";
		} else {
			onSubmit = "if (!validate()) return false; else {"
					+ page.getOnSubmit() + "}";
		}

		write("<FORM name=\"runreport\" id=\"runreport\" action = \""
				+ servletName + "\" method=\"post\" onSubmit=\"" + onSubmit
				+ "\">\n");

		// Always requests distinct values, so any parameter with a select hint or a mapped column
		// is queried while the page is built.
		writeParamTable(true);
		html.br();

		/* Hidden variables that are required for subsequent page */
		if (page instanceof ReportParameterPage) {
			// A single export format has no choice to make, so it travels as a hidden field. With
			// more than one, writeParamTable renders a select named ExportFormat instead.
			if (paramPageExportFormats != null
					&& paramPageExportFormats.length == 1) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"ExportFormat\" VALUE=\""
						+ QbUtil.escapeHTML(paramPageExportFormats[0]) + "\">");
			}

			if (targetLoc != null) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"ReportFilePath\" VALUE=\""
						+ QbUtil.escapeHTML(targetLoc) + "\">");
			}

			// -1 marks an unset export format, in which case no ReportExportFormat field is
			// written.
			if (format != -1) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"ReportExportFormat\" VALUE=\""
						+ format + "\">");
			}

			if (securityLevel != null) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"SecurityLevel\" VALUE=\""
						+ QbUtil.escapeHTML(securityLevel) + "\">");
			}

			if (serverName != null) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"ServerName\" VALUE=\""
						+ QbUtil.escapeHTML(serverName) + "\">");
			}

			// Port and Order are written for every report page, and Order reflects any switch to 1
			// made while the table was written above.
			write("\n<INPUT TYPE=\"hidden\" NAME=\"ServletRunnerPort\" VALUE=\""
					+ servletRunnerPort + "\">");

			write("\n<INPUT TYPE=\"hidden\" NAME=\"Order\" VALUE=\"" + order
					+ "\">");

			if (servletDirectory != null) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"ServletDirectory\" VALUE=\""
						+ QbUtil.escapeHTML(servletDirectory) + "\">");
			}
		} else if (page instanceof ChartParameterPage) {
			// Chart pages use the same rules as report pages, but the field names are DisplayType
			// and ChartPath.
			if (paramPageExportFormats != null
					&& paramPageExportFormats.length == 1) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"DisplayType\" VALUE=\""
						+ QbUtil.escapeHTML(paramPageExportFormats[0]) + "\">");
			}

			if (targetLoc != null) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"ChartPath\" VALUE=\""
						+ QbUtil.escapeHTML(targetLoc) + "\">");
			}

			if (format != -1) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"DisplayType\" VALUE=\""
						+ format + "\">");
			}

			if (securityLevel != null) {
				write("\n<INPUT TYPE=\"hidden\" NAME=\"SecurityLevel\" VALUE=\""
						+ QbUtil.escapeHTML(securityLevel) + "\">");
			}
		}

		// The buttons go after the hidden fields and before the form closes.
		writeFormButtons();

		write("</FORM>");
	}

	/***************************************************************************
	 * Write user defined title.
	 **************************************************************************/
	public void writeTableTitle() {
		// The FONT tag is opened only when at least one title attribute is set (-1 means no size),
		// and the same test at the end decides whether to close it.
		if (titleTextColor != null || titleTextFont != null
				|| titleTextSize != -1) {
			println("<FONT");

			if (titleTextColor != null)
				println(" COLOR=\"" + titleTextColor + "\"");

			if (titleTextFont != null)
				println(" FACE=\"" + titleTextFont + "\"");

			if (titleTextSize != -1)
				println(" SIZE=\"" + titleTextSize + "\"");

			println(">");
		}

		// Bit 1 of titleTextStyle adds bold and bit 2 adds italic, matching the body text style
		// bits.
		if ((titleTextStyle & 1) != 0)
			println("<B>");

		if ((titleTextStyle & 2) != 0)
			println("<I>");

		// The title text is written as is, without HTML escaping, unlike docTitle in writeHead.
		if (titleText != null)
			println(titleText);

		if ((titleTextStyle & 1) != 0)
			println("</B>");

		if ((titleTextStyle & 2) != 0)
			println("</I>");

		if (titleTextColor != null || titleTextFont != null
				|| titleTextSize != -1) {
			println("</FONT>");
		}
	}

	/***************************************************************************
	 * Writes the HTML head tags, head, and embedded javascript to the current
	 * writer.
	 **************************************************************************/
	public void writeHead() {
		// The head holds the escaped document title, followed by all style and script includes and
		// the inline validation script.
		html.head();
		html.title();
		if (docTitle != null) {
			html.println(QbUtil.escapeHTML(docTitle));
		}
		html.titleEnd();
		writeHeadJavascript();
		html.headEnd();
	}

	/***************************************************************************
	 * Provide the parameter table for user input. Used default
	 * getDistinctValue true.
	 **************************************************************************/
	public void writeParamTable() {
		// Same as writeParamTable(true): distinct values are queried from the data source.
		writeParamTable(true);
	}

	/**
	 * Writes the parameter table that contains the parameter display names and
	 * user input.
	 * 
	 * @param getDistinctValue
	 *            boolean flag - execute the SQL to query unique value from the
	 *            referenced database for the parameter if true. false otherwise
	 */
	public void writeParamTable(boolean getDistinctValue) {

		writeParamTableOpenTag();

		// With tableOuterBorderOnly, each cell gets a BORDERCOLOR equal to the table background.
		// For example, background "FFFFFF" gives " BORDERCOLOR=#FFFFFF", so inner borders take the
		// background colour.
		String tableDataBorderColorStr = tableOuterBorderOnly ? " BORDERCOLOR=#"
				+ QbUtil.escapeHTML(tableBackgroundColor)
				: "";

		// The horizontal layout puts all names in one header row and all inputs in a single
		// following row. The vertical layout gives each parameter its own row, built inside
		// writeParamTableMain.
		if (paramPageLayout == ParameterPage.TABLE_LAYOUT_HORIZONTAL) {
			write("<TR>");

			// print out all parameter names
			for (int i = 0; i < paramNameArr.length; i++) {
				// Positions past the end of hiddenParameters count as shown, which covers sources
				// that are not query files and get a zero-length array.
				if (i >= hiddenParameters.length || !hiddenParameters[i]) {
					writeParamTableCategory(paramNameArr[i],
							tableDataBorderColorStr);
				}
			}

			// The export format column header appears only when there is more than one format to
			// choose from.
			if (paramPageExportFormats != null
					&& paramPageExportFormats.length > 1) {
				writeParamTableCategory("ExportFormat",
						tableDataBorderColorStr);
			}

			write("</TR>");
			// Opens the value row that writeParamTableMain fills with cells and that is closed
			// after the export-format cell below.
			write("<TR>");
		}

		writeParamTableMain(tableDataBorderColorStr, getDistinctValue);

		// In the vertical layout the export-format choice gets its own labelled row after the
		// parameter rows.
		if (paramPageLayout == ParameterPage.TABLE_LAYOUT_VERTICAL) {

			if (paramPageExportFormats != null
					&& paramPageExportFormats.length > 1) {
				write("<TR>");
				write("\n\t<TD align=\"RIGHT\"" + tableDataBorderColorStr
						+ ">Export Format</TD>");

				write("\n\t<TD " + tableDataBorderColorStr + ">");
				writePageExportFormats();
				write("</TD>");
				write("</TR>");
			}
		}

		// In the horizontal layout the export-format select becomes the last cell of the value
		// row, under the header added earlier.
		if (paramPageLayout == ParameterPage.TABLE_LAYOUT_HORIZONTAL) {
			if (paramPageExportFormats != null
					&& paramPageExportFormats.length > 1) {
				write("\n\t<TD " + tableDataBorderColorStr + ">");
				writePageExportFormats();
				write("</TD>");
			}

			write("</TR>");
		}
		// paramSetSize counts every display name, hidden parameters included.
		write("<INPUT TYPE=\"hidden\" NAME=\"paramSetSize\" VALUE=\""
				+ paramNameArr.length + "\">");
		// extraFormContent is written as is, inside the table and before the table is closed.
		write(extraFormContent);
		writeParamTableCloseTag();
	}

	protected void writeParamTableMain(String tableDataBorderColorStr,
			boolean getDistinctValue) {

		// Two passes follow. The first copies SQL from the query's in-params and writes hidden
		// parameters. The second writes one visible control per shown parameter, indexed by
		// position in params.
		Parameters params = page.getParameters();
		QueryInParam[] qip = null;

		// qip stays null for sources that are not query files; hiddenParameters is then empty, so
		// the first loop does nothing.
		if (page.getDbInfo() instanceof QueryFileInfo) {
			qip = (QueryInParam[]) ((QueryFileInfo) (page.getDbInfo()))
					.getInParam();
		}

		int size = params.size();
		boolean hasHiddenParam = false;
		// A size-by-size matrix that setupParamInPromptSequence fills and that is later applied to
		// the query's in-set when parameters are hidden.
		QueryInParam[][] paramInPromptSequence = new QueryInParam[size][size];
		QueryInParam[] queryInParam = null;

		// i is a position in the query in-param array, bounded by both the parameter count and the
		// hidden-flag array.
		for (int i = 0; i < size && i < hiddenParameters.length; i++) {
			Param p = null;
			int orderedIdx;
			// Finds the RootQueryParam whose name matches qip[i] and copies its select-hint and
			// default SQL, so the distinct-value queries in the second loop use them. This happens
			// for shown and hidden parameters alike.
			for (orderedIdx = 0; orderedIdx < params.size(); orderedIdx++) {
				if ((((params.get(orderedIdx)) instanceof RootQueryParam))
						&& qip != null
						&& ((params.get(orderedIdx)).name())
								.equals(qip[i].getParamName())) {
					p = params.get(orderedIdx);
					p.setSqlSelect(qip[i].getSqlSelect());
					p.setDefaultSql(qip[i].getDefaultSql());
					break;
				}
			}
			// For a hidden parameter the value is taken from hiddenParamValues, or from
			// paramValueArr[i] when that entry is null. For example, a Vector of "A" and "B"
			// becomes "A, B", with each element formatted using paramDateFormat[i].
			if (hiddenParameters[i]) {

				hasHiddenParam = true;

				String value = paramValueArr[i];
				// The in-param array of the last hidden parameter is kept; being non-null is what
				// triggers the prompt-sequence setup after the loop.
				queryInParam = (QueryInParam[]) ((QueryFileInfo) p
						.getQueryFileInfo()).getInParam();
				if (hiddenParamValues[i] != null) {
					if (hiddenParamValues[i] instanceof Vector) {
						Vector vec = (Vector) hiddenParamValues[i];
						for (int j = 0; j < vec.size(); j++) {
							if (j == 0) {
								value = DataType.toString(vec.elementAt(j),
										paramDateFormat[i]);
							} else {
								value += (", " + DataType.toString(
										vec.elementAt(j), paramDateFormat[i]));
							}
						}
					} else {
						value = DataType.toString(hiddenParamValues[i],
								paramDateFormat[i]);
					}
				}
				// The hidden field is named by orderedIdx, the parameter's position in params, so
				// it uses the same numbering as the visible paramValue_ fields written in the
				// second loop.
				writeHiddenParamValue("paramValue_" + orderedIdx, value);
				// Storing the value on the Param lets later distinct-value queries, which receive
				// params, see the fixed value.
				p.setValue(value);
			}
		}

		// code for parameter sequence in prompt
		if (queryInParam != null) {
			// Fills paramInPromptSequence from the in-params and the ordered set, ready to apply
			// if a shown parameter follows a hidden one.
			new ParamUtil().setupParamInPromptSequence(queryInParam,
					(OrderedParameterSet) params, paramInPromptSequence);
		}

		// servletDirectory is the fallback when Util.getServletContext throws; the failure is only
		// printed.
		String servletContext = servletDirectory;

		try {
			servletContext = Util.getServletContext();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// rootPath is everything before the last slash, for example "/app/servlet" gives "/app".
		// The context must therefore contain a '/' for substring to succeed.
		int lastSlash = servletContext.lastIndexOf('/');
		String rootPath = servletContext.substring(0, lastSlash);

		int mainReportParamCt = 0; // counts main report parameters; hidden
									// ones are skipped
		for (int i = 0; i < size; i++) {
			// A 1-based order position when the ordered set has more than one order, otherwise -1;
			// it is passed to selectAllItemsForReport in the select-all links.
			int orderIndex = -1;
			if (params instanceof OrderedParameterSet
					&& ((OrderedParameterSet) params).getOrderCount() > 1) {
				orderIndex = (((OrderedParameterSet) params).getOrder(i)) + 1;
			}

			Param p = params.get(i);
			String paramID = "paramValue_" + i;

			// A multi-value parameter gets an extra row with select-all and select-none images and
			// a hidden paramValue_i_SelectAll flag starting at false. checkSelectAll in the head
			// updates that flag on submit.
			if (p.multiValue()) {
				write("<tr><td colspan=\"4\" height=\"20\" align=\"right\" style=\"font-size:11px\">\n");

				write("<img src=\""
						+ rootPath
						+ "/images/selectAll.png\" style=\"position:relative; top:1px; margin-top:0px; cursor:pointer;\" title=\"Select All\" onclick=\"selectAllItemsForReport('"
						+ paramID + "',true,'" + p.name() + "'," + orderIndex
						+ ");\"/>");

				write("<img src=\""
						+ rootPath
						+ "/images/unselectAll.png\" style=\"position:relative; top:1px; margin-top:0px; cursor:pointer;\" title=\"Select None\" onclick=\"selectAllItemsForReport('"
						+ paramID + "',false,'" + p.name() + "'," + orderIndex
						+ ");\"/>");

				String paramAll = paramID + "_SelectAll";

				write("<INPUT TYPE=\"hidden\" NAME=\"" + paramAll
						+ "\" VALUE=\"false\"/>");
				write("</td></tr>\n");
			}

			// A RootQueryParam is matched by name to its position in qip, so that its hidden flag
			// can be checked. mainReportParamCt stops this lookup once as many root parameters as
			// there are hidden flags have been seen.
			if ((p instanceof RootQueryParam)
					&& mainReportParamCt < hiddenParameters.length) {
				int pIndexInOriginalSeq = -1;
				for (int j = 0; j < qip.length; j++) {
					if ((p.name()).equals(qip[j].getParamName())) {
						pIndexInOriginalSeq = j;
						break;
					}
				}
				if (pIndexInOriginalSeq > -1) {
					if (hiddenParameters[pIndexInOriginalSeq]) {
						mainReportParamCt++;

						// A hidden parameter gets no visible row; its value was already written as
						// a hidden field in the first loop.
						continue;
					} else {
						mainReportParamCt++;

						// When any parameter is hidden, order is set to 1 and the prompt-sequence
						// matrix is applied to the query's in-set before its distinct values are
						// read below.
						if (hasHiddenParam) {
							order = 1; // use index mode order = 1
							((QueryFileInfo) p.getQueryFileInfo()).getInSet()
									.setParameterInPromptSequence(
											paramInPromptSequence);
						}
					}
				}
			}

			// The vertical layout opens a row with the name cell here; the row is closed after the
			// value cell at the end of the iteration.
			if (paramPageLayout == ParameterPage.TABLE_LAYOUT_VERTICAL) {
				html.tableRow();
				writeParamTableCategory(paramNameArr[i], tableDataBorderColorStr);
			}

			Vector distinctValue = null;
			boolean isMultiValue = p.multiValue();

			// When getDistinctValue is false, every parameter is written as a text or date input.
			if (getDistinctValue) { // need to query database
				try {
					// A select hint is used only when it is non-empty and not the literal text
					// "null". "<br>" markers are removed before it runs, and an enabled all-option
					// label is put at index 0 of the results.
					if (p.getSqlSelect() != null
							&& p.getSqlSelect().length() > 0
							&& !p.getSqlSelect().equalsIgnoreCase("null")) {
						// use the select hint sql statement
						distinctValue = QueryParser.executeSQLSelect(
								p.getQueryFileInfo(), p.getSqlSelect().replace(
										"<br>", ""), params, false);

						if(p instanceof QueryParam) {
							QueryInParam qip2 = ((QueryParam) p).findParam();
							if(qip2.isAllOptionEnabled() && qip2.getAllOptionLabel() !=null) {
								distinctValue.add(0, qip2.getAllOptionLabel());
							}
						}

					} else {  // get it from Java runtime
						// Selection choices supplied on the Param take precedence over querying a
						// mapped column.
						if (p.getSelectionChoices() != null){
							distinctValue = p.getSelectionChoices();
						}
						else if (p.isMapToColumn()) {
							Vector actualVals = null;
							// There are three query forms: XML file sources, query files with a
							// parameter sequence (which also pass order), and a plain table and
							// column lookup.
							if (p.getQueryFileInfo() instanceof QueryXMLFileInfo) {
								actualVals = QueryParser
										.getDistinctValues(
												((QueryXMLFileInfo) p
														.getQueryFileInfo())
														.getXMLFileQueryInfo(),
												p.getColumnName(), order);
							} else if (ReportUtil.getParamInSequence(p
									.getQueryFileInfo()) != null) {
								actualVals = QueryParser.getDistinctValues(
										(QueryFileInfo) p.getQueryFileInfo(),
										p.getTableName(), p.getColumnName(),
										order);
							} else {
								actualVals = QueryParser.getDistinctValues(
										(QueryFileInfo) p.getQueryFileInfo(),
										p.getTableName(), p.getColumnName());
							}

							if (p instanceof QueryParam) {
								QueryInParam qip2 = ((QueryParam) p)
										.findParam();
								if (qip2.isAllOptionEnabled()
										&& qip2.getAllOptionLabel() != null) {
									actualVals.add(0, qip2
											.getAllOptionLabel());
								}
							}

							// With a custom date format the result becomes a two-element Vector:
							// formatted display strings first and raw values second, at matching
							// indexes. writeParamValuesOptions recognises this pair because
							// element 0 is itself a Vector.
							if (p.isCustomDateFormat()) {
								Vector promptVals = new Vector();
								for (int j = 0; j < actualVals.size(); j++) {
									if (actualVals.get(j) instanceof java.util.Date) {
										promptVals
												.add(QbDateFormat
														.getFormattedDateTime(
																(java.util.Date) actualVals
																		.get(j),
																p
																		.getDateFormat()));
									} else {
										promptVals.add(actualVals.get(j));
									}
								}
								distinctValue = new Vector();
								distinctValue.add(promptVals);
								distinctValue.add(actualVals);
							} else {
								distinctValue = actualVals;
							}

						}
					}
				} catch (Exception ex) {
					// A failure is only printed. If it happens before distinctValue is assigned,
					// distinctValue stays null and the parameter falls back to a text or date
					// input.
					ex.printStackTrace();
				}
			}
			if (distinctValue != null) {
				// " MULTIPLE" both marks the select as multi-choice and tells writeParamValues to
				// use a native select instead of the autocomplete widget.
				String showMultiple = isMultiValue ? " MULTIPLE" : "";
				writeParamTableValues("paramValue_" + i, showMultiple,
						distinctValue, paramValueArr[i],
						tableDataBorderColorStr);

			} else {
				// The date-aware writer is used only when one of the date widget options is on; it
				// still writes a plain text box for non-date SQL types.
				if (dateParameterSelection || dateParameterCalendar
						|| dateVariable) {
					writeParamTableValue("paramValue_" + i, paramValueArr[i],
							tableDataBorderColorStr, p);
				} else {
					writeParamTableValue("paramValue_" + i, paramValueArr[i],
							tableDataBorderColorStr);
				}

				// paramType_i and paramDateFormat_i are read by validate() for the type check. A
				// null date format is written as the text null.
				write("<input type=\"hidden\" name=\"paramType_" + i
						+ "\" value=\"" + p.getSqlType() + "\"> \n");
				write("<input type=\"hidden\" name=\"paramDateFormat_" + i
						+ "\" value=\""
						+ (p.getDateFormat() == null ? null : QbUtil
								.escapeHTML(p.getDateFormat())) + "\"> \n");

				// paramAllOption_i lets validate() skip the type check when the entered value
				// equals the all-option label.
				if (p instanceof QueryParam) {
					QueryInParam qip2 = ((QueryParam) p).findParam();
					if (qip2.isAllOptionEnabled()
							&& qip2.getAllOptionLabel() != null) {
						write("<input type=\"hidden\" name=\"paramAllOption_"
								+ i + "\" value=\""
								+ QbUtil.escapeHTML(qip2.getAllOptionLabel())
								+ "\"> \n");
					}
				}
			}

			if (paramPageLayout == ParameterPage.TABLE_LAYOUT_VERTICAL) {
				write("</TR>");
			}
		}
	}

	/**
	 * The header markup is written unescaped inside a div, and only when one is set; the footer
	 * below follows the same rule.
	 */
	protected void writeBodyHeader() {
		if (header != null) {
			html.div();
			println(header);
			html.divEnd();
		}
	}

	protected void writeBodyFooter() {
		if (footer != null) {
			html.div();
			println(footer);
			html.divEnd();
		}
	}

	/**
	 * The colour values get a '#' prefix here, so they are expected without one.
	 */
	protected void writeParamTableOpenTag() {
		write("<TABLE id=\"paramTable\" valign=\"MIDDLE\"");

		if (tableBackgroundColor != null)
			write(" bgcolor=#" + QbUtil.escapeHTML(tableBackgroundColor));

		write(" border=\"" + tableBorderThickness + "\" ");

		if (tableBorderColor != null)
			write(" bordercolor=\"#" + QbUtil.escapeHTML(tableBorderColor)
					+ "\" ");

		write("cellpadding=\"4\" cellspacing=\"0\">\n");
	}

	protected void writeParamTableCloseTag() {
		write("\n</TABLE>");
	}

	/**
	 * A name cell that does not wrap and is centred, with the same extra attributes as the value
	 * cells.
	 */
	protected void writeParamTableCategory(String paramName, String tdAttributes) {
		println("\n\t<TD style=\"white-space:nowrap;\"align=\"CENTER\"" + tdAttributes + ">");
		writeParamName(paramName);
		html.tableDataEnd();
	}

	protected void writeParamName(String paramName) {
		// The font tag is opened when any one text attribute is set, so an unset colour or font
		// shows up as the text null in its attribute.
		if (textColor != null || textFont != null || textSize != -1) {
			println("<FONT COLOR=\"" + textColor + "\" FACE=\"" + textFont
					+ "\" SIZE = \"" + textSize + "\">");
		}
		if ((textStyle & 1) != 0)
			println("<B>");
		if ((textStyle & 2) != 0)
			println("<I>");
		// The display name is HTML-escaped; a null name is passed to write unchanged.
		write(paramName == null ? null : QbUtil.escapeHTML(paramName));
		if ((textStyle & 1) != 0)
			println("</B>");
		if ((textStyle & 2) != 0)
			println("</I>");
		if (textColor != null || textFont != null || textSize != -1) {
			html.fontEnd();
		}
	}

	protected void writeParamTableValues(String name, String selectAttributes,
			Vector values, String paramValue, String tdAttributes) {
		// A value cell for a select or autocomplete control; openFont is not applied here, unlike
		// the text-input cell below.
		write("\n\t<TD style=\"width:100%\" " + tdAttributes + "align=\"LEFT\">");
		writeParamValues(name, selectAttributes, values, paramValue);
		write("</TD>\n");
	}

	protected void writeParamTableValue(String name, String value,
			String tdAttributes) {
		// The text input is wrapped in the font tag captured at construction.
		write("\n\t<TD style=\"width:100%\" " + tdAttributes + "align=\"LEFT\">" + openFont);
		writeParamValue(name, value);
		write(closeFont + "</TD>\n");
	}

	protected void writeParamTableValue(String name, String value,
			String tdAttributes, Param param) {
		// The date-aware cell has no font wrapper and uses nowrap, so a date input and its icons
		// stay on one line.
		write("\n\t<td style=\"width:100%\" nowrap " + tdAttributes + "align=\"LEFT\">");
		writeParamValue(name, value, param);
		write("</td>\n");
	}

	protected void writeParamValue(String name, String value) {
		// A null value is concatenated as the text null, so the box then shows "null".
		String safeValue = value == null ? null : QbUtil.escapeHTML(value);
		write("<INPUT TYPE=\"text\" ID=\"" + name + "\"  NAME=\"" + name
				+ "\" VALUE=\"" + safeValue + "\" SIZE=20 onClick='selectText(this);'>");
	}

	protected void writeHiddenParamValue(String name, String value) {
		// The hidden value is escaped the same way as the visible text input, and a null value
		// also becomes the text null.
		String safeValue = value == null ? null : QbUtil.escapeHTML(value);
		write("<INPUT TYPE=\"hidden\" NAME=\"" + name + "\" VALUE=\"" + safeValue
				+ "\">");
	}

	protected void writeParamValueDate(String name, String value, Param param) {
		writeParamValue(name, value);
		// Icons are added only for unmapped parameters and when the month/day/year lists are not
		// in use. TIME gets no calendar because it has no date part.
		if (!dateParameterSelection && param.isUnmapped()) {
			if (dateParameterCalendar && param.getSqlType() != java.sql.Types.TIME) { // Time has no date part
				printCalendarJavascript(name, param);
			}
			if (dateVariable) {
				printDateVariableJavascript(name);
			}
		}
	}

	protected void writeParamValue(String name, String value, Param param) {
		switch (param.getSqlType()) {
		case java.sql.Types.TIME:
		case java.sql.Types.DATE:
		case java.sql.Types.TIMESTAMP:
			// The month, day and year controls all carry the same name, so the form posts several
			// values under it. The value argument is not used on this path.
			if (dateParameterSelection) {
				printMonthSelection(name);
				printDaySelection(name);
				print(" / ");
				print(" / ");
				printYearSelection(name);
			} else {
				writeParamValueDate(name, value, param);
			}
			break;
		default:
			writeParamValue(name, value);
			break;
		}
	}

	/**
	 * Write out the values of each distinct value.
	 * 
	 * @param name
	 *            the parameter name.
	 * @param attributes
	 *            the parameter attributes (selected)information.
	 * @param values
	 *            the vector values that keeps all distinct values
	 * @param paramValue
	 *            the parameter value that matches the distinct value.
	 */
	protected void writeParamValues(String name, String attributes,
			Vector values, String paramValue) {
		// Multi-value parameters get a native select with options. Single-value ones get the
		// autocomplete markup built from the prompt list and its preselected default.
		if (attributes.contains("MULTIPLE")) {
			println("<select id=\"" + name + "\" name=\"" + name + "\""
					+ attributes + ">");
			writeParamValuesOptions(values, paramValue);
			write("</select>");
		} else {
			CompleteParamPrompt cpp = writeParamValuesOptionsYUI(values,
					paramValue);
			println(AutoCompleteParam.getAutocompleteHTML(cpp.getValues(),
					cpp.getDefaultValue(), name, false));
		}
	}

	/**
	 * Writes the parameter values as options for user to select.
	 * 
	 * @param values
	 *            the distinct values.
	 * @param paramValue
	 *            the current parameter value that user has submitted.
	 */
	protected void writeParamValuesOptions(Vector values, String paramValue) {
		// values comes in two shapes: a pair of Vectors (display strings, condition values) from
		// the custom-date path, or a flat list where each element is both label and value.
		if (values.size() > 0 && values.elementAt(0) instanceof Vector) { // Vector promptValues, Vector sqlConditionValues
			Vector promptValues = (Vector) values.elementAt(0);
			Vector sqlConditionValues = null;
			if (values.size() > 1) {
				sqlConditionValues = (Vector) values.elementAt(1);
			}
			String promptValue;
			String sqlConditionValue;
			for (int i = 0; i < promptValues.size(); i++) {
				promptValue = promptValues.elementAt(i).toString();
				// Without a second Vector, the option value is the same as its label.
				sqlConditionValue = promptValue;
				if (sqlConditionValues != null) {
					sqlConditionValue = sqlConditionValues.elementAt(i)
							.toString();
				}

				boolean dateMatch = false;

				// An option is selected when its condition value matches paramValue as described
				// for contains.
				if (contains(sqlConditionValue, paramValue)
						&& values.size() > 1) {

					if (((Vector) values.get(1)).get(i) instanceof java.util.Date
							&& paramValue.equals(promptValues.get(i))) {
						dateMatch = true;
					}

				}

				if (!contains(sqlConditionValue, paramValue) && !dateMatch) {
					write("\t\t<OPTION VALUE=\""
							+ QbUtil.escapeHTML(sqlConditionValue) + "\">"
							+ QbUtil.escapeHTML(promptValue) + "</OPTION>\n");
				} else {
					write("\t\t<OPTION VALUE=\""
							+ QbUtil.escapeHTML(sqlConditionValue)
							+ "\" SELECTED>"
							+ QbUtil.escapeHTML(promptValue) + "</OPTION>\n");
				}
			}
			return;
		}

		// In the flat list, label and value both come from each element's toString.
		for (int j = 0; j < values.size(); j++) {
			String distinctStrValue = values.elementAt(j).toString();
			String distinctString = values.elementAt(j).toString();
			if (contains(distinctStrValue, paramValue)) {
				write("\t\t<OPTION VALUE=\""
						+ QbUtil.escapeHTML(distinctString) + "\" SELECTED>"
						+ QbUtil.escapeHTML(distinctString) + "</OPTION>\n");
			} else {
				write("\t\t<OPTION VALUE=\""
						+ QbUtil.escapeHTML(distinctString) + "\">"
						+ QbUtil.escapeHTML(distinctString) + "</OPTION>\n");
			}
		}
	}

	/**
	 * Uses the same matching as writeParamValuesOptions but collects ParamPrompt entries. The
	 * default is the last matching entry, or an empty prompt when nothing matches.
	 */
	protected CompleteParamPrompt writeParamValuesOptionsYUI(Vector values,
			String paramValue) {
		ParamPrompt defaultValue = new ParamPrompt("", "");
		List<ParamPrompt> vals = new ArrayList<ParamPrompt>();

		// As in writeParamValuesOptions, an empty list is accepted here and yields no choices
		// with an empty default.
		if (values.size() > 0 && values.elementAt(0) instanceof Vector) { // Vector promptValues, Vector sqlConditionValues
			Vector promptValues = (Vector) values.elementAt(0);
			Vector sqlConditionValues = null;
			if (values.size() > 1) {
				sqlConditionValues = (Vector) values.elementAt(1);
			}
			String promptValue;
			String sqlConditionValue;
			for (int i = 0; i < promptValues.size(); i++) {
				promptValue = promptValues.elementAt(i).toString();
				sqlConditionValue = promptValue;
				if (sqlConditionValues != null) {
					sqlConditionValue = sqlConditionValues.elementAt(i)
							.toString();
				}

				boolean dateMatch = false;

				if (contains(sqlConditionValue, paramValue)
						&& values.size() > 1) {

					if (((Vector) values.get(1)).get(i) instanceof java.util.Date
							&& paramValue.equals(promptValues.get(i))) {
						dateMatch = true;
					}

				}

				// Every entry is added whether or not it matches; a match also replaces the
				// default.
				if (!contains(sqlConditionValue, paramValue) && !dateMatch) {
					vals.add(new ParamPrompt(promptValue, sqlConditionValue));
				} else {
					vals.add(new ParamPrompt(promptValue, sqlConditionValue));
					defaultValue = new ParamPrompt(promptValue,
							sqlConditionValue);
				}
			}

			return new CompleteParamPrompt(vals, defaultValue);
		}

		for (int j = 0; j < values.size(); j++) {
			String distinctStrValue = values.elementAt(j).toString();
			String distinctString = values.elementAt(j).toString();
			if (contains(distinctStrValue, paramValue)) {
				vals.add(new ParamPrompt(distinctString, distinctString));
				defaultValue = new ParamPrompt(distinctString, distinctString);
			} else {
				vals.add(new ParamPrompt(distinctString, distinctString));
			}
		}
		return new CompleteParamPrompt(vals, defaultValue);
	}

	/**
	 * The match ignores case, either on the whole list or on any comma-separated, trimmed token.
	 * For example, key "b" against "a, B" is true, and a key containing a comma matches only as a
	 * whole.
	 */
	private boolean contains(String key, String valuesList) {
		if (key.equalsIgnoreCase(valuesList))
			return true;
		// valuesList must be non-null to be tokenised; key must be non-null for the first
		// comparison.
		StringTokenizer tokenizer = new StringTokenizer(valuesList, ",");
		while (tokenizer.hasMoreTokens()) {
			String value = (tokenizer.nextToken()).trim();
			if (value.equalsIgnoreCase(key))
				return true;
		}
		return false;
	}

	/**
	 * The first format is preselected. It is called only when there is more than one format, so
	 * index 0 always exists.
	 */
	protected void writePageExportFormats() {
		write("<SELECT NAME=\"ExportFormat\">");
		write("\n\t<OPTION VALUE=\""
				+ QbUtil.escapeHTML(paramPageExportFormats[0]) + "\" SELECTED>"
				+ QbUtil.escapeHTML(paramPageExportFormats[0]));
		for (int i = 1; i < paramPageExportFormats.length; i++) {
			write("\n\t<OPTION VALUE=\""
					+ QbUtil.escapeHTML(paramPageExportFormats[i]) + "\">"
					+ QbUtil.escapeHTML(paramPageExportFormats[i]));
		}
		write("\n\t</SELECT>");
	}

	protected void writeFormButtons() {
		// Submit is always written; reset only when paramPageResetEnabled is true.
		writeSubmitButton();
		if (paramPageResetEnabled)
			writeResetButton();
	}

	protected void writeSubmitButton() {
		// The button label from the page is written without escaping.
		write("\n<INPUT TYPE=\"submit\" NAME=\"Submit\" VALUE=\""
				+ page.getSubmitDisplayName() + "\">");
	}

	protected void writeResetButton() {
		write("\n<INPUT TYPE=\"reset\" VALUE=\"" + page.getResetDisplayName()
				+ "\">\n");
	}

	/**
	 * Output a month list to select from.
	 * 
	 * @param name
	 *            the prompt parameter name.
	 */
	private void printMonthSelection(String name) {
		println("<SELECT name=\"" + QbUtil.escapeHTML(name) + "\">");
		for (int i = 0; i < MONTHS.length; i++) {
			// The month values are two-digit and 1-based: i=8 gives "09" and i=9 gives "10", while
			// the label comes from MONTHS[i].
			String value = (i < 9) ? ("0" + (i + 1)) : String.valueOf(i + 1);
			println("<OPTION value=\"" + QbUtil.escapeHTML(value) + "\">"
					+ MONTHS[i]);
		}
		println("</SELECT>");
	}

	/**
	 * Output day selection list. There is no attempt in this method to only go
	 * to 30 for April, .., etc; nor is there an attempt for February to do 28 or
	 * 29.
	 * 
	 * @param name
	 *            the prompt parameter name.
	 */
	private void printDaySelection(String name) {
		println("<SELECT name=\"" + QbUtil.escapeHTML(name) + "\">");
		// Day values use the same zero padding: i=0 gives "01" and i=30 gives "31".
		for (int i = 0; i < 31; i++) {
			String value = (i < 9) ? ("0" + (i + 1)) : String.valueOf(i + 1);
			println("<OPTION value=\"" + QbUtil.escapeHTML(value) + "\">"
					+ (i + 1));
		}
		println("</SELECT>");
	}

	/**
	 * Output year selection text box.
	 * 
	 * @param name
	 *            the prompt parameter name.
	 */
	private void printYearSelection(String name) {
		// A free-text year box, at most four characters, with the same name as the month and day
		// lists.
		println("<INPUT name=\"" + QbUtil.escapeHTML(name)
				+ "\" type=\"text\" size=\"4\" maxlength=\"4\">");
	}

	// generate date variable javascript and write to out
	protected void printDateVariableJavascript(String name) {
		// Joins the datepicker location and the icon name with exactly one slash. The dialog page
		// gets the field name as its query string, with "../" in front when the location starts
		// with "..".
		String dateVariableIcon = dateVariableDatepicker.endsWith("/") ? (dateVariableDatepicker + "DateVariable.gif")
				: (dateVariableDatepicker + "/" + "DateVariable.gif");
		String title = "Set Date Variable";
		println("<img alt=\"" + title + "\" title = \"" + title + "\" src=\"" + dateVariableIcon + "\" "
				+ " border=0 style=\"position:relative; left:2px;\" onclick=\""
				+ "window.open('"
				+ (dateVariableDatepicker.startsWith("..") ? "../" : "")
				+ "DateVariableDialog.jsp?" + name + "', 'DateVariable',"
				+ " 'top=30, left=30, toolbar=no, directories=no, location=no, status=no, menubar=no, resizable=yes, scrollbars=yes, width=550, height=320');\" "
				+ "onmouseover=\"this.style.cursor='pointer';\">");
	}

	/**
	 * Generate and output the calendar date picking javascript into the output writer.
	 * 
	 * @param name - the parameter name.
	 * @param param The Param object.
	 */
	protected void printCalendarJavascript(String name, Param param) {
		// TIMESTAMP uses the default time-stamp format, everything else the default date format
		String dateFormat = param.getSqlType() == java.sql.Types.TIMESTAMP ? DEFAULT_TIMESTAMP_FORMAT
				: DEFAULT_DATE_FORMAT;
		// A custom date format, if set, takes precedence.
		if (param.isCustomDateFormat()) {
			// A custom format with a null pattern keeps the default chosen above.
			String tempDateFormat = param.getDateFormat();
			if (tempDateFormat != null) {
				dateFormat = tempDateFormat;
			}
		}

		// Joins the calendar icon name to the datepicker location with exactly one slash, as the
		// date-variable icon does.
		String datepickIcon = dateParameterCalendarDatepicker.endsWith("/") ? (dateParameterCalendarDatepicker + "calendaricon.gif")
				: (dateParameterCalendarDatepicker + "/" + "calendaricon.gif");

		// Converts the Java pattern for the calendar script: hour, minute and second letters
		// become zeros, then month M becomes m. The default timestamp format gives "yyyy-mm-dd
		// 00:00:00.0". The lowercase m must be replaced before M, or the months would also become
		// zeros.
		dateFormat = dateFormat.replace('h', '0'); // set hour to 0
		dateFormat = dateFormat.replace('H', '0');
		dateFormat = dateFormat.replace('m', '0');
		dateFormat = dateFormat.replace('s', '0');
		dateFormat = dateFormat.replace('S', '0');
		dateFormat = dateFormat.replace('M', 'm');

		String title = "Calendar";
		// The onclick refers to the field as formName.fieldName, so the name from getParamFormName
		// must match the form's name in the page.
		println("<img alt=\"" + title + "\" title = \"" + title + "\" src=\"" + datepickIcon + "\" "
				+ " border=0 style=\"position:relative; left:2px;\" "
				+ "onclick=\"popUpCalendar(this, " + page.getParamFormName()
				+ "." + name + ", '" + dateFormat
				+ "', 0, 0)\" onmouseover=\"this.style.cursor='pointer';\">");
	}

	/**
	 * Output the stylesheet links, script includes and the validation
	 * javascript for the page head.
	 */
	protected void writeHeadJavascript() {
		// Add the YUI pieces.

		println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + 
				javaScriptLibPath + "/yui/build/fonts/fonts-min.css\" />");

		println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" +
				javaScriptLibPath + "/yui/build/button/assets/skins/sam/button.css\" />");

		println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" +
				javaScriptLibPath + "/yui/build/autocomplete/assets/skins/sam/autocomplete.css\" />");

		println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + 
				javaScriptLibPath + "/Autocomplete/autocomplete-custom-styles.css\" />");
				
		// Script tags load in the order written, with yahoo-dom-event first and then element,
		// button, datasource and autocomplete.
		println("<script type=\"text/javascript\" src=\"" +
				javaScriptLibPath + "/yui/build/yahoo-dom-event/yahoo-dom-event.js\"></script>");

		println("<script type=\"text/javascript\" src=\"" +
				javaScriptLibPath + "/yui/build/animation/animation-min.js\"></script>");

		println("<script type=\"text/javascript\" src=\"" + 
				javaScriptLibPath + "/yui/build/element/element-min.js\"></script>");

		println("<script type=\"text/javascript\" src=\"" + 
				javaScriptLibPath + "/yui/build/button/button-min.js\"></script>");

		println("<script type=\"text/javascript\" src=\"" + 
				javaScriptLibPath + "/yui/build/datasource/datasource-min.js\"></script>");

		println("<script type=\"text/javascript\" src=\"" + 
				javaScriptLibPath + "/yui/build/autocomplete/autocomplete-min.js\"></script>");

		// jQuery and the validator and select-all scripts follow the YUI files; validate() depends
		// on DataTypeValidator from DataTypeValidator.js.
		println("<script type=\"text/javascript\" src=\"" +
				javaScriptLibPath + "/jquery-1.11.2.min.js\"></script>");
		
		// Include the validation javascript.
		println("<script language='javascript' src='" + javaScriptLibPath + "/DataTypeValidator.js'></script>");
		
		// add javascript for Select All Multiple Parameters
		println("<script language='javascript' src='" + javaScriptLibPath + "/selectAllNone.js'></script>");

		// validate() checks paramValue_0, paramValue_1 and so on until a name is missing, so a gap
		// in the numbering ends the check early.
		println("<SCRIPT LANGUAGE=\"javascript\">");
		println("  function calpopup(Ink){");
		println("    window.open(Ink,\"calendar\",\"height=250,width=250,scrollbars=no\")");
		println("  }");
		println("function validate() {\n");
		println("\tcheckSelectAll(); \n ");
		println("\tvar i = 0;\n");
		println("\twhile(document.getElementsByName(\"paramValue_\"+i)[0] != null) {");
		println("\t\tvar paramElem = document.getElementsByName(\"paramValue_\"+i)[0];");
		println("\t\tvar paramType = document.getElementsByName(\"paramType_\"+i)[0];");
		// A select with nothing chosen raises an alert. Other elements are type-checked unless
		// their value equals the all-option label.
		println("\t\tif(paramElem.selectedIndex && paramElem.selectedIndex == -1) {");
		println("\t\t\talert(\"Please select a value for each parameter\");");
		println("\t\t\treturn false;");
		println("\t\t} else {");
		println("\t\t\tvar validator = new DataTypeValidator();");
		println("\t\t\tvar paramDateFormat = document.getElementsByName(\"paramDateFormat_\"+i)[0];");
		println("\t\t\tvar paramAllOption = document.getElementsByName(\"paramAllOption_\"+i)[0];");
		println("\t\t\tif(paramElem.value != null && paramType != null && paramType.value != null &&");
		println("\t\t\t\t(paramElem.tagName == null || paramElem.tagName.toUpperCase() != \"SELECT\")) {");
		println("\t\t\t\tvar result = \"\";");
		println("\t\t\t\tif(paramAllOption != null && paramElem.value == paramAllOption.value)");
		println("\t\t\t\t\tresult = \"\";");
		println("\t\t\t\telse if(paramDateFormat != null)");
		println("\t\t\t\t\t\tresult = validator.checkType(paramElem.value, paramType.value, paramDateFormat.value);");
		println("\t\t\t\telse");
		println("\t\t\t\t\t\tresult = validator.checkType(paramElem.value, paramType.value, null);");
		println("\t\t\t\tif(result.length > 0) {");
		println("\t\t\t\t\talert(result);");
		println("\t\t\t\t\treturn false;");
		println("\t\t\t\t}");
		println("\t\t\t}");
		println("\t\t}");
		println("\t\ti++;"); 
		println("\t}");
		println("\treturn true;");
		println("}");
		
		//Add JS function for Select All Multiple Parameters
		println("function checkSelectAll(){ ");
		println("\tvar i = 0;\n");
		// Looks fields up by id, and for each multi-value parameter sets its hidden _SelectAll
		// flag to the result of isSelectAll.
		println("\twhile(document.getElementById(\"paramValue_\"+i) != null) { ");
		println("\t\tvar paramAll = \"paramValue_\" + i + \"_SelectAll\"; ");
		println("\t\tvar obj = document.getElementsByName(paramAll)[0]; ");
		println("\t\tif(obj != null) // only for multi-value parameter ");
		println("\t\t{ ");
		println("\t\t\tif (isSelectAll(\"paramValue_\"+i)){ ");
		println("\t\t\t\tobj.value = \"true\"; ");
		println("\t\t\t}else{ \n ");
		println("\t\t\t\tobj.value = \"false\";\t");
		println("\t\t\t} ");
		println("\t\t} ");
		println("\t\ti++; ");
		println("\t} ");
		println("} ");
		println("</SCRIPT>");
	}

	private void printBodyJavascript() {
		// Called only from writeBody when a datepicker location is set; the script path joins the
		// same way as the icons.
		String datepickJS = dateParameterCalendarDatepicker.endsWith("/") ? (dateParameterCalendarDatepicker + "popcalendar.js")
				: (dateParameterCalendarDatepicker + "/" + "popcalendar.js");
		// Include the datepick javascript file.
		println("<script language='javascript' src='" + datepickJS + "'></script>");
	}

	// =============================== PROPERTY SETTERS AND GETTERS
	// ====================================

	/**
	 * Retrieves the parameter alias names.
	 * 
	 * @return String[] alias names
	 */
	public String[] getParamDisplayNames() {
		// Returns the array itself, so changes by the caller affect the names written.
		return paramNameArr;
	}

	/**
	 * Sets the parameter alias names.
	 * 
	 * @param names
	 *            parameter names
	 */
	public void setParamDisplayNames(String[] names) {
		// The array must have an entry for each parameter position, since writeParamTableMain
		// indexes it by position in params.
		paramNameArr = names;
	}

	public void setJavaScriptLibPath(String javaScriptLibPath) {
		// Takes effect only for head output written after this call.
		this.javaScriptLibPath = javaScriptLibPath;
	}

	/**
	 * Entries are read for each hidden position up to the hiddenParameters length, so the array
	 * must be at least that long.
	 */
	public void setHiddenParameterValues(Object[] val) {
		// add Param hidden value
		hiddenParamValues = val;
	}

	protected String getServletName() {
		return this.servletName;
	}

	/**
	 * Exposes the shared HtmlWriter, so subclasses can write structural tags into the same output.
	 */
	protected HtmlWriter getHtmlWriter() {
		return this.html;
	}

	/**
	 * Returns the state of parameters hidden status.
	 * 
	 * @return boolean[] hidden status
	 */
	public boolean[] getHiddenParameters() {
		return hiddenParameters;
	}

	/**
	 * Sets the state of parameters hidden status.
	 * 
	 * @param state
	 *            hidden status
	 */
	public void setHiddenParameters(boolean[] state) {
		// Index i refers to the i-th query in-param. Set this before writePage, because positions
		// past the end of the array are treated as shown.
		hiddenParameters = state;
	}
}
