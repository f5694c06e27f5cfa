/*
 * Lays out and paints a chart annotation: one or more text lines, optional per-line symbols, a
 * background area and a border area, anchored either to a reference object or to a fixed window
 * fraction. Text is resolved through the chart's value table and split into lines by setText. It
 * is then measured once in initialize (widths, heights, delta, then overall size) and cached
 * behind the init flag. Most changes to text, font, angle or chart clear that flag, so the next
 * draw or size query measures again. Each draw recomputes window positions through setAbsPosition
 * and getXY before painting, and write and readCAnnotation share one field order, with version
 * checks deciding which optional fields are present.
 */
package sellerio.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.awt.RotateText;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataOutput;
import sellerio.util.IAnnotation;
import sellerio.util.IReferenceObj;
import sellerio.util.Point_2D;
import sellerio.util.Position;
import sellerio.util.internal.IOUtil;

public class CAnnotation implements IAnnotation 
{

    private static final Logger LOGGER = Logger.getLogger(CAnnotation.class.getName());
	/**
	 * When null, relativePos is an absolute window fraction and isVisible skips the chart's
	 * doDrawAnnotation switch; otherwise relativePos is added to this object's reference position.
	 */
	IReferenceObj refObj = null;
	public boolean visible = true; 
						
	// position in relative coordinate 0 ~ 1
	public Point_2D relativePos;	// offset from the reference position,
						 	// or absolute position if there is no reference object
	public Point_2D pos; 		// window position, derived from the reference
							// position and relativePos

	public Font font;		// handle java font
	/**
	 * Angles where (fontangle + 90) % 180 is 0, such as 90, lay the lines side by side; all others
	 * stack them. Angles that are not multiples of 180 are measured through RotateText.
	 */
	public int fontangle;	    	// angle of the font
	public Color fontcolor;	    // java Color  
						
	/**
	 * Both set by setAnnotationSize from maxwidth, maxheight, w and the line count.
	 */
	public int height; 
	public int width;	// size of the annotation in window pixels
						
	Chart chart;
						
	public Area area;	// rectangle for the background
	public Area framearea;	// rectangle for the frame line

	private int startx;    	// first letter's position
	private double starty;
	/**
	 * Besides measuring text, w sets the margins, the symbol column width and the symbol size.
	 */
	private int w;         	// character width of this font (char width of 'A') 
	private double t;       	// step between two text lines
	private int len;       	// number of lines
	/**
	 * Cleared by the text, font, angle and chart setters; while false, draw and the relative size
	 * getters measure again before use.
	 */
	private boolean init = false;       // has been initialized		
	String[] originalText;  // annotation lines as set by the user
	String[] text;          // tokenized original text lines        
	int[] shape;            // symbol shape per line, -1 : no symbol
	Color[] color;          // color for each shape
	private int[] valueShape;   // shape list per value, as set by the user
	private Color[] valueColor; // color list per value, as set by the user
	private int[] tokenShape;   // last per-line shape list built by setText
						
	/**
	 * Symbols for the stacked layout, one slot per text line, null where the line's shape is -1;
	 * left null when margins are skipped or no shape list exists.
	 */
	Point3D []symbol;       // line symbol
						
	public CString[] textCString;
						
	/**
	 * Extra padding added above and below the background for rotated text, set by setDelta; 0 for
	 * angles that are multiples of 180.
	 */
	private int delta;
	/**
	 * Corner of the box in window pixels, recomputed by setAbsPosition on each draw.
	 */
	private int ypos;
	private int xpos;
	/**
	 * Offsets applied in draw to the background and border rectangles only; text and symbols keep
	 * the positions setAbsPosition gives them.
	 */
	private int xShift;
	private int yShift;

	/**
	 * Widest and tallest text line in pixels; for stacked lines with a shape list, maxwidth also
	 * includes a 2*w symbol column.
	 */
	private int maxwidth;
	private int maxheight;

	public Object selectedObj;
	/**
	 * Drops the left margin and the symbols; setText sets it when no shape list is given or every
	 * shape is -1 or 7, outside the old-version mode.
	 */
	private boolean skipMargin;

    /**
     * Static, so it applies to every annotation laid out afterwards; in this class only
     * setAddLeftMargin changes it, and only to true.
     */
    private static boolean oldVersion = false;

    public static void setAddLeftMargin()
    {
    	oldVersion = true;
    }

    /**
     * Delegates with a null array, which leaves a single empty line, then replaces it with the
     * given string as one line.
     */
    public CAnnotation(Chart chart, IReferenceObj refObj, String text)
    {
    	this(chart, refObj, (String[]) null);
    	setValue(text);
    }

    public CAnnotation(Chart chart, IReferenceObj refObj, String[] text)
    {
    	this(chart, refObj, text, null, null);
    }

