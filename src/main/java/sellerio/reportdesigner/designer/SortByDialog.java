package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;

/**
 * This class is used to display a sort dialog to the user using which sortng
 * can be done of multiple columns.
 * 
 * @see javax.swing.JDialog
 */

public class SortByDialog extends JDialog implements ActionListener, ItemListener {
	
	private ReportMain reportMain;
	private JButton okButton;
	private JButton cancelButton;
	private JList availList;
	private JList sortbyList;
	private String[] availName;
	private Vector selectedName;
	private Vector selectedIndex;
	private JRadioButton asc;
	private JRadioButton desc;
	private JButton add, remove;
	private int selected;
	
	/**
	 * Initializes the main panel and its components of the Dialog.
	 * 
	 * @param reportMain - The ReportMain class object. 
	 */
    public SortByDialog(ReportMain reportMain)
    {
        super(reportMain, LanguageEncoder.getText("Preview Sorting"), true);
        this.selectedName=new Vector();
        this.selectedIndex=new Vector();
        this.reportMain=reportMain;
        init();
        setPosition();       
    }

    /**
     * Sets the column names of the available columns list and the sort by list.
     * It sets the initial state for the sort by Ascending.
     */
    private void init()
    {
        JPanel topPanel = new JPanel();
        topPanel.setBorder((new TitledBorder(LanguageEncoder.getText("Sorting Info"))));
        topPanel.setLayout(new BorderLayout());

        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new GridLayout(1, 4, 5, 5));
        titlePanel.add(new JLabel(LanguageEncoder.getText("Available Columns")));
        titlePanel.add(new JLabel(""));
        titlePanel.add(new JLabel(LanguageEncoder.getText("Sort By Columns")));
        titlePanel.add(new JLabel(""));

