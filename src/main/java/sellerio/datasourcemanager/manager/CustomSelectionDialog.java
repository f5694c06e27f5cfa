/*
 * Shows a modal dialog for building a list of selection choices for a query parameter, from typed
 * text or from the distinct values of a chosen column. One of three constructors fixes the source:
 * a query file, an XML query or a SalesForce query, and exactly one of the three info fields is
 * set. The constructor only builds and positions the dialog; the caller shows it, and because it
 * is modal the caller then reads isModified, getSelectedValues and getSQLType. The data type combo
 * and the selected list are linked: once choices exist, the column list is filtered to that type,
 * and changing the type clears the choices after a confirmation.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.paramquery.AvailColumn;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;

public class CustomSelectionDialog extends JDialog implements ActionListener,ItemListener
{
	/**
	 * Holds AvailColumn objects whose complete names fill the column combo; it stays empty for the
	 * XML constructor, and a null argument keeps this empty default.
	 */
	private Vector availColumn=new Vector();
	private JRadioButton textButton, columnButton;
	private JButton addButton,removeButton, okButton, cancelButton;
	private JButton upButton, downButton;
	private JTextField textValues;	
	private JComboBox columnChoices,typeChoices;
	private JList columnValues, selectedValues;
	/**
	 * Exactly one of these three is non-null, and every branch on the source tests them; "query
	 * file and SalesForce both null" is how the code detects the XML source.
	 */
	private QueryFileInfo queryFileInfo=null;
	private XMLFileQueryInfo xmlQueryInfo=null;
	private SalesForceQueryFileInfo sfQueryInfo=null;
	
	/**
	 * Index of the data type that has been accepted; itemStateChanged compares new selections with
	 * it and reverts the combo to it when the user declines.
	 */
	private int curTypeChoicesIndex=-1;
	/**
	 * Set only by the OK button, so Cancel or closing the window leaves it false.
	 */
	private boolean modified=false;
	/**
	 * Guards itemStateChanged against re-entry, because its own setSelectedIndex calls fire
	 * further item events.
	 */
	private boolean inProcess=false;
	/**
	 * Remember a declined type change as the pair of old and new indexes, so that the same change
	 * arriving again is reverted without asking.
	 */
	private boolean pressNo=false;
	private int lastSelectedIndex=-1;
	private int lastCurIndex=-1;
	
	/**
	 * Builds the dialog for a query file; the existing values go straight into the selected list
	 * without type conversion.
	 */
	public CustomSelectionDialog(JDialog parent,QueryFileInfo qfi,Vector availColumn,int sqlType,Vector existingValues)
	{
		super(parent,true);		
		queryFileInfo = qfi;
		if(availColumn!=null)
	 	 this.availColumn=availColumn;
		init(sqlType,existingValues);
	 	setPosition();
	}	
	
	public CustomSelectionDialog(JDialog parent,XMLFileQueryInfo queryInfo,int sqlType,Vector existingValues)
	{
		super(parent,true);
		this.xmlQueryInfo=queryInfo;
		init(sqlType,existingValues);
	 	setPosition();		
	}
	
	public CustomSelectionDialog(JDialog parent,SalesForceQueryFileInfo sfQueryInfo,Vector availColumn,int sqlType,Vector existingValues)
	{
		super(parent,true);
		this.sfQueryInfo=sfQueryInfo;
		if(availColumn!=null)
		 this.availColumn=availColumn;
		init(sqlType,existingValues);
	 	setPosition();		
	}
	
	/**
	 * pack must run before centering, so that the size used by setLocationRelativeTo is the final
	 * one.
	 */
	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}	

	/**
	 * Lays out a five-column grid: column 0 holds indents, column 1 the inputs, column 2 the Add
	 * and Remove buttons, column 3 the selected list and column 4 the arrow buttons. The single
	 * GridBagConstraints object is reused, so every field changed for one component carries over
	 * to the next unless it is reset, as with gridheight and fill below.
	 */
	private void init(int sqlType,Vector existingValues)
	{
		setBackground(Color.lightGray);
		this.setTitle(LanguageEncoder.getText("Setup Custom Selection Choices"));

		JPanel contentPane=new JPanel();				
		contentPane.setBorder(new TitledBorder(LanguageEncoder.getText("Build Selections")));				
		GridBagLayout gbl=new GridBagLayout();
		GridBagConstraints gbc=new GridBagConstraints();
		contentPane.setLayout(gbl);
		
		//top half
		ButtonGroup group=new ButtonGroup();		
		textButton=new JRadioButton(LanguageEncoder.getText("Enter values as text"));
		group.add(textButton);
		textButton.addActionListener(this);
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.gridwidth=2;
		gbc.insets=new Insets(0,5,0,0);
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		gbl.setConstraints(textButton, gbc);
		contentPane.add(textButton);
		
		// A fixed 50 by 5 filler indents the text field under its radio button.
		Dimension dim=new Dimension(50,5);
		Box.Filler filler=new Box.Filler(dim, dim, dim);
		gbc.gridy=1;
		gbc.gridwidth=1;
		gbc.insets=new Insets(0,0,0,0);
		gbl.setConstraints(filler,gbc);
		contentPane.add(filler);
		
		textValues=new JTextField();
		textValues.addActionListener(this);
		gbc.gridx=1;
		gbc.weightx=1;
		gbc.insets=new Insets(0,0,5,0);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(textValues,gbc);
		contentPane.add(textValues);
				
		columnButton=new JRadioButton(LanguageEncoder.getText("Choose values from column"));
		group.add(columnButton);
		columnButton.addActionListener(this);
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.gridwidth=2;
		gbc.weightx=0;
		gbc.insets=new Insets(5,5,0,0);
		gbc.anchor=GridBagConstraints.SOUTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbl.setConstraints(columnButton,gbc);
		contentPane.add(columnButton);
		
		filler=new Box.Filler(dim, dim, dim);
		gbc.gridy=3;
		gbc.gridwidth=1;
		gbc.gridheight=2;
		gbc.insets=new Insets(0,0,0,0);
		gbl.setConstraints(filler,gbc);
		contentPane.add(filler);
	
		columnChoices=new JComboBox();

		// Fills the combo with every column, unfiltered; updateColumnChoice narrows it later.
		if(queryFileInfo==null&&sfQueryInfo==null)
		{			
			XMLFieldInfo[] fieldInfo=xmlQueryInfo.getConditionInfo();			
			for(int i=0;i<fieldInfo.length;i++)
			 columnChoices.addItem(fieldInfo[i].getColumnName());		
		}else
		{			
			for(int i=0;i<availColumn.size();i++)
		 	 columnChoices.addItem(getAvailColumn(i).getCompleteName());
		}			
		
		gbc.gridx=1;
		gbc.gridheight=1;
		gbc.weightx=1;
		gbc.insets=new Insets(0,0,5,0);
		gbc.anchor=GridBagConstraints.NORTHWEST;
		gbc.fill=GridBagConstraints.HORIZONTAL;
		gbl.setConstraints(columnChoices,gbc);
		contentPane.add(columnChoices);	
		// The listener is added after the items, so filling the combo does not start
		// doSelectColumn.
		columnChoices.addActionListener(this);		
		
		// A double click on a distinct value adds it, the same as pressing Add.
		columnValues=new JList(new DefaultListModel());
		JScrollPane scroll=new JScrollPane();
		dim=scroll.getPreferredSize();
		dim.width=200;dim.height=100;
		scroll.setPreferredSize(dim);
		scroll.getViewport().setView(columnValues);
		columnValues.addMouseListener(new MouseAdapter(){
			
			public void mouseClicked(MouseEvent event)
			{
			  if(event.getClickCount()==2) doAdd();
			}
		});	
		gbc.gridy=4;
		gbc.weighty=1;
		gbc.insets=new Insets(0,0,5,0);
		gbc.fill=GridBagConstraints.BOTH;
		gbl.setConstraints(scroll,gbc);
		contentPane.add(scroll);
		
		//middle panel		
		addButton=new JButton(LanguageEncoder.getText("ADD >>"));
		addButton.addActionListener(this);
		gbc.gridx=2;
		gbc.gridy=1;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.insets=new Insets(5,10,5,10);			
		gbl.setConstraints(addButton,gbc);
		contentPane.add(addButton);
		
		removeButton=new JButton(LanguageEncoder.getText("<< REMOVE"));
		removeButton.addActionListener(this);
		gbc.gridy=2;
		gbl.setConstraints(removeButton,gbc);
		contentPane.add(removeButton);
				
		selectedValues=new JList(new DefaultListModel());
		scroll=new JScrollPane();
		dim=scroll.getPreferredSize();
		dim.width=200;
		scroll.setPreferredSize(dim);
		scroll.getViewport().setView(selectedValues);
		// A double click on a chosen value removes it, the same as pressing Remove.
		selectedValues.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent event){
				if(event.getClickCount()==2)doRemove();
			}
		});
		gbc.gridx=3;
		gbc.gridy=1;
		gbc.weightx=1;
		// The selected list spans rows 1 to 4, beside the Add, Remove and column widgets.
		gbc.gridheight=4;
		gbc.insets=new Insets(0,0,5,0);
		gbl.setConstraints(scroll,gbc);
		contentPane.add(scroll);

		// Null entries are skipped; other entries are kept as given, not checked against the data
		// type.
		if(existingValues!=null&&existingValues.size()>0)
		{	
			DefaultListModel listModel=(DefaultListModel)(selectedValues.getModel());			
			for(int i=0;i<existingValues.size();i++)
			{
			  if(existingValues.elementAt(i)!=null)  
			   listModel.addElement(existingValues.elementAt(i));
			}
		}
		
		JLabel label=new JLabel(LanguageEncoder.getText("Selection Choices:"));
		gbc.gridy=0;
		gbc.gridheight=1;
		gbc.insets=new Insets(0,0,0,0);
		gbc.anchor=GridBagConstraints.SOUTHWEST;
		gbc.fill=GridBagConstraints.NONE;
		gbl.setConstraints(label,gbc);
		contentPane.add(label);
	
		
		//right panel
		gbc.gridx=4;
		gbc.gridy=2;
		gbc.gridheight=2;
		gbc.weightx=0;
		gbc.insets=new Insets(5,5,5,5);
		gbc.anchor=GridBagConstraints.SOUTH;
		// The up and down buttons share a margin trimmed to 2 pixels left and right to keep them
		// narrow around the 16 pixel arrow icon.
		upButton=new JButton(new ArrowIcon(true));
     	Insets margin=upButton.getMargin();
     	margin.left=2;
     	margin.right=2;
     	upButton.setMargin(margin);
      	upButton.addActionListener(this);
		gbl.setConstraints(upButton,gbc);
		contentPane.add(upButton);
		
		gbc.gridy=4;
    gbc.gridheight=1;
		gbc.anchor=GridBagConstraints.NORTH;
		downButton=new JButton(new ArrowIcon(false));
     	margin=downButton.getMargin();
     	margin.left=2;
     	margin.right=2;
     	downButton.setMargin(margin);
      	downButton.addActionListener(this);
		gbl.setConstraints(downButton,gbc);
		contentPane.add(downButton);


		//bottom pane
		JPanel bottomPanel=new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		JPanel leftPanel=new JPanel();
		leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		leftPanel.add(new JLabel("Data Type:"));
		
		typeChoices=new JComboBox();
		// Each branch fills the combo from the type table for its source, then selects the entry
		// matching sqlType; if several match, the last one wins, and if none match the prior
		// default stays.
		if(queryFileInfo!=null)
		{						
			for(int i=0;i<INParametersDialog.choiceMapToType.length;i++)
		 	 typeChoices.addItem(DataType.getTypeName(INParametersDialog.choiceMapToType[i]));			
			// Default selection for the query file source when sqlType matches no table entry.
			typeChoices.setSelectedIndex(11);
			for(int i=0;i<INParametersDialog.choiceMapToType.length;i++)
			{
			 if(sqlType==INParametersDialog.choiceMapToType[i])
			 	typeChoices.setSelectedIndex(i);
			}			
		}else if(xmlQueryInfo!=null)
		{			
			// For XML the entries are type names, and DataType.findType turns each back into a
			// code for the comparison.
			for(int i=0;i<XMLParametersDialog.XMLDataType.length;i++)								
			 typeChoices.addItem(XMLParametersDialog.XMLDataType[i]);

			for(int i=0;i<XMLParametersDialog.XMLDataType.length;i++)
			{
			  if(sqlType==DataType.findType(XMLParametersDialog.XMLDataType[i]))
			  	typeChoices.setSelectedIndex(i);
			}
		}else
		{			
			for(int i=0;i<SalesForceParametersDialog.choiceMapToType.length;i++)
		 	 typeChoices.addItem(DataType.getTypeName(SalesForceParametersDialog.choiceMapToType[i]));			
			typeChoices.setSelectedIndex(0);
			for(int i=0;i<SalesForceParametersDialog.choiceMapToType.length;i++)
			{
			 if(sqlType==SalesForceParametersDialog.choiceMapToType[i])
			 	typeChoices.setSelectedIndex(i);
			}	
		}
		leftPanel.add(typeChoices);
		// The item listener is attached only after the initial selection, so setting it up does
		// not trigger the confirmation prompt.
		typeChoices.addItemListener(this);
		curTypeChoicesIndex=typeChoices.getSelectedIndex();
			
		JPanel rightPanel=new JPanel();
		rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton=new JButton(LanguageEncoder.getText("OK"));
		cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		rightPanel.add(okButton);
		rightPanel.add(cancelButton);

		bottomPanel.add(leftPanel,BorderLayout.CENTER);
		bottomPanel.add(rightPanel,BorderLayout.EAST);
	    
		JPanel realContentPane=(JPanel)getContentPane();		
		realContentPane.setLayout(new BorderLayout());
		realContentPane.add(contentPane,BorderLayout.CENTER);
		realContentPane.add(bottomPanel,BorderLayout.SOUTH);
		
		// setSelected does not fire an ActionEvent, so the column widgets are disabled by the
		// explicit setButtonsEnabled call that follows.
		textButton.setSelected(true);		
		setButtonsEnabled();
	}
	
	/**
	 * Dispatches every button, the text field's Enter key and the column combo by source, then
	 * always re-syncs which input widgets are enabled.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==textButton)
		{			
			if(textButton.isSelected())
			 columnValues.clearSelection();
		}else if(e.getSource()==columnButton)
		{	
			// Choosing column mode loads the column's distinct values immediately.
			if(columnButton.isSelected()) doSelectColumn();			
		}else if(e.getSource()==addButton||e.getSource()==textValues)
		{						
			doAdd();
		}else if(e.getSource()==removeButton)
		{
			doRemove();
		}else if(e.getSource()==columnChoices)
		{
			doSelectColumn();
		}else if(e.getSource()==okButton)
		{
			modified=true;
			setVisible(false);
			dispose();
		}else if(e.getSource()==cancelButton)
		{
			setVisible(false);
			dispose();
		}else if(e.getSource()==upButton)
		{
			doMoveUp();
		}else if(e.getSource()==downButton)
		{
			doMoveDown();
		}
		setButtonsEnabled();
	}
	
	/**
	 * True only when the dialog was closed with OK.
	 */
	public boolean isModified()
	{
		return modified;
	}
	
	/**
	 * Returns -1 while no choice has been added, so the data type is still free; otherwise returns
	 * the mapped code of the chosen type, which other methods use to filter columns and convert
	 * values.
	 */
	public int getCurrentType()
	{
		if(selectedValues.getModel().getSize()>0)		 
		{
		  return DataType.mapType(getSQLType());
		}else return -1;
	}
	
	/**
	 * Rebuilds the column combo; its action listeners are detached while the items and selection
	 * change, otherwise each change would re-enter doSelectColumn through actionPerformed. With
	 * type -1 every column is listed; otherwise only columns whose mapped type equals type are
	 * listed. The previous selection is restored if that item is still present.
	 */
	private void updateColumnChoice(int type)
	{		
		ActionListener[] listeners=columnChoices.getActionListeners();
		for(int i=0;i<listeners.length;i++)
		{
		  columnChoices.removeActionListener(listeners[i]);
		}
		Object selectedItem=columnChoices.getSelectedItem();
			
		columnChoices.removeAllItems();
		if(type==-1)
		{
			if(queryFileInfo==null&&sfQueryInfo==null)
            {          
            	XMLFieldInfo[] fieldInfo=xmlQueryInfo.getConditionInfo();        
            	for(int i=0;i<fieldInfo.length;i++)                                                 
             	 columnChoices.addItem(fieldInfo[i].getColumnName());   
			}else
			{			
				for(int i=0;i<availColumn.size();i++)
				 columnChoices.addItem(getAvailColumn(i).getCompleteName());
			}			
		}else if(queryFileInfo==null&&sfQueryInfo==null)
		{			  
		    XMLFieldInfo[] fieldInfo=xmlQueryInfo.getConditionInfo();        
		     for(int i=0;i<fieldInfo.length;i++)                
		     {                                
       			// XML fields carry a type name, so it is turned into a code with findType before
       			// mapping, to compare like with like.
       			if(DataType.mapType(DataType.findType(fieldInfo[i].getDataType()))==type)
        			columnChoices.addItem(fieldInfo[i].getColumnName());
			 }
		}else
		{			
			for(int i=0;i<availColumn.size();i++)
			{
			 if(DataType.mapType(getAvailColumn(i).getSqlType())==type)
			  columnChoices.addItem(getAvailColumn(i).getCompleteName());
			}
		}
		
		columnChoices.setSelectedItem(selectedItem);											
		for(int i=0;i<listeners.length;i++)
		{
			columnChoices.addActionListener(listeners[i]);
		}
	}
	
	/**
	 * Does nothing unless column mode is on. While no choices exist (type -1), the data type is
	 * taken from the selected column through setTypeChoice. The column's distinct values are then
	 * fetched from the active source and shown as strings, with nulls dropped. If the fetch fails
	 * for the query file or XML source, the list ends up empty.
	 */
	private void doSelectColumn()
	{
		if(!columnButton.isSelected()) {
			return;
		}	
		
		int cType = getCurrentType();
		updateColumnChoice(cType);
		Object item=columnChoices.getSelectedItem();
		if(item!=null)
		{
		  boolean success=true;
		  if(cType==-1)
		  {
			 success=setTypeChoice();
		  }
		  
		  Vector distinctValue=new Vector();		  
		  if(queryFileInfo!=null)
		  {
		   AvailColumn column=getAvailColumn(item.toString());
 		   try
 		   {
			 // An exception here is swallowed, leaving distinctValue as the empty Vector created
			 // above.
			 distinctValue=QueryParser.getDistinctValues(queryFileInfo,column.getTableName(),column.getColumnName());
		 	}catch(Exception e){};
		  }else if(xmlQueryInfo!=null)
		  {		  	
		  	try
		  	{
		  		distinctValue=QueryParser.getDistinctValues(xmlQueryInfo,item.toString());
		  	}catch(Exception ex)
		  	{ex.printStackTrace();}
		  }else
		  {
		    AvailColumn column=getAvailColumn(item.toString());		    
		    distinctValue=sfQueryInfo.getDistinctValues(column.getTableName(),column.getColumnName());
		  }	
		  
		  DefaultListModel listModel=(DefaultListModel)columnValues.getModel();
          listModel.removeAllElements();
		  int size=distinctValue.size();
		  for(int i=0;i<size;i++)
		  {
		  	if(distinctValue.elementAt(i)!=null)
		    listModel.addElement(distinctValue.elementAt(i).toString());
		  }
		  // The distinct-value list is disabled when no data type entry matched the column.
		  if(success)
		  columnValues.setEnabled(true);
		  else columnValues.setEnabled(false);
		  columnValues.validate();
		  columnValues.repaint();	
		}
	}

	/**
	 * Collects the candidate values: every highlighted distinct value in column mode, or the whole
	 * text field in text mode, where the field is cleared even if conversion later fails. Each
	 * value is converted with DataType.createObject to the mapped type. A value equal to one
	 * already listed is skipped, and a failed conversion only sets the warning flag, so the other
	 * values are still added.
	 */
	private void doAdd()
	{
		int dataType=DataType.mapType(getSQLType());
		String[] values=null;		
		if(columnButton.isSelected())
		{				
		  Object[] selected=columnValues.getSelectedValues();
		  values=new String[selected.length];

		  for(int i=0;i<values.length;i++)
			 values[i]=selected[i].toString();
		}
		else if(!textValues.getText().equals(""))
		{
			values=new String[1];
			values[0]=textValues.getText();
			textValues.setText("");
		}

		// Nothing to add: text mode with an empty field.
		if(values==null) {
			return;
		}	

		boolean error=false;
		boolean added=false;
		DefaultListModel listModel=(DefaultListModel)selectedValues.getModel();
		for(String value : values)
		{
		  try
		  {
			Object obj=DataType.createObject(value,dataType);
			if(!listModel.contains(obj))
				listModel.addElement(obj);
			// Set after a duplicate as well, so the list is refreshed whenever any value
			// converted.
			added=true;	
		 }catch(Exception ex)
		 {error=true;}		 
		}//for
		
		if(added)
		{
			setButtonsEnabled();
			selectedValues.validate();
			selectedValues.repaint();		
		}
		if(error)
		{
		 	String typename=DataType.getTypeName(getSQLType());
		 	// Mapped type 10 gets the wording that asks for one value at a time, instead of the
		 	// general mismatch message.
		 	if(dataType!=10)
		 	{
		 	 	new JMessageDialog(this,LanguageEncoder.getText("Warning"),		 		
		 		LanguageEncoder.getText("One or more values do not match the '")+typename+
				LanguageEncoder.getText("' data type."));
			}else
			{
		    	new JMessageDialog(this,LanguageEncoder.getText("Warning"),				
		    	LanguageEncoder.getText("The value does not match the '")+typename+
			 	LanguageEncoder.getText("' data type. \n Please enter one value at a time for the '")+
			 	typename+LanguageEncoder.getText("' data type."));
			}
		}

		// The first value that is added fixes the type, so from then on the column combo only
		// offers columns of that type.
		int currentType=getCurrentType();	 
		if(currentType!=-1) updateColumnChoice(currentType);	
	}
	
	/**
	 * Removes from the highest selected index down, so earlier removals do not shift the indexes
	 * still waiting. Removing the last choice frees the type again, and doSelectColumn reloads the
	 * full column list.
	 */
	private void doRemove()
	{
		int[] selected=selectedValues.getSelectedIndices();
		DefaultListModel listModel=(DefaultListModel)selectedValues.getModel();
		for(int i=selected.length-1;i>=0;i--)
		  listModel.removeElementAt(selected[i]);
		setButtonsEnabled();
		if(listModel.getSize()==0) doSelectColumn();
		
		selectedValues.validate();
		selectedValues.repaint();
	}

	/**
	 * Handles a data type change, using inProcess to ignore the events its own setSelectedIndex
	 * calls fire. When choices exist or column mode is on, it asks for confirmation. Any answer
	 * other than 4 reverts the combo and records the declined pair. On confirmation the choices
	 * are cleared and the new index becomes current.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if(e.getSource()!=typeChoices) return;
		if(inProcess) return;
		
		inProcess=true;		
		int selectedIndex=typeChoices.getSelectedIndex();
		// the user declined this same change before; keep the current type
		if(pressNo)
		{
		  if(curTypeChoicesIndex==lastCurIndex&&lastSelectedIndex==selectedIndex)
		  {
		  	typeChoices.setSelectedIndex(curTypeChoicesIndex);
		  	inProcess=false;
		  	return;
		  }
		}
		pressNo=false; lastSelectedIndex=-1; lastCurIndex=-1;
		if(selectedIndex==curTypeChoicesIndex) {
			inProcess=false;
			return;
		}
			

		if(selectedValues.getModel().getSize()>0||
		   columnButton.isSelected())
		{
			JMessageDialog msgDialog=new JMessageDialog(this,"Question",				
			LanguageEncoder.getText("All the selection choices will be removed. Do you want to continue to change data type?"),
			2);
			int response=msgDialog.getResponse();
			if(response!=4)
			{
			 	pressNo=true;
			 	lastSelectedIndex=selectedIndex;
			 	lastCurIndex=curTypeChoicesIndex;
			 	typeChoices.setSelectedIndex(curTypeChoicesIndex);
			 	inProcess=false;
			 	return;
			}
			DefaultListModel listModel=(DefaultListModel)selectedValues.getModel();
			listModel.removeAllElements();
		}
		
		
	  	curTypeChoicesIndex=selectedIndex;
		inProcess=false;		
	}
	

	/**
	 * Text mode enables only the text field; column mode enables only the column combo and
	 * distinct-value list.
	 */
	private void setButtonsEnabled()
	{		
		if(textButton.isSelected())
		{
		  columnChoices.setEnabled(false);
		  columnValues.setEnabled(false);
		  textValues.setEnabled(true);
		}else
		{
			textValues.setEnabled(false);
			columnChoices.setEnabled(true);
			columnValues.setEnabled(true);
		}
	}
	
	private AvailColumn getAvailColumn(int index)
	{
		return (AvailColumn)availColumn.elementAt(index);
	}
	
	/**
	 * Linear search by complete name; returns null when no column matches.
	 */
	private AvailColumn getAvailColumn(String name)
	{	
		for(int i=0;i<availColumn.size();i++)
		{
			if(((AvailColumn)availColumn.elementAt(i)).getCompleteName().equals(name))
			 return (AvailColumn)availColumn.elementAt(i);
		}
		return null;
	}	


	/**
	 * Selects the data type entry that matches the selected column's type and returns true, or
	 * returns false and leaves the type unchanged when no entry matches. The column combo index is
	 * used directly as an index into availColumn or the XML condition array, which holds only
	 * while the combo is unfiltered, the case in which doSelectColumn calls this.
	 */
	private boolean setTypeChoice()
	{	
		int index=columnChoices.getSelectedIndex();
		int willSelectIndex=-1;
		if(queryFileInfo!=null)
		{		
		 AvailColumn column=getAvailColumn(index);
		 for(int i=0;i<INParametersDialog.choiceMapToType.length;i++)
		 {
		  if(column.getSqlType()==INParametersDialog.choiceMapToType[i])
		  {
		  	willSelectIndex=i;
		  } 
		 }
		}else if(xmlQueryInfo!=null)
		{
		    String datatype=xmlQueryInfo.getConditionInfo()[index].getDataType();
		    for(int i=0;i<XMLParametersDialog.XMLDataType.length;i++)
		    {
		   	  if(datatype.equals(XMLParametersDialog.XMLDataType[i]))
		   	   willSelectIndex=i;
		    }
		}else
		{
		  AvailColumn column=getAvailColumn(index);
		  for(int i=0;i<SalesForceParametersDialog.choiceMapToType.length;i++)
		  {
		    if(column.getSqlType()==SalesForceParametersDialog.choiceMapToType[i])
		    	willSelectIndex=i;
		    	
		  }
		}	
		if(willSelectIndex>=0)
		{
		  typeChoices.setSelectedIndex(willSelectIndex);
		  return true;
		}else
		 return false;		  	
	}
		
	/**
	 * Turns the selected combo index back into a type code through the same table that filled the
	 * combo for the active source.
	 */
	public int getSQLType()
	{
		if(queryFileInfo != null)
		{
		  return INParametersDialog.choiceMapToType[typeChoices.getSelectedIndex()];
		}
		else if(xmlQueryInfo != null)
		{
			return DataType.findType(XMLParametersDialog.XMLDataType[typeChoices.getSelectedIndex()]);
		}else
		{
			return SalesForceParametersDialog.choiceMapToType[typeChoices.getSelectedIndex()];
		}
	}

	/**
	 * Returns a new Vector of the chosen values in list order, so later changes to the list do not
	 * reach the caller's copy.
	 */
	public Vector getSelectedValues()
	{
		Vector ret=new Vector();
		DefaultListModel listModel=(DefaultListModel)selectedValues.getModel();
		for(int i=0;i<listModel.getSize();i++)
		{
			ret.addElement(listModel.elementAt(i));
		}	
		return ret;
	}
	
	/**
	 * Paints a filled triangle in a 16 by 15 icon, pointing up or down, black when its button is
	 * enabled and gray when disabled.
	 */
	private class ArrowIcon implements Icon
  	{
     private boolean up;

     public ArrowIcon(boolean u) { up=u;}

     public int getIconHeight() { return 15;}
     public int getIconWidth() { return 16;}

     public void paintIcon(Component c, Graphics g, int x, int y)
     {
       if(c.isEnabled()) 
         g.setColor(Color.black);
       else
         g.setColor(Color.gray);

       if(up) 
         g.fillPolygon(new int[] { x+2,x+14, x+8 },
                       new int[] {  y+14,  y+14, y+2  },                              
                       3);
       else
         g.fillPolygon(new int[] { x+2,x+14, x+8 },
                       new int[] {  y+2,  y+2, y+13  },                              
                       3);
     }
  	}

	/**
	 * Moves the selected values so that the block starts one place above the first selected index,
	 * or at 0. Values are removed from the highest index down, which gathers them in reverse, and
	 * each is then inserted at the same index, which restores their order. Example: indices 2 and
	 * 3 holding c and d; d then c are removed, then d and c are each inserted at 1, giving c, d at
	 * 1 and 2, which are reselected.
	 */
	private void doMoveUp()
	{
		int[] indices=selectedValues.getSelectedIndices();
		if ((indices==null)||(indices.length==0))
			return;
		int insertIndex=indices[0]-1;
		if (insertIndex<0) 
			insertIndex=0;
		DefaultListModel listModel=(DefaultListModel)selectedValues.getModel();
		Vector movingObjs=new Vector();
		for (int i=indices.length-1; i>=0; i--)
			movingObjs.add(listModel.remove(indices[i]));
		for (int i=0;i<movingObjs.size();i++)
			listModel.add(insertIndex,movingObjs.elementAt(i));			
		selectedValues.setSelectionInterval(insertIndex,insertIndex+indices.length-1);
	}

	/**
	 * Moves the selected block down one place, at most to the end. Example with 5 items and
	 * indices 1 and 2: insertIndex is 2 + 2 = 4, not above 5, minus 2 gives 2. After the removals
	 * 3 items remain, and the block is inserted at 2, taking indexes 2 and 3. With indices 3 and
	 * 4, insertIndex 6 is capped at 5 and then becomes 3, so the block stays at the end.
	 */
	private void doMoveDown()
	{
		int[] indices=selectedValues.getSelectedIndices();
		if ((indices==null)||(indices.length==0))
			return;
		DefaultListModel listModel=(DefaultListModel)selectedValues.getModel();
		int insertIndex=indices[indices.length-1]+2;
		if (insertIndex>listModel.getSize()) insertIndex=listModel.getSize();
		insertIndex=insertIndex-indices.length;
		Vector movingObjs=new Vector();
		for (int i=indices.length-1; i>=0; i--)
			movingObjs.add(listModel.remove(indices[i]));
		for (int i=0;i<movingObjs.size();i++)
			listModel.add(insertIndex,movingObjs.elementAt(i));			
		selectedValues.setSelectionInterval(insertIndex,insertIndex+indices.length-1);
	}
}
