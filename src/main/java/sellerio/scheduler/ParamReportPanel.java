/*
 * Lets the user build the list of named parameter sets for a scheduled report as a table. Column 0
 * holds each set's name and the remaining columns hold one value per parameter name supplied by
 * the ParamReport. init loads rows from the ScheduleObject, moving each stored name from the last
 * slot to column 0, and setValues reverses that layout when writing the list back. Add and Edit
 * get values from ParamReport.getSelectedParam, and Remove drops the selected row. Back, Next,
 * Done and Cancel drive the PackageDialog and record isBack and isCancelled for callers to read.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class ParamReportPanel extends JPanel implements ActionListener {
    private JButton back, ok, editBut, cancel, done, addBut, removeBut;
    private JTable table;
    private Scheduler parent;
    private ScheduleObject schObj = null;
    private ParamReport paramReport;
    /**
     * isCancelled stays true once Cancel is pressed, while isBack is cleared at the start of every
     * action and set only by Back, so it reflects the most recent button.
     */
    private boolean isCancelled = false, isBack = false;
    private String[] paramName;
    private PackageDialog packageDialog;
    /**
     * Kept so that Next and Done can commit a name still being typed before the panel moves on.
     */
    private CellEditor cellEditor;

    public ParamReportPanel(Scheduler parent, PackageDialog packageDialog, ParamReport paramReport, ScheduleObject obj) {
        this.parent = parent;
        this.packageDialog = packageDialog;
        this.paramReport = paramReport;
        this.schObj = obj;
        init();
    }

    void init() {
        setLayout(new BorderLayout());

        // A null list leaves the table empty. Each element holds the parameter values first and
        // may carry the set's name at index paramName.length.
        Vector<Object[]> list = schObj.getParamList();

        paramName = paramReport.getParamName();
        // Starts with zero rows and one column per parameter, plus a leading name column.
        table = new JTable(0, paramName.length + 1);
        if (list != null) {
            // Rows are added one at a time so that getNewName, called inside rearrangeData, sees
            // the names already added and does not hand out a duplicate default name.
            for (int i = 0; i < list.size(); i++)
                ((DefaultTableModel) table.getModel()).addRow(rearrangeData(list.elementAt(i), paramName.length, i));
        }

        TableColumnModel colModel = table.getColumnModel();
        JTextField f = new JTextField();
        f.setEditable(false);
        f.setHorizontalAlignment(JTextField.LEFT);
        DefaultCellEditor notEditor = new DefaultCellEditor(f);
        // The text field is not editable and editing needs 15 clicks, so the value columns are in
        // effect read-only and values change only through the Edit button.
        notEditor.setClickCountToStart(15);

        TextRenderer renderer = new TextRenderer();

        table.clearSelection();
        colModel.getColumn(0).setCellRenderer(renderer);
        colModel.getColumn(0).setHeaderValue(LanguageEncoder.getText("Set Name"));
        // Only the name column gets the checking editor, so set names can be typed directly in the
        // table.
        colModel.getColumn(0).setCellEditor((cellEditor = new CellEditor()));

        for (int i = 0; i < paramName.length; i++) {
            colModel.getColumn(i + 1).setCellRenderer(renderer);
            colModel.getColumn(i + 1).setHeaderValue(paramName[i]);
            colModel.getColumn(i + 1).setCellEditor(notEditor);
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
        editBut = new JButton(LanguageEncoder.getText("Edit"));
        done = new JButton(LanguageEncoder.getText("Done"));

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(addBut);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(editBut);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(removeBut);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(back);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());
        // The Done button is shown only in edit mode, though its listener is attached in every
        // mode.
        if (packageDialog.inEditMode()) {
            buttonPanel.add(done);
            buttonPanel.add(Box.createHorizontalGlue());
        }

        addBut.addActionListener(this);
        removeBut.addActionListener(this);
        back.addActionListener(this);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        editBut.addActionListener(this);
        done.addActionListener(this);

        add("Center", scroller);
        add("South", buttonPanel);
    }

    ScheduleObject getScheduleObject() { return schObj; }

    /**
     * Moves the name from after the values to the front. For example, with paramCt 2, {a, b, "Q1"}
     * becomes {"Q1", a, b}. {a, b} at rowIdx 0 becomes {"Parameter Set 1", a, b}, or "Parameter
     * Set 2" if that name is taken. The row must hold at least paramCt values.
     */
    private Object[] rearrangeData(Object[] row, int paramCt, int rowIdx) {
        Object[] newRow = new Object[paramCt + 1];
        for (int i = 0; i < paramCt; i++)
            newRow[i + 1] = row[i];
        if (row.length > paramCt)
            newRow[0] = row[paramCt];
        else  {
            newRow[0] = getNewName("Parameter Set ", rowIdx + 1);
        }
        return newRow;
    }

    /**
     * True once at least one parameter set row exists.
     */
    boolean isParameterSet() {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        return model.getRowCount() > 0;
    }
    boolean isCancelled()   { return isCancelled; }
    boolean isBack()        { return isBack; }

    /**
     * Linear scan of the name column using exact, case-sensitive String.equals.
     */
    private boolean isExisted(String val) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            String paramName = (String) model.getValueAt(i, 0);
            if (paramName.equals(val))
                return true;
        }
        return false;
    }

    /**
     * Counts upward from idx until the name is unused. For example, if "Parameter Set 1" and
     * "Parameter Set 2" exist, idx 1 yields "Parameter Set 3".
     */
    private String getNewName(String prefix, int idx) {
        while (isExisted(prefix + idx))
            idx++;
        return prefix + idx;
    }

    /**
     * With no rows it shows an error and leaves the ScheduleObject untouched. Otherwise it
     * replaces the whole list with rows laid out as values followed by name, the layout that init
     * reads back.
     */
    public void setValues() {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        if (model.getRowCount() == 0) {
            String msg = LanguageEncoder.getText("Please add parameters!");
            new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Error"), msg, 6);
            return;
        }
        Vector<Object[]> paramList = new Vector<Object[]>();
        for (int i = 0; i < model.getRowCount(); i++) {
            Object[] row = new Object[paramName.length + 1];
            for (int j = 0; j < paramName.length; j++)
                row[j] = model.getValueAt(i, j + 1);
            row[row.length-1] = model.getValueAt(i, 0);  // row[last] has the name of each row
            paramList.addElement(row);
        }
        schObj.setParamList(paramList);
    }

    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        isBack = false;
        if (target == back) {
            isBack = true;
            packageDialog.showSetTimingPanel(true);
        }
        else if (target == cancel) {
            isCancelled = true;
            packageDialog.setCancelled();
            packageDialog.setVisible(false);
            packageDialog.dispose();
        } else if (target == ok || target == done) {
            // Commits any pending name edit into the model so it is not lost when the dialog moves
            // to another panel.
            if (cellEditor != null) cellEditor.stopCellEditing();

            // If the report type needs server details, a ServerPortDialog is shown. Leaving it
            // unmodified cancels and closes the whole package dialog; otherwise the server name,
            // servlet directory and port are stored on the ScheduleObject.
            if (paramReport.promptServletPortDialog(schObj.getReportType())) {
                ServerPortDialog sDialog = new ServerPortDialog(parent.getFrame());
                sDialog.setVisible(true);
                if (!sDialog.isModified()) {
                    packageDialog.setCancelled();
                    packageDialog.setVisible(false);
                    packageDialog.dispose();
                    return;
                } else {
                    schObj.setServerName(sDialog.getServerName());
                    schObj.setServletDirectory(sDialog.getServletDirectory());
                    schObj.setPortNumber(sDialog.getPortNumber());
                }
            }
            // Done in edit mode jumps to the summary, while Next, or Done outside edit mode,
            // advances to the next parameter panel.
            if (target == done && packageDialog.inEditMode()) {
                packageDialog.showSummaryDialog();
                return;
            }
            packageDialog.goToNextParamPanel();
        } else if (target == addBut) {
            // A null result means the user gave up, so nothing is added. The current row count is
            // passed so that the default name number follows the new row's position.
            Object[] row = paramReport.getSelectedParam(packageDialog);
            if (row == null) return;
            ((DefaultTableModel) table.getModel()).addRow(rearrangeData(row, paramName.length, table.getModel().getRowCount()));
            ((DefaultTableModel) table.getModel()).fireTableDataChanged();
        } else if (target == removeBut) {
            // getSelectedRow returns -1 when no row is selected, which triggers the error message
            // below.
            int row = table.getSelectedRow();
            String msg = null;
            if (row < 0) {
            	msg = LanguageEncoder.getText("Please select a row first!");
            }
            if (msg != null) {
            	new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Error"), msg, 6);
            	return;
            }
            ((DefaultTableModel) table.getModel()).removeRow(row);
            table.clearSelection();
            ((DefaultTableModel) table.getModel()).fireTableDataChanged();
        } else if (target == editBut) {
            int row = table.getSelectedRow();
            String msg = null;
            if (row < 0) {
                msg = LanguageEncoder.getText("Please select a row first!");
            }
            if (msg != null) {
                new JMessageDialog(parent.getFrame(), LanguageEncoder.getText("Error"), msg, 6);
                return;
            }

            DefaultTableModel model = (DefaultTableModel) table.getModel();
            // Gathers the selected row's current values, without its name, to pass as defaults to
            // the parameter dialog.
            Object[] data = new Object[paramName.length];
            for (int j = 0; j < paramName.length; j++)
                data[j] = model.getValueAt(row, j+1);

            Object[] rowObj = paramReport.getSelectedParam(packageDialog, data);
            // Returned values overwrite columns 1 onward, and the name in column 0 is left as it
            // was.
            if (rowObj == null)  return;
            for (int i = 0; i < rowObj.length; i++)
                model.setValueAt(rowObj[i], row, i+1);
            ((DefaultTableModel) table.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Builds a fresh text field for each edit and remembers the starting text. The committed value
     * is the typed text unless another row already uses it, in which case the old name is kept.
     * For example, with rows "A" and "B", editing "B" to "A" leaves "B". Unchanged text is
     * returned directly, since isExisted would otherwise find the row's own name.
     */
    private class CellEditor extends DefaultCellEditor implements TableCellEditor, MouseListener {
        private JTextField text = new JTextField("TEMP");
        private JComponent comp;
        private String defaultValue;

        public CellEditor() {
            super(new JTextField());
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // A null cell is edited as an empty string.
            defaultValue = (value == null) ? "" : value.toString();
            JTextField textField = new JTextField(defaultValue);
            comp = textField;
            return comp;
        }

        public Object getCellEditorValue() {
            // Before any edit has started there is no field to read, so null is returned.
            if (comp == null)
                return null;
            String val = ((JTextField) comp).getText();
            if (val.equals(defaultValue))
                return val;
            else {
                if (isExisted(val)) {
                    return defaultValue;
                }
                else
                    return val;
            }
        }

        /* Commits the pending edit when the mouse is pressed. */
        public void mousePressed(MouseEvent e) {
            stopCellEditing();
        }
        public void mouseClicked(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
    }

    /**
     * A single JLabel is reused for every cell. It is opaque so the backgrounds it sets actually
     * paint. Selected cells take a text field's selection colors, and other cells take the table's
     * own colors.
     */
    private class TextRenderer extends JLabel implements TableCellRenderer {
        public TextRenderer() {
            setHorizontalAlignment(CENTER);
            this.setOpaque(true);
        }

        public Component getTableCellRendererComponent(
                JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            setText(toString(value));
            JTextField f = new JTextField("TEMP");
            setFont(f.getFont());
            if (isSelected) {
                setBackground(f.getSelectionColor());
                setForeground(f.getSelectedTextColor());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            return this;
        }

        public String toString(Object value) {
            // Null shows as blank, and anything else shows through toString, so a Vector appears
            // as, for example, "[x, y]".
            if (value == null) return "";
            if (value instanceof Vector) {
                Vector values = (Vector)value;
                return values.toString();
            }
            return value.toString();
        }

    }
}
