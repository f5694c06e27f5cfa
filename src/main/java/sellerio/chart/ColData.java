package sellerio.chart;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.IDataSet;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JavaScriptUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.common.util.internal.XMLUtil;
import sellerio.util.IFormat;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;
import sellerio.util.ISpreadSheetModel;
import sellerio.util.LocaleDateTimeFormat;
import sellerio.util.LocaleNumericFormat;
import sellerio.util.LogicalFormat;
import sellerio.util.QueryResultSet;
import sellerio.util.XMLResultSet;
import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.DateCompare;
import sellerio.util.internal.ICompareObject;
import sellerio.util.internal.NumberCompare;
import sellerio.util.internal.SortObject;
import sellerio.util.internal.StringCompare;
import sellerio.util.internal.TransposeRS;

/**
 * This contain the data of a column cell of a data file
 *
 */

public class ColData{
	private static final Logger LOGGER = Logger.getLogger(ColData.class.getName());

	/** data is not ordered */
	public static final int DATA_ORDER_NONE = 0;

	/** data is ascending order */
	public static final int DATA_ORDER_ASC = 1;

	/** data is descending order */
	public static final int DATA_ORDER_DES = 2;

	/** user choose their own data order in customize dialog */
	public static final int DATA_ORDER_CUST = 3;

	/**
	 * An array of string names of list comboBox (DataOrder) of dataLegendFrame,
	 */
	public static String[] DATA_ORDER_STR = {LanguageEncoder.getText("DataSource Order"),
		LanguageEncoder.getText("Ascending"),LanguageEncoder.getText("Descending"),
		LanguageEncoder.getText("Customize")};


	/** The sellerio type of the column. */
	public int dataType;

	/** The original type of the column, before mapping. */
	public int originalType;

	/** Vector to store the data of the column. */
	private IDataSet vec;

	/** Scripted data of the column.*/
	private IDataSet scriptedVec;

	/** The name of the column. */
	public String colName;

	/** table name of the column for SQL SECTION */
	public String tableName;

	/**
	 * Identify if the column is numeric or not, true - numeric, false - Alpha(String, Date)
	 */
	public boolean bNumeric;

	/** A flag to mark the unique name generate procedure. */
	public boolean bGenUniqueName;


	/** The number of unique fields. */
	public int noUniqueField;

	/** The unique name array of the column.(Origianl) */
	public Object[] originalFieldName;

	/** The unique name array of the column. */
	public Object[] fieldName;
	/** Field names are generated from scripted values.*/
	private Object[] scriptedFieldName;

	/** A flag to store hidden legend of the Field */
	public boolean[] hideLegend;
	/** A flag to store hidden data of the Field */
	public boolean[] hideData = null;
	/** The property to indicate the field type of Pie Chart */
	public int[] fieldType;
	/** The original value of fieldType (without the copy of ChartGraphComp) */
	public int[] org_fieldType;

	/** The property to indicate the show axis order of Column Data */
	public int[] showAxis;
	/** The original value of showAxis (without the copy of ChartGraphComp) */
	public int[] org_showAxis;
	/** The original value of colDataAxis (without the copy of ChartGraphComp) */
	public Axis[] org_colDataAxis;

	public double[] handLength;

	/** Hash table to store the unique name for search the index quickly. */
	private Hashtable<Object, Integer> hashtbl;

	/** Clone of hash table with scripted field names.*/
	private Hashtable<Object, Integer> scriptedHashtbl;

	/** The separator size for the repeated data. */
	public int sepSize = 1;
	/** The separator unit for the repeated data. */
	public int sepUnit = -1;
	/** To indicate the order of the repeated data is Ascending */
	public boolean isAscending = true;

	/** The order of the data (DATA_ORDER_ASC or DATA_ORDER_DES or DATA_ORDER_CUST) */
	public int dataOrder = 0;

	/** The first data of the column. */
	public Date startingDate = null;

	/** The last data of the column. */
	public Date endingDate = null;

	/** The separator size for the Ticker in the repeated data. */
	public int tickerSepSize = 1;

	/** The max number of labels of the columndata */
	public int maxNumOfTickerAndLabel = -1;

	/** The format of the data (Num, Date). */
	public IFormat dataFormat;

	/** The sellerio axis type of the column. */
	public int axisType;

	/** Separator type (Space) */
	public static final int SPACE = 0;

	/** Separator type (Comma) */
	public static final int COMMA = 1;

	/** Separator type (Semicolon) */
	public static final int SEMICOLON = 2;

	/** Type of the output (Txt format) */
	public static final int TXTFORMAT = 0;

	/** Type of the output (xml format) */
	public static final int XMLFORMAT = 1;

	/** The name of Others sector in Pie Chart */
	private String pieOthersSectorName = "Others";

	/**
	 * A flag to check whether the Others sector is in Pie Chart and it is marked as false originally
	 */
	private boolean isPieWithOthers = false;

	/** File/Db data have address associated with each dataset. */
	private int uniqueNumber = QbUtil.nextNumber();
	private String address = null;

	/**
	 * For database and .qbb input, String field need to have an explicit size. For .qbe, we use
	 * this field to store the original size from Access database.
	 */
	private int stringDisplaySize = -1;

	/** To indicate that whether to draw null column or not */
	private boolean drawNullColumn = false;

	/** The name of null column */
	private String nullColumnName = "NULL";

	/**
	 * Marker stored in scripted data to make getData return null for that row; a null in scripted
	 * data instead means that row has no scripted value.
	 */
	public static final String SCRIPTED_VALUE_SET_TO_NULL = "Q#B#S#V#S#T#N";

	/** Construct of ColData. */
	protected ColData()
	{
	}

	/**
	 * Construct constraint for initialization.
	 */
	public ColData(String s, int dtype, int noOfCol)
	{
		this(s, "", dtype, -1, noOfCol);
	}

	/**
	 * Construct constraint for initialization.
	 */
	public ColData(String s, String tableName, int dtype, int noOfCol)
	{
		this(s, tableName, dtype, -1, noOfCol);
	}

	/**
	 * Construct constraint for initialization.
	 */
	public ColData(String name, int dtype, int initCapacity, int noOfCol)
	{
		this(name, "", dtype, initCapacity, noOfCol);
	}

	/**
	 * Construct constraint for initialization.
	 */
	public ColData(String colName, String tableName, int dtype, int initCapacity, int noOfCol)
	{
		this(colName, tableName, dtype, initCapacity, -1, noOfCol);
	}

