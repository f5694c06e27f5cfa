package sellerio.miniutil.internal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.util.StringTokenizer;

import sellerio.awt.RotateFilter;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.AffineTransformText;

/**
 * This class is used for rotating the label text in the plot.
 *
 * <p><blockquote>
 * This class is able to rotate any text to any angle specified according to 
 * Java Filter based rotate algotithm.
 * </blockquote><p>
 *
 */

public class RotateText {
    private String text;
    private Point pos;
    private Color color;
    private Component component;
    private Image rotImage;
    private Font font;
    private double angle;
    private boolean isJ2DRotate;

    /**
     * Constudtors to create a RotateText.
     * @param text the actual text to be rotated.
     * @param component the component where the text is to be drawn.
     * @param angle the angle to which the text is to be rotated.
     */
    public RotateText(String text, Component component, double angle) {
	this.text = text;
	// The angle arrives in degrees and is stored in radians.
	this.angle = angle * Math.PI / 180;
	this.component = component;
	pos = new Point(0, 0);
	color = Color.black;
        font = QbUtil.getDefaultFont( 
          new Font("TimesRoman", Font.PLAIN, 8),
          new Font("Arial", Font.PLAIN, 8) );
    }

    public void setJava2DRotateText(boolean isJ2DRotate) {
	this.isJ2DRotate = isJ2DRotate;
    }

    public boolean isJava2DRotateTextEnabled() {
	return isJ2DRotate;
    }

    /**
     * The rotated text image, or null before prepareImage has built it.
     */
    public Image getImage() {
	return rotImage;
    }

    public void setFont(Font _font) {
	font = _font;
	rotImage  = null;
    }

    public void setColor(Color _color) {
	color = _color;
	rotImage = null;
    }

    public void setPos(int x, int y) {
	pos = new Point(x, y);
    }

    /**
     * Gets the width of the rotatated text image.
     * @return the width of the rotated text.
     */
    public int getWidth() {
	return((rotImage == null)? 0: rotImage.getWidth(null));
    }

    /**
     * Gets the height of the rotatated text image.
     * @return the height of the rotated text.
     */
    public int getHeight() {
	return((rotImage == null)? 0: rotImage.getHeight(null));
    }

