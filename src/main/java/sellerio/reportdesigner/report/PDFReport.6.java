package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.Chart;
import sellerio.common.awt.Arc;
import sellerio.common.util.flash.Pictures;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.output.DocumentException;
import sellerio.common.util.output.Image;
import sellerio.common.util.output.Jpeg;
import sellerio.common.util.output.pdf.FontMapper;
import sellerio.common.util.output.pdf.PdfAction;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.common.util.output.pdf.PdfDestination;
import sellerio.common.util.output.pdf.PdfOutline;
import sellerio.common.util.output.pdf.QbFontMapper;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.util.internal.ImageEncoder;

public class PDFReport
{
	private static final Logger LOGGER = Logger.getLogger(PDFReport.class.getName());

	boolean	ddBytesSentToServlet = false;

	private boolean			j2DRotateEnabled;
	protected Report	report;

	protected PdfContentByte[]	templates				= null;
	protected PdfOutline		rootOutline				= null;
	protected Hashtable<String, String>		fontMapping				= null;

	private void writeReportChart(ReportChartObject chart, ReportTable table, ReportCell[] cells, int row)
	{
		Vector<ImageMapNode> imageMap = new Vector<ImageMapNode>();
		int tplIdx = 0;
		Graphics2D graphics = null;

		try
		{
			int width = QbUtil.toPixel(chart.getWidth());
			int height = QbUtil.toPixel(chart.getHeight());

			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			graphics = image.createGraphics();

			int[] mapping = null;
			String linkPrefix = "";
			if (chart.getDrillDownName() != null)
			{
				try
				{
					DrillDownNode node = getDrillDownNode(chart);
					mapping = node.getColumnMapping();
					linkPrefix = node.getServletLink(report,ddBytesSentToServlet,2);
				} catch (Exception e)
				{
					LOGGER.log(Level.FINEST, "Cannot load drill-down mapping", e);
				}
			}

			Vector<Object[]> preSetParams = ChartObject.getPresetParams(report, table, chart, false);
			Chart chartInstance = null;

			if (!chart.isReportDataUsed())
			{
				chartInstance = ChartObject.getIndependentChart(report, chart, preSetParams);
			}
			else
			{
				chartInstance = ChartObject.getReportDataUsedChart(report, table, cells, chart, preSetParams);
			}

			// The chart is drawn as vector graphics into the PDF only when it is opaque, has no
			// highlight overlap area, and is not a circular 3D chart. Every other chart is
			// rasterized to a JPEG in the else branch.
			if (!chartInstance.isTranslucent() && !chartInstance.hasHighlightOverlapControlArea()
			        && (chartInstance.is2DimChart() || !chartInstance.isCircularChart()))
			{
				tplIdx = this.getContentByteIndex(getX(chart));
				PdfContentByte cb = templates[tplIdx];
				cb.saveState();
				// This factor converts export pixels to PDF points. For example, at 96 pixels per
				// inch it is 72/96 = 0.75, so a 400 px wide chart becomes 300 pt.
				float magicnum = (72.0F / QbUtil.getPixelPerInch_export());

				// PDF places the origin at the bottom left, so the chart's top y minus its height
				// in points gives the lower-left corner where drawing starts.
				cb.concatCTM(magicnum, 0, 0, magicnum, getAbsoluteX(getX(chart)), getAbsoluteY(getY(chart))
				        - chart.getHeightToPoints());
				// This forces J2D rotation on for PDF drawing. The previous flag is kept in a
				// field and restored after drawing, so the two calls must stay paired and must not
				// nest.
				compromisePdfGraphics(chartInstance);
				// The chart's own font mapping wins. The report-wide mapping is used only when the
				// chart's mapping is null or empty.
				Hashtable<String, String> fontMapping = chartInstance.getFontMapping();
				if (fontMapping == null || fontMapping.size() == 0)
				{
					fontMapping = report.getFontMapping();
				}
				FontMapper fontMapper = new QbFontMapper(fontMapping);
				Graphics2D g2 = cb.createGraphics(width, height, fontMapper);

				ChartObject.draw(g2, report, table, cells, chart, width, height, imageMap, 0, 0, mapping, null, null,
						null, -1, linkPrefix, preSetParams, chartInstance);
				g2.dispose();
				cb.restoreState();
				unCompromisePdfGraphics(chartInstance);
			}
			else
			{
				ChartObject.draw(graphics, report, table, cells, chart, width, height, imageMap, 0, 0, mapping, null,
						null, null, -1, linkPrefix);
				// Quality 99 keeps the rasterized chart close to lossless before it is scaled to
				// the element's point size.
				ImageEncoder.encode(ImageEncoder.ExportFormat.JPEG, image, bout, 99);
				Jpeg img = new Jpeg(bout.toByteArray());
				img.setAbsolutePosition(getAbsoluteX(getX(chart)),
						getAbsoluteY(getY(chart)) - chart.getHeightToPoints());
				img.scaleAbsolute(chart.getWidthToPoints(), chart.getHeightToPoints());
				img.setInterpolation(true);
				tplIdx = getContentByteIndex(getX(chart));
				// An out-of-range template index silently drops the image instead of throwing.
				if (tplIdx >= 0 && tplIdx < templates.length)
				{
					templates[tplIdx].addImage(img);
				}
			}
		} catch (Exception e)
		{
			LOGGER.log(Level.FINEST, "Can't export, trying to print text", e);
			try
			{
				writeText(chart, table, row);
			} catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Failed to write text", ex);
			}
		}
		try
		{
			// Write the chart border
			if (chart.getBorderThickness() != 0)
			{
				writeBorder(getX(chart), getY(chart), chart.getWidthToPoints(), chart.getHeightToPoints(),
						pixelToPoints(chart.getBorderThickness()), chart.getBorderColor(), getBorderStyle(chart));
			}

			// Clearing the map makes insertLink return at once, so charts without drill-down get
			// no hotspot links.
			if (chart.getDrillDownName() == null)
			{
				imageMap = null;
			}
			if (tplIdx >= 0 && tplIdx < this.templates.length)
			{
				// The raster graphics is passed along only so arc hotspots can be clipped. In the
				// vector path it was still created but never drawn on.
				insertLink(templates[tplIdx], chart, imageMap, graphics);
			}
		} catch (Exception e)
		{
			LOGGER.log(Level.FINEST, "Failed to write table", e);
		}

