package sellerio.common.util.internal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.View;

/**
 *  The class for the dialog to show an error or an information message.
 */
public class JMessageDialog extends JDialog implements ActionListener {

    //--Constants--

    /**
     * The constant represents a dialog with "yes", "no", and "cancel" buttons.
     */
    public final static int YES_NO_CANCEL_OPTION = 1;
    /**
     * The constant represents a dialog with "yes" and "no" buttons.
     */
    public final static int YES_NO_OPTION = 2;
    /**
     * The constant represents a dialog with "OK" and "cancel" buttons.
     */
    public final static int OK_CANCEL_OPTION = 3;
    /**
     * The response when the "yes" button is chosen.
     */
    public final static int YES_OPTION = 4;
    /**
     * The response when the "no" button is chosen.
     */
    public final static int NO_OPTION = 5;
    /**
     * The response when the "OK" button is chosen.
     */
    public final static int OK_OPTION = 6;
    /**
     * The response when the "cancel" button is chosen.
     */
    public final static int CANCEL_OPTION = 7;
    /**
     * The constant represents a dialog with "ignore" and "cancel" buttons.
     */
    public final static int IGNORE_CANCEL_OPTION = 8;
    /**
     * The response when the "ignore" button is chosen.
     */
    public final static int IGNORE_OPTION = 9;

    /**
     * The constant represents a dialog with "Copy" and "Close" buttons.
     */
    public final static int COPY_OPTION = 10;

    //--Members--

    /**
     * The text message.
     */
    private String message;
    /**
     * The option type.
     */
    private int optionType = 0;
    /**
     * The "Yes" button.
     */
    private JButton yesButton;
    /**
     * The "No" button.
     */
    private JButton noButton;
    /**
     * The "Cancel" button.
     */
    private JButton cancelButton;
    /**
     * The "OK" button.
     */
    private JButton okButton;
    /**
     * The "Ignore" button.
     */
    private JButton ignoreButton;

    /**
     * The "Copy" button.
     */
    private JButton copyButton;

    /**
     * The button which a user chooses.
     */
    private int response;
    /**
     * A component to show.
     */
    private JComponent component;

    /**
     * The check box.
     */
    private JCheckBox check;
    /**
     * The message of the check box.
     */
    private String checkBoxMessage;

    // The constructor methods.
    /**
     * To construct a dialog with a text message.
     * @param parentDialog The parent dialog.
     * @param title The dialog title.
     * @param msg A message.
     */
    public JMessageDialog(Dialog parentDialog, String title, String msg) {
        // Modal: setVisible(true) in these constructors blocks until the dialog is hidden, so
        // getResponse and isCheckBoxSelected can be read as soon as the constructor returns.
        super(parentDialog, title, true);
        message = msg;
        init();
        setVisible(true);
    }

    /**
     * To construct a dialog with a text message and a type of option pane.
     * @param parentDialog The parent dialog.
     * @param title The dialog title.
     * @param msg A message.
     * @param i A type of option pane.
     */
    public JMessageDialog(Dialog parentDialog, String title, String msg, int i) {
        super(parentDialog, title, true);
        message = msg;
        optionType = i;
        init();
        setVisible(true);
    }

    /**
     * To construct a dialog with a component message.
     * @param parentDialog The parent dialog.
     * @param title The dialog title.
     * @param component A component.
     */
    public JMessageDialog(Dialog parentDialog, String title, JComponent component) {
        super(parentDialog, title, true);
        this.component = component;
        init();
        setVisible(true);
    }

    /**
     * To construct a dialog with a text message.
     * @param parentComponent The parent frame.
     * @param title The dialog title.
     * @param msg A message.
     */
    public JMessageDialog(Frame parentComponent, String title, String msg) {
        super(parentComponent, title, true);
        message = msg;
        init();
        setVisible(true);
    }

    /**
     * To construct a dialog with a text message and a type of option pane.
     * @param parentComponent The parent frame.
     * @param title The dialog title.
     * @param msg A message.
     * @param i A type of option pane.
     */
    public JMessageDialog(Frame parentComponent, String title, String msg, int i) {
        super(parentComponent, title, true);
        message = msg;
        optionType = i;
        init();
        setVisible(true);
    }

    /**
     * To construct a dialog with a text message, a check box message, and a type of option pane.
     * @param parentComponent The parent frame.
     * @param title The dialog title.
     * @param msg A message.
     * @param i A type of option pane.
     * @param checkBoxMsg A message of a check box.
     */
    public JMessageDialog(Frame parentComponent, String title, String msg, int i, String checkBoxMsg) {
        super(parentComponent, title, true);
        message = msg;
        optionType = i;
        checkBoxMessage = checkBoxMsg;
        init();
        setVisible(true);
    }

