/*
 * Builds a read-only summary window for the report's current data source, reading the fields of
 * reportMain.report once while the frame is being built. The frame does not pick up later changes
 * to the report unless a new frame is made. init lays out three titled rows above a close button:
 * the source type, its location details and the data registry. setPosition then packs and centers
 * the frame. Both the close button and the window's close box go through close, which clears
 * reportMain.dataSourceInfoFrame before the frame is disposed.
 */
package sellerio.reportdesigner.designer;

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
 * DataSourceInfo gives users all the information and details of the current data source
 * in an independtent frame.
 * 
 */

public class DataSourceInfoFrame extends JFrame implements ActionListener {

    /**
     * Owner whose report supplies every value shown; close also writes back to its
     * dataSourceInfoFrame field.
     */
    ReportMain reportMain;
    /**
     * Kept as a field so actionPerformed can match the event source against it.
     */
    JButton closeBtn;

    public DataSourceInfoFrame(ReportMain reportMain, String title) {
    	super(title);
        this.reportMain = reportMain;

        // init must run before setPosition, because pack sizes the frame from the components that
        // init adds.
        init();
        setPosition(); // center frame on parent
    }

    /**
     * Center frame on the Parent object. Or screen center if null
     */
    private void setPosition() {
        // Packing first gives the frame its preferred size, which the centering call then uses to
        // work out the position.
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        JPanel mainPanel = new JPanel();
        // Three equal-height rows, filled in order below: type, location, then registry.
        mainPanel.setLayout(new GridLayout(3, 1, 5, 5));

        // data source type
        JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        typePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Type")));
        typePanel.add(new Label(LanguageEncoder.getText("Data Source:")));
        // The type code is read once into a local so both switches below act on the same value.
        int sourceData = reportMain.report.sourceData;
        // A code of 0 with a positive original code falls back to the original. For example,
        // sourceData 0 with getOriginalSourceData() 4 shows Xml File and a file location instead
        // of None and N/A.
        if(sourceData == 0 && reportMain.report.getOriginalSourceData() > 0){
        	sourceData = reportMain.report.getOriginalSourceData();
        }
        // Codes with no case here, such as 10 or anything above 13, reach default and leave the
        // row with only the Data Source caption.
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
                typePanel.add(new Label(LanguageEncoder.getText("SalesForce")));
                break;
            case 12:
                typePanel.add(new Label(LanguageEncoder.getText("Web Service (SOAP)")));
                break;
            case 13:
            	typePanel.add(new Label(LanguageEncoder.getText("Excel data source")));
            	break;
            default:

        }
        mainPanel.add(typePanel);


