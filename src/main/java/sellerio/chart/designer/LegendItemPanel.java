package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import sellerio.chart.ColData;

/**
 * <p><b>LegendItemPanel is a panel that contains information of legend items and 
 * allows users to pick which legend item(s) shall be hidden.</b></p>
 */
public class LegendItemPanel extends JPanel
{
	JList list;			// a list of data that contain information of legend items

	/**
	 * Constructor
	 * @param cd a column data that is used in current chart to represent data
	 * 			 or reference field
	 */
	public LegendItemPanel( ColData cd )
	{
		setBackground(Color.lightGray);
		// The list shows one row per field name, and hideLegend is indexed in that order, so it
		// must hold at least as many entries as the list.
		list = new JList(cd.getFieldName());
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Items already hidden are preselected, so the list opens showing the current hide state.
		Vector vec = new Vector();
		for( int i = 0; i < list.getModel().getSize(); i ++ )
		{
			if( cd.hideLegend[i] )
				vec.addElement( Integer.valueOf( i ) );
		}
		
		int[] indices = new int[ vec.size() ];
		for( int i = 0; i< indices.length; i++ )
			indices[i] = ((Integer)vec.elementAt(i)).intValue();
		
		list.setSelectedIndices( indices );

		setLayout(new BorderLayout());
		add("Center", list);
	}
	
	/**
	 * <p>If a legend item is selected, the returning boolean value for that
	 * legend item is 'true'.</p>
	 * @return boolean array with one entry per list item.
	 */
	public boolean[] getValues()
	{
		// The result has one flag per list row in list order; true means the item should be
		// hidden.
		boolean[] b = new boolean[ list.getModel().getSize() ];
		for( int i = 0; i < b.length; i++ )
			b[i] = list.isSelectedIndex(i);
		
		return b;
	}

}
