package sellerio.querybuilder.query;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.querybuilder.designer.ColumnFieldWindow;
import sellerio.querybuilder.designer.DesignView;
import sellerio.querybuilder.designer.SimpleDictionary;

/**
 * Writes a query of the query builder to a query file (.qry): the data source, the tables and
 * saved queries (dictionaries) of the design view with their places, the joins, the QBE grid and
 * the query parameters. LoadQuery reads it back.
 * <p>
 * Layout: product name (coded) and version as in the other query files; the data source; the
 * distinct flag, table name format, SQL run before and after; the design (tables, dictionaries,
 * each written as a nested design, joins and QBE grid); the parameter set.
 */
public class SaveQuery {

	// kinds of the QBE grid cells
	static final byte CELL_NULL = 0;
	/**
	 * These codes are written before each cell, so files already saved would be read wrongly if
	 * they changed.
	 */
	static final byte CELL_STRING = 1;
	static final byte CELL_BOOLEAN = 2;

	private boolean useJNDIDataSource;
	private String JNDIName;
	private Hashtable env;
	private String driver;
	private String url;
	private String userName;
	private String password;
	private JTable table;
	private ColumnFieldWindow[] windows;
	private String[][] joinProperties;
	private boolean selectDistinct;
	private int tableNameFormat;
	private QueryInParamSet inSet;
	private String beforeSQL;
	private String afterSQL;

	public SaveQuery(boolean useJNDIDataSource, String JNDIName, Hashtable env, String driver, String url,
			String userName, String password, JTable table, ColumnFieldWindow[] windows,
			String[][] joinProperties, boolean selectDistinct, int tableNameFormat, QueryInParamSet inSet,
			String beforeSQL, String afterSQL) {
		this.useJNDIDataSource = useJNDIDataSource;
		this.JNDIName = JNDIName;
		this.env = env;
		this.driver = driver;
		this.url = url;
		this.userName = userName;
		this.password = password;
		this.table = table;
		this.windows = windows;
		this.joinProperties = joinProperties;
		this.selectDistinct = selectDistinct;
		this.tableNameFormat = tableNameFormat;
		this.inSet = inSet;
		this.beforeSQL = beforeSQL;
		this.afterSQL = afterSQL;
	}

