/*
 * Serializes a tree of data-source nodes, which are Swing DefaultMutableTreeNode subclasses, to a
 * binary stream and rebuilds it, and loads that tree from a local file, an applet code base or a
 * server. writeNode writes each node as an int type tag, then that type's fields, then the
 * registry strings when the node is the one labelled DataSources, then a child count and each
 * child in turn. readNode consumes the same layout in the same order, so the two methods must
 * always change together. getDataSources picks the source: a blank name yields the default
 * category tree, local modes read through ReadXMLDataSources, and otherwise getFromServer sends a
 * request and feeds the reply to readNode, keeping the server's read-only string for isReadOnly.
 */
package sellerio.datasourcemanager.manager;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.namespace.QName;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.FixedVersionDataOutput;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.XMLFieldInfo;

/**
 * An instance holds only the read-only string from its last server load; writing the tree,
 * building the default tree and mapping error codes need no instance.
 */
public class ReadXMLTable
{

	/**
	 * Labels of the root and its category children, used as node user objects; the serialization
	 * compares a node's label with DATASOURCES to decide whether registry and last-ID strings
	 * follow its fields.
	 */
	public static final String DATASOURCES = "DataSources";
    public static final String DATABASES = "Databases";
    public static final String BIGDATAS = "BigDatas";
    public static final String JNDIDATASOURCES = "JNDIDataSources";
    public static final String XMLFILES = "XMLFiles";
    public static final String TXTFILES = "TXTFiles";
    public static final String CLASSFILES = "ClassFiles";
    public static final String EJBS = "EJBs";
    public static final String SOAPSERVICES = "SOAPServices";
    public static final String SALESFORCECONNECTIONS = "SalesForceConnections";
    public static final String EXCELFILES = "ExcelFiles";

	/**
	 * Labels for single node kinds and their parts; the serialization in this class does not use
	 * them.
	 */
	public static final String DATABASE = "Database";
	public static final String BIGDATA = "BigData";
    public static final String JNDIDATASOURCE = "JNDIDataSource";
    public static final String XMLFILE = "XMLFile";
    public static final String XMLQUERY = "XMLQuery";
    public static final String TXTFILE = "TXTFile";
    public static final String CLASSFILE = "ClassFile";
    public static final String QUERY = "Query";
    public static final String QUERIES = "Queries";
    public static final String DATAVIEWS = "Data Views";
    public static final String EJB = "EJB";
    public static final String SOAPSERVICE = "SOAPService";
    public static final String SOAPVIEW = "SOAPView";
    public static final String SALESFORCECONNECTION = "SalesForceConnection";
    public static final String FIELD = "SelectedField";
    public static final String CONDITION = "ConditionStatement";
    public static final String METHOD = "Method";
    public static final String PARAMTYPE = "ParamType";
    public static final String PARAMVALUE = "ParamValue";
    public static final String RETURNTYPE = "ReturnType";
    public static final String SELECTED = "Selected";
    public static final String ENVIRONMENT = "Environment";

    /**
     * Type tags written as the first int of every serialized node; since they are stored in files
     * and server replies, changing a value breaks reading of existing data. QUERYNODE is only
     * recognized on read, because writeNode writes query nodes under PARAMQUERYNODE, which also
     * carries a version int.
     */
    private static final int DATABASENODE = 1;
    private static final int QUERYNODE = 2;
    private static final int TEXTFILENODE = 3;
    private static final int XMLFILENODE = 4;
    private static final int DATAVIEWNODE = 5;
    private static final int DATAVIEWQUERYNODE = 6;
    private static final int EJBNODE = 7;
	private static final int CLASSFILENODE = 8;
	private static final int OTHER = 0;
    private static final int XMLQUERYNODE = 9;
    private static final int JNDIDATASOURCENODE = 10;
	private static final int PARAMQUERYNODE = 100;
	private static final int SOAPDATASOURCENODE = 11;
	private static final int SOAPVIEWNODE = 12;
	private static final int SALESFORCECONNECTIONNODE = 13;
	private static final int SALESFORCEQUERYNODE = 14;
	private static final int EXCELFILENODE = 15;
	private static final int BIGDATANODE = 16;


	/**
	 * Set only by getFromServer and returned by isReadOnly, so it stays null after default or
	 * local loads and keeps the previous server value across later local loads.
	 */
	private String readOnly = null;	

