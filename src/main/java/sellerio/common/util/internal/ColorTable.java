/*
 * Formats AWT colors as HTML hex strings such as "#0000ff" and memoizes each result in a static
 * table shared by both writing overloads; the String-returning form goes through the StringBuffer
 * one.
 */
package sellerio.common.util.internal;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

/*
*   ColorTable Class  - caches the HTML form of colors.
*/
public class ColorTable 
{
    /**
     * Maps each Color to its string; Hashtable methods are synchronized, and entries are never
     * removed.
     */
    private static Hashtable colorHash = new Hashtable();
    static final String empty = "";

    public static String colorToHTML(Color color) 
    {
        StringBuffer buf = new StringBuffer(10);
        colorToHTML(color,buf);
        return buf.toString();
    }

    public static void colorToHTML(Color color, StringBuffer buf)
    {
        // A null color appends the empty string, leaving the buffer unchanged.
        if (color == null) 
        {
            buf.append(empty);
            return;
        }
            
        String result = (String) colorHash.get(color);
        if ( result == null )
        {
            StringBuffer tempBuf = new StringBuffer(10);
            tempBuf.append('#');
            // OR-ing in 0xff000000 forces eight hex digits whatever the alpha, so the last six are
            // always RGB; e.g. 0x000000ff becomes "ff0000ff" and then "#0000ff".
            String temp = Integer.toHexString(color.getRGB() | 0xff000000);
            tempBuf.append(temp.substring(temp.length()-6, temp.length()));
            result = tempBuf.toString();
            colorHash.put(color, result);
        }
        buf.append(result);
    }

    public static void colorToHTML(Color color, Writer out)
                                    throws IOException
    {
        // Same lookup and formatting as the StringBuffer form, but written to the Writer, whose
        // IOException propagates.
        if (color == null) 
        {
            out.write(empty);
            return;
        }
            
        String result = (String) colorHash.get(color);
        if ( result == null )
        {
            StringBuffer tempBuf = new StringBuffer(10);
            tempBuf.append('#');
            String temp = Integer.toHexString(color.getRGB() | 0xff000000);
            tempBuf.append(temp.substring(temp.length()-6, temp.length()));
            result = tempBuf.toString();
            colorHash.put(color, result);
        }
        out.write(result);
    }

}
