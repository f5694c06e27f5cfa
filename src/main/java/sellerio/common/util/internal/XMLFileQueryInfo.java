/*
 * Holds a query's settings for one XML source and converts them to and from a binary stream and an
 * XML element. The source is either a file name or XML bytes kept in memory. The DTD is likewise
 * either a name or bytes. Alongside these it keeps selected fields, a condition string with its
 * own fields, an optional parameter set, a verify flag and a DTD tree file name. write and read
 * are paired field for field, and read uses the leading version number to skip parts that older
 * streams lack; writeXML and readXML form the matching text pair. Both readers pick a constructor
 * based on which source and DTD parts they found.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.IQueryInParam;

public class XMLFileQueryInfo {
	private String fileName;
	private String condition;
	/**
	 * Not null after construction, because every constructor replaces a null array with an empty
	 * one; setFieldInfo, however, stores whatever it is given.
	 */
	private XMLFieldInfo [] fieldInfo;
	private XMLFieldInfo [] conditionInfo;
	/**
	 * When non-null, write and writeXML emit this name and leave out the dtd bytes.
	 */
	private String dtdName=null;
	private boolean verify=false; 
	/**
	 * The in-memory XML; write serializes it only when fileName is null.
	 */
	private byte [] data;
	private byte [] dtd;
        private QueryInParamSet inSet;
        private String dtdTreeFileName;
	public static final String XMLTAG = "XMLFILEQUERYINFO";
	/**
	 * Written first by write; read compares the incoming number against thresholds to decide which
	 * later parts are present.
	 */
	public static final int VERSION = 8;	

	public XMLFileQueryInfo(String fileName, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo) {
                    this(fileName, fieldInfo,condition,conditionInfo,null,false,null);
	}

	public XMLFileQueryInfo(String fileName, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo, QueryInParamSet inSet) {
                    this(fileName, fieldInfo,condition,conditionInfo,null,false,inSet);
	}

	public XMLFileQueryInfo(String fileName, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo, String dtdName, boolean verify) {
                   this(fileName, fieldInfo, condition, conditionInfo,dtdName,verify,null);
	}

	public XMLFileQueryInfo(String fileName, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo, String dtdName, boolean verify,QueryInParamSet inSet) {
                   this(fileName, fieldInfo, condition, conditionInfo,dtdName,verify,inSet,null);
	}

	/**
	 * Null field arrays become empty ones, so write, writeXML and getFieldInfo can loop over them
	 * without null checks.
	 */
	public XMLFileQueryInfo(String fileName, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo, String dtdName, boolean verify,QueryInParamSet inSet,String dtdTreeFileName) {
		this.fileName = fileName;
		if (fieldInfo != null)
	                this.fieldInfo = fieldInfo;
		else
			this.fieldInfo = new XMLFieldInfo[0];
		this.condition = condition;
		if (conditionInfo!=null)
	                this.conditionInfo = conditionInfo;
		else
			this.conditionInfo = new XMLFieldInfo[0];
		this.dtdName= dtdName;
		this.verify = verify;
		// A file-based instance starts with no in-memory bytes, so write takes the file-name
		// branch.
		data = null;
                this.inSet = inSet;
                this.dtdTreeFileName = dtdTreeFileName;
	}

	public XMLFileQueryInfo(ByteArrayInputStream bstream, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo) {
                  this(bstream, fieldInfo,condition,conditionInfo,(String)null,false,null);
	}

	public XMLFileQueryInfo(ByteArrayInputStream bstream, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo, QueryInParamSet inSet) {
                  this(bstream,fieldInfo,condition,conditionInfo,(String)null,false,inSet);
	}

	public XMLFileQueryInfo(ByteArrayInputStream bstream, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo,String dtdName,boolean verify) {
                this(bstream,fieldInfo,condition,conditionInfo,dtdName,verify,null);
	}

	public XMLFileQueryInfo(ByteArrayInputStream bstream, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo,String dtdName,boolean verify,QueryInParamSet inSet) {
                this(bstream,fieldInfo,condition,conditionInfo,dtdName,verify,inSet,null);
        }

	public XMLFileQueryInfo(ByteArrayInputStream bstream, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo,String dtdName,boolean verify,QueryInParamSet inSet,String dtdTreeFileName) {
		// dtd stays null here; the DTD is known only by dtdName.
		fileName = null;
		if (fieldInfo != null)
	                this.fieldInfo = fieldInfo;
		else
			this.fieldInfo = new XMLFieldInfo[0];
		this.condition = condition;
		if (conditionInfo!=null)
	                this.conditionInfo = conditionInfo;
		else
			this.conditionInfo = new XMLFieldInfo[0];
		this.dtdName = dtdName;
		this.verify= verify;
		this.inSet = inSet;
                this.dtdTreeFileName = dtdTreeFileName;
		// available() on a ByteArrayInputStream is the count of unread bytes, so the whole
		// remainder is copied. For example, a 10-byte stream with 4 bytes already read gives a
		// 6-byte array, and the stream ends up at its end.
		data = new byte[bstream.available()];
		bstream.read(data, 0, bstream.available());
	}

	public XMLFileQueryInfo(InputStream datastream, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo,InputStream dtdstream,boolean verify,QueryInParamSet inSet) {
                  this(datastream, fieldInfo,condition,conditionInfo,dtdstream,verify,inSet,null);
        }

	/**
	 * Any read failure, including a null dtdstream, is printed and swallowed, leaving data or dtd
	 * null. dtdName is never set here, so write() falls back to the dtd bytes.
	 */
	public XMLFileQueryInfo(InputStream datastream, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo,InputStream dtdstream,boolean verify,QueryInParamSet inSet,String dtdTreeFileName) {
		fileName = null;
		if (fieldInfo != null)
	                this.fieldInfo = fieldInfo;
		else
			this.fieldInfo = new XMLFieldInfo[0];
		this.condition = condition;
		if (conditionInfo!=null)
	                this.conditionInfo = conditionInfo;
		else
			this.conditionInfo = new XMLFieldInfo[0];
		this.verify= verify;
		this.inSet = inSet;
                this.dtdTreeFileName = dtdTreeFileName;
		try {
			// dtd is read only after data succeeds, so a failure on datastream leaves both null;
			// readAll does not close either stream, so the caller still owns them.
			data = readAll(datastream);
			dtd = readAll(dtdstream);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public XMLFileQueryInfo(byte []data, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo,byte [] dtd,boolean verify,QueryInParamSet inSet) {
                  this(data,fieldInfo,condition,conditionInfo,dtd,verify,inSet,null);
	}

	/**
	 * Both arrays are stored as given, so later changes by the caller show through.
	 */
	public XMLFileQueryInfo(byte []data, XMLFieldInfo [] fieldInfo, String condition, XMLFieldInfo [] conditionInfo,byte [] dtd,boolean verify,QueryInParamSet inSet,String dtdTreeFileName) {
		fileName = null;
		if (fieldInfo != null)
	                this.fieldInfo = fieldInfo;
		else
			this.fieldInfo = new XMLFieldInfo[0];
		this.condition = condition;
		if (conditionInfo!=null)
	                this.conditionInfo = conditionInfo;
		else
			this.conditionInfo = new XMLFieldInfo[0];
		this.verify= verify;
		this.inSet = inSet;
                this.dtdTreeFileName = dtdTreeFileName;
		this.data = data;
		this.dtd = dtd;
	}


	public String getFileName () {
		return fileName;
	}

	public void setFileName (String f) {
		fileName = f;
	}

	public byte [] getData() {
		return data;
	}

	public void setData(byte [] barray) {
		data = barray;
	}

	public XMLFieldInfo [] getFieldInfo () {
		return fieldInfo;
	}

	public void setFieldInfo(XMLFieldInfo [] fields) {
		fieldInfo = fields;
	}

	public String getCondition () {
		return condition;
	}

	public void setCondition (String cond) {
		condition = cond;
	}

	public XMLFieldInfo [] getConditionInfo () {
		return conditionInfo;
	}

	public String getDTDName() {
		return dtdName;
	}

	public void setDTDName(String f) {
		dtdName = f;
	}

        public byte [] getDTD()
        {
          return dtd;
        }

        public void setDTD(byte on[])
       {
          dtd = on;
       }

	public boolean isVerify () {
		return verify;
	}

	public void setVerify(boolean state) {
		verify = state;
	}

        public QueryInParamSet getInSet()
        {return inSet;
        }

        /**
         * Returns null, not an empty array, when no parameter set is attached;
         * getParameterInPromptSequence behaves the same way.
         */
        public IQueryInParam [] getInParam()
       {
         if (inSet==null)
                return null;
         else
                return inSet.getParameter();
       }

        public IQueryInParam [][] getParameterInPromptSequence()
        {
          if (inSet==null)
                 return (IQueryInParam[][])null;
          else return inSet.getParameterInPromptSequence();
        }

       public void setInSet(QueryInParamSet inSet)
       { this.inSet = inSet;
       }

       /**
        * Searches selected fields before condition fields and returns the first match, so a name
        * found in both resolves to the selected field. A null or unknown pathStr yields null.
        */
       public XMLFieldInfo getFieldInfo (String pathStr) {
                  XMLFieldInfo match = null;
                  for (XMLFieldInfo element : fieldInfo) {
                    String s = element.getColumnName();
                    if (s.equals(pathStr)) {
                      match = element;
                      break;
                    }
                  }
                  if (match == null) {
                   for (XMLFieldInfo element : conditionInfo) {
                    String s = element.getColumnName();
                    if (s.equals(pathStr)) {
                      match = element;
                      break;
                    }
                   }
                  }
                return match;
       }

       public String getDTDTreeFileName() {
		return dtdTreeFileName;
		}

	public void setDTDTreeFileName(String f) {
		dtdTreeFileName = f;
		}
       
       
        public void write(DataOutput out) throws IOException {
		// header: this class's version, chart version, XML field version
		out.writeInt(VERSION);
		out.writeInt(6612);
		out.writeInt(2);
		// This flag tells read which branch follows: an encoded file name, or a length-prefixed
		// run of raw bytes.
		out.writeBoolean(fileName != null? true: false);
		if (fileName != null) {
			IOUtil.writeString(out, Coder.encode(fileName));
		}
		else {
			// For example, 3 bytes of data are written as the int 3 followed by the three single
			// bytes.
			out.writeInt(data.length);
			for (byte element : data) {
				out.writeByte(element);
			}
		}
		// The condition and dtdTreeFileName go through writeStr, matched by readStr in read. The
		// names go through Coder.encode with writeString and must be read back with readString and
		// Coder.decode.
		IOUtil.writeStr(out,condition);
		out.writeInt(fieldInfo.length);
		for (XMLFieldInfo element : fieldInfo) {
			element.write(out,true);
		}
		out.writeInt(conditionInfo.length);
		for (XMLFieldInfo element : conditionInfo) {
			element.write(out,true);
		}
                // The presence flag lets read skip the parameter set when there is none.
                boolean hasInSet = inSet!=null;
                out.writeBoolean(hasInSet);
                if (hasInSet)
                {
                    inSet.write(out);
                }
		// A DTD name takes precedence; the dtd bytes are written only when no name is set, and a
		// null dtd is written as length 0 with no bytes.
		if (this.dtdName!=null) {
			out.writeBoolean(true);
			IOUtil.writeString(out, Coder.encode(dtdName));
		}
		else {
			out.writeBoolean(false);
			int len = (dtd==null? 0 : dtd.length);
			out.writeInt(len);
			for (int i=0;i<len;i++) {
				out.writeByte(dtd[i]);
			}
		}
		out.writeBoolean(verify);
		IOUtil.writeStr(out,dtdTreeFileName);
	}

	/**
	 * Reads the parts write emits, in the same order, so the two methods must change together.
	 */
	public static XMLFileQueryInfo read(DataInput in) throws IOException {
		int in_version = in.readInt();
		int chart_version = 0;
		// Streams below version 6 carry no chart version; it stays 0 and is passed on to the
		// parameter-set reader.
		if (in_version >= 6) {
			chart_version = in.readInt();
		}
		int in_xmlVersion = in.readInt();
		boolean fromFile=true;
		// Before version 4 only file names were stored, so fromFile defaults to true.
		if (in_version>=4) {
			fromFile = in.readBoolean();	
		}
		String in_fileName = null;
		byte [] in_data = null;
		if (fromFile) {
			in_fileName = Coder.decode(IOUtil.readString(in, true));
		} else {
			int in_size = in.readInt();
			in_data = new byte[in_size];
			for (int i=0;i<in_size;i++) {
				in_data[i] = in.readByte();
			}
		}
		String in_condition = IOUtil.readStr(in);
		XMLFieldInfo [] in_fieldInfo = new XMLFieldInfo[in.readInt()];
		for (int i=0;i<in_fieldInfo.length;i++) {
			// Each field is decoded using the XML field version read from the header.
			in_fieldInfo[i] = XMLFieldInfo.createXMLFieldInfo(in, in_xmlVersion, true);
		}
		XMLFieldInfo [] in_condInfo = new XMLFieldInfo[in.readInt()];
		for (int i=0;i<in_condInfo.length;i++) {
			in_condInfo[i] = XMLFieldInfo.createXMLFieldInfo(in, in_xmlVersion, true);
		}
                QueryInParamSet in_inSet = null;
                // Streams below version 5 have no parameter-set flag, so in_inSet stays null.
                if (in_version>=5)
                {  boolean hasInSet = in.readBoolean();
                   if (hasInSet)
                       {in_inSet = QueryInParamSet.read(in,chart_version);
                       }
                }
		String in_dtdName=null;
		byte [] in_dtdData=null;
		boolean in_verify=false;
		// From version 7 the DTD is stored like the source: a flag, then an encoded name or
		// length-prefixed bytes, then verify. Versions 3 to 6 store only a plain name and verify.
		// Older streams have neither, which leaves the name and bytes null and verify false. For
		// example, a version-3 stream holds: version, XML field version, file name, condition,
		// fields, condition fields, DTD name, verify.
		if (in_version>6) {
			fromFile = in.readBoolean();	
			if (fromFile) {
				in_dtdName = Coder.decode(IOUtil.readString(in, true));
			}
			else {
				int in_size = in.readInt();
				in_dtdData = new byte[in_size];
				for (int i=0;i<in_size;i++) {
					in_dtdData[i] = in.readByte();
				}
			}
			in_verify = in.readBoolean();
		}
		else if (in_version>2) {
			in_dtdName = IOUtil.readStr(in);
			in_verify = in.readBoolean();
		}
		String in_dtdTreeFileName = null;
		// Only version 8 and above carry the DTD tree file name.
		if (in_version>7) {
			in_dtdTreeFileName = IOUtil.readStr(in);
		}
		// A file name comes first. Otherwise, bytes with a DTD name go through the
		// ByteArrayInputStream constructor, which copies them. Otherwise the byte-array
		// constructor keeps the bytes together with any DTD bytes.
		if (in_fileName!=null) {
			return new XMLFileQueryInfo(in_fileName, in_fieldInfo, in_condition, in_condInfo,in_dtdName, in_verify, in_inSet, in_dtdTreeFileName);
		}
		else if (in_dtdName != null) {
			return new XMLFileQueryInfo(new ByteArrayInputStream(in_data), in_fieldInfo, in_condition, in_condInfo,in_dtdName, in_verify, in_inSet, in_dtdTreeFileName);
		}
		else {
			return new XMLFileQueryInfo(in_data, in_fieldInfo, in_condition, in_condInfo, in_dtdData, in_verify, in_inSet, in_dtdTreeFileName);
		}
	}

	/**
	 * Reads to end of stream in 4096-byte chunks and returns everything read; an empty stream
	 * gives an empty array.
	 */
	private static byte [] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte [] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	static void write (Writer dout, String str) throws IOException
	{
		dout.write(str);
	}

	/**
	 * Writes the XML form that readXML reads back. FIELDCOUNT and CONDFIELDCOUNT come before their
	 * field elements because readXML sizes its arrays from them.
	 */
	public void writeXML(Writer dout) throws IOException {
		write(dout, "<"+XMLTAG+">\n");
		// A file name and in-memory data are both emitted when both are set; readXML then prefers
		// the file name.
		if (fileName!=null) {
			write(dout, "<FILENAME>"+XMLUtil.encodeXML(fileName)+"</FILENAME>\n");
		}
		if (data!=null) {
                          String xmlContent = IOUtil.convertString(data);
                          write(dout, "<XMLCONTENTDATA>"+XMLUtil.encodeXML(xmlContent)+"</XMLCONTENTDATA>\n");
		}
                  write(dout, "<CONDITION>"+XMLUtil.encodeXML(condition)+"</CONDITION>\n");
		write(dout, "<FIELDCOUNT>"+fieldInfo.length+"</FIELDCOUNT>\n");
		for (XMLFieldInfo element : fieldInfo) {
			element.writeXML(dout);
		}
		write(dout, "<CONDFIELDCOUNT>"+conditionInfo.length+"</CONDFIELDCOUNT>\n");
		for (XMLFieldInfo element : conditionInfo) {
			element.writeXML(dout);
		}
		if (inSet != null) 
			inSet.writeXML(dout);
		// As in write, a DTD name is emitted in place of the DTD bytes, and a null dtd produces no
		// DTD element.
		if (dtdName!=null) {
			write(dout, "<DTDNAME>"+XMLUtil.encodeXML(dtdName)+"</DTDNAME>\n");
		}
		else {
                          if (dtd !=null)
                          {
                		String dtdContent = IOUtil.convertString(dtd);
                		write(dout, "<DTDCONTENTDATA>"+XMLUtil.encodeXML(dtdContent)+"</DTDCONTENTDATA>\n");
                        }

		}
		write(dout, "<VERIFY>"+verify+"</VERIFY>\n");
		write(dout,"<DTDTREEFILENAME>"+XMLUtil.encodeXML(dtdTreeFileName)+"</DTDTREEFILENAME>\n");
		write(dout, "</"+XMLTAG+">\n");
	}

	public static XMLFileQueryInfo readXML(Node dnode, int version) throws Exception {
		// Returns null when the node is not this class's element, so callers can try it against
		// any node.
		if (!dnode.getNodeName().equalsIgnoreCase(XMLTAG))
			return null;
		int count=0;
		int index=0;
		int condCount=0;
		int condIndex=0;
                 String filename = null;
                 byte [] data = null;
                 byte [] dtd = null;
		String condition = null;
		XMLFieldInfo [] fields=null;
		XMLFieldInfo [] condFields=null;
		String dtdName=null;
		boolean verify=false;
		QueryInParamSet inSet = null;
		String dtdTreeFileName=null;
		// Children are matched by name, ignoring case. Their order is free, except that each count
		// must come before the field elements it sizes. Unknown elements are skipped, and a
		// repeated element overwrites the earlier value.
		NodeList nodeList = dnode.getChildNodes();
		for (int i=0;i<nodeList.getLength();i++) {
			Node node = nodeList.item(i);
			if (node.getNodeName().equalsIgnoreCase("FILENAME")) {
				filename = XMLUtil.readText(node);
			}
			else if (node.getNodeName().equalsIgnoreCase("XMLCONTENTDATA")) {
                                String xmlcontentdata = XMLUtil.readText(node);
                                data = IOUtil.convertByte(xmlcontentdata);

			}
			else if (node.getNodeName().equalsIgnoreCase("CONDITION")) {
				condition = XMLUtil.readText(node);
			}
			else if (node.getNodeName().equalsIgnoreCase("DTDTREEFILENAME")) {
				dtdTreeFileName = XMLUtil.readText(node);
			}
			else if (node.getNodeName().equalsIgnoreCase("FIELDCOUNT")) {
				count = Integer.parseInt(XMLUtil.readText(node));
			}
			else if (node.getNodeName().equalsIgnoreCase("CONDFIELDCOUNT")) {
				condCount = Integer.parseInt(XMLUtil.readText(node));
			}
			else if (node.getNodeName().equalsIgnoreCase("XMLFIELDINFO")) {
				// the first FIELDCOUNT entries are fields, the rest are condition fields
				if (fields==null) 
					fields = new XMLFieldInfo[count];
				// For example, with FIELDCOUNT 2 and CONDFIELDCOUNT 1, the first two field
				// elements fill fields and the third goes to condFields[0]. If no field element
				// appears, fields stays null and the constructor puts an empty array in its place.
				if (index<fields.length) {
					fields[index] = XMLFieldInfo.readXML(node, version);
					index++;
				}
				else {
					if (condFields == null)
						condFields = new XMLFieldInfo[condCount];
					condFields[condIndex] = XMLFieldInfo.readXML(node, version);
					condIndex++;
				}
			}
			else if (node.getNodeName().equalsIgnoreCase("DTDNAME")) {
				dtdName = XMLUtil.readText(node);
			}
			else if (node.getNodeName().equalsIgnoreCase("DTDCONTENTDATA")) {
				 String dtdcontentdata = XMLUtil.readText(node);
                                 dtd = IOUtil.convertByte(dtdcontentdata);
			}
			else if (node.getNodeName().equalsIgnoreCase("VERIFY")) {
				verify = XMLUtil.parseBoolean(XMLUtil.readText(node));
			}
			else if (node.getNodeName().equalsIgnoreCase("QUERY_PARAMETER_SET")) {
				inSet = QueryInParamSet.readXML(node,0);	
			}
		}
		// Same constructor choice as read; with neither a file name nor data the result is null.
		if (filename!=null) {
			return new XMLFileQueryInfo(filename, fields, condition, condFields, dtdName, verify,inSet, dtdTreeFileName);
		}
		else if (data != null && dtdName != null) {
			return new XMLFileQueryInfo(new ByteArrayInputStream(data), fields, condition, condFields, dtdName, verify, inSet, dtdTreeFileName);
		}
		else if (data != null) {
			return new XMLFileQueryInfo(data, fields, condition, condFields, dtd, verify, inSet, dtdTreeFileName);
		}
		return null;
	}
}
