package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * <code>WizardStep2</code> provides option to user to obtain data from a database
 * or from a file.
 */
public class WizardStep2 extends PanelAction {
	/**
	 * Radio button for selecting data source from database.
	 */
	JRadioButton cb_fromDB;
	/**
	 * Radio button for selecting data source from file.
	 */
	JRadioButton cb_fromFile;
	/**
	 * <code>ChartWizard</code> under which this panel runs.
	 */
	ChartWizard wizard;
	/**
	 * Next Button.
	 */
	JButton nextButton;
	/**
	 * Previous Button.
	 */
	JButton prevButton;
	/**
	 * Cancel Button.
	 */
	JButton cancelButton;
	/**
	 * Panel Width.
	 */
	static final int width = 220;
	/**
	 * Panel Height.
	 */
	static final int height = 10;

	/**
	 * Creates an WizardStep2.
	 *
	 * @param wizard <code>ChartWizard</code> under which this panel runs.
	 * @param showBackButton whether to show the "<< Back" button.
	 */
	public WizardStep2(ChartWizard wizard, boolean showBackButton) {
		this.wizard = wizard;
		setBackground(Color.lightGray);
		BorderPanel bpanel = new BorderPanel(LanguageEncoder.getText("Please select the source of data"));
		bpanel.setLayout(new BorderLayout());
		cb_fromDB = new JRadioButton(LanguageEncoder.getText("From Database"), true);
		cb_fromFile = new JRadioButton(LanguageEncoder.getText("From File"), false);
		ButtonGroup bg = new ButtonGroup();
		bg.add(cb_fromDB);
		bg.add(cb_fromFile);
		JPanel gridpanel = new JPanel();
		gridpanel.setLayout(new GridLayout(2, 1));
		gridpanel.add(cb_fromDB);
		gridpanel.add(cb_fromFile);
		bpanel.add("Center", gridpanel);
		JPanel okpanel = new JPanel();
		okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		if (showBackButton) {
			// prevButton stays null when the Back button is hidden, so no event source can ever
			// match it.
			okpanel.add(prevButton = new JButton(LanguageEncoder.getText("<< Back")));
			prevButton.addActionListener(this);
		}
		okpanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
		okpanel.add(nextButton = new JButton(LanguageEncoder.getText("Next >>")));
		cancelButton.addActionListener(this);
		nextButton.addActionListener(this);
		nextButton.requestFocus();
		bpanel.add("South", okpanel);
		setLayout(new BorderLayout());
		add("Center", bpanel);
	}

	/**
	 * Whenever the panel recieves an event while the panel is active.
	 *
	 * @param e action that this object recieved.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == nextButton) {
			if (cb_fromDB.isSelected()) {
				wizard.getFromDB();
			} else {
				wizard.getFromFile();
			}
		} else if (source == prevButton) {
			wizard.getStep1(true);
		} else {
			wizard.cancel();
		}
	}

	/**
	 * Get the preferred size
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension defaultDim = super.getPreferredSize();
		int defaultWidth = defaultDim.width;
		// Only the width has a minimum of 220; the height constant is not used here, so the layout
		// decides the height.
		return (new Dimension(Math.max(defaultWidth, width), defaultDim.height));
	}

}