    /**
     * The shape and color arrays are kept as given and expanded per tokenized line later by
     * setText; when non-null they need at least one entry per text line. Background and border
     * start hidden, and the annotation starts at relative position (0, 0).
     */
    public CAnnotation(Chart chart, IReferenceObj refObj, String[] text, int[] shape, Color[] color)
    {
		skipMargin = false;
        xShift = 0;
    	yShift = 0;
		this.chart = chart;
		this.refObj = refObj;

		this.shape = shape;
		this.color = color;
		setValues(text);
		
		Font oldDefaultFont = new Font("TimesRoman", Font.PLAIN, 10);
		Font newDefaultFont = new Font("Dialog", Font.PLAIN, 8);
		// QbUtil picks one of the two candidate fonts as the default.
		font = QbUtil.getDefaultFont(oldDefaultFont, newDefaultFont);

		fontangle = 0;
		fontcolor = Color.black;

		area = chart.newArea();
		area.drawArea = false;
		area.areaColor = Color.lightGray;
		framearea = chart.newArea();
		framearea.drawArea = false;
		framearea.drawBorder = false;

		relativePos = new Point_2D(0.0f, 0.0f);
		pos = new Point_2D();  
	}

    /**
     * A shallow copy: arrays, fonts, areas, chart and reference object are shared with the
     * original.
     */
    public synchronized Object clone()
    {
		try
        {
			return super.clone();
		}
        catch (CloneNotSupportedException e)
        {
			LOGGER.log(Level.SEVERE, "Clone not supported", e);
            throw new InternalError();
		}
	}

	/**
	 * Gives the copy its own background and border areas made by the new chart, so later changes
	 * to them stay apart; every other reference, including chart and refObj, is still shared with
	 * this annotation.
	 */
	CAnnotation copy(Chart newChart)
    {
		CAnnotation newAnno = (CAnnotation) clone();
		newAnno.area = newChart.copyArea(area);
		newAnno.framearea = newChart.copyArea(framearea);
		return newAnno;
	}

	/**
	 * Returns a new array of the same length, each line replaced by the chart value table's
	 * run-time value for it.
	 */
	private String[] getRunTimeValue(String[] target)
    {
		String[] temp = new String[target.length];
		for (int i = 0; i < target.length; i++) {
			temp[i] = chart.valueTable.getRunTimeValue(target[i]);
		}
		return temp;
	}

	/**
	 * Splits each run-time line into tokens with CString.tokenizer and returns them as one flat
	 * list, rebuilding shape and color to match. The first token of an input line keeps that
	 * line's shape, further tokens get 7, and every token gets its input line's color. For
	 * example, with shape {3, 5}, a first line splitting into two tokens and a second into one,
	 * shape becomes {3, 7, 5}. Shape and color are indexed by input line, so when non-null they
	 * need value.length entries.
	 */
	private String[] setText(String[] value)
    {
    	Vector<String> textBuffer = new Vector<String>();
    	Vector<Color> colorBuffer = new Vector<Color>();
    	Vector<Integer> shapeBuffer = new Vector<Integer>();
    	// If shape is still the expanded list left by the previous call, go back to the user's
    	// lists so a second call does not expand an already expanded list; otherwise the current
    	// lists become the user's.
    	if (shape != null && shape == tokenShape)
    	{
    		shape = valueShape;
    		color = valueColor;
    	}
    	else
    	{
    		valueShape = shape;
    		valueColor = color;
    	}

    	// When every shape is -1 or 7, the symbol column and left margin are dropped.
    	if(oldVersion != true && shape!=null)
    	{
	    	boolean removeGap = true;
	    	for (int element : shape)
            {
				if ((element != -1) && (element != 7))
                {
					removeGap = false;
					break;
				}
			}
	    	if (removeGap)
            {
				skipMargin = true;
			}
    	}

        for (int i = 0; i < value.length; i++)
        {
        	String[] list = CString.tokenizer(value[i], true); 
        	for ( int j = 0; j < list.length; j++)
        	{
        		textBuffer.addElement(list[j]);
        		// Without a shape list: in old-version mode the first token allocates shape filled
        		// with -1, so later tokens take the else branch; otherwise shape stays null,
        		// skipMargin is set, and the buffered shapes and colors are discarded below.
        		if(shape == null)
        		{  
        			//by default do not display shape for legend lines
        			if(oldVersion == true)
    				{
        				shape = new int[value.length];
        				for(int k = 0; k < shape.length; k++)
        				{
        					shape[k] = -1;
        				}
    				}
        			else
        			{
        				skipMargin = true;    				
        			}
           			shapeBuffer.addElement(new Integer(7));
        			colorBuffer.addElement((color == null) ? Color.black : color[i]);

        		}
        		else
        		{
	        		// Only the first token of a line carries the line's symbol; continuation
	        		// tokens get 7.
	        		if(j == 0)
	        		{
	        			shapeBuffer.addElement(new Integer(shape[i]));
	        		}
	        		else
	        		{
	        			 shapeBuffer.addElement(new Integer(7));
	        		}
	        		colorBuffer.addElement((color == null) ? Color.black : color[i]);
        		}        		  
        	}
        }
        String[] textList = new String[textBuffer.size()];
        // Token-length arrays replace shape and color only when a shape list exists; with none,
        // shape stays null and color is left unchanged.
        if(shape!=null)
        {
        	shape = new int[shapeBuffer.size()];
        	color = new Color[colorBuffer.size()];
        }

        for(int i = 0; i < textBuffer.size(); i++)
        {
        	textList[i] =textBuffer.elementAt(i);
        	if(shape!=null)
        	{
	        	shape[i] =shapeBuffer.elementAt(i).intValue();
	        	color[i] = colorBuffer.elementAt(i);
        	}
        }

		// Remembered so the next call can tell this expanded list from a user-supplied one by
		// identity.
		tokenShape = shape;
		return textList;
	}