	/**
	 * Writes the query to the file and returns the bytes written.
	 */
	public byte[] saveToFile(String fileName) throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(2048);
		DataOutputStream dout = new DataOutputStream(bstream);
		// The query is built in memory first, so the file is written only once the whole query is
		// serialized; an error in saveData leaves the file as it was.
		saveData(dout);
		dout.close();
		byte[] bytes = bstream.toByteArray();
		new WriteDataFile().output(bytes, fileName);
		return bytes;
	}

	public void saveData(DataOutputStream dout) throws IOException {
		// The order of the fields below is the file format, and LoadQuery must read them in the
		// same order.
		IOUtil.writeString(dout, Coder.encode(ServerMessage.getProductName()));
		dout.writeInt(ServerMessage.getVersion());

		dout.writeBoolean(useJNDIDataSource);
		IOUtil.writeString(dout, JNDIName);
		// A null env is written as zero entries. Entries follow the Hashtable's enumeration order,
		// not the order they were put in.
		int envSize = env == null ? 0 : env.size();
		dout.writeInt(envSize);
		if (env != null) {
			for (Enumeration e = env.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				IOUtil.writeString(dout, key.toString());
				// Keys and values are stored as their text.
				IOUtil.writeString(dout, env.get(key).toString());
			}
		}
		IOUtil.writeString(dout, driver);
		IOUtil.writeString(dout, url);
		IOUtil.writeString(dout, userName);
		// A null password is stored as the coded empty string, so the field is always present.
		IOUtil.writeString(dout, Coder.encode(password == null ? "" : password));

		dout.writeBoolean(selectDistinct);
		dout.writeInt(tableNameFormat);
		IOUtil.writeStr(dout, beforeSQL);
		IOUtil.writeStr(dout, afterSQL);

		writeDesign(dout, table, windows, joinProperties);

		// The flag tells the reader whether a parameter set follows.
		dout.writeBoolean(inSet != null);
		if (inSet != null) {
			inSet.write(dout);
		}
	}

	/**
	 * Writes the tables, the dictionaries (each as a nested design), the joins and the QBE grid.
	 */
	static void writeDesign(DataOutputStream dout, JTable table, ColumnFieldWindow[] windows,
			String[][] joinProperties) throws IOException {
		Vector<ColumnFieldWindow> tables = new Vector<ColumnFieldWindow>();
		Vector<SimpleDictionary> dictionaries = new Vector<SimpleDictionary>();
		// Null windows give zero tables and zero dictionaries.
		for (int i = 0; windows != null && i < windows.length; i++) {
			// All tables are written before all dictionaries, whatever their order in windows;
			// within each kind the order is kept.
			if (windows[i] instanceof SimpleDictionary)
				dictionaries.add((SimpleDictionary) windows[i]);
			else
				tables.add(windows[i]);
		}

		dout.writeInt(tables.size());
		for (ColumnFieldWindow window : tables) {
			IOUtil.writeString(dout, window.getTableName());
			IOUtil.writeString(dout, window.getDisplayName());
			writeBounds(dout, window.getBounds());
		}

		dout.writeInt(dictionaries.size());
		for (SimpleDictionary dictionary : dictionaries) {
			IOUtil.writeString(dout, dictionary.getDisplayName());
			writeBounds(dout, dictionary.getBounds());
			// The dictionary's own design is nested right after its bounds, as deep as
			// dictionaries hold dictionaries.
			writeDesign(dout, dictionary.getQBETable(), dictionary.getWindows(), dictionary.getJoinProperties());
		}

		int joins = joinProperties == null ? 0 : joinProperties.length;
		dout.writeInt(joins);
		for (int i = 0; i < joins; i++) {
			// Each join row needs at least five entries, and only the first five are written.
			for (int j = 0; j < 5; j++) {
				IOUtil.writeString(dout, joinProperties[i][j]);
			}
		}

		// The grid must not be null, in nested designs too.
		writeQBETable(dout, table);
	}

	private static void writeBounds(DataOutputStream dout, Rectangle bounds) throws IOException {
		// The reader takes them back as x, y, width, height.
		dout.writeInt(bounds.x);
		dout.writeInt(bounds.y);
		dout.writeInt(bounds.width);
		dout.writeInt(bounds.height);
	}

	/**
	 * Writes the header and the cells of the grid in the order the columns are shown.
	 */
	private static void writeQBETable(DataOutputStream dout, JTable table) throws IOException {
		TableColumnModel colModel = table.getColumnModel();
		int nCol = table.getColumnCount();
		int nRow = table.getRowCount();
		dout.writeInt(nCol);
		for (int i = 0; i < nCol; i++) {
			Object header = colModel.getColumn(i).getHeaderValue();
			// Only the header's value is kept, not its data type.
			if (header instanceof DesignView.HeaderWithDataTypeObject)
				header = ((DesignView.HeaderWithDataTypeObject) header).getValue();
			IOUtil.writeStr(dout, header == null ? null : header.toString());
		}
		dout.writeInt(nRow);
		for (int row = 0; row < nRow; row++) {
			for (int col = 0; col < nCol; col++) {
				// Cells follow view order, the order the headers were written in, so a column
				// dragged to the front has its cells first.
				Object value = table.getModel().getValueAt(row, table.convertColumnIndexToModel(col));
				if (value == null) {
					dout.writeByte(CELL_NULL);
				} else if (value instanceof Boolean) {
					dout.writeByte(CELL_BOOLEAN);
					dout.writeBoolean(((Boolean) value).booleanValue());
				} else {
					dout.writeByte(CELL_STRING);
					// writeUTF takes at most 65535 bytes of encoded text and throws
					// UTFDataFormatException past that.
					dout.writeUTF(value.toString());
				}
			}
		}
	}
}
