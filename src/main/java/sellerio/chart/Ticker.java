/*
 * Holds the tick values, tick points and text labels for one chart axis, and draws the ticks and
 * labels that sit along it. modify() stores the values and their screen points and rebuilds one
 * CString label per value. draw() then places every label beside its point, draws tick lines
 * through the subclass drawLine methods and can rotate crowded labels. When the axis shows
 * tickers, draw() also walks the values, either by date boundaries or by a fixed step, and hands
 * each chosen index to drawLabel. drawLabel applies any override text from tickerLabel and grows
 * the maxp/minp box around the labels it draws. modify must run before draw, because draw returns
 * early while label is null.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Date;
import java.util.Vector;

import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.DateTime;

public abstract class Ticker {
	public Axis axis;
	/**
	 * Tick values, index-aligned with point and label; length is set to name.length by modify.
	 */
	public Object[] name;
	public CString[] label;
	public int length;
	/**
	 * Override texts handed out in the order drawLabel draws labels, not by value index; null or
	 * empty entries keep the formatted text.
	 */
	String[] tickerLabel = null;
	int tickerLabelCount = 0; 
	public Color color = Color.black;//ticker color
	public Color label_color = Color.black;
	public Font font = CString.defaultfont;
	public int displacement = 0;
	public int twidth = 6;
	public int tickerH = 4;
	public int angle;
	/**
	 * When true, draw may switch the labels between 0 and 90 degrees, and it overwrites angle
	 * while doing so.
	 */
	public boolean automatic = true;
	public boolean centerLabels = true;	
	public boolean showline = true;
	public boolean showText = true;
	public boolean tickerInward = false;	
	public boolean reverseSide;
	public boolean onTop = false;
	public int topY = 0;
	public Point3D[] point;
	/**
	 * Bounding box of the labels drawn in the current showTicker pass, reset through initMinMax.
	 */
	public Point maxp ,minp;
	protected boolean xyzchart;
	private boolean initMinMax;

	/**
	 * Drawn only on log-scale axes whose sub-tickers are switched on.
	 */
	protected Point3D[] subTickers;
	public int radarXOffset = 0;
	public int radarYOffset = 0;
	
	public Ticker(Axis axis) {
		this.axis = axis;
		maxp = new Point(0,0);
		minp = new Point(0,0);
	}

	public Point3D[] getPoints() {
		return point;
	}
	
	public void setTickerLabels(String[] label) {
		this.tickerLabel = label;
	}

	public String[] getTickerLabels() {
		return tickerLabel;
	}

	/**
	 * Returns the values that land on separator boundaries, formatted or raw. In date mode a
	 * boundary date starts at the starting date, or at the ending date when the column is
	 * descending, and is stepped by sepSize units until it no longer trails the value. Only values
	 * that then compare equal are kept. The boundary is not advanced after a match, so later
	 * values equal to the same boundary are kept as well. Otherwise every sepSize-th value is
	 * kept: with length 10 and step 3, indices 0, 3, 6 and 9.
	 */
	public Object[] getOriginalTickerLabels(boolean formatedLabel) {
		Vector<Object> object = new Vector<Object>();
		if (axis.columnField == null) {
			return new Object[0];
		}
		int inc = axis.columnField.sepSize;
		int sepUnit = axis.columnField.sepUnit;
		if (sepUnit != -1) {
			Date startPt = null;
			if (axis.columnField.isAscending) {
				// A new Date is built from the boundary's time, so stepping startPt never touches
				// the column's own Date object.
				startPt = new Date(axis.columnField.getStartingDate().getTime());
			} else {
				startPt = new Date(axis.columnField.getEndingDate().getTime());
				// Descending columns walk back from the ending date by negating the step.
				inc = inc * -1;
			}
			int dataType = axis.columnField.dataType;
			for (int i = 0; i < this.length; i++) {
				int value = DateTime.compare(sepUnit
						, (Date) this.name[i], startPt, dataType);
				if (axis.columnField.isAscending) {
					while (value > 0) {
						startPt = DateTime.increment(sepUnit, inc, startPt);
						value = DateTime.compare(sepUnit, (Date) this.name[i],
								startPt, dataType);
					}
				} else {
					while (value < 0) {
						startPt = DateTime.increment(sepUnit, inc, startPt);
						value = DateTime.compare(sepUnit, (Date) this.name[i],
								startPt, dataType);
					}
				}
				if (value == 0) {
					if (formatedLabel) {
						object.addElement(format(this.name[i]));
					} else {
						object.addElement(this.name[i]);
					}
				}
			}
		} else {
			for (int i = 0; i < this.length; i += inc) {
				if (formatedLabel) {
					object.addElement(format(this.name[i]));
				} else {
					object.addElement(this.name[i]);
				}
			}
		}
		// The returned array is exactly as long as the number of kept values.
		Object[] result = new Object[object.size()];
		for (int i = 0; i < object.size(); i++) {
			result[i] = object.elementAt(i);
		}
		return result;
	}

	public void setSubTickers(Point3D[] subTickers) {
		this.subTickers = subTickers; 
	}

	public abstract void modify(Object[] name, Object key, Point3D[] point, boolean reverseside, boolean xticker);
	/**
	 * Replaces the values, the points and the side, then rebuilds every label from scratch, so
	 * text set earlier by drawLabel is lost.
	 */
	public void modify(Object[] name, Point3D[] point, boolean reverseside) {
		length = name.length;
		this.name = name;
		this.reverseSide = reverseside;
		this.point = point;
		// If automatic is still true but the old first label had turned it off, the off setting
		// carries over to the rebuilt labels.
		if(this.label!=null && this.label[0]!=null && automatic == true) {
			automatic = label[0].automatic;
		}
		// An empty name array leaves an empty label array, and draw then returns at once.
		label = new CString[length];
		for(int i=0; i<length; i++) {
			label[i] = new CString( format(name[i]) );
			this.label[i].setFont(font, angle);
			this.label[i].setColor(label_color);
			this.label[i].setAutomatic(automatic);
		} 
	}
	
	private String format(Object obj) {
		// integer data whose text ends in ".0" is shown without the fraction
		if (axis.columnField != null && axis.columnField.dataType == 2 && obj instanceof Integer  && obj.toString().endsWith(".0")) {
			int i = Double.valueOf(obj.toString()).intValue();
			return String.valueOf(i);
		}
		// With a column field the text comes from Chart.formatLabel and the column's dataFormat;
		// without one it is plain toString.
		if (axis.columnField != null) {
			sellerio.util.IFormat patt = axis.columnField.dataFormat;				
			return Chart.formatLabel(obj,patt);
		}
		return obj.toString();
	}

	/**
	 * topY replaces the point y of each tick on orient 0 when onTop is set.
	 */
	public final void setY(int y) {
		this.topY = y;
	}
	
	public final void setFont(Font font) {
		setFont(font, angle, automatic);
	}

	public final void setFont(Font font, int angle) {
		setFont(font, angle, automatic);
	}
	
	/**
	 * Also pushes the font into the axis, and applies the font and flag to labels that already
	 * exist.
	 */
	public final void setFont(Font font, int angle, boolean automatic) {
		this.font = font;
		this.angle = angle;
		axis.font = font;
		this.automatic = automatic;
		if ( label != null ) { //labels are only created by modify, so this array can be null.
			for( CString element : label ) { 
				element.setAutomatic(automatic);
				element.setFont(font, angle);
			} 
		}
	}
	
	/**
	 * Returns the first label, or, before modify has run, a blank CString that carries the current
	 * font and angle.
	 */
	public final CString getString() {
		if( label != null )  {
			return label[0];
		}else {
			CString tmp = new CString();
			tmp.setFont(font, angle);
			return  tmp;
		}
	}
	
	public void draw(CGraphics g) {
		draw(g, point);
	}
	
	public abstract void copy3DptsArray(CGraphics g, Point3D[] point);
	
	public void draw( CGraphics g, Point3D[] point ) {
		// Nothing is drawn without labels, or when neither the axis tickers nor the line are
		// shown.
		if ((this.label == null) || (this.label.length == 0) || !(this.axis.showTicker || this.showline)) {
			return;
		}
		if (this.automatic) {
			this.automatic = this.label[0].automatic;
		}
		for (int i = 0; i < this.label.length; i++) {
			this.label[i].initFont = true;
		}
		// fheight is the step for multi-row labels: with xlabelrow 2 and fheight 12, labels
		// alternate between offsets 0 and 12.
		int fheight = this.label[0].getFontWidthHeight(g);
		
		// The subclass prepares the points before any label position is read from them.
		copy3DptsArray(g, point);
		
		// classify the label angle: 1 and 2 for the two diagonal ranges, 0 otherwise
		int angle = (this.angle >= 0) ? this.angle : this.angle + 360;
		// Examples: -30 becomes 330, which is class 2; 45 is class 1; 90 lies between 85 and 95,
		// so it is class 0.
		angle = (angle >= 5 && angle <= 85) || (angle >= 185 && angle <= 265) ? 1 : (angle >= 95
				&& angle <= 175)
				|| (angle >= 275 && angle <= 355) ? 2 : 0;

		// Tick lines are drawn in the grid color, not in color.
		g.setColor(this.axis.grid.color);
		
		// The first pass spaces tick lines by tickerSepSize, adjusted by Axis.calcMaxInc using the
		// maximum count and the length.
		int inc = this.axis.columnField.tickerSepSize;
		int maxLabelCt = this.axis.columnField.maxNumOfTickerAndLabel;
		inc = Axis.calcMaxInc(maxLabelCt, this.length, inc);
		int sepUnit = this.axis.columnField.sepUnit;
		int rowheight = 0;
		// Restarts the override texts at their first entry on every draw.
		tickerLabelCount = 0;
		
		for (int i = 0; i < this.length && i < point.length; i++) {

			// In this pass tick lines are drawn only in non-date mode at every inc-th index;
			// date-mode ticks come later with their labels. Every label is still positioned.
			boolean display = (sepUnit == -1) ? i % inc == 0
					: false;
			if (g.chart != null)
				rowheight = (i % g.chart.xlabelrow) * fheight;
			else
				rowheight = 0;
			// Labels go beside the point (an x offset) for orients other than 0. For orient 3 this
			// happens only when the axis has differing start and end y and reversexlabel is off;
			// otherwise labels go above or below the point.
			if (this.axis.orient != 0
					&& (this.axis.orient != 3
							|| (this.axis.startp.y != this.axis.endp.y && !(this.axis.reversexlabel)))) {
				// This resets the reverseSide field itself, so the change lasts for later draws.
				if (this.axis.orient == 1
						&& this.axis.isLabelOutsidePlotArea())
					this.reverseSide = false;
				// On the reverse side the label sits to the right of the point, half the axis
				// thickness plus twidth away.
				if (this.reverseSide) {
					this.label[i].pos.x = point[i].x + (this.axis.thickness / 2)
							+ this.twidth;
					if (this.axis.orient == 2)
						this.label[i].placement = angle == 0 ? 3
								: angle == 1 ? 7
										: 6;
					else
						this.label[i].placement = angle == 0 ? 2
								: angle == 1 ? 6
										: 5;
					if (display) {
						drawLine(g, this.label[i].pos.x - this.twidth + 3,
								point[i].y, i, point);
					}
				} else
				if ((g.chart != null && g.chart.is2DimChart() && this.axis
						.isLabelOutsidePlotArea())) {
					this.label[i].pos.x = g.chart.a_x.startp.x
							- ((this.axis.thickness / 2) + this.twidth);
					this.label[i].placement = angle == 0 ? 4
							: angle == 1 ? 7 : 8;
					if (display) {
						drawLine(g, this.label[i].pos.x + this.twidth
								- this.tickerH, point[i].y,
								g.chart.a_x.startp.x, point[i].y);
					}

				} else {
					// Example: point x 100, thickness 2, twidth 6 puts the label at 93, and the
					// tick starts at 93 + 6 - 4 = 95.
					this.label[i].pos.x = point[i].x
							- ((this.axis.thickness / 2) + this.twidth);
					this.label[i].placement = angle == 0 ? 4
							: angle == 1 ? 7 : 8;
					if (display) {
						drawLine(g, this.label[i].pos.x + this.twidth
								- this.tickerH, point[i].y, i, point);
					}

				}
				// displacement shifts each label along the axis direction.
				this.label[i].pos.y = point[i].y + this.displacement;
			} else {
				// Orient 3 never uses the multi-row offset.
				if (this.axis.orient == 3)
					rowheight = 0;
				if (this.axis.orient == 0 && this.axis.isLabelOutsidePlotArea())
					this.reverseSide = false;

				boolean drawOnTop = (this.axis.orient == 0 && this.onTop);

				// This writes topY into the caller's point array, so later passes over point see
				// the moved y.
				if (drawOnTop) {
					point[i].y = this.topY;
				}

				if (this.reverseSide || drawOnTop) {
					// With reversexlabel on, the half-thickness gap is dropped.
					if (this.axis.reversexlabel == false)
						this.label[i].pos.y = point[i].y
								+ (this.axis.thickness / 2 + this.twidth)
								+ rowheight;
					else
						this.label[i].pos.y = point[i].y + this.twidth
								+ rowheight;

					this.label[i].placement = angle == 0 ? 1
							: angle == 1 ? 5 : 8;
					if (display) {
						drawLine(g, point[i].x, this.label[i].pos.y
								- this.twidth + this.tickerH, i, point);
					}
				} else if ((g.chart != null && g.chart.is2DimChart() && this.axis
						.isLabelOutsidePlotArea())) {
					// The extra 2 px keeps the label clear of the tick.
					this.label[i].pos.y = g.chart.a_y.startp.y
							- (this.axis.thickness / 2 + this.twidth + 2)
							- rowheight;
					this.label[i].placement = angle == 0 ? 3
							: angle == 1 ? 7
									: 6;
					if (display) {
						drawLine(g, point[i].x, this.label[i].pos.y
								+ this.twidth - this.tickerH, point[i].x,
								g.chart.a_y.startp.y);
					}

				} else {
					// Example: point y 200, thickness 2, twidth 6, rowheight 12 gives 200 - 9 - 12
					// = 179, and the tick starts at 179 + 6 - 4 = 181.
					this.label[i].pos.y = point[i].y
							- (this.axis.thickness / 2 + this.twidth + 2)
							- rowheight;
					this.label[i].placement = angle == 0 ? 3
							: angle == 1 ? 7
									: 6;
					if (display) {
						drawLine(g, point[i].x, this.label[i].pos.y
								+ this.twidth - this.tickerH, i, point);
					}
				}

				this.label[i].pos.x = point[i].x + this.displacement;
			}
		}
		// Non-2D charts hand sub-tickers to draw3DSubTickers. 2D charts repeat the side logic with
		// a fixed width of 6 and draw tick lines only, with no labels.
		if (subTickers != null && this.axis.logScale && this.axis.isShowSubTickers()) {
			if (!g.chart.is2DimChart()) {
				this.draw3DSubTickers(g);				
			} else {
				int stwidth = 6;
				for (int i = 0; i < subTickers.length; i++) {
					if (this.axis.orient != 0
							&& (this.axis.orient != 3
									|| (this.axis.startp.y != this.axis.endp.y && !(this.axis.reversexlabel)))) {
	
						if (this.axis.orient == 1
								&& this.axis.isLabelOutsidePlotArea())
							this.reverseSide = false;
						
						int newX = 0;
						// With tickerH 4 this is (6 - 4) * 2 = 4 px for side ticks; the other
						// branch uses (6 - 4) / 2 = 1 px.
						int tickerSep = (int)((stwidth-this.tickerH)*2.0);						
						if (this.reverseSide) {
							newX = subTickers[i].x + (this.axis.thickness / 2)
									+ stwidth;							
							drawLine(g, newX-tickerSep, subTickers[i].y, i, subTickers);
						} else
						if ((g.chart != null && g.chart.is2DimChart() && this.axis
								.isLabelOutsidePlotArea())) { 
							newX = g.chart.a_x.startp.x
									- ((this.axis.thickness / 2) + stwidth);							
							drawLine(g, newX + tickerSep, subTickers[i].y, g.chart.a_x.startp.x, subTickers[i].y);
						} else {
							newX = subTickers[i].x
									- ((this.axis.thickness / 2) + stwidth);							
							drawLine(g, newX + tickerSep, subTickers[i].y, i, subTickers);
						}
					} else {
						
	
						// rowheight here still holds the value left from the last label of the
						// main loop.
						int newY = 0;
						int tickerSep = (int)((stwidth-this.tickerH)/2.0);
						if (this.axis.orient == 0 && this.axis.isLabelOutsidePlotArea())
							this.reverseSide = false;
	
						boolean drawOnTop = (this.axis.orient == 0 && this.onTop);
	
						if (drawOnTop) {
							// Moves the sub-ticker's y in the shared array, as the main loop does
							// for point.
							subTickers[i].y = this.topY;
						}
	
						if (this.reverseSide || drawOnTop) {
							if (this.axis.reversexlabel == false)
								newY = subTickers[i].y
										+ (this.axis.thickness / 2 + stwidth)
										+ rowheight;
							else
								newY = subTickers[i].y + stwidth
										+ rowheight;
							drawLine(g, subTickers[i].x, newY-tickerSep, i, subTickers);
						} else
						if ((g.chart != null && g.chart.is2DimChart() && this.axis
								.isLabelOutsidePlotArea())) { 
							
							newY = g.chart.a_y.startp.y
									- (this.axis.thickness / 2 + stwidth + 2)
									- rowheight;
							drawLine(g, subTickers[i].x, newY+tickerSep, subTickers[i].x, g.chart.a_y.startp.y);
						} else {
							newY = subTickers[i].y
									- (this.axis.thickness / 2 + stwidth + 2)
									- rowheight;
							drawLine(g, subTickers[i].x, newY+tickerSep, i, subTickers);
						}
					}
				}
				
			}
		}
		// Rotation is decided after this pass has already placed the labels, so the new angle only
		// affects placement on the next draw. If any neighbouring pair is closer than the first
		// label's text width plus 3 px, every label turns to direction 2. Example: x 100 and 130
		// with width 40 gives 30 < 43, so the labels rotate.
		if ((this.axis.orient == 0 || this.axis.orient == 2)
				&& this.automatic) {
			this.angle = 0;
			for (int i = 0; i < this.length - 1; i++) {
				if (this.label[i + 1].pos.x - this.label[i].pos.x < g.getFontMetrics(QbUtil.resizeViewerFont(this.label[i].font,(g.chart!=null)?g.chart.isAdjustFont():false)).stringWidth(this.label[i].str) + 3) {
					this.angle = 90;
					for (int j = 0; j < this.length; j++) {
						this.label[j].setDirection(2);
					}
					break;
				}
			}
			if (this.angle == 0) {
				for (int j = 0; j < this.length; j++) {
					this.label[j].setDirection(0);
				}
			}
		}
		if (this.axis.showTicker) {
			// The bounding box restarts with the first label drawn in this pass.
			initMinMax = true;
			if (sepUnit != -1) {
				inc = this.axis.columnField.sepSize;
				// Unit 7 is swapped for an automatic unit computed from the calculated start and
				// end dates; dataType 8 raises units of 2 or less to 3.
				if(sepUnit == 7) {
					sepUnit = DateTime.getAutoScaleUnit(
							this.axis.columnField.calcStartingDate(), 
							this.axis.columnField.calcEndingDate());
				}
				else if(this.axis.columnField.dataType == 8 && sepUnit <= 2 ) {
					sepUnit = 3;
				}
				
				Date startPt = null;
				if (this.axis.columnField.isAscending) {
					startPt = new Date(this.axis.columnField.getStartingDate().getTime());
				} else {
					startPt = new Date(this.axis.columnField.getEndingDate().getTime());
					inc = inc * -1;
				}
				// Holds the two end points of the previous boundary's tick line, so minor ticks
				// can be spread between consecutive boundaries.
				Point3D[] startPoint = new Point3D[2];				
				int tickerSep = this.axis.columnField.tickerSepSize;				
				int dataType = this.axis.columnField.dataType;
				
				boolean showTickerForLastDataPoint = false;
				for (int i = 0; i < this.length && i < point.length; i++) {
					boolean isIncremented = false;
					int value = DateTime.compare(sepUnit
							, (Date) this.name[i],
							startPt,dataType);
					if (this.axis.columnField.isAscending) {
						while (value > 0) { 
							startPt = DateTime.increment(sepUnit, inc, startPt);
							value = DateTime.compare(sepUnit
									, (Date) this.name[i], startPt,this.axis.columnField.dataType);
							isIncremented = true;
						}
					} else {
						while (value < 0) { 
							startPt = DateTime.increment(sepUnit, inc, startPt);
							value = DateTime.compare(sepUnit
									, (Date) this.name[i], startPt,this.axis.columnField.dataType);
							isIncremented = true;
						}
					}
					// A label is drawn on an exact boundary match, or when the boundary had to
					// step forward (skipped boundaries) at any index but 0. After an exact match
					// the boundary advances, so the next value meets the next boundary.
					if( value == 0 || (isIncremented && i != 0) ){
						int drawLabelIdx = i;
						if (drawLabelIdx >= 0) {
							drawTickerAndLabel(g, drawLabelIdx);
						}
						if (value == 0) {
							startPt = DateTime.increment(sepUnit,inc, startPt);
						}
					} else {
						if (showTickerForLastDataPoint && i == this.length - 1) {
							drawTickerAndLabel(g, i);
						}
					}
					
					// Minor ticks: tickerSep - 1 evenly spaced lines between the previous and
					// current boundary. Example: x 100 to 200 with tickerSep 4 gives a step of 25,
					// so lines at 125, 150 and 175. startPoint is shifted in place.
					if ( value == 0 && !this.axis.is3D) {						
						// draw custom axis tickerline
						
						if (startPoint[0] != null) {
							if (this.axis.orient == 0) {
								int x_inc = ((point[i].x-startPoint[0].x)/tickerSep); 
								for (int j=1;j<tickerSep;j++)
								{									
									startPoint[0].x += x_inc;								
									startPoint[1].x += x_inc;
									drawLine(g, startPoint[0].x, startPoint[0].y, 1, startPoint);
								}								
							} else {	
								int y_inc = ((point[i].y-startPoint[0].y)/tickerSep);				
								for (int j=1;j<tickerSep;j++)
								{							
									startPoint[0].y += y_inc;
									startPoint[1].y += y_inc;
									drawLine(g, startPoint[0].x, startPoint[0].y, 1, startPoint);	
								}
							}
						}
						
						if (this.axis.orient == 0) {
							startPoint[0] = new Point3D(point[i].x,this.label[i].pos.y+ twidth - tickerH);
							if (this.axis.isLabelOutsidePlotArea()) {
								startPoint[1] = new Point3D(point[i].x,g.chart.a_y.startp.y);
							} else {
								startPoint[1] = new Point3D(point[i].x,point[i].y);
							}
						} else {
							startPoint[0] = new Point3D((this.label[i].pos.x + twidth) - tickerH, point[i].y);
							if (this.axis.isLabelOutsidePlotArea()) {
								startPoint[1] = new Point3D(g.chart.a_x.startp.x, point[i].y);
							} else {
								startPoint[1] = new Point3D(point[i].x, point[i].y);
							}
						}
						
					}
					
				}
			} else {
				// In non-date mode labels are spaced by sepSize rather than tickerSepSize, so
				// labels and the first-pass ticks can use different spacing.
				inc = this.axis.columnField.sepSize;
				maxLabelCt = this.axis.columnField.maxNumOfTickerAndLabel;
				inc = Axis.calcMaxInc(maxLabelCt,this.length, inc);
				for (int i = 0; i < this.length && i < point.length; i += inc) {
					this.drawLabel(g, i, maxp, minp);	
				}
				
			}
		}
	}

	/**
	 * Draws the label, then its tick from the label edge toward the axis. The tick ends at the a_y
	 * or a_x start when labels lie outside the plot, and at the tick point otherwise.
	 */
	private void drawTickerAndLabel(CGraphics g, int drawLabelIdx) {
		this.drawLabel(g, drawLabelIdx, this.maxp, this.minp);
		if (this.axis.orient == 0) {
			if (this.axis.isLabelOutsidePlotArea()) {
				drawLine(g, this.point[drawLabelIdx].x,
						this.label[drawLabelIdx].pos.y
								+ this.twidth - this.tickerH,
						this.point[drawLabelIdx].x, g.chart.a_y.startp.y);
			} else {
				drawLine(g, this.point[drawLabelIdx].x,
						this.label[drawLabelIdx].pos.y
								+ this.twidth - this.tickerH, drawLabelIdx, this.point);
			}
		} else {
			if (this.axis.isLabelOutsidePlotArea()) {
				drawLine(g, this.label[drawLabelIdx].pos.x
						+ this.twidth - this.tickerH,
						this.point[drawLabelIdx].y,
						g.chart.a_x.startp.x, this.point[drawLabelIdx].y);
			} else {
				drawLine(g, this.label[drawLabelIdx].pos.x
						+ this.twidth - this.tickerH,
						this.point[drawLabelIdx].y, drawLabelIdx, this.point);
			}
		}
	}

	/**
	 * Labels still at (0,0,0) were never placed and are skipped without using an override. Each
	 * other call uses the next override entry, even an empty one, and setString keeps the override
	 * text on the label. Empty text is left out of the box. Example: a first label spanning x
	 * 10..40 sets the box; a second at x 50..80 raises maxp.x to 80.
	 */
	public void drawLabel(CGraphics g, int i, Point maxp, Point minp) {
		CString s = label[i];	
		if( s.pos.x == 0 && s.pos.y == 0 && s.pos.z == 0 ){
			return;
		}
		if( tickerLabel!=null && tickerLabelCount < tickerLabel.length &&
			tickerLabel[tickerLabelCount] != null &&
			!tickerLabel[tickerLabelCount].equals("") ){ 
			s.setString(tickerLabel[tickerLabelCount]);
		}
		tickerLabelCount++;

		// draw the label
		if (showText) {
			s.draw(g, centerLabels);
		}
		if ( s.str.equals("") ) {
			return;
		}

		if ( initMinMax ) {
			minp.x = s.minx;
			minp.y = s.miny;
			maxp.x = s.maxx;
			maxp.y = s.maxy;
			initMinMax = false;
		} else {
			if ( s.minx < minp.x )
				minp.x = s.minx;
			if ( s.miny < minp.y )
				minp.y = s.miny;
			if ( s.maxx > maxp.x )
				maxp.x = s.maxx;
			if ( s.maxy > maxp.y )
				maxp.y = s.maxy;
		}
	}

	/**
	 * angle is in radians. The label position is rotated about (cx, cy) at its distance from that
	 * centre, then moved by the radar offsets. Placement follows 10-degree bands: near 90, 180 and
	 * 270 give 1, 2 and 3, and the ranges between give 0. Example: angle π/2 rounds to 90, so
	 * placement is 1. Angles within 10 degrees of 0 or 360 keep their placement.
	 */
	public void drawLabel(CGraphics g, int i, double angle, int cx, int cy) {
		if (angle == 0) {
			drawLabel(g, i, maxp, minp);
			return;
		}
		CString s = label[i];
		double y = (double) (s.pos.y - cy);
		double x = (double) (cx - s.pos.x);
		double len = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
		double angle1 = angle - Math.atan(x / y);
		s.pos.x = cx + (int) (Math.sin(angle1) * len) - radarXOffset;
		s.pos.y = cy + (int) (Math.cos(angle1) * len) + radarYOffset;
		// label placement depends on the angle range
		int angle_deg = (int) Math.rint(angle * 180 / Math.PI);
		int d = 10;// degrees tolerance
		if (angle_deg > 0 + d && angle_deg < 90 - d) {
			label[i].placement = 0;
		}
		if (angle_deg >= 90 - d && angle_deg <= 90 + d) {
			label[i].placement = 1;
		}
		if (angle_deg > 90 + d && angle_deg < 180 - d) {
			label[i].placement = 0;
		}
		if (angle_deg >= 180 - d && angle_deg <= 180 + d) {
			label[i].placement = 2;
		}
		if (angle_deg > 180 + d && angle_deg < 270 - d) {
			label[i].placement = 0;
		}
		if (angle_deg >= 270 - d && angle_deg <= 270 + d) {
			label[i].placement = 3;
		}
		if (angle_deg > 270 + d && angle_deg < 360 - d) {
			label[i].placement = 0;
		}
		drawLabel(g, i, maxp, minp);
	}

	public abstract void drawLine(CGraphics g, int x1, int y1, int index, Point3D[] ptArray);
	public abstract void drawLine(CGraphics g, int x1, int y1, int x2, int y2);
	public abstract void draw3DSubTickers(CGraphics g);
	/**
	 * Mirrors desPt through startPt: start 10 and dest 4 give 16.
	 */
	protected int calcOppositePt(int startPt, int desPt){
		return startPt + (startPt-desPt);
	}
	public abstract boolean select(CGraphics g, int mousex, int mousey);

	/**
	 * True when CString.selectStrings finds a label under the mouse.
	 */
	public final boolean selectLabel(CGraphics g, int mousex, int mousey) {
		return CString.selectStrings(g, mousex, mousey, label) != null;
	}

	public final String getSelectedLabel(CGraphics g, int mousex, int mousey) {
		return CString.selectStrings(g, mousex, mousey, label).str;
	}

	/**
	 * Copies display settings into n and returns it. The label and tickerLabel arrays are shared
	 * by reference, not duplicated. Axis, values, points, tickerH, centerLabels and reverseSide in
	 * n stay as they were.
	 */
	public final Ticker copy(Ticker n) {
		n.label = label;
		n.tickerLabel = tickerLabel;
		n.showline = showline;
		n.showText = showText;
		n.tickerInward = tickerInward;
		n.color = color;
		n.label_color = label_color;
		n.font = font;
		n.angle = angle;
		n.twidth = twidth;
		n.displacement = displacement;
		n.onTop = onTop;
		n.topY = topY;
		n.automatic = automatic;
		return n;
	}

	public final void setTickerColor(Color color) {
		this.color = color;
	}

	/**
	 * Recolors existing labels as well as any built later by modify.
	 */
	public final void setLabelColor(Color l_color) {
		this.label_color = l_color;
		if ( label != null ) {
			for( CString element : label ) {
				element.setColor(this.label_color);
			} 
		}
	}
	/**
	 * Scans from the end for the last point whose x is at most x and returns its value, so points
	 * are expected in ascending x. With x values 10, 20, 30, x 25 gives name[1] and x 5 gives
	 * null.
	 */
	public final Object getGLBound(int x) {
		int i;
		for (i = point.length - 1; i >= 0 && point[i].x > x; --i);
		if (i <= -1) {
			return null;// all points are out of bounds
		} else {
			return name[i];
		}
	}
	/**
	 * Returns the value of the first point whose x is at least x. With x values 10, 20, 30, x 25
	 * gives name[2] and x 35 gives null.
	 */
	public final Object getLUBound(int x) {
		int i;
		for (i = 0; i < point.length && point[i].x < x; ++i);
			if (i >= point.length) {
				return null;// all points are out of bounds
			} else {
				return name[i];
			}
	}

}