	/**
	 * Construct constraint for initialization.
	 */
	public ColData(String name, String tableName, int dtype, int initCapacity, int strMaxChar, int noOfCol)
	{
		colName = name;
		this.tableName = tableName;
		colName = name;
		originalType = dtype;
		stringDisplaySize = strMaxChar;

		// Columns are stored and formatted by the mapped type; originalType is kept for save, XML
		// output and compatibility checks.
		dataType = DataType.mapType(dtype);
		bNumeric = DataType.isNumeric(dataType);
    	
      	// A positive initCapacity sizes the data set in advance; zero or less uses its default
      	// size.
      	if(initCapacity > 0)
    	 	vec = new DataSet(initCapacity, getAddress(), getMaxCharForRecordFile(), noOfCol, dataType);
      	else
        	vec = new DataSet(getAddress(), getMaxCharForRecordFile(), noOfCol, dataType);
      	
		bGenUniqueName = false;

		switch (dataType) {
			case 0:
				dataFormat = new LogicalFormat(1);
				axisType = dataType;
				break;
			case 1:
			case 2:
			case 11:
			case 12:
				// integer types: no fraction digits
				axisType = 99;
				dataFormat = LocaleNumericFormat.getNumberInstance();
				((LocaleNumericFormat)dataFormat).getNumberFormat().setMaximumFractionDigits(0);
				break;
			case 3:
			case 4:
			case 5:
			case 13:
				axisType = 99;
				dataFormat = LocaleNumericFormat.getNumberInstance();
				break;
			case 8:
				dataFormat = LocaleDateTimeFormat.getDateInstance();
				axisType = dataType;
				break;
			case 9:
				dataFormat = LocaleDateTimeFormat.getTimeInstance();
				axisType = dataType;
				break;
			case 10:
				dataFormat = LocaleDateTimeFormat.getDateTimeInstance();
				axisType = dataType;
				break;
			default:
				axisType = 7;
				break;
		}
	}

	/**
	 * @param disSize
	 */
	public void setStringDisplaySize(int disSize) {
		stringDisplaySize = disSize;
	}

	/**
	 * @return
	 */
	public int getStringDisplaySize() {
		return stringDisplaySize;
	}

	/**
	 * Only the two string types use a known display size as the record width; everything else uses
	 * the server's maximum field size.
	 */
	private int getMaxCharForRecordFile()
	{
		if((dataType == 6 || dataType == 7) && stringDisplaySize > 0) {
			return stringDisplaySize;
		}
		return ServerMessage.getMaxFieldSize();
	}

	/** Return the sellerio type of the column. */
	public final int getDataType() {
		return dataType;
	}

	/** Return the original type of the column. */
	public final int getOriginalDataType() {
		return originalType;
	}

	/** check whether is numeric type */
	public final boolean isNumeric(){
		return bNumeric;
	}

	/** check whether is DateTime type */
	public final boolean isDateTime(){
		return DataType.isDateTime(dataType);
	}

	/** Return the name of the column. */
	public final String getName() {
		return colName;
	}

	//if it was constructed from a query (sql section)
	public final String getTableName() {
		return tableName;
	}

	/** Return the size of data. */
	public final int getSize() {
		return vec.size();
	}

	public IDataSet getDataSet() {
		return vec;
	}

	/** Return the number of unique name. */
	public final int getNumField() {
		return noUniqueField;
	}

	/**
	 * Add new element to its data vector.
	 *
	 * @param	elem	New element for its data vector.
	 */
	public final void add(Object elem) {
		// Values that do not match the original type are parsed again from their text into the
		// mapped type. A failed parse logs the value and stores null, except an empty string,
		// which is stored as it is.
		if (!DataType.match(originalType, elem)) {
			try {
				// elem.toString() throws if elem is null and the type check does not accept null.
				elem = DataType.createObject(elem.toString(), dataType);
			} catch ( Exception ex) {
				if ( ! elem.toString().equals("")) {
					LOGGER.log(Level.FINE, "Warning: NumberFormatException: Record=" +
							(vec.size() + 1) + ", Type=" + originalType + ", Value=" +
							elem.toString(), ex);
					elem = null;
				}
				else {
					LOGGER.log(Level.FINEST, "Empty element will be added into IDataset", ex);
				}
			}
		}

		vec.addElement(elem);
	}

	/**
	 * Return the data element in the specificed position.
	 *
	 * @param	i	Position in the data vector.
	 *
	 * @return	data in the position.
	 */
	public final Object getData(int i) {
		return getData(i, false);
	}

	public final Object getData(int i, boolean getRawValue){
		// A scripted value takes the place of the raw one only when it is non-null; the marker
		// SCRIPTED_VALUE_SET_TO_NULL makes a scripted null. Rows past the end of scriptedVec fall
		// back to raw data.
		if (!getRawValue && scriptedVec != null && i < scriptedVec.size()) {
		    if(getScriptedData(i) != null) {
		        if(getScriptedData(i).equals(SCRIPTED_VALUE_SET_TO_NULL))
		            return null;
		        else
		            return getScriptedData(i);
		    }
		}
		return (vec.elementAt(i));
	}

	public void removeData(int i){
		vec.removeElementAt(i);
	}
	/**
	 * Return the data element in the specificed position.
	 *
	 * @param	i	Position in the data vector.
	 *
	 * @return	the speicified corresponding double value of the data in the position.
	 */
	public final double getValue(int i) {
		return IOUtil2.getValue(vec.elementAt(i));
  	}

  	/**
  	 * Used for Start point of X-Axis
  	 */
	public Date getStartingDate() {
		if (dataType != 9 &&
			dataType != 10 &&
			dataType != 8) {
			return null;
		}

		if (startingDate != null) {
			return startingDate;
		}

		return calcStartingDate();
	}

	public Date calcStartingDate() {
		Date min = null;

		if (fieldName != null) {
			for (Object element : fieldName) {
     			if (!(element instanceof Date)) {
     				continue;
     			}
     			if (min == null || min.after((Date) element)) {
     				min = (Date) element;
				}
			 }
		}

		return min;
	}

	public void setStartingDate(Date date) {
		startingDate = date;
	}

	/**
	 * Used for End point of X-Axis
	 */
	public Date getEndingDate() {
		if (dataType != 9 &&
			dataType != 10 &&
			dataType != 8) {
			return null;
		}

		if (endingDate != null) {
			return endingDate;
		}
		
		return calcEndingDate();
	}

	public Date calcEndingDate() {
		Date max = null;

		if (fieldName != null) {
			for (Object element : fieldName) {
     			if (element == null) {
     				continue;
     			}
				if (max == null || max.before((Date) element)) {
     				max = (Date) element;
				}
			}
    	}

		return max;
	}

	public void setEndingDate(Date date) {
		endingDate = date;
	}

	/** Output the data in the binary format. */
	void save(DataOutputStream out) throws IOException{
		save(out, vec.size());
	}

	/** Output the data in the binary format. */
	void save(DataOutputStream out, int nRow) throws IOException{
		IOUtil.writeString(out, colName);
		out.writeInt(originalType);

		Object obj;
		for(int i=0; i < nRow; i++){
			obj = vec.elementAt(i);
			DataType.write(out, obj);
      	}
	}

	/** Output the data in the XML format. */
	public void saveXML(Writer out) throws IOException{
		saveXML(out, vec.size());
	}

