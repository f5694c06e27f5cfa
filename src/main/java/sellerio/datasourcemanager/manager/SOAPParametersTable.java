/*
 * Shows an array of SOAP parameters in a grid backed by SOAPParametersTableModel, with row, column
 * and cell selection turned off. Default-value cells get a combo box editor when the parameter is
 * an enumeration or its mapped type is 0, and the standard editor otherwise.
 */
package sellerio.datasourcemanager.manager;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import sellerio.common.paramquery.SOAPParam;
import sellerio.common.paramquery.SOAPParamEnumeration;
import sellerio.common.util.internal.DataType;

public class SOAPParametersTable extends JTable {

    public SOAPParametersTable(SOAPParam param[]) {
        super(new SOAPParametersTableModel(param));
        setRowSelectionAllowed(false);
        setColumnSelectionAllowed(false);
        setCellSelectionEnabled(false);
    }

    /**
     * The column is converted from view to model index first, so the combo editors stay on the
     * Default Value column even if the user moves columns.
     */
    public TableCellEditor getCellEditor(int row, int column) {
        // in the default value column, enumerations and booleans get a combo box
        if (convertColumnIndexToModel(column) == 3) {
            final SOAPParam param = getParameters()[row];
            if (param instanceof SOAPParamEnumeration) {
                Vector vec = ((SOAPParamEnumeration) getParameters()[row]).getSelectionChoices();
                return new DefaultCellEditor(new JComboBox(vec.toArray()));
            } else if (DataType.mapType(param.getSqlType()) == 0) {
                return new DefaultCellEditor(new JComboBox(new Boolean[]{Boolean.FALSE, Boolean.TRUE}));
            }
        }
        return super.getCellEditor(row, column);
    }

    /**
     * Commits an open edit so the typed value reaches the model through setValueAt before the
     * parameters are read.
     */
    public void stopEditing() {
        if (cellEditor != null)
            cellEditor.stopCellEditing();
    }

    public String checkDefaultParameterValues() {
        return ((SOAPParametersTableModel) getModel()).checkDefaultParameterValues();
    }

    public SOAPParam[] getParameters() {
        return ((SOAPParametersTableModel) getModel()).getParameters();
    }
}
