/*
 * Modal dialog opened from a ParameterShareDialog that lists each report and parameter pair in one
 * parameter-sharing group, as a confirmation after an add or remove or as a plain view. init fills
 * two parallel vectors through getParamsInGroup, which scans the query or formula parameters of
 * the main report and each sub-report, then shows one label per pair above a close button.
 * getParamsInGroupCount reruns the same scan just to count the members.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public class GroupDetailDialog extends JDialog implements ActionListener {
	/**
	 * report is the report being edited; reportIndex 0 means it is the main report, and n above 0
	 * means its parameters are read in place of sub-report n-1.
	 */
	Report mainReport, report;
	int reportIndex;
	String reportName, paramName;
	boolean queryParam;
	/**
	 * Key the group uses for the main report: a reportName equal to "MAIN_REPORT" matches
	 * main-report parameters by their own name.
	 */
	String title;
	JButton closeButton;
	/**
	 * One of ADD, REMOVE or VIEW; it picks the title and border text, and any other value leaves
	 * the border text empty.
	 */
	int action;
	public final static int ADD=0;
	public final static int REMOVE=1;
	public final static int VIEW=2;
	public GroupDetailDialog(ParameterShareDialog dialog, String reportName, String paramName, 
									boolean queryParam, int action) {
		
		super(dialog, true);
		this.mainReport=dialog.mainReport;
		this.report=dialog.report;
		this.reportIndex=dialog.reportIndex;
		this.reportName=reportName;
		this.paramName=paramName;
		this.queryParam=queryParam;	
		this.action=action;
		this.title="MAIN_REPORT";			
		init();
	}
	
	private void init() {
		this.setBackground(Color.lightGray);
		if(action==VIEW)
			this.setTitle(LanguageEncoder.getText("Group details"));
		else
			this.setTitle(LanguageEncoder.getText("Confirmation"));
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Vector<String> reports=new Vector<String>();
		Vector<String> params=new Vector<String>();
		getParamsInGroup(reports, params);
		JPanel mainPanel = new JPanel();
		// One row per matched pair; with no pairs GridLayout treats zero rows as a free row count.
		mainPanel.setLayout(new GridLayout(reports.size(), 1, 5, 5));		
		String text="";
		if(action==ADD)
			text=LanguageEncoder.getText("The parameter is added to the group");
		else if(action==REMOVE)
			text=LanguageEncoder.getText("The parameter is removed from the group");
		else if(action==VIEW)
			text=LanguageEncoder.getText("Parameters in this group");
		mainPanel.setBorder(new TitledBorder(text));
		for(int i=0;i<reports.size();i++) {
			String s=reports.elementAt(i)+" : "+params.elementAt(i);
			mainPanel.add(new Label(s));
		}
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		closeButton = new JButton(LanguageEncoder.getText("CLOSE"));
		closeButton.addActionListener(this);
		
		buttonPanel.add(closeButton);		

		JPanel contentPanel = (JPanel) this.getContentPane();
		contentPanel.setLayout(new BorderLayout());
		
		contentPanel.add(mainPanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		Dimension screensize = this.getToolkit().getScreenSize();
		this.pack();
		// Packs first to get the natural size, then widens it by half and heightens it by a fifth
		// and centres the dialog on the screen.
		int width=(int)(this.getSize().width*1.5), height=(int)(this.getSize().height*1.2);
		this.setBounds( ( screensize.width-width)/2,(screensize.height-height)/2, width, height);
	}
	
	public int getParamsInGroupCount() {
		Vector<String> reports=new Vector<String>();
		Vector<String> params=new Vector<String>();
		getParamsInGroup(reports, params);
		return params.size();
	}
	/**
	 * Fills both vectors in step, so reports[i] names the report of params[i]; main-report entries
	 * come first, then sub-reports in array order labelled Sub_Report_1 onward. A parameter joins
	 * when its report key and own name equal reportName and paramName, or when its shared report
	 * and parameter names equal them.
	 */
	private void getParamsInGroup(Vector<String> reports, Vector<String> params) {
		if(queryParam) {
			Vector<Parameter> vec;
			// For reportIndex 0 the edited report's list is read instead of mainReport's.
			if(reportIndex==0) vec=report.getQueryParameters();
			else			   vec=mainReport.getQueryParameters();				 
			for(int i=0;i< vec.size();i++) {
				Parameter param=vec.elementAt(i);
				if(reportName.equals(title) && paramName.equals(param.getName()) || 
					reportName.equals(param.getSharedReportName()) && paramName.equals(param.getSharedParamName())) {
					reports.addElement("Main_Report");
					params.addElement(param.getName());
				}
			}
			Report []subReports=mainReport.getSubReportArray();
			Vector sub=mainReport.subReports;
			if(subReports!=null) {
				for(int i=0;i<subReports.length;i++) {
					// The share ID comes from the SubReportObject at the same index in
					// mainReport.subReports, so that vector must line up with the sub-report
					// array.
					if(i==reportIndex-1) vec=report.getQueryParameters();
					else		   vec=subReports[i].getQueryParameters();					 
					for(int j=0;j< vec.size();j++) {
						Parameter param=vec.elementAt(j);
						String subID=((SubReportObject)sub.elementAt(i)).getParamShareReportID();
						if(reportName.equals(subID) && paramName.equals(param.getName()) || 
								param.isShared() && reportName.equals(param.getSharedReportName()) && paramName.equals(param.getSharedParamName())) {
							reports.addElement("Sub_Report_"+(i+1));
							params.addElement(param.getName());
						}
					}
				}
			}
		} else {
			Vector<Parameter> vec;
			if(reportIndex==0) vec=report.getFormulaParameters();
			else			   vec=mainReport.getFormulaParameters();							 
			for(int i=0;i< vec.size();i++) {
				Parameter param=vec.elementAt(i);
				if( (reportName.equals(title) && paramName.equals(param.getName())) || 
					(reportName.equals(param.getSharedReportName()) && paramName.equals(param.getSharedParamName()) )) {
					reports.addElement("Main_Report");
					params.addElement(param.getName());
				}
			}
			Report []subReports=mainReport.getSubReportArray();
			Vector sub=mainReport.subReports;
			if(subReports!=null) {
				for(int i=0;i<subReports.length;i++) {
					if(i==reportIndex-1) vec=report.getFormulaParameters();
					else		   vec=subReports[i].getFormulaParameters();					 
					for(int j=0;j< vec.size();j++) {
						Parameter param=vec.elementAt(j);
						String subID=((SubReportObject)sub.elementAt(i)).getParamShareReportID();
						if(reportName.equals(subID) && paramName.equals(param.getName()) || 
								reportName.equals(param.getSharedReportName()) && paramName.equals(param.getSharedParamName())) {
							reports.addElement("Sub_Report_"+(i+1));
							params.addElement(param.getName());
						}
					}
				}
			}
		}
	}
		
	public void actionPerformed(ActionEvent e) {
		// Only hides and disposes the dialog; no report is changed.
		if (e.getSource().equals(closeButton)) {
			this.setVisible(false);
			this.dispose();	
		}
	}
	
}
