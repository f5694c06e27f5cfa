/*
 * Adds variants to the base HTML writer that put a CSS class on each opening tag, plus a
 * stylesheet link tag. The variants only open elements, so callers close them with the base
 * class's End methods.
 */
package sellerio.common.param;

import java.io.PrintWriter;

public class CssHtmlWriter
    extends HtmlWriter
{
    public CssHtmlWriter(PrintWriter out)
    {
        super(out);
    }

    public void header(String title, String css)
    {
        html();
        head();
        // The stylesheet link is written inside the head, before the title.
        style(css);
        title();
        println(title);
        titleEnd();
        body();
    }

    public void style(String css)
    {
        // The href is written exactly as given, with no escaping.
        println("<link REL=\"stylesheet\" TYPE=\"text/css\" href=\"" + css + "\">");
    }

    public void html(String cssClass)
    {
        println("<HTML class=\"" + cssClass + "\">");
    }

    public void head(String cssClass)
    {
        println("<HEAD class=\"" + cssClass + "\">");
    }

    public void title(String cssClass)
    {
        println("<TITLE class=\"" + cssClass + "\">");
    }

    public void h1(String cssClass)
    {
        println("<H1 class=\"" + cssClass + "\">");
    }

    public void h2(String cssClass)
    {
        println("<H2 class=\"" + cssClass + "\">");
    }

    public void h3(String cssClass)
    {
        println("<H3 class=\"" + cssClass + "\">");
    }

    public void p(String cssClass)
    {
        println("<P class=\"" + cssClass + "\">");
    }

    public void ol(String cssClass)
    {
        println("<OL class=\"" + cssClass + "\">");
    }

    public void body(String cssClass)
    {
        println("<BODY class=\"" + cssClass + "\">");
    }

    public void table(String cssClass)
    {
        println("<TABLE class=\"" + cssClass + "\">");
    }

    public void table(String cssClass, String inlineStyle)
    {
        // The inlineStyle text is appended raw, so it must be complete attribute text, for example
        // style="width:100%".
        println("<TABLE class=\"" + cssClass + "\" " + inlineStyle + ">");
    }

    public void tableRow(String cssClass)
    {
        println("<TR class=\"" + cssClass + "\">");
    }

    public void tableData(String cssClass)
    {
        println("<TD class=\"" + cssClass + "\">");
    }

    public void center(String cssClass)
    {
        println("<CENTER class=\"" + cssClass + "\">");
    }

    public void div(String cssClass)
    {
        println("<DIV class=\"" + cssClass + "\">");
    }
}
