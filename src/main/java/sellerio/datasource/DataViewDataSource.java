/*
 * Holds a data view together with its database connection, given either as a JNDI name with
 * environment or as a URL, driver, credentials and optional extra databases, and converts that
 * pair to a DataSourceInfo or a JSON object and back. Reading rows and writing XML throw
 * UnsupportedOperationException. Because of that, the base class's getFieldNames and getDataTypes
 * return empty arrays for this type.
 */
package sellerio.datasource;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

import sellerio.datasource.dataview.DataView;
import sellerio.datasource.dataview.DataViewReader;
import sellerio.datasource.dataview.DataViewWriter;
import sellerio.reportdesigner.ReportAPI.DBInfo;
import sellerio.reportdesigner.ReportAPI.DataSheet;

/***
 * Data source backed by a data view on a database connection.
 */
public class DataViewDataSource extends DataSource {
    DataView dataView;
    DBInfo dbInfo;
    
    public DataViewDataSource(String url,String driverName,String userName,String password, DataView dv) {
        this(url,driverName, userName, password,null,dv);
    }

    public DataViewDataSource(String url, String driverName,String userName, String password,Vector addnDB, DataView dv) {
        dbInfo = new DBInfo(url, driverName, userName, password, "SELECT 1");
        // The extra databases are null when the five-argument constructor is used. Keeping them on
        // the DBInfo lets them be written to JSON and passed back by readFromJSONObject.
        dbInfo.setAdditionalDb(addnDB);
        dataView = dv;
    }

    public DataViewDataSource(String jndiName, Hashtable env, DataView dv) {
        dbInfo = new DBInfo(jndiName,"SELECT 1",env);
        dataView = dv;
    }

    public DataSourceInfo getDataSourceInfo() {
        DataSourceInfo dsInfo = new DataSourceInfo();   
        dsInfo.setTypeName("DataView");
        dsInfo.setDataView(dataView);
        // Whether the connection is JNDI-based decides which node type is put in the
        // DataSourceInfo; the other node stays unset.
        if (dbInfo.isUseJNDIDataSource()) {
            JNDINodeInfo jndiNode = new JNDINodeInfo(dbInfo.getJNDIName(),
                                                     dbInfo.getEnvProperties());
            dsInfo.setJndiNodeInfo(jndiNode);
        } else {
            String url = dbInfo.getURLString();
            String drivername = dbInfo.getDriverName();
            String username = dbInfo.getUserID();
            String password = dbInfo.getPassword();
        
            DatabaseNodeInfo dbNode = new DatabaseNodeInfo(url, drivername, username, password);
            dsInfo.setDatabaseNodeInfo(dbNode);
        }
        
        return dsInfo;
    }
    protected JSONObject toJSONObj(JSONObject jObj) {
    	try {
			// The keys dbInfo and dataView must match the ones readFromJSONObject reads. On a JSON
			// error the object is returned with whatever was already put.
			jObj.put("dbInfo", DatabaseDataSource.getDbInfoJSON(dbInfo,null));
			jObj.put("dataView", DataViewWriter.toJSONObject(dataView));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return jObj;
    }
    public String getType(){
    	return DataSource.DATAVIEW_TYPE;
    }
	public static DataViewDataSource readFromJSONObject(JSONObject jObj) throws JSONException{
		JSONObject dbJObj = jObj.getJSONObject("dbInfo");
		DBInfo localDBInfo = DatabaseDataSource.readDBInfoFromJSON(dbJObj);
		JSONObject dvJObj = jObj.getJSONObject("dataView");
		DataView dv = DataViewReader.getDataView(dvJObj);
		DataViewDataSource dvds = null;
		// The JNDI flag of the decoded DBInfo picks the constructor. The direct-connection path
		// uses the six-argument form so the extra databases survive the round trip.
		if(localDBInfo.isUseJNDIDataSource()){
			dvds = new DataViewDataSource(localDBInfo.getJNDIName(), localDBInfo.getEnvProperties(), dv);			
		} else{
			dvds = new DataViewDataSource(localDBInfo.getURLString(), localDBInfo.getDriverName(),  localDBInfo.getUserID(), localDBInfo.getPassword(), localDBInfo.getAdditionalDb(), dv);
		}
		return dvds;
	}
	/* (non-Javadoc)
	 * @see sellerio.datasource.DataSource#getDataSheet(int, int)
	 */
	public DataSheet getDataSheet(int startIndex, int count) throws Exception {
		// Both getDataSheet overloads throw, so the inherited getDataSheet() fails for this type
		// as well.
		throw new UnsupportedOperationException("This method not supported for DataViewDataSource.");
	}
	
	/* (non-Javadoc)
	 * @see sellerio.datasource.DataSource#getDataSheet(int, int, boolean)
	 */
	public DataSheet getDataSheet(int startIndex, int count, boolean isAdmin) throws Exception {
		throw new UnsupportedOperationException("This method not supported for DataViewDataSource.");
	}
	
	/* (non-Javadoc)
	 * @see sellerio.datasource.DataSource#writeXML(org.w3c.dom.Element)
	 */
	public void writeXML(Element el) throws Exception {
		throw new UnsupportedOperationException("This method not supported for DataViewDataSource.");

	}

}
