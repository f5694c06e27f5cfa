/*
 * Gathers the files that a data source registry tree refers to, so the inherited packer can bundle
 * them. readAllPaths loads the tree from the main file path, replaces the shared path, name and
 * flag vectors, then hands the root to writeNode, which walks the tree depth first. Each
 * file-backed node appends one disk path, one pak entry name and one disk-path-change flag, so the
 * three vectors stay aligned by index. RegistryReferencesUpdater also uses getDataSources to
 * reload the same tree after unpacking.
 */
package sellerio.datasourcemanager.pak;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.pak.AbstractFilePacker;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.ClassFileNode;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;
import sellerio.datasourcemanager.manager.EJBNode;
import sellerio.datasourcemanager.manager.ExcelFileNode;
import sellerio.datasourcemanager.manager.QueryNode;
import sellerio.datasourcemanager.manager.ReadXMLTable;
import sellerio.datasourcemanager.manager.SOAPViewNode;
import sellerio.datasourcemanager.manager.SalesForceQueryNode;
import sellerio.datasourcemanager.manager.TextFileNode;
import sellerio.datasourcemanager.manager.XMLFileNode;
import sellerio.datasourcemanager.manager.XMLQueryNode;

public class RegistryPacker extends AbstractFilePacker{

	/**
	 * Pak entry name prefixes; RegistryReferencesUpdater rebuilds entry names from these same
	 * constants, so the two classes must stay in step.
	 */
	public static final String QUERY_PREFIX="query-";
	public static final String DATAVIEW_PREFIX="dataview-";
	public static final String DV_QUERY_PREFIX="";
	public static final String DV_DATAVIEW_PREFIX="dv_dataview-";
	public static final String TEXT_PREFIX="text-";
	public static final String XML_PREFIX="xml-";
	public static final String DTD_PREFIX="dtd-";
	public static final String EXCEL_PREFIX="excel-";
    
	public RegistryPacker(String regFilePath, String username) {
    	super(regFilePath, username);
    	this.PAK_TYPE=3;
	}    	

	/**
	 * Each call replaces all five vectors, so entries never carry over from an earlier call; the
	 * template vectors stay empty here.
	 */
	protected void readAllPaths() throws Exception{
		DefaultMutableTreeNode root=getDataSources(mainFilePath);
        templatePaths=new Vector();
        templateNames=new Vector();
        otherFilePaths=new Vector();
        otherFileNames=new Vector(); 
        diskPathChangeAllowedList = new Vector();
        diskPathChangeAllowedMainFile = false;
		writeNode(root);
	}
	
