/*
 * Parses condition strings against three fields, a customer element, an int qty attribute and a
 * date day element, into a tree of operator and condition nodes. accepts fills every leaf with one
 * record's value for its field, matched by path, and then executes the root. The tests check which
 * records pass and that malformed strings throw ParseException.
 */
package sellerio.common.util.xmlcondition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.XMLConditionNode;
import sellerio.common.util.internal.XMLDefaultTreeNode;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLOperatorNode;

/**
 * Job 3: an XML condition parsed and evaluated on records as XMLQueryResultSet does with
 * XMLConditionNode and XMLOperatorNode; malformed ones refused with ParseException.
 */
class ConditionParserTest {
    private final XMLFieldInfo[] fields = fields();

    private static XMLFieldInfo[] fields() {
        XMLFieldInfo name = new XMLFieldInfo(new String[] { "orders", "order", "customer" });
        XMLFieldInfo qty = new XMLFieldInfo(new String[] { "orders", "order" }, "qty");
        qty.setXMLType(2);
        qty.setAttributeDataType("int");
        XMLFieldInfo day = new XMLFieldInfo(new String[] { "orders", "order", "day" });
        day.setElementDataType("date");
        day.setDateFormat("YYYY-MM-DD");
        return new XMLFieldInfo[] { name, qty, day };
    }

    private XMLDefaultTreeNode parse(String text) throws Exception {
        return new ConditionParser(new InputStreamReader(
                new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8")).parse(fields, new Vector());
    }

    private boolean accepts(XMLDefaultTreeNode node, Object... row) {
        load(node, row);
        // The root is an operator node when the condition joins several terms, or a single
        // condition node otherwise.
        return node instanceof XMLOperatorNode ? ((XMLOperatorNode) node).execute()
                : ((XMLConditionNode) node).execute();
    }

    private void load(XMLDefaultTreeNode node, Object[] row) {
        // Leaves must be condition nodes; each gets a one-element Vector holding the row value at
        // its field's index, so row values follow the field order customer, qty, day.
        if (node.getChildCount() == 0) {
            XMLConditionNode cond = (XMLConditionNode) node;
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].equalsPath(cond.getXMLFieldInfo())) {
                    Vector in = new Vector();
                    in.add(row[i]);
                    cond.setInputData(in);
                }
            }
        } else {
            for (int i = 0; i < node.getChildCount(); i++) {
                load(node.getChildAt(i), row);
            }
        }
    }

    @Test
    void conditionIsParsedAndEvaluatedOnRecords() throws Exception {
        // Upper- and lower-case AND are both accepted; a record must pass the bracketed name test,
        // have a qty of at least 5 and a day within 2003.
        XMLDefaultTreeNode root = parse("(/orders/order/customer = 'Ann' OR /orders/order/customer IN ('Bob', 'Cy'))"
                + " AND /orders/order/@qty >= 5 and /orders/order/day between 2003-01-01 and 2003-12-31");
        java.sql.Date may = java.sql.Date.valueOf("2003-05-01");
        // Bob passes the IN list, 7 is at least 5 and 1 May 2003 is in range; each later record
        // fails one part: qty 3, the name Dan, and a day in 2004.
        assertEquals(true, accepts(root, "Bob", 7, may));
        assertEquals(false, accepts(root, "Bob", 3, may));
        assertEquals(false, accepts(root, "Dan", 9, may));
        assertEquals(false, accepts(root, "Ann", 9, java.sql.Date.valueOf("2004-05-01")));
    }

    @Test
    void malformedConditionsAreRefused() {
        // Each one must be refused: a missing right side, a string against the int attribute, an
        // unknown path, a dangling and, and a :none operand.
        for (String bad : new String[] { "/orders/order/customer = ", "/orders/order/@qty = 'x'",
                "/nope = 1", "/orders/order/customer = 'a' and", "/orders/order/@qty > :none" }) {
            assertThrows(ParseException.class, () -> parse(bad), bad);
        }
    }
}
