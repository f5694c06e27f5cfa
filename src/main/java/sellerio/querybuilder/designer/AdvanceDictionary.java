/*
 * Wraps a saved query as a column window whose table name is its generated SQL, so it can be used
 * like a table in the designer. The constructor copies the saved grid, join rows and table
 * windows, and renames each inner alias by appending this window's alias. It then builds the SQL
 * from the renamed copy and asks the database for the result columns. Table names in grid cells
 * are wrapped in $QB$ and $/QB$ markers so updateAlias can rename them and removeTags can strip
 * them before building. Untouched originals are kept apart for the getters, and nested
 * dictionaries recurse through the same steps.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Rectangle;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.LoadQuery;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.querybuilder.query.TableInfo;

public class AdvanceDictionary extends SimpleDictionary {
	/**
	 * Grid as loaded, never tagged or renamed; getQBETable returns it instead of the working
	 * qbeTable.
	 */
	private JTable originalTable=null;
	/**
	 * Join rows as loaded; joinProperties is a separate copy that updateAlias edits in place.
	 */
	private String[][] originalJoinProperties=null;
	/**
	 * Windows built with their table names only, no suffixed display names; getWindows returns
	 * these, and finalize disposes them.
	 */
	private ColumnFieldWindow[] originalWindows=null;
	/**
	 * Parallel to columnInfo: the window each result column comes from, or null for expression
	 * columns.
	 */
	private ColumnFieldWindow[] columnTableMap=null;
	/**
	 * WHERE condition of the generated query, without the keyword, so an outer query can reuse it.
	 */
	private String whereClause="";
	private DesignView designView;
	
	public AdvanceDictionary(LoadQuery lq,QueryMain qm) throws Exception {
		super("Dictionary");
		lineMonitor=qm.qbeWindow.designView;
		designView=qm.qbeWindow.designView;
		DatabaseInfo dbInfo = new DatabaseInfo(lq.getDriver(),lq.getURL(),
				lq.getUserName(), lq.getPassword());
		JTable table=new JTable(10,20);
		table.setGridColor(Color.lightGray);
		this.originalTable=new JTable(10,20);
		this.originalTable.setGridColor(Color.lightGray);
		DefaultTableModel model=(DefaultTableModel)originalTable.getModel();
		model.setDataVector(lq.getQBETable(),lq.getQBEHeader());
		model=(DefaultTableModel)table.getModel();
		model.setDataVector(lq.getQBETable(),lq.getQBEHeader());
		this.originalJoinProperties=lq.getJoinProperties();
		// Copied cell by cell, because updateAlias overwrites entries 0 and 2 of each row and must
		// not alter originalJoinProperties.
		this.joinProperties=new String[originalJoinProperties.length][5];
		for (int i=0;i<joinProperties.length; i++)
			for (int j=0;j<5;j++)
				joinProperties[i][j]=originalJoinProperties[i][j];
		String[] tNames = lq.getSelectedTable();
		String[] tAlias = lq.getTableAlias();
		Rectangle[] tBounds = lq.getTableBounds();
		LoadQuery[] dictionaries=lq.getDictionaries();
		String[] dictionaryAlias=lq.getDictionaryAlias();
		Rectangle[] dictionaryBounds=lq.getDictionaryBounds();
		Hashtable old_new_Alias=new Hashtable();
		this.windows = new ColumnFieldWindow[tNames.length+dictionaries.length];
		this.originalWindows=new ColumnFieldWindow[tNames.length+dictionaries.length];
		for (int i = 0; i < tNames.length; i++) {
			ColumnFieldWindow newCol = new ColumnFieldWindow(designView,new TableInfo(dbInfo,
					tNames[i]));
			// Suffixing with this window's alias keeps inner aliases unique when the same saved
			// query is used twice; old_new_Alias records the mapping for updateAlias.
			newCol.setDisplayName(tAlias[i]+"_"+this.alias);
			newCol.setPosition(tBounds[i]);
			old_new_Alias.put(tAlias[i],tAlias[i]+"_"+this.alias);
			this.windows[i] = newCol;
			ColumnFieldWindow newCol_temp=new ColumnFieldWindow(designView,new TableInfo(dbInfo,
					tNames[i]));
			this.originalWindows[i]=newCol_temp;
		}
		for (int i = 0; i < dictionaries.length; i++) {
			// A nested saved query becomes its own AdvanceDictionary, which runs this constructor
			// again on its own contents.
			ColumnFieldWindow newCol = new AdvanceDictionary(dictionaries[i],qm);
			newCol.setDisplayName(dictionaryAlias[i]+"_"+this.alias);
			newCol.setPosition(dictionaryBounds[i]);
			old_new_Alias.put(dictionaryAlias[i],dictionaryAlias[i]+"_"+this.alias);
			this.windows[tNames.length+i] = newCol;
			ColumnFieldWindow newCol_temp=new AdvanceDictionary(dictionaries[i],qm);
			this.originalWindows[tNames.length+i]=newCol_temp;
		}
		// Each entry is {output column name, source column or grid column index, source window or
		// null}; it is matched against the database's result columns below.
		Vector colwindowpairs=new Vector();
		// model now belongs to the working table, so the tagging below leaves originalTable
		// untouched.
		for (int row=0; row<model.getRowCount(); row++)
			for (int col=0; col<model.getColumnCount(); col++) {
				if (row == QueryBuilder.TABLE_FLD) {
					String table_name = (String) model.getValueAt(row, col);
					String col_name=(String) model.getValueAt(QueryBuilder.COLUMN_FLD, col);
					if (table_name != null && col_name!=null	&& 
							!"Expression".equals(table_name)) {
						// A named column maps to itself in its window; "*" expands into one entry
						// per column of that window, and an empty name adds nothing.
						if (!col_name.equals("*")&&!col_name.equals("")) {
							colwindowpairs.add(
								new Object[] {
									model.getColumnName(col),
									col_name,
									getWindow(table_name + "_" + alias) });
						} else if(col_name.equals("*")) {
							ColumnFieldWindow cfw = getWindow(table_name + "_" + alias);
							String[] cols = cfw.getColumns();
							for (String col2 : cols)
								colwindowpairs.add(
									new Object[] {
										col2, col2, cfw});
						}
						// The table cell itself is tagged so updateAlias can swap in the suffixed
						// alias.
						model.setValueAt(
							"$QB$" + (String) model.getValueAt(row, col) + "$/QB$",
							row,
							col);
					} else {
						// Expression or empty columns store their grid column index as text;
						// getActualTableColumn uses it to rebuild the expression.
						colwindowpairs.add(
							new Object[] {
								model.getColumnName(col),
								Integer.toString(col),
								null });
					}
				} else if(model.getValueAt(row, col) instanceof String){
					// Other text cells, such as criteria, get their table prefixes tagged, e.g.
					// "(T1.col)" becomes "($QB$T1$/QB$.col)".
					String text=(String) model.getValueAt(row, col);
					text=tagTableNames(text);
					model.setValueAt(text,row,col);
				}
			}
		this.qbeTable=table;
		updateAlias(this.qbeTable,joinProperties,old_new_Alias);
		QueryBuilder builder=QueryBuilder.create(QueryBuilder.mapDatabaseType(dbInfo.getProductName()),
				removeTags(table),windows, joinProperties);
		this.query = builder.buildQuery();
		this.whereClause=builder.setWhereClause();
		// The builder's clause starts with a newline and the keyword; dropping those 6 characters
		// turns "\nWHERE a=1" into "a=1".
		if (this.whereClause.toUpperCase().startsWith("\nWHERE"))
			this.whereClause=this.whereClause.substring(6).trim();
		// Each result row is read as {column name, Integer SQL type, type name}.
		Object[][] colresult=qm.databaseInfo.getTableInfo(this.query,true);
		this.columnInfo=new String[colresult.length][4];
		this.columnTableMap=new ColumnFieldWindow[colresult.length];
		for (int i=0; i<colresult.length; i++) {
			this.columnInfo[i][0]=(String) colresult[i][0];
			this.columnInfo[i][1]=((Integer) colresult[i][1]).toString();
			this.columnInfo[i][2]=(String) colresult[i][2];
			// The first pair with the same output name wins and is removed, so a repeated name
			// maps to the next pair; setting j to the size ends the search.
			for (int j=0; j<colwindowpairs.size(); j++)
				if (((String)((Object[]) colwindowpairs.elementAt(j))[0]).equals(this.columnInfo[i][0])) {
					this.columnTableMap[i]=(ColumnFieldWindow) ((Object[]) colwindowpairs.elementAt(j))[2];
					this.columnInfo[i][3]=(String)((Object[]) colwindowpairs.elementAt(j))[1];
					colwindowpairs.remove(j);	
					j=colwindowpairs.size();	
				}
		}
		init();
		setPosition();
		this.colWinMenu=new PopupMenuForColumnWindow(designView,this);
	}

	/**
	 * Column list entry 0 is "*" with no data type; entry i is result column i-1, an offset that
	 * getSQLType relies on.
	 */
	void init() throws Exception {
		/* Initialize the column and field list */
		Object[] colField = new Object[columnInfo.length + 1];
		String[] dataTypes = new String[columnInfo.length + 1];

		for (int i = 0; i < colField.length; i++) {
			colField[i] = (i == 0) ? "*" : columnInfo[i - 1][0];
			dataTypes[i] = (i == 0) ? null : columnInfo[i - 1][2];
		}

		init_Helper(colField, dataTypes);

	}
	
	
	public String getTableName() {
		return query;
	}
	
	public String getDisplayName() {
		return alias;
	}
	
	/**
	 * Spaces become underscores, and every inner window is renamed from name_oldAlias to
	 * name_newAlias before the SQL and WHERE clause are rebuilt. Each inner name must contain "_"
	 * plus the current alias, or substring throws. The superclass call comes last because the loop
	 * reads this.alias to find the old suffix.
	 */
	void setDisplayName(String old_str) {
		String str=old_str.replace(' ','_');
		Hashtable old_new_Alias=new Hashtable();
		for (ColumnFieldWindow window:this.windows) {
			String oldname=window.getDisplayName();
			String newname=oldname.substring(0,oldname.indexOf("_"+this.alias));
			old_new_Alias.put(oldname,newname+"_"+str);
			window.setDisplayName(newname+"_"+str);
		}
		this.updateAlias(this.qbeTable,this.joinProperties,old_new_Alias);
		QueryBuilder builder=QueryBuilder.create(designView.queryMain.getDatabaseType(),
				removeTags(this.qbeTable),windows, joinProperties);
		this.query = builder.buildQuery();
		this.whereClause=builder.setWhereClause();
		if (this.whereClause.toUpperCase().startsWith("\nWHERE"))
			this.whereClause=this.whereClause.substring(6).trim();
		super.setDisplayName(str);
	}

	/**
	 * Index 0 is the "*" entry and yields BIGINT; other indexes read the type code stored from the
	 * database result.
	 */
	public int getSQLType(int index) {
		index=originalIndex(index);
		if (index<=0)
			return Types.BIGINT;
		else 
			return Integer.parseInt(this.columnInfo[index-1][1]);
	}
	
	public JTable getQBETable() {
		return this.originalTable;
	}
	
	public ColumnFieldWindow[] getWindows() {
		return this.originalWindows;
	}
	
	public String[][] getJoinProperties() {
		return this.originalJoinProperties;
	}
	
	/**
	 * Finds the earliest of the suffixes `".`, `].`, `.` and `]!`, with earlier array entries
	 * winning ties. It then takes the last matching prefix for that suffix before it, at or after
	 * the current position, and wraps the text in between in markers. E.g. `"T1".x` becomes
	 * `"$QB$T1$/QB$".x`. A bare "T1.x" at the very start is wrapped from index 0. A suffix found
	 * at index 0 is not treated as a match, and the rest is copied unchanged.
	 */
	private String tagTableNames(String exp) {
		if (exp == null)
			return null;
		String[][] prefix_a={{"\""},{"["}, {" ", ">", "<", "=", ",", "(", ")", "\n","+","-","/","*","&"},{"["}};
		String[] subfix_a={"\".", "].",".", "]!"};
		String[] prefix = null;
		String subfix = "";
		String retstr = "";
		int startIndex = 0;
		while (startIndex < exp.length()) {
			int endIndex = -1;
			for (int i = 0; i < subfix_a.length; i++) {
				int newindex = exp.indexOf(subfix_a[i], startIndex);
				if ((newindex < endIndex && newindex >= 0)
					|| (newindex > endIndex && endIndex < 0)) {
					endIndex = newindex;
					prefix = prefix_a[i];
					subfix = subfix_a[i];
				}
			}
			if (endIndex > 0) { 
				// we have found a table name 
				// search for prefix
				int newStartIndex = -1;
				for (String element:prefix) {
					int newindex = exp.lastIndexOf(element, endIndex - 1);
					if (newindex > newStartIndex && newindex >= startIndex) {
						newStartIndex = newindex;
					}
				}
				if (newStartIndex > -1 || (startIndex==0 && subfix.equals(subfix_a[2]))) {
					retstr += exp.substring(startIndex, newStartIndex + 1)
						+ "$QB$"
						+ exp.substring(newStartIndex + 1, endIndex)
						+ "$/QB$"
						+ subfix;
				} else {
					retstr += exp.substring(startIndex,endIndex) + subfix;
				}
				startIndex = endIndex + subfix.length();
			} else {
				retstr += exp.substring(startIndex);
				startIndex = exp.length();
			}
		}
		return retstr;
	}

	/**
	 * Only text between markers is looked up in the alias map; unmapped or untagged text is kept
	 * as is. An opening marker with no closing marker ends the scan, copying the rest. Join rows
	 * are renamed in place in columns 0 and 2.
	 */
	private void updateAlias(JTable table, String[][] jp, Hashtable alias) {
		DefaultTableModel model=(DefaultTableModel) table.getModel();
		for (int col=0; col<model.getColumnCount(); col++)
			for (int row=0; row<model.getRowCount(); row++) {
				if(model.getValueAt(row, col) instanceof String){
					String text=(String) model.getValueAt(row, col);
					String newtext="";
					int sIndex=0;
					if (text!=null && text.length()>0) {
						while(sIndex<text.length()) {
							int startIndex=text.indexOf("$QB$",sIndex);
							if (startIndex>-1 && startIndex+4<text.length()) {
								int endIndex=text.indexOf("$/QB$",startIndex+4);
								if (endIndex>-1) {
									String tablename=text.substring(startIndex+4,endIndex);
									String newAlias=(String) alias.get(tablename);
									if (newAlias!=null)
										newtext+=text.substring(sIndex,startIndex+4)+newAlias+"$/QB$";
									else
										newtext+=text.substring(sIndex,endIndex+5);
									sIndex=endIndex+5;
								} else {
									newtext+=text.substring(sIndex);
									sIndex=text.length();
								}
							} else {
								newtext+=text.substring(sIndex);
								sIndex=text.length();
							}
						}
						model.setValueAt(newtext,row,col);
					}
				}

			}
		String[] join;
		String newAlias;
		for (String[] element:jp) {
			join=element;
			newAlias=(String) alias.get(join[0]);
			if (newAlias!=null)
				join[0]=newAlias;
			newAlias=(String) alias.get(join[2]);
			if (newAlias!=null)
				join[2]=newAlias;
			
		}
	}
	
	/**
	 * Returns a new table with both markers removed from every string cell; the given table is
	 * left tagged so later renames still work.
	 */
	private JTable removeTags(JTable table) {
		String keyword_a[]={"$QB$","$/QB$"};
		String keyword="";
		DefaultTableModel model=(DefaultTableModel) table.getModel();
		Object[][] data=new Object[model.getRowCount()][model.getColumnCount()];
		String[] columnNames=new String[model.getColumnCount()];
		for (int col=0; col<model.getColumnCount(); col++) {
			columnNames[col]=table.getColumnName(col);
			for (int row=0; row<model.getRowCount(); row++) {
				if(model.getValueAt(row, col) instanceof String){
					String text=model.getValueAt(row, col).toString();
					String newtext="";
					int sIndex=0;
					if (text!=null && text.length()>0) {
						while(sIndex<text.length()) {
							int keyIndex=-1;
							for (String element:keyword_a) {
								int newindex=text.indexOf(element,sIndex);
								// Picks whichever marker occurs first from sIndex; text before it
								// is kept and the marker itself skipped.
								if ((newindex<keyIndex && newindex>=0) || (newindex>keyIndex && keyIndex<0)) {
									keyIndex=newindex;
									keyword=element;
								}
							}
							if (keyIndex<0) { 
								newtext+=text.substring(sIndex);
								sIndex=text.length();
							} else {
								newtext+=text.substring(sIndex,keyIndex);
								sIndex=keyIndex+keyword.length();
							}
						}
						data[row][col]=newtext;
					} else
						data[row][col]=text;
				} else
					data[row][col]=model.getValueAt(row, col);
			}
		}
		JTable newTable=new JTable(10,20);
		newTable.setGridColor(Color.lightGray);
		model=(DefaultTableModel) newTable.getModel();
		model.setDataVector(data, columnNames);
		return newTable;
	}
	
	/**
	 * Flattens nested dictionaries so the result holds only real tables as {table name, display
	 * name}.
	 */
	public Vector getTableAliasPairs() {
		Vector retvect=new Vector();
		for (ColumnFieldWindow window:this.windows) {
			if (window instanceof AdvanceDictionary) {
				Vector subalias=((AdvanceDictionary) window).getTableAliasPairs();
				for (int j=0; j<subalias.size(); j++)
					retvect.add(subalias.elementAt(j));
			} else
				retvect.add(new String[] { window.getTableName(), window.getDisplayName() } );
		}
		return retvect;
	}
	
	private ColumnFieldWindow getWindow(String displayname) {
		for (ColumnFieldWindow window:this.windows)
			if (window.getDisplayName().equals(displayname))
				return window;
		return null;
	}
	
	/**
	 * Returns {table display name or null, column text}. A named column returns its first match,
	 * and an unknown name gives {null, ""}. For "*" each part is appended after ", ", the leading
	 * comma is trimmed, and ret[0] is null.
	 */
	public String[] getActualTableColumn(String colname) {
		String[] ret=new String[2];
		ret[0]=null;
		ret[1]="";
		if (colname==null)
			return ret;
		boolean all=false;
		if (colname.equals("*"))
			all=true;
		for (int i=0; i<this.columnInfo.length; i++)
			if (all||this.columnInfo[i][0].equals(colname)) {
				ColumnFieldWindow cfw=this.columnTableMap[i];
				String temp="";
				// Expression column: its grid column is copied into a one-column table and handed
				// to the builder with the current windows and joins to get its column text.
				if (cfw==null) {
					ret[0]=null;
					int col=Integer.parseInt(this.columnInfo[i][3]);
					JTable temptable=new JTable(10,1);
					temptable.setGridColor(Color.lightGray);
					DefaultTableModel dtm=(DefaultTableModel)temptable.getModel();
					Object[][] columndata=new Object[this.qbeTable.getRowCount()][1];
					Object[] columnheader=new Object[1];
					columnheader[0]="*";
					for (int j=0; j<columndata.length; j++)
						columndata[j][0]=this.qbeTable.getValueAt(j, col);
					dtm.setDataVector(columndata,columnheader);
					QueryBuilder builder=QueryBuilder.create(designView.queryMain.getDatabaseType(),
						removeTags(temptable),this.windows, this.joinProperties);
					temp=builder.getColumnNameList();
					if (all)
						ret[1]+=", "+temp;
				} else if (cfw instanceof AdvanceDictionary) {
					// Resolves through the nested dictionary using the source column name stored
					// for this result column.
					String[] temp_a=((AdvanceDictionary) cfw).getActualTableColumn(this.columnInfo[i][3]);
					ret[0]=temp_a[0];
					temp=temp_a[1];
					if (all) {
						if (ret[0]==null)
							ret[1]+=", "+temp;
						else
							ret[1]+=", "+QueryBuilder.printExpression(
									designView.queryMain.getDatabaseType(),ret[0],temp);
					}
				} else {
					ret[0]=cfw.getDisplayName();
					temp=this.columnInfo[i][3];
					if (all)
						ret[1]+=", "+QueryBuilder.printExpression(
								designView.queryMain.getDatabaseType(),ret[0],temp);
				}
				if (!all) {
					ret[1]=temp;
					return ret;
				}
			}
		ret[0]=null;
		if (ret[1].length()>0)
			ret[1]=ret[1].substring(1).trim();
		return ret;
	}
	
	/**
	 * Qualifies the column text with its table through printExpression only when a table was
	 * resolved.
	 */
	public String getExpressionForColumn(String colname) {
		String[] temp_a=getActualTableColumn(colname);
		if (temp_a[0]==null)
			return temp_a[1];
		return QueryBuilder.printExpression(designView.queryMain.getDatabaseType(),temp_a[0],temp_a[1]);
	}
	
	public String getWhereClause() {
		return this.whereClause;
	}	
	
	protected void finalize() throws Throwable {
		// Exceptions from dispose are ignored so each remaining original window is still disposed.
		for (ColumnFieldWindow originalWindow:this.originalWindows)
			try {
				originalWindow.dispose();
			} catch (Exception e) {}
		super.finalize();
	}
}