	/**
	 * Collects the files referenced by the node and its children for packing.
	 * Query and data view files are placed under "queries/" when not already there.
	 * @param node Treenode
	 * @throws Exception
	 */
	private void writeNode(DefaultMutableTreeNode node) throws Exception {
		if(node instanceof QueryNode) {
     	   QueryNode tmpNode=(QueryNode) node;
     	   if(tmpNode.getQueryFile()!=null) {
     		   // Example: a query file Queries\Sales gives Queries\Sales.qry, whose lowercased,
     		   // slash-normalized form starts with queries/, so it is kept; sales becomes
     		   // queries/sales.qry.
     		   String fileName = tmpNode.getQueryFile() + ".qry";
  			   if(!fileName.toLowerCase().replace('\\', '/').startsWith("queries/"))
  				   fileName = "queries/" + fileName;
 			   otherFilePaths.add(fileName);
 			   // The entry name joins the prefix, query file and node name, so two nodes sharing
 			   // one query file still get distinct names when their node names differ.
 			   otherFileNames.add(QbUtil.getFileNameForPak(QUERY_PREFIX+tmpNode.getQueryFile()+"_"+tmpNode.getName()));
 			   // Query and data view files are flagged FALSE, while text, XML, DTD and Excel files
 			   // are flagged TRUE.
 			   diskPathChangeAllowedList.add(Boolean.FALSE);
  		   }
		}
		else if(node instanceof DataViewNode) {
		   DataViewNode tmpNode=(DataViewNode) node;
     	   if(tmpNode.getQueryFile()!=null) {
 			   String fileName = tmpNode.getQueryFile() + ".dvw";
  			   if(!fileName.toLowerCase().replace('\\', '/').startsWith("queries/"))
  				   fileName = "queries/" + fileName;
 			   otherFilePaths.add(fileName);
 			   otherFileNames.add(QbUtil.getFileNameForPak(DATAVIEW_PREFIX+tmpNode.getQueryFile()+"_"+tmpNode.getName()));
 			   diskPathChangeAllowedList.add(Boolean.FALSE);
  		   }
		}
		else if(node instanceof DataViewQueryNode) {
		   DataViewQueryNode tmpNode=(DataViewQueryNode) node;
     	   if(tmpNode.getQueryFile()!=null) {
 			   // Unlike the other query and data view paths, this one is added without the
 			   // queries/ prefix check.
 			   String fileName = tmpNode.getQueryFile() + ".dvw";
 			   otherFilePaths.add(fileName);
  			   otherFileNames.add(QbUtil.getFileNameForPak(DV_QUERY_PREFIX+tmpNode.getQueryFile()+"_"+tmpNode.getName()));
  			   diskPathChangeAllowedList.add(Boolean.FALSE);
  		   }
     	   if(tmpNode.getDataViewFile()!=null) {
 			   String fileName = tmpNode.getDataViewFile() + ".dvw";
  			   if(!fileName.toLowerCase().replace('\\', '/').startsWith("queries/"))
  				   fileName = "queries/" + fileName;
 			   otherFilePaths.add(fileName);
 			   otherFileNames.add(QbUtil.getFileNameForPak(DV_DATAVIEW_PREFIX+tmpNode.getDataViewFile()+"_"+tmpNode.getName()));
 			   diskPathChangeAllowedList.add(Boolean.FALSE);
 		   }
		}
		else if(node instanceof TextFileNode) {
		   TextFileNode tmpNode=(TextFileNode)node;
 		   otherFilePaths.add(tmpNode.getFile());
 		   otherFileNames.add(QbUtil.getFileNameForPak(tmpNode.getFile()));
 		   diskPathChangeAllowedList.add(Boolean.TRUE);
		}
		else if(node instanceof ClassFileNode) {
			//no action
		}
		else if(node instanceof XMLFileNode) {
			   XMLFileNode tmpNode=(XMLFileNode)node;
	 		   otherFilePaths.add(tmpNode.getFile());
			   otherFileNames.add(QbUtil.getFileNameForPak(tmpNode.getFile()));
			   diskPathChangeAllowedList.add(Boolean.TRUE);
			   // The DTD is optional and gets its own aligned entry only when it is set.
			   if(tmpNode.getDTD()!=null) {
		 		   otherFilePaths.add(tmpNode.getDTD());
		 		   otherFileNames.add(QbUtil.getFileNameForPak(tmpNode.getDTD()));
		 		   diskPathChangeAllowedList.add(Boolean.TRUE);
			   }
		}
		else if(node instanceof XMLQueryNode) {
			//no action
		}
		else if(node instanceof EJBNode) {
			//no action
		}
		else if(node instanceof SOAPViewNode) {
			//no action
		}
		else if(node instanceof SalesForceQueryNode) {
			//no action
		}
		else if(node instanceof ExcelFileNode) {
  		   ExcelFileNode tmpNode=(ExcelFileNode)node;
 		   otherFilePaths.add(tmpNode.getFilename());
		   otherFileNames.add(QbUtil.getFileNameForPak(tmpNode.getFilename()));
		   diskPathChangeAllowedList.add(Boolean.TRUE);
		}

		//Recursive call:
        for(int i=0;i<node.getChildCount();i++)
        {
     	  // Each child is walked in its own try block, so a failure in one subtree is printed and
     	  // the remaining siblings are still collected.
     	  try {
     		 DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode)node.getChildAt(i);
     		 writeNode(dmtNode);
     	   }
     	   catch(Exception ex) {
    		   ex.printStackTrace();
    	   }
		}
	}
	
	  /**
	   * Reads the registry tree from the given location and falls back to the default data sources
	   * when the reader returns null.
	   */
	  public static DefaultMutableTreeNode getDataSources(String dataSourceLoc) throws Exception {
			DefaultMutableTreeNode root=null;
			ReadXMLTable readXML=new ReadXMLTable();

			root=readXML.getDataSources(dataSourceLoc);
			if(root==null) {
				root=ReadXMLTable.getDefaultDataSources();
	        }
	        return root;
	}
	  
}
