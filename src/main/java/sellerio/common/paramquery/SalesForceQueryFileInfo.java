/*
 * Describes a Salesforce SOQL data source. The username, password and query are stored in the base
 * DBInfoBasic, together with an optional parameter set and session settings.
 * getSalesForceConnection creates a connection on first use and caches it. It uses the server URL
 * and session id when both are set, and the username and password otherwise. Each session setter
 * clears the cache, so the next call reconnects. getQueryWithParameters replaces ":name" markers
 * with literals built from the parameter set and turns empty values into "= null" tests. The
 * binary and XML forms store the username, encoded password, query and parameters.
 * getDistinctValues runs a one-column query and gathers its distinct values.
 */
package sellerio.common.paramquery;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.chart.ColData;
import sellerio.chart.SalesForceAccess;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.SalesForceConnection;
import sellerio.common.util.internal.XMLUtil;

public class SalesForceQueryFileInfo extends QueryFileInfo implements IDistinctValuesProvider{

    public static final String XMLTAG="SALESFORCE";
    /**
     * The 'T' and 'Z' are literal characters in this pattern; paramObjectToString formats
     * timestamps in UTC with it.
     */
    public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.S'Z'";
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    private SalesForceConnection connection;
    private String sessionId = null;
    private String serverUrl = null;
    private String clientId = null;

    /**
     * The username, password and query go into DBInfoBasic and are read back through getUserID,
     * getPassword and query.
     */
    public SalesForceQueryFileInfo(String username, String password, String query) {
        super(null, -1, new DBInfoBasic("", "", username, password, query), null);
    }

    public SalesForceQueryFileInfo(String username, String password, String query, QueryInParamSet inSet) {
        super(null, -1, new DBInfoBasic("", "", username, password, query), null);
        setInSet(inSet);
    }

    /**
     * Looks only at the query text, not at inSet.
     */
    public boolean isParameterized() {
        return SalesForceQueryParser.hasParameters(query);
    }

    public String getQueryWithParameters() throws Exception {
        return substituteParameters(query);
    }

    public SalesForceConnection getSalesForceConnection() throws Exception {
        if (connection == null) {
            // Both the server URL and the session id are needed for the session route. clientId is
            // passed on either route.
            if (sessionId != null && serverUrl != null) {
                connection = SalesForceConnection.getSalesForceConnection2(serverUrl, sessionId, clientId);
            }
            else {
                connection = SalesForceConnection.getSalesForceConnection(getUserID(), getPassword(), clientId);
            }
        }
        return connection;
    }

    /**
     * Reads in the order write uses. The parameter set is read with format version 361.
     */
    public static SalesForceQueryFileInfo readSalesForceQueryInfo(DataInput din, int version) throws IOException {
        String username = Coder.decode(IOUtil.readString(din, true));
        String password = Coder.decode(IOUtil.readString(din, true));
        String query = Coder.decode(IOUtil.readString(din, true));
        QueryInParamSet inSet = QueryInParamSet.read(din, 361);
        return new SalesForceQueryFileInfo(username, password, query, inSet);
    }

    @Override
    public void write(DataOutputStream dout) throws IOException {
        write((DataOutput) dout);
    }

    /**
     * Writes the username, encoded password and query, then the parameter set, or an int 0 in its
     * place when inSet is null. The session id, server URL and client id are not written.
     */
    @Override
    public void write(DataOutput out) throws IOException {
        IOUtil.writeString(out, Coder.encode(getUserID()));
        IOUtil.writeString(out, Coder.encode(getPassword()));
        IOUtil.writeString(out, Coder.encode(query));
        if (inSet != null) {
            inSet.write(out);
        }
        else {
            out.writeInt(0);
        }
    }

    /**
     * Reads the first SALESFORCE element and the first SOQLQUERY below source. The parameter set
     * is optional.
     */
    public static SalesForceQueryFileInfo readSalesForceQueryInfoXML(Node source) throws Exception {
        if (!(source instanceof Element)) {
            throw new Exception("Failed to read SalesForce datasource");
        }
        Element el = (Element)source;
        NodeList list = el.getElementsByTagName(SalesForceQueryFileInfo.XMLTAG);
        if (list == null || list.getLength() == 0) {
            throw new Exception(SalesForceQueryFileInfo.XMLTAG + " element not found in the " + el.getLocalName() + " element.");
        }
        Element sfElement = (Element)list.item(0);
        String username = sfElement.getAttribute("username");
        String password = sfElement.getAttribute("password");
        // writeXML stores the password only as encryptedPassword, so when that attribute is
        // present it overrides the plain password attribute.
        if (sfElement.getAttributeNode("encryptedPassword") != null) {
            password = Coder.decode(sfElement.getAttribute("encryptedPassword"));
        }
        NodeList queries = el.getElementsByTagName("SOQLQUERY");
        if (queries == null || queries.getLength() == 0) {
            throw new Exception("QUERY element not found in the " + SalesForceQueryFileInfo.XMLTAG + " element.");
        }
        Element queryElement = (Element)queries.item(0);
        String query = XMLUtil.readCDATA(queryElement);
        QueryInParamSet inSet = null;
        NodeList params = el.getElementsByTagName("QUERY_PARAMETER_SET");
        if (params != null && params.getLength() > 0) {
            // The parameter set is read with format version 0.
            inSet = QueryInParamSet.readXML(params.item(0), 0);
        }
        return new SalesForceQueryFileInfo(username, password, query, inSet);
    }

