/*
 * Modal dialog that lists the report's query parameters, each prefixed with ":", followed by its
 * formula parameters, each prefixed with "?", and on OK records the name, text and SQL type of the
 * chosen one. queryParamCt marks where the formula entries begin, so a combo index maps back to
 * the correct parameter list. The caller checks isModified() after the dialog closes and then
 * reads the getters.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Parameter;

public class ParameterValueDialog extends JDialog implements ActionListener
{
	JButton okButton,cancelButton;	
	ReportMain reportMain;
	JComboBox nameList;
	
	String name;
	String formula;
	int sqlType;
	ReportTable tbl;
	boolean isModified = false;
	/**
	 * Entries at indices below this count are query parameters, and the rest are formula
	 * parameters.
	 */
	int queryParamCt;
	
	public ParameterValueDialog(ReportMain reportMain)
	{
		super(reportMain,LanguageEncoder.getText("Insert"),true);
		this.reportMain = reportMain;
		init();
		setPosition();
	}
	
	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}
	
	private void init()
	{
		setBackground(Color.lightGray);
		JPanel p1 = new JPanel();
		p1.setBorder(new TitledBorder(LanguageEncoder.getText("Insert Parameter Value")));
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0,1));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Parameter")));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(0,1));
		nameList = new JComboBox();
		Vector queryParameters = reportMain.report.getQueryParameters();
		queryParamCt = queryParameters.size();
		for(int i=0;i<queryParameters.size();i++) {
			nameList.addItem(":" + ((Parameter)queryParameters.elementAt(i)).getName());
		}
		Vector formulaParameters = reportMain.report.getFormulaParameters();
		for(int i=0;i<formulaParameters.size();i++) {
			nameList.addItem("?" + ((Parameter)formulaParameters.elementAt(i)).getName());
		}

		mainPanel.add(nameList);

		p1.add(labelPanel);
		p1.add(mainPanel);

		//Buttons
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		p2.add(okButton);
		p2.add(cancelButton);

		//Main
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());		
		contentPane.add("Center",p1);
		contentPane.add("South",p2);
		pack();
	}
	
	public boolean isModified()
	{
		return isModified;
	}
	
	/**
	 * Overrides Component.getName to return the chosen parameter's name without its prefix; it is
	 * null until OK succeeds.
	 */
	public String getName()
	{
		return name;
	}
	
	public String getFormula()
	{
		return formula;
	}
	
	public int getSQLType()
	{
		return sqlType;
	}
	
	public void actionPerformed(ActionEvent e)
	{	
		if(e.getSource() == okButton)
		{
			int index = nameList.getSelectedIndex();
			// With no parameters the list is empty, so OK does nothing and the dialog stays open.
			if(index < 0) return;
			if (index < queryParamCt) {
				// Removes the one-character prefix, so ":id" yields name "id" and formula ":id".
				name = ((String)nameList.getSelectedItem()).substring(1);
				formula = (String)nameList.getSelectedItem();
				sqlType = reportMain.report.getQueryParameters().elementAt(index).getSQLType();
			} else {
				name = ((String)nameList.getSelectedItem()).substring(1);
				formula = (String)nameList.getSelectedItem();
				// Subtracting the query count gives the formula-list position, so with 2 query
				// parameters combo index 3 reads formula parameter 1.
				sqlType = reportMain.report.getFormulaParameters().elementAt(index-queryParamCt).getSQLType();
			}
			isModified = true;
		}
		setVisible(false);
		dispose();
	}
}
