/*
 * Lays out and paints already split rich-text lines inside a report rectangle, flowing them
 * through columns and, when allowed, across pages. For each line, draw finds the line height from
 * image heights or viewer-resized font metrics, calls the inherited page-break check, paints
 * background and border pieces, and then draws the segments. It draws them either as one packed
 * array through IQbGraphics or one by one on a plain Graphics. The vertical position fields (curY,
 * pageTopY, bottomY, trueCurY) are in inches. They are shared with setPrintOnNewPage, which either
 * starts the next column, throws for a single-page object, or pads curY to the next page boundary
 * and draws the border lines that close and reopen the box.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.IQbGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.util.Dimension2D;
import sellerio.reportdesigner.util.internal.ImageData;
import sellerio.reportdesigner.util.rtf.RTFUtil;

/**
 * Draws the lines of an RTF object (each a vector of text or image
 * segments) in this rectangle, for the viewer.
 */
public class RTFUI extends SubReportUI
{
	/**
	 * Each element is a Vector of Object[] segments: an image segment is {Image, Integer width,
	 * Integer height} and a text segment is {String, FontMetrics, Color, Boolean underline}.
	 */
	private Vector lines;
	private ReportRTFObject rtfObject=null;
	/**
	 * True until the first line has been drawn; it decides whether the top border is drawn and
	 * whether a page break closes the border.
	 */
	private boolean firstLine=true;
	/**
	 * One-based index of the column being filled; reset to 1 at the start of draw and on each new
	 * page.
	 */
	private int currentColumnCount=1;
	/**
	 * Y in inches where the current page's content starts; each new column restarts curY here.
	 */
	double pageTopY=0;
	/**
	 * Deepest curY reached by earlier columns on this page; it bounds the background strips and
	 * sets the final curY.
	 */
	private double bottomY=0;
	/**
	 * curY as it was before the current line was shifted or advanced; used as a floor for the
	 * closing border and for the single-page exception.
	 */
	private double trueCurY=0;
	private boolean isAdjustFont=true;

	/**
	 * Creates RTFUI object with the given parameters.
	 * @param rtfobject ReportRTFObject
	 * @param lineList Vector
	 * @param x double x
	 * @param y double y
	 * @param w double w
	 * @param pHeight double pHeight
	 * @param reportUI ReportUI
	 * @throws Exception
	 */
	public RTFUI(ReportRTFObject rtfobject,Vector lineList,double x,double y,
		double w,double pHeight,ReportUI reportUI) throws Exception
	{
		super(null,x,y,w,pHeight,reportUI);
		//set page height
		if(pHeight<0)
		{
			pageHeight=reportUI.pageHeight;
			multiPage=true;  //multipage support
		}
		else
		{
			pageHeight=pHeight;
		}
		parentSectionList=reportUI.sectionList;
		parentTableList=reportUI.tableList;
		parentTreeStructure=reportUI.treeStructure;
		// setPrintOnNewPage uses this height as the page modulus.
		this.pageSize=new Dimension2D(w,pageHeight);
		this.isAdjustFont=reportUI.report.isAdjustFont();

		rtfObject=rtfobject;
		curX =x;
		offsetY=y;
		pageTopY=y;
		curY=y;
		lines=lineList;
	}

