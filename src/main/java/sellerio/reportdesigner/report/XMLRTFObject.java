/*
 * Lays out lines of rich-text segments and writes them as HTML in CDATA inside a RICHTEXT element,
 * splitting across pages when the remaining height runs out. Each line is a Vector of Object[]
 * segments: an image segment holds Image, width and height, and a text segment holds String,
 * FontMetrics, Color and an underline Boolean. run measures each line, flushes the pending HTML
 * and calls pageBreak when the line does not fit, then appends that line's HTML; images go to
 * separate PNG files through WriteDataFile. The finally block of run closes the element, sets
 * finish and notifies the shared lock, and pageBreak uses the same lock to hand control over
 * between pages.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.util.internal.PNGJimiEncoder;

/* Writes rich text lines as HTML inside a RICHTEXT element.
 * Images are not embedded in the text, but written to separate PNG files
 * and referenced from the text.
 */

public class XMLRTFObject extends XMLSubReport {

	private static final Logger LOGGER = Logger.getLogger(XMLRTFObject.class.getName());
	private Vector lines = null;
	private ReportRTFObject rtfObject = null;

	public XMLRTFObject(ReportRTFObject rtfObject, Vector l, double x, double y, double reportWidth, double reportHeight, XMLReport parent){
		super(parent.report, x, y, reportWidth, reportHeight,parent);
		// A negative height means the parent's page height is used with no visibility check;
		// otherwise the given height is used and checkVisibility makes pageBreak stop the output
		// instead of paging.
		if (reportHeight < 0){
			pageHeight = parent.pageHeight;
		} else {
			checkVisibility = true;
			pageHeight = reportHeight;
		}
		this.rtfObject = rtfObject;
		lines = l;
	}

