/*
 * Writes the HTML parameter page with CSS class names on each part and an optional linked
 * stylesheet. It overrides the parent's write steps to wrap the body, table title, header, footer
 * and button area in classed divs, and calls the parent method inside each wrapper. It also emits
 * its own table, cell, input, select and button markup. Tags from the helper writer and text
 * written directly both go to this same writer, so they come out in call order.
 */
package sellerio.common.param;

import java.io.Writer;
import java.util.Vector;

import sellerio.common.util.internal.QbUtil;

/**
 * This class writes a customized parameter page using Cascading StyleSheet.
 */
public class CssHtmlParameterPageWriter
    extends HtmlParameterPageWriter
{
    private String cssFile;
    /**
     * The helper is built on this writer itself, so every div it opens and closes lands in the
     * same output stream as the write and println calls.
     */
    private final CssHtmlWriter html = new CssHtmlWriter(this);
    private boolean isEspressMobile;
    
    public CssHtmlParameterPageWriter(ParameterPage page, Writer out)
    {
    	this(page, out, false);
    }
    public CssHtmlParameterPageWriter(ParameterPage page, Writer out, boolean isEspressMobile)
    {
        super(page, out);
        this.isEspressMobile = isEspressMobile;
    }

    public void setCssFile(String cssFile)
    {
        this.cssFile = cssFile;
    }

    public String getCssFile()
    {
        return cssFile;
    }

    /**
     * The stylesheet link goes in only when a CSS file was set. When docTitle is null, the title
     * element is written empty.
     */
    public void writeHead()
    {
        html.head();
        //write css style
        if(cssFile != null)
        	html.style(cssFile);
        html.title();
        if (docTitle != null)
            html.println(docTitle);
        html.titleEnd();
        html.headEnd();
    }

    public void writeBody()
    {
        // The page div has to wrap the whole parent body, so it is opened before the parent call
        // and closed after it.
        html.div(CssClass.PAGE);
        super.writeBody();
        html.divEnd();
    }

    public void writeTableTitle()
    {
        html.div(CssClass.PARAM_TABLE_TITLE);
        super.writeTableTitle();
        html.divEnd();
    }

    protected void writeBodyHeader()
    {
        // The header is printed as given, without escaping, and nothing at all is written when it
        // is null. The footer below follows the same rule.
        if (header != null) {
            html.div(CssClass.PAGE_HEADER);
            println(header);
            html.divEnd();
        }
    }

    protected void writeBodyFooter()
    {
        if (footer != null) {
            html.div(CssClass.PAGE_FOOTER);
            println(footer);
            html.divEnd();
        }
    }

    protected void writeParamTableOpenTag()
    {    	
		// Each colour is HTML-escaped and prefixed with #, so it is expected without a leading #.
		// Its attribute is left out when the colour is null.
		String bgcolor = "";
		if(tableBackgroundColor!=null){
			bgcolor =  " bgcolor=#"+QbUtil.escapeHTML(tableBackgroundColor);
		}
		String bordercolor = "";
		if(tableBorderColor != null){
			bordercolor = " bordercolor=\"#"+QbUtil.escapeHTML(tableBorderColor)+"\" ";
		}
    	
		write("<table style=\"width:100%\" class=\""+CssClass.PARAM_TABLE+"\" valign=\"middle\""+bgcolor+" border=\""+tableBorderThickness+"\" "
				+bordercolor+"cellpadding=\"0\" cellspacing=\"3\">\n");
    }

    protected void writeParamTableCategory(String paramName, String tdAttributes)
    {
    		// The label cell is right-aligned, does not wrap and is 100px wide, so labels line up
    		// against the value column.
    		println("\n\t<td class=\""+CssClass.PARAM_TABLE_CATEGORY+"\" align=\"right\"" + tdAttributes + " style=\"vertical-align: middle; white-space: nowrap; width: 100px;\" >");
        writeParamName(paramName);
        html.tableDataEnd();
    }

    protected void writeParamTableValues(String name, String selectAttributes, Vector values, String paramValue, String tdAttributes)
    {
    	// The colspan of 3 lets the value cell span the columns that date rows use for the value
    	// and the extra picker cells.
    	write("\n\t<td class=\""+CssClass.PARAM_TABLE_VALUES+"\" "+tdAttributes+" colspan=3 style=\"width:100%\">");
        writeParamValues(name, selectAttributes, values, paramValue);
        write("</td>\n");
    }

    /* Like writeParamTableValues, but for a single text value. */
    @SuppressWarnings("static-access")
    protected void writeParamTableValue(String name, String value, String tdAttributes)
    {
    	write("\n\t<td colspan=\"3\" style=\"width:100%\" class=\""+CssClass.PARAM_TABLE_VALUES+"\" "+ tdAttributes + ">");
        writeParamValue(name, value);
        write("</td>\n");
    }
    
    @SuppressWarnings("static-access")
	protected void writeParamValue(String name, String value)
    {
    	write("<input type=\"text\""+
    			" name=\""+QbUtil.escapeHTML(name)+"\""+
    			" class=\""+CssClass.PARAM_VALUE+"\""+
    			" value=\""+QbUtil.escapeHTML(value)+"\""+
    			" size=20>");
    }
    
    @SuppressWarnings("static-access")
	protected void writeParamValueDate(String name, String value, Param param)
    {
    	write("<input type=\"text\" name=\""+QbUtil.escapeHTML(name)+"\" class=\""+CssClass.PARAM_VALUE+"\" value=\""+QbUtil.escapeHTML(value)+"\" size=20>");

		// This method closes the value cell itself, so the calendar and date variable pickers can
		// each go in a cell of their own after it. The pickers appear only when selection mode is
		// off and the parameter is unmapped.
		write("</td>\n");    	
    	if (!dateParameterSelection && param.isUnmapped()) {
    		if (dateParameterCalendar) {
    			write("<td style=\"padding-left:2px;\">\n");
    			printCalendarJavascript(name, param);
    			write("</td>\n");
    		}
    		if(dateVariable)
    		{
    			write("<td style=\"padding-left:2px;\">\n");
    			printDateVariableJavascript(name);
    			write("</td>\n");
    		}
    	}
	}

    
    @SuppressWarnings({ "static-access", "unchecked" })
	protected void writeParamValues(String name, String attributes, Vector values, String paramValue)
    {
    	// The check is case-sensitive: only attributes containing uppercase MULTIPLE produce a
    	// list box. Every other case becomes an autocomplete field built from the prompts and
    	// their default.
    	if (attributes.contains("MULTIPLE")) {
    		int size = 4;
    		if (attributes.trim().equals("")) size = 1;
    		println("<select"+
    				" name=\""+QbUtil.escapeHTML(name)+"\""+
    				" id=\""+QbUtil.escapeHTML(name)+"\""+
    				attributes+
    				" class=\""+CssClass.PARAM_VALUE+"\""+
    				" size="+size+">");
    		writeParamValuesOptions(values, paramValue);
    		write("</select>");
    	} else {
    		CompleteParamPrompt cpp = writeParamValuesOptionsYUI(values, paramValue);
    		println(AutoCompleteParam.getAutocompleteHTML(cpp.getValues(), cpp.getDefaultValue(), name, false));
    	}
    }
    
    protected void writeFormButtons()
    {
        html.div(CssClass.FORM_BUTTONS);
        super.writeFormButtons();
        html.divEnd();
    }
    @SuppressWarnings("static-access")
	protected void writeSubmitButton()
    {
    	// The labels of both buttons are fixed English text.
    	write("\n<input class=\""+CssClass.SUBMIT_BUTTON+"\" type=\"submit\" value=\"Submit\">");
    }
    @SuppressWarnings("static-access")
	protected void writeResetButton()
    {
    	write("\n<input class=\""+CssClass.RESET_BUTTON+"\" type=\"reset\" value=\"Reset\">\n");
    }
}
