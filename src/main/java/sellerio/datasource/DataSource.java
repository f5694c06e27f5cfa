/*
 * Provides the common base for report data sources and three factories that build a concrete
 * subclass from an XML element, a DataSourceInfo or a JSON object, each one choosing the subclass
 * by a type string. Subclasses supply the data sheet, XML writing, JSON fields, type name and
 * DataSourceInfo. toJSONObject tags its output with the type under the dataSourceType key, and
 * getDataSource(JSONObject) reads that key back to pick the reader. Field names and data types are
 * worked out lazily and cached in shared protected arrays, and the secured-parameter setting is
 * kept as a flag plus a level string.
 */
package sellerio.datasource;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sellerio.common.util.SecuredParameterException;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.datasource.dataview.DataView;
import sellerio.datasource.dataview.DataViewQuery;
import sellerio.datasource.dataview.DataViewQueryReader;
import sellerio.datasource.dataview.DataViewReader;
import sellerio.datasourcemanager.manager.EJBNode;
import sellerio.reportdesigner.ReportAPI.DataSheet;
import sellerio.reportorganizer.data.OrganizerDataImpl;

/** 
 * The superclass of all data source objects that represents a data  
 * source in the report API.
 *	
 * A data source object can be constructed directly, from its XML
 * representation, from a DataSourceInfo or from its JSON representation.
 */
public abstract class DataSource{

	/**
	 * Type strings serve as the XML Type attribute and as the JSON dataSourceType value; the
	 * DataSourceInfo factory matches its own names instead, such as Query, TXTFile or ClassFile.
	 */
	public static final String TEXTFILE_TYPE = "file";
	public static final String XMLFILE_TYPE = "xml";
	public static final String DATABASE_TYPE = "database";
	public static final String DATAVIEW_TYPE = "dataview";
	public static final String DATAVIEWQUERY_TYPE = "dataviewquery";
	public static final String CLASSFILE_TYPE = "class";
	public static final String XMLQUERY_TYPE = "xmlfilequery";
	public static final String EJB_TYPE = "ejb";
	public static final String SOAP_TYPE = "soap";
	public static final String SALESFORCE_TYPE = "salesforce";
	public static final String EXCEL_TYPE = "excel";
	public static final String MEMORY_TYPE = "memory";
	/**
	 * This is the JSON key under which the type string is stored, not a type itself.
	 */
	public static final String DATA_SOURCE_TYPE = "dataSourceType";
	public static final String OLAP_TYPE = "olap";
	     
	protected static final int VERSION = 281;	
	
