/*
 * A modal dialog that edits a working copy of the chart's surface hyperlink list. The constructor
 * clones the chart's Vector and fills a parallel DefaultListModel with one display title per link,
 * so row i of the JList always stands for list element i. Insert, edit and remove each change both
 * structures at the same index to keep them aligned. Insert and Edit open a HyperLinkForSurface
 * dialog and keep its result only when it is not null. OK hands the working copy to the chart and
 * marks the chart modified, while Cancel or closing the window drops it.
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
import sellerio.chart.FaceData;
import sellerio.chart.chart3d.FaceHyperLink;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.PickData;

public class HyperLinkListForSurfaceDialog extends QbDialog implements ListSelectionListener {
ChartMain chartmain;
JList datalist;
DefaultListModel listModel;
JButton editButton,addButton,removeButton;
JButton butcancel,butOK;	
Chart chart;
/**
 * Working copy of the chart's surface links; index i must match row i of listModel, and every edit
 * below changes both together.
 */
Vector<FaceHyperLink> list;

static final short width=225;
static final short height=275;
/**
 * Set true while actionPerformed handles a button and reset to false before it returns, including
 * on the error path.
 */
boolean inProcess=false;

/**
 *	Creates an instance of the surface hyperlink list dialog
 *	@param frame - this is passed in for modal dialogs
 *	@param title - title for the dialog box
 */
public HyperLinkListForSurfaceDialog(ChartMain frame,String title) {
	super(frame,title,true);
	chartmain=frame;
	chart=chartmain.chart;
	
	setBackground(Color.lightGray);
	
	JPanel orderpanel = new BorderPanel(LanguageEncoder.getText("Hyperlink List"));
	listModel = new DefaultListModel();
	// Vector.clone is a shallow copy, so inserts and removals made here leave the chart's own list
	// untouched until OK, but the elements are shared with it.
	list = (Vector<FaceHyperLink>)chart.getSurfaceHyperLinkList().clone();
	for (int j=0;j<list.size();j++) {
		listModel.addElement(getTitle(list.get(j)));
		}
		
	datalist = new JList(listModel);
	datalist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	editButton = new JButton(LanguageEncoder.getText("Edit"));
	addButton = new JButton(LanguageEncoder.getText("Insert"));
	removeButton = new JButton(LanguageEncoder.getText("Remove"));

	editButton.setEnabled(list.size()>0);
	removeButton.setEnabled(list.size()>0);

	editButton.addActionListener(this);
	removeButton.addActionListener(this);
	addButton.addActionListener(this);
	
	orderpanel.setLayout(new BorderLayout());

	JScrollPane scrollPane = new JScrollPane(datalist);	
	orderpanel.add("Center",scrollPane);
	
	JPanel spanel = new JPanel();
	spanel.setLayout(new GridLayout(3,1));
	spanel.add(addButton);
	spanel.add(editButton);
	spanel.add(removeButton);
	
	JPanel bpanel = new JPanel();
	bpanel.setLayout(new BorderLayout());
	bpanel.add("North",spanel);
	bpanel.add("West",new JLabel("  "));
	orderpanel.add("East",bpanel);
	
	JPanel buttonPanel = new JPanel();		
	buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
			
	butcancel = new JButton(LanguageEncoder.getText("Cancel"));
	butOK = new JButton(LanguageEncoder.getText("OK"));
	
        butcancel.addActionListener(this);
        butOK.addActionListener(this);			

	buttonPanel.add(butOK);
	buttonPanel.add(butcancel);
		
	JPanel cop = (JPanel)getContentPane();
	cop.setLayout(new BorderLayout());
	cop.add("South",buttonPanel);
	cop.add("Center",orderpanel);
	
	Dimension screensize = getToolkit().getScreenSize();
	
	datalist.addListSelectionListener(this);
	
	// No row is selected yet, so this disables Edit and Remove even when the list is non-empty.
	enableButtons();
	
	// Centres the fixed 225x275 box; on a 1920x1080 screen x=(1920-225)/2=847 and
	// y=(1080-275)/2=402 with integer division.
	setBounds((screensize.width-width)/2,(screensize.height-height)/2,width,height);
	}

