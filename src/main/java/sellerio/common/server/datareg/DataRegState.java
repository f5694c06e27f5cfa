/*
 * Keeps the data registry, an XML tree of data sources, in memory and on disk, and tracks which
 * client holds an edit lock on which node. Reads go through read and readLatest, which reparse the
 * file when its modification time differs from lastRead. Each write variant takes the write lock,
 * writes a tree to a "~" temporary file and copies that over the target file. Node locks live in
 * lockedNodeTable, keyed by the path string, and takeovers made by overrideNodeLock are remembered
 * in overrideNodeTable so the displaced client can be told. The copy helpers clone query, data
 * view and database nodes with fresh IDs and duplicate their query files under new unique names.
 */
package sellerio.common.server.datareg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.CopyFile;
import sellerio.datasourcemanager.manager.BigDataNode;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;
import sellerio.datasourcemanager.manager.DatabaseNode;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;
import sellerio.datasourcemanager.manager.QueryNode;
import sellerio.datasourcemanager.manager.ReadXMLTable;
import sellerio.datasourcemanager.manager.WriteXMLDataSources;
import sellerio.querybuilder.designer.QueryMain;
import sellerio.reportorganizer.data.OrganizerDataImpl;

/**
 * Manages the shared state of the data registry.
 */

public class DataRegState
{
  /**
   * Package-wide switch for debug output; when false, debug prints nothing.
   */
  static boolean DEBUG = false; 

  /**
   * Per-path DataRegNode entries handed out by getNodeState.
   */
  private NodeStateTable nodeStates = new NodeStateTable();
  private String filename;
  private File file;
  /**
   * Starts as ServerMessage.xmlEncoding and is replaced by parseEncoding with the value declared
   * on the registry file's first line; every write passes it to WriteXMLDataSources.
   */
  private String encoding = ServerMessage.xmlEncoding; 
  /**
   * Guards the registry file: read and getNodeLock take its read lock, each write variant takes
   * its write lock, and each releases it in a finally block.
   */
  private Lock lock = new Lock();
  private ReadXMLTable readXML = new ReadXMLTable();
  /**
   * Tree last loaded by readLatest, or the destination tree while writeCopy runs; getNextId() and
   * the instance insertNode work on it.
   */
  private DefaultMutableTreeNode root; 
  /**
   * Compared against the file's modification time in readLatest to decide whether to reparse.
   */
  private long lastRead = 0;
  private static final String DATAVIEWFILEEXT = ".dvw";
  private static final String QUERYFILEEXT = ".qry";
  /**
   * Maps a node path string to a two-element String array: the holder's host address, and "true"
   * or "false" for whether the lock also covers the node's children.
   */
  private Hashtable lockedNodeTable = new Hashtable(); 
  /**
   * Maps a node path string to a Vector of host addresses whose lock on that path was taken over
   * by overrideNodeLock.
   */
  private Hashtable overrideNodeTable = new Hashtable(); 

  DataRegState(String filename)
  {
    this.filename = filename;
    file = new File(filename);
  }

  void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  String encoding()
  {
    return encoding;
  }

  /**
   * Refreshes root under the read lock and returns it; the lock is released in finally even when
   * parsing throws.
   */
  DefaultMutableTreeNode read(boolean fromLoadBalancer) throws Exception
  {
    debug("getting read lock...");
    lock.getReadLock();
    debug("got read lock");
    try
    {
      readLatest(fromLoadBalancer);
    }
    finally
    {
      debug("releasing read lock ...");
      lock.releaseReadLock();
      debug("released read lock");
    }
    return root;
  }

  void write(XmlNodePath nodePath, DefaultMutableTreeNode changedNode, boolean addNode, boolean fromLoadBalancer) throws Exception
  {
    debug("getting write lock...");
    lock.getWriteLock();
    debug("got write lock...");
    try
    {
      // Parses the registry afresh into a local tree, leaving the cached root field untouched,
      // then applies the change and writes it out.
      DefaultMutableTreeNode root = readXML.getDataSources(filename);
      modifyNode(root, nodePath, changedNode, addNode);
      debug("writeDataReg");
      // Because the copy comes after the write, a failure while serialising to the temporary file
      // leaves the registry file as it was.
      WriteXMLDataSources.writeDataSources(filename+"~", root, false, encoding, fromLoadBalancer); 
      copy(filename+"~", filename);
      debug("writeDataReg end");
    }
    finally
    {
      debug("releasing write lock ...");
      lock.releaseWriteLock();
      debug("released write lock");
    }
  }

  void write(XmlNodePath nodePath, boolean fromLoadBalancer) throws Exception
  {
    debug("getting write lock...");
    lock.getWriteLock();
    debug("got write lock...");
    try
    {
      // Removes the node at nodePath from a freshly parsed tree; removeNode needs the path to
      // resolve to a node that has a parent.
      DefaultMutableTreeNode root = readXML.getDataSources(filename, fromLoadBalancer);
      removeNode(root, nodePath);
      debug("writeDataReg");
      WriteXMLDataSources.writeDataSources(filename+"~", root, false, encoding, fromLoadBalancer); 
      copy(filename+"~", filename);
      debug("writeDataReg end");
    }
    finally
    {
      debug("releasing write lock ...");
      lock.releaseWriteLock();
      debug("released write lock");
    }
  }

