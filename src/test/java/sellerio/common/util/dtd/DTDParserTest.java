/*
 * Checks DTD handling through DTDUtil. getDTDFromParser reads DTD text, writeDTDTreeFile and
 * readDTD store and reload it, and buildTree with getXMLAllFields flattens the element tree into
 * field paths. DTDGenerator output is also parsed again. The static server flag is switched off
 * before each test and restored after it, so the tree file goes to the local disk.
 */
package sellerio.common.util.dtd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.dtd.elements.DTDSequence;
import sellerio.common.util.dtd.parser.ParseException;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.XMLFieldInfo;

/**
 * Job 2: a DTD read by the parser, written to a DTD tree file and read back as DTDUtil does for
 * the XML data sources, and the DTD of an XML answer generated and read as SOAPUtil does.
 */
class DTDParserTest {
    /**
     * Holds the flag's value from before each test so restoreServer can put it back.
     */
    private boolean useServer;

    /** The DTD tree file is written and read as the designers do without a server. */
    @BeforeEach
    void noServer() {
        useServer = ServerMessage.useServer;
        ServerMessage.useServer = false;
    }

    @AfterEach
    void restoreServer() {
        ServerMessage.useServer = useServer;
    }

    @Test
    void dtdIsReadWrittenBackAndItsFieldsListed(@TempDir File dir) throws Exception {
        // Covers a comment, a sequence with a nested choice and the +, * and ? markers, ANY
        // content, and an attribute list with three attributes: an ID, an implied CDATA and an
        // enumeration with a default.
        String text = "<!-- orders -->\n<!ELEMENT orders (order+)>\n"
                + "<!ELEMENT order (customer, (item | note)*, total?)>\n"
                + "<!ELEMENT customer (#PCDATA)>\n<!ELEMENT item (#PCDATA)>\n<!ELEMENT note ANY>\n"
                + "<!ELEMENT total (#PCDATA)>\n"
                + "<!ATTLIST order id ID #REQUIRED date CDATA #IMPLIED kind (web|shop) 'web'>";
        DTD dtd = DTDUtil.getDTDFromParser(new ByteArrayInputStream(text.getBytes("UTF-8")));
        assertEquals("orders", dtd.getRootElement().getName());
        DTDElement order = dtd.getElements().get("order");
        assertTrue(order.getContent() instanceof DTDSequence);
        // The three attributes are id, date and kind from the one ATTLIST.
        assertEquals(3, order.getAttributes().length);

        File file = new File(dir, "orders.ddt");
        DTDUtil.writeDTDTreeFile(dtd, file.getPath(), 1);
        assertTrue(Files.size(file.toPath()) > 0);
        DTD back = DTDUtil.readDTD(file.getPath());
        // The reloaded DTD must equal the parsed one, so the write and the read lose nothing.
        assertEquals(dtd, back);

        // Starts the tree at the root element's node. Its first leaf field is customer, reached
        // through order.
        DefaultMutableTreeNode root = DTDUtil.buildTree(back.getRootElement(), back.getElements(),
                new DefaultMutableTreeNode(back.getRootElement()), true);
        XMLFieldInfo[] fields = DTDUtil.getXMLAllFields(root);
        assertEquals("/orders/order/customer", fields[0].getDisplayName());
    }

    @Test
    void failedWriteOfTheDtdTreeFileIsReported(@TempDir File dir) throws Exception {
        DTD dtd = DTDUtil.getDTDFromParser(new ByteArrayInputStream("<!ELEMENT a (#PCDATA)>".getBytes("UTF-8")));
        // the target is a folder, so the file cannot be written
        assertThrows(Exception.class, () -> DTDUtil.writeDTDTreeFile(dtd, dir.getPath(), 2));
    }

    @Test
    void malformedDtdIsRefused() {
        // A separator followed directly by another separator has no item between them, which the
        // parser must reject.
        assertThrows(ParseException.class, () -> DTDUtil.getDTDFromParser(
                new ByteArrayInputStream("<!ELEMENT a (b,|c)>".getBytes("UTF-8"))));
    }

    @Test
    void generatedDtdOfAnXmlFileReadsBack() throws Exception {
        DTDGenerator gen = new DTDGenerator();
        // The first o has two i children and the second has none but carries an extra attribute z.
        gen.run(new ByteArrayInputStream(("<r><o id='1'><c>x</c><i>1</i><i>2</i></o>"
                + "<o id='2' z='y'><c>y</c></o></r>").getBytes("UTF-8")));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        gen.printDTD(os);
        String text = os.toString("UTF-8");
        // i is repeated in one o and absent in the other, so it becomes i*. z appears on only one
        // o, so it is IMPLIED.
        assertTrue(text.contains("<!ELEMENT o (c, i*)>"), text);
        assertTrue(text.contains("z CDATA #IMPLIED"), text);
        DTD dtd = DTDUtil.getDTDFromParser(new ByteArrayInputStream(os.toByteArray()));
        assertEquals("r", dtd.getRootElement().getName());
    }

    @Test
    void elementsThatContainEachOtherAreExpandedOnceAndFlaggedRecursive() throws Exception {
        // part holds sub and sub holds part, so expanding the tree without a stop would never end.
        String text = "<!ELEMENT list (part+)>\n<!ELEMENT part (name, sub?)>\n<!ELEMENT sub (part*)>\n"
                + "<!ELEMENT name (#PCDATA)>";
        DTD dtd = DTDUtil.getDTDFromParser(new ByteArrayInputStream(text.getBytes("UTF-8")));
        DefaultMutableTreeNode root = DTDUtil.buildTree(dtd.getRootElement(), dtd.getElements(),
                new DefaultMutableTreeNode(dtd.getRootElement()), true);
        XMLFieldInfo[] fields = DTDUtil.getXMLAllFields(root);
        assertEquals("/list/part/name", fields[0].getDisplayName());
        // The inner part appears once, below sub, and is flagged recursive instead of being
        // expanded again.
        assertEquals("/list/part/sub/part", fields[1].getDisplayName());
        assertTrue(fields[1].isRecursive());
    }
}
