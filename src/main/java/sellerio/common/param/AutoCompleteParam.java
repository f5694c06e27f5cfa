/*
 * Produces an HTML fragment plus an inline script that turns a text input into a YUI AutoComplete
 * combo box over a fixed list of label/value prompts. The shorter overloads fill in defaults and
 * funnel into the full method. That method first snaps the default onto an entry of the list, then
 * emits the markup, a JavaScript data array, the widget configuration and its event handlers.
 * Every element id is the component id behind a prefix (INP_, TGL_, CNT_, HDN_, HDNORIG_), and the
 * script finds the elements by those ids, so markup and script must keep the same prefixes. A
 * non-null shared parameter name switches the layout and routes selections to ParamSequence or
 * DetachSharedParam.
 */
package sellerio.common.param;

import java.util.List;
import java.util.logging.Logger;

import sellerio.common.util.internal.JavaScriptUtil;
import sellerio.common.util.internal.QbUtil;

public class AutoCompleteParam {


	private static final Logger LOGGER = Logger.getLogger(AutoCompleteParam.class.getName());

	/**
	 * Defaults to no font style and no shared name, which then means enabled, not cascading and
	 * order -1.
	 */
	public static String getAutocompleteHTML(List<ParamPrompt> values, ParamPrompt defaultValue, String componentId, boolean activateScrolling) {
		return getAutocompleteHTML(values, defaultValue,componentId,activateScrolling, null, null);
	}
	
	public static String getAutocompleteHTML(List<ParamPrompt> values, ParamPrompt defaultValue, String componentId, boolean activateScrolling, String inputFontStyle, String sharedParamName) {
		return getAutocompleteHTML(values, defaultValue,componentId,activateScrolling, inputFontStyle, sharedParamName, true, false, -1);
	}
	