	/**
	 * The level stays null whenever setSecuredParameters turns secured parameters off.
	 */
	protected String securityLevel = null;
	protected boolean useSecuredParameters = false;
	/**
	 * Parallel arrays: entry i holds the name of column i and its type name. Both stay null until
	 * setFieldNamesAndDataTypes fills them, and a subclass may override how that happens.
	 */
	protected String fieldNames[] = null;
	protected String dataTypes[] = null;
	
/**
  * Construct a DataSource object from a XML element map.
  * @param source
  * @return DataSource
  */
	public static DataSource readDataSource(Element source) throws Exception{
		// The attribute value chooses the subclass, which reads the rest of the element itself.
		String type = source.getAttribute("Type");
		if(type==null){
			throw new Exception("Missing Type attribute in the "+source.getTagName()+" tag");
		}


		// A string switch compares with equals, so case must match exactly. Only nine of the type
		// constants have a case here; dataview, dataviewquery, memory and olap reach the exception
		// below.
		switch(type){
		case(TEXTFILE_TYPE):
			return new TextFileDataSource(source);

		case(XMLFILE_TYPE):
			return new XmlFileDataSource(source);

		case(DATABASE_TYPE):
			return new DatabaseDataSource(source);

		case(CLASSFILE_TYPE):
			return new ClassFileDataSource(source);

		case(XMLQUERY_TYPE):
			return new XmlQueryDataSource(source);

		case(EJB_TYPE):
			return new EjbDataSource(source);

		case(SOAP_TYPE):
			return new SoapDataSource(source);

		case(SALESFORCE_TYPE):
			return new SalesForceDataSource(source);

		case(EXCEL_TYPE):
			return new ExcelDataSource(source);
		}

		throw new Exception("Unknown data source type: "+type);
	}
	/**
	 * Construct a DataSource object from its DataSourceInfo.
	 */
	public static DataSource getDataSource(DataSourceInfo dsInfo)
		throws Exception {
		String type = dsInfo.getTypeName();
		// In this branch and the data view branches, a JNDI node takes precedence; only without
		// one are the URL, driver and credentials used.
		if (type.equals("Query")) {
			if (dsInfo.getJNDINodeInfo() != null) {
				JNDINodeInfo jndi = dsInfo.getJNDINodeInfo();
				return new DatabaseDataSource(jndi.getJNDIName(),
					jndi.getEnv(),
					dsInfo.getSql(),
					 dsInfo.getQueryParamSet());
			} else {
				DatabaseNodeInfo db = dsInfo.getDatabaseNodeInfo();
				return new DatabaseDataSource(db.getUrl(),
					db.getDriver(),
						db.getUserName(),
						db.getPassword(),
						dsInfo.getSql(), dsInfo.getQueryParamSet());
			}
		} else if (type.equals("DataViewQuery")) {
			DataView dv;
			String dvFilePath = dsInfo.getDataViewFile();
			// With a file path, both the view and the query are read from files. Without one, the
			// objects held in the DataSourceInfo are used directly.
			if (dvFilePath != null) {
				// For example, sales.dv becomes queries/sales.dv, while queries/sales.dv is left
				// unchanged.
				if (!dvFilePath.startsWith("queries/"))
					dvFilePath = "queries/" + dvFilePath;
				dv = DataViewReader.getDataView(dvFilePath);
				DataViewQuery dvq =
					DataViewQueryReader.getDataViewQuery(
						dsInfo.getDataViewQueryFile());
				if (dsInfo.getJNDINodeInfo() != null) {
					JNDINodeInfo jndi = dsInfo.getJNDINodeInfo();
					return new DataViewQueryDataSource(
						jndi.getJNDIName(),
						jndi.getEnv(),
						dv,
						dvq);
				} else {
					DatabaseNodeInfo db = dsInfo.getDatabaseNodeInfo();
					return new DataViewQueryDataSource(
						db.getUrl(),
						db.getDriver(),
						db.getUserName(),
						db.getPassword(),
						dv,
						dvq);
				}
			} else {
				dv = dsInfo.getDataView();
				DataViewQuery dvq = dsInfo.getDataViewQuery();
				if (dsInfo.getJNDINodeInfo() != null) {
					JNDINodeInfo jndi = dsInfo.getJNDINodeInfo();
					return new DataViewQueryDataSource(
						jndi.getJNDIName(),
						jndi.getEnv(),
						dv,
						dvq);
				} else {
					DatabaseNodeInfo db = dsInfo.getDatabaseNodeInfo();
					return new DataViewQueryDataSource(
						db.getUrl(),
						db.getDriver(),
						db.getUserName(),
						db.getPassword(),
						dv,
						dvq);
				}
			}
		} else if (type.equals("DataView")) {
			DataView dv;
			String dvFilePath = dsInfo.getDataViewFile();
			// If no view file is named, the path falls back to the query file field, and the same
			// queries/ prefix rule then applies.
			if (dvFilePath == null || dvFilePath.equals(""))
				dvFilePath = dsInfo.getDataViewQueryFile();
			if (!dvFilePath.startsWith("queries/"))
				dvFilePath = "queries/" + dvFilePath;
			dv = DataViewReader.getDataView(dvFilePath);
			if (dsInfo.getJNDINodeInfo() != null) {
				JNDINodeInfo jndi = dsInfo.getJNDINodeInfo();
				return new DataViewDataSource(
					jndi.getJNDIName(),
					jndi.getEnv(),
					dv);
			} else {
				DatabaseNodeInfo db = dsInfo.getDatabaseNodeInfo();
				return new DataViewDataSource(
					db.getUrl(),
					db.getDriver(),
					db.getUserName(),
					db.getPassword(),
					dv);
			}
		} else if (type.equals("TXTFile")) {
			return new TextFileDataSource(dsInfo.getTextfileLocation());
		} else if (type.equals("XMLFile")) {
			return new XmlFileDataSource(dsInfo.getTextfileLocation());
		} else if (type.equals("ClassFile")) {
			return new ClassFileDataSource(dsInfo.getLocation());
		} else if (type.equals("XMLQuery")) {
			XMLFileQueryInfo xFileQueryInfo = dsInfo.getXMLFileQueryInfo();
			// Resolve the paths of the XML file and its DTD
			String fileName = xFileQueryInfo.getFileName();
			// The caller's XMLFileQueryInfo is changed in place: its file name, and its DTD name
			// when that is non-empty, are replaced by the paths OrganizerDataImpl.getPath returns.
			fileName = OrganizerDataImpl.getPath(fileName);
			xFileQueryInfo.setFileName(fileName);
			fileName = xFileQueryInfo.getDTDName();
			if (fileName != null && ! (fileName.equals("")) ) {
				fileName = OrganizerDataImpl.getPath(fileName);
				xFileQueryInfo.setDTDName(fileName);
			}	
			return new XmlQueryDataSource(xFileQueryInfo);
		} else if (type.equals("EJB")) {
			EJBNode ejb = dsInfo.getEjbNode();
			String jndiName = ejb.getJNDIName();
			String homeName = ejb.getHomeName();
			String remoteName = ejb.getRemoteName();
			String selectedMethodName = ejb.getSelectedMethod();
			// Only the input values stored for the selected method are passed on.
			Object[] selMethodParamVal = ejb.getInputValue(selectedMethodName);
			return new EjbDataSource(
				jndiName,
				homeName,
				remoteName,
				selectedMethodName,
				selMethodParamVal);
		} else if (type.equals("SOAPView")) {
			return new SoapDataSource(dsInfo.getSoapInfo());
		} else if (type.equals("SalesForceQuery")) {
			return new SalesForceDataSource(dsInfo.getSalesForceQueryFileInfo());
		} else if (type.equals("ExcelFile")) {
			return new ExcelDataSource(dsInfo.getExcelFileInfo());
		} else if(type.equals("memory")) {
			return new MemoryDataSource(dsInfo.getMemoryColData());
		} else {
			throw new Exception("Unsupported data source type: " + type);
		}
	}	

