package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * <code>WizardStep1</code> provides option to user to start a new chart
 * or open an existing one.
 */
public class WizardStep1 extends PanelAction {
	/**
	 * New Radio Button used by user to start a new chart
	 */
	JRadioButton newcb;
	/**
	 * Open Radio Button used by user to open an existing chart
	 */
	JRadioButton opencb;
	/**
	 * Wizard.
	 */
	ChartWizard wizard;
	/**
	 * Cancel Button.
	 */
	JButton cancelButton;
	/**
	 * Next Button.  
	 */
	JButton nextButton;
	/**
	 * Panel width.
	 */
	static final int width = 260;
	/**
	 * Panel height.
	 */
	static final int height = 190;
	/**
	 * Database information, may be null.
	 */
	DBInfoBasic dbInfo;

	/**
	 * Construct a <code>WizardStep1</code>.
	 *
	 * @param wizard chart wizard.
	 * @param dbInfo database info, or null if none was given.
	 */
	public WizardStep1(ChartWizard wizard, DBInfoBasic dbInfo) {
		this.wizard = wizard;
		this.dbInfo = dbInfo;
		setBackground(Color.lightGray);
		JPanel bpanel = new JPanel();
		bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Please select an option")));
		bpanel.setLayout(new BorderLayout());
		newcb = new JRadioButton(LanguageEncoder.getText("Start a new chart"), true);
		opencb = new JRadioButton(LanguageEncoder.getText("Open an existing chart"), false);
		ButtonGroup bg = new ButtonGroup();
		bg.add(newcb);
		bg.add(opencb);
		JPanel gridpanel = new JPanel();
		gridpanel.setLayout(new GridLayout(2, 1));
		gridpanel.add(newcb);
		gridpanel.add(opencb);
		bpanel.add("Center", gridpanel);
		JPanel okpanel = new JPanel();
		okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		nextButton = new JButton(LanguageEncoder.getText("Next >>"));
		cancelButton.addActionListener(this);
		nextButton.addActionListener(this);
		okpanel.add(cancelButton);
		okpanel.add(nextButton);
		newcb.requestFocus();
		bpanel.add("South", okpanel);
		setLayout(new BorderLayout());
		add("Center", bpanel);
	}

	/**
	 * Invoke whenever recieve an action.
	 *
	 * @param e Action event.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == nextButton) {
			if (newcb.isSelected()) {
				// With no database info the wizard starts from nothing; otherwise it goes straight
				// to choosing a chart type for the given data.
				if (dbInfo == null) {
					wizard.newChart();
				} else {
					wizard.newchartType(false, this);
				}
			} else {
				wizard.openChart();
			}
		} else {
			wizard.cancel();
		}
	}
}