    @Override
    public void writeXML(Writer out) throws IOException {
        out.write("<" + XMLTAG + " username=\"" + getUserID() + "\" encryptedPassword=\"" + Coder.encode(getPassword()) + "\">\n");
        // The query is wrapped in CDATA, and readSalesForceQueryInfoXML reads it back with
        // readCDATA.
        out.write("<SOQLQUERY><![CDATA[" + getQuery() + "]]></SOQLQUERY>\n");
        // isParameterized() checks the query text, not inSet. A query with parameters but a null
        // inSet writes no parameter set.
        if (this.isParameterized() && inSet != null) {
            inSet.writeXML(out);
        }
        out.write("</" + XMLTAG + ">\n");
        out.flush();
    }

    @Override
    @Deprecated
    public Connection getConnection() {
        throw new UnsupportedOperationException("getConnection() is not supported for SalesForceQueryFile info. " +
                "Use getSalesForceConnection() instead.");
    }

    @Deprecated
    public static DBInfoBasic read(DataInput din, int version) {
        throw new UnsupportedOperationException("read(DataInput, int) is not supported for SalesForceQueryFile info. " +
                "Use getSalesForceQueryInfo(DataInput, int) instead.");
    }

    /**
     * Replaces each ":name" marker with a literal. For example, "Name = :n" with VARCHAR value
     * O'Brien becomes "Name = 'O\'Brien'", and "Amount >= :min" with a null value becomes "Amount
     * = null". A query without markers is returned unchanged.
     */
    private String substituteParameters(String sfQuery) throws Exception {
        String parameter[] = SalesForceQueryParser.getAllParameters(sfQuery);
        if (parameter == null || parameter.length == 0) {
            return sfQuery;
        }
        QueryInParamSet paramSet = getInSet();
        int paramCount = 0;
        if (paramSet != null) paramCount = paramSet.getParameter().length;
        // The parameter set must hold exactly as many parameters as the parser returns names. For
        // example, 2 names with 1 parameter throws "2 parameters expected, but 1 found".
        if (paramSet == null || paramCount != parameter.length) {
            throw new IllegalArgumentException(parameter.length + " parameters expected, but " + paramCount + " found");
        }
        // order parameter names longest first so a name is not replaced inside a longer one
        for(int i=0;i < parameter.length;i++) {
            // For example, with the names id and idx, idx is handled first, so ":idx" is not
            // matched as ":id" followed by x.
            String max= parameter[i];
            for (int j =i+1;j<parameter.length;j++) {
                if (parameter[j].length() > max.length()) {
                    String tmp = max;
                    max = parameter[j];
                    parameter[j] = tmp;
                }
            }
            parameter[i] = max;
        }

        String tempQuery = sfQuery;
        String useSQL;
        String remaining;
        for (String element : parameter) {
            int index = 0;
            int temp;
            // The condition is "> 0", so a parameter at position 0 is never replaced. Searching
            // resumes after an inserted value, so text inside that value is not replaced again.
            while ((temp = tempQuery.indexOf(":" + element, index)) > 0) {
                useSQL = tempQuery;
                remaining = useSQL.substring(temp+1+element.length());
                tempQuery = useSQL.substring(0,temp);
                // The search resumes from the marker's position unless a value is inserted; the
                // two inserting branches move index past that value.
                index = temp;
                QueryInParam param = paramSet.getParameter(element);
                if (param == null) {
                    throw new IllegalArgumentException("Parameter '" + element + "' not found in the ParamSet");
                }
                Object paramValue;
                if (param instanceof QueryMultiValueInParam) {
                    paramValue = ((QueryMultiValueInParam)param).getValues();
                    // An empty multi-value list drops the whole IN clause up to the first ')'. For
                    // example, "Stage IN (:s) AND X" becomes "Stage = null AND X": the text is cut
                    // back to the last "in", found case-insensitively.
                    if (paramValue == null || ((Vector)paramValue).size() == 0) {
                        tempQuery = tempQuery.substring(0, tempQuery.toLowerCase().lastIndexOf("in"));
                        remaining = remaining.substring(remaining.indexOf(')') + 1);
                        tempQuery += "= null" + remaining;
                        continue;
                    }
                }
                else {
                    paramValue = param.getValue();
                }
                // && binds tighter than ||. A null value, or an empty string for a non-VARCHAR
                // type, gives "= null" after the comparison operator before it is removed. An
                // empty VARCHAR value is kept and becomes ''.
                if (paramValue == null || param.getSqlType() != java.sql.Types.VARCHAR && paramValue.equals("")) {
                    tempQuery = removeOperators(tempQuery);
                    tempQuery += "= null" + remaining;
                    continue;
                }
                // Multi-values are joined with ", ", for example 'A', 'B'. The brackets around
                // them come from the query text.
                if (param instanceof QueryMultiValueInParam) {
                    Vector values = (Vector)paramValue;
                    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
                        tempQuery += paramObjectToString(iterator.next(), param.getSqlType(), param.getDateFormat());
                        if (iterator.hasNext()) tempQuery += ", ";
                    }
                    index = tempQuery.length();
                    tempQuery += remaining;
                    continue;
                }
                tempQuery += paramObjectToString(paramValue, param.getSqlType(), param.getDateFormat());
                index = tempQuery.length();
                tempQuery += remaining;
            }
        }
        return tempQuery;
    }

    /**
     * A String given for a non-VARCHAR type is first converted by DataType using dateFormat. The
     * converted object then decides the literal form: quoted string, date, UTC timestamp, or
     * toString for anything else.
     */
    private String paramObjectToString(Object object, int sqlType, String dateFormat) throws Exception {
        Object obj = object;
        if (object instanceof String && sqlType != java.sql.Types.VARCHAR) {
            obj = DataType.createObject((String)object, DataType.mapType(sqlType), dateFormat);
        }

        if (obj instanceof String) {
            // escape backslashes and quotes so the value stays a single SOQL string literal
            return ("'" + ((String)obj).replace("\\", "\\\\").replace("'", "\\'") + "'");
        }
        else if (obj instanceof Date) {
            // Dates come out as, for example, 2020-01-31. Timestamps follow TIMESTAMP_FORMAT with
            // a literal Z, and the value is converted to UTC.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            return format.format((Date)obj);
        }
        else if (obj instanceof Timestamp) {
            SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format((Timestamp)obj);
        }
        else {
            return obj.toString();
        }
    }

    /**
     * Trims the text and strips any run of trailing >, <, = and ! characters, then a trailing
     * LIKE. For example, "Amount >= " becomes "Amount " and "Name LIKE " becomes "Name ", ready
     * for "= null".
     */
    private String removeOperators(String s) {
        s = s.trim();
        while (s.endsWith(">") || s.endsWith("<") || s.endsWith("=") || s.endsWith("!")) {
            s = s.substring(0, s.length()-1);
        }
        if (s.toLowerCase().matches("^.*\\s*like\\s*$")) {
            s = s.substring(0, s.toLowerCase().lastIndexOf("like"));
        }
        return s;
    }

    @Override
    public Vector getDistinctValues(String tableName, String columnName) {
        return this.getDistinctValues(tableName, columnName, -1);
    }

    /**
     * Runs "SELECT column FROM table" through a new info object with the same credentials, server
     * URL and session id. It reads only the first column. Null entries of data type 7 are stored
     * as "". A HashSet removes duplicates, so the result has no set order, and any exception gives
     * an empty Vector.
     */
    @Override
    public Vector getDistinctValues(String tableName, String columnName, int order) {
        try {
            String tmpQuery = "SELECT " + columnName + " FROM " + tableName;
            SalesForceQueryFileInfo tmpInfo = new SalesForceQueryFileInfo(this.getUserID(), this.getPassword(), tmpQuery);
            tmpInfo.setServerUrl(this.getServerUrl());
            tmpInfo.setSessionId(this.getSessionId());
            ColData[] colData = SalesForceAccess.getColData(tmpInfo);
            HashSet set = new HashSet();
            if (colData != null && colData.length > 0) {
                for (int i = 0; i < colData[0].getSize(); i++) {
                    Object obj = colData[0].getData(i);
                    if (obj == null && colData[0].getDataType() == 7) {
                        set.add("");
                    }
                    else {
                        set.add(obj);
                    }
                }
            }
            return new Vector(set);
        }
        catch (Exception e) {
            return new Vector();
        }
    }

    @Override
    public Object getFirstValue(String tableName, String columnName) {
        // Returns "" when there are no values. Because the values come from a HashSet, which value
        // comes first is not defined.
        Vector v = this.getDistinctValues(tableName, columnName);
        if (v != null && v.size() != 0) {
            return v.get(0);
        }
        return "";
    }

    /**
     * Clears the cached connection so the next getSalesForceConnection call uses the new URL; the
     * other two setters do the same for their values.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        this.connection = null;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        this.connection = null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        this.connection = null;
    }

    public String getClientId() {
        return clientId;
    }

}