        // data sources info
        JPanel locPanel = new JPanel();
        locPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        locPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Source Location")));
        // The same code picks the location details. Types with several values use two side-by-side
        // grid columns, captions in one and values in the other. Each pair has the same row count,
        // so every caption lines up with its value.
        switch (sourceData) {
            case 0:
            case 3:
            case 11:
                locPanel.add(new Label(LanguageEncoder.getText("N/A")));
                break;
            case 1:
                // Database sources show either the direct URL and driver or the JNDI name and
                // context settings, depending on the JNDI flag in dbInfo.
                if (!reportMain.report.dbInfo.isUseJNDIDataSource()) {

                    JPanel p1 = new JPanel(new GridLayout(2, 1, 5, 5));
                    p1.add(new Label(LanguageEncoder.getText("URL:")));
                    p1.add(new Label(LanguageEncoder.getText("Driver:")));
                    locPanel.add(p1);

                    JPanel p2 = new JPanel(new GridLayout(2, 1, 5, 5));
                    p2.add(new Label(reportMain.report.dbInfo.getURLString()));
                    p2.add(new Label(reportMain.report.dbInfo.getDriverName()));
                    locPanel.add(p2);

                } else {
                    JPanel p1 = new JPanel(new GridLayout(3, 1, 5, 5));
                    p1.add(new Label(LanguageEncoder.getText("JNDI lookup name:")));
                    p1.add(new Label(LanguageEncoder.getText("INITIAL_CONTEXT_FACTORY:")));
                    p1.add(new Label(LanguageEncoder.getText("PROVIDER_URL")));
                    locPanel.add(p1);

                    JPanel p2 = new JPanel(new GridLayout(3, 1, 5, 5));
                    p2.add(new Label(reportMain.report.dbInfo.getJNDIName()));
                    p2.add(new Label(reportMain.report.dbInfo.getContextFactory()));
                    p2.add(new Label(reportMain.report.dbInfo.getProviderURL()));
                    locPanel.add(p2);
                }
                break;
            // Excel sources take their file name from excelInfo rather than from sourceFile.
            case 13:
            	locPanel.add(new Label(LanguageEncoder.getText("File:")));
            	locPanel.add(new Label(reportMain.report.excelInfo.getFilename()));
            	break;
            // Xml File and Text File both keep their path in sourceFile.
            case 4:
            case 2:
                locPanel.add(new Label(LanguageEncoder.getText("File:")));
                locPanel.add(new Label(reportMain.report.sourceFile));
                break;
            case 5:
                JPanel p3 = new JPanel(new GridLayout(3, 1, 5, 5));
                p3.add(new Label(LanguageEncoder.getText("JNDI:")));
                p3.add(new Label(LanguageEncoder.getText("Home:")));
                p3.add(new Label(LanguageEncoder.getText("Remote:")));
                locPanel.add(p3);

                JPanel p4 = new JPanel(new GridLayout(3, 1, 5, 5));
                p4.add(new Label(reportMain.report.jndiName));
                p4.add(new Label(reportMain.report.homeName));
                p4.add(new Label(reportMain.report.remoteName));
                locPanel.add(p4);
                break;
            // Class File also reads sourceFile, shown here under a Class caption.
            case 6:
                locPanel.add(new Label(LanguageEncoder.getText("Class:")));
                locPanel.add(new Label(reportMain.report.sourceFile));
                break;
            // Both XML query types read the file name from xmlFileQueryInfo.
            case 7:
            case 8:
                locPanel.add(new Label(LanguageEncoder.getText("File:")));
                locPanel.add(new Label(reportMain.report.xmlFileQueryInfo.getFileName()));
                break;
            // With no break, this case adds the notice and then falls through to show the same
            // four SOAP fields as case 12.
            case 9:
                locPanel.add(new Label(LanguageEncoder.getText("This data source is no longer support. Please update your data source.")));
            case 12:
                JPanel p5 = new JPanel(new GridLayout(4, 1, 5, 5));
                p5.add(new Label(LanguageEncoder.getText("WSDL URI:")));
                p5.add(new Label(LanguageEncoder.getText("Service Name:")));
                p5.add(new Label(LanguageEncoder.getText("Port Name:")));
                p5.add(new Label(LanguageEncoder.getText("Operation Name:")));
                locPanel.add(p5);

                JPanel p6 = new JPanel(new GridLayout(4, 1, 5, 5));
                p6.add(new Label(reportMain.report.soapInfo.getWsdlUri()));
                p6.add(new Label(reportMain.report.soapInfo.getServiceName()
                        .toString()));
                p6.add(new Label(reportMain.report.soapInfo.getPortName()));
                p6.add(new Label(reportMain.report.soapInfo.getOperationName()));
                locPanel.add(p6);
                break;
            default:

        }
        mainPanel.add(locPanel);


        // data registry info
        JPanel regPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        regPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Data Registry Info")));
        regPanel.add(new Label(LanguageEncoder.getText("Data registry:")));
        // When dataSourceLoc is null or empty, the row shows the translated Unavailable text
        // instead of a blank label.
        String registry = reportMain.report.dataSourceLoc;
        if (registry == null || registry.equals("")) {
            registry = LanguageEncoder.getText("Unavailable");
        }
        regPanel.add(new Label(registry));
        mainPanel.add(regPanel);



        // Button
        closeBtn = new JButton(LanguageEncoder.getText("CLOSE"));
        // The frame listens to its own button, and actionPerformed routes the click to close.
        closeBtn.addActionListener(this);

        // put the pannels together
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new java.awt.BorderLayout());
        contentPane.add(LanguageEncoder.getText("North"), mainPanel);
        contentPane.add(LanguageEncoder.getText("South"), closeBtn);

        // window closing event
        addWindowListener(new WindowAdapter() {

            // Closing from the title bar takes the same path as the button, so the owner's
            // reference is cleared either way.
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /* ------------------------ IMPLEMENTATIONS ------------------------ */
    /**
     * Implementation of ActionListener
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is checked before closing; only closeBtn leads to close.
        Object source = e.getSource();
        if (source == closeBtn) {
            close();
        }
    }

    /* ------------------------  PRIVATE METHODS ------------------------ */
    /**
     * Close main JFrame frame
     */
    private void close() {
        // The owner's reference to this frame is cleared before the frame is hidden and disposed,
        // so reportMain no longer points at a disposed window.
        reportMain.dataSourceInfoFrame = null;
        setVisible(false);
        dispose();
    }

}
