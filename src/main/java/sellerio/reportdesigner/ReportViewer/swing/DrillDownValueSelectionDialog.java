/*
 * Lets the user pick values for each column that the current drill-down node passes to its child,
 * then loads that child report with the picks and shows it on the canvas. init accepts only a node
 * with exactly one child based on a multi-value parameter, and builds one list of distinct values
 * per mapped column. On OK with every list selected, the new report replaces the old one on the
 * canvas, the old one joins the canvas link history, and isModified turns true.
 */
package sellerio.reportdesigner.ReportViewer.swing;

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
import sellerio.reportdesigner.PageViewer.swing.CDialog;
import sellerio.reportdesigner.PageViewer.swing.CMessageDialog;
import sellerio.reportdesigner.PageViewer.swing.CPanel;

public class DrillDownValueSelectionDialog extends CDialog implements ActionListener
{
	ReportCanvas canvas;
	Report report;
	
	/**
	 * Parallel to title: entry i lists the distinct values of mapped column i, and its selections
	 * become the i-th value set on OK.
	 */
	Vector list = new Vector();
	Vector title = new Vector();
	
	JButton okBtn, cancelBtn;
	
	/**
	 * Set only after the child report is loaded and shown, so it stays false on Cancel or when
	 * loading throws.
	 */
	boolean modified;

	public DrillDownValueSelectionDialog(ReportCanvas canvas) throws Exception
	{
		super(ServerMessage.getFrame(), LanguageEncoder.getText("Drill-Down Value Selection Dialog"), true);

		this.canvas=canvas;			
		this.report=canvas.getReport();		
		
		init();			
		setPosition();		
	}
	
	public void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}
	
	public void init() throws Exception
	{
		setBackground(Color.lightGray);

		CPanel mainPanel=new CPanel();
		mainPanel.setLayout(new BorderLayout());

		CPanel titlePanel=new CPanel();
		titlePanel.setLayout(new GridLayout(1,0));

		CPanel listPanel = new CPanel();
		listPanel.setLayout(new GridLayout(1,0));

		// only a single drill-down child based on a multi-value parameter is supported
		boolean multiDrillDown=false;
		DrillDownNode node = report.currentNode;
		Enumeration en = node.children();
		DrillDownNode child=null;
		// No children, a single-value child or a second child all leave multiDrillDown false, so
		// the exception below reaches the constructor's caller.
		if(en.hasMoreElements())
		{
			child= (DrillDownNode)en.nextElement();
			if(child.isMultiValueParameter(report.getSubFilesTable()))
			{									
				if(!en.hasMoreElements())  multiDrillDown=true;
			}			
		}	
		
				
		if(!multiDrillDown) throw new Exception("Cannot select multiple drill-down values! The report either doesn't contain a drilldown report\n or the drill-down report is not based on a multiple value parameter");
		
		int mapping[]=child.getColumnMapping();
		
		for(int i=0; i<mapping.length; i++)
		{			
			// The child's mapping picks a colInfo entry whose own mapping indexes colData, and
			// that column supplies both the label and the list values.
			title.addElement(report.colData[report.colInfo[mapping[i]].getMapping()].getName());
			Vector listData = report.colData[report.colInfo[mapping[i]].getMapping()].getDistinctValue();
						
			list.addElement(new JList(listData));			
		}	
		
		for(int i=0; i<list.size(); i++)
		{
			JLabel label = new JLabel((String)title.elementAt(i));
			titlePanel.add(label);
			JScrollPane scrollPane = new JScrollPane((JList)list.elementAt(i));
			listPanel.add(scrollPane);
		}		
		
		CPanel buttonPanel=new CPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(okBtn=new JButton(LanguageEncoder.getText("OK")));
		buttonPanel.add(cancelBtn=new JButton(LanguageEncoder.getText("Cancel")));
		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);

		// Both panels are one-row grids with a cell per list, so label i sits above list i.
		mainPanel.add("Center",titlePanel);
		mainPanel.add("South",listPanel);

		setLayout(this, new BorderLayout());
		add("Center",mainPanel);
		add("South",buttonPanel);
	}		

	public void actionPerformed(ActionEvent e)
	{			
		if(e.getSource()==okBtn)
		{
			try
			{				
				Vector vector = new Vector();
				Object obj[] = new Object[list.size()];
				
				// Selecting A and B in the first list and X in the second gives obj = [[A,B],[X]],
				// which is passed as the only element of vector.
				for(int i=0; i<list.size(); i++)
				{
					Object object[] = ((JList)list.elementAt(i)).getSelectedValues();
					if(object==null || object.length==0)
					{
						String message = LanguageEncoder.getText("no value is selected");
						CMessageDialog.showWarning(ServerMessage.getFrame(), true, message);
						// Returning skips the close below, so the user can add the missing
						// selection.
						return;
					}
					
					Vector vec = new Vector();
					for(int j=0; j<object.length; j++)
					{		
						vec.addElement(object[j]);						
					}
					obj[i] = vec;
				}
				
				vector.addElement(obj);
				LoadReport lr = new LoadReport();
				if(report!=null)
					lr.setSecurityLevel(report.getPreviewSecurityLevel());				
				String filename = ((DrillDownNode)report.currentNode.children().nextElement()).getFileName();
				Report rpt = lr.loadReportFromFile(filename, vector, true);
				// Points the new report at the same child that init checked.
				rpt.currentNode=report.currentNode.getChildAt(0);					
				canvas.setReport(rpt);
				canvas.repaint();			
				
				modified=true;
				
				canvas.linkHistory.addElement(report);							
					
				
			}
			catch(Exception ex)
			{
				// A load failure is only printed, and the dialog still closes below.
				ex.printStackTrace();						
			}		
		}
		
		setVisible(false);
		dispose();			
	}
	
	public boolean isModified()
    	{
    		return modified;
    	}
}
