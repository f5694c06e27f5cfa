/*
 * Shows a table of column data in its own window, with buttons to export that data to a CSV file
 * and to close the window. When the first column has more than TABLESIZE rows, the window first
 * shows a shorter panel built with TABLESIZE as its limit, plus a "Show All Records" checkbox and
 * a status bar. The full-data panel is built only when the box is first ticked, then kept, and a
 * CardLayout switches between the two cards. Closing the window clears chartMain.recordFrame
 * before disposing.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import sellerio.chart.ColData;
import sellerio.common.client.FileInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbBrowseDirectories;
import sellerio.common.util.internal.QbUtil;

public class RecordFrame extends JFrame implements ActionListener, ItemListener {
	private static final Logger LOGGER = Logger.getLogger(RecordFrame.class.getName());

	/**
	 * Row threshold: data with more rows than this opens in limited mode.
	 */
	static final int TABLESIZE = 20;
	/**
	 * someDataPanel holds the panel the constructor built; allDataPanel stays null until
	 * itemStateChanged builds the full table.
	 */
	JPanel switchPanel, someDataPanel, allDataPanel;
	CardLayout card;
	JCheckBox showAllCheckbox;
	JButton okButton, exportButton;
	YAStatusBar statusBar;
	ChartMain chartMain;
	ColData[] colData;
	boolean showingSomeData;

	public RecordFrame(ChartMain chartMain, String title, ColData[] colData) {
		super(title);
		this.chartMain = chartMain;
		this.colData = colData;
		setBackground(Color.lightGray);
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setBorder(new EmptyBorder(10, 10, 5, 10));
		contentPane.setLayout(new BorderLayout());

		switchPanel = new JPanel(card = new CardLayout());
		// Only the first column's size is checked, so colData must have at least one element; e.g.
		// 25 rows gives limited mode, while exactly 20 does not.
		showingSomeData = colData[0].getSize() > TABLESIZE;
		if (showingSomeData) {
			switchPanel.add("colDataSome", someDataPanel = new QueryResultPanel(colData, TABLESIZE));
		} else {
			// With few rows the full table goes straight under the "colDataAll" card, so no
			// checkbox, status bar or lazy build is ever created.
			switchPanel.add("colDataAll", someDataPanel = new QueryResultPanel(colData));
		}

		contentPane.add("Center", switchPanel);

		JPanel bottomPanel = new JPanel(new BorderLayout());

		JPanel butpanel = new JPanel();
		butpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		if (showingSomeData) {
			butpanel.add(showAllCheckbox = new JCheckBox(LanguageEncoder.getText("Show All Records"), false));
			// This is the only listener registration, so itemStateChanged (and the helpers that
			// use showAllCheckbox and statusBar) runs only in limited mode, where those fields
			// exist.
			showAllCheckbox.addItemListener(this);
		}

		exportButton = new JButton(LanguageEncoder.getText("Export to CSV"));
		butpanel.add(exportButton);
		exportButton.addActionListener(this);
		okButton = new JButton(LanguageEncoder.getText("Close"));
		butpanel.add(okButton);
		okButton.addActionListener(this);

		bottomPanel.add("Center", butpanel);
		if (showingSomeData) {
			statusBar = new YAStatusBar();
			statusBar.setDelay(30000);
			bottomPanel.add("South", statusBar);
		}

		contentPane.add("South", bottomPanel);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		centerFrame();

	}

	/**
	 * pack() sizes the frame from getPreferredSize(); setLocationRelativeTo then places it against
	 * the parent, centring on screen when there is none.
	 */
	private void centerFrame() {
		pack();
		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * Fixed size that pack() uses, whatever the table contents.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(600, 480);
	}

	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == okButton) {
			close();
		} else if (target == exportButton) {
			exportToCSV();
		}
	}

	/**
	 * The Close button and the window's close box both end here, so ChartMain's reference is
	 * cleared either way.
	 */
	private void close() {
		chartMain.recordFrame = null;
		setVisible(false);
		dispose();
	}

	private void exportToCSV() {
		BrowseDirectories browseDir = new QbBrowseDirectories();
		String ext[] = new String[1];
		ext[0] = "CSV";

		OpenFileDialog fDialog = new OpenFileDialog(this, LanguageEncoder.getText("Export..."),
				browseDir.getQueryExportDir(), ext, browseDir.getQueryExportDir(), true);

		fDialog.setVisible(true);
		String tmp = fDialog.getSelectedFile();

		// A null selection means the dialog was cancelled; nothing is written and the remembered
		// directory is left alone.
		if (tmp == null)
			return;
		try {
			// If the path cannot be made absolute, the trace is printed and the path from the
			// dialog is used as is.
			tmp = new FileInfo(tmp).getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		browseDir.setQueryExportDir(fDialog.getCurrentDirectory());

		try {
			// Export failures are printed and shown in a message dialog, and the frame stays open.
			QbUtil.exportDataFile(tmp, 1, 0, colData);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageDialog(chartMain, LanguageEncoder.getText("Error"))
					.show(LanguageEncoder.getText("Cannot export data") + "\n" + e.toString());
		}

	}

	/**
	 * Controls are disabled while the full table may be built, since that can take a while.
	 */
	public void itemStateChanged(ItemEvent e) {
		disableComponents();
		boolean showState = (showAllCheckbox != null && showAllCheckbox.isSelected()) || !showingSomeData;
		// The full table is built once, on the first tick; later toggles only switch cards.
		if (showState && allDataPanel == null) {
			showBuildMessage();
			try {
				allDataPanel = new QueryResultPanel(colData);
				switchPanel.add("colDataAll", allDataPanel);
			} catch (Error er) {
				LOGGER.log(Level.FINE, "Cannot build table", er);
				new MessageDialog(chartMain, LanguageEncoder.getText("Error"))
						.show(LanguageEncoder.getText("Cannot build table") + "\n" + er.toString());
				setVisible(false);
				dispose();
				return;
			}
		}
		if (showState) {
			card.show(switchPanel, "colDataAll");
		} else {
			card.show(switchPanel, "colDataSome");
		}
		enableComponents();
	}

	private void enableComponents() {
		this.showAllCheckbox.setEnabled(true);
		this.okButton.setEnabled(true);
		this.exportButton.setEnabled(true);
		// Clearing the hint removes the "Building table" message shown by showBuildMessage.
		statusBar.showHint("");
	}

	private void disableComponents() {
		this.showAllCheckbox.setEnabled(false);
		this.okButton.setEnabled(false);
		this.exportButton.setEnabled(false);
	}

	private void showBuildMessage() {
		statusBar.showHint(LanguageEncoder.getText("Building table, please wait..."));
	}
}