    /**
     * Writes tnode and its whole subtree depth first. The instanceof chain is tested in order and
     * the first match picks the layout, so a node fitting several branches is written by the
     * earliest one; anything unmatched falls to OTHER, which needs a String user object.
     */
    public static void writeNode(DefaultMutableTreeNode tnode,DataOutputStream dout)
    													throws Exception
    {
        // Checked before DatabaseNode since the first matching branch wins; the fields match the
        // DatabaseNode layout, and only the tag tells the two apart on read.
        if(tnode instanceof BigDataNode)
        {
		    dout.writeInt(BIGDATANODE);
            BigDataNode node = (BigDataNode)tnode; 
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
			IOUtil.writeString(dout,node.getDriver());
			IOUtil.writeString(dout,node.getURL());
			dout.writeBoolean(node.isLoginRequired());
			dout.writeBoolean(node.isPasswordSaved());
			// User name and password are written only when the password is saved; readNode reads
			// the same flag to know whether they follow.
			if(node.isPasswordSaved())
			{
				IOUtil.writeString(dout,node.getUserName());
				IOUtil.writeString(dout,node.getPassword());
			}
			dout.writeBoolean(node.isAutoJoin());
            dout.writeInt(node.getTableNameFormat());
			// The count precedes the names; readNode turns a count of zero back into a null list,
			// not an empty one.
			dout.writeInt(node.getAdditionalDbSize());
			for(int i=0; i<node.getAdditionalDbSize(); i++)
			{
				IOUtil.writeString(dout, (String)node.getAdditionalDb().get(i));
			}
        }
        else if(tnode instanceof DatabaseNode)
        {
            dout.writeInt(DATABASENODE);
			DatabaseNode node = (DatabaseNode)tnode; 
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
			IOUtil.writeString(dout,node.getDriver());
			IOUtil.writeString(dout,node.getURL());
			dout.writeBoolean(node.isLoginRequired());
			dout.writeBoolean(node.isPasswordSaved());
			if(node.isPasswordSaved())
			{
				IOUtil.writeString(dout,node.getUserName());
				IOUtil.writeString(dout,node.getPassword());
			}
			dout.writeBoolean(node.isAutoJoin());
            dout.writeInt(node.getTableNameFormat());
			dout.writeInt(node.getAdditionalDbSize());
			for(int i=0; i<node.getAdditionalDbSize(); i++)
			{
				IOUtil.writeString(dout, (String)node.getAdditionalDb().get(i));
			}
        }
        else if(tnode instanceof SOAPDataSourceNode)
        {
            dout.writeInt(SOAPDATASOURCENODE);
            SOAPDataSourceNode node = (SOAPDataSourceNode)tnode;

            IOUtil.writeString(dout,node.getName());
            IOUtil.writeString(dout,node.getID());
			IOUtil.writeString(dout, node.getWsdlURI());
        }
        else if(tnode instanceof SOAPViewNode)
        {
            dout.writeInt(SOAPVIEWNODE);
            SOAPViewNode node = (SOAPViewNode) tnode;
            
            // The name comes from the user object's text, and the service QName is split into
            // namespace and local part so readNode can rebuild it.
            IOUtil.writeString(dout, node.getUserObject().toString());
            IOUtil.writeString(dout, node.getID());
            IOUtil.writeString(dout, node.getServiceName().getNamespaceURI());
            IOUtil.writeString(dout, node.getServiceName().getLocalPart());
            IOUtil.writeString(dout, node.getPortName());
            IOUtil.writeString(dout, node.getOperationName());
            // Written with writeStr and read back with readStr in readNode; the pair must stay
            // matched.
            IOUtil.writeStr(dout, node.getSchemaTreeFileName());
            IOUtil.writeStr(dout, node.getReturnParamName());
            // Parameters go through a versioned output fixed at 6612, the same value readNode
            // gives VersioningDataInput.
            SOAPParam.writeArray(new FixedVersionDataOutput(dout, (short) 6612), node.getParameters());
        }
        else if(tnode instanceof JNDIDataSourceNode)
        {
            // No ID is written for JNDI sources and readNode reads none, so the name is followed
            // directly by the JNDI settings.
            dout.writeInt(JNDIDATASOURCENODE);
            JNDIDataSourceNode node = (JNDIDataSourceNode)tnode;

            IOUtil.writeString(dout,node.getName());
		    IOUtil.writeString(dout,node.getJNDIName());
		    IOUtil.writeString(dout,node.getContextFactory());
            IOUtil.writeString(dout,node.getProviderURL());
			dout.writeBoolean(node.isAutoJoin());
            dout.writeInt(node.getTableNameFormat());
        }
		else if(tnode instanceof QueryNode)
		{
			// Query nodes always go out under PARAMQUERYNODE with version 6612, which readNode
			// passes to QueryInParamSet.read for the parameter set.
			dout.writeInt(PARAMQUERYNODE);
            dout.writeInt(6612);
			QueryNode node = (QueryNode)tnode;

			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
			IOUtil.writeLongString(dout,node.getSQL());
			dout.writeBoolean(node.isQueryBuilderUsed());
			// Query file and dictionary flag exist only for builder-made queries; the builder flag
			// written just above gates them on read.
			if(node.isQueryBuilderUsed())
			{
				IOUtil.writeString(dout,node.getQueryFile());
				dout.writeBoolean(node.isDictionaryCompatible());
			}
            // This branch has no presence flag, unlike the XML and Salesforce queries: readNode
            // always calls QueryInParamSet.read here, so a zero int is written where the set's
            // data would begin.
            if(node.getInSet() == null)
            {
                dout.writeInt(0);
            }
            else
            {
                node.getInSet().write(dout);
            }
		}
        else if(tnode instanceof TextFileNode)
        {
            dout.writeInt(TEXTFILENODE);
			TextFileNode node = (TextFileNode)tnode;
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
		    IOUtil.writeString(dout,node.getFile());
        }
        else if(tnode instanceof XMLFileNode)
        {
            dout.writeInt(XMLFILENODE);
            // Format version 1; readNode reads and discards it.
            dout.writeInt(1);
			XMLFileNode node = (XMLFileNode)tnode;
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
		    IOUtil.writeString(dout,node.getFile());
            dout.writeBoolean(node.isQBFormat());
			dout.writeBoolean(node.isVerify());
			
			// The DTD and its tree file name are kept only for XML that is not in QB format, and
			// readNode uses the same flag to decide whether to read them.
			if(!node.isQBFormat())
            {
                IOUtil.writeString(dout, node.getDTD());
				IOUtil.writeString(dout, node.getDTDTreeFileName());
            }
        }
        else if(tnode instanceof XMLQueryNode)
        {
            dout.writeInt(XMLQUERYNODE);
            // Three version ints: node layout 3, field-info layout 2 and parameter-set version
            // 6612. readNode reads the set version only when the node layout is at least 3, and
            // the in-set flag only when it is at least 2, so lowering these numbers changes what
            // is read next.
            dout.writeInt(3);
            dout.writeInt(2);
            dout.writeInt(6612);
            XMLQueryNode node = (XMLQueryNode)tnode;
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());

            int count = node.getSelectedFieldCt();
            dout.writeInt(count);
            for(int i=0; i<count; i++)
            {
                XMLFieldInfo field = node.getSelectedFieldInfo(i);
				field.write(dout);
            }
            // A boolean precedes the condition so that null can be told apart from a value on
            // read.
            if(node.getConditionStatement() != null)
            {
                dout.writeBoolean(true);
                IOUtil.writeString(dout,node.getConditionStatement());
            }
            else
            {
                dout.writeBoolean(false);
            }
            // hasInSet is both the flag and the test for writing the set, which keeps the two in
            // step.
            dout.writeBoolean(node.hasInSet());
            if(node.hasInSet())
            {
                node.getInSet().write(dout);
            }
        }
        else if(tnode instanceof DataViewNode)
        {
            dout.writeInt(DATAVIEWNODE);
            DataViewNode node = (DataViewNode)tnode;
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
			IOUtil.writeString(dout,node.getQueryFile());
        }
        else if(tnode instanceof DataViewQueryNode)
        {
            dout.writeInt(DATAVIEWQUERYNODE);
            DataViewQueryNode node = (DataViewQueryNode)tnode;
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
			IOUtil.writeString(dout,node.getQueryFile());
			IOUtil.writeString(dout,node.getDataViewFile());
			IOUtil.writeLongString(dout,node.getSQL());
        }
        else if(tnode instanceof EJBNode)
        {
            dout.writeInt(EJBNODE);
            // EJB layout version 2; readNode reads the environment section only for version 2 or
            // later.
            dout.writeInt(2);
            EJBNode node = (EJBNode)tnode;

			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
		    IOUtil.writeString(dout,node.getJNDIName());
            IOUtil.writeString(dout,node.getHomeName());
            IOUtil.writeString(dout,node.getRemoteName());
            // Method data is written in four passes over the same count: names, then name with
            // parameter type names, then name with return type name, then name with input values.
            // Each later pass repeats the method name because readNode keys its tables by that
            // name, so two methods with the same name leave only the last entry in each table.
            int count = node.getMethodCount();
            dout.writeInt(count);
            for(int i=0; i<count; i++)
            {
                IOUtil.writeString(dout, node.getMethod(i));
            }
            for(int i=0; i<count; i++)
            {
                IOUtil.writeString(dout, node.getMethod(i));
                // Each type is stored by Class.getName, which readNode turns back into a class
                // with EJBUtil.mapTypeToClass.
                Class[] paramTypes = node.getParam(i);
				dout.writeInt(paramTypes.length);
				for(Class paramType : paramTypes){
					IOUtil.writeString(dout, paramType.getName());
				}
            }
            for(int i=0; i<count; i++)
            {
                IOUtil.writeString(dout, node.getMethod(i));
                Class retType = node.getReturnType(i);
				IOUtil.writeString(dout, retType.getName());
            }
            for(int i=0; i<count; i++)
            {
                IOUtil.writeString(dout, node.getMethod(i));
                // Each value is written as its runtime class name and its toString text, and
                // readNode rebuilds it from the pair with EJBUtil.getRuntimeInputValue; for
                // example an Integer 5 goes out as java.lang.Integer and 5.
                Object[] values = node.getInputValue(i);
				dout.writeInt(values.length);
                for(Object value : values)
                {
					IOUtil.writeString(dout, value.getClass().getName());
                    IOUtil.writeString(dout, value.toString());
                }
            }
            IOUtil.writeString(dout, node.getSelectedMethod());
			
			// The entry count comes first so readNode knows how many pairs to read; keys and
			// values are cast to String, so the environment may hold only strings.
			int envsize = node.getEnvironmentSize();
			dout.writeInt(envsize);
			java.util.Hashtable env = node.getEnvironment();
			// Pairs are written only when the table exists and has entries.
			if(env != null && envsize > 0){
				Enumeration e = env.keys();
				while(e.hasMoreElements()){
					Object key = e.nextElement();
					IOUtil.writeString(dout, (String) key);
					IOUtil.writeString(dout, (String) env.get(key));
				}
			}
        }
        else if(tnode instanceof ClassFileNode)
        {
            dout.writeInt(CLASSFILENODE);
			ClassFileNode node = (ClassFileNode)tnode;
			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
		    IOUtil.writeString(dout,node.getFile());
        }
		else if(tnode instanceof SalesForceDataSourceNode)
        {
            // No flag guards the credentials here, so user name and password are always present in
            // the stream.
            dout.writeInt(SALESFORCECONNECTIONNODE);
            SalesForceDataSourceNode node = (SalesForceDataSourceNode)tnode;

            IOUtil.writeString(dout,node.getName());
            IOUtil.writeString(dout,node.getID());
            IOUtil.writeString(dout,node.getUserName());
            IOUtil.writeString(dout,node.getPassword());
		}
		else if(tnode instanceof SalesForceQueryNode)
        {
            dout.writeInt(SALESFORCEQUERYNODE);
            SalesForceQueryNode node = (SalesForceQueryNode)tnode;

            IOUtil.writeString(dout,node.getName());
            IOUtil.writeString(dout,node.getID());
            IOUtil.writeString(dout,node.getQuery());
			// A presence flag precedes the parameter set; readNode reads the set back with a fixed
			// version, since none is stored in this record.
			if(node.getInSet() != null)
			{
				dout.writeBoolean(true);
				node.getInSet().write(dout);
			}
			else
			{
				dout.writeBoolean(false);
			}
		}
		else if(tnode instanceof ExcelFileNode)
		{
		    dout.writeInt(EXCELFILENODE);
			ExcelFileNode node = (ExcelFileNode)tnode;

			IOUtil.writeString(dout,node.getName());
			IOUtil.writeString(dout,node.getID());
		    IOUtil.writeString(dout,node.getFilename());
			IOUtil.writeString(dout,node.getSheetName());
			dout.writeInt(node.getMinRow());
			dout.writeInt(node.getMinColumn());
			dout.writeInt(node.getMaxRow());
			dout.writeInt(node.getMaxColumn());
			dout.writeBoolean(node.isIncludeNewData());
			dout.writeBoolean(node.isHasHeader());
			dout.writeBoolean(node.isDataAreRows());
			// A null type array is written as a length of zero, and readNode then leaves the
			// node's data types unset, so null and empty arrays come back the same way.
			int[] dataTypes = node.getDataTypes();
			if(dataTypes == null){
				dout.writeInt(0);
			}
			else{
				dout.writeInt(dataTypes.length);
				IOUtil.writeInts(dout, dataTypes, dataTypes.length);
			}
		}
        else
        {
            // Plain category nodes carry only their label; the cast requires a String user object.
            dout.writeInt(OTHER);
            IOUtil.writeString(dout,(String)tnode.getUserObject());
        }

