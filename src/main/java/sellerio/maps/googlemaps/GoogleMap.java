/*
 * Reads and writes the Google-map settings of a map file on top of the data source that QbMap
 * reads and saves. The constructor takes the required coordinates attribute, an optional tooltip
 * element and an optional drilldown element whose param children are split into field-bound and
 * fixed parameters. writeXML puts these settings back under the root element in the shape the
 * constructor reads them.
 */
package sellerio.maps.googlemaps;

import java.util.LinkedHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sellerio.maps.QbMap;

/**
 * A Google map (.gxml): its points come from a coordinates file (.cxml); a point's tooltip shows a
 * chart or report template fed with the point's rows of the map's data, and a click drills down
 * to a template whose parameters take the point's field values and fixed values.
 */
public class GoogleMap extends QbMap {

	public static final String TAG = "googlemap";

	private String coordinatesFilePath;
	private String drilldownUrl;
	String tooltipUrl;
	String tooltipType;
	private int tooltipWidth;
	private int tooltipHeight;
	/** drilldown parameter name -> the point's field giving its value */
	LinkedHashMap<String, String> drilldownParamMap = new LinkedHashMap<String, String>();
	/** drilldown parameter name -> fixed value */
	LinkedHashMap<String, String> drilldownFixedValues = new LinkedHashMap<String, String>();

	/**
	 * The superclass reads the datasource first. A missing coordinates attribute throws. A tooltip
	 * whose width or height is missing or not a whole number makes Integer.parseInt throw a
	 * NumberFormatException.
	 */
	public GoogleMap(Element root) throws Exception {
		super(root);
		coordinatesFilePath = getAttribute(root, "coordinates");
		if (coordinatesFilePath == null) {
			throw new Exception("Missing coordinates attribute in the " + TAG + " tag");
		}
		Element tooltip = getChild(root, "tooltip");
		if (tooltip != null) {
			tooltipUrl = tooltip.getAttribute("url");
			tooltipType = tooltip.getAttribute("type");
			tooltipWidth = Integer.parseInt(tooltip.getAttribute("width"));
			tooltipHeight = Integer.parseInt(tooltip.getAttribute("height"));
		}
		Element drilldown = getChild(root, "drilldown");
		if (drilldown != null) {
			drilldownUrl = drilldown.getAttribute("url");
			// getElementsByTagName finds param elements at any depth under drilldown, not only its
			// direct children.
			NodeList params = drilldown.getElementsByTagName("param");
			for (int i = 0; i < params.getLength(); i++) {
				Element param = (Element) params.item(i);
				String field = getAttribute(param, "field");
				// A param with a field attribute goes to drilldownParamMap and any other param
				// goes to drilldownFixedValues. A repeated name keeps its last value within one
				// map, and the same name may appear in both maps.
				if (field != null) {
					drilldownParamMap.put(param.getAttribute("name"), field);
				} else {
					drilldownFixedValues.put(param.getAttribute("name"), param.getAttribute("value"));
				}
			}
		}
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void writeXML(Element root) {
		root.setAttribute("coordinates", coordinatesFilePath);
		// A tooltip read without a url attribute gives an empty string, which is not null, so its
		// element is still written.
		if (tooltipUrl != null) {
			Element tooltip = root.getOwnerDocument().createElement("tooltip");
			root.appendChild(tooltip);
			tooltip.setAttribute("url", tooltipUrl);
			tooltip.setAttribute("type", tooltipType);
			tooltip.setAttribute("width", tooltipWidth + "");
			tooltip.setAttribute("height", tooltipHeight + "");
		}
		if (drilldownUrl != null) {
			Element drilldown = root.getOwnerDocument().createElement("drilldown");
			root.appendChild(drilldown);
			drilldown.setAttribute("url", drilldownUrl);
			// All field-bound params are written before all fixed ones. Each group keeps its
			// insertion order, but the way the two kinds were interleaved in the file is not kept.
			for (java.util.Map.Entry<String, String> entry : drilldownParamMap.entrySet()) {
				Element param = root.getOwnerDocument().createElement("param");
				drilldown.appendChild(param);
				param.setAttribute("name", entry.getKey());
				param.setAttribute("field", entry.getValue());
			}
			for (java.util.Map.Entry<String, String> entry : drilldownFixedValues.entrySet()) {
				Element param = root.getOwnerDocument().createElement("param");
				drilldown.appendChild(param);
				param.setAttribute("name", entry.getKey());
				param.setAttribute("value", entry.getValue());
			}
		}
	}

	public String getCoordinatesFilePath() {
		return coordinatesFilePath;
	}

	public void setCoordinates(String coordinatesFilePath) {
		this.coordinatesFilePath = coordinatesFilePath;
	}

	public String getDrilldownUrl() {
		return drilldownUrl;
	}

	public void setDrilldownUrl(String drilldownUrl) {
		this.drilldownUrl = drilldownUrl;
	}

	public String getTooltipUrl() {
		return tooltipUrl;
	}

	public void setTooltipUrl(String tooltipUrl) {
		this.tooltipUrl = tooltipUrl;
	}

	public int getTooltipWidth() {
		return tooltipWidth;
	}

	public int getTooltipHeight() {
		return tooltipHeight;
	}
}