	/**
	 * Draws this element on the graphics context.
	 * @param rGraphics ReportGraphics
	 * @throws Exception
	 */
	public void draw(ReportGraphics rGraphics) throws Exception
	{
		// Holds the previous line's pageBreak result; when true, the next line is pulled up by
		// half its own height before the check.
		boolean exactPageBreakAtY=false;
		currentColumnCount=1;

		for(int i=0;i<lines.size();i++)
		{
			Vector segments=(Vector)lines.elementAt(i);
			int ascent=0, descent=0;

			//calculate the max. ascent and descent
			for(int j=0;j<segments.size();j++)
			{
				Object seg[]=(Object[])segments.elementAt(j);
				if(seg[0]!=null && seg[0] instanceof java.awt.Image)
				{
					int iHeight = ((Integer) seg[2]).intValue();
					if (iHeight > ascent)
					{
						ascent = iHeight;
					}
				}
				else
				{
					FontMetrics fontMetrics=getViewerFontMetrics(
						(FontMetrics)seg[1], rGraphics);
					if(fontMetrics.getMaxAscent()>ascent)
					{
						ascent = fontMetrics.getMaxAscent();
						descent = fontMetrics.getMaxDescent();
					}
				}
			}

			trueCurY=curY;
			if(exactPageBreakAtY)
			{
				curY -= (toInch(ascent + descent) / 2.0);
			}

			//do page break if necessary
			exactPageBreakAtY=pageBreak(rGraphics, toInch(ascent + descent),
				null);
			// Moves curY from the top of the line down to its baseline.
			curY += toInch(ascent);

			// Maps inch coordinates to device pixels; when this is null, nothing is drawn, but
			// curY still advances.
			Dimension2D dim=rGraphics.getDimension(curX,curY,0,0);
			if(dim!=null)
			{
			int sx=toPixel(dim.getWidth());
			int sy=toPixel(dim.getHeight());

			//draw border and background color
			if(multiPage && currentColumnCount==1)
			{
				if(rtfObject.getBgColor()!=null)  //draw background color
				{
					rGraphics.g.setColor(rtfObject.getBgColor());
					rGraphics.g.fillRect(sx,sy-ascent,
						toPixel(pageSize.getWidth()), ascent+descent);
				}

				if(rtfObject.getBorderThickness()>0 &&
					rtfObject.getBorderColor()!=null)  //draw border
				{
					int border=rtfObject.getBorderThickness();
					if(firstLine)
					{
						for(int k=0;k<border;k++)
						{
							rGraphics.g.setColor(rtfObject.getBorderColor());
							rGraphics.g.drawLine(sx-border,sy-ascent-k,
								sx+toPixel(pageSize.getWidth())+border-1,
								sy-ascent-k);
						}
					}
					for(int k=1;k<=border;k++)
					{
						rGraphics.g.setColor(rtfObject.getBorderColor());
						rGraphics.g.drawLine(sx-k,sy-ascent,sx-k,
							sy+descent);
						rGraphics.g.drawLine(sx+toPixel(pageSize.getWidth())+k-1,
							sy-ascent,sx+toPixel(pageSize.getWidth())+k-1,
							sy+descent);
					}
				}
			}
			else if(multiPage && currentColumnCount>1 &&
				toPixel(bottomY)<toPixel(curY)+descent)
			{
				Dimension2D dim2=rGraphics.getDimension(curX,bottomY,
					0,0);
				int sx2=toPixel(dim2.getWidth());
				int sy2=toPixel(dim2.getHeight());

				if(rtfObject.getBgColor()!=null) //draw background color
				{
					rGraphics.g.setColor(rtfObject.getBgColor());
					rGraphics.g.fillRect(sx2,sy2,
						toPixel(pageSize.getWidth()), toPixel(curY)+descent-
						toPixel(bottomY));
				}

				if(rtfObject.getBorderThickness()>0 &&
					rtfObject.getBorderColor()!=null)  //draw border
				{
					int border=rtfObject.getBorderThickness();
					for(int k=1;k<=border;k++)
					{
						rGraphics.g.setColor(rtfObject.getBorderColor());
						rGraphics.g.drawLine(sx2-k,sy2,sx2-k,
							sy2+toPixel(curY)+descent-toPixel(bottomY));
						rGraphics.g.drawLine(
							sx2+toPixel(pageSize.getWidth())+k-1,
							sy2,sx2+toPixel(pageSize.getWidth())+k-1,
							sy2+toPixel(curY)+descent-toPixel(bottomY));
					}
				}
			}
			else if(i==0)
			{
				if(rtfObject.getBgColor()!=null) //draw background color
				{
					rGraphics.g.setColor(rtfObject.getBgColor());
					rGraphics.g.fillRect(sx,sy-ascent,
						toPixel(pageSize.getWidth()),
						toPixel(pageHeight));
				}

				if(rtfObject.getBorderThickness()>0 &&
					rtfObject.getBorderColor()!=null)   //draw border
				{
                    rGraphics.g.setColor(rtfObject.getBorderColor());
					rGraphics.drawRect(sx, sy - ascent,
							toPixel(pageSize.getWidth()), toPixel(pageHeight),
							rtfObject.getBorderThickness());
				}
			}

			//draw text, image
			sx+=toPixel((rtfObject.getColumnWidth()
				+rtfObject.getColumnSpacing())*(currentColumnCount-1));
			sx=RTFUtil.getXForSingleRow(report,rGraphics.g,sx,
				toPixel(rtfObject.getWidth()),
				segments, rtfObject.getAlign());
			// The packed path sends images as PNG bytes and text with a Font instead of
			// FontMetrics; img[0] is only set when Jimi is available.
			if(rGraphics.g instanceof IQbGraphics)
			{
				//set font, fontMetrics for text before drawing
				Object res[]=new Object[segments.size()];
				for(int j=0;j<segments.size();j++)
				{
					Object seg[]=(Object[])segments.elementAt(j);
					if(seg[0]!=null && seg[0] instanceof java.awt.Image)
					{
						Object img[]=new Object[3];
						img[1]=seg[1];  //width
						img[2]=seg[2];  //height
						//image
						java.io.ByteArrayOutputStream bout=
							new java.io.ByteArrayOutputStream();
						if(IOUtil.isJimiIncluded())
						{
							sellerio.util.internal.PNGJimiEncoder.
								createPNGImage((Image)seg[0],bout,0);
							img[0]=bout.toByteArray();
						}
						bout.close();
						res[j]=img;
					}
					else
					{
						Object textSeg[]=new Object[4];
						textSeg[0]=seg[0];  //text
						textSeg[1]=getViewerFontMetrics(
							(FontMetrics) seg[1], rGraphics).getFont();  //font
						textSeg[2]=seg[2];  //color
						textSeg[3]=seg[3];  //underline
						res[j]=textSeg;
					}
				}
				((IQbGraphics)rGraphics.g).drawSegment(res, sx, sy);
			}
			else
			{
				// On a plain Graphics, each segment is drawn at sx, and sx then advances by the
				// segment's width.
				for(int j=0;j<segments.size();j++)
				{
					Object seg[]=(Object[])segments.elementAt(j);

					if(seg[0]!=null && seg[0] instanceof java.awt.Image)
					{
						int iWidth = ((Integer) seg[1]).intValue();
						int iHeight = ((Integer) seg[2]).intValue();

						// ImageData is built from a URL, so a placeholder is passed and the loaded
						// image is set directly.
						ImageData idata=new ImageData(
							new java.net.URL("http://temp"),1);  //fake url
						idata.setImage((Image)seg[0]);
						java.awt.MediaTracker tracker=new
							java.awt.MediaTracker(ServerMessage.getComponent());
						tracker.addImage((Image) seg[0], 0);
						// Blocks until the image has loaded, so that an error can be checked
						// before drawing; the image's bottom sits on the baseline.
						tracker.waitForID(0);
				        if (!tracker.isErrorID(0))
				        {
				        	idata.draw(rGraphics.g, sx, sy - iHeight, iWidth,
				        		iHeight, ServerMessage.getComponent());
				        }
						sx+=iWidth;
					}
					else
					{
						FontMetrics fontMetrics=getViewerFontMetrics(
							(FontMetrics)seg[1], rGraphics);
						String text=(String)seg[0];
						rGraphics.g.setFont(fontMetrics.getFont());
						rGraphics.g.setColor((Color)seg[2]);
						rGraphics.g.drawString(text,sx,sy);
						int textwidth=(int)fontMetrics.getStringBounds(text,
							rGraphics.g).getWidth();
						if(((Boolean)seg[3]).booleanValue())  //underline
						{
							rGraphics.g.drawLine(sx,sy+1,sx+textwidth,sy+1);
						}
						sx+=textwidth;
					}
				}
			}
			}
			firstLine=false;
			// Steps past the descent, so the next line's top starts below this one.
			curY+=toInch(descent);
		}
		// The object's final height covers the deepest column, not only the last one filled.
		if(bottomY>curY)
		{
			curY=bottomY;
		}

		//draw border at the end of multipage, with only one side
		Dimension2D dim=rGraphics.getDimension(curX,curY,0,0);
		if(dim!=null && multiPage && rtfObject.getBorderThickness()>0 &&
			rtfObject.getBorderColor()!=null)
		{
			int sx=toPixel(dim.getWidth());
			int sy=toPixel(dim.getHeight());

			int border=rtfObject.getBorderThickness();
			for(int k=0;k<border;k++)
			{
				rGraphics.g.setColor(rtfObject.getBorderColor());
				rGraphics.g.drawLine(sx-border,sy-k,
					sx+toPixel(pageSize.getWidth())+border-1,
					sy-k);
			}
		}
		if(rtfObject.getBorderThickness()>0 &&
			rtfObject.getBorderColor()!=null)  //draw border
		{
			// Reserves vertical space for the bottom border's thickness.
			curY+=toInch(rtfObject.getBorderThickness());
		}
	}

