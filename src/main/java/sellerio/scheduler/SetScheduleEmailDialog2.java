/*
 * Builds a modal dialog where the user sets how a scheduled report is mailed: sender, recipients,
 * subject, body, delivery form (attachment, link or HTML), URL mapping and whether to send at all.
 * The constructor builds the widgets, fills them from the given ScheduleObject and then runs
 * itemStateChanged once so the enabled states match the loaded values. Every later radio or
 * checkbox change reruns itemStateChanged. The buttons only validate and close the window,
 * recording the outcome in isCancel and isBack. setValues separately copies the widget contents
 * into a ScheduleObject, with recipients split by getToAddresses.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Service dialog ---- set email infomation
 */
public class SetScheduleEmailDialog2 extends JDialog implements ActionListener, ItemListener {
    private JButton ok, cancel, back;
    private JRadioButton asAttachmentButton;
    private JRadioButton asLinkButton;
    private JRadioButton asHTMLButton;
    private JCheckBox sendEmail;
    private JTextField urlMappingField;
    private JTextField fromField;
    private JTextField addressField;
    private JTextField subjectField;
    private UndoTextArea bodyTextArea;
    /**
     * Outcome flags read after the modal dialog returns. isCancel is set by Cancel and cleared by
     * OK. isBack is reset on every button press and set only by Back.
     */
    private boolean isCancel = false;
    private boolean isBack = false;
    /**
     * The schedule the dialog was opened with. Besides prefilling, enableURLMapping reads its
     * report type on every state change, so it may be null.
     */
    private ScheduleObject schObj;

    public SetScheduleEmailDialog2(Scheduler sched, ScheduleObject schObj) {
        // The dialog is modal, so showing it blocks the caller until a button hides and disposes
        // it.
        super(sched.getFrame(), LanguageEncoder.getText("Email Setting"), true);
        this.schObj = schObj;
        // init must run before setPosition, because pack sizes the window from the components that
        // init adds.
        init();
        setPosition();
    }

    void setPosition() {
        pack();
        setLocationRelativeTo(this.getParent());
    }