		if (graphics != null)
		{
			graphics.dispose();
		}
	}

	private void compromisePdfGraphics(Chart c)
	{
		j2DRotateEnabled = c.isJ2DRotateEnabled();
		c.setJ2DRotateEnabled(true);
	}

	private void unCompromisePdfGraphics(Chart c)
	{
		c.setJ2DRotateEnabled(j2DRotateEnabled);
	}

	private void writeReportImage(ReportImage elt, Color color)
	{
		try
		{
			// Write the image border
			if (elt.getBorderThickness() != 0)
			{
				writeBorder(getX(elt), getY(elt), elt.getWidthToPoints(), elt.getHeightToPoints(),
						pixelToPoints(elt.getBorderThickness()), elt.getBorderColor(), getBorderStyle(elt));
			}
		} catch (Exception ex)
		{
			LOGGER.log(Level.FINEST, "Can't write image border", ex);
		}

		int tplIdx = getContentByteIndex(getX(elt));
		if (tplIdx >= 0 && tplIdx < templates.length)
		{
			writeReportImageHelper(elt, color, templates[tplIdx], getAbsoluteX(getX(elt)), getAbsoluteY(getY(elt))
					- elt.getHeightToPoints(), elt.getWidthToPoints(), elt.getHeightToPoints());
		}
	}

	private void writeReportImageHelper(ReportImage elt, Color color, PdfContentByte pdfTemplate, float x, float y,
			float w, float h)
	{
		String ifilename = null;
		try
		{
			Image img = null;
			// The incoming color is discarded, so images are always built without a background
			// color.
			color = null;
			byte[] barray;
			boolean hasTransparency = false;
			try
			{
				if (elt.isDBImage())
				{
					ifilename = elt.getRelativePath();
				}
				else if (elt.getImageURL().toString().startsWith("file:"))
				{
					ifilename = elt.getImageURL().getFile();
				}
				else
				//remote http image
				{
					ifilename = elt.getImageURL().toString();
				}
				if (ifilename != null)
				{
					ifilename = QbUtil.fixUrlString(ifilename);
				}
				ReadDataFile rdf = new ReadDataFile();
				DataInputStream dis = rdf.getInputStream(null, ifilename);
				Vector<Byte> bs = new Vector<Byte>();
				boolean notEOF = true;
				// The file is read one byte at a time until EOFException, which ends the loop
				// normally rather than signaling an error.
				while (notEOF)
				{
					try
					{
						bs.addElement(new Byte(dis.readByte()));
					} catch (EOFException e)
					{
						LOGGER.log(Level.FINEST, "Failed to read byte", e);
						notEOF = false;
					}
				}
				barray = new byte[bs.size()];
				for (int i = 0; i < bs.size(); i++)
					barray[i] = bs.elementAt(i).byteValue();

				dis.close();
				java.awt.Image image = Toolkit.getDefaultToolkit().createImage(barray);
				BufferedImage bufferedImage = Pictures.toBufferedImage(image);
				hasTransparency = this.fixTransparency(bufferedImage);
				img = Image.getInstance(bufferedImage, color);
			} catch (Exception ex)
			{ // read from the element's stored bytes
				if ((barray = elt.getBytes()) != null)
				{
					java.awt.Image image = Toolkit.getDefaultToolkit().createImage(barray);
					BufferedImage bufferedImage = Pictures.toBufferedImage(image);
					hasTransparency = this.fixTransparency(bufferedImage);
					img = Image.getInstance(bufferedImage, color);
				}
				LOGGER.log(Level.FINE, "PDF Export: Image file not found", ex);
			}
			if (img != null)
			{
				img.setFilePath(ifilename);
				img.setAbsolutePosition(x, y);
				img.scaleAbsolute(w, h);
				// For images with transparent background, the PDF interpolation
				// is turned off
				img.setInterpolation(!hasTransparency);

				// Mask white pixels (255, 255, 255) as transparent
				img.setTransparency(new int[] { 255, 255, 255, 255, 255, 255 });
			}

			try
			{
				pdfTemplate.addImage(img);
			} catch (DocumentException e)
			{
				LOGGER.log(Level.FINEST, "Failed to add image to PDF template", e);
				img = null;
				// The retry rebuilds the image from the raw bytes, without the transparency fix or
				// mask, and with interpolation on.
				img = Image.getInstance(Toolkit.getDefaultToolkit().createImage(barray), color);
				if (img != null)
				{
					img.setFilePath(ifilename);
					img.setAbsolutePosition(x, y);
					img.scaleAbsolute(w, h);
					img.setInterpolation(true);
					pdfTemplate.addImage(img);
				}
			}
		} catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Failed to write image", e);
		}

		// This two-argument overload resolves to the table/row variant with a null table and row
		// 0.
		insertLink(pdfTemplate, elt);
	}

	/**
	 * Pixels with alpha below 128 become opaque white. For example, alpha 100 turns white and is
	 * later masked out by the white transparency range. Alpha 200 keeps its color. The image is
	 * modified in place.
	 */
	private boolean fixTransparency(BufferedImage bufferedImage)
	{

		boolean hasTransparency = false;

		for (int xx = 0; xx < bufferedImage.getWidth(); xx++)
		{
			for (int yy = 0; yy < bufferedImage.getHeight(); yy++)
			{
				Color originalColor = new Color(bufferedImage.getRGB(xx, yy), true);
				if (originalColor.getAlpha() < 128)
				{
					bufferedImage.setRGB(xx, yy, Color.WHITE.getRGB());
					hasTransparency = true;
				}
			}
		}

		return hasTransparency;
	}

	protected void insertLink(PdfContentByte cb, ReportElement elt)
	{
		// Passing int 0 selects the (ReportTable, int) overload, not the image-map one.
		insertLink(cb, elt, null, 0);
	}

	protected void insertLink(PdfContentByte cb, ReportElement elt, Vector<ImageMapNode> imageMap,Graphics2D graphics2D)
	{
		// A null map means the element has no drill-down hotspots.
		if (imageMap == null)
		{
			return;
		}
		for (int i = 0; i < imageMap.size(); i++)
		{
			ImageMapNode node = imageMap.elementAt(i);
			try
			{
				PdfAction action = new PdfAction(node.getLink());

				Object obj = node.getObject();
				float oX = getAbsoluteX(getX(elt));
				float oY = getAbsoluteY(getY(elt));
				if (obj instanceof java.awt.Rectangle)
				{
					java.awt.Rectangle rect = (java.awt.Rectangle) obj;

					// Rectangle pixel offsets are measured down from the element's top edge, so y
					// is subtracted from the top in points.
					float x = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getX()) + oX;
					float y = oY - sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getY());
					float w = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getWidth());
					float h = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getHeight());
					float llx = x;
					float lly = y - h;
					float urx = x + w;
					float ury = y;
					cb.setAction(action, llx, lly, urx, ury);
				}
				else if(obj instanceof sellerio.common.awt.Arc)
				{
					Arc arc = (Arc)obj;
					if(graphics2D!=null)
					{						
						Arc2D arc2D=new Arc2D.Double(arc.x-arc.w/2,arc.y-arc.h/2,arc.w,arc.h,arc.startangle,arc.angle,Arc2D.PIE);
						
						Rectangle2D rect=arc2D.getBounds2D();
						
						// Cover the arc with thin horizontal link strips
						double segHeight=3;
						double accHeight=0.0;
						while(accHeight+segHeight<rect.getHeight())
						{
							// The clip is reset to the arc each time because clipRect intersects
							// with the current clip.
							graphics2D.setClip(arc2D);
							graphics2D.clipRect((int)rect.getX(),(int)(rect.getY()+accHeight),(int)rect.getWidth(),(int)segHeight);
							accHeight+=segHeight;
							
							Rectangle2D rect2=graphics2D.getClip().getBounds();
							setAction(cb,action,oX,oY,rect2);
						}
						// This handles the leftover strip that is shorter than segHeight.
						if(accHeight<rect.getHeight())
						{
							graphics2D.setClip(arc2D);
							graphics2D.clipRect((int)rect.getX(),(int)(rect.getY()+accHeight),(int)rect.getWidth(),(int)(rect.getHeight()-accHeight));
							
							Rectangle2D rect2=graphics2D.getClip().getBounds();
							setAction(cb,action,oX,oY,rect2);
						}
					}	
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	
	private void setAction(PdfContentByte cb,PdfAction action,float oX,float oY,Rectangle2D rect)
	{
		float x = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getX()) + oX;
		float y = oY - sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getY());
		float w = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getWidth());
		float h = sellerio.common.util.internal.QbUtil.pixelToPoints((int) rect.getHeight());
		float llx = x;
		float lly = y - h;
		float urx = x + w;
		float ury = y;
		cb.setAction(action, llx, lly, urx, ury);
	}

	private DrillDownNode getDrillDownNode(ReportElement elt)
	{
		DrillDownNode node = null;
		DrillDownNode parentNode = report.currentNode;

		for (int i = 0; i < parentNode.getChildCount(); i++)
		{
			if (elt.getDrillDownName().equals(parentNode.getChildAt(i).getName()))
			{
				node = parentNode.getChildAt(i);
				// Setting i to the child count ends the loop at the first child whose name
				// matches.
				i = parentNode.getChildCount();
			}
		}
		return node;
	}

	private void insertLink(PdfContentByte cb, ReportElement elt, ReportTable table, int row)
	{
		if (elt.getDrillDownName() != null)
		{
			DrillDownNode node = getDrillDownNode(elt);

			try
			{
				if (node.isValidDrillDownNode())
				{
					node.setSubReportPath(report.getSubReportPath());
					int[] mapping = node.getColumnMapping();
					ReportTable t;
					// This descends through nested tree tables to the first leaf table, which
					// supplies the column data.
					for (t = table; t instanceof ReportTreeTable; t = ((ReportTreeTable) t).getSubTable(0));
					String parameters = "";
					boolean addLink = true;
					for (int i = 0; i < mapping.length; i++)
					{
						Object value = null;
						// Mapping codes work as follows: negative means unmapped, 1000–1999 is a
						// query parameter index (1003 is parameter 3), 2000 and above is a formula
						// parameter index, and anything else is a column info index.
						if (mapping[i] < 0)
						{
							value = "UnMapped";
						}
						else if (mapping[i] >= 1000 && mapping[i] < 2000)
						{
							value = ((Parameter) report.getQueryParameters().elementAt(mapping[i] - 1000)).getValue();
						}
						else if (mapping[i] >= 2000)
						{
							value = ((Parameter) report.getFormulaParameters().elementAt(mapping[i] - 2000)).getValue();
						}
						else if (node.isCrossTabDrillDown())
						{
							// column-break
							if (report.colInfo[mapping[i]].isColumnBreak()
									&& ((ReportCell) elt).getColumn() instanceof ColumnBreakColumn)
							{
								label: {
									for (ColData element : report.colData)
										// for crosstab column
										if (report.colInfo[mapping[i]].getName().equals(element.getName()))
										{
											for (int j = 0; j < element.getSize(); j++)
											{
												// Match the column-break text of this cell
												if (element.getData(j)
														.toString()
														.equalsIgnoreCase(
																((ColumnBreakColumn) ((ReportCell) elt).getColumn())
																		.getText(report, mapping[i]).toString()))
												{
													value = element.getData(j);
													// The labeled break stops at the first data value
													// that matches the cell's column-break text,
													// compared case-insensitively.
													break label;
												}
											}
											// Only the first ColData with a matching name is
											// searched, even if no value in it matched.
											break label;
										}
								}
							}
							// row-break
							else if (report.getColumnType(report.getColInfoIndex(((ReportCell) elt).getColumn()))
									.equalsIgnoreCase("ROW BREAK"))
							{
								addLink = false;
							}
							else
								value = t.getColumn(report.getColumnIndex(mapping[i])).getData(0);
						}
						else
						{
							value = t.getColumn(report.getColumnIndex(mapping[i])).getDrillDownData(row);
						}

						// A single missing value aborts the whole drill-down link. The exception
						// is caught below and no link is added.
						if (value == null)
							throw new Exception("No data available for drill-down.");

						// Parameters are numbered by position in the mapping, PARAM0 upward, and
						// each value is URL-encoded.
						parameters += "&PARAM" + i + "=" + QbUtil.urlEncode(DataType.write(value));
					}

					if (addLink)
					{
						String link = node.getServletLink(report,ddBytesSentToServlet,2);
						link += parameters + "&CHARSET="
								+ (report.getHTMLCharset() == null ? "Cp1252" : report.getHTMLCharset());
						link += "&FromPDFDrillDown=true";
						if (report.getDrillDownConnection() != null)
						{
							link += "&DRILLDOWNCONN=true";
						}
						if (report.getDrillDownDatabaseInfo() != null)
						{
							link += "&DRILLDOWNDATABASEINFO=true";
						}
						PdfAction action = new PdfAction(link);

						float llx = getX(elt);
						float lly = getY(elt) - elt.getHeightToPoints();
						float urx = getX(elt) + elt.getWidthToPoints();
						float ury = getY(elt);
						// The width is taken as an absolute difference, so the rectangle's right
						// edge always lies to the right of its left edge.
						cb.setAction(action, getAbsoluteX(llx), getAbsoluteY(lly), getAbsoluteX(llx)
								+ Math.abs(urx - llx), getAbsoluteY(ury));
					}
					// A valid drill-down node handles the element completely, and the element's
					// plain link is ignored. An invalid node falls through to the plain link.
					return;
				}
			} catch (Exception e)
			{
				LOGGER.log(Level.FINE, "Failed to insert link", e);
				return;
			}
		}

		String url = elt.getLink().trim();
		if (url.equals(""))
			return;

		URL urlConnection = null;
		try
		{
			urlConnection = new URL(url);
		} catch (MalformedURLException e)
		{ //Don't need to print MalformedURLException
			LOGGER.log(Level.FINEST, "Invalid URL", e);
		}

		try
		{
			PdfAction action = null;
			if (urlConnection != null)
			{
				action = new PdfAction(urlConnection);
			}
			else
			{
				// When the link is not a well-formed URL, it is treated as a relative path.
				// Backslashes become slashes and leading slashes are stripped, so "\\dir\\a.pdf"
				// becomes "dir/a.pdf".
				url = url.replace('\\', '/');
				while (url.startsWith("/"))
				{
					url = url.substring(1);
				}
				action = new PdfAction(url);
			}
			float llx = getX(elt);
			float lly = getY(elt) - elt.getHeightToPoints();
			float urx = getX(elt) + elt.getWidthToPoints();
			float ury = getY(elt);

			if (cb.pageNumber > -1)
			{ // Place hyperlinks only if a new page has been started
				cb.setAction(action, getAbsoluteX(llx), getAbsoluteY(lly), getAbsoluteX(llx) + Math.abs(urx - llx),
						getAbsoluteY(ury));
			}

		} catch (Exception e)
		{
			LOGGER.log(Level.FINEST, "Failed to set PdfAction", e);
		}
	}

	protected void insertDestination(PdfContentByte cb, ReportElement elt)
	{
		// When the table of contents is built from groups, element bookmarks are skipped entirely.
		if (report.isTocEnabled() && report.getTableOfContentsObject().isUseGroups())
		{
			return;
		}
		if (elt.getBookmark() != null)
		{
			float llx = getX(elt);
			float ury = getY(elt);

			// The destination points at the element's top-left corner on the current page.
			PdfDestination dest = new PdfDestination(0, getAbsoluteX(llx), getAbsoluteY(ury), 0);
			cb.localDestination(elt.getBookmark(), dest);
			// The shared "Bookmarks" parent outline is created once, under the first template's
			// root, and reused for all later bookmarks.
			if (rootOutline == null)
			{
				PdfDestination rootDestination = new PdfDestination(0, report.getPageWidthToPoints(),
						report.getPageHeightToPoints(), 0);
				rootOutline = new PdfOutline(templates[0].getRootOutline(), rootDestination, "Bookmarks");
			}
			PdfOutline outline = new PdfOutline(rootOutline, dest, elt.getBookmark());
			cb.addOutline(outline);
		}
	}
}
