/*
 * Builds a read-only Swing window that reports where the owning ChartMain's chart gets its data.
 * The constructor reads a numeric source type from the chart, falling back to the original type
 * when the current one is 0. It then fills two titled panels: one names the type, and one lists
 * that type's location fields. The same number drives both switch statements, so a new type needs
 * a case in each. Closing by the button or the window frame clears chartMain.dataSourceInfoFrame
 * and disposes the window.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Acts as its own ActionListener, so the close button's clicks arrive at actionPerformed below.
 */
public class DataSourceInfoFrame extends JFrame implements ActionListener {
    /**
     * Read by init for every label value and by close to clear the back-reference; it must be set
     * before init runs.
     */
    ChartMain chartMain;
    JButton closeBtn;

    public DataSourceInfoFrame(ChartMain chartMain, String title) {
        super(title);
        // Assigned before init() because init dereferences chartMain.chart immediately.
        this.chartMain = chartMain;

        init();
        // Runs after init so pack sizes the frame to the labels and panels that init added.
        setPosition();
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        JPanel mainPanel = new JPanel();
        // Two equal-height rows: the type panel on top, the location panel below.
        mainPanel.setLayout(new GridLayout(2, 1, 5, 5));

        // +-- data source type panel
        JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        typePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Type")));
        typePanel.add(new Label(LanguageEncoder.getText("Data Source:")));
        // A local copy, so the fallback below never writes to the chart. For example, sourceData 0
        // with original 4 shows "Xml File" and a File: row.
        int sourceData = chartMain.chart.sourceData;
        // fall back to the original data source type when none is set
        if (sourceData == 0 && chartMain.chart.getOriginalSourceData() > 0)
        	sourceData = chartMain.chart.getOriginalSourceData();
        
        // Values 10 and anything above 13 match no case, so the panel shows only the "Data
        // Source:" caption with nothing after it.
        switch (sourceData) {
            case 0:
                typePanel.add(new Label(LanguageEncoder.getText("None")));
                break;
            case 1:
                typePanel.add(new Label(LanguageEncoder.getText("Database")));
                break;
            case 2:
                typePanel.add(new Label(LanguageEncoder.getText("Text File")));
                break;
            case 3:
                typePanel.add(new Label(LanguageEncoder.getText("Multi data source")));
                break;
            case 4:
                typePanel.add(new Label(LanguageEncoder.getText("Xml File")));
                break;
            case 5:
                typePanel.add(new Label(LanguageEncoder.getText("EJB")));
                break;
            case 6:
                typePanel.add(new Label(LanguageEncoder.getText("Class File")));
                break;
            case 7:
                typePanel.add(new Label(LanguageEncoder.getText("Xml File Query")));
                break;
            case 8:
                typePanel.add(new Label(LanguageEncoder.getText("Xml DB Query")));
                break;
            case 9:
                typePanel.add(new Label(LanguageEncoder.getText("Old SOAP data source")));
                break;
            case 11:
            	typePanel.add(new Label(LanguageEncoder.getText("SalesForce data source")));
            	break;
            case 12:
            	typePanel.add(new Label(LanguageEncoder.getText("Web Service (SOAP)")));
            	break;
            case 13:
            	typePanel.add(new Label(LanguageEncoder.getText("Excel data source")));
            	break;
        }
        mainPanel.add(typePanel);

        // +-- data source location
        JPanel locPanel = new JPanel();
        locPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        locPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Location")));
        // Uses the same possibly substituted value as the type switch. Unmatched values reach
        // default and leave this titled panel empty.
        switch (sourceData) {
            case 0:
            case 3:
            case 11:
                locPanel.add(new Label(LanguageEncoder.getText("N/A")));
                break;
            case 1:
                // The JNDI flag chooses between a URL/driver pair and three JNDI lookup fields.
                if (!chartMain.chart.dbInfo.isUseJNDIDataSource()) {
                    // Captions and values go in two side-by-side grid columns with equal row
                    // counts, so each caption lines up with its value.
                    JPanel p1 = new JPanel(new GridLayout(2, 1, 5, 5));
                    p1.add(new Label(LanguageEncoder.getText("URL:")));
                    p1.add(new Label(LanguageEncoder.getText("Driver:")));
                    locPanel.add(p1);

                    JPanel p2 = new JPanel(new GridLayout(2, 1, 5, 5));
                    p2.add(new Label(chartMain.chart.dbInfo.getURLString()));
                    p2.add(new Label(chartMain.chart.dbInfo.getDriverName()));
                    locPanel.add(p2);
                } else {
                    JPanel p1 = new JPanel(new GridLayout(3, 1, 5, 5));
                    p1.add(new Label(LanguageEncoder.getText("JNDI lookup name:")));
                    p1.add(new Label(LanguageEncoder.getText("INITIAL_CONTEXT_FACTORY:")));
                    p1.add(new Label(LanguageEncoder.getText("PROVIDER_URL")));
                    locPanel.add(p1);

                    JPanel p2 = new JPanel(new GridLayout(3, 1, 5, 5));
                    p2.add(new Label(chartMain.chart.dbInfo.getJNDIName()));
                    p2.add(new Label(chartMain.chart.dbInfo.getContextFactory()));
                    p2.add(new Label(chartMain.chart.dbInfo.getProviderURL()));
                    locPanel.add(p2);
                } 

                break;
            // Text and XML file sources both take their path from chart.sourceFile.
            case 2:
            case 4:
                locPanel.add(new Label(LanguageEncoder.getText("File:")));
                locPanel.add(new Label(chartMain.chart.sourceFile));
                break;
            case 5:
                JPanel p3 = new JPanel(new GridLayout(3, 1, 5, 5));
                p3.add(new Label(LanguageEncoder.getText("JNDI:")));
                p3.add(new Label(LanguageEncoder.getText("Home:")));
                p3.add(new Label(LanguageEncoder.getText("Remote:")));
                locPanel.add(p3);

                JPanel p4 = new JPanel(new GridLayout(3, 1, 5, 5));
                p4.add(new Label(chartMain.chart.jndiName));
                p4.add(new Label(chartMain.chart.homeName));
                p4.add(new Label(chartMain.chart.remoteName));
                locPanel.add(p4);
                break;
            // A class source also stores its name in sourceFile, but it is captioned "Class:"
            // instead of "File:".
            case 6:
                locPanel.add(new Label(LanguageEncoder.getText("Class:")));
                locPanel.add(new Label(chartMain.chart.sourceFile));
                break;
            // Both XML query kinds read the file name from xmlFileQueryInfo rather than
            // sourceFile.
            case 7:
            case 8:
                locPanel.add(new Label(LanguageEncoder.getText("File:")));
                locPanel.add(new Label(chartMain.chart.xmlFileQueryInfo.getFileName()));
                break;
            case 9:
                // The notice is added to the same left-aligned row ahead of the two SOAP columns.
                locPanel.add(new Label(LanguageEncoder.getText("This data source is no longer support. Please update your data source.")));
                // falls through to show the SOAP details as well
            case 12:
            	// Four rows here must match the four values in p4soap so each caption pairs with
            	// its value.
            	JPanel p3soap = new JPanel(new GridLayout(4, 1, 5, 5));
            	p3soap.add(new Label(LanguageEncoder.getText("WSDL URI:")));
            	p3soap.add(new Label(LanguageEncoder.getText("Service Name:")));
            	p3soap.add(new Label(LanguageEncoder.getText("Port Name:")));
            	p3soap.add(new Label(LanguageEncoder.getText("Operation Name:")));
            	locPanel.add(p3soap);

                JPanel p4soap = new JPanel(new GridLayout(4, 1, 5, 5));
                p4soap.add(new Label(chartMain.chart.soapInfo.getWsdlUri()));
                // Unlike the other three getters, the service name is converted with toString
                // before it becomes label text.
                p4soap.add(new Label(chartMain.chart.soapInfo.getServiceName().toString()));
                p4soap.add(new Label(chartMain.chart.soapInfo.getPortName()));
                p4soap.add(new Label(chartMain.chart.soapInfo.getOperationName()));
                locPanel.add(p4soap);
            	break;
            case 13:
            	    locPanel.add(new Label(LanguageEncoder.getText("File:")));
                    // Excel sources keep their path in excelInfo, not sourceFile.
                    locPanel.add(new Label(chartMain.chart.excelInfo.getFilename()));
            	    break;
            default:
                break;
        }
        mainPanel.add(locPanel);

        // The caption goes through LanguageEncoder like every other visible text in the window.
        closeBtn = new JButton(LanguageEncoder.getText("CLOSE"));
        closeBtn.addActionListener(this);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The info panels sit at the top of the BorderLayout and the close button at the bottom.
        contentPane.add(LanguageEncoder.getText("North"), mainPanel);
        contentPane.add(LanguageEncoder.getText("South"), closeBtn);

        // Routing the window's own close action through close() ensures the ChartMain reference is
        // cleared on that path too.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The source is checked even though only closeBtn registers this listener.
        if (source == closeBtn)
            close();
    }

    private void close() {
        // Cleared first so ChartMain no longer holds a frame that is about to be disposed.
        chartMain.dataSourceInfoFrame = null;
        setVisible(false);
        // Releases the native window resources; hiding alone would keep them allocated.
        dispose();
    }
}