/**
 * Only sets the selection and does not make the dialog visible: with no pick, no face data or a
 * face without a hyperlink it clears it, otherwise it selects the first link that covers the face
 * and leaves the selection unchanged if none does.
 */
public void show(PickData pd) {
		
	if((pd==null) || (pd.faceData==null) || ((FaceData)pd.faceData).getHyperLink()==null) {
		datalist.clearSelection();
		}else {
			FaceData temp = (FaceData)pd.faceData;
			for(int i=0;i<list.size();i++)
				if((list.elementAt(i)).isWithinFaceHyperLink(temp)) {
					datalist.setSelectedIndex(i);
					return;
					}
			}
	
	}
	
public void valueChanged(ListSelectionEvent e) {
	enableButtons();
	}
	
/**
 * An empty list disables Edit and Remove outright; otherwise they need a selected row, since
 * editItem and removeItem work on the selected index.
 */
private void enableButtons() {
	if(list.size()==0) {
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		}
	else {
		editButton.setEnabled(datalist.getSelectedIndex()>=0);
		removeButton.setEnabled(datalist.getSelectedIndex()>=0);
		}
	}
	
/**
 * Opens the link editor with no link and reads getLink once setVisible returns; a null result adds
 * nothing, and a link is appended to the end of both model and list.
 */
private void insertItem() {
	HyperLinkForSurface cDialog = new HyperLinkForSurface(this.chartmain,null);
	cDialog.setVisible(true);
	FaceHyperLink c = cDialog.getLink();
	if(c!=null) {
		listModel.addElement(getTitle(c));
		list.add(c);
		datalist.validate();
		datalist.repaint();
		}
	
	enableButtons();
	}
	
/**
 * Needs a selected row, which the Edit button's enabled state guarantees; list.get(-1) would
 * throw.
 */
private void editItem() {
	int idx = datalist.getSelectedIndex();
	FaceHyperLink c = list.get(idx);
	// Hands the editor a new FaceHyperLink built from the selected one; only a non-null result
	// replaces the entry, at the same index in both model and list.
	HyperLinkForSurface cDialog = new HyperLinkForSurface(this.chartmain,c=new FaceHyperLink(c));
	cDialog.setVisible(true);
	c = cDialog.getLink();
	if(c!=null) {
		listModel.setElementAt(getTitle(c),idx);
		list.setElementAt(c,idx);
		datalist.validate();
		datalist.repaint();
		}
	}
	
/**
 * Removes the same index from model and list, then refreshes the legend and chart panel.
 */
private void removeItem() {
	int i = datalist.getSelectedIndex();
	if(i>=0) {
		listModel.remove(i);
		list.remove(i);
		chartmain.invalidateLegend();
		chartmain.chartPanel.repaint();
		datalist.validate();
		datalist.repaint();
		}
	
	enableButtons();
	}
	
public void actionPerformed(ActionEvent e) {
	inProcess=true;
	Object target = e.getSource();
	String msg=null;

	if(target==butOK) {
		// A non-null message from setValues shows an error and leaves the dialog open with the
		// working copy intact.
		msg=setValues(list);
		if(msg!=null) {
			new MessageDialog(chartmain,LanguageEncoder.getText("Error")).show(msg);
			inProcess=false;
			return;
			}
		chartmain.setModified();
		setVisible(false);
		dispose();
	} else if(target==butcancel) {
			setVisible(false);
			dispose();
			inProcess=false;
	} else if (target==addButton) insertItem();
	else if (target==removeButton) removeItem();
	else if (target==editButton) editItem();
	
	
	inProcess=false;
	}
	
/**
 * Closing the window behaves like Cancel: nothing is written back to the chart.
 */
public void windowClosing(WindowEvent e) { setVisible(false); dispose(); }

/**
 * Passes the working vector to the chart and returns null, which actionPerformed takes as success.
 */
private String setValues(Vector<FaceHyperLink> v) { 
	chart.setSurfaceHyperLinkList(v);
	return null; 
	}
	
/**
 * Uses the hint unless it is null or only whitespace, in which case the raw hyperlink is shown; a
 * hint of "  " therefore displays the link.
 */
private String getTitle(FaceHyperLink c) {
	if(c.getHint()==null || c.getHint().trim().equals("")) return c.getHyperLink();
	else return c.getHint();
	}
}
