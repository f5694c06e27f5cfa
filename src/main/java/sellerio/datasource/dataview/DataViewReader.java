/*
 * Rebuilds a DataView from either a binary .dvw stream or a JSON object holding the same data. The
 * binary path checks the version first, then reads the table-name format, tables, fields, joins,
 * root object and condition formula in that fixed order, with each list prefixed by a count that
 * is checked for negative values. In both paths, a type 0 field starts a heading, and each
 * following type 1 field takes that heading's title.
 */
package sellerio.datasource.dataview;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;

public class DataViewReader
{
	/**
	 * A stream whose first int is any other value is rejected before anything else is read.
	 */
	private static int[] supportedVersions =
	{
			10
	};

	static boolean debug = false;

	public static int[] getVersions()
	{
		return supportedVersions;
	}

	/**
	 * The ".dvw" check ignores case. Every failure, including an unsupported version, is printed
	 * and replaced by a generic IOException, so callers of this overload never receive
	 * UnsupportedVersionException itself.
	 */
	public static DataView getDataView(String fileName) throws UnsupportedVersionException, IOException
	{
		ReadDataFile readfile = new ReadDataFile();
		if (!fileName.toUpperCase().endsWith(".dvw".toUpperCase())) {
			fileName = fileName+".dvw";
		}
		try
		{
			DataView result = getDataView(readfile.getInputStream(fileName));
			readfile.close();
			return result;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException("failed to read data view file");
		}
	}

	public static DataView getDataView(DataInputStream in) throws UnsupportedVersionException, IOException {

		int version = -1;
		int tableNameFormat = -1;
		String[][] tables = (String[][])null;
		DataViewField[] fields = null;
		JoinProperty[] joins = null;
		String rootObject = null;
		String conditionFormula = null;

		version = in.readInt();

		// The version is checked before any other read, so an unknown layout is not parsed.
		if (!isSupportVersion(version)) {throw new UnsupportedVersionException("VERSION ["+version+"]");}

		tableNameFormat = in.readInt();

		tables = readTables(in);

		fields = readFields(in);

		joins = readJoins(in);

		rootObject = IOUtil.readString(in, true);
		conditionFormula = IOUtil.readString(in, true);

		return new DataView(version, tableNameFormat, tables, fields, joins, rootObject, conditionFormula);
	}

