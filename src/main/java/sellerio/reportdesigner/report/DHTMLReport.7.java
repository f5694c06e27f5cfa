package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.HTMLBlock;

public class DHTMLReport {
	private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class
			.getName());

	protected double leftMargin;

	protected double topMargin;

	protected double linksHeight = 0, pageHeight = 0;

	protected double pageHeaderHeight = 0;

	protected double elementXPos = 0, elementYPos = 0;

	protected Report report;

	protected String lastFileName = null;

	protected String prefix = null;

	protected String originalFileName = null;

	protected int currentPageNumber = 1;

	protected int totalPageNumber = 1;

	protected ReportTable hTable = null;

	protected ReportTable fTable = null;

	protected Writer out;

	protected boolean checkTotalPageNumber = false;

	protected ExportThread exportThread = null;

	protected boolean checkFitGroupOnPage = false;

	protected boolean resetPageNumber = false;

	protected Hashtable<Integer, int[]> pageLookup = null;

	boolean exportSpecificPage = false;

	int exportPage;

	OutputStream outStream;

	long exportTime = 0;

	boolean ddBytesSentToServlet = false;

	boolean useExternalStyleSheet = false;

	Vector<Object> lockObjects = null;

	protected boolean isSliderFeature = true;

	private boolean expandAll = false;

	private int expandToGroupLevel = -1;

	protected String rptName = "MAIN";

	private boolean useVML = false;

	protected String insertLink(String body, ReportElement elt,
			ReportTable tbl, int row) {
		if (elt instanceof ReportCell && ((ReportCell) elt).getEntry() != null) {
			Bookmark entry = ((ReportCell) elt).getEntry();

			String filename = getRelativeFileName(originalFileName);
			if (report.isExportToMultiPages() && entry.getPageNumber() > 1) {
				filename = getRelativeFileName(getFileName(prefix,
						entry.getPageNumber(), 4));
				if (entry.getPageNumber() == totalPageNumber)
					filename = getRelativeFileName(lastFileName);
			}

			String anchor = "";
			if (report.getTableOfContentsObject().isUseGroups() == false)
				anchor = entry.getTitle();
			else
				anchor = entry.getKey();

			if (report.getHTMLLinksProvider() != null) {
				HTMLBlock block = report.getHTMLLinksProvider()
						.getTOCLinkForDHTML(entry.getPageNumber(),
								totalPageNumber, body);
				LOGGER.finest("Link: " + block.getText());
				return block.getText();
			} else if (totalPageNumber == 1)
				return "<a href=\"#" + anchor + "\">" + body + "</a>";
			else if (filename == null || filename.startsWith("null")) {
				LOGGER
						.warning("Filename is null and HTMLLinksProvider not defined => there will be links in TOC.");
				return body;
			} else
				return "<a href=\"" + filename + "#" + anchor + "\">" + body
						+ "</a>";
		} else if (elt.getDrillDownName() == null) {
			if (elt.getLink().trim().equals("") && elt.getHint().trim().equals(""))
				return body;
			else {
				if(elt.getLink().startsWith("#")) {
					return "<a href=\"" + escapeAttribute(elt.getLink()) + "\"" +
			         " title=\"" + escapeAttribute(elt.getHint()) + "\"" +
					 " alt=\"" + escapeAttribute(elt.getHint()) + "\">" + body + "</a>"; 
				} else if (!elt.getLink().trim().equals("")) {
					String targetstring = "";
					if(!elt.getTarget().trim().equals("")) {
						targetstring = "target=\"" + escapeAttribute(elt.getTarget()) + "\"";
					}
					return "<a " + targetstring + " href=\"" + escapeAttribute(elt.getLink())
							+ "\"" + " title=\"" + escapeAttribute(elt.getHint()) + "\""
							+ " alt=\"" + escapeAttribute(elt.getHint()) + "\">" + body + "</a>";
				}
				else {
					return "<a title=\"" + escapeAttribute(elt.getHint()) + "\""
							+ " alt=\"" + escapeAttribute(elt.getHint()) + "\">" + body + "</a>";
				}
			
			}
		} else if (elt instanceof ReportChartObject) {
			// no drill down link for chart objects
			return body;
		} else {
			try {
				DrillDownNode node = 
					getDrillDownNode(elt);

				if (node.isValidDrillDownNode() == false)
					return body;

				node.setSubReportPath(report.getSubReportPath());

				int[] mapping = node.getColumnMapping();

				ReportTable tempTable = tbl;
				while (tempTable instanceof ReportTreeTable)
					tempTable = ((ReportTreeTable) tempTable).getSubTable(0);

				String parameters = "";
				boolean useDHTMLViewer = report.isDHTMLViewerUsed();
				String hideParams = "";
				for (int i = 0; i < mapping.length; i++) {
					Object value = null;
					if (mapping[i] < 0) {
						if (useDHTMLViewer == false) {
							value = "UnMapped";
							parameters = parameters + "&PARAM"
									+ i
									+ "="
									+ QbUtil.urlEncode(DataType.write(value));
						}
					} else {
						if (mapping[i] >= 1000 && mapping[i] < 2000)
							value = ((Parameter) report.getQueryParameters()
									.elementAt(mapping[i] - 1000)).getValue();
						else if (mapping[i] >= 2000)
							value = ((Parameter) report.getFormulaParameters()
									.elementAt(mapping[i] - 2000)).getValue();
						else if (node.isCrossTabDrillDown()) {// Cross tab
																// drill down
							if (report.colInfo[mapping[i]].isColumnBreak()
									&& ((ReportCell) elt).getColumn() instanceof ColumnBreakColumn) {
								ColData colData[] = report.colData;
								ColData element;
								for (int colDataIndex = 0, length = colData.length; colDataIndex < length; colDataIndex++) {
									element = colData[colDataIndex];
									if (report.colInfo[mapping[i]].getName()
											.equals(element.getName())) {
										for (int dataIndex = 0; dataIndex < element
												.getSize(); dataIndex++) {
											if (element
													.getData(dataIndex)
													.toString()
													.equalsIgnoreCase(
															((ColumnBreakColumn) (ColumnBreakColumn) ((ReportCell) elt)
																	.getColumn())
																	.getText(
																			report,
																			mapping[i])
																	.toString())) {
												value = element
														.getData(dataIndex);
												break;
											}
										}
										break;
									}
								}
							} else {
								if (!report.getColumnType(
										report.getColInfoIndex(((ReportCell) elt)
												.getColumn())).equalsIgnoreCase(
										"ROW BREAK")) {
									value = tempTable.getColumn(
											report.getColumnIndex(mapping[i]))
											.getData(0);
								}
							}

						} else
							value = tempTable.getColumn(
									report.getColumnIndex(mapping[i]))
									.getDrillDownData(row);
						if (value == null)
							return "<A title=\"" + escapeAttribute(node.getUserObject())
									+ "\" alt=\"" + escapeAttribute(node.getUserObject()) + "\">"
									+ body + "</a>";

						parameters += "&PARAM" + i + "="
								+ QbUtil.urlEncode(DataType.write(value));
						hideParams += "&HIDE_PARAM" + i + "=true";
					}
				}

				String link = node.getServletLink(report,
						ddBytesSentToServlet, getExtension());

				if (parameters.equals("") == false)
					link = link
							+ parameters
							+ "&CHARSET="
							+ (report.getHTMLCharset() == null ? "UTF-8"
									: report.getHTMLCharset());

				if (report.getDrillDownConnection() != null)
					link += "&DRILLDOWNCONN=true";

				if (report.getDrillDownDatabaseInfo() != null)
					link += "&DRILLDOWNDATABASEINFO=true";

				if (useExternalStyleSheet)
					link += "&ExternalStyleSheet="
							+ report.getExternalStyleSheetName();

				if (useDHTMLViewer) {
					link = "#\" onclick=\"moveToPage('"
							+ link
							+ "&ExportToMultiPages="
							+ report.isExportToMultiPages()
							+ "&CurrentAction=drillDown";

					link = link + hideParams + "'); return false;";
				}

				return "<A href=\"" + link + "\"" + " title=\""
						+ escapeAttribute(node.getUserObject()) + "\"" + " target=\""
						+ report.getHTMLTarget() + "\"" + " alt=\""
						+ escapeAttribute(node.getUserObject()) + "\">" + body + "</a>";
			} catch (Exception e) {
				LOGGER.log(Level.FINEST, "Failed to insert drill-down links", e);
				return body;
			}
		}
	}

	private static String escapeAttribute(Object value) {
		return String.valueOf(value).replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	private DrillDownNode getDrillDownNode(ReportElement elt) {
		DrillDownNode node = null;
		DrillDownNode parentNode = report.currentNode;

		for (int i = 0; i < parentNode.getChildCount(); i++)
			if (elt.getDrillDownName()
					.equals(parentNode.getChildAt(i).getName())) {
				node = parentNode.getChildAt(i);
				i = parentNode.getChildCount();
			}
		return node;
	}

	protected int getPage() {
		if (resetPageNumber == false)
			return currentPageNumber;
		
		if (pageLookup != null && pageLookup.containsKey(currentPageNumber)) {
			int pages[] = (int[]) pageLookup.get(currentPageNumber);

			if (pages != null && pages.length == 2)
				return pages[0];
			else
				return currentPageNumber;
		}

		return currentPageNumber;
	}

	protected int getTotalPageNumber() {
		if (resetPageNumber == false)
			return totalPageNumber;

		if (pageLookup != null && pageLookup.containsKey(currentPageNumber)) {
			int pages[] = (int[]) pageLookup.get(currentPageNumber);

			if (pages != null && pages.length == 2)
				return pages[1];
			else
				return currentPageNumber;
		}
		return currentPageNumber;
	}

	protected static String getFileName(String prefix2, int number, int type) {
		String prefix = prefix2 + "_" + number;
		return Report.getFullName(prefix, type);
	}

	protected String getRelativeFileName(String fname) {
		if (fname == null)
			return fname;
		fname = fname.replace('\\', '/');
		int index = fname.lastIndexOf('/');

		String name = index > 0 ? fname.substring(index + 1) : fname;
		return QbUtil.convertToHTMLFileName(name);
	}

	protected double getX(ReportElement elt) {
		if (elt == null)
			return elementXPos + leftMargin;
		return elementXPos + leftMargin + elt.getX();
	}

	protected double getY(ReportElement elt) {
		double offset = elt == null ? 0 : elt.getY();
		if (report.isExportToMultiPages())
			offset += linksHeight;

		if (currentPageNumber == 1
				|| report.isDHTMLTopMarginRepeatOnEveryPage() == true)
			return elementYPos + topMargin + report.getDHTMLTopMargin()
					+ offset;

		return elementYPos + topMargin + offset;
	}

	private void endPage() throws Exception {
		elementXPos = 0;
		elementYPos = (report.getPageHeight() - DHTMLReport.getBrowserMargin()) * (currentPageNumber - 1) + pageHeight;
		writeSection(report.getPageFooter(), fTable, false);
		writeWaterMark("Please contact sales@vendor.example for purchasing information.", false); // end of page
	}

	private void closeCurrentFileOutput() throws Exception {
		elementXPos = 0;
		elementYPos = pageHeight;
		writeSection(report.getPageFooter(), fTable, false);
		writeWaterMark("Please contact sales@vendor.example for purchasing information.", false); // end of page

		writeReportContainerDiv(false);
		writeLinks(false);

		if (checkTotalPageNumber == false && checkFitGroupOnPage == false) {
			writeTailTag();
			if (out instanceof StringWriter && exportSpecificPage == false) {
				String content = out.toString();
				try {
					if (currentPageNumber > 1) {
						LOGGER.finest("Export "
								+ Report.getFullName(prefix
										+ currentPageNumber,
										this.getExtension())
								+ ": "
								+ ((double) (System.currentTimeMillis() - exportTime))
								/ 1000);
						if (report.getExportEncoding() != null) {
							byte pageData[] = content
									.getBytes(report.getExportEncoding());

							if (exportThread.isQueueFull(pageData.length)) {
								Object tmpLock = exportThread
										.getLockForMainThread();
								if (lockObjects != null)
									lockObjects.add(tmpLock);
								synchronized (tmpLock) {
									try {
										tmpLock.wait();
									} catch (InterruptedException e) {
									}
								}
								if (lockObjects != null)
									lockObjects.remove(tmpLock);
							}
							exportThread.queue(pageData, getFileName(prefix,
									currentPageNumber, this.getExtension()));
						} else {
							byte pageData[] = content.getBytes();

							if (exportThread.isQueueFull(pageData.length)) {
								Object tmpLock = exportThread
										.getLockForMainThread();
								if (lockObjects != null)
									lockObjects.add(tmpLock);
								synchronized (tmpLock) {
									try {
										tmpLock.wait();
									} catch (InterruptedException e) {
									}
								}
								if (lockObjects != null)
									lockObjects.remove(tmpLock);
							}
							exportThread.queue(pageData, getFileName(prefix,
									currentPageNumber, this.getExtension()));
						}
						exportTime = System.currentTimeMillis();
					} else {
						LOGGER
								.finest("Export "
										+ Report.getFullName(prefix + "_FIRST",
												this.getExtension())
										+ ": "
										+ ((double) (System.currentTimeMillis() - exportTime))
										/ 1000);
						String fname = Report.getFullName(prefix + "_FIRST",
								this.getExtension());
						if (report.getExportEncoding() != null) {
							new WriteDataFile().output(null, content
									.getBytes(report.getExportEncoding()),
									fname, report.isDHTMLViewerUsed());
						} else {
							new WriteDataFile().output(null, content
									.getBytes(), fname, report
									.isDHTMLViewerUsed());
						}
						exportTime = System.currentTimeMillis();
					}
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Cannot close output file", ex);
					out.close();
					throw ex;
				}
			}
			out.flush();
			out.close();
		}
	}

	private void startNewFileOutput() throws Exception {
		if (checkTotalPageNumber == false && checkFitGroupOnPage == false) {
			if (exportSpecificPage && currentPageNumber == exportPage) {
				if (report.getExportEncoding() != null)
					out = new PrintWriter(new OutputStreamWriter(outStream,
							report.getExportEncoding()), true);
				else
					out = new PrintWriter(outStream, true);
			} else {
				if (exportSpecificPage && currentPageNumber > exportPage) {
					LOGGER.finest("Throw finished specific page exception");
					throw new FinishedSpecificPageException();
				}
				out = new StringWriter();
			}
		}

		writeHeadTag();
		writeWaterMark("Evaluation copy by Sample Vendor Ltd.", true); // start of page
		elementXPos = 0;
		elementYPos = 0;
		writeLinks(true);
		writeReportContainerDiv(true);

		pageHeaderHeight = writeSection(report.getPageHeader(), hTable);
	}

	private void startNewPage() throws Exception {
		elementXPos = 0;
		elementYPos =(report.getPageHeight() - DHTMLReport.getBrowserMargin()) * (currentPageNumber - 1);
		writeWaterMark("Evaluation copy by Sample Vendor Ltd.", false); // start of page
		pageHeaderHeight = writeSection(report.getPageHeader(), hTable, false);
	}

	protected void writeHeadTag() throws IOException {
		if (checkTotalPageNumber == false && checkFitGroupOnPage == false) {
			if (report.isHeadTagIncluded()) {
				if (isSliderFeature)
					out.write(DHTMLReportWithSlider.HEADER_TAG);
				else {
					out
							.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
					out.write("<html>\n");
				}
				out.write("<head>\n");
				out
						.write("<meta name=\"GENERATOR\" content=\"EspressReport\">\n");
				out.write("<meta http-equiv=\"content-type\" content=\"text/css; charset=");
				out.write(report.getHTMLCharset() == null ? "UTF-8" : report
						.getHTMLCharset());
				out.write("\">\n");

				out.write("<title>"
						+ QbUtil
								.escapeHTML(report.getHTMLTitle() == null ? report
										.getName()
										: report.getHTMLTitle()) + "</title>\n");

				if (isSliderFeature) {
					out
							.write(DHTMLReportWithSlider
									.get_JQUERY_SCRIPT_OPEN_TAG(report
											.isAnimationOnForExpandAndCollapse(),
											report
													.isEmbeddedScriptWithInThePage()));
					ReportTable tbl = (ReportTable) report.getReportTables()
							.elementAt(0);
					writeDivTable(tbl);
					out
							.write(DHTMLReportWithSlider
									.get_JQUERY_SCRIPT_CLOSE_TAG(report
											.isAnimationOnForExpandAndCollapse()));
				}

				if (report.getExternalStyleSheetName() != null)
					out.write(writeExternalStyles());
				out.write(writeInternalStyles());

				// VML namespace and round-corner script
				if (useVML) {
					out
							.write("<xml:namespace ns=\"urn:schemas-microsoft-com:vml\" prefix=\"v\" />\n");
					out.write(writeJavascriptRoundCornersFunctions());
				}

				out.write("</head>\n");
			}
			if (report.isBackgroundTagIncluded())
				writeBackgroundTag(out);
		}
	}

	private boolean isExpand(int level) {
		return expandAll == true || level <= expandToGroupLevel;
	}

	/**
	 * Writes the script that sets the initial expand/collapse state of the
	 * slider of each table.
	 * 
	 * @param tbl
	 *            the top table
	 * @exception IOException
	 */
	private void writeDivTable(ReportTable tbl) throws IOException {
		boolean animationOn = report.isAnimationOnForExpandAndCollapse();
		if (animationOn == false)
			out.write("function initExpandAndCollapse() {\n");
		writeDivTable(tbl, 0, 0, getLevelCount(tbl));
		if (animationOn == false)
			out.write("}\n\n");
	}

	private int writeDivTable(ReportTable tbl, int count, int level,
			int maxLevel) throws IOException {
		boolean animationOn = report.isAnimationOnForExpandAndCollapse();
		boolean containSect = hasNoDataExcludeSubReport(tbl.getFooter()) == false
				|| hasNoDataExcludeSubReport(tbl.getHeader()) == false;
		if (tbl instanceof ReportTreeTable) {
			ReportTreeTable sTbl = (ReportTreeTable) tbl;
			if (sTbl.isVisible()) {
				if (level < maxLevel && containSect && isExpand(level) == false) {
					if (animationOn)
						out.write("animatedcollapse.addDiv('SLIDER_" + rptName
								+ "_TBL_" + count
								+ "', 'fade=1,speed=400,hide=1')\n");
					else
						out.write("document.getElementById(\"SLIDER_" + rptName
								+ "_TBL_" + count
								+ "\").style.display = \"none\";\n");
				} else {
					if (animationOn)
						out.write("animatedcollapse.addDiv('SLIDER_" + rptName
								+ "_TBL_" + count
								+ "', 'fade=1,speed=400,hide=0')\n");
				}

				count++;
				level++;
				// cross tab
				if (report.getReportType() == 2
						&& sTbl.countSubTable() == 1
						&& sTbl.getSubTable(0) instanceof ReportTreeTable == false)
					return count;
				for (int i = 0; i < sTbl.countSubTable(); i++) {
					count = writeDivTable(sTbl.getSubTable(i), count, level,
							maxLevel);
				}
			}
		} else {
			if (tbl.isVisible()) {
				// cross tab
				if (report.getReportType() != 2) {
					if (level < maxLevel && containSect
							&& isExpand(level) == false) {
						if (animationOn)
							out.write("animatedcollapse.addDiv('SLIDER_"
									+ rptName + "_TBL_" + count
									+ "', 'fade=1,speed=400,hide=1')\n");
						else
							out.write("document.getElementById(\"SLIDER_"
									+ rptName + "_TBL_" + count
									+ "\").style.display = \"none\";\n");
					} else {
						if (animationOn)
							out.write("animatedcollapse.addDiv('SLIDER_"
									+ rptName + "_TBL_" + count
									+ "', 'fade=1,speed=400,hide=0')\n");
					}
				}
				count++;
			}
		}
		return count;
	}
}