	/**
	 * Return whether this data source is parameterized. The methods dealing with parameter
	 * will work only for parameterized data source. 
	 */
	public boolean isParameterized(){
		return false;
	}
	

	/**
    * Enable or disable the secured parameters of the data source.
    * @param useSecuredParameters
    * @param securityLevel
	*/
	public void setSecuredParameters(boolean useSecuredParameters, String securityLevel){
		this.useSecuredParameters = useSecuredParameters;
		// Turning secured parameters off clears the level and ignores the securityLevel argument.
		if(useSecuredParameters){
			this.setSecurityLevel(securityLevel);
		}else{
			this.setSecurityLevel(null);
		}
	}   


	protected void appendChildrenFromOuputStream(Element parent, OutputStream os) throws Exception {
		os.flush();
		// The written output may hold several top-level elements. Wrapping it in one root makes it
		// a parseable document, and each child of that root is then imported into the parent's
		// document and appended in order. Both string conversions use the platform default
		// charset.
		String xml = "<FAKE_ROOT>" + os.toString() + "</FAKE_ROOT>";
		ByteArrayInputStream is = new ByteArrayInputStream(xml.getBytes());
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document newDoc = builder.parse(is);
		Document doc = parent.getOwnerDocument();
		NodeList children = newDoc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			parent.appendChild(doc.importNode(children.item(i), true));
		}
	}

	/**
	 * Round-trips through a DataSource object. Any failure, including an unknown type that leaves
	 * ds null, is printed and yields null.
	 */
	public static DataSourceInfo getDataSourceInfo(JSONObject jObj) {
		DataSource ds;
		try {
			ds = DataSource.getDataSource(jObj);
			return ds.getDataSourceInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public static DataSource getDataSource(JSONObject jObj) throws JSONException{
		// Only the dataviewquery comparison ignores case. Any type not matched returns null
		// instead of throwing.
		String dsType = jObj.getString(DataSource.DATA_SOURCE_TYPE);
		if(dsType.equals(DataSource.DATABASE_TYPE)){
			return DatabaseDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.DATAVIEW_TYPE)) {
			return DataViewDataSource.readFromJSONObject(jObj);
		} else if (dsType.toLowerCase().equals(
			DataSource.DATAVIEWQUERY_TYPE
				.toLowerCase())) {
			return DataViewQueryDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.TEXTFILE_TYPE)) {
			return TextFileDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.CLASSFILE_TYPE)) {
			return ClassFileDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.EJB_TYPE)) {
			return EjbDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.SALESFORCE_TYPE)) {
			return SalesForceDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.SOAP_TYPE)) {
			return SoapDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.XMLFILE_TYPE)) {
			return XmlFileDataSource.getXmlDataSourceFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.XMLQUERY_TYPE)) {
			return XmlQueryDataSource.readFromJSONObject(jObj);
		} else if (dsType.equals(DataSource.EXCEL_TYPE)) {
			return ExcelDataSource.readFromJSONObject(jObj);
		} 
		return null;
	}
	
	public String toJSONString(){
		return toJSONObject().toString();
	}
	
	/**
	 * If computing the columns throws, an empty array is returned and nothing is cached, so the
	 * next call tries again.
	 */
	public final String[] getFieldNames(){
		try {
			if(this.fieldNames == null) setFieldNamesAndDataTypes();
		} catch (Exception e) {
			return new String[0];
		}
		return fieldNames;
	}
	
	
	public final String[] getDataTypes(){
		try {
			if(this.dataTypes == null) setFieldNamesAndDataTypes();
		} catch (Exception e) {
			return new String[0];
		}
		return dataTypes;
	}
	/**
	 * Synchronized, and it returns early once both arrays are set, so concurrent callers compute
	 * the columns at most once. This default runs a full data sheet and maps each numeric column
	 * type through DataType.getTypeName.
	 */
	protected synchronized void setFieldNamesAndDataTypes() throws Exception{
		if(fieldNames != null && dataTypes != null) return;
		DataSheet ds = this.getDataSheet();
		fieldNames = ds.getFieldNames();
		int []dts = ds.getOriginalDataTypes();
		dataTypes = new String[dts.length];
		for (int i = 0; i <dts.length; i++) {
			dataTypes[i] = DataType.getTypeName(dts[i]);
		}
	}

	abstract public DataSourceInfo getDataSourceInfo();

	abstract public void writeXML(Element el) throws Exception;

	public DataSheet getDataSheet() throws Exception,SecuredParameterException{
        // Passes count -1; each subclass's getDataSheet decides what that count means.
        return getDataSheet(0, -1);
    }

	abstract public DataSheet getDataSheet(int startIndex, int count) throws Exception,SecuredParameterException;

	abstract public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception,SecuredParameterException;

	public JSONObject toJSONObject(){
		JSONObject jObj = new JSONObject();
		// If writing the type key fails, the error is printed and the subclass fields are still
		// added.
		try {
			jObj.put(DataSource.DATA_SOURCE_TYPE, getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return toJSONObj(jObj);
	}
	
	abstract protected JSONObject toJSONObj(JSONObject jObj); 
	
	abstract public String getType();

	public String getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(String securityLevel) {
		this.securityLevel = securityLevel;
	}


}