	/** Output the data in the XML format. */
	public void saveXML(Writer out, int nRow) throws IOException{
		out.write("<COLUMN Name=\"" + XMLUtil.encodeXML(colName) + "\""
			+ " Type=\"" + DataType.getTypeName(originalType) + "\">\n");

		Object obj;

		if(nRow > vec.size()) {
			nRow = vec.size();
		}

		for(int i=0; i < nRow; i++){
			obj = vec.elementAt(i);
			out.write("<DATA>" + XMLUtil.encodeXML(DataType.write(obj)) + "</DATA>\n");
		}
		out.write("</COLUMN>\n");
	}

	boolean isPieWithOthers() {
		return isPieWithOthers;
	}

	void setPieWithOthers(boolean b) {
		isPieWithOthers = b;
	}

	/**
	 * Generate the unique name.
	 *
	 *
	 * Extra info on this method -
	 * set noUniqueField
	 * Qu. Do we need to build a parallel enumeration structure for scripted field names?
	 * Ans. No case; scripted value have their one enumeration but (may) have same names as
	 * would the actual values. At the time of plotting, the user has to flip switch to choose
	 * if he wants scripted values or actual values plotted. We still have one ColData serving
	 * the purpose
	 */
	public final void retrieveField() {
		// The unique names are built once; bGenUniqueName must be cleared before new rows are
		// taken in.
		if(bGenUniqueName)
			return;

		Vector set = new Vector();
		Vector scriptedSet = new Vector();
		for(int i=0; i < getSize(); i++){
			// Null raw values count only when null columns are drawn, and all of them share the
			// single null column name.
			if (getData(i, true) == null && drawNullColumn && !set.contains(nullColumnName)) {
				set.addElement(nullColumnName);
			}
			else if (getData(i, true) != null && !set.contains(getData(i, true))) {
            	set.addElement(getData(i, true));
			}
        	if(scriptedVec != null)
            	scriptedSet.addElement(getData(i));
      	}

		// An empty column still gets one field, the empty string, so the field arrays are never of
		// length zero.
		if(set.size() == 0)
			set.addElement("");

		if (isPieWithOthers) {
			// Add 'Other' in the legend
			set.addElement(pieOthersSectorName);
		}
		
         
    	noUniqueField = set.size();

      	fieldName = new Object[noUniqueField];
      	originalFieldName = new Object[noUniqueField];

        if(scriptedSet.size() > 0)
            scriptedFieldName = new Object[noUniqueField];
        else
            scriptedFieldName = null;

		// hideLegend is reset on every rebuild, while hideData keeps its flags when the count of
		// fields is the same.
		hideLegend = new boolean[noUniqueField];
		// keep existing hideData flags unless the number of fields changed
		if(hideData == null || hideData.length != noUniqueField) hideData = new boolean[noUniqueField];

		for(int i=0; i < noUniqueField; i++)
		{
        	fieldName[i] = set.elementAt(i);
        	originalFieldName[i] = set.elementAt(i);
            if(scriptedSet.size() > 0)
                scriptedFieldName[i] = scriptedSet.elementAt(i);
		}

		set.removeAllElements();
      	set.trimToSize();
        scriptedSet.clear();
        scriptedSet.trimToSize();

        bGenUniqueName = true;
	}

	/**
	 * @param order - The order of the data is (DATA_ORDER_ASC or DATA_ORDER_DES or DATA_ORDER_CUST)
	 */
	public void setDataOrder(int order)
	{
		dataOrder = order;
	}

	/**
	 * The order of the data is (DATA_ORDER_ASC or DATA_ORDER_DES or DATA_ORDER_CUST)
	 */
	public int getDataOrder()
	{
		return dataOrder;
	}

	/**
	 * The returned array holds the field names in sorted order. A name of the wrong type, a null
	 * or an empty string is wrapped as a null key. For any type not listed the result keeps the
	 * length of fieldName but every entry is null.
	 */
	public Object[] getSortOrder(boolean asc){
		int nField = fieldName.length;
		Object[] sarray = new Object[fieldName.length];
		ICompareObject[] obj = new ICompareObject[nField];

		if (dataType == 0){
			for(int i=0; i < nField; i++){
				if (fieldName[i] == null || fieldName[i].equals("") ||
                    !(fieldName[i] instanceof Boolean)) {
					obj[i] = new BooleanCompare(null);
				}
				else {
					obj[i] = new BooleanCompare((Boolean) fieldName[i]);
				}
			}

        	// sort and get the order of the index
        	sarray = SortObject.sort(obj, asc);
		}
		else if(DataType.isNumeric(dataType)){
			for(int i=0; i < nField; i++){
				if (fieldName[i] == null || fieldName[i].equals("") ||
                    !(fieldName[i] instanceof Number)) {
					obj[i] = new NumberCompare(null);
				}
				else {
					obj[i] = new NumberCompare((Number) fieldName[i]);
				}
			}
        	// sort and get the order of the index
        	sarray = SortObject.sort(obj, asc);
		}
		else if(DataType.isDateTime(dataType)){
			for(int i=0; i < nField; i++){
				if (fieldName[i] == null || fieldName[i].equals("") ||
                    !(fieldName[i] instanceof Date)) {
					obj[i] = new DateCompare(null);
				}
				else {
					obj[i] = new DateCompare((Date) fieldName[i]);
				}
			}
        	// sort and get the order of the index
        	sarray = SortObject.sort(obj, asc);
		}
		else if(dataType == 7){
			for(int i=0; i < nField; i++)
				obj[i] = new StringCompare((String) fieldName[i]);
			// sort and get the order of the index
			sarray = SortObject.sort(obj, asc);
		}
			
			// When null columns are drawn, null entries in the result take the user-chosen null
			// column name.
			for (int i = 0; i < sarray.length ; i++) {
			if (sarray[i] == null && isDrawNullColumn())
				sarray[i] = getNullColumnName();
			}
		return sarray;
	}

	/**
	 * Order the default sequence, if asc is true, ascending order, if false, descending order
	 */
	public int[] setSortOrder(boolean asc) {
		// fieldName is replaced by the sorted array only when every sorted name maps back to an
		// old index; the parallel arrays are then reordered with that mapping.
		Object[] sarray = getSortOrder(asc);
		int[] order = null;

		if(sarray != null){
			// get the order index
			order = getNewOrder(sarray);
			if(order == null) return null;
			// assign the new list to the fieldname
			fieldName = sarray;
			// update others var based on the neworder
			replaceOrder(order, false);
		}
		return order;
	}

	// *********************************** Warning: ********************************************
	//					Not good if the data field is separated with case and no case

