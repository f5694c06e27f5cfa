/*
 * Reads an XML string through XMLQueryResultSet with two columns, each given by its element path,
 * and checks that each sale element gives one row, with null where a column's element is missing.
 */
package sellerio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.XMLFieldInfo;

/**
 * Rows read from an XML file for a chart, one a record element.
 */
class XMLQueryResultSetTest {

	@Test
	void aRecordWithoutOneOfItsColumnsIsARowWithANull() throws Exception {
		// The first sale has no units, and total lies outside sales/sale, so no column path
		// matches it and it must not add a row.
		String xml = "<sales><sale><region>East</region></sale>"
				+ "<sale><region>West</region><units>7</units></sale><total>7</total></sales>";
		XMLFieldInfo[] fields = { new XMLFieldInfo(new String[] { "sales", "sale", "region" }),
				new XMLFieldInfo(new String[] { "sales", "sale", "units" }) };
		XMLQueryResultSet rs = new XMLQueryResultSet(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				fields, null, null, null, false, null);
		for (Object[] row : new Object[][] { { "East", null }, { "West", "7" } }) {
			assertTrue(rs.next());
			assertArrayEquals(row, new Object[] { rs.getObject(1), rs.getObject(2) });
		}
		assertFalse(rs.next());
	}
}
