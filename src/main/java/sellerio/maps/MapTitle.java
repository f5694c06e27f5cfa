package sellerio.maps;

import org.w3c.dom.Element;

/**
 * The title of a map: its text, font, alignment (0 left, 1 right, otherwise centered), position
 * (1 below the map, otherwise above) and CSS color, as a map file stores it.
 */
public class MapTitle {

	protected String text;
	protected String font;
	protected int fontStyle;
	protected int fontSize;
	protected short alignment;
	protected short position;
	protected String color;

	public MapTitle(String text, String font, int fontStyle, int fontSize, short alignment, short position,
			String color) {
		this.text = text;
		this.font = font;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.alignment = alignment;
		this.position = position;
		this.color = color;
	}

	/**
	 * Every field is a primitive or a String, so the copy shares nothing that can change.
	 */
	public MapTitle(MapTitle mapTitle) {
		this(mapTitle.text, mapTitle.font, mapTitle.fontStyle, mapTitle.fontSize, mapTitle.alignment,
				mapTitle.position, mapTitle.color);
	}

	/**
	 * Reads the title element of a map file; null when the map has none.
	 */
	public static MapTitle readXML(Element mapElement) {
		Element e = QbMap.getChild(mapElement, "title");
		if (e == null) {
			return null;
		}
		// DOM getAttribute returns "" for a missing attribute. A title element without any of the
		// four number attributes therefore fails here with a NumberFormatException.
		return new MapTitle(e.getAttribute("text"), e.getAttribute("font"),
				Integer.parseInt(e.getAttribute("fontStyle")), Integer.parseInt(e.getAttribute("fontSize")),
				Short.parseShort(e.getAttribute("alignment")), Short.parseShort(e.getAttribute("position")),
				e.getAttribute("color"));
	}

	public void writeXML(Element mapElement) {
		Element e = mapElement.getOwnerDocument().createElement("title");
		mapElement.appendChild(e);
		e.setAttribute("text", text);
		e.setAttribute("font", font);
		e.setAttribute("fontStyle", fontStyle + "");
		e.setAttribute("fontSize", fontSize + "");
		// Shorts are written in decimal so that readXML can parse them back with parseShort.
		e.setAttribute("alignment", alignment + "");
		e.setAttribute("position", position + "");
		e.setAttribute("color", color);
	}
}