		// Only the node labelled DataSources carries the registry and last-ID strings; the same
		// test in readNode decides whether to read them, and the cast needs that node to be a
		// DefaultDataSourceNode.
		if(((String)tnode.getUserObject()).equals(DATASOURCES))
        {
			IOUtil.writeString(dout,((DefaultDataSourceNode)tnode).getRegistryID());
			IOUtil.writeString(dout,((DefaultDataSourceNode)tnode).getLastID());
        }

        // Children follow their parent, count first, so readNode can attach them in their original
        // order.
        int tmp = tnode.getChildCount();
        dout.writeInt(tmp);
        for(int i=0; i<tmp; i++)
        {
           writeNode((DefaultMutableTreeNode)tnode.getChildAt(i), dout);
        }
    }

	/**
	 * Rebuilds one node and its subtree from the layout writeNode produces: it reads the type tag,
	 * builds the matching node from the fields in write order, reads the registry strings for the
	 * DataSources label, then reads the child count and recurses for each child. Every read must
	 * match the writer exactly, since one skipped or extra field shifts all that follows.
	 */
	public DefaultMutableTreeNode readNode(DataInputStream in)throws Exception
	{
		int type = in.readInt();
		
		DefaultMutableTreeNode tnode = null;
		if(type == DATABASENODE)
		{
			// The name goes to the constructor and the other fields follow in write order, with
			// user name and password read only when the saved flag is set.
			DatabaseNode node  = new DatabaseNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
			node.setDriver(IOUtil.readString(in, true));
			node.setURL(IOUtil.readString(in, true));
			node.setLoginRequired(in.readBoolean());
			boolean isPasswordSaved = in.readBoolean();
			if(isPasswordSaved)
			{
				node.setUserName(IOUtil.readString(in, true));
				node.setPassword(IOUtil.readString(in, true));
			}
			node.setAutoJoin(in.readBoolean());
            node.setTableNameFormat(in.readInt());
			// The list stays null when the count is zero, so an empty list written earlier is
			// restored as null.
			Vector addDb = null;
			int addDbSize = in.readInt();
			if(addDbSize > 0)
			{
				addDb = new Vector();
				for(int i=0; i<addDbSize; i++)
				{
					addDb.add(IOUtil.readString(in, true));
				}
			}
			node.setAdditionalDb(addDb);
			tnode = node;
		}
		else if(type == BIGDATANODE)
		{
			BigDataNode node  = new BigDataNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
			node.setDriver(IOUtil.readString(in, true));
			node.setURL(IOUtil.readString(in, true));
			node.setLoginRequired(in.readBoolean());
			boolean isPasswordSaved = in.readBoolean();
			if(isPasswordSaved)
			{
				node.setUserName(IOUtil.readString(in, true));
				node.setPassword(IOUtil.readString(in, true));
			}
			node.setAutoJoin(in.readBoolean());
            node.setTableNameFormat(in.readInt());
			Vector addDb = null;
			int addDbSize = in.readInt();
			if(addDbSize > 0)
			{
				addDb = new Vector();
				for(int i=0; i<addDbSize; i++)
				{
					addDb.add(IOUtil.readString(in, true));
				}
			}
			node.setAdditionalDb(addDb);
			tnode = node;
		}
        else if(type == SOAPDATASOURCENODE)
        {
            SOAPDataSourceNode node = new SOAPDataSourceNode(IOUtil.readString(in, true));
            node.setID(IOUtil.readString(in, true));
			node.setWsdlURI(IOUtil.readString(in, true));
			tnode = node;
        }
        else if(type == SOAPVIEWNODE)
        {
            SOAPViewNode node = new SOAPViewNode(IOUtil.readString(in, true));
            node.setID(IOUtil.readString(in, true));
            String serviceNamespace = IOUtil.readString(in, true);
            String serviceLocalName = IOUtil.readString(in, true);
            // Namespace and local part are read in the order writeNode split them, and together
            // rebuild the service QName.
            node.setServiceName(new QName(serviceNamespace, serviceLocalName));
            node.setPortName(IOUtil.readString(in, true));
            node.setOperationName(IOUtil.readString(in, true));
            node.setSchemaTreeFileName(IOUtil.readStr(in));
            node.setReturnParamName(IOUtil.readStr(in));
            node.setParameters(SOAPParam.readArray(new VersioningDataInput(in, (short) 6612)));
            tnode = node;
        }
        else if(type == JNDIDATASOURCENODE)
        {
            JNDIDataSourceNode node = new JNDIDataSourceNode(IOUtil.readString(in,true));
            node.setJNDIName(IOUtil.readString(in,true));
            node.setContextFactory(IOUtil.readString(in,true));
            node.setProviderURL(IOUtil.readString(in,true));
			node.setAutoJoin(in.readBoolean());
            node.setTableNameFormat(in.readInt());
			tnode = node;
        }
		else if(type == QUERYNODE)
		{
			QueryNode node = new QueryNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
			node.setSQL(IOUtil.readLongString(in));
			node.setQueryBuilderUsed(in.readBoolean());
			if(node.isQueryBuilderUsed())
			{
				node.setQueryFile(IOUtil.readString(in,true));
				node.setDictionaryCompatible(in.readBoolean());
			}
			// The old query layout carries no version, so its parameter set is read as version 0.
			node.setInSet(QueryInParamSet.read(in,0));
			tnode = node;
		}
		else if(type == PARAMQUERYNODE)
		{
            // Version written by writeNode ahead of the query fields; it is used only to read the
            // parameter set.
            int chart_version = in.readInt();
			QueryNode node = new QueryNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
			node.setSQL(IOUtil.readLongString(in));
			node.setQueryBuilderUsed(in.readBoolean());
			if(node.isQueryBuilderUsed())
			{
				node.setQueryFile(IOUtil.readString(in,true));
				node.setDictionaryCompatible(in.readBoolean());
			}
			node.setInSet(QueryInParamSet.read(in,chart_version));
			tnode = node;
		}
		else if(type == TEXTFILENODE)
		{
            TextFileNode node = new TextFileNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
            node.setFile(IOUtil.readString(in,true));
			tnode = node;
		}
        else if(type == XMLFILENODE)
        {
            // format version, not used
            in.readInt();
			XMLFileNode node = new XMLFileNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
            node.setFile(IOUtil.readString(in, true));
			boolean isQBFormat = in.readBoolean();
			// verify flag, not used
			in.readBoolean();
			node.setQBFormat(isQBFormat);
			if(!isQBFormat)
			{
				node.setDTD(IOUtil.readString(in, true));
				node.setDTDTreeFileName(IOUtil.readString(in, true));
			}
            tnode = node;
        }
        else if(type == XMLQUERYNODE)
        {
            // Two layout versions come first; with the current writer they are 3 and 2, so the
            // 6612 that follows is read as the set version. Streams with node version below 3 use
            // set version 0, and those below 2 carry no parameter set at all.
            int xmlquerynodeVersion = in.readInt();
            int xmlfieldinfoVersion = in.readInt();
            int chart_version = 0;
            if(xmlquerynodeVersion >= 3)
            {
                chart_version = in.readInt();
            }
            XMLQueryNode node = new XMLQueryNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));

            int count = in.readInt();
            Vector fields = new Vector();
            String condition = null;
            QueryInParamSet inSet = null;

            for(int i=0; i<count; i++)
            {
				// Each field is parsed with the stored field-info version rather than a fixed one.
				XMLFieldInfo field = XMLFieldInfo.createXMLFieldInfo(in, xmlfieldinfoVersion);
                fields.addElement(field);
            }
            if(in.readBoolean())
            {
                condition = IOUtil.readString(in, true);
            }
            if(xmlquerynodeVersion >= 2)
            {
                if(in.readBoolean())
                {
                    inSet = QueryInParamSet.read(in, chart_version);
                }
            }
            // Fields, condition and set are applied only after the whole record is read; a null
            // condition or set means its flag was false.
            node.setSelectedFields(fields);
            node.setConditionStatement(condition);
            node.setInSet(inSet);
			tnode = node;
		}
        else if(type == DATAVIEWNODE)
        {
            DataViewNode node = new DataViewNode(IOUtil.readString(in,true));
			node.setID(IOUtil.readString(in, true));
			node.setQueryFile(IOUtil.readString(in,true));
			tnode = node;
        }
        else if(type == DATAVIEWQUERYNODE)
        {
            DataViewQueryNode node = new DataViewQueryNode(IOUtil.readString(in,true));
			node.setID(IOUtil.readString(in, true));
			node.setQueryFile(IOUtil.readString(in,true));
            node.setDataViewFile(IOUtil.readString(in,true));
			node.setSQL(IOUtil.readLongString(in));
            tnode = node;
        }
        else if(type == EJBNODE)
        {
            // The version decides further down whether an environment section follows.
            int version = in.readInt();
            EJBNode node = new EJBNode(IOUtil.readString(in,true));
			node.setID(IOUtil.readString(in, true));
            node.setJNDIName(IOUtil.readString(in,true));
            node.setHomeName(IOUtil.readString(in,true));
            node.setRemoteName(IOUtil.readString(in,true));
            
            // Method names fill an array in stream order; the three tables built after it are
            // keyed by the names repeated in each pass.
            int count = in.readInt();
            String[] methods = new String[count];
            for(int i=0; i<count; i++)
            {
                methods[i] = IOUtil.readString(in, true);
            }
            Hashtable paramTable = new Hashtable();
            for(int i=0; i<count; i++)
            {
				String name = IOUtil.readString(in, true);
				int paramCount = in.readInt();
				Class[] param = new Class[paramCount];
				for(int j=0; j<paramCount; j++)
				{
                	String className = IOUtil.readString(in, true);
                	param[j] = EJBUtil.mapTypeToClass(className);
				}
				paramTable.put(name,param);
            }
            Hashtable retTable = new Hashtable();
            for(int i=0; i<count; i++)
            {
				String name = IOUtil.readString(in, true);
            	String ret = IOUtil.readString(in, true);
                // Return types go through EJBUtil.mapTypeToClass, as the parameter types do, so void
                // and the primitive types are read back. An unknown return class gives null, which
                // the table refuses, so it fails the whole read.
                Class retType = EJBUtil.mapTypeToClass(ret);
				retTable.put(name, retType);
            }
            Hashtable valueTable = new Hashtable();
            for(int i=0; i<count; i++)
            {
				String name = IOUtil.readString(in, true);
				int valueCount = in.readInt();
				Object[] values = new Object[valueCount];
				for(int j=0; j<valueCount; j++)
				{ 
					String paramType = IOUtil.readString(in, true);
                	String val = IOUtil.readString(in, true);
					// Each input value is rebuilt from its stored class name and text.
					values[j] = EJBUtil.getRuntimeInputValue(paramType,val);
				}
				valueTable.put(name, values);
            }
            String selectedMethod = IOUtil.readString(in, true);
			
			Hashtable env = null;
			// Only version 2 or later has the environment; a count of zero leaves env null, and
			// older versions never call setEnvironment.
			if(version >= 2){
				int envsize = in.readInt();
				if(envsize > 0)
					env = new Hashtable();
				for(int i=0; i<envsize; i++)
				{ 
					String key = IOUtil.readString(in, true);
                	String val = IOUtil.readString(in, true);
					env.put(key, val);
				}
				node.setEnvironment(env);
			}
			
			// The tables are set only after the whole record is read, so a failure partway through
			// never returns a partly filled node.
			node.setMethods(methods);
            node.setParamTable(paramTable);
            node.setRetTable(retTable);
            node.setValueTable(valueTable);
            node.setSelectedMethod(selectedMethod);
            tnode = node;
        }
		else if(type == CLASSFILENODE)
        {
            ClassFileNode node = new ClassFileNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
            node.setFile(IOUtil.readString(in, true));
            tnode = node;
        }
        else if(type == SALESFORCECONNECTIONNODE)
        {
            SalesForceDataSourceNode node = new SalesForceDataSourceNode(IOUtil.readString(in, true));
            node.setID(IOUtil.readString(in, true));
            node.setUserName(IOUtil.readString(in, true));
            node.setPassword(IOUtil.readString(in, true));
			tnode = node;
        }
		else if(type == SALESFORCEQUERYNODE)
        {
            SalesForceQueryNode node = new SalesForceQueryNode(IOUtil.readString(in, true));
            node.setID(IOUtil.readString(in, true));
            node.setQuery(IOUtil.readString(in, true));
			if(in.readBoolean())
				node.setInSet(QueryInParamSet.read(in, 361));
            tnode = node;
        }
		else if(type == EXCELFILENODE)
        {
            ExcelFileNode node = new ExcelFileNode(IOUtil.readString(in, true));
			node.setID(IOUtil.readString(in, true));
            node.setFilename(IOUtil.readString(in,true));
            node.setSheetName(IOUtil.readString(in,true));
			node.setMinRow(in.readInt());
			node.setMinColumn(in.readInt());
			node.setMaxRow(in.readInt());
			node.setMaxColumn(in.readInt());
			node.setIncludeNewData(in.readBoolean());
			node.setHasHeader(in.readBoolean());
			node.setDataAreRows(in.readBoolean());
			// Types are read only for a positive count; otherwise the node keeps its default.
			int size = in.readInt();
			if(size > 0)
			{
				node.setDataTypes(IOUtil.readInts(in, size));
			}
            tnode = node;
        }
        else if(type == OTHER)
        {
            // Category nodes rebuild as DefaultDataSourceNode with just their label.
            String name = IOUtil.readString(in, true);
			tnode = new DefaultDataSourceNode(name);
        }

		// Same label test as writeNode; for the root this reads the registry ID and then the last
		// ID, in that order.
		if( ((String) tnode.getUserObject()).equals(DATASOURCES))
        {
			((DefaultDataSourceNode)tnode).setRegistryID(IOUtil.readString(in, true));
			((DefaultDataSourceNode)tnode).setLastID(IOUtil.readString(in, true));
        }

		// Children are read and appended in stream order, recursing for each.
		int tmp = in.readInt();
		for(int i=0; i<tmp; i++)
		{
			tnode.add( readNode(in) );
		}
        return tnode;
	}

    /**
     * Builds the empty tree used when no file is named: a DataSources root with ten category
     * children in fixed order. New nodes are made on each call, so a caller may change the result
     * without affecting later calls.
     */
    public static DefaultMutableTreeNode getDefaultDataSources()
    {
		DefaultMutableTreeNode root = new DefaultDataSourceNode(ReadXMLTable.DATASOURCES);
        root.add(new DefaultDataSourceNode(ReadXMLTable.DATABASES));
		root.add(new DefaultDataSourceNode(ReadXMLTable.BIGDATAS));
        root.add(new DefaultDataSourceNode(ReadXMLTable.JNDIDATASOURCES));
		root.add(new DefaultDataSourceNode(ReadXMLTable.XMLFILES));
        root.add(new DefaultDataSourceNode(ReadXMLTable.TXTFILES));
		root.add(new DefaultDataSourceNode(ReadXMLTable.CLASSFILES));
        root.add(new DefaultDataSourceNode(ReadXMLTable.EJBS));
        root.add(new DefaultDataSourceNode(ReadXMLTable.SOAPSERVICES));
        root.add(new DefaultDataSourceNode(ReadXMLTable.SALESFORCECONNECTIONS));
		root.add(new DefaultDataSourceNode(ReadXMLTable.EXCELFILES));
        return root;
    }

    public DefaultMutableTreeNode getDataSources(String filename)
    														throws Exception
    {
        // Treats the call as not coming from a load balancer.
        return getDataSources(filename, false);
    }

    public DefaultMutableTreeNode getDataSources(String filename, boolean fromLoadBalancer)
    														   throws Exception
    {
        // A null or blank name gives the default tree. Otherwise the tree is read locally only
        // when no server is used and either this process is a load balancer or the caller says the
        // call comes from one; every other case asks the server.
        if(filename == null || filename.trim().equals(""))
        {
            return getDefaultDataSources();
        }
        else
		{
			Applet applet = ServerMessage.getApplet();
			// Backslashes become slashes so both the absolute-path test and the code-base join
			// below see one separator.
			filename = filename.replace('\\','/');

			if(!ServerMessage.useServer && (ServerMessage.isLoadBalancer
										|| fromLoadBalancer))
			{
				// A leading slash or any colon counts as an absolute path, for example C:/x.xml or
				// /x.xml, and is opened as a File; a relative name is joined to the applet code
				// base when running in an applet, or goes through IOUtil.createFile otherwise.
				if(filename.startsWith("/") ||
           					filename.indexOf((int)':') >= 0)
				{
					return new ReadXMLDataSources(new File(filename)).readTree();
        		}
        		else
        		{
					if(applet != null)
             		{
						return new ReadXMLDataSources(IOUtil.getCodeBase(applet) +
								   filename).readTree();
             		}
             		else
             		{
						return new ReadXMLDataSources(IOUtil.createFile(filename)).readTree();
             		}
        		}
			}
			else
			{
				return getFromServer(filename);
			}
        }
    }

	/**
	 * Asks the server for the tree in file and reads the reply. The request is built in memory
	 * first so its length can be sent ahead of the bytes: a request code, a false flag, the path,
	 * a short 100 and the XML encoding. The reply is an int status, then the read-only string,
	 * then the tree in readNode's format.
	 */
	private DefaultMutableTreeNode getFromServer(String file)
														throws Exception
	{
        file = file.replace('\\','/');
		IConnection socket = ServerMessage.createConnection();
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(23801);
		dout.writeBoolean(false);
		IOUtil.writeString(dout, file);
        dout.writeShort(100);
        IOUtil.writeString(dout,ServerMessage.xmlEncoding);

		try
		{
			byte[] array = bstream.toByteArray();
			// The content length is taken from the finished byte array and set before any bytes
			// are written.
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
		}
		catch(Exception ex)
		{
			// A failed send closes the connection here before passing the error on, because the
			// reading block below is never reached.
			socket.close();
			throw ex;
		}

		try
		{
			DataInputStream dstream = new DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			
			// A nonzero status is followed by server text; both go into the IOException, with the
			// code turned into a message by IOUtil.getErrorString rather than this class's own
			// getErrorString.
			if(code != 0)
				throw new IOException(IOUtil.getErrorString(code)+
                                  IOUtil.readString(dstream, true));

			// The read-only string sits ahead of the tree and must be consumed first.
			readOnly = IOUtil.readStr(dstream);             
			DefaultMutableTreeNode tNode = readNode(dstream);
			dstream.close();
			socket.close();

			return tNode;
		}
		catch(Exception ex)
		{
			// Close failures are ignored so that the original exception is the one rethrown.
			try
			{
			  socket.close();
			}
			catch(Exception e)
			{
			}
			throw ex;
		}
		catch(Error err)
		{
			try
			{
			  socket.close();
			}
			catch(Exception e)
			{
			}
			// An Error, such as running out of memory while building a large tree, becomes a plain
			// Exception carrying only the message, so its type and stack are lost to the caller.
			throw new Exception(err.getMessage());
		}
	}

   	/**
   	 * Maps a server status code to a localized message, and zero, meaning success, gives null.
   	 * Codes 1, 2, 3, 4 and 7 have fixed texts; any other code, such as 5, gives the translated
   	 * unknown-code text, a space, the number and an exclamation mark, as in Unknown error code 5!
   	 */
   	public static final String getErrorString(int code)
   	{
   		if(code == 0)
     	  return null;
	   
		else
	   	{
	   		String scode;
	      	switch(code)
	      	{
	        	case 1:
	           		scode = LanguageEncoder.getText("Unable to read data from database !");
	           		break;
	        
				case 2:
					scode = LanguageEncoder.getText("Server out of memory.\nPlease try again later.");
					break;
	        
				case 3:
					scode = LanguageEncoder.getText("Failed to write the file to disk !");
	           		break;
	        
				case 4:
					scode = LanguageEncoder.getText("Too many users are currently logged onto the server.\n Please try again later.");
					break;
	        
				case 7:
					scode = LanguageEncoder.getText("Unable to import EJB component !");
					break;									

	        	default:
	           		scode = LanguageEncoder.getText("Unknown error code") + " " + code + "!";
	           		break;
	      }
	      return scode;
	   }
	}

    /**
     * Returns the read-only string from this instance's most recent server load, or null if it has
     * not loaded from the server; its content is whatever the server sent.
     */
    public String isReadOnly()
    {
        return readOnly;
    }
}
