/*
 * Shows a read-only text in a scrolling area above a row of buttons made from a comma-separated
 * list of labels. A click on any button closes the dialog, records its label and sends it on
 * through fireEvent. A dialog made with once set is disposed when closed; any other is only hidden
 * and can be shown again with show.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Text message with buttons; each button closes the dialog and reports its label as the action
 * command, which getLastActionCommand returns afterwards.
 */
public class MessageDialog extends QbDialog
{
    JTextArea ta;

    /**
     * When true, closing disposes the dialog; otherwise it is hidden.
     */
    private boolean useOnce = false;
    private String lastActionCommand = "";

    public MessageDialog(Frame f, String title)
    {
        // Modal, kept after closing, with a single localized OK button.
        this(f, title, true, false, null);
    }

    public MessageDialog(Frame f, String title, boolean modal, boolean once, String button)
    {
        super(f, title, modal);

        // A null label list gives a single localized OK button.
        if (button == null)
            init(LanguageEncoder.getText("OK"));
        else
            init(button);

        useOnce = once;
    }

    /**
     * Shows msg under the title "Error" over the frame that holds c.
     */
    public static void showError(Component c, boolean modal, String msg)
    {
        // Made with once set, so this dialog is disposed when it is closed.
        new MessageDialog(findFrame(c), LanguageEncoder.getText("Error"), modal, true, null).show(msg);
    }

    protected void init(String buttons)
    {
        ta = new JTextArea(8, 40);
        ta.setEditable(false);
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        // one button per comma-separated label
        StringTokenizer st = new StringTokenizer(buttons, ",");
        while (st.hasMoreTokens())
        {
            // Labels are not trimmed and empty tokens are skipped: "Yes,,No" gives two buttons,
            // while "Yes, No" gives a second label " No" with a leading space.
            String label = st.nextToken();
            JButton but = new JButton(label);
            but.setActionCommand(label);
            but.addActionListener(this);
            buttonPanel.add(but);
        }

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        content.add(new JScrollPane(ta), BorderLayout.CENTER);
        content.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setResizable(false);
    }

    public JTextArea getTextArea()
    {
        return ta;
    }

    public void show(String s)
    {
        ta.setText(s);
        // Back to the start, so a long message opens scrolled to its top.
        ta.setCaretPosition(0);
        setVisible(true);
    }

    public void onClose()
    {
        if (useOnce)
            dispose();
        else
            setVisible(false);
    }

    public String getLastActionCommand()
    {
        return lastActionCommand;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Closing comes before the label is recorded and sent on; the command is the clicked
        // button's label.
        onClose();
        lastActionCommand = e.getActionCommand();
        fireEvent(this, 0, e.getActionCommand());
    }
}
