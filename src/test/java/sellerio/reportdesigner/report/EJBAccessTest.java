/*
 * Checks the column metadata that EJBAccess builds from a bean class when its data is transposed:
 * Sale's two numeric getters give three columns, with "ColumnLabel" at index 1 and "Value" at
 * index 2.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/** The columns that an EJB's remote interface gives a report. */
class EJBAccessTest {

	public static class Sale {
		public double getQ1() { return 1; }
		public double getQ2() { return 2; }
	}

	@Test
	void transposedMetaDataHasTheLabelAndValueColumnsOfTheTransposedData() {
		// useServer is static shared state, so its value is saved and put back in finally.
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			Vector<ColMetaData> meta = EJBAccess.getColMetaData(Sale.class.getName(), true, new boolean[] { false, true });
			assertEquals(3, meta.size());
			assertEquals("ColumnLabel", meta.get(1).getColumnName());
			assertEquals("Value", meta.get(2).getColumnName());
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