	/**
	 * defaultValue must be non-null here, because its label and value are written straight into
	 * the markup.
	 */
	public static String getAutocompleteHTML(List<ParamPrompt> values, ParamPrompt defaultValue, String componentId, boolean activateScrolling, String inputFontStyle, String sharedParamName, boolean enabled, boolean isCascadeParam, int paramOrder) {

		// Must run before any markup is built, since the input's initial text and the hidden
		// fields are taken from the corrected default.
		defaultValue = fixDefaultValue(defaultValue, values);

		StringBuffer valBuf = new StringBuffer();
		/***********************************************************
		 * HTML+CSS: una entrada de texto bajo un contenedor DIV   *
		 ***********************************************************/
		if (sharedParamName == null) {
			// Without a shared name the hidden HDN_ field is named with the bare component id, so
			// the form submits the selected value under that id.
			valBuf.append("<div class=\"yui-skin-sam\">\n");
			valBuf.append("<div>\n");
			valBuf.append(" <input " + (enabled?"":"disabled=\"disabled\"") + " id=\"INP_"+QbUtil.removeUnsafeChars(componentId)+"\" type=\"text\" style=\"width: 75%;\" value=\"" + sellerio.util.internal.QbUtil.escapeHTML(defaultValue.getLabel()) + "\" /><span id=\"TGL_"+QbUtil.removeUnsafeChars(componentId)+"\"></span>\n");
			valBuf.append("\t<div style=\"width: 80%\" id=\"CNT_" + QbUtil.removeUnsafeChars(componentId) + "\"></div>\n");
			valBuf.append("</div>\n");
			valBuf.append("</div>\n");
			valBuf.append("<input id=\"HDN_" + QbUtil.removeUnsafeChars(componentId) + "\" onchange=\"$(\"[id='INP_" + QbUtil.removeUnsafeChars(componentId) + "').val(this.value);\" name=\"" + QbUtil.removeUnsafeChars(componentId) + "\" type=\"hidden\" value=\"" + sellerio.util.internal.QbUtil.escapeHTML(defaultValue.getValue()) + "\" />");
			// The displayed label is submitted under ORIG plus the id, so the server receives both
			// the value and the label the user saw.
			valBuf.append("<input id=\"HDNORIG_" + QbUtil.removeUnsafeChars(componentId) + "\" name=\"ORIG" + QbUtil.removeUnsafeChars(componentId) + "\" type=\"hidden\" value=\"" + sellerio.util.internal.QbUtil.escapeHTML(defaultValue.getLabel()) + "\" />");

		} else {
			// The shared layout names the hidden field HDN_ plus the id, fixes the list container
			// in place, and on focus sizes that container to the input's rendered width.
			valBuf.append("<input " + (enabled?"":"disabled=\"disabled\" ") + "id=\"INP_"+QbUtil.removeUnsafeChars(componentId)+"\" type=\"text\" value=\"" + sellerio.util.internal.QbUtil.escapeHTML(defaultValue.getLabel()) + "\" style=\"width: calc(100% - 50px) !important; -webkit-width: calc(100% - 50px); width: 72%; " + inputFontStyle + "\" onFocus=\"document.getElementById(\'CNT_" + QbUtil.removeUnsafeChars(componentId) + "\').style.width = this.offsetWidth + \'px\';\" />\n");
			valBuf.append("\t <span class=\"qbtgl\" style=\"\" id=\"TGL_"+QbUtil.removeUnsafeChars(componentId)+"\"></span>\n");
			valBuf.append("\t <div id=\"CNT_" + QbUtil.removeUnsafeChars(componentId) + "\" style=\"position:fixed;\"></div>\n");
			valBuf.append("<input id=\"HDN_" + QbUtil.removeUnsafeChars(componentId) + "\" name=\"HDN_" + QbUtil.removeUnsafeChars(componentId) + "\" type=\"hidden\" value=\"" + sellerio.util.internal.QbUtil.escapeHTML(defaultValue.getValue()) + "\" /> \n");
			valBuf.append("<input id=\"HDNORIG_" + QbUtil.removeUnsafeChars(componentId) + "\" name=\"ORIG" + QbUtil.removeUnsafeChars(componentId) + "\" type=\"hidden\" value=\"" + sellerio.util.internal.QbUtil.escapeHTML(defaultValue.getLabel()) + "\" />");
		}

		valBuf.append("<script type=\"text/javascript\">\n");
		valBuf.append("var isIE7 = (navigator.userAgent.toLowerCase().indexOf('msie 7') > -1);\n");
		// Subscribed to itemArrowToEvent further down, so arrow-key navigation keeps the
		// highlighted item visible by scrolling the second element of elItem into view.
		valBuf.append("var scrollmethod = function(oSelf , elItem) { \n");
		valBuf.append("\tif (elItem.length > 1) {\n");
		valBuf.append("\t\telItem[1].scrollIntoView(false);\n");
		valBuf.append("\t}\n");
		valBuf.append("};\n");
		
		/*********************************************** 
		 * JS: YAHOO.util+YAHOO.widget 				   *                   
		 ***********************************************/
		valBuf.append("(function() {\n");

		/*********************************************** 
		 * La variable data contiene los valores       * 
		 * para autocompletar                          *
		 *                                             *
		 ***********************************************/
		valBuf.append("var data = {\n");
		valBuf.append("  data: {\n");
		valBuf.append("    vals: [\n");

		// A null list emits an empty array; every entry otherwise becomes one {label, value}
		// object.
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				// Line breaks are stripped before unsafe characters are removed and JavaScript
				// escaping is applied, so each literal stays on a single script line.
				String escVal = values.get(i).getValue().replace("\n", "").replace("\r", "");
				String escLab = values.get(i).getLabel().replace("\n", "").replace("\r", "");

				escVal = JavaScriptUtil.escapeString(QbUtil.removeUnsafeChars(escVal));
				escLab = JavaScriptUtil.escapeString(QbUtil.removeUnsafeChars(escLab));

				valBuf.append("        {label: \"" + escLab + "\", value: \"" + escVal + "\"}");

				// Example: three prompts get commas after the first two and only a newline after
				// the third, keeping the array literal valid.
				if (i == values.size() - 1) {
					valBuf.append("\n");
				} else {
					valBuf.append(",\n");
				}

			}
		}
		valBuf.append("    ]\n");
		valBuf.append("  }\n");
		valBuf.append("};\n");
		valBuf.append("\n");

		/*********************************************** 
		 * Instancia YAHOO con los valores de data     *
		 *                                             *
		 ***********************************************/
		valBuf.append("  // Instantiate DataSources\n");
		// The local data source is built over the emitted array, with schema fields label and
		// value; resultTypeList = false below makes each result an object, which is why the
		// handlers read oData.value and oData.label.
		valBuf.append("    var bDS = new YAHOO.util.LocalDataSource(data.data.vals);\n");	
		valBuf.append("    bDS.responseSchema = {fields: [\"label\", \"value\"]};\n");
		valBuf.append("    \n");
		valBuf.append("    // Instantiate AutoCompletes\n");
		valBuf.append("    var oConfigs = {\n");
		valBuf.append("        prehighlightClassName: \"yui-ac-prehighlight\",\n");
		valBuf.append("        useShadow: true,\n");
		valBuf.append("        queryDelay: 0,\n");
		// A zero delay and zero minimum length let an empty query list every entry, which the
		// toggle button relies on when it calls sendQuery(""); at most 1000 results are shown.
		valBuf.append("        minQueryLength: 0,\n");
		valBuf.append("\t\t   maxResultsDisplayed:1000,\n");
		valBuf.append("        animVert: 0\n");
		valBuf.append("    }\n");
		valBuf.append("    var bAC = new YAHOO.widget.AutoComplete(\"INP_" + QbUtil.removeUnsafeChars(componentId) + "\", \"CNT_" + QbUtil.removeUnsafeChars(componentId) + "\", bDS, oConfigs);\n");
		
		// Bloque para adaptar el div cuando se renderiza por encima del borde inferior
		valBuf.append("   bAC.doBeforeExpandContainer = function(oTextbox, oContainer, sQuery, aResults) {\n");
		valBuf.append("\t   var list = $(oContainer).find('.yui-ac-bd')[0];\n");
		valBuf.append("\t   if(isIE7) {\n");
		valBuf.append("\t   \t\t$(oContainer).css('text-align', 'left');\n");
		valBuf.append("\t   }\n");
		// freeSpace is the document height minus the input's top offset minus 35. Example: height
		// 800 and top 600 give 165, so max-height becomes 165px; 30 would give a fixed 50px
		// height; 400 caps it at 250px; zero or less leaves the list unchanged.
		valBuf.append("\t   \t\tvar freeSpace = $(document).height() - $(oTextbox).offset().top - 35;\n");
		valBuf.append("\t   \t\tif (freeSpace > 0) {\n");
		valBuf.append("\t   \t\t\tif (freeSpace < 250) {\n");
		valBuf.append("\t   \t\t\t\tif (freeSpace > 50) {\n");
		valBuf.append("\t   \t\t\t\t\t$(list).css('max-height', freeSpace + 'px');\n");
		valBuf.append("\t   \t\t\t\t} else {\n");
		valBuf.append("\t   \t\t\t\t\tlist.style.height='50px';\n");
		valBuf.append("\t   \t\t\t\t}\n");
		valBuf.append("\t   \t\t\t} else {\n");
		valBuf.append("\t   \t\t\t\t\t$(list).css('max-height', '250px');\n");
		valBuf.append("\t   \t\t\t}\n");
		valBuf.append("\t   \t\t}\n");
		// Returning true lets the container expand after the resize.
		valBuf.append("    return true;\n");
		valBuf.append("    };\n");
		
		valBuf.append("    bAC.itemArrowToEvent.subscribe(scrollmethod);\n");
		valBuf.append("    bAC.resultTypeList = false;\n");
		// Expanding adds the "open" class to the toggler span; the collapse subscription near the
		// end removes it again.
		valBuf.append("if (bAC.containerExpandEvent != null) {\n");
		valBuf.append("\tbAC.containerExpandEvent.subscribe(function() {\n");
		valBuf.append("     var bToggler = YAHOO.util.Dom.get(\"TGL_" + QbUtil.removeUnsafeChars(componentId) + "\");\n");
		valBuf.append("         if(!YAHOO.util.Dom.hasClass(bToggler, \"open\")) {\n");
		valBuf.append("             YAHOO.util.Dom.addClass(bToggler, \"open\")\n");
		valBuf.append("         }\n");
		valBuf.append(" });\n");
		valBuf.append("}\n");
		
		

		valBuf.append("    var myHiddenField = YAHOO.util.Dom.get(\"HDN_" + QbUtil.removeUnsafeChars(componentId) + "\");\n");
		valBuf.append("    var myHiddenFieldORIG = YAHOO.util.Dom.get(\"HDNORIG_" + QbUtil.removeUnsafeChars(componentId) + "\");\n");
		valBuf.append("    var myHandler = function(sType, aArgs) { \n");
		valBuf.append("\t        var myAC = aArgs[0]; // reference back to the AC instance \n");
		valBuf.append("\t        var elLI = aArgs[1]; // reference to the selected LI element \n");
		valBuf.append("\t        var oData = aArgs[2]; // object literal of selected item's result data \n");
		valBuf.append("\t         \n");
		valBuf.append("\t        // update hidden form field with the selected item's ID \n");
		// Passing the text through a detached div decodes HTML entities, so the hidden fields and
		// the input get plain text rather than escaped markup.
		valBuf.append("\t        myHiddenField.value = $('<div/>').html(oData.value).text(); \n");
		
		valBuf.append("\t        myHiddenFieldORIG.value = $('<div/>').html(oData.label).text(); \n");
		

		valBuf.append("\t    \t$(\"[id='INP_" + QbUtil.removeUnsafeChars(componentId) + "']\").val($('<div/>').html(oData.label).text()); \n");
		if (sharedParamName != null) {
			// Cascading parameters with a real order (not -1) report to ParamSequence along with
			// that order; every other shared parameter reports to DetachSharedParam.
			if (isCascadeParam && paramOrder != -1) {
				valBuf.append("\t\t\tParamSequence.updateValue('" + QbUtil.removeUnsafeChars(sharedParamName) + "', 'HDN_" + QbUtil.removeUnsafeChars(componentId) + "', " + paramOrder + ");\n");
			} else {
				valBuf.append("         DetachSharedParam.updateValue('" + QbUtil.removeUnsafeChars(sharedParamName) + "', 'HDN_" + QbUtil.removeUnsafeChars(componentId) + "');\n");
			}
		}
		valBuf.append("\t    }; \n");

		// On blur, text that matches no label in the data source is replaced by the first entry's
		// label, and the hidden value is set to that entry's value.
		valBuf.append("\t    if (bAC.getInputEl() != null) {\n");
		valBuf.append("\t    \tbAC.getInputEl().onblur = function() {\n");
		valBuf.append("\t\t\t\tvar cont = false;\n");
		valBuf.append("\t\t\t\tif (bAC.dataSource.liveData != null) {\n");
		valBuf.append("\t\t\t\t\tif (bAC.dataSource.liveData.length > 0) {\n");
		valBuf.append("\t\t\t\t\t\tfor (var i = 0; i < bAC.dataSource.liveData.length; i++) {\n");
		valBuf.append("\t\t\t\t\t\t\tif (bAC.getInputEl().value == bAC.dataSource.liveData[i].label) {\n");
		valBuf.append("\t\t\t\t\t\t\t\tcont = true;\n");
		valBuf.append("\t\t\t\t\t\t\t}\n");
		valBuf.append("\t\t\t\t\t\t}\n");
		valBuf.append("\t\t\t\t\t}\n");
		valBuf.append("\t\t\t\t}\n");
		valBuf.append("\t\t\t\tif (cont == false) {\n");
		valBuf.append("\t\t\t\t\tbAC.getInputEl().value = bAC.dataSource.liveData[0].label;\n");
		valBuf.append("\t\t\t\t\tvar hdnEl = document.getElementById(\"HDN_" + QbUtil.removeUnsafeChars(componentId) + "\");\n");
		valBuf.append("\t\t\t\t\tif (hdnEl != null) {\n");
		valBuf.append("\t\t\t\t\t\thdnEl.value = bAC.dataSource.liveData[0].value;\n");
		valBuf.append("\t\t\t\t\t}\n");
		valBuf.append("\t\t\t\t}\n");
		valBuf.append("\t    \t};\n");
		valBuf.append("\t    }\n");

		valBuf.append("\t   if (bAC.itemSelectEvent != null) {\n");
		valBuf.append("\t  \tbAC.itemSelectEvent.subscribe(myHandler);\n");
		valBuf.append("\t   }\n");
		valBuf.append("\n");
		valBuf.append("\n");
		valBuf.append("    // Combobox\n");

		// The toggle button collapses an open list; for a closed list it sizes the container to
		// the input, focuses the input and sends an empty query in a zero timeout so the full list
		// appears.
		valBuf.append("    var bToggler = YAHOO.util.Dom.get(\"TGL_" + QbUtil.removeUnsafeChars(componentId) + "\");\n");
		valBuf.append("    var oPushButtonB = new YAHOO.widget.Button({container:bToggler});\n");
		valBuf.append("\t   \t\t\t\t\t$(oPushButtonB).css('position', 'relative');\n");
		valBuf.append("\t   \t\t\t\t\t$(oPushButtonB).css('z-index', '1');\n");
		valBuf.append("    var toggleB = function(e) {\n");
		if (sharedParamName != null) {
			// For shared parameters the enclosing cell id loses its INPUT_TD_ prefix, and the
			// element with the remaining id is raised by 2 above the page's current top z-index.
			valBuf.append("    var elmnt = $(\"[id='INP_" + QbUtil.removeUnsafeChars(componentId) + "']\").parent().attr('id');\n");		
			valBuf.append("    elmnt = elmnt.replace('INPUT_TD_','');\n");
			valBuf.append("    MouseEventHandler.getMouseInfo.topZIndex += 2;\n");		
			valBuf.append("    $(\"[id='\" + elmnt + \"']\").css('z-index', MouseEventHandler.getMouseInfo.topZIndex);\n");
		}
		valBuf.append("        //YAHOO.util.Event.stopEvent(e);\n");
		valBuf.append("        if(!YAHOO.util.Dom.hasClass(bToggler, \"open\")) {\n");
		valBuf.append("            YAHOO.util.Dom.addClass(bToggler, \"open\")\n");
		valBuf.append("        }\n");
		valBuf.append("        \n");
		valBuf.append("        // Is open\n");
		valBuf.append("        if(bAC.isContainerOpen()) {\n");
		valBuf.append("            bAC.collapseContainer();\n");
		valBuf.append("        }\n");
		valBuf.append("        // Is closed\n");
		valBuf.append("        else {\n");
		valBuf.append("            bAC.getContainerEl().style.width = bAC.getInputEl().offsetWidth + 'px';\n");
		valBuf.append("            bAC.getInputEl().focus(); // Needed to keep widget active\n");
		valBuf.append("            setTimeout(function() { // For IE\n");
		valBuf.append("                bAC.sendQuery(\"\");\n");
		valBuf.append("            },0);\n");
		valBuf.append("        }\n");
		valBuf.append("    }\n");
		valBuf.append("    oPushButtonB.on(\"click\", toggleB);\n");
		// The boolean is concatenated as true or false, so the button starts disabled exactly when
		// the input does.
		valBuf.append("    oPushButtonB.set(\"disabled\", " + !enabled + ")\n");
		// Cascading parameters register their button and AutoComplete under the shared name in
		// ParamSequence.paramControls, but only when that map exists.
		if (isCascadeParam) {
			valBuf.append("var sharedParamName =\"" + QbUtil.removeUnsafeChars(sharedParamName) + "\";");
			valBuf.append("if(ParamSequence.paramControls) {\n");
			valBuf.append("ParamSequence.paramControls[sharedParamName] = {yuiToggleButton : oPushButtonB, yuiAutoComplete : bAC};\n");
			valBuf.append("}\n");
		} 
		valBuf.append("    if (bAC.containerCollapseEvent != null) {\n");
		valBuf.append("    bAC.containerCollapseEvent.subscribe(function(){YAHOO.util.Dom.removeClass(bToggler, \"open\")});\n");
		valBuf.append("    }\n");
	
		// When the hidden value is changed by script, the input shows the label of the entry with
		// that value; with no match the input text is left as it was.
		valBuf.append("var hdnEl = document.getElementById(\"HDN_" + QbUtil.removeUnsafeChars(componentId) + "\");\n");		
		valBuf.append("if (hdnEl != null) {\n");
		valBuf.append("hdnEl.onchange = function() {\n");
		valBuf.append("var inpEl = bAC.getInputEl();\n");
		valBuf.append("\t\t\t\tif (bAC.dataSource.liveData != null) {\n");
		valBuf.append("\t\t\t\t\tif (bAC.dataSource.liveData.length > 0) {\n");
		valBuf.append("\t\t\t\t\t\tfor (var i = 0; i < bAC.dataSource.liveData.length; i++) {\n");
		valBuf.append("\t\t\t\t\t\t\tif (hdnEl.value == bAC.dataSource.liveData[i].value) {\n");
		valBuf.append("\t\t\t\t\t\t\t\tinpEl.value = bAC.dataSource.liveData[i].label;\n");
		valBuf.append("\t\t\t\t\t\t\t}\n");
		valBuf.append("\t\t\t\t\t\t}\n");
		valBuf.append("\t\t\t\t\t}\n");
		valBuf.append("\t\t\t\t}\n");
		valBuf.append("\t};\n");
		valBuf.append("}\n");
	
		valBuf.append("})();\n");

		// Pushes the container and input into page-level arrays and sets scrollActive; those
		// globals must already exist on the page.
		if (activateScrolling) {
			valBuf.append("popupArray.push(document.getElementById('CNT_" +  QbUtil.removeUnsafeChars(componentId) + "'));\n");
			valBuf.append("inputArray.push(document.getElementById('INP_" +  QbUtil.removeUnsafeChars(componentId) + "'));\n");
			valBuf.append("scrollActive = true;\n");
		}
		// Under IE7 each div inside FilterDialog gets a descending z-index, so the first gets
		// 1000, the second 990, and so on.
		valBuf.append("if (isIE7){");
				valBuf.append("if ( $(\'#FilterDialog\').length ){");
					valBuf.append("$(function() {");
							valBuf.append("var zIndexNumber = 1000;");
								valBuf.append("$('#FilterDialog').find('div').each(function() {");
									valBuf.append("$(this).css('zIndex', zIndexNumber);");
									valBuf.append("zIndexNumber -= 10;");
								valBuf.append("});");
						valBuf.append("});");
					valBuf.append("}");
				valBuf.append("};");
		valBuf.append("</script>\n");
		
		
		
		return valBuf.toString();
	}

	/**
	 * Keeps the default when its value equals some entry's value and otherwise returns the first
	 * entry. Example: entries A and B with default C give A, and a default whose value is null
	 * also gives A. A null or empty list returns the default unchanged.
	 */
	private static ParamPrompt fixDefaultValue(ParamPrompt defaultValue, List<ParamPrompt> values) {
		if (values != null && !values.isEmpty()) {
			for (ParamPrompt value : values) {
				if (defaultValue.getValue() != null && defaultValue.getValue().equals(value.getValue())) {
					return defaultValue;
				}
			}
			return values.get(0);
		}
		return defaultValue;
	}
}
