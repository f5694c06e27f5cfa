package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.common.paramquery.SOAPParam;
import sellerio.common.paramquery.SOAPParamEnumeration;

/**
 * The SOAP view's parameter table after the user drags its columns into another order: each
 * column keeps its own editor.
 */
class SOAPParametersTableTest {

	@Test
	void movedColumnsKeepTheirEditors() {
		SOAPParam size = new SOAPParamEnumeration("size", Types.VARCHAR, new Vector<>(List.of("S", "M", "L")));
		SOAPParametersTable table = new SOAPParametersTable(new SOAPParam[] {size});
		// "Always Use Default" dragged in front of "Default Value"
		table.getColumnModel().moveColumn(4, 3);
		assertEquals("Always Use Default", table.getColumnName(3));

		assertTrue(table.editCellAt(0, 3));
		assertTrue(table.getCellEditor().stopCellEditing());
		assertEquals(Boolean.FALSE, size.isAlwaysUseDefault());
		assertTrue(table.editCellAt(0, 4));
		assertTrue(table.getCellEditor().getCellEditorValue() instanceof String);
	}
}
