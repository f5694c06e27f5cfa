/*
 * Builds a Swing tree from parsed DTD elements, reads and writes DTD items and whole DTDs as
 * tagged binary data, and turns tree leaves into XMLFieldInfo field descriptions. buildTree walks
 * an element's content model through addContent and addChild, recursing into each named child, and
 * then appends attribute nodes. Every node for a given name wraps the one DTDElement object held
 * in the elements table, so cardinal, expand flag and data type defaults written during the walk
 * are shared by all nodes for that name. getXMLAllFields later visits the finished tree's leaves
 * and asks getXMLFieldInfo for each one.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.xerces.xs.XSAttributeDeclaration;

import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDAny;
import sellerio.common.util.dtd.elements.DTDAttribute;
import sellerio.common.util.dtd.elements.DTDChoice;
import sellerio.common.util.dtd.elements.DTDDataType;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.dtd.elements.DTDEmpty;
import sellerio.common.util.dtd.elements.DTDItem;
import sellerio.common.util.dtd.elements.DTDMixed;
import sellerio.common.util.dtd.elements.DTDName;
import sellerio.common.util.dtd.elements.DTDPCData;
import sellerio.common.util.dtd.elements.DTDSequence;
import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.dtd.parser.DTDParser;
import sellerio.common.util.dtd.parser.ParseException;

public class DTDUtil {
    /**
     * The node's user object must be a DTDElement, or the cast throws ClassCastException. With a
     * null table, or a name missing from it, the node is returned unchanged. Content children are
     * added before attribute nodes, so the content elements come first among a node's children.
     */
    public static DefaultMutableTreeNode buildTree(DTDElement root, Hashtable elements, DefaultMutableTreeNode node,
                                                   boolean expand) {
        DTDElement nodeElt = (DTDElement) node.getUserObject();
        if ((elements != null) && elements.containsKey(nodeElt.getName())) {
            addContent(root, nodeElt, elements, node, expand);
            addAttribute(nodeElt, node, expand);
        }
        return node;
    }

    /**
     * Mixed, sequence and choice models are expanded; any other content kind, such as DTDEmpty or
     * DTDAny, adds no children. Inside a sequence only names and the names directly inside a
     * choice become children, and other item kinds are passed over.
     */
    private static void addContent(DTDElement root,
                                   DTDElement nodeElt,
                                   Hashtable elements,
                                   DefaultMutableTreeNode node,
                                   boolean expand) {

        if (!expand) {
            return;
        }

        DTDItem content = nodeElt.getContent();

        if (content instanceof DTDMixed) {
            DTDItem[] items = ((DTDMixed) content).getItems();

            for (DTDItem _item : items) {
                if (_item instanceof DTDName) {
                    String name = ((DTDName) _item).getValue();
                    if (elements.containsKey(name)) {
                        DTDElement elt = (DTDElement) elements.get(name);


                        // The cardinal is set on the table's shared element, so when one name is
                        // referenced in several places the cardinal from the latest reference is
                        // the one kept.
                        elt.setCardinal(((DTDName) _item).getCardinal());
                        // The same check is passed down as the child's expand flag; a child named
                        // like its parent or another ancestor gets no content or attribute nodes of its own.
                        addChild(root, elements, node, elt, name);
                    } else {
                        System.out.println("Dialog, cann't find this DTDName");
                    }
                } else if (_item instanceof DTDPCData) {
                    //set data type as string 
                    if (nodeElt.getDataType() == null || nodeElt.getDataType().trim().equals("")) {
                        nodeElt.setDataType("string");
                    }
                    if (nodeElt.getDataType().equals("date")) {
                        if (nodeElt.getDateFormat() == null || nodeElt.getDateFormat().trim().equals("")) {
                            nodeElt.setDateFormat("MM-DD-YYYY");
                        }
                    }
                } else {
                    System.out.println("Dialog, not DTDName or DTDPCData.");
                }
            }
        } else if (content instanceof DTDSequence) {
            DTDSequence children = (DTDSequence) content;
            DTDItem[] items = children.getItems();
            for (DTDItem _item : items) {
                if (_item instanceof DTDName) {
                    String name = ((DTDName) _item).getValue();
                    if (elements.containsKey(name)) {
                        DTDElement elt = (DTDElement) elements.get(name);

                        elt.setCardinal(((DTDName) _item).getCardinal());
                        addChild(root, elements, node, elt, name);
                    }
                } else if (_item instanceof DTDChoice) {
                    // Each alternative of a nested choice becomes a child in turn, so the tree
                    // shows every possible element and not a single chosen one.
                    DTDChoice choice = (DTDChoice) _item;
                    DTDItem[] choices = choice.getItems();
                    for (DTDItem choiceItem : choices) {
                        if (choiceItem instanceof DTDName) {
                            String choiceName = ((DTDName) choiceItem).getValue();
                            if (elements.containsKey(choiceName)) {
                                DTDElement elt = (DTDElement) elements.get(choiceName);
                                elt.setCardinal(((DTDName) choiceItem).getCardinal());

                                addChild(root, elements, node, elt, choiceName);
                            }
                        }
                    }
                }
            }
        } else if (content instanceof DTDChoice) {
            // A top-level choice is handled like a choice nested in a sequence: each named
            // alternative found in the table becomes a child.
            DTDChoice choice = (DTDChoice) content;
            DTDItem[] choices = choice.getItems();
            for (DTDItem choiceItem : choices) {
                if (choiceItem instanceof DTDName) {
                    String choiceName = ((DTDName) choiceItem).getValue();
                    if (elements.containsKey(choiceName)) {
                        DTDElement elt = (DTDElement) elements.get(choiceName);
                        elt.setCardinal(((DTDName) choiceItem).getCardinal());
                        addChild(root, elements, node, elt, choiceName);
                    }
                }
            }
        }
    }

    // an element that refers to its own parent is not expanded further
    private static boolean isExpand(String name, DTDElement parent) {
        boolean expand = true;
        if (name.equals(parent.getName())) {
            expand = false;
        }
        return expand;
    }

    // an element named like any element on the path to node is not expanded further
    private static boolean isExpand(String name, DefaultMutableTreeNode node) {
        // getUserObjectPath runs from the root down to node itself, so node's own element is also
        // compared. Example: with the path Order, Item, a child named Order or Item returns false.
        for (Object obj : node.getUserObjectPath()) {
            if ((obj instanceof DTDElement) && !isExpand(name, (DTDElement) obj)) {
                return false;
            }
        }
        return true;
    }

    private static void addChild(DTDElement root, Hashtable elements, DefaultMutableTreeNode node,
                                 DTDElement elt, String name) {
        // The child node takes the shared element as its user object, so the same DTDElement can
        // sit under several tree nodes.
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(elt);
        node.add(child);
        // The check runs on the parent's path, which does not yet include the child's own element;
        // checking the child's path would always match its own name and block every expansion.
        boolean expand = isExpand(name, node);
        // The flag is stored on the shared element, so if one name occurs both nested in itself
        // and elsewhere, the flag from the latest call wins for every node wrapping that element.
        elt.setExpand(expand);
        buildTree(root, elements, child, expand);
    }

    /**
     * Every attribute gets its own leaf node; only CDATA attributes receive the "string" and date
     * format defaults first.
     */
    private static void addAttribute(DTDElement nodeElt, DefaultMutableTreeNode node, boolean expand) {
        if (!expand) {
            return;
        }
        DTDAttribute atts[] = nodeElt.getAttributes();
        if (atts == null) {
            return;
        }

        for (DTDAttribute att : atts) {
            if (att.isCDATAType()) {
                //atts need string
                if (att.getDataType() == null || att.getDataType().equals("")) {
                    att.setDataType("string");
                }
                //for date format 
                if (att.getDataType().equals("date")) {
                    if (att.getDateFormat() == null || att.getDateFormat().trim().equals("")) {
                        att.setDateFormat("MM-DD-YYYY");
                    }
                }
            }
            node.add(new DefaultMutableTreeNode(att));
        }
    }


    //io
    public static void writeItem(DataOutputStream out, DTDItem item) {
        try {
            if (item instanceof DTDPCData) {
                out.writeInt(10);
            } else if (item instanceof DTDName) {
                out.writeInt(8);
            } else if (item instanceof DTDEmpty) {
                out.writeInt(5);
            } else if (item instanceof DTDAny) {
                out.writeInt(3);
            } else if (item instanceof DTDChoice) {
                out.writeInt(4);
            } else if (item instanceof DTDMixed) {
                out.writeInt(7);
            } else if (item instanceof DTDSequence) {
                out.writeInt(11);
            }
            item.write(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tag is read first and the version is passed to the chosen class's read. An unrecognised
     * tag returns null after consuming only the four tag bytes; any exception also ends in null.
     */
    public static DTDItem readItem(DataInputStream in, int version) {
        try {
            int type = in.readInt();
            DTDItem item = null;
            if (type == 10) {
                item = (DTDPCData) new DTDPCData().read(in, version);
            } else if (type == 8) {
                item = (DTDName) new DTDName().read(in, version);
            } else if (type == 5) {
                item = (DTDEmpty) new DTDEmpty().read(in, version);
            } else if (type == 3) {
                item = (DTDAny) new DTDAny().read(in, version);
            } else if (type == 4) {
                item = (DTDChoice) new DTDChoice().read(in, version);
            } else if (type == 7) {
                item = (DTDMixed) new DTDMixed().read(in, version);
            } else if (type == 11) {
                item = (DTDSequence) new DTDSequence().read(in, version);
            }
            return item;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    //util
    public static DTD getDTDFromParser(String filename) throws ParseException,
                                                                      java.lang.Exception {
        DTD dtd = null;
        // ReadDataFile supplies the stream that the parser reads from the named file.
        DataInputStream in = (new ReadDataFile()).getInputStream(filename);
        dtd = DTDParser.parse(in);
        return dtd;
    }

    /**
     * Parses DTD text from a stream the caller already holds, with no version prefix.
     */
    public static DTD getDTDFromParser(InputStream in) throws ParseException,
                                                                      java.lang.Exception {
        DTD dtd = null;
        dtd = DTDParser.parse(in);
        return dtd;
    }

    //io util for dtd
    public static DTD readDTD(String ddtFileName) {

        try {
            DataInputStream in = (new ReadDataFile()).getInputStream(ddtFileName);
            int version = in.readInt();
            DTD dtd = (DTD) new DTD().read(in, version);
            in.close();
            return dtd;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static void writeDTDTreeFile(DTD dtdTree, String filename, int version) throws Exception {
        try {

            // The whole tree is serialized into memory first; 1024 is only the starting capacity
            // and the buffer grows as needed.
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
            DataOutputStream dout = new DataOutputStream(bstream);

            // The version goes first, because readDTD reads it before anything else and passes it
            // to DTD.read.
            dout.writeInt(version);
            dtdTree.write(dout);
            byte barray[] = bstream.toByteArray();
            (new WriteDataFile()).output(barray, filename);
            dout.flush();
            dout.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Exceptions are printed here and then rethrown, so callers still see the failure.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Leaves are visited in tree order, starting from getFirstLeaf and taking getNextLeaf one
     * fewer time than the leaf count. A root with no children is its own single leaf. Interior
     * nodes, even mixed-leaf elements, are never passed to getXMLFieldInfo from here.
     */
    public static XMLFieldInfo[] getXMLAllFields(DefaultMutableTreeNode root) {
        Vector vec = new Vector();
        int leafCt = root.getLeafCount();
        DefaultMutableTreeNode node = root.getFirstLeaf();

        XMLFieldInfo field = getXMLFieldInfo(node);

        if (field != null) {
            vec.addElement(field);
        }
        // Leaves that give no field, such as schema wrappers that are neither leaf nor selectable,
        // are skipped, so the result can be shorter than the leaf count.
        for (int i = 1; i < leafCt; i++) {
            node = node.getNextLeaf();
            field = getXMLFieldInfo(node);
            if (field != null) {
                vec.addElement(field);
            }
        }
        // The Vector holds plain Objects, so its contents are copied into a typed array one by
        // one.
        Object temp[] = vec.toArray();
        XMLFieldInfo fields[] = new XMLFieldInfo[temp.length];
        for (int i = 0; i < temp.length; i++) {
            fields[i] = (XMLFieldInfo) temp[i];
        }
        return fields;
    }


    /**
     * Handles two kinds of tree: nodes wrapping XML Schema objects in XSObjectWrapper and nodes
     * holding DTDElement or DTDAttribute objects. When the node does not qualify as a field, the
     * result is null.
     */
    public static XMLFieldInfo getXMLFieldInfo(DefaultMutableTreeNode node) {
        Object userObj = node.getUserObject();
        XMLFieldInfo field = null;
        if (userObj instanceof XSObjectWrapper) {
            XSObjectWrapper wrapper = (XSObjectWrapper) userObj;
            // Schema nodes qualify when their wrapper is a leaf or selectable, whatever their
            // position in the Swing tree.
            if (wrapper.isLeaf() || wrapper.isSelectable()) {
                if (wrapper.getObject() instanceof XSAttributeDeclaration) {
                    Object[] userObjects = node.getUserObjectPath();
                    // The path skips the root object at index 0 and the attribute itself at the
                    // end. Example: root, order, item, id gives the path order, item with
                    // attribute name id. Every object after the root must be an XSObjectWrapper,
                    // or the cast fails.
                    String[] path = new String[userObjects.length - 2];
                    for (int i = 0; i < path.length; i++) {
                        path[i] = ((XSObjectWrapper) userObjects[i + 1]).toString();
                    }
                    field = new XMLFieldInfo(path, wrapper.toString());
                    field.setXMLType(SQL.XML_TYPE_ATTRIBUTE);
                    String dataType = DTDDataType.mapXMLSchemaDataType(wrapper.getDataType());
                    field.setAttributeDataType(dataType);
                    // For schema fields a date format is copied for date, time and timestamp
                    // types, unlike the DTD branch, which copies one only for "date".
                    if (dataType.equals("date") || dataType.equals("time") ||
                            dataType.equals("timestamp")) {
                        field.setDateFormat(wrapper.getDateFormatString());
                    }

                } else {
                    Object[] userObjects = node.getUserObjectPath();
                    // For an element only the root object is dropped. Example: root, order, item
                    // gives the path order, item.
                    String[] path = new String[userObjects.length - 1];
                    for (int i = 0; i < path.length; i++) {
                        path[i] = ((XSObjectWrapper) userObjects[i + 1]).toString();
                    }
                    field = new XMLFieldInfo(path);
                    field.setXMLType(SQL.XML_TYPE_ELEMENT);
                    String dataType = DTDDataType.mapXMLSchemaDataType(wrapper.getDataType());
                    field.setElementDataType(dataType);
                    if (dataType.equals("date") || dataType.equals("time") ||
                            dataType.equals("timestamp")) {
                        field.setDateFormat(wrapper.getDateFormatString());
                    }

                }
            }
        } else {
            // A DTD node qualifies if it is a tree leaf, or an element flagged as a mixed leaf
            // that may still have child nodes.
            if (node.isLeaf() ||
                    ((userObj instanceof DTDElement) && (((DTDElement) userObj).isMixedLeaf()))) {
                Object[] userObjects = node.getUserObjectPath();
                // The last entry of the user object path is the node's own object, which decides
                // whether an element or an attribute field is built.
                Object selectedObj = userObjects[userObjects.length - 1];
                String[] path = null;

                if (selectedObj instanceof DTDElement) {

                    // Unlike the schema branch, the DTD element path keeps the root element.
                    // Example: Order, Item gives the path Order, Item. Entries that are not
                    // DTDElements stay null.
                    path = new String[userObjects.length];
                    for (int i = 0; i < path.length; i++) {
                        if (userObjects[i] instanceof DTDElement) {
                            path[i] = ((DTDElement) userObjects[i]).getName();
                        }
                    }

                    field = new XMLFieldInfo(path);
                    DTDElement elt = (DTDElement) selectedObj;
                    field.setXMLType(SQL.XML_TYPE_ELEMENT);
                    // A missing data type is reported as "string", and a date format is copied
                    // only when the type is "date".
                    if (elt.getDataType() == null) {
                        field.setElementDataType("string");
                    } else {
                        field.setElementDataType(elt.getDataType());
                    }
                    if (field.getElementDataType().equals("date")) {
                        field.setDateFormat(elt.getDateFormat());
                    }

                    // A node built with expand false stands for an element that refers back to its
                    // own parent or another ancestor, so the field is flagged as recursive.
                    if (!elt.isExpand()) {
                        field.setRecursive(true);
                    }

                } else if (selectedObj instanceof DTDAttribute) {

                    //attribute has one more step
                    path = new String[userObjects.length - 1];
                    // The last path entry is the attribute, so the path holds only its enclosing
                    // elements. Example: Order, Item, id gives the path Order, Item with attribute
                    // name id.
                    for (int i = 0; i < path.length; i++) {
                        if (userObjects[i] instanceof DTDElement) {
                            path[i] = ((DTDElement) userObjects[i]).getName();
                        }
                    }
                    DTDAttribute attr = (DTDAttribute) selectedObj;
                    field = new XMLFieldInfo(path, attr.getName());
                    field.setXMLType(SQL.XML_TYPE_ATTRIBUTE);
                    // As with elements, a null attribute data type is reported as "string", and
                    // only a "date" type copies the attribute's date format.
                    if (attr.getDataType() == null) {
                        field.setAttributeDataType("string");
                    } else {
                        field.setAttributeDataType(attr.getDataType());
                    }
                    if (field.getAttributeDataType().equals("date")) {
                        field.setDateFormat(attr.getDateFormat());
                    }
                }
            }
        }
        return field;
    }

    /**
     * Delegates to XMLFieldInfo so display names here match the ones that class builds itself.
     */
    public static String getXMLFieldFullName(String[] path, String attrName) {
        return XMLFieldInfo.getDisplayName(path, attrName);
    }
}
