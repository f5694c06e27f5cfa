/*
 * Shows chart data from a MultiDimData tree as read-only Swing tables. The constructor picks one
 * show_ method from the chart type, data dimension and whether the root is the chart's main data.
 * That method builds a heading vector with setHeadingColumn and row vectors with setContentColumn,
 * setScatterRow or setHiLowRow. It wraps them in a JTable set up by setTableAttr and places the
 * table, or a JTabbedPane holding one table per series, in the centre of a BorderLayout.
 * MyRenderer draws row labels as buttons and empty cells as a blue "NULL".
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Coordinate;
import sellerio.chart.HiLowData;
import sellerio.chart.HiLowMap;
import sellerio.chart.MultiDimData;
import sellerio.chart.PlotData;

public class TableResultPanel extends JPanel
{
	static final String headstr = "HEADING";
	static final String contentstr = "CONTENT";
	/**
	 * Axis suffixes for coordinate headings, indexed by coordinate column: 0 is X, 1 is Y and 2 is
	 * Z.
	 */
	static final String []axisName = {"X","Y","Z"};
	/**
	 * Root of the data tree; each level of multiData nests one dimension deeper, and leaves hold
	 * the plotData shown in the cells.
	 */
	MultiDimData rootData;
	
	public TableResultPanel(Chart chart, MultiDimData root)
	{
		rootData = root;
		// The order of checks matters: type 19 is handled before the general coordinate test, and
		// the high/low and box layouts apply only when root is the chart's main data. Otherwise
		// the switch reads dataDim from rootData.chart rather than from the chart argument. A
		// dataDim outside 1 to 3 adds nothing, leaving the panel empty.
		if( chart.chartType == 19)
		{
			if( chart.dataDim == 1)
				show_polar(chart);
			else
				show_series_polar(chart);
		}
		else
		if( Chart.isCoordinateType( chart.chartType))
		{
			if(chart.dataDim == 1)
				show_scatter(chart);
			else
				show_series_scatter(chart);
		}
		else
		if( chart.isHiLow() && root == chart.mData )
		{
			if(chart.dataDim == 1)
				show_hilow(chart);
			else
				show_series_hilow(chart);
		}
		else
		if( chart.getChartType() == 15 && root == chart.mData )
		{
			show_boxData( chart);
		}
		else
		switch(rootData.chart.dataDim)
		{
			case 1:
				show_category(rootData.chart);
				break;
			case 2:
				if( chart.isStackType())
					show_series_category2(rootData.chart);
				else
					show_series_category(rootData.chart);
				break;
			case 3:
				show_sum_series_category(rootData.chart);
				break;
		}
	}	
	
	private Vector<String> setHeadingColumn( String firstname, Object[] names)
	{
		return setHeadingColumn( firstname, names, false);
	}
	
	/**
	 * The heading is firstname, then each name's toString, then " Sum " when isSum is set; for
	 * example "Region", {"A","B"} and true give ["Region","A","B"," Sum "].
	 */
	private Vector<String> setHeadingColumn( String firstname, Object[] names, boolean isSum)
	{
		Vector<String> tmp = new Vector<String>();
		tmp.addElement( firstname);
		for( Object name: names )
			tmp.addElement(name.toString());
		if( isSum )
			tmp.addElement( " Sum ");
		return tmp;
	}

	private Vector<String> setContentColumn( String firstname, MultiDimData []data)
	{
		return setContentColumn( firstname, data, false);
	}
		
	private Vector<String> setContentColumn( String firstname, MultiDimData []data, boolean isSum)
	{
		return 	setContentColumn( firstname, data, isSum, 0);		
	}

	/**
	 * Builds one row: firstname, then one cell per data element holding pd.getValue(valueType) as
	 * a string, or null for an empty point. Empty points add nothing to the sum. For example,
	 * values 2.0, empty and 3.5 with isSum give [name,"2.0",null,"3.5","5.5"].
	 */
	private Vector<String> setContentColumn( String firstname, MultiDimData []data, boolean isSum, int valueType)
	{
		Vector<String> row = new Vector<String>();
		row.addElement(firstname);
		double sumValue = 0;
		
		String rec = "";
		for( MultiDimData element: data)
		{
			PlotData pd = element.plotData;

			if( pd.isEmpty())
				row.addElement( null);
			else
			{
				double val = pd.getValue(valueType);
				rec = val +"";
				sumValue += val;
				row.addElement(rec);
			}
		}
		if( isSum?true:false )
		{
			rec = sumValue +"";
			row.addElement(rec);
		}
		return row;
	}

	/**
	 * Makes the table select single cells, keeps the column order fixed, and gives every column a
	 * non-editable text-field editor and the shared MyRenderer. The renderer and editor are set
	 * only on columns that exist at call time, so the table must already have its columns. With
	 * auto-resize off, columns keep their width and the scroll pane scrolls sideways.
	 */
	private JTable setTableAttr( JTable table)
	{
		table.setCellSelectionEnabled(true);
		table.getTableHeader().setReorderingAllowed(false);

		JTextField notEditableField = new JTextField();
		notEditableField.setEditable(false);
		notEditableField.setHorizontalAlignment( JTextField.LEFT);	
		DefaultCellEditor noEditor = new DefaultCellEditor(notEditableField);
		table.setCellEditor(noEditor);

		MyRenderer myRenderer = new MyRenderer(); 
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			table.getColumnModel().getColumn(i).setCellRenderer(myRenderer);
			table.getColumnModel().getColumn(i).setCellEditor(noEditor);
		}

		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		return table;
	}

	/**
	 * Builds a single-row table: the headings are the category field names and the row holds one
	 * value per category. When grouping into others is on for a circular chart, the last heading
	 * is dropped. JTable's default model sizes each row to the heading count, so the last value is
	 * dropped too.
	 */
	private void show_category( Chart chart)
	{
		ColData cdata = chart.colData[chart.mDataMap[0]];
		Vector<String> name = setHeadingColumn( cdata.getName(), cdata.fieldName);
		if( chart.getPieGroupOthersLimit() > 0 && chart.isCircularChart())
			name.removeElementAt( name.size()-1);

		Vector<Vector<String>> data = new Vector<Vector<String>>();
		data.addElement( setContentColumn( chart.colData[ chart.valueCol].getName(), rootData.multiData));

		JTable table = new JTable(data, name);
		table.setGridColor(Color.lightGray);
		table = setTableAttr(table);
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground( table.getBackground());
		setLayout( new BorderLayout());
		add("Center", scroller);
	}

	/**
	 * Builds a two-way table: rows are fields of the mDataMap[0] column and columns are fields of
	 * the mDataMap[1] column. The corner cell reads "row name \ column name". The row count comes
	 * from mDataLen[0] and is cut by one for a circular chart that groups others, which leaves out
	 * the last row.
	 */
	private void show_series_category( Chart chart)
	{
		ColData cdata = chart.colData[chart.mDataMap[1]];
		ColData cdata2 = chart.colData[chart.mDataMap[0]];

		Vector<String> name = setHeadingColumn( 
			cdata2.getName() + " \\ " + cdata.getName(),
			cdata.fieldName);
		
		Vector<Vector<String>> data= new Vector<Vector<String>>();

		int len = chart.mDataLen[0];
		//To avoid group others category.
		if( chart.getPieGroupOthersLimit() > 0 && chart.isCircularChart())
			len--;
		if( chart.getChartType() == 14)
		{			
			for( int i=0; i < len; i++)
				data.addElement( setContentColumn( cdata2.fieldName[i].toString(), rootData.multiData[i].multiData, false, 0 ));
		}
		else
		{			
			for( int i=0; i < len; i++)
				data.addElement( setContentColumn( cdata2.fieldName[i].toString(), rootData.multiData[i].multiData));
		}


		JTable table = new JTable(data, name);
		table.setGridColor(Color.lightGray);
		table = setTableAttr(table);
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground( table.getBackground());
		setLayout( new BorderLayout());
		add("Center", scroller);

	}

	/**
	 * Builds five statistic rows across the category columns. From MIN to MAX they read value
	 * types 2, 3, 4 and 5, then 1.
	 */
	private void show_boxData(Chart chart)
	{
		ColData cdata = chart.colData[chart.mDataMap[0]];
		Vector<String> name = setHeadingColumn( 
			cdata.getName(),
			cdata.fieldName);
		Vector<Vector<String>> data= new Vector<Vector<String>>();
		data.addElement( setContentColumn( "MIN", rootData.multiData, false, 2 ));
		data.addElement( setContentColumn( "25%", rootData.multiData, false, 3 ));
		data.addElement( setContentColumn( "50%", rootData.multiData, false, 4 ));
		data.addElement( setContentColumn( "75%", rootData.multiData, false, 5 ));
		data.addElement( setContentColumn( "MAX", rootData.multiData, false, 1 ));
		JTable table = new JTable(data, name);
		table.setGridColor(Color.lightGray);
		table = setTableAttr(table);
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground( table.getBackground());
		setLayout( new BorderLayout());
		add("Center", scroller);
	}

	/**
	 * Builds the same two-way table as show_series_category, with a Sum heading and a per-row
	 * total cell. Every mDataLen[0] row is kept, with no trimming for grouped others.
	 */
	private void show_series_category2( Chart chart)
	{
		ColData cdata = chart.colData[chart.mDataMap[1]];
		ColData cdata2 = chart.colData[chart.mDataMap[0]];

		Vector<String> name = setHeadingColumn( 
			cdata2.getName() + " \\ " + cdata.getName(),
			cdata.fieldName,true);
		
		Vector<Vector<String>> data= new Vector<Vector<String>>();

		for( int i=0; i < chart.mDataLen[0]; i++)
			data.addElement( setContentColumn( cdata2.fieldName[i].toString(), rootData.multiData[i].multiData, true));

		JTable table = new JTable(data, name);
		table.setGridColor(Color.lightGray);
		table = setTableAttr(table);
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground( table.getBackground());
		setLayout( new BorderLayout());
		add("Center", scroller);

	}

	/**
	 * Builds one tab per top-level element, named by the matching field of the mDataMap[0] column.
	 * Each tab is a two-way table of mDataMap[1] rows against mDataMap[2] columns with row totals.
	 * Tab i reads rootData.multiData[i], so the series field names must be at least as many as the
	 * top-level elements.
	 */
	private void show_sum_series_category(Chart chart)
	{
		JTabbedPane tabPanel= new JTabbedPane();
		int len = rootData.multiData.length;

		ColData seriesCol = chart.colData[chart.mDataMap[0]];
		for( int i=0; i< len; i++ )
		{
			ColData cdata = chart.colData[chart.mDataMap[2]];
			ColData cdata2 = chart.colData[chart.mDataMap[1]];

			Vector<String> name = setHeadingColumn( 
				cdata2.getName() + " \\ " + cdata.getName(),
				cdata.fieldName, true);
			
			Vector<Vector<String>> data= new Vector<Vector<String>>();

			for( int j=0; j < chart.mDataLen[1]; j++)			
				data.addElement( setContentColumn( 
				cdata2.fieldName[j].toString(), 
				rootData.multiData[i].multiData[j].multiData, true));

			JTable table = new JTable(data, name);
			table.setGridColor(Color.lightGray);
			table = setTableAttr(table);
			JScrollPane scroller = new JScrollPane();
			scroller.getViewport().add(table);
			scroller.getViewport().setBackground( table.getBackground());

			tabPanel.add( seriesCol.fieldName[i].toString(), scroller );		
		}
		
		setLayout( new BorderLayout());
		add("Center", tabPanel);
	}

	/**
	 * Lists one row per point, with two columns, or three when the third coordinate column is in
	 * use (bcoordCol[2]). Empty points are not filtered here, so they appear as all-"NULL" rows.
	 * The numbering follows the point index, so a point after an empty one still shows its own
	 * index plus one; for example, an empty point 0 followed by point 1 shows "NULL" and then "2".
	 */
	private void show_scatter( Chart chart)
	{
		int len = rootData.multiData.length;

		int col = chart.bcoordCol[2] ? 3:2;

		String[] name = new String[col];
		for( int i=0; i < col; i++)
			name[i] = chart.colData[ chart.coordCol[i]].getName() +
				" (" + axisName[i] + ")";	

		Vector<String> label = setHeadingColumn( "No. / Axis", name);

		Vector<Vector<String>> data= new Vector<Vector<String>>();
		for(int i=0; i < len; i++)
			data.addElement( setScatterRow( i, rootData.multiData[i].plotData, col));

		JTable table = new JTable(data, label);
		table.setGridColor(Color.lightGray);
		table = setTableAttr(table);
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground( table.getBackground());
		setLayout( new BorderLayout());
		add("Center", scroller);
	}

	/**
	 * Works like show_scatter but always with two columns, headed by the first two coordinate
	 * columns' names with Angle and Radius suffixes.
	 */
	private void show_polar( Chart chart)
	{
		int len = rootData.multiData.length;

		int col = 2;

		String[] name = new String[col];
		String []header = {"Angle","Radius"};
		for( int i=0; i < col; i++)
			name[i] = chart.colData[ chart.coordCol[i]].getName() +
				" (" + header[i] + ")";	

		Vector<String> label = setHeadingColumn( "No. / Data", name);
		Vector<Vector<String>> data= new Vector<Vector<String>>();
		for(int i=0; i < len; i++)
			data.addElement( setScatterRow( i, rootData.multiData[i].plotData, col));

		JTable table = new JTable(data, label);
		table.setGridColor(Color.lightGray);
		table = setTableAttr(table);
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground( table.getBackground());
		setLayout( new BorderLayout());
		add("Center", scroller);
	}

	// An empty point yields an all-null row, which isDataRow() rejects.
	private Vector<String> setScatterRow( int row, PlotData pd, int col)
	{
		String rec = (row+1) + "";
		Vector<String> rowV = new Vector<String>();

		// An empty point gets col nulls and no row number; the table model pads the row to the
		// heading count.
		if( pd.isEmpty())
		{
			for(int i=0; i < col ; i++)
				rowV.addElement( null);
		}
		else
		{			
			rowV.addElement( rec);
			// A non-empty point whose element is not a Coordinate gets only its number, which
			// still counts as a data row.
			if( pd.element instanceof Coordinate)
			{
				Coordinate coord = (Coordinate)pd.element;	
				
				rec = coord.getx() +"";
				rowV.addElement( rec);

				rec = coord.gety() +"";
				rowV.addElement(rec);

				// The z value is added only for three-column tables, so it matches the headings
				// built from bcoordCol[2].
				if( col == 3)
				{
					rec = coord.getz() +"";
					rowV.addElement(rec);
				}
			}			
		}
		return rowV;	
	}

	/**
	 * Builds one tab per series, named by the series column's field names, with each tab listing
	 * that series' points. The column count follows bcoordCol[2], and Angle/Radius suffixes are
	 * added only when the chart type is 19.
	 */
	private void show_series_scatter( Chart chart)
	{
		JTabbedPane tabPanel= new JTabbedPane();
		int len = rootData.multiData.length;

		int col = chart.bcoordCol[2] ? 3:2;
		ColData seriesCol = chart.colData[chart.mDataMap[0]];

		String[] name = new String[col];
		String []header = {"Angle","Radius"};

		for( int j=0; j< col; j++ )
		{
			name[j] = chart.colData[ chart.coordCol[j]].getName();
			if( chart.getChartType() == 19)
				name[j] += " (" + header[j] + ")";	
		}

		for(int i=0; i < len; i++)
		{
			int len2 = rootData.multiData[i].multiData.length;

			Vector<String> label = setHeadingColumn( "No. / Axis", name );
			Vector<Vector<String>> data= new Vector<Vector<String>>();	

			// j walks every point, but k grows only for kept rows, so empty points are left out
			// and the numbers run 1, 2, 3 without gaps.
			for( int j=0,k=0; j < len2; j++)
			{
				Vector<String> vec = setScatterRow( k, rootData.multiData[i].multiData[j].plotData, col);
				if( isDataRow(vec))
				{
					data.addElement( vec);
					k++;
				}
			}			

			JTable table = new JTable(data, label);
			table.setGridColor(Color.lightGray);
			table = setTableAttr(table);
			JScrollPane scroller = new JScrollPane();
			scroller.getViewport().add(table);
			scroller.getViewport().setBackground( table.getBackground());

			tabPanel.add( seriesCol.fieldName[i].toString(), scroller );
		}
		
		setLayout( new BorderLayout());
		add("Center", tabPanel);
	}

	/**
	 * The same per-series tabs as show_series_scatter, but always with two columns headed Angle
	 * and Radius.
	 */
	private void show_series_polar( Chart chart)
	{
		JTabbedPane tabPanel= new JTabbedPane();
		int len = rootData.multiData.length;

		int col = 2;
		ColData seriesCol = chart.colData[chart.mDataMap[0]];

		String[] name = new String[col];
		String []header = {"Angle","Radius"};

		for( int j=0; j< col; j++ )
			name[j] = chart.colData[ chart.coordCol[j]].getName()
				+ " (" + header[j] + ")";	

		for(int i=0; i < len; i++)
		{
			int len2 = rootData.multiData[i].multiData.length;

			Vector<String> label = setHeadingColumn( "No. / Axis", name );
			Vector<Vector<String>> data= new Vector<Vector<String>>();	

			for( int j=0,k=0; j < len2; j++)
			{
				Vector<String> vec = setScatterRow( k, rootData.multiData[i].multiData[j].plotData, col);
				if( isDataRow(vec))
				{
					data.addElement( vec);
					k++;
				}
			}			

			JTable table = new JTable(data, label);
			table.setGridColor(Color.lightGray);
			table = setTableAttr(table);
			JScrollPane scroller = new JScrollPane();
			scroller.getViewport().add(table);
			scroller.getViewport().setBackground( table.getBackground());

			tabPanel.add( seriesCol.fieldName[i].toString(), scroller );
		}
		
		setLayout( new BorderLayout());
		add("Center", tabPanel);
	}


	/**
	 * Returns true as soon as any cell is non-null; an empty or all-null vector returns false.
	 */
	private boolean isDataRow(Vector<String> vec)
	{
		for( int i=0; i < vec.size(); i++)
			if( vec.elementAt(i) != null )
				return true;
		return false;
	}


	/**
	 * Lists one row per point with high and low, plus close and open columns for each of those
	 * that is mapped to a column index of 0 or more. Empty points are kept and numbered in order.
	 */
	private void show_hilow( Chart chart)
	{
		int len = rootData.multiData.length;

		int col = 2;
		HiLowMap hilow = chart.hilowCol;

		if( hilow.close >= 0)
			col++;

		if( hilow.open >= 0)
			col++;

		// The name order must match setHiLowRow, which writes close before open. If open is mapped
		// but close is not, col is 3 and the open heading takes the last column.
		String[] name = new String[col];
		name[0] = chart.colData[ hilow.hi ].getName() + " (High)";
		name[1] = chart.colData[ hilow.low ].getName() + " (Low)";
		if( hilow.close >= 0)
			name[2] = chart.colData[ hilow.close ].getName() + " (Close)";
		if( hilow.open >= 0)
			name[col-1] = chart.colData[ hilow.open ].getName() + " (Open)";

		Vector<String> label = setHeadingColumn( "No. / Value", name);
		Vector<Vector<String>> data= new Vector<Vector<String>>();	
		
		for(int i=0; i < len; i++)
			data.addElement( setHiLowRow( i, rootData.multiData[i].plotData, col));

		JTable table = new JTable(data, label);
		table.setGridColor(Color.lightGray);
		table = setTableAttr(table);
		JScrollPane scroller = new JScrollPane();
		scroller.getViewport().add(table);
		scroller.getViewport().setBackground( table.getBackground());
		setLayout( new BorderLayout());
		add("Center", scroller);
	}

	/**
	 * Builds one high/low row: a 1-based number, then high and low, then close when col is at
	 * least 3 (open instead when only open is mapped) and open when col is 4. Unlike
	 * setScatterRow, an empty point still gets its number followed by col nulls, so it is not
	 * filtered out.
	 */
	private Vector<String> setHiLowRow( int row, PlotData pd, int col)
	{
		Vector<String> rowV = new Vector<String>();
		String rec = (row+1) + "";
		rowV.addElement( rec);

		// An empty point still gets its number; the nulls that follow fill col cells, so the row
		// matches the heading count of col plus one.
		if( pd.isEmpty())
		{
			for(int i=0; i < col; i++)
				rowV.addElement( null);
		}
		else
		{		
			// Any other element type leaves only the row number, and the model pads the rest of
			// the row.
			if( pd.element instanceof HiLowData)
			{
				HiLowData hilow = (HiLowData)pd.element;
				rec = hilow.vhi +"";
				rowV.addElement( rec);

				rec = hilow.vlow +"";
				rowV.addElement(rec);

				if( col >=3)
				{
					// With open mapped but close not, the third column is the open heading.
					rec = (col == 3 && hilow.vclose == HiLowData.SpecNo ? hilow.vopen : hilow.vclose) +"";
					rowV.addElement(rec);

					if( col >= 4)
					{
						rec = hilow.vopen +"";
						rowV.addElement(rec);
					}
				}				
			}			
		}
		return rowV;
	}

	/**
	 * Builds one tab per series of high/low rows. Close and open columns are added only for chart
	 * type 10; for other types only high and low show, even if close or open is mapped. Rows are
	 * numbered by point index, and empty points are kept.
	 */
	private void show_series_hilow( Chart chart)
	{
		JTabbedPane tabPanel= new JTabbedPane();
		int len = rootData.multiData.length;

		int col = 2;
		HiLowMap hilow = chart.hilowCol;

		if( chart.getChartType() == 10)
		{
			if( hilow.close >= 0)
				col++;
			if( hilow.open >= 0)
				col++;
		}

		ColData seriesCol = chart.colData[chart.mDataMap[0]];

		String[] name = new String[col];
		name[0] = chart.colData[ hilow.hi ].getName() + " (High)";
		name[1] = chart.colData[ hilow.low ].getName() + " (Low)";

		if( chart.getChartType() == 10)
		{
			if( hilow.close >= 0)
				name[2] = chart.colData[ hilow.close ].getName() + " (Close)";
			if( hilow.open >= 0)
				name[col-1] = chart.colData[ hilow.open ].getName() + " (Open)";
		}

		for(int i=0; i < len; i++)
		{
			int len2 = rootData.multiData[i].multiData.length;

			Vector<String> label = setHeadingColumn( "No. / Values", name );
			Vector<Vector<String>> data= new Vector<Vector<String>>();	

			for( int j=0; j < len2; j++)
				data.addElement( setHiLowRow( j, rootData.multiData[i].multiData[j].plotData, col));

			JTable table = new JTable(data, label);
			table.setGridColor(Color.lightGray);
			table = setTableAttr(table);
			JScrollPane scroller = new JScrollPane();
			scroller.getViewport().add(table);
			scroller.getViewport().setBackground( table.getBackground());

			tabPanel.add( seriesCol.fieldName[i].toString(), scroller );
		}
		
		setLayout( new BorderLayout());
		add("Center", tabPanel);
	}

	/**
	 * Renders column 0 as a new JButton with the row label, and other cells as an opaque JLabel. A
	 * null value shows as "NULL". A new component is made on each call, and the colours come from
	 * the table or, for selected cells, from a text field's selection colours.
	 */
	private class MyRenderer implements TableCellRenderer
	{
		/**
		 * Never shown; it only supplies the selection background and text colours for selected
		 * cells.
		 */
		private JTextField text = new JTextField("TEMP");
		public MyRenderer()
		{
		}
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
		{
			if( column == 0 )
				return new JButton( value != null ? value.toString(): "NULL");
			JLabel label = new JLabel(value != null ? value.toString(): "NULL");
			label.setOpaque( true);
			if (isSelected)
			{            
				label.setBackground(text.getSelectionColor());
				label.setForeground(text.getSelectedTextColor());
			}
			else
			{
				label.setBackground(table.getBackground());
				label.setForeground(table.getForeground());
			}
			// This runs after the selection colours are set, so an empty cell stays blue even when
			// it is selected.
			if( value == null)
				label.setForeground(java.awt.Color.blue);
			return label;
		}
	}
}
