/*
 * Lets the user manage the formulas of the report held by ReportMain in a modal dialog. The user
 * can edit, create, rename or delete a formula, delete every unreferenced formula, or pick one to
 * insert. The list shows a sorted copy of report.formulas kept in the formulas field, and
 * refreshList rebuilds it after every change. List positions therefore index that copy and are
 * mapped back to report.formulas by object. Deletion checks references in the current report and
 * in the main report loaded from reportMain's report file, then strips the formula's name from the
 * formula parameters. Insert and Close report the outcome through reportMain.insertFormula.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;

public class FormulaDialog extends JDialog implements ActionListener{
	private static final Logger LOGGER = Logger.getLogger(FormulaDialog.class.getName());
	private JButton editButton, newButton, renameButton, insertButton, deleteButton, deleteAllButton, cancelButton;
	private JList formulaList;
	/**
	 * Sorted snapshot of report.formulas that backs formulaList. It holds the same Formula
	 * objects, so a rename through it changes the report's formula, but additions and removals
	 * must go through report.formulas followed by refreshList.
	 */
	private Vector<Formula> formulas;
	
	private ReportMain reportMain;
	private Report report;

	public FormulaDialog(ReportMain reportMain){
		super(reportMain, LanguageEncoder.getText("Formula"), true);
		this.reportMain = reportMain;
		this.report = reportMain.report;
		
		init();
		setPosition();
	}
	
	
	private void init(){
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		formulaList = new JList();
		MouseListener addListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click does the same as the Edit button, for the row under the pointer.
				if (e.getClickCount() == 2) {
					int size, idx;
					size = formulas.size();
					idx = formulaList.locationToIndex(e.getPoint());
					// locationToIndex gives -1 when the list is empty, so clicks then do nothing.
					if ((idx < 0) || (size <= 0)) {
						return;
					}
					String title = LanguageEncoder.getText("Edit Formula") + " " + formulas.elementAt(idx).getName();
					// List positions follow the sorted copy, so the formula's position in
					// report.formulas is looked up by object. For example, if report.formulas
					// holds b then a, row 0 shows a, which sits at index 1 in the report.
					int reportIdx = report.formulas.indexOf(formulas.get(idx));
					new NewEditDialog(reportMain, reportIdx, true, title).setVisible(true);
					refreshList();
					// If the edit left more formulas than before, selection moves to the old size,
					// the first position past the previous count; otherwise the same row is
					// reselected.
					if (size < formulas.size()) {
						formulaList.setSelectedIndex(size);
					} else {
						formulaList.setSelectedIndex(idx);
					}
				
				}

			}
		};
		formulaList.addMouseListener(addListener);
		formulaList.setCellRenderer(new DefaultListCellRenderer(){
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Shows the formula name instead of the object's toString; every value set by
				// refreshList is a Formula, so the cast holds.
				setText(((Formula)value).getName());
				return component;
			}
		});
		refreshList();
		
		JScrollPane scrollPane = new JScrollPane(formulaList);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(7, 1, 5, 5));
		
		buttonPanel.add(editButton = new JButton(LanguageEncoder.getText("EDIT")));
		buttonPanel.add(newButton = new JButton(LanguageEncoder.getText("NEW")));
		buttonPanel.add(renameButton = new JButton(LanguageEncoder.getText("RENAME")));
		buttonPanel.add(insertButton = new JButton(LanguageEncoder.getText("INSERT")));
		buttonPanel.add(deleteButton = new JButton(LanguageEncoder.getText("DELETE")));
		buttonPanel.add(deleteAllButton = new JButton(LanguageEncoder.getText("DELETE UNUSED")));
		buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("CLOSE")));
		
		editButton.addActionListener(this);
		newButton.addActionListener(this);
		renameButton.addActionListener(this);
		insertButton.addActionListener(this);
		deleteButton.addActionListener(this);
		deleteAllButton.addActionListener(this);
		cancelButton.addActionListener(this);
		
		contentPane.add(buttonPanel, BorderLayout.EAST);
	}
	
	private void refreshList(){
		// Copies the references into a new Vector so that sorting changes only the display order,
		// not the order stored in the report. Collections.sort uses Formula's natural ordering.
		formulas = new Vector<Formula>(report.formulas);
		Collections.sort(formulas);
		formulaList.setListData(formulas);
	}
	
	private void setPosition(){
		pack();
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dim = getPreferredSize();
		// The size from pack is replaced with 35% of the screen width and 45% of its height, so a
		// 1920 by 1080 screen gives a 672 by 486 dialog.
		dim.height = (int)(screenSize.height * .45);
		dim.width = (int)(screenSize.width * .35);
		setSize(dim);
		setLocationRelativeTo(getParent());
	}
	
	public void actionPerformed(ActionEvent e){
		Object src = e.getSource();
		int idx, size;
		if (src == editButton) {
			size = formulas.size();
			idx = formulaList.getSelectedIndex();
			if ((idx < 0) || (formulas.size() <= 0)) {
				new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
						LanguageEncoder.getText("Select a formula first"));
			} else {
				String title = LanguageEncoder.getText("Edit Formula") + " "
						+ formulas.elementAt(idx).getName();
				int reportIdx = report.formulas.indexOf(formulas.get(idx));
				new NewEditDialog(reportMain, reportIdx, true, title).setVisible(true);
			}
			refreshList();
			if (size < formulas.size()) {
				formulaList.setSelectedIndex(size);
			} else {
				formulaList.setSelectedIndex(idx);
			}
			
		} else if (src == newButton) {
			String inputValue = JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter formula name"),
					LanguageEncoder.getText("Formula Name"), JOptionPane.PLAIN_MESSAGE);
			if(inputValue == null) {
				return;
			}
			// Re-prompts until the name is both unused in the report and accepted by
			// QbUtil.isValidName; Cancel at any prompt returns with nothing created.
			while (report.formulaExists(inputValue) || !QbUtil.isValidName(inputValue)) {
				if (report.formulaExists(inputValue)) new JMessageDialog(this, LanguageEncoder.getText("Warning"),
						inputValue + " "+ LanguageEncoder.getText("already exists!"));
				else {
					new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
						inputValue + " "+ LanguageEncoder.getText("is an invalid formula name"));
				}
				inputValue = JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter formula name"),
						LanguageEncoder.getText("Formula Name"), JOptionPane.PLAIN_MESSAGE);
				if (inputValue == null) {
					return;
				}
			}
			Formula f = new Formula(inputValue);
			// The new Formula is handed to NewEditDialog. refreshList then re-reads
			// report.formulas, so the formula appears in the list only if that dialog added it to
			// the report.
			new NewEditDialog(reportMain, f, null, null, LanguageEncoder.getText("Edit Formula") + " " + inputValue).setVisible(true);
			refreshList();
			formulaList.setSelectedValue(inputValue, true);
			
		} else if (src == renameButton) {
			idx = formulaList.getSelectedIndex();
			if ((idx < 0) || (formulas.size() <= 0)) {
				new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
						LanguageEncoder.getText("Select a formula first"));
			} else {
				// The first prompt is prefilled with the current name; the prompts repeated inside
				// the loop start empty.
				Object input = JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter formula name"), LanguageEncoder
								.getText("Formula Name"), JOptionPane.PLAIN_MESSAGE, null, null, formulas.elementAt(idx)
								.getName());
				if(input == null) {
					return;
				}
				String inputValue = input.toString();
				while (report.formulaExists(inputValue) || !QbUtil.isValidName(inputValue)) {
					if (report.formulaExists(inputValue)) new JMessageDialog(this,LanguageEncoder.getText("Warning"),
								inputValue +" "+ LanguageEncoder.getText("already exists!"));
					else {
						new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
								inputValue + " "+ LanguageEncoder.getText("is an invalid formula name"));
					}
					inputValue = JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please enter formula name"), LanguageEncoder
								.getText("Formula Name"), JOptionPane.PLAIN_MESSAGE);
					if (inputValue == null) {
						return;
					}
					
				}
				// Renaming the shared Formula object renames it in report.formulas as well.
				formulas.elementAt(idx).setName(inputValue);
				refreshList();
				formulaList.setSelectedValue(inputValue, true);
				
			}
		} else if (src == deleteButton) {
			idx = formulaList.getSelectedIndex();
			if ((idx < 0) || (formulas.size() <= 0)) {
				new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
						LanguageEncoder.getText("Select a formula first"));
			} else {
				Formula form = formulas.elementAt(idx);
				// formulaReferenced returns two flags: element 0 is set when the formula is used,
				// and element 1 selects the invisible-report-column message over the general one.
				boolean[] formRef = report.formulaReferenced(form);
				boolean refFound = formRef[0];
				//check main report...
				if(!refFound){
					// When the current report has no reference, the main report is loaded again
					// from reportMain's report file and checked too. A load failure is logged at
					// FINEST and counts as no reference, so the deletion goes ahead.
					LoadReport lr = new LoadReport(true);
		    		lr.setRelativeDomainPath(reportMain.relativeDomainPath);
		    		try {
						Report mainReport = lr.loadReportFromFile(reportMain.getReportFile());
						formRef = mainReport.formulaReferenced(form);
						refFound = formRef[0];
						if(refFound){
							if(formRef[1])
								new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
										LanguageEncoder.getText("Cannot delete this formula because it is referenced by an invisible report column"));
							else
								new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
										LanguageEncoder.getText("Cannot delete this formula because it is referenced by formulas in Main Report"));
							// Returns with the formula still in place and the dialog still open.
							return;
						}
					} catch (Exception ex) {
						LOGGER.log(Level.FINEST, "Checking for formula refferences failed", ex);
					}					
				}
				
				if (!refFound) {
					// Removed by object because idx is a position in the sorted copy, not in
					// report.formulas.
					report.formulas.remove(formulas.get(idx));
					// Parameters tied to the deleted formula lose its name, and a parameter left
					// with an empty name list is removed. After a removal the index steps back so
					// the element that slides into the freed slot is still visited.
					for (int i = 0; i < report.getFormulaParameters().size(); i++) {
						Parameter param = report.getFormulaParameters().elementAt(i);
						param.removeFormula(form.getName());
						if (param.getFormulaNames() != null && param.getFormulaNames().size() == 0) {
							report.getFormulaParameters().remove(param);
							i--;
						}
					}
					refreshList();
				} else {
					if(formRef[1])
						new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Cannot delete this formula because it is referenced by an invisible report column"));
					else
						new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Cannot delete this formula because it is referenced by at least one report elements"));
				}
			}
		} else if (src == deleteAllButton) {
			// Nothing happens when the report has no formulas; otherwise a formula is dropped only
			// when neither report references it.
			if (report.formulas.size() > 0) {
				// Walk backwards so that remove(i) does not shift the positions still to be
				// visited. References are checked in the current report and in the main report.
				Report mainReport = null;
				LoadReport lr = new LoadReport(true);
				lr.setRelativeDomainPath(reportMain.relativeDomainPath);
				try {
					// Loaded once for the whole pass. If loading fails, mainReport stays null and
					// only the current report is checked below.
					mainReport = lr.loadReportFromFile(reportMain.getReportFile());
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Checking for formula refferences failed", ex);
				}
				for (int i = report.formulas.size() - 1; i >= 0; i--) {
					Formula f = report.formulas.elementAt(i);
					boolean[] formRef = report.formulaReferenced(f);
					boolean refFound = formRef[0];
					if (!refFound && mainReport != null) {
						refFound = mainReport.formulaReferenced(f)[0];
					}
					if (!refFound) {
						// Here i indexes report.formulas itself, so removal by position matches
						// the formula just checked.
						report.formulas.remove(i);
						// Same parameter cleanup as for a single delete, stepping j back after
						// each removal.
						for (int j = 0; j < report.getFormulaParameters().size(); j++) {
							Parameter param = report.getFormulaParameters()
									.elementAt(j);
							param.removeFormula(f.getName());
							if (param.getFormulaNames() != null
									&& param.getFormulaNames().size() == 0) {
								report.getFormulaParameters().remove(param);
								j--;
							}
						}
					}
				}
				refreshList();
			}
		} else if (src == insertButton) {
			idx = formulaList.getSelectedIndex();
			if ((idx < 0) || (formulas.size() <= 0)) {
				new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
						LanguageEncoder.getText("Select a formula first"));
			} else {
				// Flags ReportMain to insert a formula and hands it the chosen one before the
				// dialog closes.
				reportMain.insertFormula = true;
				reportMain.setSelectedFormula(formulas.elementAt(idx));
				setVisible(false);
				dispose();
			}
		} else if (src == cancelButton) {
			// Clears the flag so that closing the dialog never leads to an insert.
			reportMain.insertFormula = false;
			setVisible(false);
			dispose();
		}
		
	}
}
