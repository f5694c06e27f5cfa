/*
 * Loads, builds and saves the points of a "google" or "bitmap" map, described by an XML document
 * whose root is coordinates and which names a data source. The file-reading constructor validates
 * the document and picks DUAL mode (separate longitude and latitude) or WKT mode. It then builds
 * points from data-source rows through createPoints, or reads stored mappoint elements and
 * optionally merges them into those rows. After that, convertToWKT may rewrite DUAL points as WKT
 * POINT strings, and addRowIndexes links each point to matching rows of the parent map's sheet.
 * The data sheet is fetched once and cached, and save writes the state back in the same XML shape
 * the constructor reads.
 */
package sellerio.maps.googlemaps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.OrgUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.datasource.DataSource;
import sellerio.datasource.ParameterizedDataSource;
import sellerio.reportdesigner.ReportAPI.DataSheet;

public class MapCoordinates
{
	/**
	 * DUAL takes a point's position from two numeric columns or stored values; WKT takes it from a
	 * single geometry string.
	 */
	public enum DatasourceType
	{
		DUAL, WKT
	};
	/**
	 * Only GOOGLE lets convertToWKT turn DUAL points into WKT points.
	 */
	public enum GeocodingType
	{
		GOOGLE, FREE
	};

	public static final String GOOGLE_TYPE = "google";

	public static final String BITMAP_TYPE = "bitmap";

	public static final String EXTENSION = ".cxml";

	/**
	 * The position of each name is its slot in geocodingColMapping, and these names are also the
	 * attribute names of the geocodingMapping element that save writes and the constructor reads.
	 */
	public static final String[] GEOCODING_DATA_NAMES = new String[] { "street",
			"address2", "city", "zip", "state", "province", "country" };

	/**
	 * Column index for each geocoding name, where -1 means unmapped; it is a field initializer, so
	 * it exists before any constructor body runs.
	 */
	private int[] geocodingColMapping = new int[GEOCODING_DATA_NAMES.length];

	public static final String GEOCODING_TYPE = "geotype";

	/**
	 * Stays null until a geocodingType element with a type attribute or a setter supplies it;
	 * while null, isGoogleGeoCoding and isFreeGeoCoding both return false.
	 */
	private GeocodingType geocodingType;
	
	private DataSource dataSource;

	/**
	 * Filled by the first getDataSheet call and reused afterwards; setDataSource and setAdmin do
	 * not reset it.
	 */
	private DataSheet dataSheet = null;

	/**
	 * The file constructor accepts only "google" or "bitmap"; setType stores any string.
	 */
	private String type;
	
	private String imageFile = null;

	private Vector<MapPoint> mapPoints;

	/**
	 * May be null, in which case addRowIndexes does nothing and points are built with a null
	 * parent.
	 */
	private GoogleMap parentMap = null;

	// columns
	private int lngCol = -1;

	/**
	 * A column index of -1 means unmapped; isFromDataSource needs both lngCol and latCol, or
	 * wktCol, to be set.
	 */
	private int latCol = -1;

	private int wktCol = -1;

	/**
	 * WKT holds for the data-source constructor; the file constructor replaces it with the mode
	 * attribute, or with DUAL when that attribute is absent.
	 */
	private DatasourceType datasourceType = DatasourceType.WKT;

	private boolean isAdmin;

	/**
	 * Leaves every geocoding slot at -1 and mapPoints null until createPoints or a caller fills
	 * them.
	 */
	public MapCoordinates(DataSource dataSource)
	{
		this.dataSource = dataSource;		
		resetGeocodingMapping();
	}

	public MapCoordinates(String filename) throws Exception
	{
		this(filename, false);
	}

	public MapCoordinates(String filename, boolean readFromDataSource)
			throws Exception
	{
		this(filename, readFromDataSource, null);
	}

