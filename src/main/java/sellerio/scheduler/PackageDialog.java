/*
 * Runs a modal tabbed wizard that creates or edits one scheduled task: report choice, timing,
 * prompt parameters, delivery options and email recipients, all written into the shared schedule
 * object in mainSchedObj. stateChanged checks the tab being left and snaps back to it when its
 * panel reports a warning; otherwise it prepares the tab being entered. In create mode the later
 * tabs start disabled and are switched on as earlier steps finish. setValues stores the finished
 * task through ScheduleModifier, and a small cut/copy/paste buffer moves addresses between
 * recipient tables.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class PackageDialog extends JDialog implements ChangeListener {

	private JTabbedPane tabbedPane;

	private JPanel firstPanel;
	private ScheduleReportPanel scheduleReportPanel;
	/**
	 * Report location whose security level was last settled, compared case-insensitively, so
	 * rebuilding panels for the same report does not ask again.
	 */
	private String lastCheckReport;

	private SetTimingPanel setTimingPanel;
	private JTabbedPane setParametersPanel;

	private DeliveryOptionPanel deliveryOptionPanel;

	private JTabbedPane setRecipientsPanel;

	/**
	 * Set by window close, by a cancelled security-level prompt during edit setup, or by
	 * setCancelled; once true, setVisible(true) no longer shows the dialog.
	 */
	private boolean isCancelled = false;

	private Scheduler parent;
	private ScheduleObject mainSchedObj = null;
	/**
	 * Security level chosen once for the whole dialog; when a report offers a level with this
	 * exact name, it is applied without prompting.
	 */
	private String securityLevel = null;

	private boolean isScheduling = true;
	private boolean inEditMode = false;

	/**
	 * Index of the tab the user was last on, so stateChanged knows which panel to check before
	 * leaving it.
	 */
	private int selectedTab = 0;

	/**
	 * While true, stateChanged only records the new index and skips all checks; showSetTimingPanel
	 * sets it for backward moves.
	 */
	private boolean ignoreStateChange = false;

	public PackageDialog(Scheduler parent) {
		super(parent.getFrame(), LanguageEncoder.getText("Create Scheduled Task"), true);
		this.parent = parent;

		scheduleReportPanel = new ScheduleReportPanel(parent, this);
		// In create mode the schedule object comes from the report panel, so that panel and this
		// dialog share one instance.
		mainSchedObj = scheduleReportPanel.getScheduleObject();

		firstPanel = scheduleReportPanel;
		init();
		setPosition();
	}

	/**
	 * Table row of the task being edited, passed to ScheduleModifier.modifyScheduleTask when
	 * saving; unused in create mode.
	 */
	private int row;

	public PackageDialog(Scheduler parent, ScheduleObject schObj, int row) {
		super(parent.getFrame(), LanguageEncoder.getText("Edit Scheduled Task"), true);
		this.parent = parent;
		inEditMode = true;
		mainSchedObj = schObj;
		this.row = row;

		scheduleReportPanel = new ScheduleReportPanel(parent, this, schObj);
		firstPanel = scheduleReportPanel;
		init();
		setPosition();
	}

	void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	void init() {
		JPanel contentPane = (JPanel) getContentPane();

		contentPane.setLayout(new BorderLayout());

		tabbedPane = new JTabbedPane();

		// Tab order is fixed: 0 task, 1 timing, 2 parameters, 3 delivery, 4 recipients; later
		// methods address tabs by these indices.
		setTimingPanel = new SetTimingPanel(parent, this, mainSchedObj, inEditMode, true);

		setParametersPanel = new JTabbedPane();
		setParametersPanel.setTabPlacement(JTabbedPane.LEFT);
		

		if (isScheduling()) {
			setRecipientsPanel = new JTabbedPane();
			setRecipientsPanel.setTabPlacement(JTabbedPane.LEFT);
		}

		if (!inEditMode) {
			tabbedPane.addTab(LanguageEncoder.getText("Create Task"), firstPanel);
			tabbedPane.addTab(LanguageEncoder.getText("Set Timing"), setTimingPanel);
			tabbedPane.addTab(LanguageEncoder.getText("Set Parameters"), setParametersPanel);

			tabbedPane.setEnabledAt(1, false);
			tabbedPane.setEnabledAt(2, false);

			if (isScheduling) {
				// Placeholder only; showDeliveryOptionsPanel swaps in the real DeliveryOptionPanel
				// at index 3 on first use.
				tabbedPane.addTab(LanguageEncoder.getText("Set Delivery Options"), new JPanel());
				tabbedPane.addTab(LanguageEncoder.getText("Recipients"), setRecipientsPanel);

				tabbedPane.setEnabledAt(3, false);
				tabbedPane.setEnabledAt(4, false);
			}
		} else {
			setTimingPanel = new SetTimingPanel(parent, this, mainSchedObj, inEditMode, true);
			setTimingPanel.preSetValues(mainSchedObj);

			// Editing builds the parameter tabs at once; cancelling the security-level prompt
			// throws, which marks the dialog cancelled so it never appears.
			try {
				createSetParametersPanel();
			} catch (Exception ex) {
				isCancelled = true;
			}

			tabbedPane.addTab(LanguageEncoder.getText("Create Task"), firstPanel);
			tabbedPane.addTab(LanguageEncoder.getText("Set Timing"), setTimingPanel);
			tabbedPane.addTab(LanguageEncoder.getText("Set Parameters"), setParametersPanel);

			if (isScheduling) {
				deliveryOptionPanel = new DeliveryOptionPanel(this, mainSchedObj);
				deliveryOptionPanel.preSetValues(mainSchedObj);
				tabbedPane.addTab(LanguageEncoder.getText("Set Delivery Options"), deliveryOptionPanel);
				tabbedPane.addTab(LanguageEncoder.getText("Recipients"), setRecipientsPanel);

				enableRecipientsPanel();
			}

			// In edit mode every tab starts enabled except parameters (only when a report has
			// prompt parameters) and recipients (only when email is sent).
			enableSetParametersPanel();
		}

		contentPane.add("Center", tabbedPane);

		// The listener is added after all tabs exist, so building the tabs triggers no checks.
		tabbedPane.addChangeListener(this);

		addWindowListener(
				new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						isCancelled = true;
					}
				}
		);

	}

	ScheduleObject getScheduleObject() {
		return mainSchedObj;
	}

	void setScheduleObject(ScheduleObject obj) {
		mainSchedObj = obj;
	}

	boolean isScheduling() {
		return isScheduling;
	}

	public void setVisible(boolean b) {
		// Hiding is always allowed; showing is suppressed once the dialog has been cancelled.
		if (!b || !isCancelled()) {
			super.setVisible(b);
		}
	}

	boolean inEditMode() {
		return inEditMode;
	}

	boolean isTabbedPanelEnabled(int idx) {
		// An index past the last tab returns false instead of reaching isEnabledAt, so callers may
		// ask about tabs 3 and 4 safely.
		if (idx >= tabbedPane.getTabCount()) {
			return false;
		}

		return tabbedPane.isEnabledAt(idx);
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled() {
		isCancelled = true;
	}

	public void stateChanged(ChangeEvent e) {
		int newIdx = tabbedPane.getSelectedIndex();

		// Programmatic moves made with the flag set still update selectedTab, so the next real
		// change checks the right tab.
		if (ignoreStateChange) {
			selectedTab = newIdx;
			return;
		} else if (selectedTab == newIdx) {
			return;
		}

		// selectedTab is not yet updated, so a reselect of the old tab fires a nested event with
		// newIdx equal to selectedTab, and that event returns at once.
		switch (selectedTab) { // previous index

			case 0:

				if (scheduleReportPanel != null) {
					scheduleReportPanel.actionPerformed(null);

					if (scheduleReportPanel.popWarning()) {
						scheduleReportPanel.resetWarning();
						tabbedPane.setSelectedIndex(0);
						return;
					}
				}

				break;

			case 1:
				setTimingPanel.actionPerformed(null);

				if (setTimingPanel.popWarning()) {
					setTimingPanel.resetWarning();
					tabbedPane.setSelectedIndex(1);
					return;
				}

				break;
			case 2:
				if (!setValuesForParameterTab()) {
					tabbedPane.setSelectedIndex(2);
					return;
				}

				break;
			case 3:
				deliveryOptionPanel.actionPerformed(null);

				if (deliveryOptionPanel.popWarning()) {
					deliveryOptionPanel.resetWarning();
					tabbedPane.setSelectedIndex(3);
					return;
				}

				break;
			case 4:
				setValuesForRecipientTab();
		}

		// Recorded only after the old tab passed its checks.
		selectedTab = newIdx;

		switch (newIdx) { // new index

			case 2:
				showSetParametersPanel();
				break;
			case 3:
				showDeliveryOptionsPanel();
				break;
			case 4:
				if (createRecipientsPanel()) {
					tabbedPane.setSelectedComponent(setRecipientsPanel);
				} else {
					// With no recipient tabs, the move is redirected to delivery options;
					// selectedTab is set first so the nested event returns early.
					selectedTab = 3;
					tabbedPane.setSelectedIndex(3);
				}
		}

	}

	public boolean errorCheck() {
		if (!setValuesForParameterTab()) {
			// selectedTab is set before selecting, so the resulting change event is ignored rather
			// than checking tab 2 again.
			selectedTab = 2;
			tabbedPane.setSelectedIndex(2);
			return false;
		} else {
			return true;
		}
	}

	public void showSetTimingPanel(boolean isBack) {
		if (setTimingPanel == null) {
			setTimingPanel = new SetTimingPanel(parent, this, mainSchedObj, inEditMode, true);
			tabbedPane.setComponentAt(1, setTimingPanel);
		}

		// The previous flag is saved and restored so a nested call leaves the caller's setting
		// unchanged.
		boolean oldState = ignoreStateChange;

		if (isBack) {
			ignoreStateChange = true;
		}

		setTimingPanel.preSetValues(mainSchedObj);
		tabbedPane.setEnabledAt(1, true);
		tabbedPane.setSelectedComponent(setTimingPanel);

		ignoreStateChange = oldState;
	}

	public void showFirstPanel() {
		tabbedPane.setEnabledAt(0, true);
		tabbedPane.setSelectedComponent(firstPanel);
	}

	public boolean enableSetParametersPanel() {
		// Parameters tab is usable only when at least one report produced a ParamReportPanel.
		boolean state = setParametersPanel.getTabCount() > 0;
		tabbedPane.setEnabledAt(2, state);

		return state;
	}

	public boolean enableRecipientsPanel() {
		tabbedPane.setEnabledAt(4, mainSchedObj.isSendEmail());

		return mainSchedObj.isSendEmail();
	}

	public void createSetParametersPanel() throws Exception {
		// Rebuilt from scratch each time; a package gets one sub-tab per report, a single report
		// at most one, and reports without prompt parameters get none.
		setParametersPanel.removeAll();

		if (mainSchedObj instanceof PackageObject) {
			Vector<ScheduleObject> rptObjs = ((PackageObject) mainSchedObj).getReportScheduleObjects();

			for (int i = 0; i < rptObjs.size(); i++) {
				ScheduleObject schObj = rptObjs.elementAt(i);
				ParamReportPanel pPanel = getParamReportPanel(schObj);

				if (pPanel != null) {
					setParametersPanel.addTab(getName(schObj), pPanel);
				}
			}
		} else {
			ParamReportPanel pPanel = getParamReportPanel(mainSchedObj);

			if (pPanel != null) {
				setParametersPanel.addTab(getNameFromLocation(mainSchedObj), pPanel);
			}
		}
	}

	public void showSetParametersPanel() {
		// With no parameter sub-tabs this step is skipped straight to delivery options.
		if (setParametersPanel.getTabCount() > 0) {
			tabbedPane.setEnabledAt(2, true);
			tabbedPane.setSelectedComponent(setParametersPanel);
		} else {
			showDeliveryOptionsPanel();
		}
	}

	String getName(ScheduleObject schObj) {
		String location = schObj.getName();
		// Keeps the part after the last '/', for example "folder/sales" gives "sales"; a name
		// without '/' is returned whole.
		int idx = location.lastIndexOf('/');
		return location.substring(idx + 1);
	}

	String getNameFromLocation(ScheduleObject schObj) {
		String location = schObj.getReportLocation();
		System.out.println("ORG LOCATION = " + location);

		// For example "C:\reports\sales.rpt" becomes "C:/reports/sales.rpt", idx points at the
		// last slash, the four-character ".rpt" is cut, and "sales" is returned. The extension
		// test ignores case.
		location = location.replace('\\', '/');
		int idx = location.lastIndexOf('/');

		if (location.toUpperCase().endsWith(".RPT")
				|| location.toUpperCase().endsWith(".PAK")
				|| location.toUpperCase().endsWith(".QRP")
				|| location.toUpperCase().endsWith(".CHT")
				|| location.toUpperCase().endsWith(".TPL")
				|| location.toUpperCase().endsWith(".PAC")
				|| location.toUpperCase().endsWith(".QCH")
				|| location.toUpperCase().endsWith(".XML")
				) {
			location = location.substring(0, location.length() - 4);
		}

		return location.substring(idx + 1);
	}

	/**
	 * Loads the report, settles its security level, and returns a parameter panel only when the
	 * report has prompt parameters, otherwise null.
	 */
	ParamReportPanel getParamReportPanel(ScheduleObject rptSchObj) throws Exception {
		ParamReport paramReport = new ParamReport(rptSchObj.getReportLocation(), this);

		String securitylevels[] = paramReport.getSecurityLevels();

		if (lastCheckReport == null || !lastCheckReport.equalsIgnoreCase(rptSchObj.getReportLocation())) {

			if (securitylevels.length > 0) {
				String[] choices;
				// Slot 0 holds the "-- Default --" entry, so the array is one longer than the
				// report's levels; picking it clears the level to null.
				choices = new String[securitylevels.length + 1];
				choices[0] = "-- Default --";
				boolean showDialog = true;

				for (int i = 0; i < securitylevels.length; i++) {

					if (securityLevel != null) {
						if (securityLevel.equals(securitylevels[i])) {
							showDialog = false;
							rptSchObj.setSecurityLevel(securityLevel);
						}
					}

					choices[i + 1] = securitylevels[i];
				}

				if (showDialog) {
					String initialChoice = rptSchObj.getSecurityLevel();

					if (initialChoice == null) {
						initialChoice = "-- Default --";
					}

					Object selectedValue = JOptionPane.showInputDialog(parent,
							LanguageEncoder.getText("Choose Security Level:"),
							LanguageEncoder.getText("Export Security Level"), JOptionPane.INFORMATION_MESSAGE, null,
							choices, initialChoice);

					if (selectedValue == null) {
						// Cancelling the prompt aborts building the whole parameter tab through
						// this exception.
						throw new Exception("CANCEL");
					} else if (selectedValue.equals("-- Default --")) {
						rptSchObj.setSecurityLevel(null);
					} else {
						rptSchObj.setSecurityLevel(selectedValue.toString());
					}
				}
			}

			// Recorded even when the report has no security levels, so it is not checked again on
			// the next rebuild.
			lastCheckReport = rptSchObj.getReportLocation();
		}

		paramReport.setSecurityLevel(rptSchObj.getSecurityLevel());

		if (paramReport.containsPromptParam()) {
			return new ParamReportPanel(parent, this, paramReport, rptSchObj);
		} else {
			return null;
		}
	}


	/**
	 * First pass only checks: the first sub-tab with no parameter set is selected and reported,
	 * and nothing is saved. Values are written in the second pass only after every panel passed.
	 */
	boolean setValuesForParameterTab() {
		String msg = LanguageEncoder.getText("Please insert parameter set!");

		for (int i = 0; i < setParametersPanel.getTabCount(); i++) {
			JPanel panel = (JPanel) setParametersPanel.getComponentAt(i);

			if (panel instanceof ParamReportPanel && !((ParamReportPanel) panel).isParameterSet()) {
				setParametersPanel.setSelectedComponent(panel);
				new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Error"), msg, 6);

				return false;
			}
		}

		for (int i = 0; i < setParametersPanel.getTabCount(); i++) {
			JPanel panel = (JPanel) setParametersPanel.getComponentAt(i);

			if (panel instanceof ParamReportPanel) {
				((ParamReportPanel) panel).setValues();
			}
		}

		return true;
	}

	void goToNextParamPanel() {
		if (setValuesForParameterTab()) {
			showDeliveryOptionsPanel();
		}
	}

	void showDeliveryOptionsPanel() {
		if (!isScheduling) {
			showSummaryDialog();
		} else {
			// Created lazily and placed at index 3, replacing the create-mode placeholder;
			// prefilled from the schedule object each time it is shown.
			if (deliveryOptionPanel == null) {
				deliveryOptionPanel = new DeliveryOptionPanel(this, mainSchedObj);
				tabbedPane.setComponentAt(3, deliveryOptionPanel);
			}

			deliveryOptionPanel.preSetValues(mainSchedObj);

			tabbedPane.setEnabledAt(3, true);
			tabbedPane.setSelectedComponent(deliveryOptionPanel);
		}
	}

	boolean createRecipientsPanel() {
		// Rebuilt on each visit; getRecipientsPanel returns null unless the main schedule object
		// sends email, so a non-email task ends with no tabs and false.
		setRecipientsPanel.removeAll();

		if (mainSchedObj instanceof PackageObject) {
			Vector<ScheduleObject> rptObjs = ((PackageObject) mainSchedObj).getReportScheduleObjects();

			for (int i = 0; i < rptObjs.size(); i++) {
				ScheduleObject schObj = rptObjs.elementAt(i);
				RecipientsPanel pPanel = getRecipientsPanel(schObj);

				if (pPanel != null) {
					setRecipientsPanel.addTab(getName(schObj), pPanel);
				}
			}
		} else {
			if (mainSchedObj.isChart()) {
				RecipientsPanel pPanel = getRecipientsPanel(mainSchedObj);

				if (pPanel != null) {
					setRecipientsPanel.addTab(getNameFromLocation(mainSchedObj), pPanel);
				}
			} else {
				RecipientsPanel pPanel = getRecipientsPanel(mainSchedObj);

				if (pPanel != null) {
					setRecipientsPanel.addTab(getNameFromLocation(mainSchedObj), pPanel);
				}
			}
		}

		if (setRecipientsPanel.getTabCount() > 0) {
			tabbedPane.setEnabledAt(4, true);
			return true;
		}

		return false;
	}

	void showRecipientsPanel() {
		if (createRecipientsPanel()) {
			tabbedPane.setSelectedComponent(setRecipientsPanel);
		} else {
			showSummaryDialog();
		}
	}

	RecipientsPanel getRecipientsPanel(ScheduleObject schObj) {
		if (mainSchedObj.isSendEmail()) {
			return new RecipientsPanel(parent, this, schObj);
		} else {
			return null;
		}
	}

	void setValuesForRecipientTab() {
		for (int i = 0; i < setRecipientsPanel.getTabCount(); i++) {
			// Every recipient sub-tab is assumed to be a RecipientsPanel, as createRecipientsPanel
			// only adds those.
			RecipientsPanel panel = (RecipientsPanel) setRecipientsPanel.getComponentAt(i);
			panel.setValues();
		}
	}

	void copyAllForRecipientTab(String[] addr) {
		for (int i = 0; i < setRecipientsPanel.getTabCount(); i++) {
			RecipientsPanel panel = (RecipientsPanel) setRecipientsPanel.getComponentAt(i);
			panel.copyAddresses(addr);
		}
	}

	Vector<String> collectRecipientEmailAddresses() {
		Vector<String> list = new Vector<>();

		for (int i = 0; i < setRecipientsPanel.getTabCount(); i++) {
			RecipientsPanel panel = (RecipientsPanel) setRecipientsPanel.getComponentAt(i);
			// The same list is passed through each panel in turn, and each panel's returned list
			// is kept for the next one.
			list = panel.collectRecipientEmailAddresses(list);
		}

		return list;
	}

	void goToNextRecipientsPanel() {
		setValuesForRecipientTab();
		showSummaryDialog();
	}

	void showSummaryDialog() {
		// Parameters are checked again here because this step can be reached without leaving the
		// parameters tab.
		if (!errorCheck()) {
			return;
		}

		if (inEditMode == true) {
			mainSchedObj.resetExportTime();
		}

		new ScheduleSummaryDialog(parent, mainSchedObj, this).setVisible(true);
	}

	void setValues() {
		try {
			if (inEditMode == true) {
				mainSchedObj.resetExportTime();
				// Edit replaces the task at the row given to the constructor; any storage failure
				// is reported to the user.
				ScheduleModifier.modifyScheduleTask(mainSchedObj, row);
			} else {
				ScheduleModifier.addScheduleTask(mainSchedObj);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Error"),
					LanguageEncoder.getText("Failed to save scheduled task!") + " " + ex, 6);
		}
	}

	public void setSecurityLevel(String sl) {
		securityLevel = sl;
	}

	public String getSecurityLevel() {
		return securityLevel;
	}

	/**
	 * Specify where the report is saved.
	 *
	 * @param dir The directory instance.
	 */
	public void setBrowseDirectories(BrowseDirectories dir) {
		scheduleReportPanel.setBrowseDirectories(dir);
	}

	/**
	 * Clipboard state for recipient addresses: action is CUT, COPY or -1 when empty, and for a cut
	 * the source panel, parameter-set name and row indices are kept so paste can delete them.
	 */
	int action = -1;
	RecipientsPanel cutRecipientsPanel = null;
	String selectedParamName = null;
	int cutRow[] = null;
	String tableRowPasteData[] = null;

	public void actionClear() {
		action = -1;
		cutRow = null;
		cutRecipientsPanel = null;
	}

	/**
	 * Does nothing beyond a message when no row is selected. The parameter shadows the field;
	 * this.action stores it. Both modes copy column 0 of every selected row.
	 */
	void cutOrCopyRow(int action, RecipientsPanel recipientsPanel) {
		JTable table = recipientsPanel.getAddressTable();

		if (table.getSelectedRow() < 0) {
			String msg = LanguageEncoder.getText("Please select an address first!");
			new JMessageDialog(this, "Cut/Copy File", msg);
			return;
		}

		// The old clipboard is cleared before the new one is filled; tableRowPasteData is simply
		// replaced.
		actionClear();

		if (action == CUT) {
			tableRowPasteData = new String[table.getSelectedRowCount()];
			cutRecipientsPanel = recipientsPanel;
			selectedParamName = recipientsPanel.getSelectedParamSetName();
			cutRow = table.getSelectedRows();
		} else {
			tableRowPasteData = new String[table.getSelectedRowCount()];
		}

		this.action = action;
		int rows[] = table.getSelectedRows();

		for (int i = 0; i < tableRowPasteData.length; i++) {
			tableRowPasteData[i] = (String) table.getModel().getValueAt(rows[i], 0);
		}
	}

	void paste(RecipientsPanel panel) {
		String rowData[] = tableRowPasteData;

		// For a cut, the rows are removed from the source panel first, then inserted into the
		// target.
		if (action == CUT && cutRow != null) {
			cutRecipientsPanel.deleteAddresses(selectedParamName, cutRow);
		}

		for (int i = 0; i < rowData.length; i++) {
			panel.insertAddress(rowData[i]);
		}

		// Clearing after a cut stops a second paste from deleting again; the copied values stay,
		// so later pastes insert them without removing anything.
		if (action == CUT) {
			actionClear();
		}

		((DefaultTableModel) panel.getAddressTable().getModel()).fireTableDataChanged();
		panel.getAddressTable().clearSelection();
	}

	static final int CUT = 0;
	static final int COPY = 1;
}
