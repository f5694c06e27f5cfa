package sellerio.datasource.dataview;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.util.internal.QbUtil;

/**
 * This class contains methods to save DataView objects to file and
 * convert DataView objects to html representations.
 */
public class DataViewWriter {
	private static int supportedVersions[] = {10};
	static boolean debug = true;

	/**
	 * Gets the supported versions of the Dataview write
	 * protocols. This is a static method.
	 *
	 * @return the supported versions, the latest one last
	 */
	public static int[] getVersions() {
		return supportedVersions;
	}
	/**
	 * Saves the specified DataView to a file in the .dvw format.
	 * <p>
	 * The name of the file can be specified in the
	 * argument <b>file</b>. If the file specified doesn't end in .dvw, the
	 * extension '.dvw' is automatically appended to <b>file</b>.
	 *
	 * @param dv the Dataview object to store.
	 * @param file the name under which to store <b>dv</b>
	 * @throws Exception in the event that <b>dv</b> cannot be save to the file
	 * specified.
	 */	
	public static void save(DataView dv, String file) throws Exception {
		// The whole view is serialized to memory first, so no file is written if serialization
		// throws.
		ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
		DataViewWriter.save(dv, fstream);
		fstream.close();
		WriteDataFile wdfile = new WriteDataFile();
		// The extension check ignores case, so "a.DVW" is kept as is while "a.txt" becomes
		// "a.txt.dvw".
		if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) file += ".dvw";
		wdfile.output(fstream.toByteArray(), file);
	}
	/**
	 * Saves the specified DataView to the specified output stream.
	 *
	 * @param dv the Dataview object to store.
	 * @param stream the stream under which to store <b>dv</b>
	 * @throws IOException in the event that <b>dv</b> cannot be save to the stream
	 * specified.
	 */	
	public static void save(DataView dv, OutputStream stream) throws IOException {
		DataOutputStream out = new DataOutputStream(stream);
		// The newest version is written first so a reader can pick the matching layout;
		// supportedVersions must keep the latest entry last.
		out.writeInt(supportedVersions[supportedVersions.length-1]);
		out.writeInt(dv.getTableNameFormat());
		// The order tables, fields, joins, root object, condition formula is the stream layout,
		// and a reader has to consume them in exactly this order.
		DataViewWriter.writeTables(dv.getTables(), out);
		DataViewWriter.writeFields(dv.getFields(), out);
		DataViewWriter.writeJoins(dv.getJoins(), out);
		IOUtil.writeString(out, dv.getRootObject());
		IOUtil.writeString(out, dv.getConditionFormula());	
		out.flush();
	}

	/**
	 * Each table row is taken to hold at least two entries; only the first two are written, after
	 * the row count.
	 */
	static void writeTables(String tables[][], DataOutputStream out) throws IOException {
		out.writeInt(tables.length);
		for (String table[] : tables) {
			IOUtil.writeString(out, table[0]);
			IOUtil.writeString(out, table[1]);
		}
	}

	/**
	 * Headings write only their title and columns write five values plus their parent names; any
	 * other type writes just the type int, so a reader must branch on it the same way.
	 */
	static void writeFields(DataViewField fields[], DataOutputStream out) throws IOException {
		out.writeInt(fields.length);
		for (DataViewField field : fields) {
			out.writeInt(field.type);
			// type 0 is a heading, type 1 a column
			if (field.type == 0) {
				IOUtil.writeString(out, field.headingTitle);
			} else if (field.type == 1) {
				IOUtil.writeString(out, field.alias);
				IOUtil.writeString(out, field.description);
				IOUtil.writeString(out, field.colname);			
				out.writeBoolean(field.isExp);
				out.writeBoolean(field.isDVExp);
				// The count precedes the names so the reader knows how many strings follow.
				out.writeInt(field.parentNames.length);
				for (String parentName : field.parentNames) {
					IOUtil.writeString(out, parentName);
				}
			}
		}
	}

	/**
	 * Each join is written as table, column, table, column, then the join type int.
	 */
	static void writeJoins(JoinProperty joins[], DataOutputStream out) throws IOException {
		out.writeInt(joins.length);
		for (JoinProperty join : joins) {
			IOUtil.writeString(out, join.tableName1);
			// If writing a column name throws, an empty string takes its place so the record keeps
			// its four-string shape.
			try {
				IOUtil.writeString(out, join.columnName1);
			} catch (Exception ex) {
				IOUtil.writeString(out, "");
			}
			IOUtil.writeString(out, join.tableName2);
			try {
				IOUtil.writeString(out, join.columnName2);
			} catch (Exception ex) {
				IOUtil.writeString(out, "");
			}
			out.writeInt(join.joinType);
		}
	}	
	/**
	 * Converts the DataView object to HTMl and returns the HTML as a string.
	 *
	 * @param dv the dataview object to convert to html.
	 * @return the html string
	 */	
	public static String toHtmlString(DataView dv) {
		StringBuffer result = new StringBuffer();
		result.append("<script type=\"text/javascript\">\n<!--\nd = new dTree('d'); \nd.config.useStatusText=true;\n");
		result.append("d.add(0, -1, \"Available Columns\");\n");
		DataViewField fields[] = dv.getFields();
		// Stays -1 until the first heading, so columns before any heading are added under node -1.
		int parent = -1;
		String heading="";
		for (int i=0;i<fields.length;i++) {
			if (fields[i].type == 0) {
				heading = fields[i].headingTitle;
				// Node ids are the field index plus one because id 0 is the "Available Columns"
				// root.
				result.append("d.add("+(i+1)+", 0, \""+QbUtil.escapeHTML(heading)+"\");\n");
				parent = i+1;				
			} else if (fields[i].type == 1) {
				// The select call names the column as "heading.alias", for example "Orders.qty".
				result.append("d.add("+(i+1)+", "+parent+", \""+QbUtil.escapeHTML(fields[i].alias)+"\", \"javascript:select('"+QbUtil.escapeHTML(heading)+"."+QbUtil.escapeHTML(fields[i].alias)+"');\");\n");
			}
		}
		result.append("document.write(d);\n-->\n</script>");
		return result.toString();
	}
	
    /**
	 * Converts the DataView object to JSON and returns the JSON object.
	 *
     * @param dv the DataView object to convert
     * @return the JSONObject, or null if <b>dv</b> is null
     */   
     
     public static JSONObject toJSONObject(DataView dv){  
       
       if(dv == null){
          return null;
       }

          JSONObject json=new JSONObject();
        
          try{
          // Numbers and booleans are stored as strings, so "version" is "10" rather than 10.
          json.put("version", dv.getVersion()+"");
          json.put("tableNameFormat", dv.getTableNameFormat()+"");
          json.put("tables", getTablesJSON(dv));           
          json.put("fields", getFieldsJSON(dv));
          json.put("joins", getJoinsJSON(dv));
          // Concatenating with "" turns a null root object or formula into the text "null".
          json.put("rootObject", dv.getRootObject()+"");
          json.put("conditionFormula", dv.getConditionFormula()+"");
           } catch(JSONException e ){
            e.printStackTrace();
          }   
          return json; 
           
      }
     
      /**
      * Converts the DataView object to JSON and returns the JSON as a string.
      *
      * @param dv the DataView object to convert
      * @return the JSON string
      */
      
      public static String toJSONString(DataView dv){       
         // Throws NullPointerException when dv is null, since toJSONObject then returns null.
         return toJSONObject(dv).toString();       
       } 
        
       private static JSONArray getTablesJSON (DataView dv) throws JSONException{
         
         String[][] tables = dv.getTables();
         JSONArray json =new JSONArray(tables);
         
         return json;
            
       }
         
       /**
        * Every field gets all keys regardless of type; values unused by that type are put as they
        * are.
        */
       private static JSONArray getFieldsJSON(DataView dv) throws JSONException{
       
       DataViewField dvf[] = dv.getFields(); 
       JSONArray json = new JSONArray();
       
       for(DataViewField element : dvf ){
           
           JSONObject fieldJSON = new JSONObject();
           //headings
           fieldJSON.put("type", element.type+"");
           fieldJSON.put("headingTitle",element.headingTitle);
           fieldJSON.put("parentNames",element.parentNames);
           
           //columns
           fieldJSON.put("colname",element.colname);
           fieldJSON.put("alias",element.alias);
           fieldJSON.put("description", element.description);
           fieldJSON.put("isExp", element.isExp +"");
           fieldJSON.put("isDVExp", element.isDVExp+"");
             
           json.put(fieldJSON);
       }
             
       return json; 
        
}

   private static JSONArray getJoinsJSON(DataView dv) throws JSONException{
       
       JoinProperty joins[] = dv.getJoins(); 
       JSONArray json = new JSONArray();
       
       for(JoinProperty join: joins){      
       
        JSONObject joinJSON = new JSONObject();
        
        joinJSON.put("joinType", join.joinType+"");
        joinJSON.put("tableName1", join.tableName1);
        joinJSON.put("columnName1", join.columnName1);
        joinJSON.put("tableName2", join.tableName2);
        joinJSON.put("columnName2", join.columnName2);
        
        json.put(joinJSON);
           
       }
       
       return json; 
        
}
   

};
