/*
 * Adapts an array of SOAP parameters to a five-column table, one row per parameter. Name and type
 * are read-only, while the prompt, default value and always-use-default flag are editable and
 * written straight into the parameter objects. checkDefaultParameterValues later converts each
 * default to its parameter's mapped data type and stops at the first one that fails.
 */
package sellerio.datasourcemanager.manager;

import javax.swing.table.AbstractTableModel;

import sellerio.common.paramquery.SOAPParam;
import sellerio.common.util.internal.DataType;

public class SOAPParametersTableModel extends AbstractTableModel {
    private static final String[] columnNames = {"Parameter Name", "Data Type", "Parameter Prompt", "Default Value", "Always Use Default"};
    /**
     * The same array the caller passed in, not a copy, so table edits change the caller's
     * parameter objects; null gives zero rows.
     */
    private SOAPParam[] parameters;

    public SOAPParametersTableModel(SOAPParam[] parameters) {
        this.parameters = parameters;
    }

    public SOAPParam[] getParameters() {
        return parameters;
    }

    /**
     * Each default is turned into text (null becomes the empty string) and rebuilt by
     * DataType.createObject for the parameter's mapped type, replacing the stored value. Returns a
     * message naming the first parameter that can't be converted, or null when all pass or there
     * are none. Parameters before the failing one keep their converted values.
     */
    public String checkDefaultParameterValues() {
        if (parameters != null && parameters.length != 0) {
            for (SOAPParam parameter : parameters) {
                try {
                    Object o = parameter.getDefaultValue();
                    String defaultValue = "";
                    if (o != null) defaultValue = o.toString();
                    Object newDefault = DataType.createObject(defaultValue, DataType.mapType(parameter.getSqlType()));
                    parameter.setDefaultValue(newDefault);
                } catch (Exception e) {
                    return "Default value of parameter '" + parameter.getParamName() + "' should be " + DataType.getTypeName(parameter.getSqlType());
                }
            }
        }
        return null;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        if (parameters == null) return 0;
        return parameters.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return parameters[rowIndex].getParamName();
            case 1:
                return DataType.getTypeName(parameters[rowIndex].getSqlType());
            case 2:
                return parameters[rowIndex].getPromptName();
            case 3:
                return parameters[rowIndex].getDefaultValue();
            case 4:
                return parameters[rowIndex].isAlwaysUseDefault();
        }
        return null;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 2:
                // The casts rely on the column 2 editor delivering a String and the column 4
                // editor, chosen from the Boolean column class, delivering a Boolean.
                parameters[rowIndex].setPromptName((String) value);
                break;
            case 3:
                parameters[rowIndex].setDefaultValue(value);
                break;
            case 4:
                parameters[rowIndex].setAlwaysUseDefault((Boolean) value);
                break;
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Class getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 0:
            case 1:
            case 2:
                return String.class;
            case 4:
                return Boolean.class;
            default:
                return Object.class;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex > 1) return true;
        return false;
    }
}