	private int[] getNewStrOrder(Object[] fname) {

		// Names from fname that still match come first in fname's order; fields missing from fname
		// then follow in their current order. This lets a saved order cover a field list that has
		// gained or lost entries.
		fname = reconstructOrderList(fieldName, fname);

		// Duplicate matches in the rebuilt list can leave it a different length from fieldName;
		// then no order is returned.
		if(fieldName.length != fname.length) return null;
		int nField = fname.length;
		String[] fname_keys = new String[nField];
		String[] cname_keys = new String[nField];

		for(int i=0; i < nField; i++){
			fname_keys[i] = fname[i].toString();
		}
		for(int i=0; i < nField; i++){
			cname_keys[i] = fieldName[i].toString();
		}
		// **********Warning!!!!!!!!!!!: How about the same name case different?
		int[] order = new int[nField];
		boolean found;
		for(int i=0; i < nField; i++){
			found = false;
			for(int j=0; j < nField; j++){
				// Matching is by toString and case-sensitive, and the first match wins, so two
				// fields with the same text collapse onto one index.
				if(fname_keys[i].equals(cname_keys[j])){
					order[i] = j;
					found = true;
					break;
				}
			}
			// A name with no match returns null, and the caller then leaves the field order
			// unchanged.
			if(!found) return null;
		}
		return order;
	}


	/**
	 * Get the new order for the given fname Object array
	 *
	 * String arrays are matched by their toString values, other arrays
	 * are matched with equals.
	 */
	public int[] getNewOrder(Object[] fname){

		if(fname instanceof String[])
			return getNewStrOrder(fname);
			
		Object[] cname = fieldName;
		
		fname = reconstructOrderList(fieldName, fname);
		
		int[] order = new int[fname.length];
		for(int i =0; i < order.length; i++){
			boolean found = false;
			for(int j = 0; j < cname.length; j++){
				// Null entries never match, so a null in either list makes the whole result null.
				if(fname[i] != null && cname[j] != null && fname[i].equals(cname[j])){
					order[i] = j;
					found = true;
					break;
				}
			}
			if(!found)
				return null;
		}
		return order;
		
	}
	
	private Object[] reconstructOrderList(Object[] fieldList, Object[] orderList)
	{

		Vector vec = new Vector();

		for (Object element : orderList){
			for (Object element2 : fieldList) {
				// An element of orderList is added once for every equal entry in fieldList, so
				// duplicates in fieldList repeat it.
				if(element != null && element2 != null && equals(element,  element2)){
					vec.add(element);
				}
			}
		}
		for (Object element : fieldList) {
			boolean foundIt = false;
			for (Object element2 : orderList) {
				if (element2 != null && element != null && equals(element2, element)) {
					foundIt = true;
					break;
				}
			}
			if (!foundIt) {
				vec.add(element);
			}
		}

		Object[] tmp = new Object[vec.size()];

		for(int i=0; i < vec.size(); i++){ tmp[i] = vec.elementAt(i); }

		return tmp;
	}

	private boolean equals(Object obj1,Object obj2)
	{
		 //Need to check for Date and String Type
		if (obj1.getClass() == obj2.getClass()) {
		    return obj1.equals(obj2);
		  }
		  else
		    return obj1.toString().equals(obj2.toString());
	}

	// Reorder the fields, including the field names, by the given order
	public void setFieldOrder(int[] order) {
		replaceOrder(order, true);
	}

	private void replaceOrder(int[] order, boolean replaceFieldName)
	{
		// Before fieldName changes, the hash tables must already exist: they are built from the
		// current names if missing, and then get each name's new index below.
		if(replaceFieldName)
			creatHashTable();

		Object[] obj = new Object[fieldName.length];
		boolean[] tmpLegend = new boolean[fieldName.length];
		boolean[] tmpData = new boolean[fieldName.length];
		int[] tmpType = new int[fieldName.length];
		int[] tmpAxis = new int[fieldName.length];
		double[] tmpHand = new double[fieldName.length];

		// copy current list
		boolean setLegend = false;
		if(hideLegend != null && hideLegend.length == fieldName.length) setLegend = true;

		boolean setData = false;
		if(hideData != null && hideData.length == fieldName.length) setData = true;

		boolean setType = false;
		if(fieldType != null && fieldType.length == fieldName.length) setType = true;

		boolean setAxis = false;
		if(showAxis != null && showAxis.length == fieldName.length) setAxis = true;

		boolean setHand = false;
		if(handLength != null && handLength.length == fieldName.length) setHand = true;

		for(int i=0; i < fieldName.length; i++){
			if(replaceFieldName) obj[i] = fieldName[i];
			if(setLegend) tmpLegend[i] = hideLegend[i];
			if(setData) tmpData[i] = hideData[i];
			if(setType) tmpType[i] = fieldType[i];
			if(setAxis) tmpAxis[i] = showAxis[i];
			if(setHand) tmpHand[i] = handLength[i];
		}
		// invert the order
		int[] inv_order = new int[order.length];
		// inv_order maps an old field index to its new position. Example: order {2,0,1} gives
		// inv_order {1,2,0}.
		for(int i=0; i < order.length; i++) inv_order[order[i]] = i;

		//---- copy new list
		for(int i=0; i < fieldName.length; i++){
			if(replaceFieldName) fieldName[i] = obj[order[i]];
			if(setLegend) hideLegend[i] = tmpLegend[order[i]];
			if(setData) hideData[i] = tmpData[order[i]];
			if(setType) fieldType[i] = tmpType[order[i]];
			if(setAxis) {
				showAxis[i] = tmpAxis[order[i]];
				// update the index with the new order for showAxis
				if(showAxis[i] < 0){
					// Do nothing
				}
				else if(inv_order.length > showAxis[i]){
					// showAxis holds a field index, so once the fields move it is remapped to that
					// field's new position.
					showAxis[i] = inv_order[showAxis[i]];
				}
			}
			if(setHand) handLength[i] = tmpHand[order[i]];

			if(replaceFieldName){
				// Keys are put, never removed, and the names are only permuted, so every key gets
				// its new index.
				hashtbl.put(fieldName[i], i);
				if(scriptedFieldName != null) scriptedHashtbl.put(scriptedFieldName[i], i);
			}

		}
	}

	final void creatHashTable() {
		hashtbl = createHashTable(hashtbl, fieldName);
		if(scriptedFieldName != null){
			scriptedHashtbl = createHashTable(scriptedHashtbl, scriptedFieldName);
		}
	}

	/**
	 * A table that already exists is returned as it is, even if its names are out of date;
	 * clearHashTable drops it so it can be rebuilt. Capacity 4 * noUniqueField keeps the load low.
	 */
	final Hashtable<Object, Integer> createHashTable(Hashtable<Object, Integer> hashtbl, Object[] fieldName) {
		if (hashtbl != null)
			return hashtbl;

		hashtbl = new Hashtable<Object, Integer>(4 * noUniqueField);
		for (int i = 0; i < noUniqueField; i++) {
			hashtbl.put(fieldName[i], i);
		}
		return hashtbl;
	}