    void init() {
        //the main container to contain rest panels
        JPanel contentPane = (JPanel) getContentPane();
        // The vertical BoxLayout stacks the four section panels added at the end of init in order:
        // info, body, options, buttons.
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        //the from, address, subject panel
        JPanel infoPanel = new JPanel();
        infoPanel.setBorder(new TitledBorder(LanguageEncoder.getText("General Email Infomation:")));
        infoPanel.setLayout(new BorderLayout());
        // Matching three-row grids keep each label on the same row as its text field.
        JPanel infoPanelWest = new JPanel(new GridLayout(3, 1, 5, 5));
        JPanel infoPanelCenter = new JPanel(new GridLayout(3, 1, 5, 5));
        JLabel fromLbl = new JLabel(LanguageEncoder.getText("From:"));
        JLabel addressLbl = new JLabel(LanguageEncoder.getText("To:"));
        JLabel subjectLbl = new JLabel(LanguageEncoder.getText("Subject:"));
        fromField = new JTextField("", 30);
        addressField = new JTextField("", 30);
        subjectField = new JTextField("", 30);
        infoPanelWest.add(fromLbl);
        infoPanelWest.add(addressLbl);
        infoPanelWest.add(subjectLbl);
        infoPanelCenter.add(fromField);
        infoPanelCenter.add(addressField);
        infoPanelCenter.add(subjectField);
        infoPanel.add("West", infoPanelWest);
        infoPanel.add("Center", infoPanelCenter);

        //the bodytext panel
        JPanel bodyTextPanel = new JPanel();
        bodyTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        bodyTextPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Email Body Text:")));
        JLabel bodyTextLbl = new JLabel(LanguageEncoder.getText("Body Text:"));
        bodyTextLbl.setAlignmentY(0.5f);
        bodyTextArea = new UndoTextArea(7, 70);
        bodyTextArea.setLineWrap(true);
        bodyTextArea.setText("");
        // Horizontal scrolling is turned off and the text area wraps lines, so long body lines
        // wrap instead of widening the view.
        JScrollPane textAreaPanel = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        textAreaPanel.getViewport().add(bodyTextArea);
        bodyTextPanel.add(bodyTextLbl);
        bodyTextPanel.add(textAreaPanel);

        //panel that contains three sub panels
        JPanel optionPanel = new JPanel();
        optionPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Email Option...")));
        optionPanel.setLayout(new BorderLayout());

        //the upper sub panel which contains radio buttons indicate how the report appears in email
        JPanel radioButtonPanel = new JPanel();
        radioButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Attachment is the default delivery form. The ButtonGroup keeps exactly one of the three
        // radios selected.
        asAttachmentButton = new JRadioButton(LanguageEncoder.getText("As Attachment"), true);
        asLinkButton = new JRadioButton(LanguageEncoder.getText("As Link"), false);
        asHTMLButton = new JRadioButton(LanguageEncoder.getText("As HTML"), false);
        ButtonGroup group = new ButtonGroup();
        group.add(asAttachmentButton);
        group.add(asLinkButton);
        group.add(asHTMLButton);
        radioButtonPanel.add(asAttachmentButton);
        radioButtonPanel.add(asLinkButton);
        radioButtonPanel.add(asHTMLButton);
        // The three radios and the Send Email checkbox share itemStateChanged, which recomputes
        // every enabled state no matter which control fired.
        asAttachmentButton.addItemListener(this);
        asLinkButton.addItemListener(this);
        asHTMLButton.addItemListener(this);


        //the middle sub panel which contains the url mapping input field
        JPanel urlMappingPanel = new JPanel();
        bodyTextPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        JLabel urlMappingLbl = new JLabel(LanguageEncoder.getText("URL Mapping:"));
        urlMappingField = new JTextField(25);
        urlMappingLbl.setAlignmentY(0.5f);
        urlMappingPanel.add(urlMappingLbl);
        urlMappingPanel.add(urlMappingField);

        //the lower sub panel which contains a checkbox asking whether to send report via Email
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Sending is on by default, so with no schedule to load the address fields start enabled.
        checkBoxPanel.add(sendEmail = new JCheckBox(LanguageEncoder.getText("Send Email"), true));
        sendEmail.addItemListener(this);

        optionPanel.add("North", radioButtonPanel);
        optionPanel.add("Center", urlMappingPanel);
        optionPanel.add("South", checkBoxPanel);

        //the lower button panel which contains buttons "Back", "OK" and "Cancel"
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        back = new JButton(LanguageEncoder.getText("Back"));
        ok = new JButton(LanguageEncoder.getText("OK"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(back);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());
        back.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);

        contentPane.add(infoPanel);
        contentPane.add(bodyTextPanel);
        contentPane.add(optionPanel);
        contentPane.add(buttonPanel);

        // Loading values must come first so the enabled states computed next reflect them. Passing
        // null is harmless because itemStateChanged never reads its event.
        preSetValues(schObj);
        itemStateChanged(null);
    }

    void preSetValues(ScheduleObject schObj) {
        // A null schedule leaves all defaults in place.
        if (schObj == null) {
            return;
        }
        sendEmail.setSelected(schObj.isSendEmail());
        // Address, text, delivery and URL fields are loaded only when the stored schedule sends
        // email. Otherwise they stay empty with the default Attachment choice.
        if (schObj.isSendEmail()) {
            fromField.setText(schObj.getFromAddress());
            String[] addresses = schObj.getToAddresses();
            // Each recipient is followed by ';', so {"a","b"} gives "a;b;". getToAddresses drops
            // the empty last token when the text is read back.
            String address = "";
            if (addresses != null) {
                for (String addresse : addresses) {
                    address += addresse + ";";
                }
            }
            addressField.setText(address);
            subjectField.setText(schObj.getSubject());
            bodyTextArea.setText(schObj.getBodyText());
            // HTML delivery keeps no body text, so the body just loaded is cleared again and the
            // area is disabled.
            if (schObj.getEmailType() == ScheduleObject.ASHTML) {
                asHTMLButton.setSelected(true);
                bodyTextArea.setText("");
                bodyTextArea.setEnabled(false);
            } else if (schObj.getEmailType() == ScheduleObject.ASLINK) {
                asLinkButton.setSelected(true);
            } else {
                asAttachmentButton.setSelected(true);
            }

            // For any report type other than 4, HTML delivery is unavailable. Attachment is forced
            // even if the stored type was HTML or Link, and the HTML radio is greyed out.
            if (schObj.getReportType() != 4) {
                asAttachmentButton.setSelected(true);
                asHTMLButton.setSelected(false);
                asHTMLButton.setEnabled(false);
            }
            // This runs after the radio choice is final. Here it is true only for report type 4,
            // since any other type has just forced Attachment.
            urlMappingField.setEnabled(enableURLMapping());
            if (enableURLMapping()) {
                urlMappingField.setText(schObj.getURLMapping());
            }

        }
    }