  void writeCopy(XmlNodePath src, XmlNodePath dest, String destFile, String srcFile, boolean fromLoadBalancer) throws Exception
  {
  	debug("getting write lock...");
    lock.getWriteLock();
    debug("got write lock...");
    try
    {
      readLatest(fromLoadBalancer);
      DefaultMutableTreeNode srcRoot = readXML.getDataSources(srcFile);
      DefaultMutableTreeNode srcNode = findNode(srcRoot, src);
      // root is replaced by the destination registry's tree before copyNode runs, so getNextId()
      // draws the copies' IDs from the destination's last ID and insertNode adds into that tree.
      root = readXML.getDataSources(destFile); 
      DefaultMutableTreeNode destNode = copyNode(srcNode, dest.getLeafName());

      // Added under the node that dest's path reaches one step above its leaf; a dest that is only
      // a leaf adds nothing.
      insertNode(dest, destNode);

      debug("writeDataReg");
      WriteXMLDataSources.writeDataSources(destFile+"~", root, false, encoding, fromLoadBalancer); 
      copy(destFile+"~", destFile);
      debug("writeDataReg end");
    }
    finally
    {
      debug("releasing write lock ...");
      lock.releaseWriteLock();
      debug("released write lock");
    }
  }

  /**
   * Writes the caller's tree unchanged, with no parse of and no merge with what is on disk.
   */
  void write(DefaultMutableTreeNode root, boolean fromLoadBalancer) throws Exception
  {
  	debug("getting write lock...");
    lock.getWriteLock();
    debug("got write lock...");
    try
    {
      debug("writeDataReg");
      WriteXMLDataSources.writeDataSources(filename+"~", root, false, encoding, fromLoadBalancer); 
      copy(filename+"~", filename);
      debug("writeDataReg end");
    }
    finally
    {
      debug("releasing write lock ...");
      lock.releaseWriteLock();
      debug("released write lock");
    }
  }
  
  String getFilename()
  {
    return filename;
  }

  synchronized NodeLockInfo getNodeLock(DataRegUser user, XmlNodePath nodePath, boolean lockChildren, boolean fromLoadBalancer) throws Exception
  {
    lock.getReadLock();

    // Access starts granted; each check below can clear it, and only the ancestor rule further
    // down can grant it again.
    NodeLockInfo nodeLockInfo = new NodeLockInfo("", "", true);

    try
    {
      readLatest(fromLoadBalancer);
      DefaultMutableTreeNode node = findNode(root, nodePath);

      // A path that no longer resolves in the registry cannot be locked.
      if(node == null){
        nodeLockInfo.canAccess = false;
      }     

      Object obj = lockedNodeTable.get(nodePath.toString());


      // An exact-path lock held by another host refuses at once; one held by the same host lets
      // the loop below decide.
      if( nodeLockInfo.canAccess && obj != null){
        String lockedUserHost = ((String[])obj)[0];
        
        if(lockedUserHost.equals(user.getHostAddr()) == false ){
          nodeLockInfo.canAccess = false;
          nodeLockInfo.userHostAddr = ((String[])obj)[0]; 
          nodeLockInfo.nodePath = nodePath.toString(); 
        }
      }    

      //check to see any locked node is in the path, or the node is in the locked nodes path

      String testPathStr = nodePath.toString();
      // Hashtable keys come in no fixed order, so when several entries match, which one decides is
      // not defined; entries held by the requesting host are skipped.
      Enumeration pathEnum = lockedNodeTable.keys();
      while (nodeLockInfo.canAccess && pathEnum.hasMoreElements()){
        String pathStr = (String)pathEnum.nextElement();
        obj = lockedNodeTable.get(pathStr);

        if(obj ==  null)
          continue;
        String lockedUserHost = ((String[])obj)[0];

        if(lockedUserHost.equals(user.getHostAddr()))
          continue;
        
        // A descendant locked by another host blocks a request that would cover children; with
        // lockChildren false, descendants do not matter. Appending "/" keeps "a/bc" from counting
        // as below "a/b".
        if(lockChildren && pathStr.indexOf(testPathStr +"/") == 0){
            nodeLockInfo.canAccess = false;
            nodeLockInfo.userHostAddr = ((String[])obj)[0]; 
            nodeLockInfo.nodePath = pathStr; 
            break;
        }
        // Only an ancestor of the requested path gets past here. Example: host X holds "a/b" with
        // flag "true", so host Y asking for "a/b/c" is refused; with flag "false" Y is granted it.
        // Either way the reported holder and path are X and "a/b".
        if(testPathStr.indexOf(pathStr + "/") != 0)
          continue;

        String userInfo[] = (String[])lockedNodeTable.get(pathStr);
        nodeLockInfo.userHostAddr = userInfo[0];
        nodeLockInfo.nodePath = pathStr;
        
        if(userInfo[1].equals("false") ){
            nodeLockInfo.canAccess = true;
        }else{
            nodeLockInfo.canAccess = false;
        }
        break;
      }


      // A granted request records or overwrites the entry for this exact path with the requester's
      // host and its lockChildren choice.
      if(nodeLockInfo.canAccess){
          String[] userInfo = new String[2];
          userInfo[0] = user.getHostAddr();
          userInfo[1] = lockChildren?"true":"false";

          lockedNodeTable.put(testPathStr, userInfo );
      }

      return nodeLockInfo;
    }
    finally
    {
      lock.releaseReadLock();
    }
  }