	/**
	 * Forces the next draw or size query to run the full measurement again.
	 */
	void invalidate()
    {
		init = false;
	}

    /**
     * A reference pointing at the old chart itself is moved to the new chart so the annotation
     * stays anchored to its owner.
     */
    void setChart(Chart chart)
    {
        if (refObj == this.chart)
            refObj = chart;
        
        this.chart = chart;
        init = false;
    }

    
    /**
     * Copies the list so later changes to the caller's array do not reach this annotation; null
     * means no shape list.
     */
    private void setShapeList(int[] shapeList)
    {
        if (shapeList == null)
        {
        	shape = null;
        	return;
        }
    	shape = new int[shapeList.length];
    	for (int i = 0; i < shapeList.length; i++)
        {
    		shape[i] = shapeList[i];
    	}
    }
    
    private void setColorList(Color[] colorList)
    {
        if (colorList == null)
        {
        	color = null;
        	return;
        }
        
    	color = new Color[colorList.length];
    	for (int i = 0; i < colorList.length; i++)
        {
    		color[i] = colorList[i];
    	}
    }

	/**
	 * Joins the lines as set by the user with '\n', e.g. {"a", "b"} gives "a\nb"; null when there
	 * are no lines.
	 */
	public String getOriginalValue()
    {
		int size  = (originalText == null ? 0 : originalText.length);
		if (size == 0)
			return null;
		if (size == 1)
			return originalText[0];
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size - 1; i++)
        {
			sb.append(originalText[i]);
			sb.append('\n');
		}
		sb.append(originalText[size - 1]);
		return sb.toString();
	}

	/**
	 * Same join over the tokenized run-time lines, which exist only after initialize has run;
	 * before that it returns null.
	 */
	public String getValue()
    {
		int size  = (text == null ? 0 : text.length);
		if (size == 0)
			return null;
		if (size == 1)
			return text[0];
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size - 1; i++)
        {
			sb.append(text[i]);
			sb.append('\n');
		}
		sb.append(text[size - 1]);
		return sb.toString();
	}

    /**
     * Replaces all lines with one; null stores a single empty line and leaves init as it was.
     */
    public void setValue(String value)
    {
        if (value == null)
        {
            originalText = new String[]{""};
            return;
        }
        originalText = new String[]{value};
        init = false;
    }

    /**
     * Returns the stored array itself, so changes to it reach this annotation without clearing
     * init.
     */
    @Override
    public String[] getValues()
    {
		return originalText;
	}

    /**
     * Stores the caller's array, not a copy.
     */
    public void setValues(String[] value)
    {
        if (value == null)
        {
            originalText = new String[]{""};
            return;
        }                
        originalText = value;
        init = false;
    }

	public void setVisible(boolean visible)
    {
		this.visible = visible;
	}

	/**
	 * Without a reference object only the own flag and text matter; with one, the chart-wide
	 * doDrawAnnotation switch and the reference's visibility must also hold.
	 */
	@Override
	public boolean isVisible()
    {
		boolean value = visible && originalText != null;
		if (refObj == null)
			return value;
		return chart.doDrawAnnotation && value && refObj.isVisible();
	}

	public IReferenceObj getReferenceObject()
    {
		return refObj;
	}

	public void setReferenceObject(IReferenceObj refObj)
    {
		this.refObj = refObj;
	}

    /**
     * Before the first measurement (textCString null) this only marks the layout stale; afterwards
     * it recomputes positions at once, with a null Graphics that setAbsPosition treats as not
     * Flash.
     */
    @Override
	public void setRelativePosition(Point_2D relativePos)
    {
		this.relativePos = relativePos;
        if (textCString == null)
            init = false;
        else
            setAbsPosition(null);
	}

	/**
	 * Returns a copy so callers cannot move the annotation by editing the result.
	 */
	public Point_2D getRelativePosition()
    {
		return new Point_2D(relativePos.x, relativePos.y);
	}

	/**
	 * Measures first if needed, then gives pixel width as a window fraction: width 120 in a
	 * 600-pixel window gives 0.2.
	 */
	public float getRelativeWidth()
    {
		initialize();
		return (float) width / chart.winWidth;
	}

	/**
	 * Size follows from text and font, so this setter throws NoSuchMethodError.
	 */
	public void setRelativeWidth(float width)
    {
		throw new NoSuchMethodError();
	}

	public float getRelativeHeight()
    {
		initialize();
		return (float) height / chart.winHeight;
	}

	public void setRelativeHeight(float height)
    {
		throw new NoSuchMethodError();
	}

	/**
	 * Uses getXY, so the fraction reflects the clamped pixel position: x 598 in a 600-pixel window
	 * gives about 0.997.
	 */
	public Position getPosition()
    {
		Point_2D pos = getXY();
		return new Position(pos.x / chart.winWidth, pos.y / chart.winHeight);
	}

	/**
	 * Turns an absolute window fraction into relativePos; with a reference at (0.3, 0.1), newPos
	 * (0.5, 0.4) becomes offset (0.2, 0.3).
	 */
	public void setPosition(Position newPos)
    {
        if (refObj == null)
        {
            Point_2D relativePos = new Point_2D(newPos.getX(), newPos.getY());
            setRelativePosition(relativePos);
        }
        else
        {
            Position refPos = refObj.getReferencePosition();
            Point_2D relativePos = new Point_2D(newPos.getX() - refPos.getX(), newPos.getY() - refPos.getY());
            setRelativePosition(relativePos);
        }		
	}

    public boolean isBorderVisible()
    {
        return framearea.drawBorder;
    }

    public void setBorderVisible(boolean b)
    {
        framearea.drawBorder = b;
    }

    public Color getBorderColor()
    {
        return framearea.areaColor;
    }

    public void setBorderColor(Color c)
    {
        framearea.areaColor = c;
    }

    public int getBorderThickness()
    {
        return framearea.depth;
    }

    public void setBorderThickness(int x)
    {
        framearea.depth = x;
    }

    public boolean isBackgroundVisible()
    {
        return area.drawArea;
    }

    public void setBackgroundVisible(boolean b)
    {
        area.drawArea = b;
    }

    public Color getBackgroundColor()
    {
        return area.areaColor;
    }

    public void setBackgroundColor(Color c)
    {
        area.areaColor = c;
    }

	public int getAppearance()
    {
		return area.appearance;
	}

	/**
	 * The border follows whenever the new or the current border appearance is 4, so it enters and
	 * leaves appearance 4 together with the background.
	 */
	public void setAppearance(int x)
    {
		area.appearance = x;
		// change frame area appearance as well
		if ((x == 4) || (framearea.appearance == 4))
			framearea.appearance = x;
	}

	public int getCutCornerWidth()
    {
		return area.getCutCornerWidth();
	}

	/**
	 * Applied to both areas so the border outline keeps the background's cut corners.
	 */
	public void setCutCornerWidth(int x) 
    {
		area.setCutCornerWidth(x);
		framearea.setCutCornerWidth(x);
	}

	public int getDepth()
    {
		return area.depth;
	}

	public void setDepth(int x)
    {
		area.depth = x;
	}
	
    /**
     * Computes the box corner (xpos, ypos), each line's text position and, in the stacked layout,
     * the symbol points, from the clamped anchor returned by getXY. Runs only when visible, and
     * relies on the measurements from initialize.
     */
    private void setAbsPosition(Graphics g)
    {
		if (!isVisible())
			return;
		
		boolean skipMargin = this.skipMargin;
		// The left margin is kept after all when a background is drawn, unless g is an
		// IFlashGraphics; a null g counts as not Flash.
		if( skipMargin == true && 
				(g == null ||  (g != null 
				&&  (!(g instanceof IFlashGraphics)))) 
				  && area.drawArea == true) 
		{
			skipMargin = false;
		}
        symbol = null;
        pos = getXY();
        int x = (int) pos.x;
        int y = (int) pos.y;

		// Side-by-side layout: lines are placed left to right, maxwidth apart, all at one height.
		if ((fontangle + 90) % 180 == 0)// horizontal
        {                                
			if (!chart.isReferenceAtTop())
            {
				// Centred horizontally on the anchor: x 300 and width 120 give xpos 240 and, with
				// w 8 and a margin, startx 242.
				xpos = x - width / 2;
				ypos = y;
				if(skipMargin == true)
				{
					startx = xpos;
				}
				else
				{
					startx = xpos + (int) (w / 4.0);
				}
				starty = y + height / 2;
			}
            else
            {
				xpos = x;
				// With the reference at the top, y is mirrored against the window height:
				// winHeight 400, y 100 and height 50 give ypos 250.
				ypos = chart.winHeight - y - height;
				if(skipMargin == true)
				{
					startx = xpos;
				}
				else
				{
					startx = xpos + (int) (w / 4.0);
				}
				starty = ypos + height / 2;
			}
			t = maxwidth;
			for (int i = 0; i < len; i++) {
				textCString[i].setpos(new Point3D(startx, (int) starty));
				startx = (int) (startx + t);
			}

		}
        else
        {
			if (!chart.isReferenceAtTop())
            {
				xpos = x;
				ypos = y - height / 2;
				if(skipMargin == true)
				{
					startx = xpos;
				}
				else
				{
					// Centres the symbol column plus text inside width; since width is maxwidth +
					// 2*w, this offset is w. With w 8 and 60-pixel text with shapes, maxwidth 76
					// and width 92 put startx at xpos + 8, the symbol centre at xpos + 12 and the
					// text at xpos + 24.
					startx = xpos + (int) ((width - (2 * w + maxwidth)) / 2.0 + w); 
				}
				// starty begins half a line inside one end of the box; each following line
				// subtracts maxheight from it.
				starty = y + height / 2 - maxheight / 2;
			}
            else
            {
				xpos = x;
				ypos = chart.winHeight - y - height;
				if(skipMargin == true)
				{
					startx = xpos;
				}
				else
				{
					startx = xpos + (int) ((width - (2 * w + maxwidth)) / 2.0 + w); 	
				}
				starty = ypos + height - maxheight / 2;
			}

			t = maxheight;
			// Symbol size is half the character width less 3, floored at 0: w 12 gives 3, w 4
			// gives 0.
			int ptSize = (int)(((double)w/2.0)-3.0);
			if(ptSize <0)
			{
				ptSize = 0;
			}

			// Symbols need both a kept margin and a shape list; shape and color are indexed per
			// tokenized line, which setText builds to the token count.
			if(skipMargin != true && shape != null)
			{
				symbol = new Point3D[len];
				for(int i = 0; i < len; i++)
				{
					if(shape[i] != -1)
					{
						symbol[i] = new Point3D(startx + w/2, (int)starty, color[i],shape[i],ptSize);
					}
					else
					{
						symbol[i] = null;
					}
					// Text starts two character widths right of startx, past the symbol column.
					textCString[i].setpos(new Point3D(startx + 2*w, (int) starty));
					starty = starty - t; 
				}
			}
			else
			{  
				for (int i = 0; i < len; i++)
            	{
					textCString[i].setpos(new Point3D(startx, (int) starty));
					starty = starty - t;
				}
			}
		}

	}

	/**
	 * Converts fractions to pixels, truncating without a reference and rounding with one, then
	 * pulls any point on or beyond a window edge 2 pixels inside: relative x 1.0 in a 600-pixel
	 * window gives 598, and 0 or less gives 2.
	 */
	private Point_2D getXY()
    {
        int x, y;
        if (refObj == null)
        {
            x = (int)(chart.winWidth * relativePos.x);
            y = (int)(chart.winHeight * relativePos.y);
		}
        else
        {
            Position refPos = refObj.getReferencePosition();
            x = (int)Math.rint(chart.winWidth * (refPos.getX() + relativePos.x));
            y = (int)Math.rint(chart.winHeight * (refPos.getY() + relativePos.y));
		}
        // keep the position inside the window
        if (x <= 0)
        {
			x = 2;
		}
        else if (x >= chart.winWidth)
        {
			x = chart.winWidth - 2;
		}
        
		if (y <= 0)
        {
			y = 2;
		}
        else if (y >= chart.winHeight)
        {
			y = chart.winHeight - 2;
		}
        return new Point_2D(x, y);
	}

    /**
     * Measures outside painting with a temporary 500 by 500 CGraphics on the chart component and
     * no underlying Graphics.
     */
    private void initialize() 
    {
		CGraphics tempGraphics = new CGraphics(null, chart.component, 500, 500, null);
		initialize(tempGraphics); 
    } 

    /**
     * Order matters: setText must run before len is read, fm and w before the width and delta
     * steps, and both max sizes before setAnnotationSize. Invisible or already measured
     * annotations return at once; an empty line list returns without setting init, so the work
     * repeats on the next call.
     */
    public void initialize(CGraphics g)
    {
		if (!isVisible() || init)
			return;

        text = setText(getRunTimeValue(originalText));
        len = text.length; 
        if (len == 0)
        {
			return;
		}
                
        // Metrics come from the font as resized for the viewer; the width of 'A' becomes the unit
        // for margins and symbols.
        fm = g.component.getFontMetrics(QbUtil.resizeViewerFont(font, chart.isAdjustFont()));
        w = fm.charWidth('A');		
		textCString = new CString[len];
		for (int i = 0; i < len; i++)
        {
			textCString[i] = new CString(text[i], font, null, fontcolor, 2, fontangle, true);

		}
        setMaxWidth(g);
        setMaxHeight(g);
       	setDelta(g);      
        setAnnotationSize();
		init = true;
	}

    /**
     * Paints background, border, symbols, then text, so text lands on top. The rectangles extend
     * delta above and below the measured box and are moved by xShift and yShift: ypos 50, height
     * 40 and delta 6 span y 44 to 96 before the shift.
     */
    public void draw(CGraphics g)
    {
        if (!isVisible())
        {
            return;
        }
                
        if (!init)
        {
            initialize(g);
        }

        setAbsPosition(g.g);
		int h = ypos + height + delta;

        area.setpos(xpos - xShift, ypos - delta + yShift, xpos + width - xShift, h + yShift);
        framearea.setpos(xpos - xShift, ypos - delta + yShift, xpos + width - xShift, h + yShift);

        area.draw(g,area,null,true,area);
        framearea.draw(g);
                
		if(symbol != null)
		{
			for(Point3D element : symbol)
			{
				if(element != null)
				{
					element.drawPt(g);
				}
			}
		}
		
        // the annotation lines are already tokenized, so tokenizing is
        // switched off while drawing them
		CString.setTokenizerEnabled(false);
		CString.drawCStrings(g, textCString);
		CString.setTokenizerEnabled(true);
    }
	
	public Font getFont() 
    {
		return this.font;
	}

	public int getAngle() {
		return fontangle;
	}
	
	public void setColor(Color color)
    {
		setfontColor(color);
	}  

	/**
	 * Updates the existing strings in place and leaves init alone.
	 */
	public void setfontColor(Color color)
    {
        fontcolor = color;
        if (textCString != null)
        {
            int size = textCString.length;
            for (int i = 0; i < size; i++)
            {
                textCString[i].setColor(color);
            }
        }
    }
                                
	public Color getColor()
    {
		return getfontColor();
	}

	public Color getfontColor()
    {
		return fontcolor;
	}
	
	/**
	 * Clears init because new font metrics change every size.
	 */
	public void setFont(Font font)
    {
		this.font = font;
		init = false;
	}

	public void setFont(Font font, int angle)
    {
		this.font = font;
		fontangle = angle;
		init = false;
	}
	
	public void setAngle(int angle)
    {
		fontangle = angle;
		init = false;
	}

	/**
	 * Replaces the background area outright; its position is set again on the next draw.
	 */
	public void setBackground(Area area)
    {
		this.area = area;
	}
	
	public Area getBackground() {
		return area;
	}

	public void setBorder(Area area)
    {
		framearea = area;
	}
	
	public Area getBorder()
    {
		return framearea;
	}

    /**
     * Metrics of the resized font, set by initialize; the unrotated branch of setMaxWidth reads
     * it.
     */
    FontMetrics fm;
    /**
     * For rotated angles each line gets a RotateText, stored on its CString, whose width is taken;
     * otherwise plain string width from fm is used. Chart flags come from the graphics' chart when
     * present, else from this annotation's chart. Stacked layouts with a shape list add a 2*w
     * symbol column.
     */
    private void setMaxWidth(CGraphics g)
    {
    	maxwidth = 0;
        if (fontangle % 180 != 0)
        {
            for (int i = 0; i < len; i++)
            {
            	String runTimeValue = textCString[i].str;            	
            	boolean isJ2DRotate = false;
                boolean isAdjustFont = false;
            	if(g.chart != null)
            	{
            		isJ2DRotate = g.chart.isJ2DRotateEnabled();
            		isAdjustFont = g.chart.isAdjustFont();
            	}
            	else
            	{
            		isJ2DRotate = chart.isJ2DRotateEnabled();
            		isAdjustFont = chart.isAdjustFont();
            	}
            	
            	textCString[i].rText = new RotateText(runTimeValue, g.component, 0, 0, fontangle, isJ2DRotate, isAdjustFont);
                RotateText rText = textCString[i].rText;                
                rText.setFont(font);
                rText.setColor(fontcolor);
                rText.prepareImage(g.g);
                int temp = rText.getWidth();
                if (temp > maxwidth)
                {
                    maxwidth = temp;
                }                
            }
        }
        else
        {
            for (int i = 0; i < len; i++)
            {
            	int temp = fm.stringWidth(text[i]);
                if (temp > maxwidth)
                {
                	maxwidth = temp;
                }
            }
        }
        if(shape!=null)
        {
        	if((fontangle + 90) % 180 != 0)
        	{
        		maxwidth = maxwidth + 2*w;
        	}
        }
    }

    /**
     * Rotated angles build each line's RotateText again, replacing the one from setMaxWidth, and
     * take the tallest; unrotated text uses the font's line height for every line.
     */
    private void setMaxHeight(CGraphics g)
    {
    	maxheight = 0;
        if (fontangle % 180 != 0) 
        {
            for (int i = 0; i < len; i++)
            {
            	String runTimeValue = textCString[i].str;
            	boolean isJ2DRotate = false;
                boolean isAdjustFont = false;
            	if(g.chart != null)
            	{
            		isJ2DRotate = g.chart.isJ2DRotateEnabled();
            		isAdjustFont = g.chart.isAdjustFont();
            	}
            	else
            	{
            		isJ2DRotate = chart.isJ2DRotateEnabled();
            		isAdjustFont = chart.isAdjustFont();
            	}
            	
            	textCString[i].rText = new RotateText(runTimeValue, g.component, 0, 0, fontangle, isJ2DRotate,isAdjustFont);
                RotateText rText = textCString[i].rText;
                rText.setFont(font);
                rText.setColor(fontcolor);
                rText.prepareImage(g.g);

                int temp = rText.getHeight();
                if (temp > maxheight)
                {
                	maxheight = temp;
                }               
            }
        } 
        else
        {
            maxheight = fm.getHeight();
        }
    }

    /**
     * For rotated text, delta is half the gap between the rotated height of "H" and the width of
     * 'A': height 20 and width 8 give 6.
     */
    private void setDelta(CGraphics g)
    {
    	if (fontangle % 180 != 0)
        {
            boolean isJ2DRotate = false;
            boolean isAdjustFont = false;
            if(g.chart != null)
            {
        		isJ2DRotate = g.chart.isJ2DRotateEnabled();
        		isAdjustFont = g.chart.isAdjustFont();
            }
            else
            {
    			isJ2DRotate = chart.isJ2DRotateEnabled();
        		isAdjustFont = chart.isAdjustFont();
            }
        	RotateText rText = new RotateText("H", g.component, 0, 0, fontangle,isJ2DRotate,isAdjustFont );
            rText.setFont(font);
            rText.prepareImage(g.g);
            delta = (rText.getHeight() - g.getFontMetrics(QbUtil.resizeViewerFont(font, chart.isAdjustFont())).charWidth('A'))/2; 
        }
        else
        {
        	delta = 0;
        }
   
    }
    

    /**
     * Side by side: height is one line plus 2*w and width is len * maxwidth. Stacked: height is
     * len lines plus a quarter line, so 3 lines of 12 give 39, and width adds a 2*w margin to
     * maxwidth.
     */
    private void setAnnotationSize()
    {
        if ((fontangle + 90) % 180 == 0)
        {// horizontal
            height = maxheight + 2*w;
            width = len * maxwidth;
        }
        else
        { // vertical
            height = (int) (len * maxheight + 0.25 * maxheight);
            width = maxwidth + 2*w;
        }
    }

    /**
     * Searches the chart's annotation set first, then annotations attached to data lines; null
     * when neither hits.
     */
    public static CAnnotation select(CGraphics g, int x , int y)
    {
    	Chart chart = g.chart;
    	CAnnotation target = null;
    	if ((target = chart.annotationSet.select(g,x,y)) != null)
    	{
    		return target;
    	}
    	if ((target = chart.dataLineSet.selectAnnotation(g,x,y))!= null)
    	{
    		return target;
    	}
    	return target;
    }
    
    /**
     * Hit order is text, then background, then border, so text over the background wins; the hit
     * is kept in selectedObj and named in chart.targetName. Invisible annotations return null and
     * leave selectedObj as it was.
     */
    Object selectPart(CGraphics g, int x, int y)
    {
        if (isVisible())
        {
            selectedObj = null;
    		if ((selectedObj = selectText(g, x, y)) != null)
    		{
    			chart.targetName = "annotation text";
    			return selectedObj;
    		}
    		if ((selectedObj = selectBackground(g, x, y)) != null)
    		{
    			chart.targetName = "annotation background";
    			return selectedObj;
    		}
    		if ((selectedObj = selectBorder(g,x,y)) != null)
    		{
    			chart.targetName = "annotation border";
    			return selectedObj;
    		}
        }
        return null;
    }

    private Area selectBorder(CGraphics g, int x, int y)
    {
    	return framearea.borderSelect(g,x,y)?framearea:null;
    }

    private CString selectText(CGraphics g, int x, int y)
    {
        return CString.selectStrings(g, x, y, textCString);
    }

    private Area selectBackground(CGraphics g, int x, int y)
    {
        return area.select(g, x, y)?area:null;
    }

    /**
     * Field order here must match readCAnnotation exactly. The leading 0 marks a CAnnotation, a
     * shape length of -1 stands for no list, and the two shifts go through VersioningDataOutput
     * tagged 6611, so dout must be one or the cast throws ClassCastException.
     */
    void write(DataOutput dout) throws IOException
    {
    	dout.writeInt(0); // magic number
        // to indicate that the referenced obj may be a null object
    	dout.writeBoolean(refObj != null); 
        int nText = (originalText == null ? 0 : originalText.length);
        dout.writeInt(nText);
        for (int i = 0; i < nText; i++)
        {
            IOUtil.writeString(dout, originalText[i]);
        }
        dout.writeBoolean(visible);
        dout.writeFloat(relativePos.x);
        dout.writeFloat(relativePos.y);
        IOUtil.writeFont(dout, font);
        dout.writeInt(fontangle);
        IOUtil.writeColor(dout, fontcolor);
        IOUtil2.writeArea(dout, area);
        dout.writeInt(area.appearance);
        dout.writeInt(area.depth);

        if (shape != null)
	        {
	        	dout.writeInt(shape.length);
	            IOUtil.writeInts(dout, shape, shape.length);
	        }
                
        else
        {
        	dout.writeInt(-1);
        }
        IOUtil.writeColorList(dout, color);
        IOUtil2.writeArea(dout, framearea);
        ((VersioningDataOutput)dout).writeInt(xShift,(short)6611);
        ((VersioningDataOutput)dout).writeInt(yShift,(short)6611);

    }
    
    /**
     * Streams of version 70 or below yield null without reading; later ones read the marker int
     * and build a CAnnotation only when it is 0.
     */
    static IAnnotation read(DataInput din, int version, Chart chart, IReferenceObj refObj)
    		throws IOException
    {
    	if (version > 70)
    	{
    		int magicNo = din.readInt();
        	if (magicNo == 0) // CAnnotation
        	{
            	return readCAnnotation(din, version, chart, refObj);
            }
    	}
        return null;    
    }
    
    /**
     * Reads the fields in write's order, with version checks: the reference flag after 71,
     * appearance and depth after 76, shape and color lists from 174 to 185 or from 190, shifts
     * from 6611. Older streams keep constructor defaults for skipped fields, and a stored
     * reference flag of false drops refObj.
     */
    private static CAnnotation readCAnnotation(DataInput din, int version, Chart chart,
    		IReferenceObj refObj) throws IOException
    {
        boolean hasRefObj = true;
        if (version > 71)
        {
            hasRefObj = din.readBoolean();
        }
        int nText = din.readInt();
        String[] text = null;
        // A count of 0 leaves text null, which the constructor turns into one empty line.
        if (nText > 0)
        {
            text = new String[nText];
            for (int i = 0; i < nText; i++)
            {
                text[i] = IOUtil.readString(din, true);
            }
        }
		CAnnotation cAnno = new CAnnotation(chart, (hasRefObj ? refObj : null), text);
		cAnno.setVisible(din.readBoolean());
		// Java evaluates arguments left to right, so x is read before y, matching write.
		cAnno.setRelativePosition(new Point_2D(din.readFloat(), din.readFloat()));
		cAnno.setFont(IOUtil.readFont(din, true));
		cAnno.setAngle(din.readInt());
		cAnno.setColor(IOUtil.readColor(din));
		// Replaces the constructor's default area, so appearance and depth below go onto the area
		// just read.
		cAnno.area = IOUtil2.readArea(din, version, chart); // area
        if (version > 76)
        {
		    cAnno.area.appearance = din.readInt();
		    cAnno.area.depth = din.readInt();
        }
        if (version >= 190 || (version >= 174 && version <= 185))
        {
    		int arrLength, tempArr[]; 
    		if ((arrLength = din.readInt()) == -1)
    		{
    			cAnno.setShapeList(null);
    		}
    		else
    		{
    			tempArr = IOUtil.readInts(din,arrLength);
    			cAnno.setShapeList(tempArr);
    		}  
        	cAnno.setColorList(IOUtil.readColorList(din));   	    	
        }
        cAnno.framearea = IOUtil2.readArea(din, version, chart); // frame area
        if (version >= 6611)
        {
            cAnno.setxShift(din.readInt());
            cAnno.setyShift(din.readInt());
        }

		return cAnno;
    }
    
	/**
	 * Lists the tokenized lines, which are empty until initialize has run.
	 */
	public String toString()
    {
		StringBuffer sb = new StringBuffer();
		sb.append("<< CAnnotation >>\n");
        int nText = (text == null ? 0 : text.length);
        for (int i = 0; i < nText; i++)
        {
			sb.append("line ").append(i).append(": ").append(text[i]).append("\n");
		}
		sb.append("visible\t= ").append(visible).append("\n");
		sb.append("font\t\t= ").append(font).append("\n");
		sb.append("fontColor\t= ").append(fontcolor).append("\n");
		sb.append("background\t= ").append(area);
		sb.append("border\t\t= ").append(framearea);
		return sb.toString();
	}

    // dial image settings do not apply to annotations
    public final void setDialBGState(boolean state)
    {
    }

    public final void setDialBGImage(URL url, String relativeURL, int option)
    {
    }

    public final void setDialBGRatio(double ratio)
    {
    }

    public final void setDialBGImage(URL url, int option)
    {
    }

    /* Getters */
    public final boolean getDialBGState()
    {
        return false;
    }

    public final URL getDialBGImageURL()
    {
        return null;
    }

    public final String getDialBGImageRelativeURL()
    {
        return null;
    }

    public final double getDialBGRatio()
    {
        return 0.0d;
    }

    /* Setters */
    public final void setDialFGState(boolean state)
    {
    }

    public final void setDialFGImage(URL url, String relativeURL, int option)
    {
    }

    public final void setDialFGRatio(double ratio)
    {
    }

    @Override
    public final void setDialFGImage(URL url, int option) {
    }

    /* Getters */
    public final boolean getDialFGState()
    {
        return false;
    }

    public final URL getDialFGImageURL()
    {
        return null;
    }

    public final String getDialFGImageRelativeURL()
    {
        return null;
    }

    public final double getDialFGRatio()
    {
        return 0.0d;
    }

	/**
	 * Gradient and 3D shading settings pass through to the background area only; the border area
	 * is untouched.
	 */
	public void setGradientEnabled(boolean b)
	{
		area.setGradientEnabled(b);
	}

	public boolean isGradientEnabled()
	{
		return area.isGradientEnabled();
	}

	public void set3DShadingEnabled(boolean b)
	{
		area.set3DShadingEnabled(b);
	}

	public boolean is3DShadingEnabled()
	{
		return area.is3DShadingEnabled();
	}

	public double getGradientStartX()
	{
		return area.getGradientStartX();
	}
	public double getGradientStartY()
	{
		return area.getGradientStartY();
	}
	public double getGradientEndX()
	{
		return area.getGradientEndX();
	}
	public double getGradientEndY()
	{
		return area.getGradientEndY();
	}
	public Color getGradientDesColor()
	{
		return area.getGradientDesColor();
	}
	public int  getGradientShade()
	{
		return area.getGradientShade();
	}
	public boolean isGradientCyclic()
	{
		return area.isGradientCyclic();
	}
	public void setGradientStartX(double x)
	{
		area.setGradientStartX(x);
	}
	public void setGradientStartY(double y)
	{
		area.setGradientStartY(y);
	}
	public void setGradientEndX(double x)
	{
		area.setGradientEndX(x);
	}
	public void setGradientEndY(double y)
	{
		area.setGradientEndY(y);
	}
	public void setGradientDesColor(Color c)
	{
		area.setGradientDesColor(c);
	}
	public void setGradientShade(int s)
	{
		area.setGradientShade(s);
	}
	public void setGradientCyclic(boolean c)
	{
		area.setGradientCyclic(c);
	}

    public int getxShift() {
        return xShift;
    }

    /**
     * Takes effect on the next draw without clearing init.
     */
    public void setxShift(int xShift) {
        this.xShift = xShift;
    }

    public int getyShift() {
        return yShift;
    }

    public void setyShift(int yShift) {
        this.yShift = yShift;
    }
}