	public void run(){
		try{
			try{
			String dhtmlText = "";
			int textHeight = 0;
			int ascent = 0;
			int descent = 0;
			Vector segments = null;
			Object[] seg = null;
			for (int i=0; i < lines.size(); i++){
				//check page break
				segments = (Vector)lines.elementAt(i);
				// Line height is the largest ascent plus the descent of the text segment that set
				// it, and images count only as ascent. With text (ascent 12, descent 4) before an
				// image of height 30, the result is 30 + 4 = 34; with the image first, it is 30 +
				// 0 = 30.
				ascent = 0;
				descent = 0;
				for (int j=0; j < segments.size(); j++){
					seg = (Object[])segments.elementAt(j);
					if ((seg[0] != null) && (seg[0] instanceof Image)){
						int iHeight = ((Integer)seg[2]).intValue();
						if (iHeight > ascent) ascent = iHeight;
					} else {
						FontMetrics fontMetrics = (FontMetrics)seg[1];
						if (fontMetrics.getMaxAscent() > ascent){ 
							ascent = fontMetrics.getMaxAscent();
							descent = fontMetrics.getMaxDescent();
						}
					}
				}
				// The remaining page space is converted to pixels and compared with the pending
				// block height plus this line's height.
				if (QbUtil.toPixel_export(pageHeight - elementYPos) < (ascent+descent+textHeight)) {
					//output
					writeRichText(dhtmlText);
					// The position is moved past the flushed block before pageBreak, because
					// pageBreak compares elementYPos with the header height.
					elementYPos += QbUtil.toInch_export(textHeight);
					pageBreak(null);
					//reset
					dhtmlText = "";
					textHeight = 0;
				}

				// The line is added after any flush, so after a break the new page's block starts
				// with this line.
				textHeight = textHeight + ascent+descent;
				for (int j=0; j < segments.size(); j++){
					seg = (Object[])segments.elementAt(j);
					if ((seg[0] != null) && (seg[0] instanceof Image)){
						int iWidth = ((Integer)seg[1]).intValue();
						int iHeight = ((Integer)seg[2]).intValue();

						ByteArrayOutputStream bout = new ByteArrayOutputStream();
						// Without Jimi no img tag is produced, but the line-end BR below is still
						// added.
						if (IOUtil.isJimiIncluded()){
							PNGJimiEncoder.createPNGImage((java.awt.Image)seg[0],bout,0);
							byte[] barray = bout.toByteArray();
							String imgPath = rtfObject.getSavedFileLocation();
							String imgURL = rtfObject.getSavedFileURL();
							// Without a saved location, names come from imageName plus the
							// counter; the counter rises per image so each PNG gets its own name.
							if ((imgPath == null) || (imgURL == null)){
								imgPath = imageName + imageCount;
								imgURL = ChartObject.getChartName(imageName + imageCount, 10);
							} else {
								imgPath = imgPath + imageCount;
								imgURL = ChartObject.addExtension(imgURL + imageCount, 10);
							}
							imageCount++;
							new WriteDataFile().output(null,barray, imgPath + ".png");
							dhtmlText = dhtmlText + "<img src=\""+imgURL+"\" width="+iWidth + " height=" + iHeight + ">";
						}
						bout.close();
						if ((j == segments.size() - 1) && (i < lines.size() - 1)){
							dhtmlText = dhtmlText + "<BR>";
						}
					} else {
						FontMetrics fontMetrics = (FontMetrics)seg[1];
						String text = (String)seg[0];
						// Ampersands are escaped first so the entities produced for < and > are
						// not escaped again.
						text = QbUtil.replace(text, "&", "&amp;");
						text = QbUtil.replace(text, "<", "&lt;");
						text = QbUtil.replace(text, ">", "&gt;");
						// Newlines become BR only after escaping, so the inserted tags are not
						// turned into entities.
						text = QbUtil.replace(text, "\n", "<BR>");
						// Double spaces become a space plus &nbsp; so that HTML keeps the run of
						// spaces.
						text = QbUtil.replace(text, "  ", " &nbsp;");
						Font font = fontMetrics.getFont();
						dhtmlText = dhtmlText + "<font STYLE=\"";
						// The style attribute is built from the segment colour and the font's
						// name, pixel size, bold and italic states, plus underline when the
						// Boolean is true.
						dhtmlText = dhtmlText + "color:"+colorToHTML((Color)seg[2]) + "; ";
						dhtmlText = dhtmlText + "font-family:"+font.getName() + "; ";
						dhtmlText = dhtmlText + "font-size:"+ font.getSize() + "px; ";
						dhtmlText = dhtmlText + "font-weight:";
						if (font.isBold()){
							dhtmlText = dhtmlText + "bold; ";
						} else {
							dhtmlText = dhtmlText + "normal; ";
						}

						dhtmlText = dhtmlText + "font-style:";
						if (font.isItalic()) {
							dhtmlText = dhtmlText + "italic; ";
						} else {
							dhtmlText = dhtmlText + "normal; ";
						}

						if (((Boolean)seg[3]).booleanValue())
							dhtmlText = dhtmlText + "text-decoration:underline";

						dhtmlText = dhtmlText + "\">" + text;
						// Every line except the last ends with BR, placed inside the closing font
						// tag.
						if ((j == segments.size() - 1) && (i < lines.size() - 1)){
							dhtmlText = dhtmlText + "<BR>";
						}
						dhtmlText = dhtmlText + "</font>";
					}
				}
			}
			// Whatever is left after the last line, or since the last page break, is written here.
			if (dhtmlText.length() > 0){
				writeRichText(dhtmlText);
			}
			elementYPos += QbUtil.toInch_export(textHeight);
			
			} catch (Exception ex){
				// This message is the one pageBreak throws when checkVisibility is set, so it is
				// logged as a page break and not as a failure.
				if ("Subreport page break.".equals(ex.getMessage())) {
					LOGGER.log(Level.FINEST, "XMLRTFObject: page break", ex);	
				} else {
					LOGGER.log(Level.WARNING, "Failed to run XMLRTFObject", ex);
				}
			} catch (Error err){
				LOGGER.log(Level.WARNING, "Failed to run XMLRTFObject", err);
			}
		} finally {
			try {
				closeElementTag("RICHTEXT");
			} catch (Exception ex) {
				LOGGER.log(Level.FINER, "Failed to close RICHTEXT element tag", ex);
			}
			// finish and the notify sit in finally so a thread waiting on the lock is released
			// even when output fails.
			finish = true;
			Object LOCK = getLOCK();
			synchronized (LOCK) {
				LOCK.notify();
			}
		}
	}

	private void writeRichText(String dhtmlText) throws Exception{
		out.write(XMLUtil.encodeCDATA(dhtmlText));
	}
        protected void pageBreak(ReportSection section) throws Exception{
		// Nothing is done while the position is still within the page header, since no body
		// content has been written on this page.
		if (elementYPos <= pageHeaderHeight){
			return;
		} else if (this.checkVisibility){
			throw new Exception("Subreport page break.");
		} else if (report.isExportToMultiPages()) {
		try {
		    closeElementTag("RICHTEXT");
		} catch (Exception ex) {
		    LOGGER.log(Level.FINER, "Failed to close RICHTEXT element tag", ex);
		}
		// The page number is advanced, then the waiting side is notified and this thread blocks
		// until it is notified back; an interrupt simply ends the wait.
		currentPageNumber++;
		Object LOCK = getLOCK();
		synchronized(LOCK) {
			LOCK.notify();
			try {
				LOCK.wait();
			} catch (InterruptedException ex) {}
		}
		
		// RICHTEXT is reopened on the new page using maxWidthOfSections as its width, and X is
		// reset to the left edge.
		ReportCell cell = new ReportCell();
		cell.setWidth(maxWidthOfSections);
		String[] names ={"X", "Y", "Width"};
		try {
		    openElementTag("RICHTEXT", cell, null, 0, names);
		} catch (Exception ex) {
		    LOGGER.log(Level.FINER, "Failed to open RICHTEXT element tag", ex);
		}
		elementXPos = 0;
		}
        }
}
