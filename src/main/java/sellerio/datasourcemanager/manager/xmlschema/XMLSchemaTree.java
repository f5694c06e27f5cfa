/*
 * Shows an XML Schema as a Swing tree that fills itself as nodes expand, and saves or restores a
 * data type and date format for each node. Constructors keep the raw schema bytes and call
 * createTree, which parses them with Xerces, adds the top-level element nodes, wires the listeners
 * and expands everything. treeWillExpand adds the child elements and attributes the first time a
 * node opens. save writes the schema bytes and the node settings to a .xst file. load parses the
 * schema again, reads the saved node tree and copies matching settings onto the rebuilt nodes.
 */
package sellerio.datasourcemanager.manager.xmlschema;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.xni.grammars.XSGrammar;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSWildcard;

import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.common.util.internal.XMLRootFinder;

public class XMLSchemaTree extends JTree implements TreeWillExpandListener{
    /**
     * Maps each XSObject to its single XSObjectWrapper, so any node showing the same schema object
     * shares one set of settings.
     */
    private Hashtable XSObjectHashtable=new Hashtable();
    /**
     * Raw schema bytes, kept so the schema can be parsed again and embedded in the .xst file by
     * save.
     */
    private byte[]    xsdFileBytes=null;
    /**
     * Passed to the parser as the schema's system identifier; it stays null when the tree is built
     * from a stream.
     */
    private String    systemId=null;
    /**
     * When set, only this element is shown at the top level; null means every global element
     * declaration is listed.
     */
    private QName     rootElementName=null;

    // for serialization
    private XMLSchemaTree(){
    }

    /**
     * Deep-copies another tree into fresh SchemaNode objects that share the original user objects
     * (wrappers), so settings changed through either tree appear in both.
     */
    public XMLSchemaTree(JTree _tree){
        DefaultMutableTreeNode root=(DefaultMutableTreeNode)_tree.getModel().getRoot();
        DefaultMutableTreeNode newroot=new DefaultMutableTreeNode(root.getUserObject());

        for(int i=0;i<root.getChildCount();i++){
            newroot.add(duplicateNode((DefaultMutableTreeNode)root.getChildAt(i)));
        }
        setModel(new DefaultTreeModel(newroot));
        addTreeListeners();
    }

    /**
     * Reads the schema from xsdFile and takes the root element of xmlFile, so the tree shows only
     * that element at the top.
     */
    public XMLSchemaTree(String xsdFile,String xmlFile) throws Exception{
        ReadDataFile readfile=new ReadDataFile();
        DataInputStream in=readfile.getInputStream(xsdFile);
        xsdFileBytes=IOUtil.streamToByteArray(in);
        systemId=xsdFile;
        rootElementName=new XMLRootFinder().findRoot(xmlFile);
        createTree();
    }

    /**
     * Leaves systemId and rootElementName null, so every global element becomes a top-level node.
     */
    public XMLSchemaTree(InputStream xsdStream) throws Exception{
        xsdFileBytes=IOUtil.streamToByteArray(xsdStream);
        createTree();
    }

