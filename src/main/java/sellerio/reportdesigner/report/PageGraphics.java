/*
 * Draws report content straight onto a given Graphics, shifting every position by the origin
 * passed to the constructor; PageBufferGraphics uses it to paint page headers and footers into
 * page buffers. drawPage fills the page with the report background colour and then lays the
 * background image over it. Clipping in getDimension applies only while a sub-report is drawn, and
 * drawCell recolours cells listed by setHighlights.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.util.Dimension2D;

public class PageGraphics extends ReportGraphics {

	private static final Logger LOGGER = Logger.getLogger(PageGraphics.class.getName());

	/**
	 * Stays white when the report sets no background colour.
	 */
	private Color backgroundColor = Color.white;
	private ReportImage backgroundImage = null;

	private Vector<ReportElement> highlights;

	public PageGraphics(ReportUI repUI, Graphics g, double cX, double cY) {
		super(repUI, g, cX, cY, 0, 0, 0, 0);

		if (repUI.report.getBackgroundColor() != null) {
			backgroundColor = repUI.report.getBackgroundColor();
		}

		if (repUI.report.getBackgroundImage() != null) {
			backgroundImage = repUI.report.getBackgroundImage();
		}
	}

	/**
	 * Every position is drawable; no paging happens here.
	 */
	boolean isDrawEnabled(double y) {
		return true;
	}

	Dimension2D getDimension(double x, double y, double w, double h) {
		// *** in a subreport, skip anything beyond the page width ***
		if (drawingSubReport && x >= pageW) {
			return null;
		}
		// *** if the rectangle exceeds the page height, chop it off ***
		if (drawingSubReport && chopOffTable(y, h)) {
			return null;
		}

		// Coordinates are only shifted by the origin, with no page or section splitting.
		return new Dimension2D(x + curX, y + curY);
	}

	/**
	 * Does nothing without a Graphics target.
	 */
	void drawPage(FileInMemTable subFilesTable, double pageWidth, double pageHeight) {
		if (g == null) {
			return;
		}

		setColor(backgroundColor);
		g.fillRect(0, 0, toPixel(pageWidth), toPixel(pageHeight));
		drawBackgroundImage(subFilesTable, pageWidth, pageHeight);
	}

	private void drawBackgroundImage(FileInMemTable subFilesTable, double pageWidth, double pageHeight) {

		if (backgroundImage == null) {
			return;
		}

		// image is stretched
		if (backgroundImage.getImageOption() == 1) {
			// Option 1 stretches: the image's size is set to the page size for this draw and
			// restored after, so the report's image keeps its own size.
			double w = backgroundImage.getWidth();
			double h = backgroundImage.getHeight();

			backgroundImage.setWidth(pageWidth);
			backgroundImage.setHeight(pageHeight);
			try {
				drawImage(subFilesTable, backgroundImage, new Dimension2D(0, 0));
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINE, "Failed to draw background image", ex);
			}

			backgroundImage.setWidth(w); // change back
			backgroundImage.setHeight(h);
		}
		// image is tiled
		else if (backgroundImage.getImageOption() == 2) {
			// Option 2 tiles from the top-left corner row by row; the positive size checks keep a
			// zero-size image from looping forever.
			double x = 0.0;
			double y = 0.0;
			while (y < pageHeight && backgroundImage.getHeight() > 0) {
				while (x < pageWidth && backgroundImage.getWidth() > 0) {
					try {
						drawImage(subFilesTable, backgroundImage, new Dimension2D(x, y));
					}
					catch (Exception ex) {
						LOGGER.log(Level.FINE, "Failed to draw background image", ex);
					}
					x += backgroundImage.getWidth();
				}
				x = 0.0;
				y += backgroundImage.getHeight();
			}
		}
		// image is centered
		else {
			// Any other option centres the image; offsets go negative when it is larger than the
			// page, e.g. a 10-wide image on an 8-wide page starts at -1.
			double x = (pageWidth - backgroundImage.getWidth()) / 2.0;
			double y = (pageHeight - backgroundImage.getHeight()) / 2.0;
			try {
				drawImage(subFilesTable, backgroundImage, new Dimension2D(x, y));
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINE, "Failed to draw background image", ex);
			}
		}
	}

	public void setHighlights(Vector<ReportElement> v) {
		this.highlights = v;
	}

	/**
	 * Cells whose ID matches a highlight get the system highlight colours for this one draw, and
	 * their own colours are put back afterwards.
	 */
	protected void drawCell(ReportElement cell, Dimension2D dim) throws Exception {
		Color bgColor = cell.getBgColor();
		Color textColor = cell.getFontColor();
		if (highlights != null) {
			for (Object element : highlights) {
				ReportElement e = (ReportElement) element;
				if (e != null) {
					if (e.getID().equals(cell.getID())) {
						cell.setBgColor(SystemColor.textHighlight);
						cell.setFontColor(SystemColor.textHighlightText);
					}
				}
			}
		}
		super.drawCell(cell, dim);
		cell.setBgColor(bgColor);
		cell.setFontColor(textColor);
	}
}