	public MapCoordinates(String filename, boolean readFromDataSource,
			GoogleMap parentMap) throws Exception
	{
		this.parentMap = parentMap;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs while parsing
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputStream in = null;
		// Names recognised by OrgUtil.isMapData are parsed from in-memory bytes; all other names
		// are opened through ReadDataFile.
		if (OrgUtil.isMapData(filename))
		{
			byte[] bytes = OrgUtil.getMapData(filename);
			in = new ByteArrayInputStream(bytes);
		}
		else
		{
			in = new ReadDataFile().getInputStream(filename);
		}
		Document doc = builder.parse(in);
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("coordinates"))
		{
			throw new Exception("The root tag must be coordinates in "
					+ filename);
		}
		Node t = root.getAttributeNode("type");
		if (t == null)
		{
			throw new Exception("Missing type attribute in the coordinates tag");

		}
		this.type = t.getNodeValue();
		// The empty branch lets only the two known types through; every other value throws.
		if (type.equals("google") || type.equals("bitmap"))
		{
		}
		else
		{
			throw new Exception("Wrong coordinates type");
		}
		Node m = root.getAttributeNode("mode");
		if (m == null)
		{
			// no mode attribute: default to DatasourceType.DUAL
			this.datasourceType = DatasourceType.DUAL;
		}
		else
		{
			// valueOf throws IllegalArgumentException unless the attribute is exactly DUAL or WKT.
			this.datasourceType = DatasourceType.valueOf(m.getNodeValue());
		}
		NodeList ds = root.getElementsByTagName("datasource");
		if (ds.getLength() == 0)
		{
			throw new Exception("Missing datasource tag in " + filename);
		}
		// Only the first datasource element is used.
		dataSource = DataSource.readDataSource((Element) ds.item(0));
		if (type.equals("google"))
		{
			NodeList cm = root.getElementsByTagName("coordinatesMapping");
			// A coordinatesMapping element means the points come wholly from data-source rows, so
			// the constructor returns here: mappoints are not read, convertToWKT is skipped and
			// readFromDataSource has no effect.
			if (cm.getLength() > 0)
			{
				Node tmpNode;
				NamedNodeMap attr = cm.item(0).getAttributes();
				if (this.getDatasourceType().equals(
						DatasourceType.DUAL))
				{
					tmpNode = attr.getNamedItem("lng");
					if (tmpNode == null)
					{
						throw new Exception(
								"Missing lng attribute in the coordinatesMapping tag");
					}
					// Integer.parseInt throws NumberFormatException if the attribute is not an
					// integer.
					this.lngCol = Integer.parseInt(tmpNode.getNodeValue());
					tmpNode = attr.getNamedItem("lat");
					if (tmpNode == null)
					{
						throw new Exception(
								"Missing lat attribute in the coordinatesMapping tag");
					}
					this.latCol = Integer.parseInt(tmpNode.getNodeValue());
				}
				else
				{
					tmpNode = attr.getNamedItem("wkt");
					if (tmpNode == null)
					{
						throw new Exception(
								"Missing wkt attribute in the coordinatesMapping tag");
					}
					this.wktCol = Integer.parseInt(tmpNode.getNodeValue());
				}
				this.createPoints();
				addRowIndexes();
				return;
			}
			// Without a coordinatesMapping, a google map locates points by geocoding columns,
			// which start unmapped before the optional elements below fill them.
			this.resetGeocodingMapping();
			NodeList gt = root.getElementsByTagName("geocodingType");
			if (gt.getLength() == 0)
			{
				// no geocodingType element: use google geocoding
				this.geocodingType = GeocodingType.GOOGLE;
			}
			else
			{
				Node tmpNode;
				NamedNodeMap attr = gt.item(0).getAttributes();
				tmpNode = attr.getNamedItem("type");
				// A geocodingType element without a type attribute leaves geocodingType null, so
				// neither geocoding test reports true.
				if (tmpNode != null)
				{
					this.setGeocodingTypeStr(tmpNode.getNodeValue());
				}
			}
			NodeList gm = root.getElementsByTagName("geocodingMapping");
			if (gm.getLength() > 0)
			{
				Node tmpNode;
				NamedNodeMap attr = gm.item(0).getAttributes();
				// Geocoding names missing from the element keep -1.
				for (int i = 0; i < MapCoordinates.GEOCODING_DATA_NAMES.length; i++)
				{
					tmpNode = attr.getNamedItem(MapCoordinates.GEOCODING_DATA_NAMES[i]);
					if (tmpNode != null)
					{
						this.geocodingColMapping[i] = Integer.parseInt(tmpNode.getNodeValue());
					}
				}
			}
		}
		else
		{
			// A bitmap map needs the bitmap attribute as its image name; no column mapping or
			// geocoding is read for it.
			Node b = root.getAttributeNode("bitmap");
			if (b == null)
			{
				throw new Exception("Missing bitmap attribute in the coordinates tag");
			}
			imageFile = b.getNodeValue();
		}

