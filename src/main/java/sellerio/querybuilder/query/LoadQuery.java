/*
 * Reads a query file back into a LoadQuery. loadQueryFromFile buffers the whole file, parses the
 * bytes with loadQuery and returns them. loadQuery reads each field in the order
 * SaveQuery.saveData writes it, so the two must change together. readDesign reads tables,
 * dictionaries, joins and the QBE grid, and reads each dictionary into a new LoadQuery that takes
 * this query's data source. The getters return null or default values until loadQuery has run.
 */
package sellerio.querybuilder.query;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;

/**
 * Reads a query file (.qry) written by SaveQuery. A dictionary of the query comes back as a
 * LoadQuery of its own, with the data source of the query that holds it.
 */
public class LoadQuery {

	private String JNDIName;
	private String driver;
	private String url;
	private String userName;
	private String password;
	private boolean selectDistinct;
	private int tableNameFormat;
	private String beforeSQL;
	private String afterSQL;

	private String[] selectedTable;
	private String[] tableAlias;
	private Rectangle[] tableBounds;
	private LoadQuery[] dictionaries;
	private String[] dictionaryAlias;
	private Rectangle[] dictionaryBounds;
	private String[][] joinProperties;
	private Object[] qbeHeader;
	private Object[][] qbeTable;

	/**
	 * Reads the query file and returns its bytes.
	 */
	public byte[] loadQueryFromFile(String fileName) throws Exception {
		ReadDataFile readfile = new ReadDataFile();
		DataInputStream in = readfile.getInputStream(fileName);
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bstream.write(buf, 0, n);
		}
		readfile.close();
		byte[] bytes = bstream.toByteArray();
		// The bytes are parsed from a separate stream, so the same array can be returned to the
		// caller after parsing succeeds.
		loadQuery(new DataInputStream(new ByteArrayInputStream(bytes)));
		return bytes;
	}

	/**
	 * Reads the query file, adding the extension given when the name lacks it.
	 */
	public byte[] loadQueryFromFile(String fileName, String extension) throws Exception {
		// The check ignores case: "sales.QRY" with extension "qry" is kept as it is, while "sales"
		// becomes "sales.qry".
		if (!fileName.toLowerCase().endsWith("." + extension.toLowerCase()))
			fileName = fileName + "." + extension;
		return loadQueryFromFile(fileName);
	}

	public void loadQuery(DataInputStream din) throws IOException {
		IOUtil.readString(din, true); // product name
		// The version is passed on to Coder.decode and QueryInParamSet.read so that both read this
		// file's encoding.
		int version = din.readInt();

		// The value is read only to move past it and is not stored.
		din.readBoolean(); // JNDI data source or not: the query builder asks JNDIName
		JNDIName = IOUtil.readString(din, true);
		int envSize = din.readInt();
		// envSize counts key and value pairs, so 3 entries mean 6 strings are read and discarded.
		for (int i = 0; i < 2 * envSize; i++) {
			IOUtil.readString(din, true); // environment keys and values
		}
		driver = IOUtil.readString(din, true);
		url = IOUtil.readString(din, true);
		userName = IOUtil.readString(din, true);
		// The password is kept decoded, so getPassword returns plain text.
		password = Coder.decode(IOUtil.readString(din, true), version);

		selectDistinct = din.readBoolean();
		tableNameFormat = din.readInt();
		// readStr and readString are separate methods, and each field must use the one SaveQuery
		// used to write it, or every later field is read misaligned.
		beforeSQL = IOUtil.readStr(din);
		afterSQL = IOUtil.readStr(din);

		readDesign(din);

		// the parameters of the query are kept with its node in the data registry
		if (din.readBoolean()) {
			QueryInParamSet.read(din, version);
		}
	}

	/**
	 * Each of the four sections starts with an int count, and a count of 0 gives an empty array.
	 */
	private void readDesign(DataInputStream din) throws IOException {
		int n = din.readInt();
		selectedTable = new String[n];
		tableAlias = new String[n];
		tableBounds = new Rectangle[n];
		for (int i = 0; i < n; i++) {
			selectedTable[i] = IOUtil.readString(din, true);
			tableAlias[i] = IOUtil.readString(din, true);
			tableBounds[i] = readBounds(din);
		}

		n = din.readInt();
		dictionaries = new LoadQuery[n];
		dictionaryAlias = new String[n];
		dictionaryBounds = new Rectangle[n];
		for (int i = 0; i < n; i++) {
			dictionaryAlias[i] = IOUtil.readString(din, true);
			dictionaryBounds[i] = readBounds(din);
			// A nested design carries no data source of its own, so this query's source fields are
			// copied in before its design is read.
			LoadQuery dictionary = new LoadQuery();
			dictionary.JNDIName = JNDIName;
			dictionary.driver = driver;
			dictionary.url = url;
			dictionary.userName = userName;
			dictionary.password = password;
			dictionary.tableNameFormat = tableNameFormat;
			dictionary.readDesign(din);
			dictionaries[i] = dictionary;
		}

		n = din.readInt();
		// Every join has exactly 5 strings, the same number SaveQuery writes.
		joinProperties = new String[n][5];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < 5; j++) {
				joinProperties[i][j] = IOUtil.readString(din, true);
			}
		}

		int nCol = din.readInt();
		qbeHeader = new Object[nCol];
		for (int i = 0; i < nCol; i++) {
			qbeHeader[i] = IOUtil.readStr(din);
		}
		int nRow = din.readInt();
		// A cell of any other kind, including CELL_NULL, reads no further bytes and stays null.
		qbeTable = new Object[nRow][nCol];
		for (int row = 0; row < nRow; row++) {
			for (int col = 0; col < nCol; col++) {
				byte kind = din.readByte();
				if (kind == SaveQuery.CELL_BOOLEAN)
					qbeTable[row][col] = Boolean.valueOf(din.readBoolean());
				else if (kind == SaveQuery.CELL_STRING)
					qbeTable[row][col] = din.readUTF();
			}
		}
	}

	private static Rectangle readBounds(DataInputStream din) throws IOException {
		// Java evaluates the arguments left to right, so the ints are read as x, y, width, height,
		// the order writeBounds uses.
		return new Rectangle(din.readInt(), din.readInt(), din.readInt(), din.readInt());
	}

	public String getJNDIName() {
		return JNDIName;
	}

	public String getDriver() {
		return driver;
	}

	public String getURL() {
		return url;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isSelectDistinct() {
		return selectDistinct;
	}

	public int getTableNameFormat() {
		return tableNameFormat;
	}

	public String getBeforeSQL() {
		return beforeSQL;
	}

	public String getAfterSQL() {
		return afterSQL;
	}

	public String[] getSelectedTable() {
		return selectedTable;
	}

	public String[] getTableAlias() {
		return tableAlias;
	}

	public Rectangle[] getTableBounds() {
		return tableBounds;
	}

	/**
	 * Dictionaries get only design and data-source fields, so their selectDistinct is false and
	 * their beforeSQL and afterSQL are null.
	 */
	public LoadQuery[] getDictionaries() {
		return dictionaries;
	}

	public String[] getDictionaryAlias() {
		return dictionaryAlias;
	}

	public Rectangle[] getDictionaryBounds() {
		return dictionaryBounds;
	}

	public String[][] getJoinProperties() {
		return joinProperties;
	}

	public Object[] getQBEHeader() {
		return qbeHeader;
	}

	public Object[][] getQBETable() {
		return qbeTable;
	}
}