    /**
     * To construct a dialog with a component message.
     * @param parentComponent The parent frame.
     * @param title The dialog title.
     * @param component A component.
     */
    public JMessageDialog(Frame parentComponent, String title, JComponent component) {
        super(parentComponent, title, true);
        this.component = component;
        init();
        setVisible(true);
    }

    /**
     * To show a dialgo with an error message.
     * @param parentComponent The parent component.
     * @param message A message.
     */
    public static void errorDialog(Component parentComponent, String message) {
        // Walks up to the nearest visible JDialog or Frame to own the dialog; a visible AWT Dialog
        // that is not a JDialog is passed over for its parent.
        Component comp = parentComponent;
        while (comp != null) {
            if (comp.isVisible()) {
                if (comp instanceof JDialog) {
                    JMessageDialog dialog = new JMessageDialog((JDialog) comp, LanguageEncoder.getText("Error"), message);
                    return;
                } else if (comp instanceof Frame) {
                    JMessageDialog dialog = new JMessageDialog((Frame) comp, LanguageEncoder.getText("Error"), message);
                    return;
                }
            }
            comp = comp.getParent();
        }
        // No visible owner found: the dialog gets a null owner.
        JMessageDialog dialog = new JMessageDialog((Frame) null, LanguageEncoder.getText("Error"), message);
    }

    //--methods--

    /**
     * To construct a dialog with a component message and a type of option pane.
     * @param parentDialog The parent dialog.
     * @param title The dialog title.
     * @param component A component.
     * @param option A type of option pane.
     */
    public JMessageDialog(Dialog parentDialog, String title, JComponent component, int option) {
        // Unlike the other constructors, this one does not show the dialog; the caller must call
        // setVisible(true).
        super(parentDialog, title, true);
        this.component = component;
        optionType = option;
        init();
    }

    /**
     * To show a dialog with a text message specified by option type.
     * @param parentComponent The parent component.
     * @param title The dialog title.
     * @param message A message.
     * @param option A type of option pane.
     */
    public static JMessageDialog optionDialog(Component parentComponent, String title, String message, int option) {
        // Same owner search as errorDialog. The dialog has already closed when it is returned, so
        // getResponse can be read at once.
        Component comp = parentComponent;
        while (comp != null) {
            if (comp.isVisible()) {
                if (comp instanceof JDialog) {
                    return new JMessageDialog((JDialog) comp, title, message, option);
                } else if (comp instanceof Frame) {
                    return new JMessageDialog((Frame) comp, title, message, option);
                }
            }
            comp = comp.getParent();
        }
        return new JMessageDialog((Frame) null, title, message, option);
    }

    /**
     * To set a default focus of a button.
     */
    private void setDefaultButtonFocus() {
        // Each case names a button that init() creates for that option type; the default covers
        // OK_CANCEL, COPY and plain OK, which all have okButton.
        switch (optionType) {
            case JMessageDialog.YES_NO_CANCEL_OPTION:
            case JMessageDialog.YES_NO_OPTION:
                yesButton.requestFocusInWindow();
                break;
            case JMessageDialog.IGNORE_CANCEL_OPTION:
                ignoreButton.requestFocusInWindow();
                break;
            default:
                okButton.requestFocusInWindow();
        }
    }

