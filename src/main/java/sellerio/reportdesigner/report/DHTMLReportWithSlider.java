package sellerio.reportdesigner.report;

/**
 * The page head of a DHTML report whose groups expand and collapse (the slider feature). The
 * report writer emits a DIV for each group table (id SLIDER_&lt;report&gt;_TBL_&lt;n&gt;), an
 * arrow icon per group header or footer that calls myToggle(event, tableId, isHeader), and, between
 * the open and close tags of the script, the calls that register each DIV: with animation
 * animatedcollapse.addDiv(id, options), else the body of initExpandAndCollapse(), which the page
 * runs on load. The script here defines myToggle and animatedcollapse in plain JavaScript, so the
 * page needs no script file beside it; with animation a DIV fades in or out.
 */
public class DHTMLReportWithSlider {

	public static final String HEADER_TAG = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n"
			+ "<html>\n";

	/** The rule of the arrow icons (class links), written into the report's style sheet. */
	public static final String STYLE_TAG = ".links { cursor: pointer; font-size: 12px; text-align: center; z-index: 1000; }\n";

	/**
	 * hidden is read before toggling, so the icon shows the new state: the open glyphs differ for
	 * header and footer, while the closed state uses one glyph for both. Only the inline display
	 * style is read, so a DIV hidden by a style sheet counts as shown. The typeof check lets this
	 * run when the animation script is not written.
	 */
	private static final String TOGGLE_SCRIPT =
			"function myToggle(e, id, isHeader) {\n"
			+ "  var div = document.getElementById(id);\n"
			+ "  if (div == null) return;\n"
			+ "  var icon = e ? (e.target || e.srcElement) : null;\n"
			+ "  var hidden = div.style.display == \"none\";\n"
			+ "  if (typeof animatedcollapse != \"undefined\" && animatedcollapse.divs[id]) animatedcollapse.toggle(id);\n"
			+ "  else div.style.display = hidden ? \"\" : \"none\";\n"
			+ "  if (icon != null) icon.innerHTML = hidden ? (isHeader ? \"&#x25BC;\" : \"&#x25B2;\") : \"&#x25BA;\";\n"
			+ "}\n";

	/**
	 * Options look like "fade=1,speed=300": unknown keys are ignored and missing ones keep their
	 * defaults, here leaving hide off. A fade takes 10 steps of speed/10 ms, e.g. 400 gives 40 ms
	 * steps of 0.1 opacity. A hiding DIV leaves the layout only after the last step, and opacity
	 * is then cleared so the style sheet applies again.
	 */
	private static final String ANIMATION_SCRIPT =
			"var animatedcollapse = {\n"
			+ "  divs: {},\n"
			+ "  addDiv: function(id, attrs) {\n"
			+ "    var o = {fade: false, speed: 400, hide: false};\n"
			+ "    var parts = attrs.split(\",\");\n"
			+ "    for (var i = 0; i < parts.length; i++) {\n"
			+ "      var kv = parts[i].split(\"=\");\n"
			+ "      if (kv[0] == \"fade\") o.fade = kv[1] == \"1\";\n"
			+ "      else if (kv[0] == \"speed\") o.speed = parseInt(kv[1], 10);\n"
			+ "      else if (kv[0] == \"hide\") o.hide = kv[1] == \"1\";\n"
			+ "    }\n"
			+ "    this.divs[id] = o;\n"
			+ "  },\n"
			+ "  init: function() {\n"
			+ "    for (var id in this.divs) {\n"
			+ "      var div = document.getElementById(id);\n"
			+ "      if (div != null && this.divs[id].hide) div.style.display = \"none\";\n"
			+ "    }\n"
			+ "  },\n"
			+ "  toggle: function(id) {\n"
			+ "    var div = document.getElementById(id), o = this.divs[id];\n"
			+ "    var show = div.style.display == \"none\";\n"
			+ "    if (!o.fade) { div.style.display = show ? \"\" : \"none\"; return; }\n"
			+ "    var steps = 10, n = 0;\n"
			+ "    if (show) { div.style.opacity = 0; div.style.display = \"\"; }\n"
			+ "    var timer = setInterval(function() {\n"
			+ "      n++;\n"
			+ "      div.style.opacity = show ? n / steps : 1 - n / steps;\n"
			+ "      if (n >= steps) { clearInterval(timer); if (!show) div.style.display = \"none\"; div.style.opacity = \"\"; }\n"
			+ "    }, o.speed / steps);\n"
			+ "  }\n"
			+ "};\n";

	/**
	 * The script that the registration calls follow. With animation it defines animatedcollapse;
	 * without, the writer opens initExpandAndCollapse() itself. embedded asks for the script inside
	 * the page rather than in a file beside it: no such file is written with the report, so the
	 * script is always written into the page.
	 */
	public static String get_JQUERY_SCRIPT_OPEN_TAG(boolean animation, boolean embedded) {
		StringBuffer buf = new StringBuffer("<script type=\"text/javascript\">\n");
		buf.append(TOGGLE_SCRIPT);
		if (animation) {
			buf.append(ANIMATION_SCRIPT);
		}
		return buf.toString();
	}

	/** Closes the script; with animation, initExpandAndCollapse() hides the collapsed DIVs. */
	public static String get_JQUERY_SCRIPT_CLOSE_TAG(boolean animation) {
		StringBuffer buf = new StringBuffer();
		if (animation) {
			// Only DIVs registered with hide=1 start collapsed.
			buf.append("function initExpandAndCollapse() {\n  animatedcollapse.init();\n}\n");
		}
		buf.append("</script>\n");
		return buf.toString();
	}
}
