package sellerio.common.util.dtd.elements;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.DTDUtil;

/**
 * The DTD refresh of an XML data source (XMLNodeDialog.merge) pairs each element of the freshly
 * parsed tree with the saved one by equalsWOFormat before it takes over the saved data types: an
 * element whose attribute the user retyped still pairs with its fresh self.
 */
class DTDElementRetypedAttributeTest {

	/**
	 * Each call parses the text afresh, so the saved and refreshed elements share no objects. The
	 * tree is built as the data source builds it before a merge.
	 */
	private static DTDElement order(String dtd) throws Exception {
		DTD parsed = DTDUtil.getDTDFromParser(new ByteArrayInputStream(dtd.getBytes("UTF-8")));
		DTDUtil.buildTree(parsed.getRootElement(), parsed.getElements(),
				new DefaultMutableTreeNode(parsed.getRootElement()), true);
		return parsed.getElements().get("order");
	}

	@Test
	void elementWithARetypedAttributePairsWithItsRefreshedSelf() throws Exception {
		String dtd = "<!ELEMENT orders (order+)>\n<!ELEMENT order (id)>\n<!ELEMENT id (#PCDATA)>\n"
				+ "<!ATTLIST order date CDATA #IMPLIED>";
		DTDElement saved = order(dtd);
		// The data type and date format change only on the saved copy, and equalsWOFormat must
		// still pair them.
		saved.getAttribute("date").setDataType("date");
		saved.getAttribute("date").setDateFormat("MM-DD-YYYY");
		assertTrue(order(dtd).equalsWOFormat(saved));
	}
}