    /**
     * Prepare the image for text rotation.
     * @param g a graphics context.
     */
    public void prepareImage(Graphics g) {
	// In the Java 2D mode, draw renders through an affine transform, so no bitmap is built.
	if ( IOUtil.isJava2D() && isJ2DRotate )
	    return;
	try {
	    Font oldfont = g.getFont();
	    g.setFont(font);
	    /* get string width and height for fixing the rotated position */
	    String[] str = tokenizer(text);
	    FontMetrics fm = g.getFontMetrics();
	    int ht = (fm.getMaxAscent()+fm.getMaxDescent())*str.length;
	    int wd = getCharsWidth(str, fm);
	    // A zero size (empty text or a zero metric) is bumped to 1x1 because createImage rejects
	    // empty images.
	    if (ht*wd == 0)
		wd = ht = 1;
	    /* create a drawing context for Component */
	    Image image = component.createImage(wd, ht);
	    // Component.createImage returns null when the component has no peer, so a temporary peered
	    // Frame supplies the image.
	    if (image == null) {
	        Frame f = new Frame();
		f.addNotify();
		image = f.createImage(wd, ht);
		f.removeNotify();
	    }
	    Graphics gbuffer = image.getGraphics();
	    RotateFilter rotfilter = new RotateFilter(angle);
	    /* pick a background that contrasts with the text color */
	    if (color.getRed() + color.getGreen() + color.getBlue() < 384) {
	        gbuffer.setColor(Color.white);
	    } else {
	        gbuffer.setColor(Color.black);
		rotfilter.reverseMask();
	    }
	    gbuffer.fillRect(0, 0, wd, ht);
	    gbuffer.setFont(font);
	    gbuffer.setColor(color);
	    for (int i = 0; i<str.length; i++) {
	        gbuffer.drawString(str[i], 0, fm.getMaxAscent()+(fm.getMaxAscent()+fm.getMaxDescent())*i);
	    }
	    ImageProducer prod = new FilteredImageSource(image.getSource(), rotfilter);
		// Frees the previous rotated image's resources before replacing it.
		if ( rotImage != null )
			rotImage.flush();
	    rotImage = component.createImage(prod);
	    // The source image is flushed only when the JVM vendor and vendor URL contain no
	    // "IBM"/"ibm".
	    if ( ( System.getProperty( "java.vendor" ).indexOf( "IBM" ) < 0 ) &&
				( System.getProperty( "java.vendor.url" ).indexOf( "ibm" ) < 0 ) ) {
			image.flush();
	    }
	    g.setFont(oldfont);
	    gbuffer.dispose();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    private int getCharsWidth(String[] list, FontMetrics fm) {
	int max = 0;
	for (String element : list) {
	    int width = fm.charsWidth(element.toCharArray(), 0, element.length());
            if (width > max)
	        max = width;
	}
	return max;
    }

    private String[] tokenizer(String str) {
	String str2 = "";
	boolean isSlash = false;
	int len = str.length();
	for (int i = 0; i<len; i++) {
	    char c;
	    // A literal backslash followed by n or r becomes a newline. Any other escaped character
	    // keeps its backslash. A trailing lone backslash is dropped.
	    if ((c = str.charAt(i)) == '\\' && !isSlash) {
		isSlash = true;
		continue;
	    } else if ((c == 'n' || c == 'r') && isSlash) {
	        c = '\n';
	    } else if (c != '\\' && isSlash) {
	        str2 += '\\';
	    }
	    isSlash = false;
	    str2 += c;
	}
	StringTokenizer st = new StringTokenizer(str2, "\r\n");
	// Text made only of line breaks gives no tokens, so the raw text is returned as one line.
	// Empty lines between breaks are also discarded by StringTokenizer.
	if (st.countTokens() <= 0) {
	    return new String[] { str };
	}
	int i = 0;
	String[] list = new String[st.countTokens()];
	while (st.hasMoreTokens()) {
	    list[i++] = st.nextToken();
        }
	return list;
    }

    /**
     * Draws the image.
     * @param g a graphics context.
     */
    public void draw(Graphics g) {
	if ( IOUtil.isJava2D() && isJ2DRotate ) {
	    Font oldfont = g.getFont();
	    g.setFont(font);
	    FontMetrics fm = g.getFontMetrics();
	    // The angle is in tenths of a degree, taken mod 3600, so 90° gives 900. Negative angles
	    // stay negative and get no offset below.
	    int degree = (int)(angle*180*10/Math.PI % 3600); /* 0.1 degree unit */
	    final int height = fm.getMaxAscent()+fm.getMaxDescent();
	    int dx = 0;
	    int dy = 0;
	    String[] str = tokenizer(text);
	    int width = 0;
	    for (String element : str) {
	        int wid = fm.charsWidth(element.toCharArray(), 0, element.length());
		if (wid > width)
		    width = wid;
	    }
	    // Shifts the anchor per angle range so rotated text sits near its intended spot. Angles up
	    // to 50° or above 320° keep the position as set.
	    if (degree != 0 && degree > 500) { /* degree > 50 */
	        if (degree <= 950) { /* 50 < degree <= 95 */
		    dy = -(height/2*str.length);
		} else if (degree <= 1400) { /* 95 < degree <= 140 */
		    dx = -width;
		    dy = height;
		} else if (degree <= 1850) { /* 140 < degree <= 185 */
		    dx = width;
		    dy = height*str.length;
		} else if (degree <= 2300) { /* 185 < degree <= 230 */
		    dx = width;
		    dy = height/2*str.length;
		} else if (degree <= 2750) { /* 230 < degree <= 275 */
		    dy = -(height*str.length);
		} else if (degree <= 3200) { /* 275 < degree <= 320 */
		    dy = -(height/2*str.length);
		}
	    }
	    // The offsets move a copy of pos, so each draw starts from the place set by setPos.
	    Point at = new Point(pos);
	    at.x += dx;
	    at.y += dy;
	    AffineTransformText.setRotateText(g, text, angle, at, font, color);
	    g.setFont(oldfont);
	    return;
	}
	// The bitmap is built lazily and is rebuilt after setFont or setColor clears it.
	if (rotImage == null)
		prepareImage(g);
	if(rotImage != null){
                try{
		    g.drawImage(rotImage, pos.x, pos.y, null);
		}catch(Exception e){}
	}
    }
}
