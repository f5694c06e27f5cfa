/*
 * PrintWriter that forwards to another writer and has one method for each HTML tag, printing the
 * tag in upper case on a line of its own. Each element has a separate open method and End method,
 * so callers must pair them in the right order. Overloads that take a string insert it into the
 * tag as raw text.
 */
package sellerio.common.param;

import java.io.PrintWriter;

public class HtmlWriter
    extends PrintWriter
{
    public HtmlWriter(PrintWriter out)
    {
        super(out);
    }

    /**
     * Writes the opening html, head and title tags, then the title text, and then opens the body.
     */
    public void header(String title)
    {
        html();
        head();
        title();
        println(title);
        titleEnd();
        body();
    }

    public void header()
    {
        // Uses an empty title, so the page gets a title element with no text.
        header("");
    }

    public void footer()
    {
        bodyEnd();
        headEnd();
    }

    public void html()
    {
        println("<HTML>");
    }

    public void htmlEnd()
    {
        println("</HTML>");
    }

    public void head()
    {
        println("<HEAD>");
    }

    public void headEnd()
    {
        println("</HEAD>");
    }

    public void h1()
    {
        println("<H1>");
    }

    public void h1End()
    {
        println("</H1>");
    }

    public void h2()
    {
        println("<H2>");
    }

    public void h2End()
    {
        println("</H2>");
    }

    public void h3()
    {
        println("<H3>");
    }

    public void h3End()
    {
        println("</H3>");
    }

    public void hr()
    {
        println("<HR>");
    }

    public void br()
    {
        println("<BR>");
    }

    public void p()
    {
        println("<P>");
    }

    public void pEnd()
    {
        println("</P>");
    }

    public void ol()
    {
        println("<OL>");
    }

    public void olEnd()
    {
        println("</OL>");
    }

    public void title()
    {
        println("<TITLE>");
    }

    public void titleEnd()
    {
        println("</TITLE>");
    }

    public void body()
    {
        println("<BODY>");
    }

    public void body(String attributes)
    {
        // The attributes are inserted without escaping, so the caller must supply well-formed
        // attribute text. The same holds for font(String).
        println("<BODY " + attributes + ">");
    }

    public void bodyEnd()
    {
        println("</BODY>");
    }

    public void table()
    {
        // The plain table always has a one-pixel light grey border and padding of 1. A CSS
        // subclass overrides this with class-based overloads.
        println("<TABLE border=\"1\" bordercolor=\"#CCCCCC\" cellpadding=\"1\">");
    }

    public void tableEnd()
    {
        println("</TABLE>");
    }

    public void tableRow()
    {
        println("<TR>");
    }

    public void tableRowEnd()
    {
        println("</TR>");
    }

    public void tableData()
    {
        println("<TD>");
    }

    public void tableDataEnd()
    {
        println("</TD>");
    }

    public void center()
    {
        println("<CENTER>");
    }
    
    public void centerEnd()
    {
        println("</CENTER>");
    }

    public void font()
    {
        println("<FONT>");
    }

    public void font(String attributes)
    {
        println("<FONT " + attributes + ">");
    }

    public void fontEnd()
    {
        println("</FONT>");
    }

    public void div()
    {
        println("<DIV>");
    }

    public void divEnd()
    {
        println("</DIV>");
    }
}