	/**
	 * Returns the actual drawable height of each page.
	 * @return double
	 */
	protected double getDrawablePageHeight()
	{
		// The whole page height is drawable; nothing is taken off for headers or footers.
		return pageHeight;
	}

	/**
	 * Sets this element to be printed on a new page.
	 * @param g ReportGraphics
	 * @param section ReportSection
	 * @throws Exception
	 */
	protected void setPrintOnNewPage(ReportGraphics g,
		ReportSection section) throws Exception
	{
		setPrintOnNewPage(g, section, true);
	}

	protected void setPrintOnNewPage(ReportGraphics g, ReportSection section,
		boolean performRoundingCheck) throws Exception
	{
		// tmp is the offset within the page; being within 0.001 inch of a boundary counts as
		// already broken. For example, page height 11 and curY 22.0005 give tmp 0.0005, so the
		// method returns.
		double tmp=curY%pageSize.getHeight();
		if((tmp>(pageSize.getHeight()-0.001)) ||
			(tmp<0.001))   //already page break has happened
		{
			return;
		}

		// While columns remain, it records the deepest point reached and restarts at the page top
		// in the next column.
		if(currentColumnCount<rtfObject.getActualColumnCount())
		{
			if(curY>bottomY)
			{
				bottomY=curY;
			}
			curY=pageTopY;
			currentColumnCount++;
		}
		else if (!multiPage) //single page
		{
			// A single-page object cannot break, so curY is raised to the deepest known position
			// and the exception message carries that value.
			if(curY<bottomY)
			{
				curY=bottomY;
			}
			if(curY<trueCurY)
			{
				curY=trueCurY;
			}
			throw new Exception("Rich text field page break. " + curY);
		}
		else
		{
			//draw border line at end of page, start of new page
			if(!firstLine && rtfObject.isBorderClosed())
			{
				Dimension2D dim=g.getDimension(curX,
					trueCurY>bottomY?trueCurY:bottomY,
					0,0);
				if(dim!=null)
				{
					int sx=toPixel(dim.getWidth());
					int sy=toPixel(dim.getHeight());
					if(rtfObject.getBorderThickness()>0 &&
									rtfObject.getBorderColor()!=null)
					{
						int border=rtfObject.getBorderThickness();
						for(int k=0;k<border;k++)
						{
							g.g.setColor(rtfObject.getBorderColor());
							g.g.drawLine(sx-border,sy+k,
								sx+toPixel(pageSize.getWidth())+border-1,
								sy+k);
						}
					}
				}
			}
			// Pads curY to the next page boundary. For example, page height 11 and curY 14.3 give
			// tmp 3.3, so curY moves up by 7.7 to 22.
			tmp=curY%pageSize.getHeight();
			if((tmp>(pageSize.getHeight()-0.001)) ||
				(tmp<0.001))   //already page break has happened
			{
			}
			else
			{
				incCurY(pageSize.getHeight()-tmp);
			}
			pageTopY=curY;
			currentColumnCount=1;

			// Repeats the parent sections at the top of the new page before any border is drawn.
			if (parentSectionList!=null && parentSectionList.size()>0)
			{
				drawParentRepeatSection(g, section);
			}

			//draw border line at start of new page, end of page
			if(!firstLine && rtfObject.isBorderClosed())
			{
				Dimension2D dim=g.getDimension(curX,curY,0,0);
				if(dim!=null)
				{
					int sx=toPixel(dim.getWidth());
					int sy=toPixel(dim.getHeight());
					if(rtfObject.getBorderThickness()>0 &&
									rtfObject.getBorderColor()!=null)
					{
						int border=rtfObject.getBorderThickness();
						for(int k=1;k<=border;k++)
						{
							g.g.setColor(rtfObject.getBorderColor());
							g.g.drawLine(sx-border,sy-k,
								sx+toPixel(pageSize.getWidth())+border-1,
								sy-k);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns FontMetrics for this font, for viewer drawing.
	 * @param fm FontMetrics
	 * @param rGraphics ReportGraphics
	 * @return FontMetrics
	 */
	private FontMetrics getViewerFontMetrics(FontMetrics fm,
		ReportGraphics rGraphics)
	{
        // Measures with textG using the font resized for the viewer, so that layout and drawing
        // agree on sizes.
        Font font=fm.getFont();
		return rGraphics.textG.getFontMetrics(
			QbUtil.resizeViewerFont(font, isAdjustFont));
	}
}