    /**
     * Must run after setModel, because expandAll walks the current model. The root is hidden, so
     * the schema's top elements appear as the first visible level.
     */
    private void addTreeListeners(){
        addTreeWillExpandListener(this);
        setCellRenderer(new XMLSchemaTreeCellRenderer());
        getSelectionModel().setSelectionMode (TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        setRootVisible(false);
        expandAll();
    }

    private void createTree() throws Exception{
        XMLGrammarPreparser grammarPreparser = new XMLGrammarPreparser();

        // Registers the W3C XML Schema grammar type with a null loader, which selects Xerces's
        // default schema loader.
        grammarPreparser.registerPreparser(XMLConstants.W3C_XML_SCHEMA_NS_URI, null);

        XMLInputSource is=new XMLInputSource(null,systemId,null,new ByteArrayInputStream(xsdFileBytes),null);

        XSGrammar grammar=(XSGrammar)grammarPreparser.preparseGrammar (XMLConstants.W3C_XML_SCHEMA_NS_URI,is);
        XSModel model=grammar.toXSModel();
        DefaultMutableTreeNode   root=new DefaultMutableTreeNode("root");

        // if no root element is specified, add all declared elements in this document
        if(rootElementName==null){
            XSNamedMap mapOfElements=model.getComponents(XSConstants.ELEMENT_DECLARATION);
            for(int i=0;i<mapOfElements.getLength();i++){
                XSObjectWrapper wrapper=getXSObjectWrapper(mapOfElements.item(i));
                // Starts without children; treeWillExpand adds them when the node first expands.
                root.add(new SchemaNode(wrapper,!wrapper.isLeaf()));
            }
        }else{
            // Looks the element up by local part and namespace URI; the QName comes from the XML
            // file or the .xst header.
            XSElementDeclaration rootDeclaration=model.getElementDeclaration(rootElementName.getLocalPart(),rootElementName.getNamespaceURI());
            if(rootDeclaration==null){
                throw new Exception("Root element "+rootElementName+" is not declared in the schema");
            }
            XSObjectWrapper wrapper=getXSObjectWrapper(rootDeclaration);
            root.add(new SchemaNode(wrapper,!wrapper.isLeaf()));
        }
        setModel(new DefaultTreeModel(root));
        addTreeListeners();
    }

    /**
     * Returns the cached wrapper for obj, or creates and stores one. Reusing the same wrapper lets
     * load's copyNode and later edits reach every node that shows that object.
     */
    private XSObjectWrapper getXSObjectWrapper(XSObject obj) throws Exception{
        if (XSObjectHashtable.containsKey(obj)){
            return (XSObjectWrapper)XSObjectHashtable.get(obj);
        }else {
            XSObjectWrapper objWrapper=new XSObjectWrapper(obj);
            XSObjectHashtable.put(obj,objWrapper);
            return objWrapper;
        }
    }

    /**
     * Reads the fields in the order save writes them: version, then for version 1 or later the
     * system id, a root-present flag and the root QName parts, then the schema length and bytes,
     * then the saved node trees.
     */
    public static XMLSchemaTree load(String xstFile) throws Exception{
        XMLSchemaTree schemaTree=new XMLSchemaTree();
        ReadDataFile readfile=new ReadDataFile();
        DataInputStream din=readfile.getInputStream(xstFile);
        int version=din.readInt();

        if(version>=1){
            schemaTree.systemId=IOUtil.readStr(din);
            if(din.readBoolean()){
                String namespace=IOUtil.readStr(din);
                String localPart=IOUtil.readStr(din);
                schemaTree.rootElementName=new QName(namespace,localPart);
            }
        }

        int bytelength=din.readInt();
        schemaTree.xsdFileBytes=readBytes(din,bytelength);
        // createTree builds and fully expands the schema tree first, so copyNode has nodes to
        // match against.
        schemaTree.createTree();
        // Temporary tree of LoadNode objects holding the saved settings; it is never put in a
        // model.
        DefaultMutableTreeNode root=new DefaultMutableTreeNode("root");
        int count=din.readInt();

        for (int i=0;i<count;i++){
            root.add(readNodeHelper(version,din));
        }
        copyNode(schemaTree,(DefaultMutableTreeNode)schemaTree.getModel().getRoot(),root);
        return schemaTree;
    }

    /**
     * Reads exactly length bytes in chunks of up to 8192; the output buffer starts at most 8192 so
     * a large declared length is not allocated up front. For example, with length 20000 and full
     * reads, the chunks are 8192, 8192 and 3616. A negative length or an early end of stream
     * throws.
     */
    private static byte[] readBytes(DataInputStream din,int length) throws IOException{
        if(length<0) throw new IOException("Invalid length: "+length);
        ByteArrayOutputStream out=new ByteArrayOutputStream(Math.min(length,8192));
        byte[] buf=new byte[8192];
        int remaining=length;
        while(remaining>0){
            int n=din.read(buf,0,Math.min(buf.length,remaining));
            if(n<0) throw new EOFException();
            out.write(buf,0,n);
            remaining-=n;
        }
        return out.toByteArray();
    }

    /**
     * Walks both trees in step. For each schema child, the first saved child with the same kind,
     * name and namespace supplies its data type and date format, and the pair is recursed into.
     * Schema children without a saved match keep their settings, and saved nodes without a schema
     * match are ignored.
     */
    private static void copyNode(JTree tree,DefaultMutableTreeNode schemaNode,DefaultMutableTreeNode loadNode){

        if (schemaNode==null || loadNode==null) return;

        // every level should be expanded except the last leaf
        if(loadNode.getChildCount()>0 && schemaNode.getLevel()>0){
            Object[]  objs=new Object[schemaNode.getLevel()+1];
            TreeNode  cur=schemaNode;

            for(int i=objs.length-1;i>=0;i--){
                objs[i]=cur;
                cur=cur.getParent();
            }
            tree.expandPath(new TreePath(objs));
        }

        //  traverse and deep-copy all the setting to the tree nodes.
        for(int i=0;i<schemaNode.getChildCount();i++){
            SchemaNode childSchemaNode=(SchemaNode)schemaNode.getChildAt(i);
            XSObjectWrapper wrapper=(XSObjectWrapper)childSchemaNode.getUserObject();
            XSObject object=wrapper.getObject();

            for (int j=0;j<loadNode.getChildCount();j++){
                LoadNode childLoadNode=(LoadNode)loadNode.getChildAt(j);

                // Wildcard nodes are neither attribute nor element declarations, so they never
                // match. Two null namespaces count as equal; otherwise equals is used.
                if((((object instanceof XSAttributeDeclaration)&&childLoadNode.isAttribute())||((object instanceof XSElementDeclaration)&&!childLoadNode.isAttribute()))
                    && object.getName().equals(childLoadNode.getName())
                    && (object.getNamespace()==childLoadNode.getNamespace()||object.getNamespace()!=null&&object.getNamespace().equals(childLoadNode.getNamespace()))){
                    wrapper.setDataType(childLoadNode.getDataType());
                    wrapper.setDateFormatString(childLoadNode.getDateFormatString());
                    copyNode(tree,childSchemaNode,childLoadNode);
                    // Only the first match is taken; later duplicates in the saved tree are
                    // skipped.
                    break;
                }
            }
        }
    }

    /**
     * Reads one node in the same field order that writeNodeHelper writes, then recurses through
     * count children depth-first.
     */
    private static LoadNode readNodeHelper(int version,DataInputStream din) throws Exception{
        LoadNode node=new LoadNode();
        node.setIsAttribute(din.readBoolean());
        node.setNamespace(IOUtil.readStr(din));
        node.setName(IOUtil.readStr(din));
        node.setDataType(din.readInt());
        node.setDateFormatString(IOUtil.readStr(din));
        int count=din.readInt();
        for(int i=0;i<count;i++){
            node.add(readNodeHelper(version,din));
        }
        return node;
    }

    /**
     * Builds the whole file in memory, then writes it in one call. The .xst extension is checked
     * case-insensitively, so "a.XST" stays as is and "a" becomes "a.xst".
     */
    public void save(String file,int version) throws Exception{
        ByteArrayOutputStream outstream=new ByteArrayOutputStream(5000);
        DataOutputStream dout=new DataOutputStream(outstream);
        dout.writeInt(version);
        IOUtil.writeStr(dout,systemId);

        if(rootElementName==null){
            dout.writeBoolean(false);
        }else{
            dout.writeBoolean(true);
            IOUtil.writeStr(dout,rootElementName.getNamespaceURI());
            IOUtil.writeStr(dout,rootElementName.getLocalPart());
        }
        dout.writeInt(xsdFileBytes.length);
        dout.write(xsdFileBytes);
        DefaultMutableTreeNode root=(DefaultMutableTreeNode)getModel().getRoot();
        // Only nodes currently in the model are written, so children never created by
        // treeWillExpand are absent from the file.
        dout.writeInt(root.getChildCount());
        for(int i=0;i<root.getChildCount();i++){
            writeNodeHelper(dout,(SchemaNode)root.getChildAt(i));
        }
        dout.flush();
        WriteDataFile wdfile=new WriteDataFile();
        if(!file.toUpperCase().endsWith(".xst".toUpperCase())) file=file+".xst";
        wdfile.output(outstream.toByteArray(),file);
    }

    /**
     * Writes true only for attribute declarations; elements and wildcards write false. Every child
     * is cast to SchemaNode, so all nodes below the root must be SchemaNode.
     */
    private void writeNodeHelper(DataOutputStream dout,SchemaNode node) throws Exception{
        XSObjectWrapper wrapper=(XSObjectWrapper)node.getUserObject();
        XSObject object=wrapper.getObject();

        if(object instanceof XSAttributeDeclaration){
            dout.writeBoolean(true);
        }else{
            dout.writeBoolean(false);
        }
        IOUtil.writeStr(dout,object.getNamespace());
        IOUtil.writeStr(dout,object.getName());
        dout.writeInt(wrapper.getDataType());
        IOUtil.writeStr(dout,wrapper.getDateFormatString());
        dout.writeInt(node.getChildCount());

        for (int i=0;i<node.getChildCount();i++){
            writeNodeHelper(dout,(SchemaNode)node.getChildAt(i));
        }
    }

    private void expandAll(){
        expandEntireTree(this,(DefaultMutableTreeNode)getModel().getRoot());
    }

    private void expandEntireTree(JTree tree,DefaultMutableTreeNode tNode){
        TreePath tp=new TreePath(tNode.getPath());
        // Expanding a node that has no children yet fires treeWillExpand, which fills them in. The
        // loop then reads the new child count, so the walk goes down through every level the
        // schema builds.
        tree.expandPath(tp);
        for (int i=0;i<tNode.getChildCount();i++){
            expandEntireTree(tree,(DefaultMutableTreeNode)tNode.getChildAt(i));
        }
    }

    /**
     * allowsChildren follows the source node's leaf status, so the copy expands the same way.
     */
    private DefaultMutableTreeNode duplicateNode(DefaultMutableTreeNode node){
        DefaultMutableTreeNode newnode=new SchemaNode(node.getUserObject(),!node.isLeaf());

        for(int i=0;i<node.getChildCount();i++){
            newnode.add(duplicateNode((DefaultMutableTreeNode)node.getChildAt(i)));
        }
        return newnode;
    }

    //--------------------------Listener Methods ----------------------------------------------

    public void treeWillCollapse(TreeExpansionEvent event){
    }
    /**
     * Fills a node only once: when it is not a leaf and has no children yet. Child elements and
     * wildcards from the particle tree are added before the attribute uses, so element nodes come
     * first among the children.
     */
    public void treeWillExpand(TreeExpansionEvent event){
        DefaultMutableTreeNode node=(DefaultMutableTreeNode)event.getPath().getLastPathComponent();
        if(!node.isLeaf() && node.getChildCount()==0){
            XSObjectWrapper object=(XSObjectWrapper)node.getUserObject();
            if(object.getObject() instanceof XSElementDeclaration){
                // Assumes any element reaching here has a complex type definition.
                XSComplexTypeDefinition type=(XSComplexTypeDefinition)((XSElementDeclaration)object.getObject()).getTypeDefinition();
                XSParticle particle=type.getParticle();
                addChildElement(particle,node);

                //  do attributes.
                XSObjectList attrList=type.getAttributeUses();
                for(int i=0;i<attrList.getLength();i++){
                    XSAttributeDeclaration attr=((XSAttributeUse)attrList.item(i)).getAttrDeclaration();
                    // A failure while wrapping one attribute skips only that attribute, and the
                    // loop goes on.
                    try{
                        XSObjectWrapper wrapper=getXSObjectWrapper(attr);
                        node.add(new SchemaNode(wrapper,!wrapper.isLeaf()));
                    }catch(Exception e){
                    }
                }
            }
        }
    }

    /**
     * Flattens a particle into direct children of parent. An element or wildcard term becomes one
     * node, while a model group is walked recursively, so elements in nested groups land at the
     * same level.
     */
    private void addChildElement(XSParticle particle,DefaultMutableTreeNode parent){
        if(particle==null || parent==null) return;
        XSTerm term=particle.getTerm();
        if(term instanceof XSElementDeclaration || term instanceof XSWildcard){
            try{
                XSObjectWrapper wrapper=getXSObjectWrapper(term);
                parent.add(new SchemaNode(wrapper,!wrapper.isLeaf()));
            }catch(Exception e){
            }
        }else if(term instanceof XSModelGroup){
            XSObjectList list=((XSModelGroup)term).getParticles();
            for(int i=0;i<list.getLength();i++){
                XSParticle childParticle=(XSParticle)list.item(i);
                addChildElement(childParticle,parent);
            }
        }
    }
}