	private static boolean isSupportVersion(int version) {

		for (int supportedVersion:supportedVersions) {
			if (version == supportedVersion) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Without this check a negative count would make the loops run zero times, so a corrupt count
	 * surfaces as an error instead of as an empty list.
	 */
	private static int readCount(DataInputStream in) throws IOException {
		int count = in.readInt();
		if (count < 0) {
			throw new IOException("invalid element count [" + count + "]");
		}
		return count;
	}

	/**
	 * Each table entry is exactly two strings, read into a two-element row.
	 */
	private static String[][] readTables(DataInputStream in) throws IOException {
		int count = readCount(in);
		List<String[]> tables = new ArrayList<String[]>();

		for (int i=0; i<count; i++) {
			String[] table = new String[2];

			table[0] = IOUtil.readString(in, true);
			table[1] = IOUtil.readString(in, true);
			tables.add(table);
		}

		return tables.toArray(new String[tables.size()][]);
	}

	/**
	 * Fields that come before any heading get the title "NONE". For a type other than 0 or 1, only
	 * the type is read, and the field is added with its defaults. For example, the types 0
	 * ("Sales"), 1, 1, 0 ("Cost"), 1 give the first two fields the heading Sales and the last one
	 * Cost.
	 */
	private static DataViewField[] readFields(DataInputStream in) throws IOException {
		int count = readCount(in);
		List<DataViewField> fields = new ArrayList<DataViewField>();
		String currentHeading = "NONE";

		for (int i=0; i<count; i++) {
			DataViewField field = new DataViewField();
			field.type = in.readInt();

			// type 0 is a heading, type 1 a field under the current heading
			if (field.type == 0) {
				field.headingTitle = IOUtil.readString(in, true);
				currentHeading = field.headingTitle;
			}
			else if (field.type == 1) {
				field.headingTitle = currentHeading;
				field.alias = IOUtil.readString(in, true);
				field.description = IOUtil.readString(in, true);

				field.colname = IOUtil.readString(in, true);
				field.isExp = in.readBoolean();
				field.isDVExp = in.readBoolean();


				// The parent names are preceded by their own count, which is also checked for
				// negative values.
				int parentCount = readCount(in);
				List<String> parentNames = new ArrayList<String>();
				for (int j=0; j<parentCount; j++) {
					parentNames.add(IOUtil.readString(in, true));
				}
				field.parentNames = parentNames.toArray(new String[parentNames.size()]);
			}

			fields.add(field);
		}

		return fields.toArray(new DataViewField[fields.size()]);
	}

	/**
	 * Each join is read as table and column for side 1, then table and column for side 2, then an
	 * int join type.
	 */
	private static JoinProperty[] readJoins(DataInputStream in) throws IOException {
		int count = readCount(in);
		List<JoinProperty> joins = new ArrayList<JoinProperty>();

		for (int i=0; i<count; i++) {
			JoinProperty join = new JoinProperty();

			join.tableName1 = IOUtil.readString(in, true);
			join.columnName1 = IOUtil.readString(in, true);

			join.tableName2 = IOUtil.readString(in, true);
			join.columnName2 = IOUtil.readString(in, true);

			join.joinType = in.readInt();
			joins.add(join);
		}

		return joins.toArray(new JoinProperty[joins.size()]);
	}

	// Reads a data view from its JSON form
	public static DataView getDataView(JSONObject dvObj) throws JSONException {
		// Numbers are stored as strings and parsed, so a non-numeric value fails with
		// NumberFormatException rather than JSONException.
		int version = Integer.parseInt(dvObj.getString("version"));
		int tableNameFormat = Integer.parseInt(dvObj.getString("tableNameFormat"));
		String rootObject = dvObj.getString("rootObject");
		String conditionFormula = dvObj.getString("conditionFormula");

		String[][] tables = getTables(dvObj);
		DataViewField[] fields = getFields(dvObj);
		JoinProperty[] joins = getJoins(dvObj);

		return new DataView(version, tableNameFormat, tables, fields, joins, rootObject, conditionFormula);
	}


	/**
	 * Each row must be an array with at least two entries, and only the first two are used.
	 */
	private static String[][] getTables(JSONObject dvObj) throws JSONException {
		JSONArray jTables = (JSONArray) dvObj.get("tables");
		String[][] tables = new String[jTables.length()][2];

		for (int i=0; i<jTables.length(); i++) {
			JSONArray row = (JSONArray) jTables.get(i);
			tables[i][0] = row.getString(0);
			tables[i][1] = row.getString(1);
		}
		return tables;
	}


	private static DataViewField[] getFields(JSONObject dvObj) throws JSONException {
		JSONArray jFields = (JSONArray) dvObj.get("fields");
		DataViewField[] fields = new DataViewField[jFields.length()];
		String currentHeading = "NONE";

		for (int i=0; i<jFields.length(); i++) {
			JSONObject jf = jFields.getJSONObject(i);

			fields[i] = new DataViewField();
			fields[i].type = Integer.parseInt(jf.getString("type"));

			// Applies the same heading rule as readFields: headings update currentHeading, and
			// type 1 fields inherit it.
			if (fields[i].type == 0) {
				fields[i].headingTitle = jf.getString("headingTitle");
				currentHeading = fields[i].headingTitle ;
			}

			else if (fields[i].type == 1) {
				fields[i].headingTitle = currentHeading;
				fields[i].alias = jf.getString("alias");
				fields[i].description = jf.getString("description");
				fields[i].colname = jf.getString("colname");
				// The flags are stored as strings, and any value other than exactly "true" gives
				// false.
				fields[i].isExp = jf.getString("isExp").equals("true") ? true : false;
				fields[i].isDVExp = jf.getString("isDVExp").equals("true") ? true : false;

				JSONArray jpNames = jf.getJSONArray("parentNames");
				fields[i].parentNames = new String[jpNames.length()];

				for (int j=0; j<fields[i].parentNames.length; j++) {
					fields[i].parentNames[j] = jpNames.getString(j);
				}
			}
		}
		return fields;
	}


	private static JoinProperty[] getJoins(JSONObject dvObj) throws JSONException {
		JSONArray jjoins = dvObj.getJSONArray("joins");
		JoinProperty[] joins = new JoinProperty[jjoins.length()];

		for (int i=0; i<joins.length; i++) {
			JSONObject join = jjoins.getJSONObject(i);
			joins[i] = new JoinProperty();

			joins[i].columnName1 = join.getString("columnName1");
			joins[i].columnName2 = join.getString("columnName2");
			joins[i].tableName1 = join.getString("tableName1");
			joins[i].tableName2 = join.getString("tableName2");
			joins[i].joinType = Integer.parseInt(join.getString("joinType"));
		}
		return joins;
	}
}
