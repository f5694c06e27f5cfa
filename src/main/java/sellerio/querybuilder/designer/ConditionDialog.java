package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.FileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasource.dataview.DataView;
import sellerio.datasource.dataview.DataViewQuery;
import sellerio.datasource.dataview.DataViewQueryConverter;
import sellerio.datasource.dataview.DataViewQueryFilters;
import sellerio.datasource.dataview.DataViewQueryReader;
import sellerio.datasource.dataview.DataViewQueryWriter;
import sellerio.datasource.dataview.DataViewReader;
import sellerio.datasource.dataview.Filters;
import sellerio.datasourcemanager.manager.DataViewINParametersDialog;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.querybuilder.query.ColumnInfo;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.TableInfo;

/**
 * Builds a query over a data view: the user chooses columns of the view and sets, for each, the
 * sort, the aggregation, whether it is shown and its conditions. The query is kept as a data view
 * query (the data view file and the query file, see DataViewQueryWriter); its SQL is made from
 * them the way the data view query data source makes it.
 * <p>
 * The condition table has one column per field of the data view, in the order of the view; the
 * fields that are not chosen are hidden (zero width). Its rows are the sort, the aggregation,
 * show, the condition and the "or" condition, the five filters of a data view query.
 */
public class ConditionDialog extends JDialog implements ActionListener {

	// rows of the condition table
	static final int SORT_ROW = 0;
	/**
	 * These are row indices into both the table model and ROW_NAMES, and they must stay in the
	 * order of ROW_NAMES.
	 */
	static final int AGGR_ROW = 1;
	static final int SHOW_ROW = 2;
	static final int CONDITION_ROW = 3;
	static final int OR_ROW = 4;
	/**
	 * Equals the number of rows and the length of ROW_NAMES. The value is also stored in the saved
	 * query.
	 */
	private static final int FILTER_COUNT = 5;
	private static final String[] ROW_NAMES = { "Sort", "Aggregation", "Show", "Condition", "Or" };
	private static final String[] SORTS = { Filters.NONE, Filters.ASC, Filters.DESC };
	private static final String[] AGGREGATIONS = { Filters.NONE, Filters.GROUP_BY, Filters.SUM, Filters.AVE,
			Filters.COUNT, Filters.MIN, Filters.MAX, Filters.STD_DEV, Filters.VAR, Filters.FIRST, Filters.LAST,
			Filters.WHERE };

	private Manager manager = null;
	private DataViewDialog dataViewDialog;
	private DatabaseInfo databaseInfo;
	private String driver;
	private boolean isUseJNDIDataSource;
	private String JNDIName;
	private Hashtable env;
	private String url, username, password;
	private Vector additionalDb;

	private DataViewNode dataViewNode = null;          // a new query is made for this data view
	/**
	 * Set when an existing query is opened, or by addQueryNode for a new one.
	 */
	private DataViewQueryNode dataViewQueryNode = null;
	private JTable viewTable;
	/**
	 * Null when the query has no parameters. buildDataViewQuery stores whether it is set.
	 */
	private QueryInParamSet paramSet = null;
	private boolean modified = false;
	private boolean silentMode = false;
	/**
	 * Set only by a silent open that failed.
	 */
	private Exception error = null;
	private String[] defaultParamNames = null;
	private boolean defaultValueRequired = false;

	private JTextField nameField = null;
	private JTabbedPane tabs;
	private JScrollPane tablePane;
	private DataSheetView dataSheet = null;
	private JButton columnsButton, conditionButton, parameterButton, okButton, cancelButton;

	/**
	 * Makes a new query over the data view of the node. The user chooses the columns first; if he
	 * cancels, an Exception with the message "CANCELED" is thrown.
	 */
	public ConditionDialog(Dialog owner, DataViewDialog dvDialog, DataViewNode node) throws Exception {
		super(owner, LanguageEncoder.getText("Data View Query"), true);
		// The manager is used only to give a new query node its ID.
		if (owner instanceof Manager)
			manager = (Manager) owner;
		dataViewNode = node;
		// Must come before createViewTable, because getFields reads the data view's tree.
		setDataViewDialog(dvDialog);
		// Before init, tablePane is null and showViewTable does nothing. init then shows the
		// table.
		setViewTable(createViewTable(null));
		init();
		// Columns are chosen after init but before the dialog is shown, so a cancel ends
		// construction by throwing.
		if (!chooseColumns())
			throw new Exception("CANCELED");
	}

