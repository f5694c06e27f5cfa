/*
 * Represents one map marker, placed either by latitude/longitude or by a WKT geometry, and
 * identified by ordered field/value pairs in dataMap. A point is read from or written to XML
 * (readXML and writeXML use the same attributes and id children) or built directly, then collects
 * indices of rows in the parent map's dataSheet through addRowIndex. Those rows feed the tooltip:
 * getDbData and getChart copy them into a table, and getReport and getChart cache the built report
 * or chart until removeCachedTooltip clears them, so rows added after the first tooltip is built
 * are not shown until then.
 */
package sellerio.maps.googlemaps;

import java.applet.Applet;
import java.awt.Color;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.ChartAPI.QbChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.JavaScriptUtil;
import sellerio.reportdesigner.ReportAPI.DbData;
import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.util.IZoomInfo;

public class MapPoint {
	private double longitude;
	private double latitude;
	private String wkt; //well-known text geometry, used instead of lat/lng when set
	protected LinkedHashMap<String,String> dataMap; //contains {(field,value)} pairs identifying the point
	/**
	 * Indices into the parent map's dataSheet rows, kept in the order added; duplicates are not
	 * filtered, so a row added twice appears twice in tooltip tables.
	 */
	private Vector<Integer> associatedRows = new Vector<Integer>();
	
	
	
	
	/**
	 * Parent map that supplies the dataSheet, the tooltip settings and the drilldown maps used
	 * below.
	 */
	private GoogleMap map;
	/**
	 * Lazily built tooltip caches, filled by getReport and getChart and cleared by
	 * removeCachedTooltip.
	 */
	private QbReport report = null;
	private QbChart chart = null;

