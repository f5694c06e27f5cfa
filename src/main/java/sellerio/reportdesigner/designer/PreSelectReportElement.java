/*
 * Builds the wizard step where the user chooses whether to add a report title, a logo image, a
 * page number and a date, and then writes those choices into the wizard's Report as cells in the
 * report header, page header or page footer. The constructor lays out one group of controls per
 * element and fills it from the report the wizard holds. Each checkbox change goes through
 * itemStateChanged to reset, which turns the group's controls on, or disables and clears them.
 * Browse puts a logo URL string into the logo field. Done or Next first remove any element of the
 * same kind added earlier, then add the new cells and formulas, and then either finish the wizard
 * or open the style step, while Back returns to the panel passed to the constructor.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.internal.ImageData;

/**
 * A JPanel that listens to its own buttons and checkboxes; the four boolean ...Check fields mirror
 * the checkboxes and decide in reset which groups are live.
 */
public class PreSelectReportElement extends JPanel
    implements ActionListener, ItemListener
{
	private static final Logger LOGGER = Logger.getLogger(PreSelectReportElement.class.getName());
    JButton backButton;
    JButton cancelButton;
    JButton nextButton;
    JButton doneButton;
    JButton browseButton;
    JCheckBox titleCB;
    JCheckBox logoCB;
    JCheckBox pageCB;
    JCheckBox dateCB;
    JTextField titleTF;
    JTextField logoTF;
    JComboBox logoPosCombo;
    JComboBox pageFormatCombo;
    JComboBox pagePosCombo;
    JComboBox dateFormatCombo;
    JComboBox datePosCombo;
    /**
     * Only two logo positions: index 1 puts the image against the right edge of the report header,
     * and index 0 puts it at x 0.
     */
    String[] logoPos = {
		LanguageEncoder.getText("Upper Left"),
		LanguageEncoder.getText("Upper Right"),
    };
    /**
     * Order matters: indexes 0 to 2 are upper and go to the page header, 3 to 5 are lower and go
     * to the page footer, and index % 3 gives the column, 0 left, 1 center, 2 right. The
     * page-number and date combos both use this array.
     */
    String[] position = {
		LanguageEncoder.getText("Upper Left"),
		LanguageEncoder.getText("Upper Center"),
		LanguageEncoder.getText("Upper Right"),
		LanguageEncoder.getText("Lower Left"),
		LanguageEncoder.getText("Lower Center"),
		LanguageEncoder.getText("Lower Right")
    };
    /**
     * Index 0 builds the pageNumber formula and index 1 the pageNumberOfTotalPages formula.
     */
    String[] pageNumberFormat = {
		LanguageEncoder.getText("page x"),
		LanguageEncoder.getText("page x of y")
    };
    /**
     * Indexes 0, 1 and 2 pick the todaysDate, todaysTime and todaysDateTime formulas.
     */
    String[] dateFormat = {
		LanguageEncoder.getText("date"),
		LanguageEncoder.getText("time"),
		LanguageEncoder.getText("date & time")
    };
    /**
     * Shared with the other wizard steps; this step both reads and replaces its report field.
     */
    ReportWizard wizard;
    /**
     * Panel shown again when Back is pressed.
     */
    JPanel prevPanel;
    /**
     * The report as seen by the constructor; the Done and Next handler reloads it from the wizard
     * before use.
     */
    Report report;
    /**
     * Set by itemStateChanged from the checkboxes and read by reset to enable or clear each group.
     */
    boolean titleCheck;
    boolean logoCheck;
    boolean pageCheck;
    boolean dateCheck;
    /**
     * Values cached by reset: null or index 0 for a group that is switched off, otherwise the
     * current contents of its controls.
     */
    String title;
    String logoURL;
    int logoPosIndex;
    int pageFormatIndex;
    int pagePosIndex;
    int dateFormatIndex;
    int datePosIndex;

    /**
     * Builds the four groups and the button row, then copies the report's current title, logo,
     * page number and date settings into the controls.
     */
    public PreSelectReportElement(ReportWizard wizard, JPanel prevPanel)
    {
        this.wizard = wizard;
        // wizard.report may be null here, and then every group starts unchecked and empty.
        report = wizard.report;
        this.prevPanel = prevPanel;
        setBackground(Color.lightGray);
        JPanel bpanel = new JPanel(new BorderLayout());
        bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Pre-select Report Elements")));
        JPanel gridpanel = new JPanel();
        gridpanel.setLayout(new BoxLayout(gridpanel, BoxLayout.Y_AXIS));
        JPanel titlepanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        titlepanel.setBorder(new TitledBorder(LanguageEncoder.getText("Report Title")));
        titlepanel.add(titleCB = new JCheckBox(LanguageEncoder.getText("Add Report Title")));
        titleCB.addItemListener(this);
        titlepanel.add(titleTF = new JTextField(30));
        gridpanel.add(titlepanel);
        JPanel logopanel = new JPanel(new BorderLayout());
        logopanel.setBorder(new TitledBorder(LanguageEncoder.getText("Logo")));
        JPanel logopanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        logopanel1.add(logoCB = new JCheckBox(LanguageEncoder.getText("Add Logo")));
        logoCB.addItemListener(this);
        logopanel1.add(logoTF = new JTextField(30));
        logopanel1.add(browseButton = new JButton(LanguageEncoder.getText("Browse")));
        browseButton.addActionListener(this);
        JPanel logopanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        logopanel2.add(new JLabel(LanguageEncoder.getText("Position")));
        logopanel2.add(logoPosCombo = new JComboBox(logoPos));
        logopanel.add("North", logopanel1);
        logopanel.add("South", logopanel2);
        gridpanel.add(logopanel);
        JPanel pagepanel = new JPanel(new BorderLayout());
        pagepanel.setBorder(new TitledBorder(LanguageEncoder.getText("Page Number")));
        JPanel pagepanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pagepanel1.add(pageCB = new JCheckBox(LanguageEncoder.getText("Add Page Number")));
        pageCB.addItemListener(this);
        JPanel pagepanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pagepanel2.add(new JLabel(LanguageEncoder.getText("Format")));
        pagepanel2.add(pageFormatCombo = new JComboBox(pageNumberFormat));
        pagepanel2.add(new JLabel(LanguageEncoder.getText("Position")));
        pagepanel2.add(pagePosCombo = new JComboBox(position));
        pagepanel.add("North", pagepanel1);
        pagepanel.add("South", pagepanel2);
        gridpanel.add(pagepanel);
        JPanel datepanel = new JPanel(new BorderLayout());
        datepanel.setBorder(new TitledBorder(LanguageEncoder.getText("Date")));
        JPanel datepanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        datepanel1.add(dateCB = new JCheckBox(LanguageEncoder.getText("Add Date")));
        dateCB.addItemListener(this);
        JPanel datepanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        datepanel2.add(new JLabel(LanguageEncoder.getText("Format")));
        datepanel2.add(dateFormatCombo = new JComboBox(dateFormat));
        datepanel2.add(new JLabel(LanguageEncoder.getText("Position")));
        datepanel2.add(datePosCombo = new JComboBox(position));
        datepanel.add("North", datepanel1);
        datepanel.add("South", datepanel2);
        gridpanel.add(datepanel);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(backButton = new JButton(LanguageEncoder.getText("<< Back")));
        backButton.addActionListener(this);
        buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        cancelButton.addActionListener(this);
        buttonPanel.add(doneButton = new JButton(LanguageEncoder.getText("Done")));
        doneButton.addActionListener(this);
        buttonPanel.add(nextButton = new JButton(LanguageEncoder.getText("Next >>")));
        nextButton.addActionListener(this);
        nextButton.requestFocus();
        bpanel.add("Center", gridpanel);
        bpanel.add("South", buttonPanel);
        setLayout(new BorderLayout());
        add("Center", bpanel);
        if(report != null)
        {
            if(report.hasTitle)
            {
                // Listeners are already attached, so each setSelected call here runs
                // itemStateChanged and reset before the matching text or index below is filled in.
                titleCB.setSelected(true);
                titleTF.setText(report.reportTitle);
            }
            if(report.hasLogo)
            {
                logoCB.setSelected(true);
                logoTF.setText(report.logofile);
                // JComboBox.setSelectedIndex throws IllegalArgumentException for an index outside
                // the list, so logoPos must be 0 or 1, and the stored page and date positions 0 to
                // 5.
                logoPosCombo.setSelectedIndex(report.logoPos);
            }
            if(report.hasPageNumber)
            {
                pageCB.setSelected(true);
                pageFormatCombo.setSelectedIndex(report.pageNumberFormat);
                pagePosCombo.setSelectedIndex(report.pageNumberPos);
            }
            if(report.hasDate)
            {
                dateCB.setSelected(true);
                dateFormatCombo.setSelectedIndex(report.dateFormat);
                datePosCombo.setSelectedIndex(report.datePos);
            }
        }
        // This final pass reads the text and indexes set after those events, so the cached fields
        // and enabled states match the prefilled controls.
        reset();
    }

    /**
     * Applies the four ...Check flags to their groups: a group switched on keeps its text and
     * selections, while a group switched off is disabled and reset to an empty field and index 0.
     * Every call handles all four groups, whichever checkbox changed.
     */
    private void reset()
    {
        if(titleCheck)
        {
            titleTF.setEnabled(true);
            title = titleTF.getText();
        } else
        {
            titleTF.setEnabled(false);
            // Writing null back through setText below empties the field, so unchecking Add Report
            // Title throws away the typed title, and checking it again starts with a blank field.
            title = null;
        }
        titleTF.setText(title);
        if(logoCheck)
        {
            logoTF.setEnabled(true);
            browseButton.setEnabled(true);
            logoPosCombo.setEnabled(true);
            logoURL = logoTF.getText();
            logoPosIndex = logoPosCombo.getSelectedIndex();
        } else
        {
            logoTF.setEnabled(false);
            browseButton.setEnabled(false);
            logoPosCombo.setEnabled(false);
            logoURL = null;
            logoPosIndex = 0;
        }
        logoTF.setText(logoURL);
        // For a logo that is switched off, this moves the combo back to Upper Left.
        logoPosCombo.setSelectedIndex(logoPosIndex);
        if(pageCheck)
        {
            pageFormatCombo.setEnabled(true);
            pagePosCombo.setEnabled(true);
            pageFormatIndex = pageFormatCombo.getSelectedIndex();
            pagePosIndex = pagePosCombo.getSelectedIndex();
        } else
        {
            pageFormatCombo.setEnabled(false);
            pagePosCombo.setEnabled(false);
            pageFormatIndex = 0;
            pagePosIndex = 0;
        }
        // Writes back the values just read, which leaves a live group as it was and moves a
        // switched-off group back to the first format and Upper Left.
        pageFormatCombo.setSelectedIndex(pageFormatIndex);
        pagePosCombo.setSelectedIndex(pagePosIndex);
        if(dateCheck)
        {
            dateFormatCombo.setEnabled(true);
            datePosCombo.setEnabled(true);
            dateFormatIndex = dateFormatCombo.getSelectedIndex();
            datePosIndex = datePosCombo.getSelectedIndex();
        } else
        {
            dateFormatCombo.setEnabled(false);
            datePosCombo.setEnabled(false);
            dateFormatIndex = 0;
            datePosIndex = 0;
        }
        dateFormatCombo.setSelectedIndex(dateFormatIndex);
        datePosCombo.setSelectedIndex(datePosIndex);
    }

    /**
     * Runs on both selection and deselection of any of the four checkboxes; it stores the new
     * state in the matching flag, and reset then reapplies all four groups.
     */
    public void itemStateChanged(ItemEvent e)
    {
        Object item = e.getItem();
        if(item == titleCB)
            titleCheck = titleCB.isSelected();
        else
        if(item == logoCB)
            logoCheck = logoCB.isSelected();
        else
        if(item == pageCB)
            pageCheck = pageCB.isSelected();
        else
        if(item == dateCB)
            dateCheck = dateCB.isSelected();
        reset();
    }

    /**
     * Dispatches on the clicked button: Browse fills the logo field, Done and Next write the
     * chosen elements into the wizard's report, Back swaps in the previous panel, and the
     * remaining button cancels the wizard.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if(source == browseButton)
        {
            String fileURL;
            // The local JFileChooser is used only when no server is in use and the load-balancer
            // flag is set; every other case goes through BrowseDialog, limited to GIF, JPEG, JPG
            // and PNG files.
            if(!ServerMessage.useServer && ServerMessage.isLoadBalancer)
            {
                JFileChooser fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
                fileChooser.setCurrentDirectory(new File(wizard.reportmain.getBrowseDirectories().getLogoImagesDir()));
                fileChooser.showDialog(wizard.reportmain, null);
                // Closing the chooser without picking a file leaves the logo field unchanged.
                if(fileChooser.getSelectedFile() == null)
                    return;
                fileURL = fileChooser.getSelectedFile().getAbsolutePath();
                // The folder the chooser ended in is remembered, so the next Browse opens there.
                wizard.reportmain.getBrowseDirectories().setLogoImagesDir(fileChooser.getCurrentDirectory().getAbsolutePath());
                // A plain path becomes a file URL, so /logos/a.png turns into file:/logos/a.png,
                // because the Done handler passes the field text to new URL, which rejects text
                // without a scheme. If the conversion fails, the plain path is kept and the
                // failure is only logged.
                if(fileURL != null && !fileURL.startsWith("file:/"))
                {
                    File f = new File(fileURL);
                    try
                    {
                        fileURL = f.toURL().toString();
                    }
                    catch(MalformedURLException ex)
                    {
                    	LOGGER.log(Level.WARNING, "Failed to create file URL from selected file", ex);
                    }
                }
            } else
            {
                BrowseDialog browseDialog = null;
                String ext[] = {
                    "GIF", "JPEG", "JPG", "PNG"
                };
                browseDialog = BrowseDialog.create(wizard.reportmain, wizard.reportmain.getBrowseDirectories().getLogoImagesDir(), ext, ServerMessage.getApplet() == null, false);
                browseDialog.setVisible(true);
                // getSelectedFile(false) gives null when nothing was picked, and the field then
                // stays as it was.
                fileURL = browseDialog.getSelectedFile(false);
                if(fileURL == null)
                    return;
                wizard.reportmain.getBrowseDirectories().setLogoImagesDir(browseDialog.getCurrentDirectory());
                // Backslashes become forward slashes so the value reads as a URL path and matches
                // report.logofile, which the Done handler normalizes the same way before
                // comparing.
                fileURL = fileURL.replace('\\', '/');
                if(wizard.reportmain.isFromOrganizer())
                {
                    // When the designer was opened from the organizer and reportmain maps the path
                    // to a URL, that URL goes straight into the field and none of the conversions
                    // below run; a null result falls through to them.
                    String res = wizard.reportmain.getURL(fileURL);
                    if(res != null)
                    {
                        logoTF.setText(res);
                        return;
                    }
                }
                // Under an applet, the chosen path is treated as relative to the applet's code
                // base and appended to it unchanged.
                if(ServerMessage.getApplet() != null)
                {
                    String codeBase = IOUtil.getCodeBase(ServerMessage.getApplet());
                    fileURL = codeBase + fileURL;
                } else
                if(fileURL != null && !fileURL.startsWith("file:/"))
                {
                    File f = new File(fileURL);
                    try
                    {
                        fileURL = f.toURL().toString();
                    }
                    catch(MalformedURLException ex)
                    {
                    	LOGGER.log(Level.WARNING, "Failed to create file URL from selected file", ex);
                    }
                }
            }
            logoTF.setText(fileURL);
        } else
        if(source == doneButton || source == nextButton)
        {
        	// The mapping step builds a new report each time its Next is pressed but shows this
        	// same step again, so the wizard's current report is read here, not the one seen by
        	// the constructor. When it is null, the writes to its fields below throw, and the
        	// catch reports that the report cannot be created.
        	report = wizard.report;
        	boolean newReport = (report == null);
            int reportStyle = -1;
            String customStyleFile = null;
            if(report != null)
            {
                reportStyle = report.reportStyle;
                customStyleFile = report.customStyleFile;
            }
            try
            {
                report.reportStyle = reportStyle;
                report.customStyleFile = customStyleFile;

                ReportImage image = null;
                // The logo is handled before the title so that the title can be placed after a
                // logo at the left edge.
                if(logoCB.isSelected() && logoTF.getText() != null)
                {
                    // A checked logo with a blank path stops here with a warning, and the step
                    // stays open; none of the element handling below runs.
                    if(logoTF.getText().trim().equals(""))
                    {
                        new JMessageDialog(wizard, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please specify the logo path"));
                        return;
                    }
                    // When the report already has a logo, the first header image whose URL string
                    // equals the stored logofile is removed, so running this step again replaces
                    // the logo instead of adding a second one. If no image matches, the old one
                    // stays in the header.
                    if(report.hasLogo)
                        for(int i = 0; i < report.getReportHeader().getCells().length; i++)
                        {
                            ReportCell cell = report.getReportHeader().getCells()[i];
                            if(cell instanceof ReportImage)
                            {
                                ReportImage img = (ReportImage) cell;
                                report.logofile = report.logofile.replace('\\', '/');
                                if(img.getImageURL().toString().equals(report.logofile))
                                {
                                    // The break right after the removal ends the walk, so the
                                    // index is never used on the shortened cell array.
                                    report.getReportHeader().removeData(i);
                                    break;
                                }
                            }
                        }

                    report.hasLogo = true;
                    report.logofile = logoTF.getText().replace('\\', '/');
                    report.logoPos = logoPosCombo.getSelectedIndex();
                    image = new ReportImage();
                    image.setSnapToGrid(report.snapToGrid, wizard.reportmain.isCm, report.gridStepSize);
                    // new URL throws MalformedURLException for text without a scheme, and the
                    // catch below turns that into the Cannot create report message.
                    image.setImageURL(new URL(logoTF.getText()), false);
                    report.getReportHeader().addData(image);
                    // When ImageData can read the image's size, it is converted with
                    // QbUtil.toInch; on null the cell keeps the size ReportImage gave it.
                    Dimension dim = ImageData.getSize(image.getImageURL(), ServerMessage.getComponent());
                    if(dim != null)
                    {
                        image.setWidth(QbUtil.toInch(dim.getWidth()));
                        image.setHeight(QbUtil.toInch(dim.getHeight()));
                    }
                    // Upper Right puts the image's right edge on the page's right edge: with a
                    // page width of 8.0 and an image 1.5 wide, x is 6.5.
                    if(logoPosCombo.getSelectedIndex() == 1)
                    {
                        double pageW = report.getActualPageWidth();
                        double imgW = image.getWidth();
                        image.setX(pageW - imgW);
                        // The width is set to itself and read back, and the edge test uses the
                        // value read back; if the right edge still passes the page width, x moves
                        // left by one grid step when snapping is on, or by a tiny amount when it
                        // is off.
                        image.setWidth(image.getWidth());
                        imgW = image.getWidth();
                        if(image.getX() + imgW > pageW)
                        {
                            if(report.snapToGrid)
                                image.setX(image.getX() - report.gridStepSize);
                            else
                                image.setX(image.getX() - 1.0E-013D);
                        }
                    } else
                    {
                        image.setX(0.0D);
                    }
                }
                if(titleCB.isSelected())
                {
                    // An earlier title is found as the first header cell whose text equals the
                    // stored reportTitle, and it is removed; if no cell matches, the old title
                    // cell stays.
                    if(report.hasTitle)
                        for(int i = 0; i < report.getReportHeader().getCells().length; i++)
                        {
                            ReportCell cell = report.getReportHeader().getCells()[i];
                            if(cell.getText().equals(report.reportTitle))
                            {
                                report.getReportHeader().removeData(i);
                                break;
                            }
                        }

                    report.hasTitle = true;
                    report.reportTitle = titleTF.getText();
                    ReportTitle rt = new ReportTitle(titleTF.getText());
                    // When a logo was added this time at x 0, the title starts at the logo's width
                    // so the two do not overlap: with a logo 1.5 wide, the title starts at 1.5. A
                    // right-side logo, or no new logo, leaves the title at its default x.
                    if(image != null && image.getX() == 0.0D)
                        rt.setX(image.getWidth());
                    rt.setSnapToGrid(report.snapToGrid, wizard.reportmain.isCm, report.gridStepSize);
                    report.getReportHeader().addData(rt);
                }
                if(pageCB.isSelected())
                {
                    // The old page-number cell is looked up in the section given by the stored
                    // position, not the new one, so moving it from header to footer still removes
                    // it. The prefix pageNumber matches both formula names this step creates.
                    if(report.hasPageNumber)
                    {
                        ReportSection section;
                        if(report.pageNumberPos < 3)
                            section = report.getPageHeader();
                        else
                            section = report.getPageFooter();
                        for(int i = 0; i < section.getCells().length; i++)
                        {
                            ReportCell cell = section.getCells()[i];
                            if(cell.getFormulaName() != null && cell.getFormulaName().startsWith("pageNumber"))
                            {
                                section.removeData(i);
                                break;
                            }
                        }

                    }
                    report.hasPageNumber = true;
                    report.pageNumberFormat = pageFormatCombo.getSelectedIndex();
                    report.pageNumberPos = pagePosCombo.getSelectedIndex();
                    String name;
                    String text;
                    if(pageFormatCombo.getSelectedIndex() == 0)
                    {
                        name = "pageNumber";
                        text = "\"Page \"+getPage()";
                    } else
                    {
                        name = "pageNumberOfTotalPages";
                        text = "\"Page \"+getPage()+ \" of \"+getTotalPages()";
                    }
                    Formula formula = new Formula(name, text);
                    // formulaVec holds the report's own formula list first, then the list of each
                    // non-null subreport, and goes to the parser together with the report's query
                    // and formula parameters.
                    Vector<Vector<Formula> > formulaVec = new Vector<Vector<Formula> >();
                    formulaVec.add(report.formulas);
                    for(int i = 0; report.subReports != null && i < report.subReports.size(); i++)
                    {
                        Report rpt = report.getSubReportArray()[i];
                        if(rpt != null)
                            formulaVec.add(rpt.formulas);
                    }

                    // The formula text is encoded as UTF-8 bytes and read back through a UTF-8
                    // reader because NewFormulaParser is built on a reader, not on a string.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
                    InputStreamReader reader = new InputStreamReader(inputStream,"UTF-8");
                    NewFormulaParser parser = new NewFormulaParser(reader);
                    formula.setFormula(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(), name));

                    ReportSection section;
                    if(pagePosCombo.getSelectedIndex() < 3)
                        section = report.getPageHeader();
                    else
                        section = report.getPageFooter();
                    ReportCell cell = new ReportCell(formula);
                    cell.setSnapToGrid(report.snapToGrid, wizard.reportmain.isCm, report.gridStepSize);
                    // The column comes from index % 3: 2 puts the cell flush right, 1 centers it,
                    // and 0 leaves the default x. For Lower Center, index 4, on a page 8.0 wide
                    // with a cell 2.0 wide, the cell goes into the footer at x 3.0.
                    if(pagePosCombo.getSelectedIndex() % 3 == 2)
                        cell.setX(report.getActualPageWidth() - cell.getWidth());
                    else
                    if(pagePosCombo.getSelectedIndex() % 3 == 1)
                        cell.setX((report.getActualPageWidth() - cell.getWidth()) / 2D);
                    section.addData(cell);
                    // The formula is also added to the report's own formula list, next to the cell
                    // that uses it.
                    report.formulas.addElement(formula);
                }
                if(dateCB.isSelected())
                {
                    // As with the page number, the old date cell is looked up by the stored
                    // position; the prefix todays matches all three date formula names.
                    if(report.hasDate)
                    {
                        ReportSection section;
                        if(report.datePos < 3)
                            section = report.getPageHeader();
                        else
                            section = report.getPageFooter();
                        for(int i = 0; i < section.getCells().length; i++)
                        {
                            ReportCell cell = section.getCells()[i];
                            if(cell.getFormulaName() != null && cell.getFormulaName().startsWith("todays"))
                            {
                                section.removeData(i);
                                break;
                            }
                        }

                    }
                    report.hasDate = true;
                    report.dateFormat = dateFormatCombo.getSelectedIndex();
                    report.datePos = datePosCombo.getSelectedIndex();
                    String name;
                    String text;
                    int type;
                    if(dateFormatCombo.getSelectedIndex() == 0)
                    {
                        name = "todaysDate";
                        text = "getCurrentDate()";
                        type = 3;
                    } else
                    if(dateFormatCombo.getSelectedIndex() == 1)
                    {
                        name = "todaysTime";
                        text = "getCurrentTime()";
                        type = 4;
                    } else
                    {
                        name = "todaysDateTime";
                        text = "getCurrentDateTime()";
                        type = 5;
                    }
                    Vector<Vector<Formula> > formulaVec = new Vector<Vector<Formula> >();
                    formulaVec.add(report.formulas);
                    for(int i = 0; report.subReports != null && i < report.subReports.size(); i++)
                    {
                        Report rpt = report.getSubReportArray()[i];
                        if(rpt != null)
                            formulaVec.add(rpt.formulas);
                    }

                    Formula formula = new Formula(name, text);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
                    InputStreamReader reader = new InputStreamReader(inputStream,"UTF-8");
                    NewFormulaParser parser = new NewFormulaParser(reader);
                    formula.setFormula(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(), name));

                    ReportSection section;
                    if(datePosCombo.getSelectedIndex() < 3)
                        section = report.getPageHeader();
                    else
                        section = report.getPageFooter();
                    formula.setDatatype(type);
                    ReportCell cell = new ReportCell(formula);
                    cell.setSnapToGrid(report.snapToGrid, wizard.reportmain.isCm, report.gridStepSize);
                    // If the page number sits at the same position, the date moves aside by its
                    // own width: to the left for right and center, to the right for left. With a
                    // page 8.0 wide, a date cell 2.0 wide and both at Upper Right, the date goes
                    // from 6.0 to 4.0.
                    if(datePosCombo.getSelectedIndex() % 3 == 2)
                    {
                        cell.setX(report.getActualPageWidth() - cell.getWidth());
                        if(pageCB.isSelected() && pagePosCombo.getSelectedIndex() == datePosCombo.getSelectedIndex())
                            cell.setX(cell.getX() - cell.getWidth());
                    } else
                    if(datePosCombo.getSelectedIndex() % 3 == 1)
                    {
                        cell.setX((report.getActualPageWidth() - cell.getWidth()) / 2D);
                        if(pageCB.isSelected() && pagePosCombo.getSelectedIndex() == datePosCombo.getSelectedIndex())
                            cell.setX(cell.getX() - cell.getWidth());
                    } else
                    if(pageCB.isSelected() && pagePosCombo.getSelectedIndex() == datePosCombo.getSelectedIndex())
                        cell.setX(cell.getX() + cell.getWidth());
                    section.addData(cell);
                    report.formulas.addElement(formula);
                }
                // The edited report is stored back in the wizard before it finishes or moves on,
                // so the later steps work on this report.
                wizard.report = report;
                if(source == doneButton)
                {
                    // The two-argument doneWizard, followed by applying the report style and
                    // fitting the columns, is used when a style index of 0 or more is set, the
                    // report is new, or the wizard is redoing the data mapping; otherwise the
                    // one-argument doneWizard finishes.
                    if(report.reportStyle >= 0 || newReport || wizard.isRedoDataMappingOp)
                    {
                        wizard.doneWizard(report, false);
                        wizard.formatReport(report.reportStyle);
                        wizard.reportmain.autoFitColumns();
                    } else
                    {
                        wizard.doneWizard(report);
                    }
                    return;
                } else
                {
                    // Next opens the style step with this panel as its previous panel, so Back
                    // there returns here.
                    wizard.swapPanel(this, new SelectReportStyle(wizard, this));
                    return;
                }
            }
            catch(Exception ex)
            {
            	// Any failure above, such as a null report, a logo text that is not a URL or a
            	// parser error, is logged and shown with its message, and the step stays open.
            	// Changes written into the report before the failure are not undone.
            	LOGGER.log(Level.WARNING, "Failed to create report", ex);
                String str = LanguageEncoder.getText("Cannot create report!") + " " + ex.getMessage();
                new JMessageDialog(wizard, LanguageEncoder.getText("Warning"), str);
            }
            return;
        }
        // Back, Cancel, Done, Next and Browse are the only buttons wired to this listener, so the
        // else branch is reached only by Cancel.
        if(source == backButton)
            wizard.swapPanel(this, prevPanel);
        else
            wizard.cancel();
    }
}