	/**
	 * Opens the data view query of the node. In silent mode nothing is shown and the dialog only
	 * serves to rebuild the query.
	 */
	public ConditionDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env,
			String driver, String url, String username, String password, DataViewQueryNode node, boolean sMode)
			throws Exception {
		this(owner, isUseJNDIDataSource, JNDIName, env, driver, url, username, password, node, sMode, null);
	}

	public ConditionDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env,
			String driver, String url, String username, String password, DataViewQueryNode node, boolean sMode,
			Vector additionalDb) throws Exception {
		super(owner, LanguageEncoder.getText("Data View Query"), true);
		if (owner instanceof Manager)
			manager = (Manager) owner;
		// The data view dialog is opened with this connection. setDataViewDialog then replaces it
		// with the data view's own database info.
		setConnection(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, additionalDb);
		silentMode = sMode;
		dataViewQueryNode = node;
		setDataViewDialog(new DataViewDialog(this, isUseJNDIDataSource, JNDIName, env, driver, url, username,
				password, node.getName(), QueryMain.QUERYDIR + node.getDataViewFile() + ".dvw", false,
				additionalDb, sMode));
		// Needs the data view dialog set above, because the table is built from the view's fields.
		load(DataViewQueryReader.getDataViewQuery(node.getQueryFile()));
		init();
	}

	/**
	 * Opens a data view query from its bytes: the data view and the query (see getFileBytes).
	 * In silent mode a failure is kept for getError instead of being thrown.
	 */
	public ConditionDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env,
			String driver, String url, String username, String password, byte[][] fileBytes, boolean sMode)
			throws Exception {
		super(owner, LanguageEncoder.getText("Data View Query"), true);
		if (owner instanceof Manager)
			manager = (Manager) owner;
		// open calls init itself, unless a silent open failed.
		open(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, null, fileBytes, sMode);
	}

	public ConditionDialog(Frame owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env,
			String driver, String url, String username, String password, Vector additionalDb, byte[][] fileBytes)
			throws Exception {
		super(owner, LanguageEncoder.getText("Data View Query"), true);
		// Not silent, so any failure to open is thrown.
		open(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, additionalDb, fileBytes, false);
	}

	private void setConnection(boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver,
			String url, String username, String password, Vector additionalDb) {
		this.isUseJNDIDataSource = isUseJNDIDataSource;
		this.JNDIName = JNDIName;
		this.env = env;
		this.driver = driver;
		this.url = url;
		this.username = username;
		this.password = password;
		this.additionalDb = additionalDb;
	}

	private void open(boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url,
			String username, String password, Vector additionalDb, byte[][] fileBytes, boolean sMode)
			throws Exception {
		setConnection(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, additionalDb);
		silentMode = sMode;
		try {
			DataViewDialog dDialog;
			// The data view dialog is owned by the frame only with additional databases and a
			// Frame owner. Otherwise this dialog owns it.
			if (additionalDb != null && getOwner() instanceof Frame)
				dDialog = new DataViewDialog((Frame) getOwner(), isUseJNDIDataSource, JNDIName, env, driver, url,
						username, password, "", additionalDb, fileBytes[0]);
			else
				dDialog = new DataViewDialog(this, isUseJNDIDataSource, JNDIName, env, driver, url, username,
						password, "", fileBytes[0]);
			setDataViewDialog(dDialog);
			// fileBytes[0] holds the data view and fileBytes[1] the query, the same order
			// getFileBytes uses.
			load(DataViewQueryReader.getDataViewQuery(new DataInputStream(new ByteArrayInputStream(fileBytes[1]))));
			// the query must be one the data view can make
			getQuery();
		} catch (Exception ex) {
			if (!sMode)
				throw ex;
			// After a silent failure init is skipped. The dialog then has no components, and
			// callers are expected to check getError.
			error = ex;
			return;
		}
		init();
	}

	/**
	 * Lays out the condition table with the data sheet beside it, and the buttons.
	 */
	private void init() {
		setBackground(Color.lightGray);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Only a new query asks for a name. addQueryNode reads the field.
		if (dataViewNode != null) {
			JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			namePanel.add(new JLabel(LanguageEncoder.getText("Query Name:")));
			nameField = new JTextField(25);
			namePanel.add(nameField);
			contentPane.add("North", namePanel);
		}

		tabs = new JTabbedPane();
		tablePane = new JScrollPane();
		tabs.addTab(LanguageEncoder.getText("Conditions"), tablePane);
		tabs.addTab(LanguageEncoder.getText("Data Sheet"), new JPanel());
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The data sheet is queried again every time its tab is selected.
				if (tabs.getSelectedIndex() == 1)
					showDataSheet();
			}
		});
		showViewTable();
		contentPane.add("Center", tabs);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		columnsButton = addButton(buttonPanel, "Choose Columns");
		conditionButton = addButton(buttonPanel, "Build Condition");
		parameterButton = addButton(buttonPanel, "Parameters");
		okButton = addButton(buttonPanel, "OK");
		cancelButton = addButton(buttonPanel, "Cancel");
		contentPane.add("South", buttonPanel);

		pack();
		Dimension screen = getToolkit().getScreenSize();
		// Pack size plus 100 pixels, capped at three quarters of the screen. For example, a
		// 600x400 pack on a 1920x1080 screen gives 700x500, with a cap of 1440x810.
		setSize(Math.min(getWidth() + 100, screen.width * 3 / 4), Math.min(getHeight() + 100, screen.height * 3 / 4));
		setLocationRelativeTo(getParent());
	}

	private JButton addButton(JPanel panel, String text) {
		JButton button = new JButton(LanguageEncoder.getText(text));
		button.addActionListener(this);
		panel.add(button);
		return button;
	}

	private void showViewTable() {
		if (tablePane == null)
			return;
		JList rowHeader = new JList(ROW_NAMES);
		// Matching the heights keeps each row name level with its row.
		rowHeader.setFixedCellHeight(viewTable.getRowHeight());
		rowHeader.setBackground(getBackground());
		tablePane.setViewportView(viewTable);
		tablePane.setRowHeaderView(rowHeader);
	}

	/**
	 * Creates the condition table over the fields of the data view, with the filters of the given
	 * query or, without one, with every field shown and none chosen.
	 */
	private JTable createViewTable(DataViewQuery dvq) {
		ColumnTreeNode[] fields = getFields();
		// Model column i is field i of the view. Only view columns are ever moved, so model
		// indices always follow the view's field order.
		Object[][] data = new Object[FILTER_COUNT][fields.length];
		String[] header = new String[fields.length];
		DataViewQueryFilters filters = dvq == null ? null : dvq.getFilters();
		for (int i = 0; i < fields.length; i++) {
			header[i] = fields[i].getAlias();
			data[SORT_ROW][i] = Filters.NONE;
			data[AGGR_ROW][i] = Filters.NONE;
			data[SHOW_ROW][i] = Boolean.TRUE;
			// Filters are matched by position. If the query was saved with fewer fields than the
			// view now has, the extra fields keep the defaults. For example, a view of 6 fields
			// and a query of 4 leave fields 4 and 5 with no sort and shown.
			if (filters != null && i < dvq.getTotalFields()) {
				if (filters.getSorts()[i] != null)
					data[SORT_ROW][i] = filters.getSorts()[i];
				if (filters.getAggregations()[i] != null)
					data[AGGR_ROW][i] = filters.getAggregations()[i];
				data[SHOW_ROW][i] = Boolean.valueOf(filters.getShow()[i]);
				data[CONDITION_ROW][i] = filters.getConditions()[i];
				data[OR_ROW][i] = filters.getExtraRow()[i];
			}
		}

		// A new combo is made for each edit. The condition and "or" rows use the default text
		// editor.
		JTable table = new JTable(FILTER_COUNT, fields.length) {
			public TableCellEditor getCellEditor(int row, int column) {
				if (row == SORT_ROW)
					return new DefaultCellEditor(new JComboBox(SORTS));
				if (row == AGGR_ROW)
					return new DefaultCellEditor(new JComboBox(AGGREGATIONS));
				if (row == SHOW_ROW)
					return getDefaultEditor(Boolean.class);
				return super.getCellEditor(row, column);
			}

			public TableCellRenderer getCellRenderer(int row, int column) {
				if (row == SHOW_ROW)
					return getDefaultRenderer(Boolean.class);
				return super.getCellRenderer(row, column);
			}
		};
		table.setGridColor(Color.lightGray);
		// Auto resize is off so that hidden columns keep zero width and the table scrolls sideways
		// instead of squeezing.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		((DefaultTableModel) table.getModel()).setDataVector(data, header);
		// A new query shows every field. A loaded one hides them all and shows only the fields in
		// its column order.
		for (int i = 0; i < table.getColumnCount(); i++)
			setColumnShown(table.getColumnModel().getColumn(i), dvq == null);

		// the chosen fields are shown, in the order of the query
		String[] columnOrder = dvq == null ? null : dvq.getColumnOrder();
		for (int i = 0; columnOrder != null && i < columnOrder.length; i++) {
			// Columns already moved take view places 0 to i-1. An alias no longer in the view is
			// skipped.
			int index = getViewIndex(table, columnOrder[i]);
			if (index < 0)
				continue;
			setColumnShown(table.getColumnModel().getColumn(index), true);
			// For example, the order [C, A] moves C to place 0 and then A to place 1.
			table.moveColumn(index, i);
		}
		return table;
	}

	private static void setColumnShown(TableColumn column, boolean shown) {
		// A shown column can be no narrower than 15, so the user cannot resize it down to looking
		// hidden.
		column.setMinWidth(shown ? 15 : 0);
		column.setMaxWidth(shown ? Integer.MAX_VALUE : 0);
		column.setPreferredWidth(shown ? 100 : 0);
	}

	private static boolean isColumnShown(TableColumn column) {
		// Only the maximum width marks a column as hidden.
		return column.getMaxWidth() > 0;
	}

	private static int getViewIndex(JTable table, String alias) {
		for (int j = 0; j < table.getColumnCount(); j++) {
			// Columns are matched by header alias. If two fields share an alias, the first one in
			// view order is found.
			if (alias.equals(table.getColumnModel().getColumn(j).getHeaderValue()))
				return j;
		}
		return -1;
	}

	private void load(DataViewQuery dvq) {
		// The parameters come from the query file and are kept until setParameters changes them.
		paramSet = dvq.getParamSet();
		setViewTable(createViewTable(dvq));
	}

	/**
	 * Gets the columns of the data view, in its order
	 */
	private ColumnTreeNode[] getFields() {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) dataViewDialog.getViewTree().getModel().getRoot();
		Vector<ColumnTreeNode> fields = new Vector<ColumnTreeNode>();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode heading = (DefaultMutableTreeNode) root.getChildAt(i);
			for (int j = 0; j < heading.getChildCount(); j++)
				fields.add((ColumnTreeNode) heading.getChildAt(j));
		}
		// The view tree is read as exactly two levels, headings and then ColumnTreeNode fields.
		// Any other child fails the cast.
		return fields.toArray(new ColumnTreeNode[fields.size()]);
	}

	/**
	 * Gets the chosen columns of the data view, in the order they are shown
	 */
	public ColumnTreeNode[] getSelectedColumns() {
		ColumnTreeNode[] fields = getFields();
		Vector<ColumnTreeNode> selected = new Vector<ColumnTreeNode>();
		for (int j = 0; j < viewTable.getColumnCount(); j++) {
			TableColumn column = viewTable.getColumnModel().getColumn(j);
			if (!isColumnShown(column))
				continue;
			// Every field with a matching alias is added, so shared aliases add more than one
			// field.
			for (ColumnTreeNode field : fields) {
				if (field.getAlias().equals(column.getHeaderValue()))
					selected.add(field);
			}
		}
		return selected.toArray(new ColumnTreeNode[selected.size()]);
	}

	/**
	 * Lets the user choose the columns; the condition table then keeps the filters of the columns
	 * that stay and takes in the expressions built there. Returns false when cancelled.
	 */
	private boolean chooseColumns() throws Exception {
		ConditionColumnSelectionDialog cDialog = new ConditionColumnSelectionDialog(this,
				dataViewDialog.getViewTree(), getSelectedColumns(), databaseInfo);
		cDialog.setVisible(true);
		if (!cDialog.isModified())
			return false;

		// The current filters are built from all model columns, hidden ones too. Filters set
		// earlier therefore survive a new choice of columns.
		DataViewQuery old = buildDataViewQuery();
		JTable table = createViewTable(old);
		ColumnTreeNode[] chosen = cDialog.getSelectedColumns();
		// Everything is hidden first, then the chosen columns are shown and moved into the order
		// they were chosen.
		for (int j = 0; j < table.getColumnCount(); j++)
			setColumnShown(table.getColumnModel().getColumn(j), false);
		for (int i = 0; i < chosen.length; i++) {
			int index = getViewIndex(table, chosen[i].getAlias());
			if (index < 0)
				continue;
			setColumnShown(table.getColumnModel().getColumn(index), true);
			table.moveColumn(index, i);
		}
		setViewTable(table);
		return true;
	}

	/**
	 * Makes the data view query from the condition table.
	 */
	private DataViewQuery buildDataViewQuery() {
		DefaultTableModel model = (DefaultTableModel) viewTable.getModel();
		// Counts every field of the view, not only the shown ones. Filters are stored per field
		// position.
		int totalFields = model.getColumnCount();
		String[] sorts = new String[totalFields];
		String[] aggregations = new String[totalFields];
		boolean[] show = new boolean[totalFields];
		String[] conditions = new String[totalFields];
		String[] extraRow = new String[totalFields];
		int[] sortOrders = new int[totalFields];
		int[] aggrOrders = new int[totalFields];
		for (int i = 0; i < totalFields; i++) {
			sorts[i] = getText(model.getValueAt(SORT_ROW, i));
			aggregations[i] = getText(model.getValueAt(AGGR_ROW, i));
			Object shown = model.getValueAt(SHOW_ROW, i);
			// An empty show cell counts as shown.
			show[i] = shown == null || Boolean.valueOf(shown.toString()).booleanValue();
			conditions[i] = getText(model.getValueAt(CONDITION_ROW, i));
			extraRow[i] = getText(model.getValueAt(OR_ROW, i));
			sortOrders[i] = -1;
			aggrOrders[i] = -1;
		}

		// no custom order (-1): sorts and groups follow the order the columns are shown in
		Vector<String> columnOrder = new Vector<String>();
		for (int j = 0; j < viewTable.getColumnCount(); j++) {
			TableColumn column = viewTable.getColumnModel().getColumn(j);
			if (isColumnShown(column))
				columnOrder.add(column.getHeaderValue().toString());
		}

		DataViewQueryFilters filters = new DataViewQueryFilters(sorts, aggregations, show, conditions, extraRow,
				sortOrders, aggrOrders);
		// Whether the query has parameters follows from paramSet being set.
		return new DataViewQuery(DataViewQueryWriter.getLatestVersion(), paramSet != null,
				DataViewQueryWriter.getChartVersion(), paramSet, FILTER_COUNT, totalFields, columnOrder.size(),
				filters, columnOrder.toArray(new String[columnOrder.size()]), null);
	}

	private static String getText(Object value) {
		// A blank cell is stored as null, which means no filter.
		if (value == null || value.toString().trim().length() == 0)
			return null;
		return value.toString();
	}

	private byte[] getDataViewBytes() throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The data view is written to memory, the same way it is written to its file.
		dataViewDialog.save(stream);
		return stream.toByteArray();
	}

	/**
	 * Gets the SQL of the query, made from the data view and the query as the data view query data
	 * source makes it.
	 */
	public String getQuery() throws Exception {
		DataView dataView = DataViewReader.getDataView(new DataInputStream(new ByteArrayInputStream(
				getDataViewBytes())));
		return DataViewQueryConverter.createQuery(dataView, buildDataViewQuery(), driver).toString();
	}

	/**
	 * Gets the data view and the query, as they are saved
	 */
	public byte[][] getFileBytes() throws Exception {
		byte[][] bytes = new byte[2][];
		// The index order must match what open reads: data view first, then query.
		bytes[0] = getDataViewBytes();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataViewQueryWriter.saveDataViewQueryFile(buildDataViewQuery(), stream);
		bytes[1] = stream.toByteArray();
		return bytes;
	}

	/**
	 * Saves the query to the query file
	 */
	public void save(String queryFile) throws Exception {
		DataViewQueryWriter.saveDataViewQueryFile(buildDataViewQuery(), queryFile);
	}

	/**
	 * Saves the data view and the query to the files of the data view query node.
	 */
	public void doSaveQuery() {
		try {
			// The data view file is kept without directory or extension. The query file already
			// includes QUERYDIR, which addQueryNode puts there.
			dataViewDialog.save(QueryMain.QUERYDIR + dataViewQueryNode.getDataViewFile() + ".dvw");
			save(dataViewQueryNode.getQueryFile());
		} catch (Exception ex) {
			// The designers' update wizards call this where a failed save ends the update.
			throw new IllegalStateException("Cannot save the data view query", ex);
		}
	}

	public QueryInParamSet getInSet() {
		return paramSet;
	}

	public QueryInParamSet getParamSet() {
		return paramSet;
	}

	public Exception getError() {
		return error;
	}

	public boolean isModified() {
		return modified;
	}

	public DataViewDialog getDataViewDialog() {
		return dataViewDialog;
	}

	public void setDataViewDialog(DataViewDialog dDialog) {
		dataViewDialog = dDialog;
		databaseInfo = dDialog.getDatabaseInfo();
		// The connection always follows the data view. JNDI clears the JDBC settings, and JDBC
		// clears the JNDI settings.
		if (databaseInfo.isUseJNDIDataSource()) {
			setConnection(true, databaseInfo.getJNDIName(), databaseInfo.getEnvProperties(), null, null, null, null,
					null);
		} else {
			setConnection(false, null, null, databaseInfo.getDriver(), databaseInfo.getURL(),
					databaseInfo.getUserName(), databaseInfo.getPassword(), databaseInfo.getAdditionalDb());
		}
	}

	public JTable getViewTable() {
		return viewTable;
	}

	public void setViewTable(JTable table) {
		// Before init this only stores the table. init shows it.
		viewTable = table;
		showViewTable();
	}

	public DataViewQueryNode getDataViewQueryNode() {
		return dataViewQueryNode;
	}

	public void setDataViewQueryNode(DataViewQueryNode node) {
		dataViewQueryNode = node;
	}

	public void setDefaultParamNames(String[] names) {
		defaultParamNames = names;
	}

	public void setDefaultValueRequiredForParameters(boolean state) {
		defaultValueRequired = state;
	}

	public void setVisible(boolean visible) {
		// in silent mode the dialog only rebuilds the query
		if (visible && silentMode)
			return;
		super.setVisible(visible);
	}

	private DBInfoBasic getDBInfo(String query) {
		// Uses JNDI or JDBC according to the connection that setDataViewDialog last set.
		if (isUseJNDIDataSource)
			return new DBInfoBasic(JNDIName, query, env);
		return new DBInfoBasic(url, driver, username, password, query, additionalDb);
	}

	/**
	 * The columns the parameters of the query may stand for: table, column, SQL type and the name
	 * the data view shows.
	 */
	private Object[][] getParameterColumns() {
		Vector<Object[]> columns = new Vector<Object[]>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) dataViewDialog.getViewTree().getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode heading = (DefaultMutableTreeNode) root.getChildAt(i);
			for (int j = 0; j < heading.getChildCount(); j++) {
				ColumnTreeNode field = (ColumnTreeNode) heading.getChildAt(j);
				TableTreeNode[] tables = field.getTableTreeNodes();
				// Expressions and fields without a table offer no column. Only the first table of
				// a field is used.
				if (field.isExpression() || tables == null || tables.length == 0 || tables[0] == null)
					continue;
				try {
					TableInfo tableInfo = tables[0].getTableInfo();
					for (int k = 0; k < tableInfo.getColumnCount(); k++) {
						ColumnInfo column = tableInfo.getColumn(k);
						// A field whose column name is not found in its table offers no column.
						if (column.getColumnName().equals(field.getColumnName())) {
							columns.add(new Object[] { tables[0].getTableName(), column.getColumnName(),
									Integer.valueOf(column.getSQLType()),
									heading.getUserObject() + "." + field.getAlias() });
						}
					}
				} catch (Exception ex) {
					// a table that cannot be read offers no columns
				}
			}
		}
		return columns.toArray(new Object[columns.size()][]);
	}

	/**
	 * Asks for the parameters of the query when it has any; with force the dialog is shown even when
	 * the parameters are complete. Returns false when the user cancels.
	 */
	private boolean setParameters(boolean force) throws Exception {
		// Comments are removed so that parameter markers inside them do not count.
		String query = QueryParser.removeComments(getQuery());
		if (!QueryParser.hasParameters(query)) {
			// Dropping the parameters also marks the saved query as having none.
			paramSet = null;
			return true;
		}
		QueryInParamSet tempParamSet = QueryParser.filterParameters(query, paramSet);
		QueryFileInfo qfi = new QueryFileInfo("", 0, getDBInfo(query), tempParamSet);
		boolean verified = false;
		try {
			QueryFileInfo.verify(qfi);
			verified = true;
		} catch (Exception ex) {
		}
		// Complete parameters need no dialog unless the Parameters button asked for it.
		if (verified && !force) {
			paramSet = tempParamSet;
			return true;
		}
		DataViewINParametersDialog pDialog = new DataViewINParametersDialog(this, qfi, getParameterColumns(), true);
		pDialog.setDefaultValueRequired(defaultValueRequired);
		pDialog.setVisible(true);
		// A cancel leaves paramSet as it was.
		if (!pDialog.isModified())
			return false;
		tempParamSet = pDialog.getQueryInParamSet();
		if (tempParamSet == null)
			throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
		paramSet = tempParamSet;
		return true;
	}

	/**
	 * Shows the rows of the query in the data sheet.
	 */
	private void showDataSheet() {
		try {
			String query = getQuery();
			// The sheet is created once, with the column names chosen at the time. Choosing
			// columns again drops it, so it is rebuilt.
			if (dataSheet == null) {
				Vector<String> names = new Vector<String>();
				ColumnTreeNode[] selected = getSelectedColumns();
				for (ColumnTreeNode column : selected)
					names.add(column.getAlias());
				dataSheet = new DataSheetView(this, query, names);
				tabs.setComponentAt(1, dataSheet);
			}
			dataSheet.updateDataSheet(query, paramSet);
		} catch (Exception ex) {
			ex.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
		}
	}

	/**
	 * Builds the condition of the column chosen in the table from the fields of the data view.
	 */
	private void buildCondition() {
		int col = viewTable.getSelectedColumn();
		if (col < 0) {
			new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please select a column."));
			return;
		}
		// The "or" row is edited only when it is the selected row. Any other row edits the
		// condition.
		int row = viewTable.getSelectedRow() == OR_ROW ? OR_ROW : CONDITION_ROW;
		// The model is indexed by field, so the view column must be converted.
		int modelCol = viewTable.convertColumnIndexToModel(col);
		Object text = viewTable.getModel().getValueAt(row, modelCol);
		FormulaBuilderDialog builder = new FormulaBuilderDialog(this, databaseInfo, text == null ? "" : text.toString(),
				(DefaultMutableTreeNode) dataViewDialog.getViewTree().getModel().getRoot());
		builder.setDefaultParamNames(defaultParamNames);
		builder.setVisible(true);
		if (builder.isModified())
			viewTable.getModel().setValueAt(builder.getFormula(), row, modelCol);
	}

	/**
	 * Checks the name of a new query, saves its data view and query files and adds it to the data
	 * view node.
	 */
	private boolean addQueryNode() throws Exception {
		String name = nameField.getText().trim();
		String msg = null;
		if (name.length() == 0)
			msg = LanguageEncoder.getText("Please enter a name for the query!");
		// The name must differ from every existing query under the same data view.
		for (int i = 0; msg == null && i < dataViewNode.getChildCount(); i++) {
			if (name.equals(((DefaultMutableTreeNode) dataViewNode.getChildAt(i)).getUserObject().toString()))
				msg = name + " " + LanguageEncoder.getText("already exists!");
		}
		if (msg != null) {
			new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
			return false;
		}

		// Suffixes are added to the base name, not to the last try. For example, "sales_Top"
		// becomes "sales_Top_0", then "sales_Top_1", while those names exist.
		String dataViewFile = QbUtil.getValidFilename(dataViewNode.getQueryFile() + "_" + name);
		String tmp = dataViewFile;
		int ct = 0;
		while (new FileInfo(QueryMain.QUERYDIR + dataViewFile + ".dvw").exists())
			dataViewFile = tmp + "_" + (ct++);
		String queryFile = dataViewFile + "_query";
		tmp = queryFile;
		ct = 0;
		while (new FileInfo(QueryMain.QUERYDIR + queryFile + ".dvw").exists())
			queryFile = tmp + "_" + (ct++);

		DataViewQueryNode node = new DataViewQueryNode(name);
		if (manager != null)
			node.setID(manager.getNextID());
		node.setDataViewFile(dataViewFile);
		// The query file keeps QUERYDIR, while the data view file does not. doSaveQuery adds the
		// directory and ".dvw" only to the data view file.
		node.setQueryFile(QueryMain.QUERYDIR + queryFile);
		dataViewQueryNode = node;
		// The files are saved before the node is added. A failed save throws and leaves the tree
		// unchanged.
		doSaveQuery();
		dataViewNode.add(node);
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		try {
			// Ending the edit puts the value still being typed into the model before anything
			// reads it.
			if (viewTable.isEditing())
				viewTable.getCellEditor().stopCellEditing();
			if (source == columnsButton) {
				// The data sheet's column names belong to the old choice, so it is dropped and the
				// Conditions tab is shown.
				if (chooseColumns() && dataSheet != null) {
					tabs.setComponentAt(1, new JPanel());
					dataSheet = null;
					tabs.setSelectedIndex(0);
				}
			} else if (source == conditionButton) {
				buildCondition();
			} else if (source == parameterButton) {
				setParameters(true);
			} else if (source == okButton) {
				// Columns are checked first, then parameters, then the new query's name. A failure
				// or cancel at any step keeps the dialog open.
				if (getSelectedColumns().length == 0) {
					new JMessageDialog(this, LanguageEncoder.getText("Error"),
							LanguageEncoder.getText("Please add one or more columns to this result set."));
					return;
				}
				if (!setParameters(false))
					return;
				if (dataViewNode != null && !addQueryNode())
					return;
				modified = true;
				close();
			} else if (source == cancelButton) {
				close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
		}
	}

	private void close() {
		if (dataSheet != null)
			dataSheet.cancelQuery();
		setVisible(false);
		dispose();
	}
}