	/**
	 * Delegates to readXML, so an element without id children or with incomplete id attributes
	 * makes construction throw.
	 */
	public MapPoint(GoogleMap map, Element el) throws Exception{
		this.map = map;
		this.readXML(el);
	}	
	/**
	 * wkt stays null here, so writeXML writes lat/lng for this point.
	 */
	public MapPoint(GoogleMap parentMap, LinkedHashMap<String,String> dataMap,double longitude,double latitude){
		this.map = parentMap;
		this.dataMap = dataMap;
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	/**
	 * Latitude and longitude stay 0.0 here; writeXML writes only the wkt attribute while wkt is
	 * non-null.
	 */
	public MapPoint(GoogleMap parentMap, LinkedHashMap<String,String> dataMap, String wkt){
		this.map = parentMap;
		this.dataMap = dataMap;
		this.wkt = wkt;
	}
	
	private void readXML(Element el) throws Exception{
		String wkt = el.getAttribute("wkt");
		
		// A missing or empty wkt attribute selects the lat/lng branch instead.
		boolean iswkt = false;
		if(wkt != null)
			if(wkt.equals(""))
				iswkt = false;
			else iswkt = true;
		else iswkt = false;
				
		
		if(iswkt)
			this.wkt = wkt;
		else
		{
			String lat = el.getAttribute("lat");
			if(lat==null) throw new Exception("Missing lat attribute in the mappoint element");
			// Text that is not a number makes parseDouble throw NumberFormatException, which
			// propagates to the caller.
			latitude = Double.parseDouble(lat);
			
			String lng = el.getAttribute("lng");
			if(lng==null) throw new Exception("Missing lng attribute in the mappoint element");
			longitude = Double.parseDouble(lng);
		}
		// getElementsByTagName matches id elements at any depth below el, not only direct
		// children.
		NodeList data = el.getElementsByTagName("id");
		if(data.getLength()==0) throw new Exception("Missing id element in the mappoint element");
		dataMap = new LinkedHashMap<String, String>();
		for(int i=0;i<data.getLength();i++){
			NamedNodeMap nodeAttr = data.item(i).getAttributes();
			Node tmpNode = nodeAttr.getNamedItem("name");
			if(tmpNode==null) throw new Exception("Missing name attribute in the id element");
			String name = tmpNode.getNodeValue();
			tmpNode = nodeAttr.getNamedItem("value");
			if(tmpNode==null) throw new Exception("Missing value attribute in the id element");
			String value = tmpNode.getNodeValue();
			// A repeated name overwrites the earlier value but keeps its first position, since
			// LinkedHashMap keeps the original insertion order on re-put.
			this.dataMap.put(name,value);
		}
	}
	protected void writeXML(Element el){
		Document doc = el.getOwnerDocument();
		if (wkt == null) {
			el.setAttribute("lat", latitude+"");
			el.setAttribute("lng", longitude+"");
		}
		else {
			el.setAttribute("wkt", wkt+"");
		}
		for(@SuppressWarnings("rawtypes") java.util.Map.Entry entry : dataMap.entrySet()){
			Element id = doc.createElement("id");
			el.appendChild(id);
			id.setAttribute("name", entry.getKey().toString());
			// A null value is written as an empty string, so it reads back as "" rather than null.
			id.setAttribute("value", entry.getValue()==null?"":entry.getValue().toString());
		}
	}
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLatitude(double latitude){
		this.latitude = latitude;
	}
	public void setLongitude(double longitude){
		this.longitude = longitude;
	}
	
	public String getWkt() {
		return wkt;
	}
	public void setWkt(String wkt) {
		this.wkt = wkt;
	}
	/**
	 * 	
	 * @param mapping Contains the {(fields,value)} filters, when null checks whether field has empty value
	 */
	public boolean matches(HashMap mapping){
		// Every filter must hold; an empty mapping matches any point. Example: filter
		// {region=East} against dataMap {region=East, city=Oslo} returns true, while {region=West}
		// returns false.
		Iterator it = mapping.keySet().iterator();
		while(it.hasNext()){
			String name = (String)it.next();
			if(mapping.get(name)==null){
				if(!dataMap.get(name).equals(""))
				return false;
			}
			else if(!mapping.get(name).equals(dataMap.get(name)))
				return false;
		}
		return true;
	}
	
	public void addRowIndex(int index){
		associatedRows.add(index);		
	}
	
	public boolean hasAssociatedRow(){
		return !associatedRows.isEmpty();
	}
	public int getAssociatedRowsCount(){
		return associatedRows.size();
	}
	
	public LinkedHashMap getDataMap(){
		return this.dataMap;
	}

	public String getDrilldownParams() {
		StringBuffer result = new StringBuffer();
		Iterator<java.util.Map.Entry<String,String> > it;
		result.append('{');
		// drilldownParamMap maps each output parameter name to a dataMap field name, and the value
		// is taken from this point. Example: {p1→region} with region=East and fixed {lvl→2} gives
		// {"p1":"East", "lvl":"2"}.
		for(it=map.drilldownParamMap.entrySet().iterator();it.hasNext();){		
			java.util.Map.Entry<String,String> entry = it.next();
			result.append('"'+JavaScriptUtil.escapeString(entry.getKey())+"\":\""+JavaScriptUtil.escapeString(this.dataMap.get(entry.getValue()))+"\"");
			if(it.hasNext())result.append(", ");
		}
		// A length above 1 means at least one pair follows the opening brace, so a separator is
		// needed before the fixed values.
		if(result.length()>1) result.append(", ");
		for(it=map.drilldownFixedValues.entrySet().iterator();it.hasNext();){
			java.util.Map.Entry<String,String> entry = it.next();
			result.append('"'+JavaScriptUtil.escapeString(entry.getKey())+"\":\""+JavaScriptUtil.escapeString(entry.getValue())+"\"");
			if(it.hasNext())result.append(", ");		
		}
		result.append('}');
		return result.toString();
	}
	
	public void writeTooltipHTML(OutputStream out, String tooltipServletUrl,int pointIndex,int drillIndex) throws Exception{
		this.writeTooltipHTML(out, tooltipServletUrl, pointIndex, drillIndex,"");
	}
	/**
	 * 
	 * @param out Output
	 * @param tooltipServletUrl Servlet path
	 * @param pointIndex Point position in array
	 * @param drillIndex Zero for main map
	 * @param extraArgs extra parameters(with leading ampersand)
	 */
	public synchronized void writeTooltipHTML(OutputStream out, String tooltipServletUrl,int pointIndex,int drillIndex,String extraArgs) throws Exception{
		if(extraArgs==null)extraArgs = "";
		if(map.tooltipUrl == null) throw new Exception("No tooltip defined");
		// The "easyReport" check is case-sensitive, while "report" is matched ignoring case.
		if(map.tooltipType.equals("easyReport")) {
			// nothing is written for easy report tooltips
		}
		else if(map.tooltipType.equalsIgnoreCase("report")){
			QbReport report = getReport();
			// The report is built once and reused, so repeated tooltip requests for this point
			// export the same cached data.
			report.export(4, out);
		}
		else
		{
			StringBuffer html = new StringBuffer();
			// The image points back at the servlet's getChart action with this point's index and
			// drill level, and its size comes from the map's tooltip settings.
			html.append("<img "
							+ "usemap=\"#ChartMap" + pointIndex +"\" "
							+ "height=\"" + map.getTooltipHeight() + "\" "
							+ "width=\"" + map.getTooltipWidth() + "\" "
							+ "src=\"" + tooltipServletUrl + "?action=getChart&chartIndex=" + pointIndex + "&drillLevel=" + drillIndex + extraArgs + "\" "
							+ "border=\"0\" />\n");
			
			out.write(html.toString().getBytes("UTF-8"));
		}		
	}
	
	public DbData getDbData(){
		String[] names = new String[map.dataSheet.getColumnCount()];
		// With no associated rows this yields a table with column names but zero rows.
		Object[][] values = new Object[this.associatedRows.size()][map.dataSheet.getColumnCount()];
		for(int i = 0; i < map.dataSheet.getColumnCount(); i++){
			names[i] = map.dataSheet.getFieldNames()[i];
		}
		for(int i = 0; i < associatedRows.size(); i ++){
			for(int j = 0; j < map.dataSheet.getColumnCount(); j++){
				// Each associated row is fetched again for every column, copying row values in
				// associatedRows order.
				values[i][j] = map.dataSheet.getRow(associatedRows.get(i))[j];	
			}	
		}
		return new DbData(names, values);
	}
	
	private synchronized QbReport getReport() throws Exception {
		if(report != null) return report;
		report = new QbReport(null, map.tooltipUrl, false, false, false, true);
		// The protocol prefix chooses HTTPS or plain dynamic export against the same host and
		// port.
		if(ServerMessage.protocol.startsWith("https"))
			report.setHttpsDynamicExport(true, ServerMessage.serverHost, ServerMessage.portNumber);
		else
			report.setDynamicExport(true, ServerMessage.serverHost, ServerMessage.portNumber);
			
		report.setServletDirectory(ServerMessage.getServletContext());
		report.setExportEncoding("UTF-8");
		// Data must be set before refresh so the report is laid out with this point's rows;
		// margins are applied afterwards.
		report.getInputData().setData(getDbData());
		report.refresh();
		report.setBottomMargin(0.1);
		report.setTopMargin(0.1);
		report.setLeftMargin(0.1);
		report.setRightMargin(0.1);
		return report;
		
	}
	
	public synchronized QbChart getChart() throws Exception{
		if(chart != null) return chart;
		// Builds the same row table as getDbData, but as the chart API's DbData type.
		String[] names = new String[map.dataSheet.getColumnCount()];
		Object[][] values = new Object[this.associatedRows.size()][map.dataSheet.getColumnCount()];
		for(int i = 0; i < map.dataSheet.getColumnCount(); i++){
			names[i] = map.dataSheet.getFieldNames()[i];
		}
		for(int i = 0; i < associatedRows.size(); i ++){
			for(int j = 0; j < map.dataSheet.getColumnCount(); j++){
				values[i][j] = map.dataSheet.getRow(associatedRows.get(i))[j];	
			}	
		}
		
		// A static call, so it is not tied to this chart instance.
		QbChart.setForExportOnly(true);
		chart = new QbChart((Applet)null, map.tooltipUrl, true);
		// Palette is captured before the data is set and restored afterwards unless the new
		// palette is longer than the captured one.
		Color[] colors = chart.gethDataPoints().getColors();
		
        sellerio.ChartAPI.DbData data = new sellerio.ChartAPI.DbData(names, values);
        chart.gethInputData().setData(data, false);
        if(chart.gethDataPoints().getColors().length<=colors.length)chart.gethDataPoints().setColors(colors);
        // Time charts get zoom enabled and one more refresh so the setting takes effect.
        if(chart.getChart().isTimeChart()){
	        IZoomInfo czi = chart.gethZoomInfo();
	        czi.setZoomEnabled(true);
	        chart.refresh();
        }
        return chart;
	}
	
	public synchronized void writeChart(OutputStream out) throws Exception{
		getChart().export(10, out, map.getTooltipWidth(), map.getTooltipHeight(), 0);
	}
	
	public void removeCachedTooltip(){
		// Next getReport or getChart call rebuilds from the current associated rows.
		this.chart = null;
		this.report = null;
	}
	
	@Override
	public String toString(){
		StringBuffer result = new StringBuffer();
		for(@SuppressWarnings("rawtypes") java.util.Map.Entry entry : dataMap.entrySet()){
			result.append(entry.getKey()+"="+entry.getValue()+" ");
		}
		// Coordinates are printed even when the point is placed by wkt.
		result.append("# lon="+this.longitude+" lat="+this.latitude);
		return result.toString();
	}
}