	final int mapHashTable(int i) {
		Object obj = getData(i);
		Hashtable<Object, Integer> useHashtbl = hashtbl;

		if (scriptedHashtbl != null) {
			useHashtbl = scriptedHashtbl;
		}
		// With null columns drawn, a null value maps to the index of the null column name. That
		// lookup can yield null, and unboxing it into the int return throws.
		if (obj == null && isDrawNullColumn()) // in case of null data when draw null column
		{
			return useHashtbl.get(getNullColumnName());  // getting the null column typed by the user
		}
		// -999 means the value has no field index.
		return (obj != null && useHashtbl.get(obj) != null) ? useHashtbl.get(obj) : -999;
	}

	final void clearHashTable() {
		if (hashtbl != null) {
			hashtbl.clear();
			hashtbl = null;
		}
		if (scriptedHashtbl != null) {
			scriptedHashtbl.clear();
			scriptedHashtbl = null;
		}
	}

	/** Return the list of unique name */
	public Object[] getFieldName() {
		return getFieldName(true);
	}

	public Object[] getFieldName(boolean includeScripted) {
		if(fieldName == null)
			retrieveField();

        if(includeScripted && scriptedFieldName != null)
            return scriptedFieldName;
        else
            return fieldName;
	}

	public Object[] getOriginalFieldName() {
		if (originalFieldName == null) {
			retrieveField();
		}
		return originalFieldName;
	}

	public boolean[] getHideLegend() {
		return hideLegend;
	}

	public void setHideLegend(boolean[] hideLegend) {
		this.hideLegend = hideLegend;
	}

	public boolean[] getHideData() {
		return hideData;
	}

	public void setHideData(boolean[] hideData) {
		this.hideData = hideData;
	}

	public int[] getFieldType() {
		return fieldType;
	}

	public void setFieldType(int[] fieldType) {
		this.fieldType = fieldType;
	}

	public int[] getAxisPosition() {
		return showAxis;
	}

	public void setAxisPosition(int[] showAxis) {
		this.showAxis = showAxis;
	}

	public double[] getHandLength() {
		return handLength;
	}

	// Range for the handLength (0-1)
	public void setHandLength(double[] handLength)
	{
		if(handLength != null){
			// Values outside 0 to 1 are clamped in the caller's array, which is then kept by
			// reference.
			for(int i=0; i < handLength.length; i++){
				if(handLength[i] < 0) handLength[i] = 0;
				else if(handLength[i] > 1) handLength[i] = 1;
			}
		}
		this.handLength = handLength;
	}


	public boolean showLegend(int i, boolean dataTab){
		// hideData counts only for the data tab; hideLegend always counts.
		return (!hideLegend[i] && (!dataTab || !hideData[i]));
	}

	void setPieOthersSectorName(String pieOthersSectorName) {
		if (isPieWithOthers) {
			if (fieldName == null || fieldName.length < 1) {
				return;
			}

			// The rename goes ahead only if the last field still has the old Others name;
			// otherwise nothing changes, including the stored name.
			if (!fieldName[fieldName.length-1].toString().equals(this.pieOthersSectorName)) {
				return;
			}
			fieldName[fieldName.length-1] =  pieOthersSectorName;
		}
		this.pieOthersSectorName = pieOthersSectorName;
	}

	public Object[] getLegendNames(boolean dataTab){
		// Flag arrays of the wrong length are replaced with all-false ones, so every field is
		// shown again.
		if (hideLegend == null || hideLegend.length != noUniqueField)

			hideLegend = new boolean[noUniqueField];

		if (hideData == null || hideData.length != noUniqueField)
			hideData = new boolean[noUniqueField];

		int j = 0;
		// count the length of the array legendName, fieldName and hideLegend length should have the same length
		for(int i=0; i < hideLegend.length; i++)
			if(showLegend(i, dataTab))	j++;

		Object[] names = new Object[j];

		j = 0;
		for(int i=0; i < hideLegend.length; i++)
			if(showLegend(i, dataTab)) names[j++] = fieldName[i];

		return names;
	}

	static ColData[] copyColData(ColData[] cdata) {
		if (cdata == null)
			return null;

		ColData[] newData = new ColData[cdata.length];
		for (int i = 0; i < newData.length; i++) {
			// The column built here is only a shell; copy shares the data set and hash tables but
			// duplicates the field arrays.
			newData[i] = new ColData(cdata[i].colName, cdata[i].originalType, 1);
			newData[i].copy(cdata[i]);
		}
		return newData;
	}

	void copyDataFormat(ColData cdata) {
		if (cdata == null)
			return;

		axisType = cdata.axisType;
		dataFormat = cdata.dataFormat;
	}

	/** Copy the display attributes of the given column, matching fields by name. */
	public void copyAttributes(ColData cdata) {
		if (cdata == null)
			return;

		copyDataFormat(cdata);
		sepSize = cdata.sepSize;
		sepUnit = cdata.sepUnit;
		isAscending = cdata.isAscending;
		startingDate = cdata.startingDate;
		endingDate = cdata.endingDate;
		tickerSepSize = cdata.tickerSepSize;
		setDrawNullColumn(cdata.drawNullColumn);
		setNullColumnName(cdata.nullColumnName);
		nullColumnName = cdata.nullColumnName;
		maxNumOfTickerAndLabel = cdata.maxNumOfTickerAndLabel;
		pieOthersSectorName = cdata.pieOthersSectorName;
		isPieWithOthers = cdata.isPieWithOthers;
		dataOrder = cdata.dataOrder;
		org_showAxis = cdata.org_showAxis;
		org_colDataAxis = cdata.org_colDataAxis;
		org_fieldType = cdata.org_fieldType;

		if (fieldName != null) {
			hideLegend = new boolean[fieldName.length];
			hideData = new boolean[fieldName.length];
			fieldType = new int[fieldName.length];
			showAxis = new int[fieldName.length];

			if (cdata.fieldName != null) {
				for (int i = 0; i < fieldName.length; i++) {
					boolean foundColDataWithTheSameName = false;
					int ind = -1;
					int j = 0;
					while (j < cdata.fieldName.length) {
						// Fields are matched by name. The legend and data flags are copied only
						// when a name matches; axis, type and hand length fall back to the same
						// position when none does.
						if (!fieldName[i].equals(cdata.fieldName[j])) {
							j++;
							continue;
						}
						foundColDataWithTheSameName = true;
						if (cdata.hideLegend != null)
							hideLegend[i] = cdata.hideLegend[j];
						if (cdata.hideData != null)
							hideData[i] = cdata.hideData[j];
						ind = j;
						break;
					}
					// no field with the same name: fall back to the same position
					if (!foundColDataWithTheSameName)
						ind = i;

					if (cdata.showAxis != null) {
						if (ind < cdata.showAxis.length)
							showAxis[i] = cdata.showAxis[ind];
						else
							showAxis[i] = -1;
					}
					else {
						showAxis[i] = -1;
					}

					if (cdata.fieldType != null) {
						if (ind < cdata.fieldType.length)
							fieldType[i] = cdata.fieldType[ind];
						else if (i == 0)
							fieldType[i] = 7;
						else if (i == 1)
							fieldType[i] = 0;
						else
							fieldType[i] = 3;
					}
					else if (i == 0) {
						fieldType[i] = 7;
					}
					else if (i == 1) {
						fieldType[i] = 0;
					}
					else {
						fieldType[i] = 3;
					}

					if (cdata.handLength != null) {
						if (handLength == null)
							handLength = new double[fieldName.length];
						if (ind < cdata.handLength.length)
							handLength[i] = cdata.handLength[ind];
						else
							handLength[i] = (fieldName.length - i) * (0.9 / fieldName.length);
					}
				}
			}
		}
	}

