/*
 * After unpacking, rewrites the registry so its file-backed nodes point at where their files
 * landed. updateReferences reloads the tree through RegistryPacker.getDataSources from the main
 * entry's disk path, lets readNode fix or prune each node, then writes the tree back over the same
 * file. Nodes are matched to pak entries by rebuilding the names RegistryPacker gave them from the
 * same prefixes, file paths and node names. A node whose entry is not marked for unpacking is
 * removed along with its subtree.
 */
package sellerio.datasourcemanager.pak;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.pak.AbstractReferencesUpdater;
import sellerio.common.pak.PakEntry;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.ClassFileNode;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;
import sellerio.datasourcemanager.manager.EJBNode;
import sellerio.datasourcemanager.manager.ExcelFileNode;
import sellerio.datasourcemanager.manager.QueryNode;
import sellerio.datasourcemanager.manager.SOAPViewNode;
import sellerio.datasourcemanager.manager.SalesForceQueryNode;
import sellerio.datasourcemanager.manager.TextFileNode;
import sellerio.datasourcemanager.manager.WriteXMLDataSources;
import sellerio.datasourcemanager.manager.XMLFileNode;
import sellerio.datasourcemanager.manager.XMLQueryNode;

public class RegistryReferencesUpdater extends AbstractReferencesUpdater{

	/**
	 * The main entry locates the registry file that updateReferences both reads and overwrites.
	 */
	public RegistryReferencesUpdater(PakEntry mainPakEntry) {
		this.mainPakEntry=mainPakEntry;		
	}
	
	public void updateReferences(PakEntry[] originalPakEntries, PakEntry[] newPakEntries) throws Exception{
		String path=mainPakEntry.getFullDiskPath();
		//Set full paths in treenodes, Write new dataSources:
    	DefaultMutableTreeNode root=RegistryPacker.getDataSources(path);
    	readNode(root, newPakEntries);
    	WriteXMLDataSources.writeDataSources(path, root);
    	
	}

