package sellerio.reportdesigner.report;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.ColorTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.CSSStyle;

public class DHTMLReport {
	private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());
	protected static final String[] ALIGN = {"center", "left", "right"};
	protected static final String[] VALIGN = {"middle", "top", "bottom", "baseline"};
	protected int imageCount = 0;
	protected String imageName = null;
	protected int divnameCount = 0;
	protected double maxWidthOfSections = 0;
	protected int maxYPos = 0;
	protected Report report;
	protected String prefix = null;
	protected Writer out;
	protected boolean checkTotalPageNumber = false;
	protected boolean checkFitGroupOnPage = false;
	boolean useExternalStyleSheet = false;
	protected int zIndexOffset = 0;
	/**
	 * Writes nothing while checkTotalPageNumber or checkFitGroupOnPage is set, or when the section
	 * has no background color.
	 */
	protected void writeSectionBgColor(ReportElement section) throws IOException {
		if (!checkTotalPageNumber && !checkFitGroupOnPage && section.getBgColor() != null) {
			
			// DIV is used to implement section background color for DHTML.
			// In this div, only background color and positions are set for the
			// section.
			// In the DIV, there are no content.
			// Its z-index is below those of the section's elements, so it
			// stays hidden behind them.
			
			double xx = getX(null);
			double yy = getY(null);
			double ww = maxWidthOfSections;
			double hh = section.getHeight();
			int x = QbUtil.toPixel_export(xx);
			int y = QbUtil.toPixel_export(yy);
			// Width is the difference of the two rounded edges rather than the rounded width, so
			// sections sharing an edge land on the same pixel column.
			int width = QbUtil.toPixel_export(xx + ww) - QbUtil.toPixel_export(xx);
			int height = QbUtil.toPixel_export(yy + hh) - QbUtil.toPixel_export(yy);
			
			out.write("<div id=\"DivName");
			out.write(Integer.toString(divnameCount));
			out.write("\" style=\"position:absolute; width:");
			out.write(Integer.toString(width));
			out.write("px; height:");
			out.write(Integer.toString(height));
			out.write("px; left:");
			out.write(Integer.toString(x));
			out.write("px; top:");
			out.write(Integer.toString(y));
			out.write("px; margin:0px; padding:0px; background-color:");
			ColorTable.colorToHTML(section.getBgColor(), out);
			out.write("; z-index:");
			// The background sits at exactly zIndexOffset, while elements get getZ() +
			// zIndexOffset + 1, so it stays beneath every element with z of zero or more.
			out.write(Integer.toString(this.zIndexOffset));
			out.write("\" >\n");
			// The div is closed at once and stays empty; it only paints the background.
			out.write(writeCloseDivTag());
			// Every numbered div increments divnameCount, which keeps the DivName ids unique.
			this.divnameCount++;
		}
	}
	protected String writeCloseDivTag() {
		return "\n</div>\n";
	}
	protected String writeCloseAnchorTag() {
		return "</a>";
	}
	protected boolean hasNoData(ReportSection section) {
		return (section == null) || section.hasNoDrawableData();
	}
	
	private boolean hasNoDataExcludeSubReport(ReportSection section) {
		boolean hasNoData = hasNoData(section);
		if (hasNoData) {
			return true;
		}
		// section is non-null here, because hasNoData already returned true for null.
		for (int i = 0; i < section.getCellCount(); i++) {
			ReportCell cell = section.getData(i);
			// Sub-reports, RTF objects and tables of contents are not counted as data.
			if (cell.isVisible() && !((cell instanceof SubReportObject) || (cell instanceof ReportRTFObject) || (cell instanceof TableOfContents))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Opens a div, or a VML shape when corners are rounded, and returns the inner width from
	 * writePosition. The caller must close the tag. A valid style name writes only position
	 * inline; otherwise border, padding, font, alignment, z-index and background go inline and the
	 * div gets a numbered id.
	 */
	protected int openDivTag(ReportElement elt) throws IOException {
		CSSStyle style = new CSSStyle(elt);
		
		if (this.hasValidStyleName(style)) {
			String styleName = this.getStyleName(style);
			if (style.getRoundCornerRadius() > 0) {
				this.out.write(writeOpenVMLShapeTag(styleName));
			} else {
				this.out.write("<div class=\"" + styleName + "\" ");
			}
			this.out.write(" style=\"");
			int padding = 0;
			// alignment 1 is left, 2 is right (see ALIGN)
			if (elt instanceof ReportCell && !((elt instanceof ReportImage) || (elt instanceof SubReportObject) || (elt instanceof ReportRTFObject) || (elt instanceof ReportDocument))
					&& !elt.getRefFont().isItalic() && (elt.getAlign() == 1 || elt.getAlign() == 2)) {
				
				// Left- or right-aligned, non-italic text cells lose 3px of width so text is not
				// flush with the edge. On this path the padding only narrows the box and is not
				// written as CSS padding.
				padding = 3;
			}
			int eltW = writePosition(elt, padding, elt instanceof ReportImage);
			this.out.write("\">\n");
			return eltW;
		}
		int roundCorner = elt.getRoundCornerRadius();
		if (roundCorner > 0) {
			this.out.write(writeOpenVMLShape());
		} else {
			this.out.write("<div id=\"DivName");
			this.out.write(Integer.toString(this.divnameCount) + "\" ");
		}
		this.out.write("style=\"position:absolute; ");
		if (roundCorner > 0) {
			this.out.write(createRoundCornerRadiusCSSPropertiesString(roundCorner, style.getRoundCornersArray()));
		}
		if (elt.hasBorder() && elt.getBorderColor() != null) {
			this.out.write("border-style:solid; ");
			this.out.write("border-top-width:" + elt.getTopBorder() + "px; ");
			this.out.write("border-right-width:" + elt.getRightBorder() + "px; ");
			this.out.write("border-bottom-width:" + elt.getBottomBorder() + "px; ");
			this.out.write("border-left-width:" + elt.getLeftBorder() + "px; ");
			this.out.write("border-color:");
			this.out.write(ColorTable.colorToHTML(elt.getBorderColor()));
			this.out.write("; \n");
		}
		
		int rightPadding = 0;
		int leftPadding = 0;
		
		if (elt instanceof ReportCell && !((elt instanceof ReportImage) || (elt instanceof SubReportObject) || (elt instanceof ReportRTFObject) || (elt instanceof ReportDocument))
				&& !elt.getRefFont().isItalic()) {
			
			if (elt.getAlign() == 1) {
				
				leftPadding = 3;
			} else if (elt.getAlign() == 2) {
				rightPadding = 3;
			}
		}
		// At most one of the two paddings is non-zero, so the larger one is the amount to subtract
		// from the width.
		int eltW = writePosition(elt, leftPadding > rightPadding ? leftPadding : rightPadding, elt instanceof ReportImage);
		
		// CSS padding order is top, right, bottom, left, so only the side matching the alignment
		// is padded.
		this.out.write("margin:0px; padding:0px ");
		this.out.write(Integer.toString(rightPadding));
		this.out.write("px 0px ");
		this.out.write(Integer.toString(leftPadding));
		this.out.write("px; ");
		this.writeFont(elt);
		this.writeAlignment(elt);
		this.out.write("z-index: ");
		this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
		this.out.write("; ");
		
		if (elt.getBgColor() != null) {
			this.out.write("background-color:");
			ColorTable.colorToHTML(elt.getBgColor(), this.out);
			this.out.write("; ");
		}
		this.out.write("\">\n");
		
		// Only the inline path uses a numbered id, so only it advances the counter.
		this.divnameCount++;
		
		return eltW;
	}
	protected String openAnchor(String bookmark) {
		return "<a name = \"" + bookmark + "\">";
	}
	protected void writeAlignment(ReportElement elt) throws IOException {
		this.out.write("text-align:");
		// getAlign() indexes ALIGN directly: 0 is center, 1 left, 2 right. Any other value throws
		// ArrayIndexOutOfBoundsException.
		this.out.write(ALIGN[elt.getAlign()]);
		this.out.write("; ");
	}
	protected void writeRotateStyle(ReportElement elt) throws IOException {
		if (elt.getRotateAngle() == 0) {
			return;
		}
		this.out.write(" ");
		// Only 90 gets a clockwise turn; every other non-zero angle is rotated -90. The left
		// offset equal to the element height moves the turned box back over its original spot.
		if (elt.getRotateAngle() == 90) {
			this.out.write("filter: progid:DXImageTransform.Microsoft.BasicImage(rotation=1); display:block; position:absolute; left:" + QbUtil.toPixel_export(elt.getHeight())
					+ "px; -webkit-transform: rotate(90deg); -moz-transform: rotate(90deg); -o-transform: rotate(90deg); -ms-transform: rotate(90deg); transform: rotate(90deg);");
		} else {
			this.out.write("filter: progid:DXImageTransform.Microsoft.BasicImage(rotation=3); display:block; position:absolute; left:-" + QbUtil.toPixel_export(elt.getHeight())
					+ "px; -webkit-transform: rotate(-90deg); -moz-transform: rotate(-90deg); -o-transform: rotate(-90deg);  -ms-transform: rotate(-90deg); transform: rotate(-90deg);");
		}
	}
	protected void writeFont(ReportElement elt) throws IOException {
		Font font = elt.getRefFont();
		
		int size = font.getSize();
		
		this.out.write("color:");
		ColorTable.colorToHTML(elt.getFontColor(), this.out);
		this.out.write("; ");
		this.out.write("font-family:");
		this.out.write(font.getName());
		this.out.write("; ");
		this.out.write("font-size:");
		// The font size goes through resizeExportFont and is written in points.
		this.out.write(Integer.toString(QbUtil.resizeExportFont(size, this.report.isAdjustFont())));
		this.out.write("pt; ");
		this.out.write("font-weight:");
		if (font.isBold()) {
			this.out.write("bold; font-style:");
		} else {
			this.out.write("normal; font-style:");
		}
		if (font.isItalic()) {
			this.out.write("italic; ");
		} else {
			this.out.write("normal; ");
		}
		if (elt.isUnderline()) {
			this.out.write("text-decoration:underline; ");
		}
	}
	
	/**
	 * Returns the inner content width. When a border is drawn, the outer size first grows by both
	 * border widths (minus one pixel except for images); then the box shifts by half the border
	 * sum and shrinks by the border sum and padding, clamped at zero. For example, 100px wide with
	 * 2px left and right borders and padding 3 gives 100+4-1=103, x moves by 2, and the width
	 * becomes 103-4-3=96.
	 */
	private int writePosition(ReportElement elt, int padding, boolean image) throws IOException {
		double xx = getX(elt);
		double yy = getY(elt);
		double ww = elt.getWidth();
		double hh = elt.getHeight();
		
		int x = QbUtil.toPixel_export(xx);
		int y = QbUtil.toPixel_export(yy);
		int width = QbUtil.toPixel_export(xx + ww) - x;
		int height = QbUtil.toPixel_export(yy + hh) - y;
		
		int z = elt.getZ();
		
		if (elt.hasBorder() && elt.getBorderColor() != null) {
			if (elt.getLeftBorder() > 0 || elt.getRightBorder() > 0) {
				width = width + elt.getLeftBorder() + elt.getRightBorder() - (image ? 0 : 1);
			}
			if (elt.getTopBorder() > 0 || elt.getBottomBorder() > 0) {
				height = height + elt.getTopBorder() + elt.getBottomBorder() - (image ? 0 : 1);
			}
		}
		x += Math.round((elt.getLeftBorder() + elt.getRightBorder()) / 2.0F);
		y += Math.round((elt.getTopBorder() + elt.getBottomBorder()) / 2.0F);
		width = replaceNegativeValueByZero(width - (elt.getLeftBorder() + elt.getRightBorder()) - padding);
		height = replaceNegativeValueByZero(height - (elt.getTopBorder() + elt.getBottomBorder()));
		// The inline path in openDivTag already writes position:absolute itself.
		if (this.useExternalStyleSheet) {
			this.out.write("position:absolute; ");
		}
		this.writeWidthAndHeight(width, height);
		
		this.out.write("left:");
		this.out.write(Integer.toString(x));
		// A negative top is left out; the trailing "px; " then closes the left value.
		if (y >= 0) {
			this.out.write("px; top:");
			this.out.write(Integer.toString(y));
		}
		this.out.write("px; ");
		int zIndex = z + this.zIndexOffset + 1;
		// A z-index of 1 is left out, so an element at z 0 with no offset gets no explicit
		// z-index.
		if (zIndex != 1) {
			this.out.write("z-index:");
			this.out.write(Integer.toString(zIndex));
			this.out.write("; ");
		}
		// maxYPos keeps the lowest bottom edge written so far.
		int maxH = height + y;
		if (this.maxYPos < maxH) {
			this.maxYPos = maxH;
		}
		return width;
	}
	
	private void writeWidthAndHeight(int width, int height) throws IOException {
		this.out.write("width:" + width + "px; ");
		this.out.write("height:" + height + "px; ");
	}
	
	/**
	 * A negative grid height means the grid runs to the bottom of the panel. The head of the
	 * linked list spans from its own y, and the others span the full panel height. A double border
	 * widens each side by three times the thickness instead of once. With thickness 2, the width
	 * grows by 12 and x moves left by 6.
	 */
	protected void writeReportGridPosition(ReportGrid elt, ReportTableElement panel, int hBorderThickness, int vBorderThickness) throws IOException {
		int x;
		int y;
		int width;
		int height;
		double gridheight = elt.getHeight();
		if (elt.getHeight() < 0) {
			ReportGrid headNode = elt.getHeadNode(); // find head
													// of the
													// linked
													// list.
			if (headNode == elt) {
				gridheight = panel.getHeight() - elt.getY();
			} else {
				gridheight = panel.getHeight();
			}
		}
		if (this.getBorderStyle(elt).equals("double")) {
			width = QbUtil.toPixel_export(elt.getWidth()) + elt.getBorderThickness() * 6;
			height = QbUtil.toPixel_export(gridheight) + elt.getBorderThickness() * 6;
			x = QbUtil.toPixel_export(this.getX(elt)) - elt.getBorderThickness() * 3;
			y = QbUtil.toPixel_export(this.getY(elt)) - elt.getBorderThickness() * 3;
		} else {
			width = QbUtil.toPixel_export(elt.getWidth()) + elt.getBorderThickness() * 2;
			height = QbUtil.toPixel_export(gridheight) + elt.getBorderThickness() * 2;
			x = QbUtil.toPixel_export(this.getX(elt)) - elt.getBorderThickness();
			y = QbUtil.toPixel_export(this.getY(elt)) - elt.getBorderThickness();
		}
		width = replaceNegativeValueByZero(width - hBorderThickness);
		height = replaceNegativeValueByZero(height - vBorderThickness);
		this.out.write("width:");
		this.out.write(Integer.toString(width));
		this.out.write("px; ");
		this.out.write("height:");
		this.out.write(Integer.toString(height));
		this.out.write("px; left:");
		this.out.write(Integer.toString(x));
		this.out.write("px; top:");
		this.out.write(Integer.toString(y));
		this.out.write("px; ");
		this.out.write("z-index:");
		this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
		this.out.write("; ");
	}
	protected void writeReportLinePosition(ReportLine elt, ReportTableElement panel, int wDiff, int hDiff) throws IOException {
		boolean toResize = false;
		int multipler = 1;
		if (this.getBorderStyle(elt).equals("double")) {
			multipler = 3;
		}
		if (!elt.isVertical()) {
			this.out.write("width:");
			this.out.write(Integer.toString(replaceNegativeValueByZero(QbUtil.toPixel_export(elt.getWidth()) - wDiff)));
			this.out.write("px; height:");
			this.out.write(Integer.toString(replaceNegativeValueByZero((QbUtil.toPixel_export(elt.getHeight()) - 2) * multipler - hDiff)));
			this.out.write("px; left:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(this.getX(elt))));
			this.out.write("px; top:");
			this.out.write(Integer.toString(QbUtil.toPixel_export((this.getY(elt)))));
			this.out.write("px; ");
			this.out.write("z-index:");
			this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
			this.out.write("; ");
		} else {
			// A negative height is replaced only while pixel values are computed. It is restored
			// as -1, not the original negative value.
			if (elt.getHeight() < 0) {
				elt.setHeight(panel.getHeight()); // temporarily
				ReportLine headNode = elt.getHeadNode(); // find
														// head
														// of
														// the
														// linked
														// list.
				if (headNode == elt) {
					elt.setHeight(panel.getHeight() - elt.getY());
				} else {
					elt.setHeight(panel.getHeight());
				} // to calculate css position
				toResize = true;
			}
			
			this.out.write("width:");
			this.out.write(Integer.toString((QbUtil.toPixel_export(elt.getWidth()) - 2) * multipler - wDiff));
			this.out.write("px; height:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(elt.getHeight()) - hDiff));
			this.out.write("px; left:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(this.getX(elt))));
			this.out.write("px; top:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(this.getY(elt))));
			this.out.write("px; ");
			this.out.write("z-index:");
			this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
			this.out.write("; ");
			if (toResize) {
				elt.setHeight(-1);
			}
		}
	}
	protected String writeImage(ReportImage image, ReportTable tbl, int row) throws Exception {
		String str;
		String src = getImageURL(image);
		
		// VALIGN is indexed by getVAlign() in the same way as ALIGN.
		str = "<img " + qt("src", src) + " " + qt("border", 0) + " " + qt("align", ALIGN[image.getAlign()]) + " " + qt("valign", VALIGN[image.getVAlign()]) + " " + qt("Title", image.getHint())
				+ " " + qt("height", QbUtil.toPixel_export(image.getHeight())) + " " + qt("width", QbUtil.toPixel_export(image.getWidth())) + "/>";

		// A link is wrapped around the image only when a table is given.
		if (tbl != null) {
			str = insertLink(str, image, tbl, row);
		}
		return str;
	}


    /**
     * Image sources are tried in order: database image, embedded bytes, then an in-memory sub
     * file. In a static export each is written to a numbered file and only the file name is
     * returned; otherwise the bytes go to doDynamicImageExport. An IOException falls through to
     * resolving by path.
     */
    private String getImageURL(ReportImage image) throws Exception 
    {
    	try {
    		if (report.exportedFiles == null) {
    			report.exportedFiles = new Vector<String>();
    		}
    		
    		if (image.isDBImage()) {
    			ReadDataFile rdf = new ReadDataFile();
    			DataInputStream fstream = rdf.getInputStream(null, image.getRelativePath());

    			ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
    			boolean more = true;
    			// End of stream is signalled only by EOFException, which ends the loop normally.
    			while (more) {
    				try {
    					outstream.write(fstream.readByte());
    				} catch (EOFException ex) {
    					LOGGER.log(Level.FINEST, "Failed to write/read data",ex);
    					more = false;
    				}
    			}

    			fstream.close();
    			outstream.close();

    			byte[] barray = outstream.toByteArray();
    			if (!report.isDynamicExport()) {    				
    				String imgPath = getExportedImageURL(image);    				
    				// exportedFiles records every image file written during a static export.
    				report.exportedFiles.addElement(imgPath);

    				new WriteDataFile()
    						.output(null, barray, imgPath, report.isDHTMLViewerUsed());
    				fstream.close();
    				return QbUtil.getFileName(imgPath);
    			}
    			return doDynamicImageExport(barray);
    		} else if (image.getBytes() != null) 
    		{//If Image is a Extended Image stored as byte array in the report Object
    			if (!report.isDynamicExport()) 
    			{    				
    				String imgPath = getExportedImageURL(image);    				
    				report.exportedFiles.addElement(imgPath);
    				new WriteDataFile().output(null, image.getBytes(), imgPath, this.report.isDHTMLViewerUsed());
    				return QbUtil.getFileName(imgPath);
    			}
    			return doDynamicImageExport(image.getBytes());			
    		}else if (report.getSubFilesTable() != null && ReportGraphics.isImageInMemory(report.getSubFilesTable(), image.getImageURL())) 
    		{
    			byte ba[] = null;
     		    	DataInputStream dis = null;
     		    	ReadDataFile rdf = new ReadDataFile();
     		    	dis = rdf.getInputStream(report.getSubFilesTable(), ReportGraphics.getFilePath(image.getImageURL()));
     		    	
     		    	// The whole stream is read in one call sized by available().
     		    	int length = dis.available();
     		    	ba = new byte[length];
     		    	dis.read(ba, 0, length);
     		    	dis.close();
     		    	if (!report.isDynamicExport()) {
     		    		String imgPath = getExportedImageURL(image); 
     		    		report.exportedFiles.addElement(imgPath);
     		    		new WriteDataFile().output(null, ba, imgPath, this.report.isDHTMLViewerUsed());
     		    		return QbUtil.getFileName(imgPath);
     		    	}
     		    	return doDynamicImageExport(ba);
    		}
    		
    		
    	} catch (IOException e) {
    		LOGGER.log(Level.FINEST, "Cannot get image",e);
    	}
    	String imagePath = image.getImagePath();
    	try {
			if (imagePath != null) {
				if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
					return imagePath;
				} else {
					imagePath = imagePath.replace('\\', '/');
					if (report.isHttpsDynamicExport()) {
						String prefix = "https://" + report.getHttpsServerName() + ":"
								+ report.getHttpsServletRunnerPort() + "/"
								+ report.getServletDirectory().substring(0, report.getServletDirectory().indexOf("servlet"));
						return prefix + imagePath;
					} else if (report.isDynamicExport) {
						String prefix = report.protocol + report.serverName + ":"
								+ report.servletRunnerPort + "/"
								+ report.getServletDirectory().substring(0, report.getServletDirectory().indexOf("servlet"));
						return prefix + imagePath;
					} else {
						if (ServerMessage.isWebApp) {
							return ServerMessage.getServerInfo() + ServerMessage.getContext() + imagePath;
						} else {
							FileInfo file = new FileInfo(imagePath);
							// Paths containing a colon and directories get no file URL and fall
							// through to the image URL or raw path.
							if (!file.isDirectory() && imagePath.indexOf(':') < 0) {
								return "file:///" + file.getAbsolutePath();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to get image URL",ex);
		}
		// Last resort: the image URL if there is one, otherwise the raw image path.
		if (image.getImageURL() != null) {
			return QbUtil.fixUrlString(image.getImageURL().toString());
		}
		return image.getImagePath();
		
	}
    
    /**
     * Each call uses a new number, so the images of one export get distinct names, e.g. imageName
     * "img", count 3 and extension "gif" give "img3.gif".
     */
    private String getExportedImageURL(ReportImage reportImage) {
		String imagePath = this.imageName + this.imageCount + "." + QbUtil.getExtension(reportImage.getImagePath());
		this.imageCount++;
		return imagePath;
	}
}
