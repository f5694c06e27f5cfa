/*
 * Builds the email delivery step of a PackageDialog wizard and moves its values to and from a
 * ScheduleObject. The constructor lays out two tabs: one for the email sent on success and one for
 * the email sent on failure. preSetValues then copies the stored settings into the widgets, and
 * itemStateChanged recomputes which widgets are enabled. actionPerformed drives navigation: Back
 * and Cancel call straight into the dialog, while Next and Done check the addresses with
 * errorCheck, write everything back through setValues and then move on. The isBack, isCancel and
 * popWarning flags record the outcome of the last action for the dialog to read.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

//  Delivery Option panel ================================================

public class DeliveryOptionPanel extends JPanel implements ActionListener,
        ItemListener {

    private JButton ok;

    private JButton cancel;

    private JButton back;

    private JButton done;

    private JRadioButton asAttachmentButton;

    private JRadioButton asLinkButton;

    private JRadioButton asHTMLButton;

    private JTextField fromField;

    private JTextField addressField;

    private JTextField subjectField;

    private UndoTextArea bodyTextArea;

    private JTextField urlMappingField;

    private JCheckBox sendEmail;

    private JTextField subjectField2;

    private UndoTextArea bodyTextArea2;

    /**
     * True only after the last action was Back, because every call to actionPerformed resets it
     * before looking at the source.
     */
    private boolean isBack = false;

    private JCheckBox emailErrorLog;

    private JTextField emailLogAddr;

    /**
     * Set by Cancel and cleared again only when Next or Done gets past every check.
     */
    private boolean isCancel = false;

    private PackageDialog pDialog;

    /**
     * Set only when the check run after saving finds no sender address; actionPerformed clears it
     * at its start and resetWarning clears it on request.
     */
    private boolean popWarning = false;

    /**
     * The object loaded into the widgets at construction and written back by Next or Done;
     * preSetValues returns early when it is null.
     */
    private ScheduleObject schObj = null;

    public DeliveryOptionPanel(PackageDialog pDialog, ScheduleObject schObj) {
        this.schObj = schObj;
        this.pDialog = pDialog;
        init();
    }

    // swing version of the delivery option panel =========================

    void init() {

        setLayout(new BorderLayout());

        // Stacks the info, body and option sections vertically on the success tab.
        JPanel successPanel = new JPanel();
        successPanel.setLayout(new BoxLayout(successPanel, BoxLayout.Y_AXIS));

        JPanel infoPanel = new JPanel();
        infoPanel.setBorder(new TitledBorder(LanguageEncoder
                .getText("General Email Infomation:")));
        infoPanel.setLayout(new BorderLayout());
        JPanel infoPanelWest = new JPanel(new GridLayout(3, 1, 5, 5));
        JPanel infoPanelCenter = new JPanel(new GridLayout(3, 1, 5, 5));

        JLabel fromLbl = new JLabel(LanguageEncoder.getText("From:"));
        JLabel subjectLbl = new JLabel(LanguageEncoder.getText("Subject:"));
        fromField = new JTextField("", 30);

        addressField = new JTextField("", 30);

        subjectField = new JTextField("", 30);

        infoPanelWest.add(fromLbl);
        infoPanelWest.add(subjectLbl);

        infoPanelCenter.add(fromField);
        infoPanelCenter.add(subjectField);

        infoPanel.add("West", infoPanelWest);
        infoPanel.add("Center", infoPanelCenter);

        JPanel bodyTextPanel = new JPanel();
        bodyTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        bodyTextPanel.setBorder(new TitledBorder(LanguageEncoder
                .getText("Email Body Text:")));
        JLabel bodyTextLbl = new JLabel(LanguageEncoder.getText("Body Text:"));
        bodyTextLbl.setAlignmentY(0.5f);

        bodyTextArea = new UndoTextArea(7, 70);
        bodyTextArea.setLineWrap(true);
        bodyTextArea.setText("");
        // Line wrapping above means the text never needs horizontal scrolling, so only a vertical
        // bar is allowed, shown when the text outgrows the area.
        JScrollPane textAreaPanel = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        textAreaPanel.getViewport().add(bodyTextArea);

        bodyTextPanel.add(bodyTextLbl);
        bodyTextPanel.add(textAreaPanel);

        JPanel optionPanel = new JPanel();
        optionPanel.setBorder(new TitledBorder(LanguageEncoder
                .getText("Email Option...")));
        optionPanel.setLayout(new BorderLayout());

        JPanel radioButtonPanel = new JPanel();
        radioButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        asAttachmentButton = new JRadioButton(LanguageEncoder
                .getText("As Attachment"), true);
        asLinkButton = new JRadioButton(LanguageEncoder.getText("As Link"),
                false);
        asHTMLButton = new JRadioButton(LanguageEncoder.getText("As HTML"),
                false);
        ButtonGroup group = new ButtonGroup();
        group.add(asAttachmentButton);
        group.add(asLinkButton);
        // For a PackageObject the HTML button is created but never grouped, shown or listened to,
        // so only attachment and link can be picked.
        if (!(schObj instanceof PackageObject)) {
            group.add(asHTMLButton);
        }
        radioButtonPanel.add(asAttachmentButton);
        radioButtonPanel.add(asLinkButton);
        if (!(schObj instanceof PackageObject)) {
            radioButtonPanel.add(asHTMLButton);
        }
        // Every mode change re-runs itemStateChanged, which enables or clears the URL mapping and
        // body fields to match the new mode.
        asAttachmentButton.addItemListener(this);
        asLinkButton.addItemListener(this);
        if (!(schObj instanceof PackageObject)) {
            asHTMLButton.addItemListener(this);
        }

        JPanel urlMappingPanel = new JPanel();
        urlMappingPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel urlMappingLbl = new JLabel(LanguageEncoder
                .getText("URL Mapping:"));
        urlMappingField = new JTextField(25);
        urlMappingLbl.setAlignmentY(0.5f);
        urlMappingPanel.add(urlMappingLbl);
        urlMappingPanel.add(urlMappingField);

        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        checkBoxPanel.add(sendEmail = new JCheckBox(LanguageEncoder
                .getText("Send Email"), true));
        sendEmail.addItemListener(this);

        optionPanel.add("North", radioButtonPanel);
        optionPanel.add("Center", urlMappingPanel);
        optionPanel.add("South", checkBoxPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        back = new JButton(LanguageEncoder.getText("Back"));
        ok = new JButton(LanguageEncoder.getText("Next"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));
        done = new JButton(LanguageEncoder.getText("Done"));

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(back);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());
        // Done is shown only in edit mode, where it jumps straight to the summary; its listener is
        // attached either way.
        if (pDialog.inEditMode()) {
            buttonPanel.add(done);
            buttonPanel.add(Box.createHorizontalGlue());
        }

        back.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        done.addActionListener(this);

        successPanel.add(infoPanel);
        successPanel.add(bodyTextPanel);
        successPanel.add(optionPanel);
        JPanel failPanel = new JPanel();
        failPanel.setLayout(new BorderLayout());
        
        JPanel infoPanel2 = new JPanel();
        infoPanel2.setBorder(new TitledBorder(LanguageEncoder
                .getText("General Email Infomation:")));
        infoPanel2.setLayout(new BorderLayout());

        JLabel subjectLbl2 = new JLabel(LanguageEncoder.getText("Subject:"));
        subjectField2 = new JTextField("", 30);

        infoPanel2.add("West", subjectLbl2);
        infoPanel2.add("Center", subjectField2);

        JPanel bodyTextPanel2 = new JPanel();
        bodyTextPanel2.setLayout(new BorderLayout());
        bodyTextPanel2.setBorder(new TitledBorder(LanguageEncoder
                .getText("Email Body Text:")));
        JLabel bodyTextLbl2 = new JLabel(LanguageEncoder.getText("Body Text:"));
        bodyTextLbl2.setAlignmentY(0.5f);

        bodyTextArea2 = new UndoTextArea(7, 70);
        bodyTextArea2.setLineWrap(true);
        bodyTextArea2.setText("");
        JScrollPane textAreaPanel2 = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        textAreaPanel2.getViewport().add(bodyTextArea2);

        bodyTextPanel2.add("West", bodyTextLbl2);
        bodyTextPanel2.add("Center", textAreaPanel2);

        JPanel optionPanel2 = new JPanel();
        optionPanel2.setBorder(new TitledBorder(LanguageEncoder
                .getText("Email Error Log...")));
        optionPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
        optionPanel2.add(emailErrorLog = new JCheckBox(LanguageEncoder
                .getText("Send Email Log To:"), false));

        optionPanel2.add(emailLogAddr = new JTextField(25));
        emailErrorLog.addItemListener(this);

        failPanel.add("North", infoPanel2);
        failPanel.add("Center", bodyTextPanel2);
        failPanel.add("South", optionPanel2);
        
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab(LanguageEncoder.getText("Successful Email"), successPanel);
        tabbedPane.addTab(LanguageEncoder.getText("Failed Email"), failPanel);
        
        add("Center", tabbedPane);

        add("South", buttonPanel);
        // Loading the stored values has to come after every widget exists. The itemStateChanged
        // call after it never reads its argument, and it then aligns the enabled states with what
        // was loaded.
        preSetValues(schObj);
        itemStateChanged(null);
    }

    void preSetValues(ScheduleObject schObj) {

        // With no object the defaults stay: sending is on, attachment mode is selected and all
        // text is empty.
        if (schObj == null)
            return;

        sendEmail.setSelected(schObj.isSendEmail());

        // Every email field, including the failure tab and the URL mapping, is loaded only when
        // sending is on; otherwise the widgets keep their empty defaults.
        if (schObj.isSendEmail()) {
            fromField.setText(schObj.getFromAddress());
            subjectField.setText(schObj.getSubject());
            bodyTextArea.setText(schObj.getBodyText());
            // email type: 2 = HTML, 1 = link, otherwise attachment
            if (schObj.getEmailType() == ScheduleObject.ASHTML) {
                asHTMLButton.setSelected(true);
                bodyTextArea.setText("");
                bodyTextArea.setEnabled(false);
            } else if (schObj.getEmailType() == ScheduleObject.ASLINK) {
                asLinkButton.setSelected(true);
            } else {
                asAttachmentButton.setSelected(true);
            }

            subjectField2.setText(schObj.getFailSubject());
            bodyTextArea2.setText(schObj.getFailBodyText());
            String errorAddr = schObj.getFailToAddress();
            // A null or empty failure address means no error log, so the checkbox stays off; any
            // other value ticks it and fills the address field.
            if (errorAddr == null || errorAddr.equals("")) {
                emailErrorLog.setSelected(false);
            } else {
                emailErrorLog.setSelected(true);
                emailLogAddr.setText(errorAddr);
            }
            
            // The mapping field is filled only when it is usable, that is in link mode or for
            // report type 4.
            urlMappingField.setEnabled(enableURLMapping());

            if (enableURLMapping())
                urlMappingField.setText(schObj.getURLMapping());
        }

        // HTML is allowed only for report type 4. For any other type a stored HTML choice falls
        // back to attachment and the body area is enabled again; for example, email type ASHTML
        // with report type 3 loads as attachment.
        asHTMLButton.setEnabled(true);
        if (schObj.getReportType() != 4) {
            if (asHTMLButton.isSelected()) {
                asAttachmentButton.setSelected(true);
                bodyTextArea.setEnabled(true);
            }
            asHTMLButton.setEnabled(false);
        }
        // Link mode is never disabled here, whatever the report type.
        asLinkButton.setEnabled(true);
    }

    private boolean enableURLMapping() {
        // Report type 4 enables mapping in any mode; otherwise it needs link mode. A null object
        // counts as not type 4.
        return asLinkButton.isSelected() || (schObj != null && schObj.getReportType() == 4);
    }

    /**
     * The event is never read, so callers pass null to refresh every enabled state from the
     * current selections.
     */
    public void itemStateChanged(ItemEvent e) {
        urlMappingField.setEnabled(enableURLMapping());
        fromField.setEnabled(sendEmail.isSelected());
        addressField.setEnabled(sendEmail.isSelected());
        subjectField.setEnabled(sendEmail.isSelected());
        bodyTextArea.setEnabled(sendEmail.isSelected());
        bodyTextArea.setEnabled(!asHTMLButton.isSelected());
        // Choosing HTML empties and disables the body, so any typed body text is discarded; every
        // other mode enables the body again.
        if (asHTMLButton.isSelected()) {
            bodyTextArea.setEnabled(false);
            bodyTextArea.setText("");
        } else {
            bodyTextArea.setEnabled(true);
        }
        // The log address is editable only while the error log box is ticked.
        emailLogAddr.setEnabled(emailErrorLog.isSelected());
    }

    boolean isCancel() {
        return isCancel;
    }

    boolean isBack() {
        return isBack;
    }

    boolean popWarning() {
        return popWarning;
    }

    /**
     * Lets the owner clear the warning flag once it has reacted to it.
     */
    void resetWarning() {
        popWarning = false;
    }

    void setValues(ScheduleObject schObj) {

        schObj.setSendEmail(sendEmail.isSelected());
        // Sender, subject and body are written only while sending is on, so turning sending off
        // keeps whatever the object held before.
        if (sendEmail.isSelected()) {
            schObj.setFromAddress(fromField.getText().trim());
            schObj.setSubject(subjectField.getText().trim());
            schObj.setBodyText(bodyTextArea.getText().trim());
        }

        // The grouped radio buttons leave one mode selected, so these checks set a single email
        // type; HTML also blanks the stored body.
        if (asAttachmentButton.isSelected())
            schObj.setEmailType(ScheduleObject.ASATTACHMENT);
        if (asLinkButton.isSelected())
            schObj.setEmailType(ScheduleObject.ASLINK);
        if (asHTMLButton.isSelected()) {
            schObj.setEmailType(ScheduleObject.ASHTML);
            schObj.setBodyText("");
        }

        schObj.setFailSubject(subjectField2.getText().trim());
        schObj.setFailBodyText(bodyTextArea2.getText().trim());

        // An unticked box stores an empty address, which preSetValues reads back as no error log.
        if (emailErrorLog.isSelected())
            schObj.setFailToAddress(emailLogAddr.getText().trim());
        else
            schObj.setFailToAddress("");

        // The mapping is saved untrimmed, even while its field is disabled.
        schObj.setURLMapping(urlMappingField.getText());
    }

    String[] getToAddresses(String addressText) {
        Vector<String> tokens = new Vector<String>();
        addressText = addressText.replace(',', ';');
        StringTokenizer token = new StringTokenizer(addressText, ";");
        while (token.hasMoreTokens()) {
            tokens.addElement(token.nextToken().trim());
        }
        String[] addresses = new String[tokens.size()];
        for (int i = 0; i < tokens.size(); i++) {
            addresses[i] = tokens.elementAt(i);
        }
        return addresses;
    }

    /**
     * Returns null when every address passes, otherwise a message naming the first failing one. An
     * empty text yields no addresses and so passes.
     */
    String errorCheck(String text, boolean toAddress) {
        String[] addresses = getToAddresses(text);
        for (int i = 0, j; i < addresses.length; i++) {
            // For recipient lists, entries marked (G) or (U) are accepted without any further
            // check.
            if (toAddress && (addresses[i].indexOf("(G)") >= 0 || addresses[i].indexOf("(U)") >= 0))
                continue;
            char c;
            boolean error = false;
            int pt1 = addresses[i].indexOf('@');
            int pt2 = addresses[i].indexOf("@", pt1+1);
            int pt3 = addresses[i].lastIndexOf('.');
            if (pt1 <= 0 || pt2 != -1 || pt3 <= pt1+1)
                error = true;
            else {
                if (!Character.isLetter(addresses[i].charAt(0))) {
                    error = true;
                } else {
                    for (j=1; j < addresses[i].length(); j++) {
                        c = addresses[i].charAt(j);
                        if (!Character.isLetterOrDigit(c) && c != '.' &&
                            c != '-' && c != '_' && c != '@') {
                            error = true;
                            break;
                        }
                    }
                }
            }
            if (error)
                return addresses[i] + " " + LanguageEncoder.getText("is an invalid address!");
        }
        return null;
    }

    public void actionPerformed(ActionEvent e) {

        popWarning = false;

        Object target;
        boolean switchByTab = false;

        // A null event is handled as Next but leaves the panel where it is: values are checked and
        // saved without showing the recipients panel.
        if (e == null) {
            target = ok;
            switchByTab = true;
        } else {
            target = e.getSource();
        }

        isBack = false;
        String msg = null;

        // Back neither checks nor saves; it returns to the parameters panel when that step is
        // enabled, or to the timing panel otherwise.
        if (target == back) {
            isBack = true;
            if (pDialog.enableSetParametersPanel()) {
                pDialog.showSetParametersPanel();
            } else {
                pDialog.showSetTimingPanel(true);
            }
        } else if (target == cancel) {
            // Cancel marks the dialog cancelled and closes it without saving anything.
            isCancel = true;
            pDialog.setCancelled();
            pDialog.setVisible(false);
            pDialog.dispose();
        } else if (target == ok || target == done) {

            // Addresses are checked only when email will be sent. A failure here warns and returns
            // without touching schObj or popWarning.
            if (sendEmail.isSelected()) {
    
                if (fromField.getText() == null
                        || fromField.getText().trim().equals("")) {
                    msg = LanguageEncoder.getText("Please enter the from address!");
                }
                msg = errorCheck(fromField.getText(), false);
    
                // The log address is checked only after the sender address has passed.
                if (msg == null && emailErrorLog.isSelected())
                    msg = errorCheck(emailLogAddr.getText(), false);
    
                if (msg != null) {
                    new JMessageDialog(pDialog, LanguageEncoder
                            .getText("Warning"), msg);
                    return;
                }
            }

            // The widgets are copied into schObj before the final check, so a Next rejected below
            // still leaves the entered values stored.
            setValues(schObj);
            // A blank sender field gives errorCheck nothing to reject, so this check is where a
            // missing sender is caught and popWarning is raised.
            if (sendEmail.isSelected()) {
                if (schObj.getFromAddress() == null || schObj.getFromAddress().equals(""))
                    msg = LanguageEncoder.getText("Please provide email information!");
            }

            if (msg != null) {
                popWarning = true;
                new JMessageDialog(pDialog, LanguageEncoder
                        .getText("Warning"), msg);
                return;
            }
            isCancel = false;

            // Every successful Next or Done enables the recipients step before choosing where to
            // go.
            pDialog.enableRecipientsPanel();

            // Done skips the recipients step and opens the summary instead.
            if (target == done) {
                pDialog.showSummaryDialog();
                return;
            }

            if (!switchByTab)
                pDialog.showRecipientsPanel();
        }
    }
}