    /**
     * To add an escape key listener.
     * @param dialog The dialog.
     */
    private void addEscapeKeyListener(final JDialog dialog) {
        ActionListener escListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus. Escape only hides
        // the dialog, leaving response at 0, which matches no option constant.
        dialog.getRootPane().registerKeyboardAction(escListener,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * The inner method to initialize a dialog.
     */
    private void init() {

        // Closing from the title bar also leaves response at 0.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setBackground(Color.lightGray);

        // A null text message is shown as "Error."; a component message skips this text pane.
        if (message == null)    message = "Error.";
        if (component == null) {
            JTextPane textPane = new JTextPane();
            textPane.setText(message);
            textPane.setEditable(false);
            textPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

            // A null background makes the pane take its parent's background.
            textPane.setBackground(null);
            View v = textPane.getUI().getRootView(textPane);
            Dimension screenSize = getToolkit().getScreenSize();
            // The wrap width is three quarters of the screen, e.g. 1920 pixels gives 1440.
            int width = (int)(screenSize.width * 0.75);
            // An unbounded height lets only the width limit wrapping, so the Y span gives the full
            // text height.
            v.setSize(width, Integer.MAX_VALUE);
            int height = (int)(v.getPreferredSpan(View.Y_AXIS));
            width = (int)Math.min(v.getPreferredSpan(View.X_AXIS), width);
            // Short text keeps its own width, e.g. 300 gives 350 by 20 plus the text height; long
            // text stops at 1440 + 50.
            textPane.setPreferredSize(new Dimension (width+50, height+20));
            component = textPane;
        }

        JPanel checkPanel = null;
        // The check box exists only when a check box message is given.
        if (checkBoxMessage != null) {
            checkPanel = new JPanel();
            checkPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            check = new JCheckBox(checkBoxMessage, false);
            checkPanel.add(check);
        }

        JPanel btPanel = new JPanel();
        btPanel.setLayout(new FlowLayout());

        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new BorderLayout());
        if (checkPanel != null)    lowerPanel.add(checkPanel, "Center");
        lowerPanel.add(btPanel, "South");

        // The response constants (4 to 7 and 9) never overlap the option types (1 to 3, 8 and 10).
        switch (optionType) {
            case JMessageDialog.YES_NO_CANCEL_OPTION:
                yesButton = new JButton(LanguageEncoder.getText("Yes"));
                yesButton.addActionListener(this);
                noButton = new JButton(LanguageEncoder.getText("No"));
                noButton.addActionListener(this);
                cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
                cancelButton.addActionListener(this);
                btPanel.add(yesButton);
                btPanel.add(noButton);
                btPanel.add(cancelButton);
                break;
            case JMessageDialog.YES_NO_OPTION:
                yesButton = new JButton(LanguageEncoder.getText("Yes"));
                yesButton.addActionListener(this);
                noButton = new JButton(LanguageEncoder.getText("No"));
                noButton.addActionListener(this);
                btPanel.add(yesButton);
                btPanel.add(noButton);
                break;
            case JMessageDialog.OK_CANCEL_OPTION:
                okButton = new JButton(LanguageEncoder.getText("OK"));
                okButton.addActionListener(this);
                cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
                cancelButton.addActionListener(this);
                btPanel.add(okButton);
                btPanel.add(cancelButton);
                break;
            case JMessageDialog.IGNORE_CANCEL_OPTION:
                ignoreButton = new JButton(LanguageEncoder.getText("Ignore"));
                ignoreButton.addActionListener(this);
                // Labelled "Quit" but it is the cancel button, so it answers CANCEL_OPTION.
                cancelButton = new JButton(LanguageEncoder.getText("Quit"));
                cancelButton.addActionListener(this);
                btPanel.add(ignoreButton);
                btPanel.add(cancelButton);
                break;
            case JMessageDialog.COPY_OPTION:
                String copyImg = "orgimages/toolsIcon_Copy.png";
                String closeImg = "orgimages/closeImage.png";
                // This class adds no listener to copyButton; the caller adds one through
                // addCopyListener.
                copyButton = new JButton(IOUtil.getImageIcon(copyImg));
                // The Close button is okButton, so closing answers OK_OPTION.
                okButton = new JButton(IOUtil.getImageIcon(closeImg));
                copyButton.setToolTipText(LanguageEncoder.getText("Copy to clipboard"));
                okButton.setToolTipText(LanguageEncoder.getText("Close the dialog"));
                okButton.addActionListener(this);
                btPanel.add(copyButton);
                btPanel.add(okButton);
                break;
            default:
                okButton = new JButton(LanguageEncoder.getText("OK"));
                okButton.addActionListener(this);
                btPanel.add(okButton);
                break;
        }
        // JDialog's default content pane is a JPanel, so the cast holds.
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", component);
        contentPane.add("South", lowerPanel);
        // pack() must run before setLocationRelativeTo so the size is known when centring.
        pack();

        setDefaultButtonFocus();
        addEscapeKeyListener(this);
        setLocationRelativeTo(getParent());
    }

    /**
     * To return a response which a user chooses.
     * @return The response.
     */
    public int getResponse() {
        // 0 until a button other than Copy is pressed.
        return response;
    }

    /**
     * To returns if the check box of this dialog is checked.
     * @return true if the check box is checked. Otherwise, false.
     */
    public boolean isCheckBoxSelected() {
        // Needs the check box constructor; without a check box message, check is null.
        return check.isSelected();
    }

    // --ActionListener--
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Copy leaves the dialog open and response unchanged.
        if (source != copyButton) { // when copyButton was clicked, do nothing
            if (source == okButton)  response = JMessageDialog.OK_OPTION;
            else if (source == cancelButton)  response = JMessageDialog.CANCEL_OPTION;
            else if (source == yesButton)  response = JMessageDialog.YES_OPTION;
            else if (source == noButton)  response = JMessageDialog.NO_OPTION;
            else if (source == ignoreButton)  response = JMessageDialog.IGNORE_OPTION;
            // Response is set before hiding, since hiding ends the modal setVisible call in the
            // constructor; the field stays readable after dispose.
            this.setVisible(false);
            this.dispose();
        }
    }

    public void addCopyListener(ActionListener l){
        // Needs COPY_OPTION; for other option types copyButton is null.
        copyButton.addActionListener(l);
    }
}
