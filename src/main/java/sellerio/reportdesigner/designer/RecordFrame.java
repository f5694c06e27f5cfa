/*
 * Shows query result columns in a window, with export to CSV and a close button. The constructor
 * builds a card panel that first holds either a TABLESIZE-row preview or the full table, depending
 * on the row count of the first column. When a preview is shown, a "Show All Records" checkbox
 * drives itemStateChanged, which builds the full table once on demand and switches cards,
 * disabling the buttons while it works. Closing by button or window clears the owning ReportMain's
 * recordFrame reference before disposing.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import sellerio.common.client.FileInfo;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbBrowseDirectories;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.ColData;

public class RecordFrame extends JFrame implements ActionListener, ItemListener {
    private static final Logger LOGGER = Logger.getLogger(RecordFrame.class.getName());
	/**
	 * Row limit for the preview; with 25 rows only 20 are shown at first.
	 */
	static final int TABLESIZE = 20;
	
	JPanel switchPanel;
	JPanel someDataPanel;
	JPanel allDataPanel;
	CardLayout card;
	
	JCheckBox showAllCheckBox;
    JButton okButton;
    JButton exportButton;
    JLabel statusBar;
    
    ReportMain reportMain;
    ColData [] colData;
    /**
     * True when the preview is shown; it also means showAllCheckBox and statusBar exist, which the
     * enable and disable helpers rely on.
     */
    boolean showingSomeData;
	
    public RecordFrame(ReportMain reportMain, String title, ColData[] colData) {
        super(title);
        this.reportMain = reportMain;
        this.colData = colData;
        
        //Content pane
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setBorder(new EmptyBorder(10, 10, 5, 10));
        contentPane.setLayout(new BorderLayout());

        //Switch panel
        switchPanel = new JPanel(card = new CardLayout());
        // Only the first column's size is checked, so colData must hold at least one column.
        // Example: 25 rows > 20 gives the preview; 20 rows gives the full table.
        showingSomeData = colData[0].getSize() > TABLESIZE;
        if(showingSomeData) {
        	switchPanel.add("colDataSome", someDataPanel = new QueryResultPanel(colData, TABLESIZE));
        } else {
        	// In this case the full table is registered as "colDataAll" but kept in someDataPanel,
        	// and allDataPanel stays null; no checkbox is created, so itemStateChanged is not
        	// triggered.
        	switchPanel.add("colDataAll", someDataPanel = new QueryResultPanel(colData));
        }
        contentPane.add("Center", switchPanel);
        
        //Bottom panel
        JPanel bottomPanel = new JPanel(new BorderLayout());
        
        JPanel butpanel = new JPanel();
        butpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        if(showingSomeData) {
        	butpanel.add(showAllCheckBox = new JCheckBox(LanguageEncoder.getText("Show All Records"), false));
        	showAllCheckBox.addItemListener(this);
        }
        exportButton = new JButton(LanguageEncoder.getText("Export to CSV"));
        butpanel.add(exportButton);
        exportButton.addActionListener(this);
        okButton = new JButton(LanguageEncoder.getText("Close"));
        butpanel.add(okButton);
        okButton.addActionListener(this);
        bottomPanel.add("Center", butpanel);
        
        if(showingSomeData) {
        	statusBar = new JLabel();
        	statusBar.setHorizontalAlignment(JLabel.LEFT);
        	bottomPanel.add("South", statusBar);
        }
        contentPane.add("South", bottomPanel);

        //Window closing listener
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	close();
            }
        });
        // Called last so pack sizes the finished layout before the frame is placed.
        centerFrame();
    }

    private void centerFrame(){
        pack();
        setLocationRelativeTo(getParent());
	}

    /**
     * pack uses this fixed size, so the frame always opens at 600x480 whatever the table holds.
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

    private void close() {
        // Dropping ReportMain's reference first lets it see the frame as gone.
        reportMain.recordFrame = null;
        setVisible(false);
        dispose();
    }

    private void exportToCSV() {
        BrowseDirectories browseDir = new QbBrowseDirectories();
		String[] ext = {"CSV"};
		OpenFileDialog fDialog = new OpenFileDialog(
			this, 
			LanguageEncoder.getText("Export..."), 
			browseDir.getQueryExportDir(), 
			ext, 
			browseDir.getQueryExportDir(), 
			true
		);
		fDialog.setVisible(true);
		String tmp = fDialog.getSelectedFile();
		// A cancelled dialog yields null and nothing is exported.
		if(tmp == null)
			return;
		try {
			// If resolving the absolute path fails, the selected string is used as it is.
			tmp = new FileInfo(tmp).getAbsolutePath();
		} catch (Exception e) {
		    e.printStackTrace();
		}
			
		// The directory is saved before exporting, so it is remembered even if the export fails.
		browseDir.setQueryExportDir(fDialog.getCurrentDirectory());
		
		try {
			// Exports the whole colData, not just the rows in the preview.
			QbUtil.exportDataFile(tmp, 1, 0, colData);
		} catch(Exception e) {
            e.printStackTrace();
            new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Cannot export data") + "\n" + e.toString());
		}
    }
    
	public void itemStateChanged(ItemEvent e) {
    	// Buttons stay disabled while a large table may be built, so no second toggle or export
    	// starts meanwhile.
    	disableComponents();
    	
    	boolean showState = (showAllCheckBox != null && showAllCheckBox.isSelected()) ||
    			!showingSomeData;
    	
		// The full table is built lazily on first request and then reused on later toggles.
		if(showState && allDataPanel == null) {
			showBuildMessage();
			try {
				allDataPanel = new QueryResultPanel(colData);
				switchPanel.add("colDataAll", allDataPanel);
			} catch(Error er) {
                LOGGER.log(Level.FINE, "Cannot build table", er);
				String msg = LanguageEncoder.getText("Cannot build table")+"\n"+er.toString();
				new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
				setVisible(false);
			    dispose();
			    return;
			}
		}

    	if(showState) {
    		card.show(switchPanel, "colDataAll");
    	} else {
    		card.show(switchPanel, "colDataSome");
    	}
        
        enableComponents();
    }

    private void enableComponents() {
    	showAllCheckBox.setEnabled(true);
        okButton.setEnabled(true);
        exportButton.setEnabled(true);
        
        // Clears the "Building table" text set by showBuildMessage.
        statusBar.setText("");
    }

    private void disableComponents() {
    	showAllCheckBox.setEnabled(false);
        okButton.setEnabled(false);
        exportButton.setEnabled(false);
    }

    private void showBuildMessage() {
    	statusBar.setText(LanguageEncoder.getText("Building table, please wait..."));
    }
}