	protected void copy(ColData cdata) {
		dataType = cdata.dataType;
		originalType = cdata.originalType;
		// The data sets are shared rather than copied, so rows added through either object show in
		// both.
		vec = cdata.vec;
		scriptedVec = cdata.scriptedVec;
		colName = cdata.colName;
		tableName = cdata.tableName;
		bNumeric = cdata.bNumeric;
		bGenUniqueName = cdata.bGenUniqueName;
		noUniqueField = cdata.noUniqueField;
		setDrawNullColumn(cdata.drawNullColumn);
		setNullColumnName(cdata.nullColumnName);

		if (cdata.originalFieldName != null) {
			originalFieldName = new Object[cdata.originalFieldName.length];
			for (int i = 0; i < originalFieldName.length; i++)
				originalFieldName[i] = cdata.originalFieldName[i];
		}
		else {
			originalFieldName = cdata.originalFieldName;
		}

		if (cdata.fieldName != null) {
			fieldName = new Object[cdata.fieldName.length];
			for (int i = 0; i < fieldName.length; i++)
				fieldName[i] = cdata.fieldName[i];
		}
		else {
			fieldName = cdata.fieldName;
		}

		if (cdata.scriptedFieldName != null) {
			scriptedFieldName = new Object[cdata.scriptedFieldName.length];
			for (int i = 0; i < scriptedFieldName.length; i++)
				scriptedFieldName[i] = cdata.scriptedFieldName[i];
		}

		if (cdata.hideLegend != null) {
			hideLegend = new boolean[cdata.hideLegend.length];
			for (int i = 0; i < hideLegend.length; i++)
				hideLegend[i] = cdata.hideLegend[i];
		}
		else {
			hideLegend = cdata.hideLegend;
		}

		if (cdata.hideData != null) {
			hideData = new boolean[cdata.hideData.length];
			for (int i = 0; i < hideData.length; i++)
				hideData[i] = cdata.hideData[i];
		}
		else {
			hideData = cdata.hideData;
		}

		if (cdata.fieldType != null) {
			fieldType = new int[cdata.fieldType.length];
			for (int i = 0; i < fieldType.length; i++)
				fieldType[i] = cdata.fieldType[i];
		}
		else {
			fieldType = cdata.fieldType;
		}

		if (cdata.showAxis != null) {
			showAxis = new int[cdata.showAxis.length];
			for (int i = 0; i < showAxis.length; i++)
				showAxis[i] = cdata.showAxis[i];
		}
		else {
			showAxis = cdata.showAxis;
		}

		if (cdata.showAxis != null) {
			showAxis = new int[cdata.showAxis.length];
			for (int i = 0; i < showAxis.length; i++)
				showAxis[i] = cdata.showAxis[i];
		}
		else {
			showAxis = cdata.showAxis;
		}

		if (cdata.handLength != null) {
			handLength = new double[cdata.handLength.length];
			for (int i = 0; i < handLength.length; i++)
				handLength[i] = cdata.handLength[i];
		}
		else {
			handLength = cdata.handLength;
		}

		hashtbl = cdata.hashtbl;
		scriptedHashtbl = cdata.scriptedHashtbl;
		org_showAxis = cdata.org_showAxis;
		org_colDataAxis = cdata.org_colDataAxis;
		org_fieldType = cdata.org_fieldType;
		sepSize = cdata.sepSize;
		sepUnit = cdata.sepUnit;
		isAscending = cdata.isAscending;
		startingDate = cdata.startingDate;
		endingDate = cdata.endingDate;
		tickerSepSize = cdata.tickerSepSize;
		maxNumOfTickerAndLabel = cdata.maxNumOfTickerAndLabel;
		dataFormat = cdata.dataFormat;
		dataOrder = cdata.dataOrder;
		axisType = cdata.axisType;
		pieOthersSectorName = cdata.pieOthersSectorName;
		isPieWithOthers = cdata.isPieWithOthers;
		uniqueNumber = cdata.uniqueNumber;
		address = cdata.address;
		stringDisplaySize = cdata.stringDisplaySize;
	}

	public final boolean isDrawNullColumn() {
		return drawNullColumn;
	}

	public final void setDrawNullColumn(boolean b) {
		if (b == drawNullColumn)
			return;
		drawNullColumn = b;
	}

	public final String getNullColumnName() {
		return nullColumnName;
	}

	public final void setNullColumnName(String str) {
		if (nullColumnName.equals(str))
			return;
		nullColumnName = str;
	}

	/**
	 * Read all rows of the result set into columns; an extra "qbCount" column
	 * holds the record number.
	 */
	public static final ColData[] getColData(IResultSet rs) throws Exception {
		IRSMetaData md = rs.getMetaData();
		int rowLength = md.getColumnCount();
		// One extra column, qbCount, stores the 0-based record number of each row.
		ColData[] colData = new ColData[rowLength + 1];

		for (int i = 0; i < rowLength; i++) {
			colData[i] = new ColData(md.getColumnName(i + 1), "", md.getColumnType(i + 1), -1,
					getColumnDisplaySize(md, i + 1), colData.length);
		}
		colData[rowLength] = new ColData("qbCount", 4, colData.length);

		int recNo = 0;
		while (rs.next()) {
			for (int i = 0; i < rowLength; i++)
				colData[i].add(rs.getObject(i + 1));
			colData[rowLength].add(recNo++);
		}

		try {
			// A failure to close is only logged, so the rows already read are still returned.
			rs.close();
		} catch (Exception ex) {
			LOGGER.log(Level.FINE, "Failed to close ResultSet", ex);
		}
		return colData;
	}

	private static int getColumnDisplaySize(IRSMetaData mData, int col) throws Exception {
		if (mData instanceof QueryResultSet)
			return ((QueryResultSet) mData).getColumnDisplaySize(col);
		if (mData instanceof ColDataResultSet)
			return ((ColDataResultSet) mData).getColumnDisplaySize(col);
		return -1;
	}

	public static IResultSet getResultSet(ColData[] dataSet) {
		return new ColDataResultSet(dataSet);
	}