    /**
     * URL mapping is needed for Link mode or whenever the report type is 4. A null schObj is
     * treated as a report type other than 4.
     */
    private boolean enableURLMapping() {
        return asLinkButton.isSelected() || (schObj != null && schObj.getReportType() == 4);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // This is recomputed on each change because selecting Link enables the URL mapping field
        // even for report types other than 4.
        urlMappingField.setEnabled(enableURLMapping());
        fromField.setEnabled(sendEmail.isSelected());
        addressField.setEnabled(sendEmail.isSelected());
        subjectField.setEnabled(sendEmail.isSelected());
        bodyTextArea.setEnabled(sendEmail.isSelected());
        bodyTextArea.setEnabled(!asHTMLButton.isSelected());
        // Choosing HTML discards any typed body text. Switching back to another option does not
        // restore it.
        if (asHTMLButton.isSelected()) {
            bodyTextArea.setEnabled(false);
            bodyTextArea.setText("");
        }
    }

    boolean isCancel() {
        return isCancel;
    }

    boolean isBack() {
        return isBack;
    }

    /**
     * Precondition: schObj is not null. Sender, recipients, subject and body are copied trimmed,
     * and only when sending is on. The delivery type and URL mapping are always written; the
     * mapping is left untrimmed and is written even if its field is disabled.
     */
    void setValues(ScheduleObject schObj) {
        schObj.setSendEmail(sendEmail.isSelected());
        if (sendEmail.isSelected()) {
            schObj.setFromAddress(fromField.getText().trim());
            schObj.setToAddresses(getToAddresses(addressField.getText().trim()));
            schObj.setSubject(subjectField.getText().trim());
            schObj.setBodyText(bodyTextArea.getText().trim());
        }
        if (asAttachmentButton.isSelected()) {
            schObj.setEmailType(ScheduleObject.ASATTACHMENT);
        }
        if (asLinkButton.isSelected()) {
            schObj.setEmailType(ScheduleObject.ASLINK);
        }
        // HTML is checked last and empties the body, so an HTML schedule never keeps body text.
        if (asHTMLButton.isSelected()) {
            schObj.setEmailType(ScheduleObject.ASHTML);
            schObj.setBodyText("");
        }
        schObj.setURLMapping(urlMappingField.getText());
    }

    String[] getToAddresses(String str) {
        Vector<String> tokens = new Vector<String>();
        /*
         * User can input email address with ; or , delimiters,
         * any of them are ok.
         */
        str = str.replace(',', ';');
        // StringTokenizer skips empty tokens but does not trim them. For example, "a, b;;" becomes
        // ["a", " b"], and an empty string gives an empty array.
        StringTokenizer token = new StringTokenizer(str, ";");
        while (token.hasMoreTokens()) {
            tokens.addElement(token.nextToken());
        }
        String addresses[] = new String[tokens.size()];
        for (int i = 0; i < tokens.size(); i++) {
            addresses[i] = tokens.elementAt(i);
        }
        return addresses;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        // isBack is cleared on every press so that an earlier Back does not linger.
        isBack = false;
        if (target == back) {
            isBack = true;
            this.setVisible(false);
            dispose();
        } else if (target == cancel) {
            isCancel = true;
            this.setVisible(false);
            dispose();
        } else if (target == ok) {
            // A successful or failed OK both clear any cancel recorded by an earlier press.
            isCancel = false;
            String msg = null;
            //begin validation
            if (sendEmail.isSelected()) {
                if (fromField.getText() == null || fromField.getText().trim().equals("")) {
                    msg = LanguageEncoder.getText("Please enter the from address!");
                }

                if (addressField.getText() == null || addressField.getText().trim().equals("")) {
                    msg = LanguageEncoder.getText("Please enter email address you want to send to!");
                }

                // The mapping is required only while its field is enabled, that is when Link is
                // selected or the report type is 4.
                if (urlMappingField.isEnabled() && (urlMappingField.getText() == null || urlMappingField.getText().trim().equals(""))) {
                    msg = LanguageEncoder.getText("Please provide the URL mapping!");
                }
            }
            // On a failure the warning is shown and the dialog stays open, with isCancel left
            // false.
            if (msg != null) {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
                return;
            }
            // Success only closes the dialog; the entered values are copied out separately through
            // setValues.
            this.setVisible(false);
            dispose();
        }
    }

}
