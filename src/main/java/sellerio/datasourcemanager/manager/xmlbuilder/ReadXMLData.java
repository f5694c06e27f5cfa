/*
 * Runs queries over an XML data source by keeping one XMLFileQueryInfo and handing it to
 * XMLDataSheetProc. The info is built in one of two ways: as a copy of an existing query info, or
 * from an XMLFileNode plus the chosen fields, condition and parameters. In the second case the
 * full field list comes from the node's DTD or schema tree file. Before each run, executeQuery
 * overwrites the condition, field list and parameter set on that same info, so a later call
 * replaces the settings of an earlier one.
 */
package sellerio.datasourcemanager.manager.xmlbuilder;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.XMLDataSheetProc;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;
import sellerio.datasourcemanager.manager.XMLFileNode;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTree;

public class ReadXMLData {
    
    /**
     * Shared query description; both constructors set it and executeQuery changes it in place
     * before every run.
     */
    XMLFileQueryInfo xmlInfo;
    /**
     * condition, selectedFields and parameters are set only by the node-based constructor; the
     * copying constructor leaves them null.
     */
    String condition;
    Vector selectedFields;
    QueryInParam[] parameters;
    
    // Copies the given query info; the data is read from the file name if set,
    // otherwise from the in-memory data, with either a DTD name or in-memory DTD.
    public ReadXMLData(XMLFileQueryInfo xmlQueryXMLFileInfo){
        // A new XMLFileQueryInfo is built rather than keeping the caller's object, so the setters
        // called later in executeQuery replace values on this copy only.
        if(xmlQueryXMLFileInfo.getFileName() != null){
            this.xmlInfo = new XMLFileQueryInfo(xmlQueryXMLFileInfo.getFileName(),
                                                xmlQueryXMLFileInfo.getFieldInfo(),
                                                xmlQueryXMLFileInfo.getCondition(),
                                                xmlQueryXMLFileInfo.getConditionInfo(),
                                                xmlQueryXMLFileInfo.getDTDName(),
                                                xmlQueryXMLFileInfo.isVerify(),
                                                xmlQueryXMLFileInfo.getInSet(),
                                                xmlQueryXMLFileInfo.getDTDTreeFileName());
        }
        else if(xmlQueryXMLFileInfo.getFileName() == null && xmlQueryXMLFileInfo.getDTDName() != null){
            this.xmlInfo = new XMLFileQueryInfo(new ByteArrayInputStream(xmlQueryXMLFileInfo.getData()),
                                                xmlQueryXMLFileInfo.getFieldInfo(),
                                                xmlQueryXMLFileInfo.getCondition(),
                                                xmlQueryXMLFileInfo.getConditionInfo(),
                                                xmlQueryXMLFileInfo.getDTDName(),
                                                xmlQueryXMLFileInfo.isVerify(),
                                                xmlQueryXMLFileInfo.getInSet(),
                                                xmlQueryXMLFileInfo.getDTDTreeFileName());
        }
        else{
            this.xmlInfo = new XMLFileQueryInfo(new ByteArrayInputStream(xmlQueryXMLFileInfo.getData()),
                                                xmlQueryXMLFileInfo.getFieldInfo(),
                                                xmlQueryXMLFileInfo.getCondition(),
                                                xmlQueryXMLFileInfo.getConditionInfo(),
                                                new ByteArrayInputStream(xmlQueryXMLFileInfo.getDTD()),
                                                xmlQueryXMLFileInfo.isVerify(),
                                                xmlQueryXMLFileInfo.getInSet(),
                                                xmlQueryXMLFileInfo.getDTDTreeFileName());
        }
    }
    
    /**
     * parent must be an XMLFileNode, because it is cast to read the file, DTD, verify flag and
     * tree file name. The condition info gets every field of the DTD or schema tree, while the
     * field info gets only the selected fields.
     */
    public ReadXMLData(DefaultDataSourceNode parent, String condition,Vector selectedFields,QueryInParamSet paramSet) {
        this.xmlInfo= new XMLFileQueryInfo(((XMLFileNode)parent).getFile(),
                                        getXMLSelectedFields(selectedFields),
                                        condition,
                                        getXMLAllFields(parent),
                                        ((XMLFileNode)parent).getDTD(),
                                        ((XMLFileNode)parent).isVerify(),
                                        paramSet,
                                        ((XMLFileNode)parent).getDTDTreeFileName());
        this.condition=condition;
        this.selectedFields=selectedFields;
        if (paramSet != null)
            this.parameters=paramSet.getParameter();
    }
    
    /**
     * Copies the Vector into an array in the same order; every element must be an XMLFieldInfo, or
     * the cast throws ClassCastException.
     */
    private XMLFieldInfo[] getXMLSelectedFields(Vector selectedFields) {
        XMLFieldInfo[] info = new XMLFieldInfo[selectedFields.size()];
        for (int i=0; i<info.length;i++) {
            info[i]= (XMLFieldInfo)    selectedFields.elementAt(i);
            
        }
        return info;
    }
    
    private XMLFieldInfo[] getXMLAllFields(DefaultDataSourceNode node) {
        DefaultMutableTreeNode root = null;
        String dtdTreeFileName = null;
        dtdTreeFileName = ((XMLFileNode)    node).getDTDTreeFileName();
        // The tree file's extension picks the reader. A name ending in .ddt, in any letter case,
        // is read as a DTD and expanded into a tree; any other name is loaded as an XML schema
        // tree.
        if(dtdTreeFileName.toLowerCase().endsWith(".ddt")){
                DTD dtd1 = DTDUtil.readDTD(dtdTreeFileName);
                DTDElement rootElt1 = dtd1.getRootElement();
                Hashtable elements1 = dtd1.getElements();
                root = DTDUtil.buildTree(rootElt1, elements1, new DefaultMutableTreeNode(rootElt1), true);
        }
        else{
            try{
                XMLSchemaTree schemaTree = XMLSchemaTree.load(dtdTreeFileName);
                root = (DefaultMutableTreeNode)schemaTree.getModel().getRoot();
            }
            catch(Exception e){
            }
        }
        return DTDUtil.getXMLAllFields(root);
    }
    
    public Vector executeQuery(String condition,Vector selectedFields,QueryInParamSet inSet, int startIndex, int displayRow) {
        // Returns an empty result without touching xmlInfo when there is no info or no field to
        // select.
        if (xmlInfo==null) return new Vector();
        if (selectedFields.size()<=0) return new Vector(); //shouldn't execute;
        // These setters change the shared xmlInfo, so the condition and parameters of the last
        // call stay in effect afterwards.
        xmlInfo.setCondition(condition);
        XMLFieldInfo[] info=getXMLSelectedFields(selectedFields);
        xmlInfo.setFieldInfo(info);
        xmlInfo.setInSet(inSet);

        // startIndex and displayRow are passed on unchanged with the updated info.
        return new XMLDataSheetProc().executeQuery(xmlInfo, startIndex, displayRow);
    }
    
}