	/**
	 * Flatten the spreadsheet into RowLabel, ColumnLabel, Value and qbCount columns.
	 */
	public static final ColData[] getColData(ISpreadSheetModel ss) {
		ColData[] colData = new ColData[4];
		int rowCount = ss.getRowCount();
		int columnCount = ss.getColumnCount();
		// Every row is paired with every column label, so a 3x4 sheet gives 12 rows in each of the
		// four columns.
		int vectorSize = rowCount * columnCount;

		colData[0] = new ColData("RowLabel", ss.getRowLabelType(), vectorSize, colData.length);
		colData[1] = new ColData("ColumnLabel", ss.getColumnLabelType(), vectorSize, colData.length);
		colData[2] = new ColData("Value", ss.getValueType(), vectorSize, colData.length);
		colData[3] = new ColData("qbCount", 4, vectorSize, colData.length);

		int recNo = 0;
		for (int i = 1; i <= rowCount; i++) {
			Object rowValue = ss.getRowLabel(i);
			for (int j = 1; j <= columnCount; j++) {
				colData[0].add(rowValue);
				Object columnValue = ss.getColumnLabel(j);
				colData[1].add(columnValue);
				Object value = ss.getValueAt(i, j);
				colData[2].add(value);
				colData[3].add(recNo++);
			}
		}
		return colData;
	}

	/**
	 * Read every source, merge the results and optionally transpose the merged data.
	 */
	public static ColData[] getColData(Object[] sourceList, int[] sourceType, boolean[] doTranspose,
			Object[] transposeColList, boolean isMergedDataTransposed, boolean[] transposeCol, boolean useDBbuffer)
			throws Exception {
		Vector colDataList = new Vector();
		// With no list given, a null entry is passed for each source.
		if (transposeColList == null)
			transposeColList = new Object[sourceList.length];

		for (int i = 0; i < sourceList.length; i++) {
			Object temp = sourceList[i];
			if (temp instanceof DBInfoBasic) {
				colDataList.addElement(DBAccess.retrieveResult(null, (DBInfoBasic) temp, useDBbuffer, doTranspose[i],
						(boolean[]) transposeColList[i], null, null));
			}
			else if (temp instanceof XMLFileQueryInfo) {
				XMLFileQueryInfo xmlInfo = (XMLFileQueryInfo) temp;
				colDataList.addElement(new DataFileInput().readProcessedData(xmlInfo.getFileName(), doTranspose[i],
						(boolean[]) transposeColList[i], null, null, xmlInfo, 7));
			}
			else if (temp instanceof EJBInfo) {
				EJBInfo info = (EJBInfo) temp;
				colDataList.addElement(EJBAccess.retrieveResult(info.getJNDIName(), info.getHomeName(),
						info.getRemoteName(), info.getSelectedMethodName(), info.getSelectedMethodParamVal(),
						info.getEnvironment(), doTranspose[i], (boolean[]) transposeColList[i], null, null));
			}
			else {
				colDataList.addElement(new DataFileInput().readProcessedData((String) temp, doTranspose[i],
						(boolean[]) transposeColList[i], null, sourceType[i]));
			}
		}

		ColData[] colData = merge(colDataList, true);
		if (isMergedDataTransposed) {
			IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
			// A null transpose result leaves the merged data as it was.
			if (rs != null)
				colData = getColData(rs);
		}
		return colData;
	}

	/** Print the data in text (TXTFORMAT) or xml (XMLFORMAT) format. */
	public static void print(PrintStream out, ColData[] colData, int separator, int format) {
		if (colData != null && colData.length > 0) {
			if (format == XMLFORMAT)
				printToXML(out, colData);
			else
				printToTXT(out, colData, separator);
			return;
		}
	}

	private static void printToTXT(PrintStream out, ColData[] colData, int separator) {
		// the last column is the qbCount column, which is not printed
		int nCol = colData.length - 1;
		String dataType = "";
		String fieldName = "";
		String sep = " ";
		if (separator == COMMA)
			sep = ", ";
		else if (separator == SEMICOLON)
			sep = "; ";

		for (int i = 0; i < nCol; i++) {
			if (i == 0) {
				dataType = DataType.getTypeName(colData[i].getOriginalDataType());
				fieldName = "\"" + JavaScriptUtil.escapeString(colData[i].getName()) + "\"";
			}
			else {
				dataType = dataType + sep + DataType.getTypeName(colData[i].getOriginalDataType());
				fieldName = fieldName + sep + "\"" + JavaScriptUtil.escapeString(colData[i].getName()) + "\"";
			}
		}
		out.println(dataType);
		out.println(fieldName);

		int nRow = colData[0].getSize();
		for (int i = 0; i < nRow; i++) {
			String row = "";
			for (int j = 0; j < nCol; j++) {
				Object obj = colData[j].getData(i);
				if (obj != null) {
					// Backslashes, quotes and control characters are written as the escapes that the
					// reader's tokenizer takes back, so each record stays on one text line.
					obj = JavaScriptUtil.escapeString(obj.toString()).replace("\f", "\\f");
				}
				if (j == 0)
					row = toString(obj, true);
				else
					row = row + sep + toString(obj, true);
			}
			out.println(row);
		}
	}

	private static void printToXML(PrintStream ps, ColData[] colData) {
		PrintStream out;
		try {
			out = new PrintStream(ps, false, ServerMessage.xmlEncoding);
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.WARNING, "Unsupported encoding", e);
			throw new IllegalArgumentException("Unsupported encoding " + ServerMessage.xmlEncoding);
		}

		out.println("<?xml version=\"1.0\" encoding=\"" + ServerMessage.xmlEncoding + "\"?>\n");
		out.println("<EspressData>");
		// the last column is the qbCount column, which is not printed
		int nCol = colData.length - 1;
		for (int i = 0; i < nCol; i++)
			out.println("  <DataType>" + DataType.getTypeName(colData[i].getOriginalDataType()) + "</DataType>");
		out.println();

		for (int i = 0; i < nCol; i++)
			out.println("  <FieldName><![CDATA[" + escapeCData(colData[i].getName()) + "]]></FieldName>");
		out.println();

