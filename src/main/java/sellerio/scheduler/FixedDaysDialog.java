/*
 * Shows a modal dialog in which a schedule's fixed interval is chosen either as dates of the
 * month, typed as numbers, or as days of the week, picked from a list. preSetValues fills both
 * inputs from a ScheduleObject, and itemStateChanged keeps only the input of the selected radio
 * button enabled. OK parses and checks the active input, keeps the result in one of two arrays
 * while emptying the other, and closes; Cancel or closing the window just closes with isCancel
 * set. setValues copies both arrays into a ScheduleObject as they stand, and after Cancel they
 * still hold their earlier contents.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class FixedDaysDialog extends JDialog implements ActionListener,
        ItemListener {

    private JRadioButton selDate;

    private JRadioButton selDay;

    private JTextField datesField;

    private JList daysList;

    private JButton ok;

    private JButton cancel;

    /**
     * Result of the last accepted OK; both arrays start empty, and OK fills one while emptying the
     * other.
     */
    private int[] specifyDates = new int[0];

    private int[] specifyDays = new int[0];

    private boolean isCancel = false;

    /**
     * Modal and owned by the scheduler's frame, so showing it blocks the caller until it closes.
     */
    public FixedDaysDialog(Scheduler scheduler) {
        super(scheduler.getFrame(), LanguageEncoder
                .getText("Set Fixed Days/Dates Interval"), true);
        init();
        setPosition();
    }

    /**
     * Packing first gives the dialog its real size, which centring over the parent needs.
     */
    void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    // swing version of the Fixed Days dialog window =====================================================

    void init() {

        // Specify Dates panel ====================================================

        JPanel specifyDatesPanel = new JPanel();
        specifyDatesPanel.setLayout(new BorderLayout());

        selDate = new JRadioButton(LanguageEncoder
                .getText("Dates (of the month)"));
        selDate.setSelected(true);
        datesField = new JTextField();

        specifyDatesPanel.add("North", selDate);
        specifyDatesPanel.add("Center", datesField);

        // Specify Days panel ======================================================

        JPanel specifyDaysPanel = new JPanel();
        specifyDaysPanel.setLayout(new BorderLayout());

        selDay = new JRadioButton(LanguageEncoder.getText("Days (of the week)"));
        // List indices run from 0 for Sun to 6 for Sat, and those indices are what get stored as
        // days.
        daysList = new JList(new Object[] { LanguageEncoder.getText("Sun"), LanguageEncoder.getText("Mon"),
                LanguageEncoder.getText("Tue"), LanguageEncoder.getText("Wed"), LanguageEncoder.getText("Thu"),
                LanguageEncoder.getText("Fri"), LanguageEncoder.getText("Sat") });
        daysList.setBackground(Color.white);
        // Any combination of days may be selected, not only a single run of them.
        daysList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // The scroll panel ==========================================================

        JScrollPane scrollPane = new JScrollPane(daysList);
        scrollPane.setBounds(0, 0, 150, 150);

        specifyDaysPanel.add("North", selDay);
        specifyDaysPanel.add("Center", scrollPane);

        // grouping the two radio buttons =========================================

        ButtonGroup radio_gp1 = new ButtonGroup();
        radio_gp1.add(selDate);
        radio_gp1.add(selDay);

        JPanel specifyPanel = new JPanel();
        specifyPanel.setBorder(new TitledBorder(LanguageEncoder
                .getText("Specify dates/days")));
        specifyPanel.setLayout(new BorderLayout());

        specifyPanel.add("North", specifyDatesPanel);
        specifyPanel.add("Center", specifyDaysPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        ok = new JButton(LanguageEncoder.getText("OK"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());

        ok.addActionListener(this);
        cancel.addActionListener(this);
        selDate.addItemListener(this);
        selDay.addItemListener(this);
        // Closing the window counts as Cancel, so the caller keeps the days it had.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                isCancel = true;
            }
        });

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add("Center", specifyPanel);
        contentPane.add("South", buttonPanel);

        // Starts with the dates field enabled and the days list disabled, since the dates choice
        // is preselected.
        itemStateChanged(null);
    }

    void preSetValues(ScheduleObject obj) {
        // Stored days select list rows by index, and stored dates are shown as text, so {1, 15}
        // appears as "1, 15".
        daysList.setSelectedIndices(obj.getSpecifyDays());
        datesField.setText(setDatesField(obj.getSpecifyDates()));
        itemStateChanged(null);
        // Selecting the day button fires the item listener, which swaps the enabled input; with no
        // stored days the dates choice stays selected.
        selDay.setSelected(obj.getSpecifyDays().length > 0);
    }

    boolean isCancel() {
        return isCancel;
    }

    void setValues(ScheduleObject schObj) {
        schObj.setSpecifyDates(specifyDates);
        schObj.setSpecifyDays(specifyDays);
    }

    // event handler for the itemEvent ================================

    public void itemStateChanged(ItemEvent e) {
        datesField.setEnabled(selDate.isSelected());
        daysList.setEnabled(selDay.isSelected());
    }

    // event handler for the actionEvent ===============================

    public void actionPerformed(ActionEvent e) {

        Object target = e.getSource();

        // Treated as cancelled until OK proves otherwise; OK clears the flag at once, even if a
        // warning then keeps the dialog open.
        isCancel = true;

        if (target == cancel) {
            setVisible(false);
            dispose();
        }

        else if (target == ok) {
            isCancel = false;

            String msg = null;
            if (selDate.isSelected()) {
                String dates = datesField.getText();
                // Blank text does not make the parser throw, so this check is what rejects it.
                if (dates == null || dates.trim().equals("")) {
                    msg = LanguageEncoder.getText("Please enter dates!");
                }
                try {
                    specifyDates = getSpecifyDates();
                } catch (Exception ex) {
                    msg = LanguageEncoder.getText("Invalid dates format!");
                }
                if (msg != null) {
                    new JMessageDialog(this, LanguageEncoder
                            .getText("Warning"), msg);
                    return;
                }
                // Clearing the other array keeps only one kind of interval stored.
                specifyDays = new int[0];
            } else {
                specifyDays = getSpecifyDays();
                // At least one day must be selected before the dialog will close.
                if (specifyDays.length <= 0) {
                    msg = LanguageEncoder.getText("Please select days!");
                    new JMessageDialog(this, LanguageEncoder
                            .getText("Warning"), msg);
                    return;
                }
                specifyDates = new int[0];
            }
            setVisible(false);
            dispose();
        }
    }

    private int[] getSpecifyDays() {
        return daysList.getSelectedIndices();
    }

    /**
     * Joins the dates with ", " so the text parses back to the same numbers; for example {3, 20}
     * becomes "3, 20", and null becomes an empty string.
     */
    private String setDatesField(int[] dates) {
        if (dates == null)
            return "";
        String result = null;
        for (int element : dates) {
            if (result == null) {
                result = element + "";
            } else {
                result = result + ", " + element;
            }
        }
        return result;
    }

    /**
     * Splits on spaces, commas and other whitespace, and requires each token to be a whole number
     * from 1 to 31. Order and repeats are kept, so "5,5 2" gives [5, 5, 2]. A non-numeric token
     * such as "x" raises NumberFormatException, and a value such as 0 or 32 raises a plain
     * Exception; actionPerformed reports both as an invalid format.
     */
    private int[] getSpecifyDates() throws Exception {
        int maxDays = 31;
        String text = datesField.getText();
        if (text == null || text.trim().equals(""))
            return new int[0];

        StringTokenizer st = new StringTokenizer(text, " ,\t\n\r\f");
        int[] vals = new int[st.countTokens()];

        for (int i = 0; i < vals.length; i++) {
            vals[i] = Integer.parseInt(st.nextToken());
            if (vals[i] <= 0 || vals[i] > maxDays)
                throw new Exception("Invalid Dates!");
        }
        return vals;
    }
}
