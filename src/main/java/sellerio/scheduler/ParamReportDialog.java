/*
 * Modal scheduler step in which the user either ticks "Select All", which stores a null parameter
 * list on the ScheduleObject, or builds a table of parameter rows. The columns come from
 * ParamReport.getParamName, and Add calls getSelectedParam to prompt for a row in that column
 * order. Next copies the rows into the ScheduleObject. Back and Cancel set flags that the caller
 * reads once the modal setVisible returns, and resetDialog clears them before the dialog is shown
 * again.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ParamReportDialog extends JDialog implements ActionListener, ItemListener {

    private JButton back, ok, cancel, addBut, removeBut;
    private JTable table;
    private ScheduleObject schObj = null;
    private ParamReport paramReport;
    private JCheckBox selectAllBox;
    /**
     * Back only hides the dialog so that it can be shown again, while Cancel also disposes it.
     */
    private boolean isCancelled = false, isBack = false;
    private String[] header;

    public ParamReportDialog(Scheduler parent, ParamReport paramReport, ScheduleObject obj) {

        super(parent.getFrame(), LanguageEncoder.getText("Set Parameters"), true);

        schObj = obj;
        this.paramReport = paramReport;

        init();
        setPosition();
    }

    void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    void init() {

        JPanel contentPane = (JPanel) getContentPane();

        contentPane.setLayout(new BorderLayout());

        // The stored list is a Vector of Object[] rows; null means the select-all state, so the
        // box starts ticked.
        Vector list = schObj.getParamList();

        this.selectAllBox = new JCheckBox(
        	"Select All"
        	, list == null ? true : false);
        
        this.selectAllBox.addItemListener(this);
        
        JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topPanel.add(selectAllBox);

        header = paramReport.getParamName();

        // The model starts with no rows and one column per parameter, and restored rows must match
        // that width.
        table = new JTable(0, header.length);

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ((DefaultTableModel) table.getModel()).addRow((Object[]) list.elementAt(i));
            }
        }

        TableColumnModel colModel = table.getColumnModel();

        JTextField notEditableField = new JTextField();
        notEditableField.setEditable(false);
        notEditableField.setHorizontalAlignment(JTextField.LEFT);
        DefaultCellEditor notEditor = new DefaultCellEditor(notEditableField);
        // A click count of 15 means ordinary clicks never start editing, and the field is
        // read-only anyway, so cells are view-only.
        notEditor.setClickCountToStart(15);	//make it uneditable
        TextRenderer renderer = new TextRenderer();
        table.clearSelection();

        // Each column shares one renderer and one non-editing editor and gets its parameter name
        // as header.
        for (int i = 0; i < header.length; i++) {
            colModel.getColumn(i).setCellRenderer(renderer);
            colModel.getColumn(i).setHeaderValue(header[i]);
            colModel.getColumn(i).setCellEditor(notEditor);
        }

        table.setShowGrid(false);

        JScrollPane scroller = new JScrollPane();

        scroller.getViewport().add(table);
        scroller.getViewport().setBackground(table.getBackground());
        scroller.setBackground(table.getBackground());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        addBut = new JButton(LanguageEncoder.getText("Add"));
        removeBut = new JButton(LanguageEncoder.getText("Remove"));
        back = new JButton(LanguageEncoder.getText("Back"));
        ok = new JButton(LanguageEncoder.getText("Next"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addBut);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(removeBut);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(back);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());

        addBut.addActionListener(this);
        removeBut.addActionListener(this);
        back.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);

        contentPane.add("North", topPanel);
        contentPane.add("Center", scroller);
        contentPane.add("South", buttonPanel);
        
        // Called with null to set the starting enabled state to match the check box; the event
        // argument is not used.
        this.itemStateChanged(null);
    }

    ScheduleObject getScheduleObject() {
        return schObj;
    }

    boolean isCancelled() {
        return isCancelled;
    }

    boolean isBack() {
        return isBack;
    }
    
    /**
     * Ticking the box disables Add, Remove and the table, and unticking enables them again.
     */
    public void itemStateChanged(ItemEvent e) {
    	addBut.setEnabled(!selectAllBox.isSelected());
        removeBut.setEnabled(!selectAllBox.isSelected());
        table.setEnabled(!selectAllBox.isSelected());    	
    }
    
    void resetDialog() {
    	isCancelled = false;
    	isBack = false;
    }

    public void actionPerformed(ActionEvent e) {

        Object target = e.getSource();
        // Cleared on every action so that only the latest button press sets the Back state.
        isBack = false;

        if (target == back) {
            isBack = true;
            setVisible(false);
        } else if (target == cancel) {
            isCancelled = true;
            setVisible(false);
            dispose();
        } else if (target == ok) {

            if (selectAllBox.isSelected()) {
                // A ticked box stores null and drops any rows that are in the table.
                schObj.setParamList(null); //selected so set to null
            } else {
                DefaultTableModel model = (DefaultTableModel) table.getModel();

                Vector paramList = new Vector();

                // Copies each row into a fresh array of header length, so two rows for three
                // parameters become a Vector of two Object[3] arrays.
                for (int i = 0; i < model.getRowCount(); i++) {
                    Object[] row = new Object[header.length];

                    for (int j = 0; j < row.length; j++) {
                        row[j] = model.getValueAt(i, j);
                    }

                    paramList.addElement(row);
                }

                schObj.setParamList(paramList);
            }

            setVisible(false);
            dispose();

        } else if (target == addBut) {
            // Prompts for a new row whose values follow the header order; null means the prompt
            // was cancelled and nothing is added.
            Object[] row = paramReport.getSelectedParam(this);

            if (row == null) {
                return;
            }

            ((DefaultTableModel) table.getModel()).addRow(row);
            ((DefaultTableModel) table.getModel()).fireTableDataChanged();
            table.repaint();
        } else if (target == removeBut) {

            // Removes only the selected row, and with no selection an error dialog is shown
            // instead.
            int row = table.getSelectedRow();
            String msg = null;

            if (row < 0) {
                msg = LanguageEncoder.getText("Please select a row first!");
            }

            if (msg != null) {
                new JMessageDialog(this, LanguageEncoder.getText("Error"), msg, 6);
                return;
            }

            ((DefaultTableModel) table.getModel()).removeRow(row);
            table.clearSelection();
            ((DefaultTableModel) table.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Draws cells centred and takes the font and selection colours from a text field, so the table
     * looks like text fields.
     */
    private class TextRenderer extends JLabel implements TableCellRenderer {

        public TextRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setText(toString(value));
            // A new field is made on each call, used only to supply the font and colours.
            JTextField label = new JTextField("TEMP");
            setFont(label.getFont());

            if (isSelected) {
                setBackground(label.getSelectionColor());
                setForeground(label.getSelectedTextColor());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }

            return this;
        }

        /**
         * null shows as an empty cell and a Vector in its list form, such as "[a, b]".
         */
        public String toString(Object value) {
            if (value == null) {
                return "";
            }

            if (value instanceof Vector) {
                Vector values = (Vector) value;
                return values.toString();
            }
            return value.toString();
        }
    }
}