		int nRow = colData[0].getSize();
		for (int i = 0; i < nRow; i++) {
			out.println("  <Row>");
			for (int j = 0; j < nCol; j++)
				out.println("    <Data><![CDATA[" + escapeCData(toString(colData[j].getData(i), false)) + "]]></Data>");
			out.println("  </Row>");
		}
		out.println("</EspressData>");
	}

	// Split any "]]>" so the text cannot end the CDATA section early
	private static String escapeCData(String str) {
		if (str == null)
			return null;
		// "]]>" is split across two CDATA sections, so "a]]>b" comes out as "a]]]]><![CDATA[>b".
		return str.replace("]]>", "]]]]><![CDATA[>");
	}

	private static String toString(Object obj, boolean quote) {
		// Null is written as an empty quoted string in text, and as the null marker in xml.
		if (obj == null)
			return quote ? "\"\"" : XMLResultSet.SELLERIO_NULL;
		if (!quote)
			return obj.toString();
		// Numbers are written without quotes; all other values are quoted.
		if (obj instanceof Number)
			return obj.toString();
		return "\"" + obj.toString() + "\"";
	}

	/**
	 * Merge the columns of several data sets (each ending with a qbCount column) side by side.
	 * Shorter data sets are padded with null when fillInNullData is true.
	 */
	public static ColData[] merge(Vector colList, boolean fillInNullData) throws Exception {
		// With one source its own array is returned unchanged, not a copy, and the row check is
		// skipped.
		if (colList.size() == 1)
			return (ColData[]) colList.elementAt(0);

		int nRow = getRowCount(colList, 0);
		int nCol = getColumnCount(colList, 0);
		for (int i = 1; i < colList.size(); i++) {
			// Unequal row counts are only an error when padding is turned off; otherwise the
			// longest source sets nRow.
			if (!fillInNullData && nRow != getRowCount(colList, i))
				throw new Exception("Cannot merge: All data must have same number of rows!");
			nRow = nRow > getRowCount(colList, i) ? nRow : getRowCount(colList, i);
			nCol += getColumnCount(colList, i);
		}

		// One slot beyond the data columns is kept for the new qbCount column.
		ColData[] mergeCol = new ColData[nCol + 1];
		int idx = 0;
		for (int i = 0; i < colList.size(); i++) {
			int nSheetCol = getColumnCount(colList, i);
			int nSheetRow = getRowCount(colList, i);
			for (int j = 0; j < nSheetCol; j++) {
				ColData tmpCol = ((ColData[]) colList.elementAt(i))[j];
				// The name is checked against the columns placed so far, so a repeated name
				// becomes name_2, name_3 and so on in merge order.
				String colName = getColumnName(tmpCol.getName(), mergeCol);
				mergeCol[idx] = new ColData(colName, "", tmpCol.getOriginalDataType(), -1,
						tmpCol.getStringDisplaySize(), mergeCol.length);
				// The merged column gets a clone of the source data set; rows appended below for
				// padding go to the clone, so the source column keeps its length.
				mergeCol[idx].vec = (IDataSet) tmpCol.vec.clone();
				// Pads shorter sources with null up to the longest row count. Example: sources of
				// 5 and 8 rows give 3 nulls at the end of every column from the first source.
				for (int k = nSheetRow; k < nRow; k++) {
					mergeCol[idx].add(null);
					// Adding rows makes any earlier unique-name list stale, so it is flagged to be
					// rebuilt.
					mergeCol[idx].bGenUniqueName = false;
				}
				idx++;
			}
		}

		// The single qbCount column of the result numbers the merged rows 0..nRow-1; the qbCount
		// columns of the sources are never copied, since getColumnCount leaves them out.
		mergeCol[idx] = new ColData("qbCount", 4, mergeCol.length);
		for (int i = 0; i < nRow; i++)
			mergeCol[idx].add(i);

		return mergeCol;
	}

	// Append "_2", "_3", ... until the name is unique
	private static String getColumnName(String name, ColData[] mergeCol) {
		// The suffix starts at 2, so the first duplicate of "Sales" becomes "Sales_2". Names
		// without a clash are returned as they are.
		int idx = 2;
		if (!isColumnNameExisted(name, mergeCol))
			return name;
		for (; isColumnNameExisted(name + "_" + idx, mergeCol); idx++) {
		}
		return name + "_" + idx;
	}

	private static boolean isColumnNameExisted(String name, ColData[] mergeCol) {
		for (ColData element : mergeCol) {
			if (element != null && element.getName().equals(name))
				return true;
		}
		return false;
	}

	private static int getRowCount(Vector colList, int i) {
		if (colList != null && !colList.isEmpty())
			return ((ColData[]) colList.elementAt(i))[0].getSize();
		return 0;
	}

	private static int getColumnCount(Vector colList, int i) {
		if (colList != null && !colList.isEmpty())
			return ((ColData[]) colList.elementAt(i)).length - 1;
		return 0;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			vec.cleanup();
			if (scriptedVec != null)
				scriptedVec.cleanup();
		} finally {
			super.finalize();
		}
	}

	/** Return the distinct non-null values of the column. */
	public Vector getDistinctValue() {
		Vector value = new Vector();
		for (int i = 0; i < getSize(); i++) {
			boolean duplicate = false;
			for (int j = 0; j < value.size(); j++) {
				if (getData(i) != null && getData(i).equals(value.elementAt(j))) {
					duplicate = true;
					break;
				}
			}
			if (!duplicate && getData(i) != null)
				value.addElement(getData(i));
		}
		return value;
	}

	private String getAddress() {
		if (address == null)
			address = String.valueOf(uniqueNumber);
		return address;
	}

	public IDataSet getScriptedVec() {
		return scriptedVec;
	}

	/** Set the scripted value at the given index, padding with null if needed. */
	public final void setScriptedValAt(Object elem, int index) {
		// Positions up to index are filled with null first; an element already at index is
		// replaced rather than shifted along.
		if (scriptedVec.size() < index) {
			for (int i = scriptedVec.size(); i < index; i++)
				scriptedVec.insertElementAt(null, i);
		}
		else if (scriptedVec.size() > index) {
			scriptedVec.removeElementAt(index);
		}
		scriptedVec.insertElementAt(elem, index);
	}

	public final Object getScriptedData(int i) {
		return scriptedVec.elementAt(i);
	}

	public void removeScriptedData(int i) {
		if (i < scriptedVec.size())
			scriptedVec.removeElementAt(i);
	}

	public void initializeScriptedData() {
		// The scripted set copies the structure of the raw data set, not its values.
		if (vec != null)
			scriptedVec = (IDataSet) vec.cloneStructure();
	}

	/** Check whether both arrays have the same number of columns with the same original types. */
	public static boolean isColDataCompatible(ColData[] oldColData, ColData[] newColData) {
		if (oldColData != null && newColData != null) {
			if (oldColData.length != newColData.length)
				return false;
			for (int i = 0; i < oldColData.length; i++) {
				// Columns are compared in order by original type only; names are not compared.
				if (oldColData[i].getOriginalDataType() != newColData[i].getOriginalDataType())
					return false;
			}
			return true;
		}
		if (oldColData == null && newColData == null)
			return true;
		return false;
	}

	/** Check whether the data contains both a ColumnLabel and a Value column. */
	public static boolean isTransposed(ColData[] colData) {
		if (colData == null)
			return false;

		boolean columnLabelFound = false;
		boolean valueFound = false;
		for (ColData data : colData) {
			if ("ColumnLabel".equals(data.getName()))
				columnLabelFound = true;
			else if ("Value".equals(data.getName()))
				valueFound = true;
		}
		return columnLabelFound && valueFound;
	}
}