		// read mappoints
		NodeList mp = root.getElementsByTagName("mappoints");
		if (mp.getLength() == 0)
		{
			throw new Exception("Missing mappoints tag in " + filename);
		}
		NodeList points = ((Element) (mp.item(0)))
				.getElementsByTagName("mappoint");
		// At this point lngCol, latCol and wktCol are still -1, so createPoints puts every column
		// into each point's data map. It leaves coordinates at -1 in DUAL mode, or the WKT at "-1"
		// in WKT mode, and the stored points below then supply the positions.
		if (readFromDataSource)
		{
			createPoints();
			for (int i = 0; i < points.getLength(); i++)
			{
				MapPoint newPoint = new MapPoint(parentMap,
						(Element) points.item(i));
				boolean found = false;
				// Only the first row point whose data matches takes the stored position; the break
				// stops the search there.
				for (Object element : mapPoints)
				{
					MapPoint point = (MapPoint) element;
					if (point.matches(newPoint.dataMap))
					{
						if (this.datasourceType.equals(DatasourceType.DUAL))
						{

							point.setLongitude(newPoint.getLongitude());
							point.setLatitude(newPoint.getLatitude());
						}
						else
						{
							point.setWkt(newPoint.getWkt());
						}
						found = true;
						break;
					}
				}
				// A stored point with no matching row is kept as an extra point.
				if (!found)
				{
					mapPoints.add(newPoint);
				}
			}
		}
		else
		{
			// Without merging, the list is exactly the stored points in document order.
			mapPoints = new Vector<MapPoint>();
			for (int i = 0; i < points.getLength(); i++)
			{
				mapPoints.add(new MapPoint(parentMap, (Element) points.item(i)));
			}
		}
		// Conversion must come first because it replaces every point with a new MapPoint, and row
		// indexes added earlier would stay on the discarded objects.
		convertToWKT();
		addRowIndexes();
	}

	/**
	 * Gives each point of a Google map the rows of the map's queried data whose fields hold the
	 * point's values (a null field matching an empty value).
	 */
	private void addRowIndexes()
	{
		// With no parent map or no parent data sheet there are no rows to link.
		if (parentMap == null || parentMap.dataSheet == null)
		{
			return;
		}
		List<String> columnNames = Arrays.asList(parentMap.dataSheet.getFieldNames());
		for (MapPoint point : mapPoints)
		{
			// A point with a data key that is not a sheet column is skipped, because indexOf would
			// return -1 for that key.
			if (!columnNames.containsAll(point.getDataMap().keySet()))
			{
				continue;
			}
			// Each row is reduced to the point's own keys as strings, so a point with data
			// {city=A} gets index i for every row whose city cell prints as "A"; one row can be
			// linked to several points.
			for (int i = 0; i < parentMap.dataSheet.getRowCount(); i++)
			{
				Object[] row = parentMap.dataSheet.getRow(i);
				HashMap<String, String> mapping = new HashMap<String, String>();
				for (Object name : point.getDataMap().keySet())
				{
					Object value = row[columnNames.indexOf(name)];
					mapping.put((String) name, value == null ? null : value.toString());
				}
				if (point.matches(mapping))
				{
					point.addRowIndex(i);
				}
			}
		}
	}

	/**
	 * Runs only in DUAL mode with Google geocoding active. It switches the mode to WKT and
	 * rebuilds each point from its data map as "POINT(lng lat)", so longitude 10.5 and latitude
	 * 59.9 give "POINT(10.5 59.9)". The new points are built only from the data map and this
	 * string.
	 */
	public void convertToWKT()
	{
		if (datasourceType.equals(DatasourceType.DUAL)
				&& this.isGoogleGeoCoding())
		{
			datasourceType = DatasourceType.WKT;
			Vector<MapPoint> newMapPoints = new Vector<MapPoint>();
			MapPoint nmp;
			for (MapPoint mp : mapPoints)
			{
				StringBuffer sb = new StringBuffer();
				sb.append("POINT(");
				sb.append(mp.getLongitude());
				sb.append(" ");
				sb.append(mp.getLatitude());
				sb.append(")");
				nmp = new MapPoint(parentMap, mp.getDataMap(), sb.toString());
				newMapPoints.add(nmp);
			}
			mapPoints = newMapPoints;
		}
	}

	/**
	 * Loads or reuses the cached sheet and turns each row into at most one point. Mapped
	 * coordinate columns give the position, every other column goes into the point's data map in
	 * column order, and null cells become "". In DUAL mode a mapped coordinate cell must be
	 * non-null and numeric, or parsing throws.
	 */
	public void createPoints() throws Exception
	{
		this.getDataSheet();
		double longitude;
		double latitude;
		String wkt;
		mapPoints = new Vector<MapPoint>();
		String[] columnNames = this.dataSheet.getFieldNames();
		for (int i = 0; i < this.dataSheet.getRowCount(); i++)
		{
			LinkedHashMap<String, String> ids = new LinkedHashMap<String, String>();
			longitude = -1;
			latitude = -1;
			// These defaults remain when the coordinate columns match no column index, and such
			// rows still become points.
			wkt = "-1";
			Object[] row = this.dataSheet.getRow(i);
			for (int j = 0; j < this.dataSheet.getColumnCount(); j++)
			{
				if (this.datasourceType.equals(DatasourceType.DUAL))
				{
					if (j == lngCol)
					{
						longitude = Double.parseDouble(row[j].toString());
					}
					else if (j == latCol)
					{
						latitude = Double.parseDouble(row[j].toString());
					}
					else
					{
						ids.put(columnNames[j], row[j] == null ? ""
								: row[j].toString());
					}
				}
				else if (this.datasourceType.equals(DatasourceType.WKT))
				{
					if (j == wktCol)
					{
						wkt = row[j] == null ? "" : row[j].toString();
					}
					else
					{
						ids.put(columnNames[j], row[j] == null ? ""
								: row[j].toString());
					}
				}
			}
			MapPoint pnt = null;
			if (this.datasourceType.equals(DatasourceType.DUAL))
			{
				pnt = new MapPoint(parentMap, ids, longitude, latitude);
			}
			else
			{
				// A null or empty WKT cell drops the row; the "-1" default does not.
				if (!"".equals(wkt))
				{
					pnt = new MapPoint(parentMap, ids, wkt);
				}
			}
			if (pnt != null)
			{
				mapPoints.add(pnt);
			}
		}
	}

	/**
	 * The name must equal one of GEOCODING_DATA_NAMES exactly; otherwise the method throws and
	 * leaves the mapping unchanged.
	 */
	public void setGeocodingMapping(String name, int colIndex) throws Exception
	{
		boolean found = false;
		for (int i = 0; i < GEOCODING_DATA_NAMES.length; i++)
		{
			if (GEOCODING_DATA_NAMES[i].equals(name))
			{
				found = true;
				geocodingColMapping[i] = colIndex;
				break;
			}
		}
		if (!found)
		{
			throw new Exception("Unknown geocoding mapping name!");
		}
	}

	/**
	 * Returns the sheet's columns without the coordinate columns. Any exception while loading the
	 * sheet, a null result or an empty result gives an empty array.
	 */
	public String[] getFieldNames()
	{
		String[] rtrn = new String[0];
		try
		{
			rtrn = this.getDataSheet().getFieldNames();
		}
		catch (Exception e)
		{

		}
		if (rtrn == null)
		{
			return new String[0];
		}
		if (rtrn.length == 0)
		{
			return new String[0];
		}
		List<String> tmp = new ArrayList<String>(Arrays.asList(rtrn));
		// wktCol counts only when longitude and latitude are not both mapped.
		if (latCol != -1 && lngCol != -1)
		{
			// Removing the higher index first keeps the lower index on the right column: with [id,
			// lng, lat, name], lng=1 and lat=2, index 2 goes first and then index 1, leaving [id,
			// name].
			if (latCol > lngCol)
			{
				tmp.remove(latCol);
				tmp.remove(lngCol);
			}
			else
			{
				tmp.remove(lngCol);
				tmp.remove(latCol);
			}
		}
		else if (wktCol != -1)
		{
			tmp.remove(wktCol);
		}
		return tmp.toArray(new String[0]);
	}

	/**
	 * A known but unmapped name returns -1; an unknown name throws.
	 */
	public int getGeocodingMapping(String name) throws Exception
	{
		for (int i = 0; i < GEOCODING_DATA_NAMES.length; i++)
		{
			if (GEOCODING_DATA_NAMES[i].equals(name))
			{
				return geocodingColMapping[i];
			}
		}
		throw new Exception("Unknown geocoding mapping name!");
	}

	/**
	 * Neither the mode nor the points change here; createPoints must run again for the new columns
	 * to take effect.
	 */
	public void setCoordinatesMapping(int longitude, int latitude)
	{
		lngCol = longitude;
		latCol = latitude;
	}

	public int getLatCol()
	{
		return latCol;
	}

	public int getLngCol()
	{
		return lngCol;
	}

	public void resetGeocodingMapping()
	{
		Arrays.fill(geocodingColMapping, -1);
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * Returns the live vector held by this object; it is null until points have been built or
	 * read.
	 */
	public Vector<MapPoint> getMapPoints()
	{
		return mapPoints;
	}

	public MapPoint getMapPoint(int index)
	{
		return mapPoints.get(index);
	}

	/**
	 * On the first call, a parameterized source gets its default parameters before the sheet is
	 * requested with arguments 0 and -1 and the admin flag. Every later call returns that same
	 * sheet.
	 */
	public DataSheet getDataSheet() throws Exception
	{
		if (dataSheet == null)
		{
			if (dataSource.isParameterized())
			{
				((ParameterizedDataSource)dataSource).setDefaultParameters();
			}
			this.dataSheet = dataSource.getDataSheet(0, -1, this.isAdmin);
		}
		return this.dataSheet;
	}

	/**
	 * True when points come from data-source columns, which is also the test save uses to choose
	 * between writing a column mapping and writing stored points.
	 */
	public boolean isFromDataSource()
	{
		return (lngCol != -1 && latCol != -1) || wktCol != -1;
	}

	/**
	 * The loop only checks that at least one geocoding column is mapped, and the result then
	 * depends solely on geocodingType; with no mapped column, or a null type, it returns false.
	 */
	public boolean isGoogleGeoCoding()
	{
		for (int element : geocodingColMapping)
		{
			if (element != -1 && geocodingType != null)
			{
				if (geocodingType.equals(GeocodingType.GOOGLE))
				{
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Mirrors isGoogleGeoCoding, but it is true only for FREE.
	 */
	public boolean isFreeGeoCoding()
	{
		for (int element : geocodingColMapping)
		{
			if (element != -1 && geocodingType != null)
			{
				if (geocodingType.equals(GeocodingType.FREE))
				{
					return true;
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append("type: " + type + "\n" + "coordinates mapping: lng="
				+ lngCol + " lat=" + latCol + "\n");
		result.append("geocoding mapping: ");
		for (int i = 0; i < GEOCODING_DATA_NAMES.length; i++)
		{
			result.append(GEOCODING_DATA_NAMES[i]).append("=").append(
					geocodingColMapping[i]).append(" ");
		}

		result.append("\n points: \n");
		for (Object element : mapPoints)
		{
			MapPoint point = (MapPoint) element;
			result.append(point.toString()).append("\n");
		}
		return result.toString();
	}

	/**
	 * Builds the XML that the file constructor reads: the root attributes, then the datasource,
	 * then either the column mapping or the geocoding settings and stored points.
	 */
	public void save(OutputStream out) throws Exception
	{
		DocumentBuilder builder = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder();
		Document doc = builder.newDocument();
		Element root = doc.createElement("coordinates");
		doc.appendChild(root);
		root.setAttribute("type", type);
		root.setAttribute("mode", this.datasourceType.name());
		if (type.equals("bitmap"))
			root.setAttribute("bitmap", imageFile);

		Element ds = doc.createElement("datasource");
		dataSource.writeXML(ds);
		root.appendChild(ds);
		// A column-driven map saves no mappoints, which the constructor accepts because it returns
		// as soon as it finds coordinatesMapping.
		if ((lngCol != -1 && latCol != -1) || wktCol != -1)
		{
			// When coordinatesMapping is present, the constructor returns before it looks for this
			// element.
			if (this.geocodingType != null)
			{

				Element gt = doc.createElement("geocodingType");
				gt.setAttribute("type", geocodingType.name());
				root.appendChild(gt);
			}
			Element cm = doc.createElement("coordinatesMapping");
			root.appendChild(cm);
			if (this.datasourceType.equals(DatasourceType.DUAL))
			{
				cm.setAttribute("lng", lngCol + "");
				cm.setAttribute("lat", latCol + "");
			}
			else
			{
				cm.setAttribute("wkt", wktCol + "");
			}
		}
		else
		{
			// Bitmap maps skip the geocoding elements and write only their points.
			if (type.equals("google"))
			{
				Element gt = doc.createElement("geocodingType");
				if (geocodingType != null)
				{
					gt.setAttribute("type", geocodingType.name());					
				}
				root.appendChild(gt);

				Element gm = doc.createElement("geocodingMapping");
				for (int i = 0; i < GEOCODING_DATA_NAMES.length; i++)
				{
					gm.setAttribute(GEOCODING_DATA_NAMES[i],
							geocodingColMapping[i] + "");
				}
				root.appendChild(gm);
			}
			Node mp = doc.createElement("mappoints");
			root.appendChild(mp);
			for (Object element : mapPoints)
			{
				MapPoint point = (MapPoint) element;
				// Points whose longitude or latitude is still -1, the unset default, are left out
				// of the file.
				if (point.getLongitude() != -1 && point.getLatitude() != -1)
				{
					Element p = doc.createElement("mappoint");
					point.writeXML(p);

					mp.appendChild(p);
				}
			}
		}

		Source source = new DOMSource(doc);

		Result result = new StreamResult(out);
		Transformer xformer = TransformerFactory.newInstance()
				.newTransformer();
		// Indented output, two spaces per level, through a transformer property.
		xformer.setOutputProperty(OutputKeys.INDENT, "yes");
		xformer.setOutputProperty(
				"{http://xml.apache.org/xslt}indent-amount", "2");
		xformer.transform(source, result);
		out.flush();
	}

	/**
	 * The XML is built fully in memory before anything is passed to WriteDataFile, so a failure in
	 * save(OutputStream) writes nothing to the file.
	 */
	public void save(String filename) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
		save(bos);

		WriteDataFile writeFile = new WriteDataFile();
		writeFile.output(bos.toByteArray(), filename);

		bos.close();
	}

	public DatasourceType getDatasourceType()
	{
		return datasourceType;
	}

	public void setDatasourceType(DatasourceType datasourceType)
	{
		this.datasourceType = datasourceType;
	}

	public int getWktCol()
	{
		return wktCol;
	}

	public void setWktCol(int wktCol)
	{
		this.wktCol = wktCol;
	}

	/**
	 * Returns null when no geocoding type is set.
	 */
	public String getGeocodingTypeStr()
	{
		return geocodingType == null ? null : geocodingType.name();
	}

	/**
	 * The string must be an exact GeocodingType constant name, or valueOf throws.
	 */
	public void setGeocodingTypeStr(String geocodingType)
	{
		this.setGeocodingType(GeocodingType.valueOf(geocodingType));
	}

	public GeocodingType getGeocodingType()
	{
		return this.geocodingType;
	}

	public void setGeocodingType(GeocodingType geocodingType)
	{
		this.geocodingType = geocodingType;
	}

	public boolean isAdmin()
	{
		return isAdmin;
	}

	/**
	 * The flag takes effect only on the first data sheet load, because getDataSheet caches the
	 * sheet.
	 */
	public void setAdmin(boolean isAdmin)
	{
		this.isAdmin = isAdmin;
	}

	public DataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * The cached data sheet, the column mapping and the points are kept, so they still reflect the
	 * previous source until they are rebuilt.
	 */
	public void setDataSource(DataSource newDataSource) throws Exception
	{
		this.dataSource = newDataSource;
	}
}