        Vector columns = new Vector();
        Report report = reportMain.previewPanel.viewer.getReportCanvas().getReport();
        // Only the first report table is used for the column list, and OK sorts that same table.
        ReportTable reporttable= report.getReportTables().elementAt(0);
        // Report type 2 lists only the visible row-break columns from colInfo; every other type
        // walks the table's columns.
        if(report.getReportType()!=2){
	        for (int i=0; i<reporttable.getColumnCount(); i++)
	        {
	            // For type 3, master columns are offered even when hidden.
	            if (reporttable.getColumn(i).isVisible() || ((report.getReportType()==3) && (report.colInfo[i].isMaster())))
	            {
            		ReportTable tbl=reporttable;
            		// Nested tree tables are walked down to the innermost first sub-table, so the
            		// data type is checked on the leaf rows.
            		while(tbl instanceof ReportTreeTable){
            			tbl= ((ReportTreeTable)tbl).getSubTable().elementAt(0);
            		}
            		// Columns whose first cell holds an image or a document are left out, since
            		// they cannot be sorted.
            		if(!(tbl.getColumn(i).getData(0) instanceof ReportImage) && !(tbl.getColumn(i).getData(0) instanceof ReportDocument))
            		columns.addElement(reporttable.getColumn(i).getText());
	            }
	        }
        }else{
        	ColInfo[] colInfo=report.colInfo;
        	for(ColInfo element:colInfo){
        		if(element.isVisible() && element.isRowBreak()){
        			columns.addElement(element.getName());
        		}
        	}
        }
        availName = new String[columns.size()];
        for (int i=0; i<availName.length; i++)
        {
            availName[i] = (String)columns.elementAt(i);
        }
        availList = new JList(availName);
        MouseListener mouselistenerAdd = new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                	int idx = availList.locationToIndex(e.getPoint());
                	if(idx<0)
                		return;
                    // A column is rejected if it is already in the sort list with either suffix,
                    // so each column appears at most once.
                    if(isItemSelected(availName[idx]))
                    	return;
                    if(!desc.isSelected())
                    	selectedName.addElement(setAscending(availName[idx]));
                    else
                    	selectedName.addElement(setDescending(availName[idx]));
                    // selectedIndex is kept parallel to selectedName; every add, remove or move
                    // must change both at the same position.
                    selectedIndex.addElement(idx);
                    sortbyList.setListData(selectedName);
                    sortbyList.setSelectedIndex(selectedName.size()-1);
                }
            }            
        };
        availList.addMouseListener(mouselistenerAdd);
        
        MouseListener mouselistenerRemove = new MouseAdapter()
        {
        	public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                	int idx = sortbyList.locationToIndex(e.getPoint());
                	// the list starts with a blank placeholder entry that has no backing element
                	if(idx<0 || idx>=selectedName.size())
                		return;
                	selectedName.removeElementAt(idx);
                	selectedIndex.removeElementAt(idx);
                    sortbyList.setListData(selectedName);
                }
                
            }
        	
        	// The pressed row is remembered so mouseReleased can treat a press on one row and a
        	// release on another as a drag that reorders the sort list.
        	public void mousePressed(MouseEvent e){
        		selected=sortbyList.locationToIndex(e.getPoint());
        	}
        	
            public void mouseReleased(MouseEvent e){
            	int idx = sortbyList.locationToIndex(e.getPoint());
            	if(idx!=selected){
            		// The entry is taken out of both parallel vectors and put back at the release
            		// row, so the sort priority changes without losing its ASC or DESC suffix.
            		Object obj=selectedName.remove(selected);
            		Object obj2=selectedIndex.remove(selected);
            		selectedName.add(idx,obj);
            		selectedIndex.add(idx,obj2);
            		sortbyList.setListData(selectedName);
            		sortbyList.setSelectedIndex(idx);
            	}
            }
        };
        // The list starts with a single blank entry until the first setListData call replaces it
        // with selectedName.
        sortbyList = new JList(new String[] {""});
        sortbyList.addMouseListener(mouselistenerRemove);
        
        sortbyList.addListSelectionListener(new ListSelectionListener(){
        	public void valueChanged(ListSelectionEvent e){
        		String columnName = (String)sortbyList.getSelectedValue();        		
        		if(columnName==null)
        			return;
        		// A selection mixing both directions leaves the radio buttons as they are.
        		for(Object val : sortbyList.getSelectedValues())
        			if(((String)val).endsWith(" DESC")!=columnName.endsWith(" DESC"))
        				return;
        		// Selecting a row moves the radio buttons to match its suffix. The resulting item
        		// event rewrites the selected rows with the suffix they already have, so the list
        		// is left unchanged.
        		if(columnName.endsWith(" DESC"))
        			desc.setSelected(true);
        		else if(columnName.endsWith(" ASC"))
        			asc.setSelected(true);
        	}
        });
      

        JPanel listButtonPanel = new JPanel();
        listButtonPanel.setLayout(new GridLayout(5, 1, 5 ,5));
        listButtonPanel.add(new JLabel(""));
        listButtonPanel.add(add=new JButton(LanguageEncoder.getText("ADD >>")));
        add.addActionListener(this);

        listButtonPanel.add(new JLabel(""));

        listButtonPanel.add(remove=new JButton(LanguageEncoder.getText("<< REMOVE")));
        remove.addActionListener(this);

        listButtonPanel.add(new JLabel(""));

        JPanel orderButtonPanel = new JPanel();
        ButtonGroup group=new ButtonGroup();
        orderButtonPanel.setLayout(new GridLayout(5, 1, 5, 5));
        orderButtonPanel.add(new JLabel(""));
        orderButtonPanel.add(asc=new JRadioButton(LanguageEncoder.getText("Ascending"),true));
        this.asc.addItemListener(this);
        orderButtonPanel.add(new JLabel(""));
        orderButtonPanel.add(desc=new JRadioButton(LanguageEncoder.getText("Descending")));
        desc.addItemListener(this);
        orderButtonPanel.add(new JLabel(""));
        group.add(asc);
        group.add(desc);
        
        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridLayout(1, 4));
        listPanel.add(new JScrollPane(availList));
        listPanel.add(listButtonPanel);
        listPanel.add(new JScrollPane(sortbyList));
        listPanel.add(orderButtonPanel);
       
        topPanel.add("North", titlePanel);
        topPanel.add("Center", listPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        setBackground(Color.lightGray);

        JPanel contentPanel = (JPanel) getContentPane();
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add("Center", topPanel);
        contentPanel.add("South", buttonPanel);

    }

    /**
     *	Sets the size and position of the Sort Dialog
     */
    private void setPosition()
    {
        pack();
        setLocationRelativeTo(getParent());
    }

    
	/**
	 *  Handles the itemEvents from the Ascending and Descending JRadioButtons and
	 *  sets the state of the selected items accordingly. 
	 */
    public void itemStateChanged(ItemEvent e)
    {
    	if(e.getSource()==asc && asc.isSelected())
    	{
    		// The chosen direction is applied to every selected row. The selection is saved first
    		// and restored afterwards because setListData clears it.
    		int tmp[] = sortbyList.getSelectedIndices();
    		for(int element : tmp)
    		{
    			selectedName.setElementAt(setAscending((String)selectedName.elementAt(element)), element);
    		}
    		sortbyList.setListData(selectedName);
    		sortbyList.setSelectedIndices(tmp);     		
    	}
    	else if(e.getSource()==desc && desc.isSelected())
    	{
    		int tmp[] = sortbyList.getSelectedIndices();
    		for(int element : tmp)
    		{
    			selectedName.setElementAt(setDescending((String)selectedName.elementAt(element)), element);
    		}
    		sortbyList.setListData(selectedName);
    		sortbyList.setSelectedIndices(tmp);
    	}
    }
    
    private boolean isItemSelected(String newItem)
    {
    	if(selectedName==null)
    		return false;
    	String columnName=newItem;
    	// Both the new item and each listed entry lose a trailing " ASC" (4 characters) or " DESC"
    	// (5 characters) before comparing. For example, "Price DESC" matches "Price ASC".
    	if(newItem.endsWith(" ASC"))
    		columnName = newItem.substring(0,columnName.length()-4);
    	else if(columnName.endsWith(" DESC"))
    		columnName = newItem.substring(0,columnName.length()-5);
    	for(int i=0;i<selectedName.size();i++)
    	{
    		String selName = (String)selectedName.elementAt(i);
    		if(selName.endsWith(" ASC"))
    			selName = selName.substring(0,selName.length()-4);
    		else if(selName.endsWith(" DESC"))
    			selName = selName.substring(0,selName.length()-5);
    		if(selName.equals(columnName))
    			return true;
    	}
    	return false;
    }
    
	/**
	 * 	Handles the ActionEvents from the Add, Remove, OK and Cancel
	 *  buttons and changes the state of the selected items accordingly.
	 *  
	 *  - When add is pressed, all the selected available columns are added to
	 *  	the sort by list
	 *  
	 *  - When remove is pressed, all the selected columns from the sort by list
	 *  	are removed.
	 *  
	 *  - When OK is pressed, the new sorting is applied to the preview report
	 *  
	 *  - When cancel is pressed, the dialog is closed without performing any changes.
	 */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource()==add)
        {        	
        	int tmp[] = availList.getSelectedIndices();
        	// Both selections are cleared first, so the add button leaves no stale selection
        	// behind even when nothing was chosen.
        	availList.clearSelection();
        	sortbyList.clearSelection();
        	if(tmp==null || tmp.length==0)
        		return;
        	int oldSize = selectedName.size();
        	for(int element : tmp)
        	{
        		if(!isItemSelected(availName[element]))
        		{
        			if(!desc.isSelected())
        				selectedName.addElement(setAscending(availName[element]));
        			else
        				selectedName.addElement(setDescending(availName[element]));
        			selectedIndex.addElement(element);
        		}
        	}        	
        	sortbyList.setListData(selectedName);
        	// The entries just added are selected, with the newest first.
        	// For example, with 5 entries and 2 added, rows 4 and 3 are selected.
        	int idx[] = new int[selectedName.size()-oldSize];
        	for(int i=0;i<idx.length;i++)
        	{
        		idx[i] = selectedName.size()-1-i;        		
        	}
        	sortbyList.setSelectedIndices(idx);
        }
        else if(e.getSource()==remove)
        {
        	int tmp[] = sortbyList.getSelectedIndices();
        	sortbyList.clearSelection();
        	if(tmp==null || tmp.length==0)
        		return;
        	// Rows are removed from the highest selected index down, so the indices still to be
        	// removed are not shifted. For example, removing 1 and 3 takes 3 first.
        	for(int i=tmp.length-1; i>=0; i--)
        	{
        		selectedName.removeElementAt(tmp[i]);
        		selectedIndex.removeElementAt(tmp[i]);
        	}
        	sortbyList.setListData(selectedName);
        }
        else if (e.getSource() == okButton)
        {
            Vector sortByColumns = new Vector();
            // isAsc[i] and sortByColumns entry i describe the same sort key, in priority order. An
            // entry without a suffix is treated as ascending.
            boolean isAsc[] = new boolean[selectedName.size()];
            for(int i=0;i<selectedName.size();i++)
            {
            	String columnName = (String)selectedName.elementAt(i);
            	if(columnName.endsWith(" ASC"))
            	{
            		sortByColumns.addElement(columnName.substring(0,columnName.length()-4));
            		isAsc[i] = true;
            	}
            	else if(columnName.endsWith(" DESC"))
            	{
            		sortByColumns.addElement(columnName.substring(0,columnName.length()-5));
            		isAsc[i] = false;
            	}
            	else
            	{
            		sortByColumns.addElement(columnName);
            		isAsc[i] = true;
            	}
            }            
            Report report = reportMain.previewPanel.viewer.getReportCanvas().getReport();           
            ReportTable table = report.getReportTables().elementAt(0);
            // An entry whose name matches no column keeps the default 0 and so sorts on the first
            // column.
            int colIndex[] = new int[selectedName.size()];
            for (int j=0; j<sortByColumns.size(); j++)
            {
                String sortBy = (String)sortByColumns.elementAt(j);
                for (int i=0; i<table.getColumnCount(); i++)
                {
                    ReportColumn reportcolumn = table.getColumn(i);
                    // A name can match either the column header text or the colInfo name, because
                    // type 2 reports list the colInfo names instead of the headers.
                    if (sortBy.equals(reportcolumn.getText()) ||
                    		sortBy.equals(report.colInfo[i].getName()))
                    {                    	
                        colIndex[j] = i;                       
                        break;
                    }
                }
            }
            // The preview table is re-indexed by the chosen keys and then repainted. The report
            // itself is not otherwise changed.
            table.createIndexArray(colIndex, 0, isAsc, report, 0);
            reportMain.previewPanel.viewer.getReportCanvas().setRepaint(report);
            
            dispose();
            setVisible(false);
        }
        else if ( e.getSource() == cancelButton )
        {
        	dispose();
			setVisible(false);
        }       
    }
    
    /**
     * 	This method appends " ASC" at the end of the given name and returns it.
     * 		If " DESC" is already present at the end, it is replaced with
     * 		" ASC"; the name is returned unchanged if " ASC" is already present.
     *  
     *  @param	name	- The name of the column to be modified
     *  
     *  @return	the name of the column with " ASC" at the end.
     */
    private String setAscending(String name)
    {
    	// The suffix is swapped rather than added again. For example, "Qty DESC" becomes "Qty
    	// ASC", and "Qty ASC" stays "Qty ASC".
    	if(name.endsWith(" ASC"))
    		return name;
    	if(name.endsWith(" DESC"))
    		return name.substring(0,name.length()-5)+" ASC";
    	return name+" ASC";
    }
    
    /**
     * 	This method appends " DESC" at the end of the given name and returns it.
     * 		If " ASC" is already present at the end, it is replaced with
     * 		" DESC"; the name is returned unchanged if " DESC" is already present.
     *  
     *  @param	name	- The name of the column to be modified
     *  
     *  @return	the name of the column with " DESC" at the end.
     */
    private String setDescending(String name)
    {
    	if(name.endsWith(" DESC"))
    		return name;
    	// The reverse case: "Qty ASC" becomes "Qty DESC", since " ASC" is 4 characters long.
    	if(name.endsWith(" ASC"))
    		return name.substring(0,name.length()-4)+" DESC";
    	return name + " DESC"; 
    }

}