	/**
	 * Points the node and its children to the unpacked files; nodes whose
	 * files are not unpacked are removed from the tree.
	 * @param node Treenode
	 * @throws Exception
	 */
	private void readNode(DefaultMutableTreeNode node, PakEntry[] newPakEntries) throws Exception {
		String prefix="";
		if(node instanceof QueryNode) {
     	   QueryNode tmpNode=(QueryNode) node;
     	   if(tmpNode.getQueryFile()!=null) {
     		   // The lookup key mirrors the packer's: prefix plus the pak name of query file,
     		   // underscore and node name.
     		   PakEntry pakEntry=getPakEntryByName(newPakEntries, RegistryPacker.QUERY_PREFIX, tmpNode.getQueryFile()+"_"+tmpNode.getName());
     		   // When unpacked, the node keeps the pak name of the new disk path with its .qry or
     		   // .dvw extension removed, the extensionless form the packer appended one to;
     		   // otherwise the node leaves the tree.
     		   if(pakEntry.unpackFile)
     			   tmpNode.setQueryFile(getFileName(null, pakEntry.getFullDiskPath()));
     		   else
     			   tmpNode.removeFromParent();
     	   }
		}
		else if(node instanceof DataViewNode) {
		   DataViewNode tmpNode=(DataViewNode) node;
     	   if(tmpNode.getQueryFile()!=null) {
     		   PakEntry pakEntry=getPakEntryByName(newPakEntries, RegistryPacker.DATAVIEW_PREFIX, tmpNode.getQueryFile()+"_"+tmpNode.getName());
     		   if(pakEntry.unpackFile)
     			   tmpNode.setQueryFile(getFileName(null, pakEntry.getFullDiskPath()));
     		   else
     			   tmpNode.removeFromParent();
     	   }
		}
		else if(node instanceof DataViewQueryNode) {
		   DataViewQueryNode tmpNode=(DataViewQueryNode) node;
     	   if(tmpNode.getQueryFile()!=null) {
     		   // Here getFileName gets the queries prefix, so the rewritten query reference gains
     		   // queries/, while the data view reference below gets none.
     		   PakEntry pakEntry=getPakEntryByName(newPakEntries, RegistryPacker.DV_QUERY_PREFIX, tmpNode.getQueryFile()+"_"+tmpNode.getName());
     		   if(pakEntry.unpackFile)
     			   tmpNode.setQueryFile(getFileName("queries", pakEntry.getFullDiskPath()));
     		   else
     			   tmpNode.removeFromParent();
     	   }
     	   if(tmpNode.getDataViewFile()!=null) {
     		   PakEntry pakEntry=getPakEntryByName(newPakEntries, RegistryPacker.DV_DATAVIEW_PREFIX, tmpNode.getDataViewFile()+"_"+tmpNode.getName());
     		   // A data view file that is not unpacked removes the whole node, even when its query
     		   // file was unpacked.
     		   if(pakEntry.unpackFile)
     			   tmpNode.setDataViewFile(getFileName(null, pakEntry.getFullDiskPath()));
     		   else
     			   tmpNode.removeFromParent();
     	   }
		}
		else if(node instanceof TextFileNode) {
		   TextFileNode tmpNode=(TextFileNode)node;
    	   // Text, XML and Excel files are looked up by the pak name of their path alone, as the
    	   // packer named them, and keep the full disk path rather than a stripped name.
    	   PakEntry pakEntry=getPakEntryByName(newPakEntries, prefix, tmpNode.getFile());
		   if(pakEntry.unpackFile)
			   tmpNode.setFile(pakEntry.getFullDiskPath());
		   else
   			   tmpNode.removeFromParent();
		}
		else if(node instanceof ClassFileNode) {
			//no action
		}
		else if(node instanceof XMLFileNode) {
			   XMLFileNode tmpNode=(XMLFileNode)node;
	    	   PakEntry pakEntry=getPakEntryByName(newPakEntries, prefix, tmpNode.getFile());
			   if(pakEntry.unpackFile) {
				   tmpNode.setFile(pakEntry.getFullDiskPath());
				   if(tmpNode.getDTD()!=null) {
					   // The DTD reference is rewritten only when its XML file is unpacked.
					   pakEntry=getPakEntryByName(newPakEntries, prefix, tmpNode.getDTD());
					   tmpNode.setDTD(pakEntry.getFullDiskPath());
				   }
			   }
			   else
	   			  tmpNode.removeFromParent();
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
 	    	   PakEntry pakEntry=getPakEntryByName(newPakEntries, prefix, tmpNode.getFilename());
			   if(pakEntry.unpackFile)
		 		   tmpNode.setFilename(pakEntry.getFullDiskPath());
			   else
	   			  tmpNode.removeFromParent();
		}
		
		//Recursive call:
        for(int i=node.getChildCount()-1;i>=0;i--)
        {
     		 // Children are visited from last to first because a child may remove itself from this
     		 // node during the call; that removal leaves lower indices unchanged, so no sibling is
     		 // skipped.
     		 DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode)node.getChildAt(i);
     		 readNode(dmtNode, newPakEntries);
		}
	}

	/**
	 * Used for query, dataview and dvw node where query/dv name is fixed
	 * @param prefix
	 * @param path
	 * @return modified pakfile name
	 */
    private String getFileName(String prefix, String path){
    	// Example: a pak name sales.DVW matches case-insensitively and becomes sales; with prefix
    	// queries it becomes queries/sales, and a null prefix leaves it unprefixed.
    	String nameForPak=QbUtil.getFileNameForPak(path);
    	String tmp=nameForPak.toLowerCase();
    	if(tmp.endsWith(".qry") || tmp.endsWith(".dvw"))
    		nameForPak=nameForPak.substring(0,tmp.length()-4);
    	if(prefix!=null)
    		nameForPak=prefix+"/"+nameForPak;
		return nameForPak;
    }

    private PakEntry getPakEntryByName(PakEntry[] newPakEntries, String prefix, String path) throws Exception {
    	// Only the path is converted to a pak name; the prefix is joined afterwards and the
    	// inherited lookup searches by that full name.
    	String nameForPak=QbUtil.getFileNameForPak(path);
    	return getPakEntryByName(newPakEntries, prefix+nameForPak);
    }
	
}