  /**
   * Removes only the entry for this exact path; entries for paths below it stay in the table.
   */
  synchronized void releaseNodeLock(int user, XmlNodePath nodePath, boolean releaseChildren)
  {
		String pathStr = nodePath.toString();
    Object obj = lockedNodeTable.get(pathStr);

    if(obj != null){
        lockedNodeTable.remove(pathStr);
    }
  }

  synchronized DataRegNode getNodeState(XmlNodePath nodePath)
  {
    // Returns the existing state for the path, or the one nodeStates.put creates for it.
    DataRegNode node = nodeStates.get(nodePath);
    if (node == null)
      node = nodeStates.put(nodePath);
    return node;
  }

  private void readLatest(boolean fromLoadBalancer) throws Exception
  {
    // A missing file yields ReadXMLTable's default tree; an existing file is reparsed, encoding
    // first, whenever its modification time differs from lastRead.
    if (!file.exists())
      root = ReadXMLTable.getDefaultDataSources();
    else if (lastRead != file.lastModified())
    {
      parseEncoding(file);
      root = readXML.getDataSources(filename, fromLoadBalancer);
      //assign registry id if not already assigned
      try {
        // A registry ID that is absent or not an integer is set to "0", since Integer.parseInt
        // throws NumberFormatException for null too. Any other failure, such as a root that is not
        // a DefaultDataSourceNode, is ignored and the tree is kept as parsed.
        DefaultDataSourceNode dsNode = (DefaultDataSourceNode)root; 
        try {
         Integer.parseInt(dsNode.getRegistryID());
        } catch (NumberFormatException e) {
         //Generate a default registry id 
         dsNode.setRegistryID("0");
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Reads only the first line and takes the text between the first two double quotes after the
   * word encoding; 8 is the length of "encoding". For <?xml version="1.0" encoding="UTF-8"?> the
   * result is UTF-8. The file must have a first line, as readLine returns null on an empty file.
   */
  private void parseEncoding(File xml) throws IOException
  {
    BufferedReader in = new BufferedReader(new FileReader(xml));
    try
    {
      String line = in.readLine();
      int index = line.indexOf("encoding");
      if (index == -1) 
        return;
      int start = line.indexOf('"', index+8);
      if (start == -1) 
        return;
      int end = line.indexOf('"', start+1);
      if (end == -1) 
        return;
      encoding = line.substring(start+1, end).trim();
    }
    finally
    {
      in.close();
    }
  }

  //////below is code added to copy a node
  private void insertNode(XmlNodePath dest, DefaultMutableTreeNode node)
  {
		if(dest.isLeaf())
        return;
        
        insertNode(root, dest, node);
  }

  /**
   * Walks down nodes whose user object's string equals dest.nodeName(), trying every child at each
   * level, and adds node at the matching level reached when dest.next() is a leaf; a null user
   * object or a name mismatch ends that branch.
   */
  static void insertNode(DefaultMutableTreeNode root, XmlNodePath dest, DefaultMutableTreeNode node)
  {
		if(dest.isLeaf())
        return;
        
        Object userObj = root.getUserObject();
  		if(userObj == null)
    		return;
        
  		if(!userObj.toString().equals(dest.nodeName()))
    		return;
  
  		if(!dest.next().isLeaf())
  		{
      		for(int i=0;i<root.getChildCount();i++)
			{
  				TreeNode child = root.getChildAt(i);
  				insertNode((DefaultMutableTreeNode)child, dest.next(), node);
			}
		}
		else
		{
  			root.add(node);
		}
  }

  /**
   * Picks the node whose name feeds the copied file names: the source's parent, or the database
   * node above it when the parent is a "Queries" group. Returns null for a null source or a type
   * not listed below.
   */
  private DefaultMutableTreeNode copyNode(DefaultMutableTreeNode node, String newName)
  {
    if(node == null)
    	return null;

	DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

	if(parent.getUserObject().equals("Queries") )
	{
    	parent = (DefaultMutableTreeNode)parent.getParent();
	}

	if(parent == null)
		return null;
        
	if(node instanceof QueryNode)
	{
    	QueryNode retved_queryNode = (QueryNode)node;
    	return getNewQueryNode(retved_queryNode, newName, parent);
	}else if(node instanceof DataViewNode){
		DataViewNode retved_dvNode = (DataViewNode)node;
      	return getNewDataViewNode(retved_dvNode, newName, parent);
	}else if(node instanceof DataViewQueryNode){
		DataViewQueryNode retved_dvQueryNode = (DataViewQueryNode)node;
        return getNewDataViewQueryNode(retved_dvQueryNode, newName, parent);
    }else if(node instanceof DataViewQueryNode){
		DataViewQueryNode retved_dvQueryNode = (DataViewQueryNode)node;
        return getNewDataViewQueryNode(retved_dvQueryNode, newName, parent);
	}else if(node instanceof DatabaseNode){
		DatabaseNode retved_dbNode = (DatabaseNode)node;
    	return getNewDatabaseNode(retved_dbNode, newName, parent);
    }

    return null;
  }

  /**
   * Builds a copy of the same class (a BigDataNode stays a BigDataNode) with a fresh ID and the
   * old connection settings, then rebuilds only the "Queries" and "Data Views" groups; other
   * children are not copied.
   */
  private DatabaseNode getNewDatabaseNode(DatabaseNode oldNode, String newNodeName, DefaultMutableTreeNode parent)
  {
      DatabaseNode dbNode = null;

      if(oldNode instanceof BigDataNode)
          dbNode = new BigDataNode(newNodeName);
      else
          dbNode = new DatabaseNode(newNodeName);

      dbNode.setID(getNextId());

      dbNode.setDriver(oldNode.getDriver());
      dbNode.setURL(oldNode.getURL());
      dbNode.setUserName(oldNode.getUserName());
      dbNode.setPassword(oldNode.getPassword());
      dbNode.setLoginRequired(oldNode.isLoginRequired());
      dbNode.setAutoJoin(oldNode.isAutoJoin());
      dbNode.setTableNameFormat(oldNode.getTableNameFormat());

  	int numChild = oldNode.getChildCount();
      DefaultMutableTreeNode old_parent = parent;
      // Children are copied with the new database node as parent, so their new file names carry
      // the new database's name.
      parent = dbNode; // set parent to be the new added dbNode;

      for(int i = 0; i < numChild; i++)
      {
         DefaultDataSourceNode oldNextLevelNode = (DefaultDataSourceNode)oldNode.getChildAt(i);
         DefaultDataSourceNode newNextLevelNode = null;

         if(oldNextLevelNode.getUserObject().equals("Queries"))
		 {
		 dbNode.add(newNextLevelNode = new DefaultDataSourceNode("Queries"));

           for(int j = 0; j < oldNextLevelNode.getChildCount(); j++)
           {
              // Only QueryNode children of the group are copied, each keeping its name.
              if( oldNextLevelNode.getChildAt(j) instanceof QueryNode){
                  QueryNode oldQueryNode = (QueryNode)oldNextLevelNode.getChildAt(j);
                  QueryNode newQueryNode = getNewQueryNode(oldQueryNode, oldQueryNode.getName(), parent);
                  newNextLevelNode.add(newQueryNode);
              }
           }
		 }
		 else if (oldNextLevelNode.getUserObject().equals("Data Views"))
		 { 
		   dbNode.add(newNextLevelNode = new DefaultDataSourceNode("Data Views"));

           for(int k = 0; k < oldNextLevelNode.getChildCount(); k++)
           {
              if( oldNextLevelNode.getChildAt(k) instanceof DataViewNode){
                  DataViewNode oldDataViewNode = (DataViewNode)oldNextLevelNode.getChildAt(k);
                  DataViewNode newDataViewNode = getNewDataViewNode(oldDataViewNode, oldDataViewNode.getName(), parent);
                  newNextLevelNode.add(newDataViewNode);
              }
           }
		 }
      }

      parent = old_parent;
      DataRegState.debug("DataRegServer dbNode num of Child: " + dbNode.getChildCount());

      return dbNode;
  }

  private QueryNode getNewQueryNode(QueryNode oldNode, String newNodeName, DefaultMutableTreeNode parent)
  {

      QueryNode newQueryNode = new QueryNode(newNodeName);
      newQueryNode.setID(getNextId());

      newQueryNode.setSQL(oldNode.getSQL());
      newQueryNode.setQueryBuilderUsed(oldNode.isQueryBuilderUsed());

      String oldQueryFile = oldNode.getQueryFile();
      // The .qry file is duplicated only for builder-made queries that name one; other queries are
      // copied with their SQL alone.
      if(oldNode.isQueryBuilderUsed() && oldQueryFile != null ){
          String newQueryFile =  getNewQueryFile(newNodeName, false, false, parent); 
      
          newQueryNode.setQueryFile(newQueryFile);
          // copy the query file
          CopyFile.copy(QueryMain.QUERYDIR+oldQueryFile+QUERYFILEEXT, QueryMain.QUERYDIR+newQueryFile+QUERYFILEEXT);
      }

      newQueryNode.setDictionaryCompatible(oldNode.isDictionaryCompatible());
      newQueryNode.setInSet(oldNode.getInSet());

      return newQueryNode;
  }

  /**
   * Always assigns a new .dvw name but copies the old file only when the source names one; each
   * DataViewQueryNode child is copied with the new data view as parent, which getNewQueryFile
   * needs because it casts that parent to DataViewNode.
   */
  private DataViewNode getNewDataViewNode(DataViewNode oldNode, String newNodeName, DefaultMutableTreeNode parent)
  {
      DataViewNode dvNode = new DataViewNode(newNodeName);
      dvNode.setID(getNextId());
      dvNode.setSQL(oldNode.getSQL());	
	  String newQueryFile = getNewQueryFile(newNodeName, true, false, parent);
      dvNode.setQueryFile(newQueryFile);
      String oldQueryFile = oldNode.getQueryFile();

	if(oldQueryFile != null)
           CopyFile.copy( QueryMain.QUERYDIR+oldQueryFile+DATAVIEWFILEEXT,  QueryMain.QUERYDIR+newQueryFile+DATAVIEWFILEEXT); 

      // create new node and insert nodes
         DefaultMutableTreeNode old_parent = parent;
         parent = dvNode;

        for(int i=0; i<oldNode.getChildCount(); i++)
        {
			if(oldNode.getChildAt(i) instanceof DataViewQueryNode)
            {

	         DataViewQueryNode newQuery = getNewDataViewQueryNode( (DataViewQueryNode)oldNode.getChildAt(i), ((DataViewQueryNode)oldNode.getChildAt(i)).getName(), parent);
                 dvNode.add(newQuery);	
            }
        }
      parent = old_parent;
      return dvNode;
  }

  private DataViewQueryNode getNewDataViewQueryNode(DataViewQueryNode oldNode, String newNodeName, DefaultMutableTreeNode parent)
  {

      DataViewQueryNode dvQueryNode = new DataViewQueryNode(newNodeName);
      dvQueryNode.setID(getNextId());

      dvQueryNode.setSQL(oldNode.getSQL());

      // The data view file name is stored bare, without QUERYDIR or extension.
      String newDataViewFile = getNewQueryFile(newNodeName, false, true, parent);
      dvQueryNode.setDataViewFile(newDataViewFile);

      String oldQueryFile = oldNode.getQueryFile();
      String oldDataViewFile = oldNode.getDataViewFile();

	  // A stored path starting with "queries/" or "queries\" has those 8 characters replaced by
	  // QUERYDIR; oldQueryFile must not be null here.
	  if(oldQueryFile.startsWith("queries/") ||oldQueryFile.startsWith("queries\\") ){
		  oldQueryFile =  QueryMain.QUERYDIR + oldQueryFile.substring(8);
	  }

	  // The query file name derives from the new data view file name: for "sales_V1_Q" it tries
	  // "sales_V1_Q_query", then "sales_V1_Q_query_0", "_1" and so on while a .dvw of that name
	  // exists in QUERYDIR.
	  String newQueryFile = newDataViewFile+"_query";


	  String tmp = newQueryFile;
	  int ct = 0;
	  try{
		FileInfo fileinfo = new FileInfo(QueryMain.QUERYDIR + newQueryFile +".dvw");
	      while(fileinfo.exists())
	        {
		  newQueryFile = tmp + "_" + ct++;
		  fileinfo = new FileInfo(QueryMain.QUERYDIR + newQueryFile +".dvw");
	        }
	  }catch(Exception ex){
	      	ex.printStackTrace();
	  }

	  // Unlike the data view file, the stored query file includes QUERYDIR, so the copy below uses
	  // it without adding the directory again.
	  newQueryFile = QueryMain.QUERYDIR + newQueryFile;
	  dvQueryNode.setQueryFile(newQueryFile);

	  CopyFile.copy( QueryMain.QUERYDIR+oldDataViewFile+DATAVIEWFILEEXT, QueryMain.QUERYDIR+newDataViewFile+DATAVIEWFILEEXT);
	  CopyFile.copy( oldQueryFile+DATAVIEWFILEEXT, newQueryFile+DATAVIEWFILEEXT);

      return dvQueryNode;
  }

  /**
   * Builds prefix_group_name from the registry file's base name before ".xml" in any case, the
   * parent's name and the new node name, with every space turned into an underscore; the registry
   * name must contain ".xml" or substring throws. Example: registry sales.xml, parent Orders and
   * name "Top Ten" give sales_Orders_Top_Ten, or sales_Orders_Top_Ten_0, _1 and so on while
   * QUERYDIR already holds that name with ext.
   */
  private String getNewQueryFile(String newNodeName, boolean forDataViewNode, boolean forDataViewQueryNode, DefaultMutableTreeNode parent)
  {
	  String ext = (forDataViewNode||forDataViewQueryNode)?DATAVIEWFILEEXT:QUERYFILEEXT;
	  
	  String fileprefix = this.filename;
	  fileprefix = fileprefix.substring(fileprefix.lastIndexOf('/')+1);
	  fileprefix = fileprefix.substring(fileprefix.lastIndexOf('\\')+1);
	  fileprefix = fileprefix.substring(0,fileprefix.toUpperCase().indexOf(".XML"));
	  
	  if(forDataViewQueryNode)
		    fileprefix = fileprefix + "_" + ((DataViewNode)parent).getName() + "_";
	  else
        	fileprefix = fileprefix + "_" + ((DefaultDataSourceNode)parent).getUserObject() + "_";

	  String newQueryFile = fileprefix + newNodeName;
      newQueryFile = newQueryFile.replace(' ', '_');

      String tmp = newQueryFile;
      int ct = 0;
	  
	  try{
		FileInfo fileinfo = new FileInfo(QueryMain.QUERYDIR + newQueryFile + ext);
	    while(fileinfo.exists())
	   	{
			newQueryFile = tmp + "_" + ct++;
			fileinfo = new FileInfo(QueryMain.QUERYDIR + newQueryFile + ext);
	    }
	  }catch(Exception ex){
		  // If FileInfo throws, the error is printed and the name reached so far is returned.
		  ex.printStackTrace();
	  }

	  return newQueryFile; //return without the dir and file extension
  }

  ///above is code added to copy a node




  
  static void modifyNode(
    DefaultMutableTreeNode root, 
    XmlNodePath nodePath,
    DefaultMutableTreeNode changedNode,
    boolean addNode
  )
  {
    // Three outcomes: a child of the node at nodePath whose string equals changedNode's is
    // replaced in place; otherwise, with addNode, changedNode is appended as a new child with the
    // next ID; otherwise changedNode replaces the node at nodePath itself at its index in its
    // parent. A path that resolves to nothing changes nothing.
    DefaultMutableTreeNode node = findNode(root, nodePath);

    if (node == null)
      return;

    for (int i=0; i<node.getChildCount(); i++)
    {
      String childName = node.getChildAt(i).toString(); 

      if (childName != null && childName.equals(changedNode.toString())) 
      {
        node.remove(i);
        node.insert(changedNode, i);
        return;
      }
    }

    if (addNode)
    {
      String nextId = getNextId(root);

      // changedNode must be a DefaultDataSourceNode for the ID to be set.
      node.add(changedNode);
      ((DefaultDataSourceNode)changedNode).setID(nextId);
    }
    else
    {
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

      for (int i=0; i<parent.getChildCount(); i++)
      {
        if (parent.getChildAt(i) == node)
        {
          parent.remove(i);
          parent.insert(changedNode, i);
          return;
        }
      }
    }
  }

  /**
   * Increments the root's last ID, stores it back and returns it: last ID "7" yields "8". When the
   * last ID is not an integer, the highest node ID in the tree is used instead, so a tree whose
   * largest ID is 12 yields "13" and one with no numeric IDs yields "0".
   */
  static String getNextId(DefaultMutableTreeNode root)
  {
    int lastid;
    DefaultDataSourceNode dsNode = (DefaultDataSourceNode)root;

    try
    {
      lastid = Integer.parseInt(dsNode.getLastID());
    }
    catch (NumberFormatException e)
    {
      lastid = getMaxId(root);
    }
    lastid++;
    dsNode.setLastID(String.valueOf(lastid));

    return dsNode.getLastID();
  }
    
  /**
   * Depth-first maximum over every DefaultDataSourceNode ID that parses as an integer; a node
   * without one contributes -1, but its children are still searched.
   */
  static int getMaxId(DefaultMutableTreeNode node)
  {
    DefaultMutableTreeNode child;
    int max = -1;
    int temp;

    if (node instanceof DefaultDataSourceNode)
    {
      DefaultDataSourceNode dn = (DefaultDataSourceNode)node;
      try
      {
        max = Integer.parseInt(dn.getID()); 
      }
      catch(Exception e) {}
    }

    for (int i=0; i<node.getChildCount(); i++)
    {
      child = (DefaultMutableTreeNode)node.getChildAt(i);
      temp = getMaxId(child);

      if (temp > max)
        max = temp;
    }
    return max;
  }

  private String getNextId()
  {
    return getNextId(root);
  }

  static void removeNode(DefaultMutableTreeNode root, XmlNodePath nodePath)
  {
    // nodePath must resolve to a node with a parent; that node is then found among its siblings by
    // identity, not by name.
    DefaultMutableTreeNode node = findNode(root, nodePath);
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

    for (int i=0; i<parent.getChildCount(); i++)
    {
      if (parent.getChildAt(i) == node)
      {
        parent.remove(i);
        return;
      }
    }
  }

  static DefaultMutableTreeNode findNode(
    DefaultMutableTreeNode node, 
    XmlNodePath nodePath
  )
  {
    // On a match with nodePath.nodeName(), returns node when nodePath.isLeaf(), else searches the
    // children depth first with nodePath.next() and returns the first hit. Every node visited must
    // have a non-null user object.
    if (node.getUserObject().toString().equals(nodePath.nodeName()))
    {
      if (nodePath.isLeaf())
        return node;

      for (int i=0; i<node.getChildCount(); i++)
      {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
        DefaultMutableTreeNode next = findNode(child, nodePath.next());

        if (next != null)
          return next;
      }
    }

    return null;
  }

  /**
   * Overwrites file2 byte by byte through buffered streams; a missing file1 is a silent no-op, so
   * a temporary file that was never written leaves the target as it was.
   */
  static void copy(String file1, String file2) throws IOException
  {
    File f1 = new File(file1);
    File f2 = new File(file2);

    if (!f1.exists())
      return;

    InputStream in = new BufferedInputStream(new FileInputStream(f1));
    OutputStream out = new BufferedOutputStream(new FileOutputStream(f2));

    int data;
    while ((data = in.read()) != -1)
      out.write(data);

    out.flush();
    out.close();
    in.close();
  }

  /**
   * Deletes file1, printing a message and retrying while deletion fails, then renames file2 to
   * file1 up to 100 times before throwing. The logged count is 101 minus the remaining attempts: a
   * first-try rename logs 1, one failure and then success logs 2.
   */
  static void swap(String file1, String file2) throws IOException
  {
    debug("DataRegServer.swap");
    File f1 = new File(file1);
    File f2 = new File(file2);

    while (f1.exists() && !f1.delete())
      System.out.println("failed to delete "+f1.getAbsolutePath());

    int attempts = 100;
    while (!f2.renameTo(f1))
    {
      if (f1.exists())
        f1.delete();
      if (--attempts == 0)
        throw new IOException
          ("failed to rename "+f2.getAbsolutePath()+" to "+f1.getAbsolutePath());
    }

    debug("DataRegServer.swap end after ["+(101-attempts)+"] attempts to rename");
  }

  static void debug(String s)
  {
    if (DEBUG)
      System.out.println("DEBUG: DataRegState - "+s);
  }

  /**
   * Returns the host holding the exact path. Otherwise returns the host of the first entry found
   * that lies below the path, or of an ancestor entry whose flag is "true"; an ancestor with
   * "false" gives "". Unlike getNodeLock, no host is skipped, and "" means no match.
   */
  String getLockedUser(String nodePathStr)
  {
    Object obj = lockedNodeTable.get(nodePathStr);
    if(obj != null){
      String[] userInfo = (String[])obj;
      return userInfo[0];
    }

    //read the lockNodeTable to see the former parent node in the path is locked by user
    String userHost = "";
    Enumeration pathEnum = lockedNodeTable.keys();
    while (pathEnum.hasMoreElements()){
       String pathStr = (String)pathEnum.nextElement();
       obj = lockedNodeTable.get(pathStr);
       if(obj == null)
         continue;

       if(pathStr.indexOf(nodePathStr + "/") == 0){
          String[] userInfo = (String[])lockedNodeTable.get(pathStr);
          userHost = userInfo[0];  
          break;
       }

       if(nodePathStr.indexOf(pathStr + "/") != 0) 
         continue;

       String userInfo[] = (String[])lockedNodeTable.get(pathStr);
       if(userInfo[1].equals("true")){
          userHost = userInfo[0];  
       }else{
          userHost = "";
       }
       break;
    }

    return userHost; 
  }

  /**
   * An unlocked path is simply locked for requestMachine, children included. Otherwise both
   * addresses must carry OrgUserName and OrgUserToken, or "" is returned. The lock changes hands
   * when the names match or OrganizerDataImpl.isAdmin accepts the requester, and the tokens
   * differ; the previous holder is then added once to the path's list in overrideNodeTable.
   */
  String overrideNodeLock(XmlNodePath nodePath, String requestMachine){
    String nodePathStr = nodePath.toString();
    Object obj = lockedNodeTable.get(nodePathStr);
    
    if( obj == null){
      String[] ss = {requestMachine, "true"};
      lockedNodeTable.put(nodePathStr, ss);
      return "0";
    }
    
    String lockedMachine = ((String[])obj)[0];

    Hashtable fromAttr = parseClientAddress(lockedMachine );
    String fromUserName = (String)fromAttr.get("OrgUserName");
    String fromUserToken =(String)fromAttr.get("OrgUserToken");

    Hashtable currAttr = parseClientAddress(requestMachine );
    String currUserName = (String)currAttr.get("OrgUserName");
    String currUserToken =(String)currAttr.get("OrgUserToken");

    if( fromUserName == null 
        || currUserName == null 
        || fromUserToken == null
        || currUserToken == null
       )
    {
      return "";
    }

    // For holder "h1?OrgUserName=u1&OrgUserToken=t1" and request
    // "h2?OrgUserName=u1&OrgUserToken=t2", the names match and the tokens differ, so the lock
    // passes to the request's address and the holder's full address is recorded. The same token
    // again gives "0" with no change.
    if( (fromUserName.equals(currUserName)  
         || OrganizerDataImpl.isAdmin(currUserName)  
        ) && !fromUserToken.equals(currUserToken) 
      )
    {
      // The existing array is changed in place and stored again; a leaf path gets "false", any
      // other path "true".
      String[] lockStrs = (String[])obj;
      lockStrs[0] = requestMachine;
      lockStrs[1] = nodePath.isLeaf()? "false": "true";
      lockedNodeTable.put(nodePathStr, lockStrs);

      obj = overrideNodeTable.get(nodePathStr);
      Vector machineList = new Vector();
      if( obj != null){
        machineList = (Vector)obj;  
      }

      boolean found = false;
      for(int i = 0; i < machineList.size(); i++){
        if(  lockedMachine.equals(machineList.elementAt(i)))
        {
           found = true;
           break;
        }
      }

      if(!found){
        machineList.add( lockedMachine);
      }
      overrideNodeTable.put(nodePathStr, machineList);
    }else{
      return "0";
    }

    return "0";
  }

  /**
   * Returns currUserHost when that host's lock on the path was taken over, so the caller can tell
   * it lost the lock; otherwise "". Matching is on the full address string.
   */
  String getOverrideNodeInfo(String nodePathStr, String currUserHost){

    Object userHosts = overrideNodeTable.get(nodePathStr);
    if( userHosts == null){
        return "";
    }else{
        Vector v = (Vector)userHosts;
    
        for(int i =0; i< v.size(); i++){
            if(currUserHost.equals(v.elementAt(i))){
                return currUserHost;
            }
        }
    }

    return "";
  }

  /**
   * Removes every occurrence of the host from every path's list, walking each list backwards so
   * removals do not shift entries not yet visited; lists left empty are dropped. Always returns
   * "".
   */
  String clearOverrideNode(String userHostAddr){

    Enumeration nodeEnum = overrideNodeTable.keys();
    while (nodeEnum.hasMoreElements()){
      String lockedNodePath = (String)nodeEnum.nextElement();
      
      Object obj =  overrideNodeTable.get(lockedNodePath);
      if( obj == null){
        continue; 
      }  

      Vector overrideList = (Vector )obj;

      for( int i = overrideList.size() - 1; i>= 0; i--){
          String hostAddr =(String)overrideList.elementAt(i);
          if(hostAddr.equals(userHostAddr)){
            overrideList.remove(i);
          }
      }
      if(overrideList.size() == 0){
        overrideNodeTable.remove(lockedNodePath);
      }else{
        overrideNodeTable.put(lockedNodePath, overrideList);    
      }
    }
    
  
    return ""; 
  }

  void clearDeadOverride(){
  }

  // splits "address?key=value&key=value" into its parts
  private Hashtable parseClientAddress(String clientAddress){
    
    // Without '?', the whole string is the IPAddress entry. Each &-separated pair must contain
    // '=', or substring throws. "h?OrgUserName=u1&OrgUserToken=t1" gives IPAddress h, OrgUserName
    // u1 and OrgUserToken t1; a repeated key keeps its last value.
    Hashtable kvPair = new Hashtable();
    int loc = clientAddress.indexOf('?');

    if(loc < 0){
       kvPair.put("IPAddress",  clientAddress );
       return kvPair; 
    }

    kvPair.put("IPAddress",  clientAddress.substring(0, loc));

    String kvStr = clientAddress.substring(loc+1);

    StringTokenizer st = new StringTokenizer(kvStr, "&");

    while(st.hasMoreTokens()){
        String pairStr = st.nextToken();
        
        loc = pairStr.indexOf('=');
        String key = pairStr.substring(0, loc) ;
        String val = pairStr.substring(loc+1);

        kvPair.put(key, val) ;
    }
    return kvPair;    
  }

  /**
   * Prints the tree to standard output with two more spaces of indent per level; every node must
   * be a DefaultDataSourceNode.
   */
  static void print(DefaultMutableTreeNode node, String lead) {
    System.out.println(lead+"node name = "+((DefaultDataSourceNode)node).getUserObject());

    if (node.getChildCount()==0) return;

	System.out.println();
    for (int i=0; i<node.getChildCount(); i++) {
      System.out.print("child ["+i+"]:");
      print(((DefaultDataSourceNode)node.getChildAt(i)), lead+"  ");
    }
    System.out.println();
  }
  
  /**
   * Returns the live table, so changes made by callers affect the lock checks here.
   */
  public Hashtable getLockedNodeTable(){
      return lockedNodeTable;
  }

  /**
   * Returns the live table that overrideNodeLock, getOverrideNodeInfo and clearOverrideNode use.
   */
  public Hashtable getOverrideNodeTable(){
      return overrideNodeTable;
  }
}
