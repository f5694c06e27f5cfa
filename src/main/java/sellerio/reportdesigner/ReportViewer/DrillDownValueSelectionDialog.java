/*
 * Shows a modal dialog that lets the user pick one or more values for each column feeding a single
 * multi-value drill-down child, then loads that child report with the picks and puts it on the
 * canvas. The constructor takes the report from the canvas, init builds one list per mapped
 * column, and actionPerformed on OK gathers the selections, loads the child file and pushes the
 * old report onto the canvas link history. The title and list vectors run in parallel: index i of
 * each belongs to the same mapped column.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;

/**
 * Dialog to enable selecting multiple drill-down values
 *
 */
public class DrillDownValueSelectionDialog extends CDialog implements ActionListener{
	
	ReportCanvas canvas;
	Report report;
	/**
	 * Element i is the JList for the column whose name is element i of title.
	 */
	Vector list = new Vector();
	Vector title = new Vector();
	JButton okBtn, cancelBtn;
	/**
	 * Set only after OK has loaded and shown the drill-down report, and read back through
	 * isModified.
	 */
	boolean modified;
	
	public DrillDownValueSelectionDialog(ReportCanvas canvas) throws Exception{
		super(ServerMessage.getFrame(), LanguageEncoder.getText("Drill-Down Value Selection Dialog"), true);
		this.canvas = canvas;
		report = canvas.getReport();
		// init has to run before setPosition, because pack sizes the dialog from the components
		// init adds.
		init();
		setPosition();
	}

    /**
     * set the position of the dialog
     */

	public void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}
	
	/**
	 * Initialize the dialog setting up the layout and GUI elements
	 * Throws exception if the layout doesn't qualify to contain a multivalue drill-down
	 */
	public void init() throws Exception{

		setBackground(Color.lightGray);	
		CPanel mainPanel = new CPanel();
		mainPanel.setLayout(new BorderLayout());
		CPanel titlePanel = new CPanel();
		titlePanel.setLayout(new GridLayout(1,0));
		CPanel listPanel = new CPanel();
		listPanel.setLayout(new GridLayout(1,0));
		
		boolean multiDrillDown = false;
		
		// The report qualifies only when the current node has exactly one child and that child
		// uses a multi-value parameter; no child, or a second child, leaves multiDrillDown false.
		DrillDownNode node = report.currentNode;
		Enumeration en = node.children();
		DrillDownNode child = null;
		if (en.hasMoreElements()) {
			child = (DrillDownNode)en.nextElement();
			if (child.isMultiValueParameter(report.getSubFilesTable()) && !en.hasMoreElements())
				multiDrillDown = true;
		}

		// The exception leaves the constructor, so the caller gets no dialog.
		if (!multiDrillDown)
			throw new Exception("Cannot select multiple drill-down values! The report either doesn't contain a drilldown report\n " +
					"or the drill-down report is not based on a multiple value parameter");
		
		// Each mapping entry indexes colInfo, whose getMapping indexes colData; for example,
		// mapping {2} takes both the label and the distinct values from
		// colData[colInfo[2].getMapping()].
		int[] mapping = child.getColumnMapping();

		for (int element : mapping) {
			title.addElement(report.colData[report.colInfo[element].getMapping()].getName());
			Vector listData = report.colData[report.colInfo[element].getMapping()].getDistinctValue();
			list.addElement(new JList(listData));
		}
		// Labels fill one grid row and the scrollable lists fill the row below, one cell each, so
		// each label sits above its list.
		for (int i = 0; i < list.size(); i++) {
			JLabel label = new JLabel((String)title.elementAt(i));
			titlePanel.add(label);
			JScrollPane scrollPane = new JScrollPane((JList)list.elementAt(i));
			listPanel.add(scrollPane);
		}
		
		CPanel buttonPanel = new CPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okBtn = new JButton(LanguageEncoder.getText("OK")));
		buttonPanel.add(cancelBtn = new JButton(LanguageEncoder.getText("Cancel")));
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);
		
		mainPanel.add(BorderLayout.CENTER, titlePanel);
		mainPanel.add(BorderLayout.SOUTH, listPanel);
		setLayout(this,new BorderLayout());
		add(BorderLayout.CENTER,mainPanel);
		add(BorderLayout.SOUTH,buttonPanel);
	}
	
	/**
	 * Perform actions based on the buttons clicked(OK, Cancel) 
	 */
	public void actionPerformed(ActionEvent e){
		// Any other source, Cancel included, skips to closing without touching the canvas.
		if (e.getSource() == okBtn) {
			try{
				Vector vector = new Vector();
				// One slot per list, each holding a Vector of that list's selected values; the
				// array becomes the single element of the vector passed to loadReportFromFile.
				Object[] obj = new Object[list.size()];
				for (int i = 0; i < list.size(); i++) {
					Object[] object = ((JList)list.elementAt(i)).getSelectedValues();
					// A list with nothing selected stops the whole action before the closing
					// steps, so the dialog stays open for the user to finish choosing.
					if(object == null || object.length == 0){
						String message =LanguageEncoder.getText("no value is selected");
						CMessageDialog.showWarning(ServerMessage.getFrame(), true, message);
						return;
					}
					Vector vec = new Vector();
					for (Object element : object)
						vec.addElement(element);
					obj[i] = vec;
				}
				vector.addElement(obj);
				LoadReport lr = new LoadReport();
				if(report != null)
					lr.setSecurityLevel(report.getPreviewSecurityLevel());
				// Takes the first child of the current node, which init confirmed is the only
				// child.
				String filename = ((DrillDownNode)report.currentNode.children().nextElement()).getFileName();
				Report rpt = lr.loadReportFromFile(filename, vector, true);
				// Further drill-downs in the new report then start from the child node.
				rpt.currentNode = report.currentNode.getChildAt(0);
				canvas.setReport(rpt);
				canvas.repaint();
				modified = true;
				// Reached only when loading succeeded; if loading throws, modified stays false and
				// the dialog still closes.
				canvas.linkHistory.addElement(report);
			}catch (Exception ex)
			{ex.printStackTrace();}
		}
		setVisible(false);
		dispose();
	}
	
	public boolean isModified(){
		return modified;
	}
}
