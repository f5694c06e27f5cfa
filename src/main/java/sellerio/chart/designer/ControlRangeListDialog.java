/*
 * Modal dialog for inserting, editing and removing the chart's control ranges, with their titles
 * shown in a single-selection list. The constructor takes a shallow Vector clone of the chart's
 * control-range list as saveList. It keeps list, the vector read from the chart, in step with
 * listModel, so index i in one always matches index i in the other. Add, Edit and Remove go
 * through actionPerformed to helpers, and enableButtons runs again after each change and on every
 * selection event. OK hands list back to the chart with setValues, while Cancel and closing the
 * window hand back saveList instead.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.ControlRange;

public class ControlRangeListDialog
	extends QbDialog
	implements ListSelectionListener
{
	private final static Logger LOGGER = Logger.getLogger( ControlRangeListDialog.class.getName() );

	ChartMain chartmain;
	JList datalist;
	DefaultListModel listModel;
	JButton
		editButton,
		addButton,
		removeButton,
		butcancel,butOK;

	Chart chart;
	/**
	 * Working vector read from the chart; every insert, replace or remove on it is made at the
	 * same index in listModel.
	 */
	Vector<ControlRange> list;
	/**
	 * Snapshot taken when the dialog opens, so Cancel or closing the window can restore the
	 * original entries even after list has been changed.
	 */
	Vector<ControlRange> saveList;
	/**
	 * Fixed dialog size in pixels; the constructor also uses it to centre the dialog on the
	 * screen.
	 */
	static final short width = 225;
	static final short height = 275;
	/**
	 * Raised to true while an action or window-close handler runs and lowered when the handler
	 * finishes.
	 */
	boolean inProcess=false;

