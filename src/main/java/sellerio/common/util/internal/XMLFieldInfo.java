/*
 * Describes one field taken from an XML document: a path of element names, optionally an attribute
 * on the last element, plus a data type, a date format, flags and an alias. The public
 * constructors derive a default alias from the last path element. The instance can be saved and
 * restored in two ways: as a binary record through write and createXMLFieldInfo/read, where both
 * sides must keep the same field order and the same version and encode rules, or as tagged text
 * through writeXML and readXML. Static helpers split slash-separated strings into a path array and
 * an attribute name.
 */
package sellerio.common.util.internal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLFieldInfo {
	
	/**
	 * Element names from the root down, stored without slashes; getPathToString joins them as
	 * "/A/B/C".
	 */
	String	path[];	
	
	/**
	 * Used when xmlType is element; getDataType returns this or attrDataType depending on xmlType.
	 */
	String	eltDataType = "string";		// if type is element
	String  attrName = null;			// if type is a attribute 
	String	attrDataType = null;		// if type is a attribute
	/**
	 * In the binary form this is written and read only when the active data type is Types.MW_DATE,
	 * MW_TIME or MW_TIMESTAMP, so write and read must test the same set.
	 */
	String dateFormat = null;			// for date/time or timestamp
										// valid datatype are:
										// 		string
										//		bit
										//		byte
										//		short
										//		int
										//		long
										//		currency
										//		float
										//		double
										//		date
										//		time
										//		timestamp

	int	xmlType = SQL.XML_TYPE_ELEMENT;	// this is a DOM Element node by default
	
	boolean isExpandable = true;			// expandable node, default is true 
											// because this node that has a attribute or 
											// child node should be true.

	boolean isRequired = false;			// is a required node, default is false
										// this should be manully changed by the user.
										//
	String	alias;				
	
	/**
	 * Part of the version 2 binary layout; read sets it only when version is above 1, otherwise it
	 * stays false.
	 */
	boolean recursive = false;
	
	public final static String XMLTAG = "XMLFIELDINFO";		// tag name for XML serialization
	/**
	 * read compares the version it is given against 1 to decide whether the trailing recursive
	 * flag is present.
	 */
	public final static int VERSION = 2;						// for IO

	/**
	 * Leaves path and alias null; createXMLFieldInfo uses it and then read fills every field from
	 * the stream.
	 */
	public XMLFieldInfo(){}
	
	public XMLFieldInfo(String path[])
	{
		this.path	 = path;
		// getDefaultAlias reads path.length, so path must be set first and must not be null.
		this.alias	 = getDefaultAlias();		
	}
	
	public XMLFieldInfo(String path[], String attrName)
	{
		this.path	 = path;
		this.attrName= attrName;
		// Only a non-empty name switches to attribute type with a "string" attribute type; null or
		// "" keeps element type, though the name is still stored. Path {A,B} with "id" gets alias
		// "B/@id".
		if (attrName != null && !attrName.equals("")) 
		{
			xmlType = SQL.XML_TYPE_ATTRIBUTE;
			attrDataType = "string";
		}
		alias	 = getDefaultAlias();
	}
	
	// comparing equivalence of path only.
	public boolean equalsPath(XMLFieldInfo tmp)	
	{		
		// The class does not override equals, so this is an identity check that short-circuits the
		// comparison.
		if (this.equals(tmp) == true){
			return true;
		}

		if (this.xmlType != tmp.xmlType)
		  return false;

		if (this.path.length != tmp.path.length){
			return false;
		}
		for (int i=0; i< this.path.length; i++)
		{
			if (this.path[i].equals(tmp.path[i]) == false){
				return false;
			}
		}
		
		// Names are compared only when this side has one, so a null attrName here matches any
		// attrName on tmp.
		if (this.attrName != null)
		{
			if (this.attrName.equals(tmp.attrName) == false)
				return false;
		}
		
		return true;
	}
	
	public String[]	getPath(){
		return path;
	}
	
	public void setPath(String path[]){
		this.path = path;		
	}
		
  	/** 
   	* getDisplayName() method return a path collect single slahes
   	* For example: /A/B/C
   	*/

	public String getDisplayName()
	{
		// A null or blank attribute name gives the plain path; path {A,B} with "id" gives
		// "/A/B/@id".
		if (attrName == null ||attrName.trim().equals("") ==true)
			return getPathToString();
		else
	  		return (getPathToString() + "/@" + attrName);
	}
	
  	// default alias is the name(not path) of the node, 
  	// or attribute name if type is a attribute node.
	
	private String getDefaultAlias()
	{
		// An empty path gives an empty alias instead of failing on path[-1].
		if (path.length >= 1)
		{
			if (attrName == null || attrName.trim().equals(""))
				return path[path.length -  1];
			else
				return path[path.length -  1] + "/@" + attrName;
		}
		else
			return "";
	}

  // return a path string using single slash. For example: /A/B/C
  public  String getPathToString(){
	// Returns null, not "", for a missing or empty path, and getAlias and getColumnName pass that
	// on.
	if (path == null || path.length == 0){
		return null;
	}
	
	String pathStr = "/" + path[0];
	
	for (int i = 1; i < path.length; i++){
		pathStr += "/" + path[i];
	}
	return pathStr;	
  }

	/** 
   	* getColumnName() returns the path string, followed by "/@" and the
   	* attribute name if one is set.
  	* For example: /A/B/C
   	*/
  public String getColumnName() 
  {
    String result;
    
    result = getPathToString();
    
    // Unlike getDisplayName, this appends for any non-null name, including an empty one.
    if (getAttributeName() != null)
      result += "/@" + getAttributeName();


    return result;	
  }
	
  // return a path string separated by "/", followed by "/@" and the
  // attribute name if one is given. For example : /A/B/C
  
  static public String getDisplayName(String path[], String attrName)
  {
   	  // Unlike getPathToString, this static form returns "" for a missing or empty path.
   	  if (path == null || path.length == 0)
  		  return "";
  		
  		String pathStr = "/" + path[0];
  		
  		for (int i = 1; i < path.length; i++){
  			pathStr += "/" + path[i];
  		}
  		if (attrName == null || attrName.trim().equals("") ==true)
  		  return pathStr;
  		else
  		  return (pathStr + "/@" + attrName);	
  }
	  
	// this method is supposed to get a array of path elements	
	// from a string concatenated with seperator "/"
	// example pathStr : Records/Articles  or Records/Aritles/@
	public static String[] createPathFromString(String pathStr)
	{
		return  createPathFromString (pathStr, "/");		
	}
	
	// to be consistent with the getDisplayName, a path string should start with slash
	public static String[] createPathFromString(String pathStr, String seperator)
	{
		
		Vector vec = new Vector();
		
		// Only one leading slash is stripped; StringTokenizer also skips empty tokens, so "//A//B"
		// still gives {A,B}.
		if (pathStr.startsWith("/"))
			pathStr = pathStr.substring(1);
		
		StringTokenizer st = new StringTokenizer(pathStr, seperator);
		while (st.hasMoreTokens())
		{
			String temp = st.nextToken();
			// dummy path is not included
			if (!temp.startsWith("@"))
			  vec.addElement(temp);
		}
		
		String path[] = new String[vec.size()];
		for (int i=0; i < vec.size(); i++)
		{
			path[i] = (String) vec.elementAt(i);
		}
		
		return path;
	}

	// create an attribute string from a string separated by "/"
	// the "@" is reserved for a dummy element for attribute
	public static String createAttributeNameFromString(String str)
	{
		return createAttributeNameFromString(str, "/");
	}
	
	public static String createAttributeNameFromString(String str, String seperator)
	{
		// Returns the text after the first "@" token, so "A/B/@id" gives "id". Tokens after it
		// only print a warning, and a string with no "@" token gives null.
		StringTokenizer st = new StringTokenizer(str, seperator);
		while (st.hasMoreTokens())
		{
			String temp = st.nextToken();
			if (temp.startsWith("@")){
				if (st.hasMoreTokens())
					System.out.println("attribute shouldn't follow by element name!");
					
				return temp.substring(1);	
			}
		}
		return null;
	}
	
	public String getElementDataType()
	{
		return eltDataType;
	}
	
	public void setElementDataType(String type){
		eltDataType = type;
	}
	
	public String getAttributeDataType()
	{
		return attrDataType;
	}
	
	public void setAttributeDataType(String type)
	{
		attrDataType = type;
	}
	
	public String getAttributeName()
	{
		return attrName;
	}
	
	public void setAttributeName(String attr)
	{
		attrName = attr;
	}
	
	public String getDateFormat()
	{
		return dateFormat;
	}
	
	public void setDateFormat(String format)
	{
		dateFormat = format;
	}
	
	public String getDataType()
	{
		// Any xmlType other than element reports attrDataType.
		if (xmlType == SQL.XML_TYPE_ELEMENT)
			return getElementDataType();
		else
			return getAttributeDataType();
	}
	
	public int getXMLType()
	{
		return xmlType;
	}
	
	public void setXMLType(int type)
	{
		xmlType = type;
	}
	
	public boolean isExpandable(){
		return isExpandable;
	}
	
	public void setIsExpandable(boolean state){
		isExpandable = state;
	}
	
	public boolean isRequired(){
		return isRequired;
	}
	
	public void setIsRequired(boolean state){
		isRequired = state;		
	}
	
	public boolean isRecursive() {
		return recursive;
	}
	
	public void setRecursive(boolean state) {
		recursive = state;
	}
	
	public String getAlias(){
		if (alias != null)
			return alias;			
		else
			return getPathToString();
	}
	
	public void setAlias(String alias){
		this.alias = alias;
	}
	
	public void write(DataOutput out) throws  IOException
	{
		write(out, false);
	}
	
	public void write(DataOutput out, boolean encode) throws  IOException
	{
		// Binary layout: path count, each path string, xmlType, the type-specific fields,
		// expandable, required, alias, then recursive. read consumes them in exactly this order.
		int len = path.length;
		out.writeInt(len);

		for (int i = 0; i < len; i++) 
		{
			// With encode set, every string goes through Coder.encode, so the reader must pass
			// decode=true to get the same values back.
			if (encode)
				IOUtil.writeString(out, Coder.encode(path[i]));
			else
				IOUtil.writeString(out, path[i]);
		}
		
		out.writeInt(xmlType);
		
		// If xmlType is neither element nor attribute, no type-specific fields are written; read
		// skips the same section, so the record stays aligned.
		if (xmlType == SQL.XML_TYPE_ELEMENT)
		{
			if (encode)
			{
				IOUtil.writeString(out, Coder.encode(eltDataType));
				
				// write out the date format 
				if (eltDataType.equals(Types.MW_DATE) || 
					eltDataType.equals(Types.MW_TIME) || 
					eltDataType.equals(Types.MW_TIMESTAMP))
				{
					IOUtil.writeString(out, Coder.encode(dateFormat));
				}
			}
			else
			{
				IOUtil.writeString(out, eltDataType);
				if (eltDataType.equals(Types.MW_DATE) ||
					eltDataType.equals(Types.MW_TIME) || 
					eltDataType.equals(Types.MW_TIMESTAMP))
				{
					IOUtil.writeString(out, dateFormat);
				}
			}
		}
		else if (xmlType == SQL.XML_TYPE_ATTRIBUTE)
		{
			// Attribute records carry the name before the type, and the date format last, only for
			// date or time types.
			if (encode)
			{
				IOUtil.writeString(out, Coder.encode(attrName));
				IOUtil.writeString(out, Coder.encode(attrDataType));
				// write out the date format 
				if (attrDataType.equals(Types.MW_DATE) || 
					attrDataType.equals(Types.MW_TIME) ||
					attrDataType.equals(Types.MW_TIMESTAMP))
				{
					IOUtil.writeString(out, Coder.encode(dateFormat));
				}
			}
			else
			{
				IOUtil.writeString(out, attrName);
				IOUtil.writeString(out, attrDataType);
				// write out the date format 
				if (attrDataType.equals(Types.MW_DATE) || 
					attrDataType.equals(Types.MW_TIME) ||
					attrDataType.equals(Types.MW_TIMESTAMP))
				{
					IOUtil.writeString(out, dateFormat);	
				}
			}
		}
		
		out.writeBoolean(isExpandable);
		out.writeBoolean(isRequired);
		
		if (encode)
			IOUtil.writeString(out, Coder.encode(alias));
		else
			IOUtil.writeString(out, alias);

		// recursive attribute added in version 2
		out.writeBoolean(recursive);
	}
	
	public static XMLFieldInfo createXMLFieldInfo(DataInput in, int version) throws IOException
	{
		return createXMLFieldInfo(in, version, false);
	}
	
	public static XMLFieldInfo createXMLFieldInfo(DataInput in, int version, boolean decode) throws IOException
	{
		XMLFieldInfo field = new XMLFieldInfo();
		// read is private, so this factory is the only way to build an instance from a binary
		// stream.
		field.read(in, version, decode);
		return field;
	}
	
	private void read(DataInput in, int version, boolean decode) throws IOException
	{
		// read all fields out first so we position the next cursor location correctly
	
		int len = in.readInt();
		
		// The count read here sizes the array, so the writer's count must match the number of
		// strings that follow.
		path = new String[len];
		
		for (int i = 0; i < len; i++)
		{	
			if (decode)
				path[i] = Coder.decode(IOUtil.readString(in , true));
			else
				path[i] = IOUtil.readString(in , true);
		}
			
		// The same xmlType test as in write picks which optional strings follow.
		xmlType = in.readInt();
		if (xmlType == SQL.XML_TYPE_ELEMENT)
		{
			if (decode)
			{
				eltDataType = Coder.decode(IOUtil.readString(in, true));
				if (eltDataType.equals(Types.MW_DATE) || 
					eltDataType.equals(Types.MW_TIME) || 
					eltDataType.equals(Types.MW_TIMESTAMP))
				{
					dateFormat = Coder.decode(IOUtil.readString(in, true));					
				}
			}
			
			else
			{
				eltDataType = IOUtil.readString(in, true);
				if (eltDataType.equals(Types.MW_DATE) || 
					eltDataType.equals(Types.MW_TIME) || 
					eltDataType.equals(Types.MW_TIMESTAMP))
				{
					dateFormat = IOUtil.readString(in, true);					
				}
			}
		}
		else if (xmlType == SQL.XML_TYPE_ATTRIBUTE)
		{
			if (decode)
			{
				attrName = Coder.decode(IOUtil.readString(in,true));
				attrDataType = Coder.decode(IOUtil.readString(in, true));
				if (attrDataType.equals(Types.MW_DATE) || 
					attrDataType.equals(Types.MW_TIME) || 
					attrDataType.equals(Types.MW_TIMESTAMP))
				{
			 		dateFormat = Coder.decode(IOUtil.readString(in, true));					
				}
			}
			else
			{
				attrName = IOUtil.readString(in,true);
				attrDataType = IOUtil.readString(in, true);
				if (attrDataType.equals(Types.MW_DATE) || 
					attrDataType.equals(Types.MW_TIME) ||
					attrDataType.equals(Types.MW_TIMESTAMP))
				{
				 	dateFormat = IOUtil.readString(in, true);					
				}
			}
		}
		isExpandable = in.readBoolean();
		isRequired = in.readBoolean();
		
		// The alias is read as stored and not recomputed, so an alias set by the user survives the
		// round trip.
		if (decode)
			alias = Coder.decode(IOUtil.readString(in ,true));
		else
			alias = IOUtil.readString(in ,true);
		
		// version 2
		if (version > 1) {
			recursive = in.readBoolean();
		}
	}
	
	void write(Writer out, String str) throws IOException
	{
		out.write(str);
	}
	
	public void writeXML(Writer dout) throws IOException 
  {
  		// The path is stored twice, as a count and as a slash-joined string; readXML splits the
  		// string on "/" and keeps at most PATHLENGTH tokens.
  		write(dout, "<" + XMLFieldInfo.XMLTAG + ">\n");

      		write(dout, "<PATHLENGTH>" + path.length + "</PATHLENGTH>\n");      		     		

  			write(dout, "<PATHSTRING>" + XMLUtil.encodeXML(getPathToString()) + "</PATHSTRING>\n");

      		
      		write(dout, "<XMLTYPE>" + xmlType + "</XMLTYPE>\n");
      		
      	if (xmlType == SQL.XML_TYPE_ELEMENT)
          write(dout, "<ELTDATATYPE>" + eltDataType + "</ELTDATATYPE>\n");	
    	  else if (xmlType == SQL.XML_TYPE_ATTRIBUTE)
    	  {		
      		write(dout, "<ATTRNAME>" + XMLUtil.encodeXML(attrName) + "</ATTRNAME>\n");
      		write(dout, "<ATTRDATATYPE>" + attrDataType + "</ATTRDATATYPE>\n");
    	  }
    	  
      		// Written whenever it is non-blank, whatever the data type, unlike the binary form.
      		if (dateFormat != null && !dateFormat.trim().equals(""))
      			write(dout, "<DATEFORMAT>" + XMLUtil.encodeXML(dateFormat) + "</DATEFORMAT>\n");
      		
      		write(dout, "<EXPANDABLE>" + isExpandable + "</EXPANDABLE>\n");
      		
      		write(dout, "<REQUIRED>" + isRequired + "</REQUIRED>\n");

      		write(dout, "<ALIAS>" + XMLUtil.encodeXML(alias) + "</ALIAS>\n");
      		
      		write(dout, "<RECURSIVE>" + recursive + "</RECURSIVE>\n");
      		
      		write(dout, "</" + XMLFieldInfo.XMLTAG + ">\n");
  }
  
  public static XMLFieldInfo readXML(Node dnode, int version) throws Exception 
  {
      // The tag name is matched case-insensitively; any other node gives null instead of an
      // exception.
      if (dnode.getNodeName().equalsIgnoreCase(XMLFieldInfo.XMLTAG)) {

        int count = 0;
        String pathStr = null;

        int xmlType = SQL.XML_TYPE_ELEMENT;

        String eltDataType = null;
        String attrName = null;
        String attrDataType = null;
        String dateFormat = null;
        boolean isExpandable = true;
        boolean isRequired = false;
        String alias = null;
        boolean recursive = false;
        
        NodeList nodeList= dnode.getChildNodes();
        Node node;
        // Child order does not matter, unknown tags are ignored, and a repeated tag overwrites the
        // earlier value; missing tags keep the defaults above.
        for (int i=0; i < nodeList.getLength(); i++) {
            node = nodeList.item(i);
            if (node.getNodeName().equalsIgnoreCase("PATHLENGTH"))
              count = Integer.parseInt(XMLUtil.readText(node));
      	    else if (node.getNodeName().equalsIgnoreCase("PATHSTRING"))
        	  	pathStr = XMLUtil.readText(node);      
            else if (node.getNodeName().equalsIgnoreCase("XMLTYPE"))
              xmlType = Integer.parseInt(XMLUtil.readText(node));
            else if (node.getNodeName().equalsIgnoreCase("ELTDATATYPE"))
              eltDataType = XMLUtil.readText(node);
            else if (node.getNodeName().equalsIgnoreCase("ATTRNAME"))
              attrName = XMLUtil.readText(node);
            else if (node.getNodeName().equalsIgnoreCase("ATTRDATATYPE"))
              attrDataType = XMLUtil.readText(node);
            else if (node.getNodeName().equalsIgnoreCase("DATEFORMAT"))
              dateFormat = XMLUtil.readText(node);
            else if (node.getNodeName().equalsIgnoreCase("EXPANDABLE"))
              isExpandable = XMLUtil.parseBoolean(XMLUtil.readText(node));
            else if (node.getNodeName().equalsIgnoreCase("REQUIRED"))
              isRequired = XMLUtil.parseBoolean(XMLUtil.readText(node));
            else if (node.getNodeName().equalsIgnoreCase("ALIAS"))
              alias = XMLUtil.readText(node); 
            else if (node.getNodeName().equalsIgnoreCase("RECURSIVE"))
              recursive = XMLUtil.parseBoolean(XMLUtil.readText(node));
            
          }
          
          // The array length comes from PATHLENGTH, so if PATHSTRING has fewer tokens the rest
          // stay null: count 3 with "/A/B" gives {"A","B",null}.
          String[] path = new String[count];
          
          StringTokenizer st = new StringTokenizer(pathStr,"/");
          int i=0;
          
          while (st.hasMoreTokens() && i < count) 
          {
            path[i++] = st.nextToken();
          }
          
          // The constructor sets a default alias from the last path element and element type; the
          // calls below then override from the tags present.
          XMLFieldInfo field = new XMLFieldInfo(path);            
          
          // xmlType comes only from the XMLTYPE tag; setAttributeName below does not change it,
          // unlike the two-argument constructor.
          field.setXMLType(xmlType);
            
          if (eltDataType != null)
            field.setElementDataType(eltDataType);
          
          if (attrName != null)
            field.setAttributeName(attrName);
      	    
          if (attrDataType != null)
            field.setAttributeDataType(attrDataType);
          
          if (dateFormat != null)
              field.setDateFormat(dateFormat);
          
          field.setIsExpandable(isExpandable);
          
          field.setIsRequired(isRequired);
          
          // Without an ALIAS tag, the default alias built by the constructor is kept.
          if (alias != null)
            field.setAlias(alias);

          field.setRecursive(recursive);
          
          return field;
        }
        else 
        {
            return null;
        }
      }
      
  public String toString()
  {
      // Lists every field on its own line; the alias line falls back to the path string when alias
      // is null.
      StringBuffer sb = new StringBuffer();
   	
      sb.append("<< XMLFieldInfo >>\n");
   	
   	  sb.append("path   = " + getPathToString() + "\n");
   	  
      sb.append("xmlType      = " + xmlType + "\n");   	  
   	  sb.append("eltDataType   = " + getElementDataType() + "\n");
   	  sb.append("attrName   = " + getAttributeName() + "\n");
   	  sb.append("attrDataType   = " + getAttributeDataType() + "\n");
   	  sb.append("dateFormat   = " + getDateFormat() + "\n");
   	  sb.append("isExpandable = " + isExpandable() + "\n");   	  
   	  sb.append("isRequired = " + isRequired() + "\n");
      sb.append("alias    = " + getAlias() + "\n");
      sb.append("recursive    = " + isRecursive() + "\n");
      return sb.toString();
  }

}