public ControlRangeListDialog(ChartMain frame, ControlRange controlRange) {
	super(frame,LanguageEncoder.getText( "Control Area Options" ),true);

	chartmain=frame;
	chart=chartmain.chart;
	setBackground(Color.lightGray);

	JPanel orderpanel;
	orderpanel=new BorderPanel(LanguageEncoder.getText("Control Range List"));

	//List
	listModel=new DefaultListModel();
	list=chart.getControlRangeList();
	// A copy rather than a second reference, because later edits go into list and Cancel must
	// still have the opening entries to give back.
	saveList=(Vector)chart.getControlRangeList().clone();
	// Titles are added in list order, which sets up the index match between listModel and list.
	for(int j=0;j<list.size();j++)
		listModel.addElement(list.get(j).getTitle());
	datalist=new JList(listModel);
    datalist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	editButton=new JButton(LanguageEncoder.getText("Edit"));
	addButton=new JButton(LanguageEncoder.getText( "Insert" ));
	removeButton=new JButton(LanguageEncoder.getText("Remove"));
	// A first guess from the list size only; enableButtons at the end of the constructor also
	// takes the selection into account.
	editButton.setEnabled(list.size()>0);
	removeButton.setEnabled(list.size()>0);
	editButton.addActionListener(this);
	removeButton.addActionListener(this);
	addButton.addActionListener(this);

	orderpanel.setLayout(new BorderLayout());
	JScrollPane scrollPane = new JScrollPane(datalist);
	orderpanel.add("Center",scrollPane);

	JPanel spanel=new JPanel();
	spanel.setLayout(new GridLayout(3,1));
	spanel.add(addButton);
	spanel.add(editButton);
	spanel.add(removeButton);
	JPanel bpanel=new JPanel();
	bpanel.setLayout(new BorderLayout());
	bpanel.add("North",spanel);
	bpanel.add("West",new JLabel("  "));
	orderpanel.add("East",bpanel);

	JPanel buttonPanel=new JPanel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	butcancel=new JButton(LanguageEncoder.getText("Cancel"));
	butOK=new JButton(LanguageEncoder.getText("OK" ));
	butcancel.addActionListener(this);
	butOK.addActionListener(this);
	buttonPanel.add(butOK);
	buttonPanel.add(butcancel);

	JPanel cop=(JPanel)getContentPane();
	cop.setLayout(new BorderLayout());
	cop.add("South",buttonPanel);
	cop.add("Center",orderpanel);

	Dimension screensize=getToolkit().getScreenSize();
	datalist.addListSelectionListener(this);

	enableButtons();

	// Centres the fixed-size dialog, e.g. on a 1920x1080 screen x = (1920-225)/2 = 847 and y =
	// (1080-275)/2 = 402.
	setBounds((screensize.width-width)/2,(screensize.height-height)/2,
		width,height);

	show( controlRange );
}

	private void show(ControlRange controlRange)
	{
		int currentRecord=-1;

		// indexOf matches by equals, so a null range or one not in the list leaves nothing
		// selected, which keeps Edit and Remove disabled.
		if( controlRange==null || (currentRecord=list.indexOf( controlRange ))<0 )
			datalist.clearSelection();
		else
		{
			datalist.setSelectedIndex( currentRecord );

		}
	}

	public void valueChanged(ListSelectionEvent e)
		{ enableButtons(); }

    /**
     * Edit and Remove are enabled only when the list is non-empty and a row is selected; editItem
     * depends on this to get a valid index.
     */
    private void enableButtons()
	{
		if( list.size()==0 )
		{
			editButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
		else
		{
			editButton.setEnabled(datalist.getSelectedIndex()>=0);
			removeButton.setEnabled(datalist.getSelectedIndex()>=0);
		}
	}

	private void insertItem()
	{
		// Passing null asks the dialog for a new range. A null result from getControlRange leaves
		// both the list and the model unchanged.
		ControlRangeDialog cDialog = new ControlRangeDialog(chartmain, null);
		cDialog.setVisible( true );

		ControlRange c = cDialog.getControlRange();
		if( c!=null )
		{
			// Appending to both the model and the vector at the end keeps their indices aligned.
			listModel.addElement( c.getTitle() );
			list.add( c );
			datalist.validate();
			datalist.repaint();
		}
		enableButtons();
	}
	private void editItem()
	{
		// Relies on Edit being enabled only while a row is selected, so idx is at least 0.
		int idx = datalist.getSelectedIndex();

		ControlRange c = list.get( idx );
		// The dialog gets a copy made with the ControlRange copy constructor, so the object in
		// list and in saveList stays as it was unless the dialog returns a result.
		ControlRangeDialog cDialog = new ControlRangeDialog(chartmain, c= new ControlRange( c ));
		cDialog.setVisible( true );

		c=cDialog.getControlRange();
		if( c!=null )
		{
			listModel.setElementAt( c.getTitle(), idx );
			// Replaces the entry at the same index in both the model and the vector, keeping them
			// aligned.
			list.setElementAt( c, idx );
			datalist.validate();
			datalist.repaint();
		}
	}
	private void removeItem()
	{
		int i = datalist.getSelectedIndex();
		if(i>=0)
		{
			listModel.remove(i);
			list.remove(i);
			// Removal repaints the legend and the chart panel at once, while insert and edit leave
			// that to OK.
			chartmain.invalidateLegend();
			chartmain.chartPanel.repaint();
			datalist.validate();
			datalist.repaint();
		}
		enableButtons();
	}

	/**
	 * Closing the window works like Cancel: it restores saveList on the chart and repaints before
	 * disposing.
	 */
	public void windowClosing(WindowEvent e)
	{
		inProcess=true;
		setValues(saveList);
		chartmain.invalidateLegend();
		chartmain.chartPanel.repaint();
		setVisible(false);
        dispose();
		inProcess=false;
		super.windowClosing(e);
	}

	public void actionPerformed(ActionEvent e)
	{
		inProcess=true;
        Object target=e.getSource();

		String msg=null;

		if(target==butOK)
		{
			// If the chart rejects the list, the error is shown and the dialog stays open with its
			// edits, so the user can fix them or cancel.
			msg=setValues(list);
			if(msg!=null)
			{
				new MessageDialog(chartmain,LanguageEncoder.getText("Error")).show(msg);
				inProcess=false;
				return;
			}
			// The chart is marked modified only after setValues succeeds.
			chartmain.setModified();
			chartmain.invalidateLegend();
			chartmain.chartPanel.repaint();
			setVisible(false);
			dispose();
		}
		else
		if(target==butcancel)
		{
			// Cancel ignores the result of setValues and closes in any case.
			setValues(saveList);
			chartmain.invalidateLegend();
			chartmain.chartPanel.repaint();
			setVisible(false);
			dispose();
			inProcess=false;
		}
		else
		if(target==addButton)
		{
			insertItem();
		}
		else
		if(target==removeButton)
		{
			removeItem();
		}
		else
		if(target==editButton)
		{
			editItem();
		}
		inProcess=false;
	}

	/**
	 * Returns null on success, or a localized message when setControlRangeList throws. The
	 * exception itself is logged only at FINEST.
	 */
	private String setValues(Vector<ControlRange> v)
	{
		try
		{
			chart.setControlRangeList(v);
		}
		catch(Exception ex)
			{
				LOGGER.log(Level.FINEST,"Failed to set control range list",ex);
				return LanguageEncoder.getText("Thickness: Invalid Integer");
			}
		return null;
	}
}
