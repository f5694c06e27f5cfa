/*
 * Describes a SOAP web-service data source: the WSDL location, service QName, port and operation,
 * the XML field descriptions of the result, and the SOAP parameters. The constructor builds a
 * QueryInParamSet from copies of the parameters that are not marked always-use-default. Edits go
 * to those copies. Before every binary or XML write, updateSOAPParams copies their values back
 * into the SOAPParam array so the edits are saved. The binary read and write handle the fields in
 * the same order, as do the XML read and write. The JDBC connection method and the older read and
 * write overloads throw UnsupportedOperationException.
 */
package sellerio.common.paramquery;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.FixedVersionDataOutput;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLUtil;

public class SOAPQueryFileInfo extends QueryFileInfo {

    public static final String XMLTAG="SOAP";

    private String wsdlUri;
    private QName serviceName; 
    private String portName;
    private String operationName;
    private XMLFieldInfo[] xmlFieldInfo;
    private SOAPParam[] inParam;

    public SOAPQueryFileInfo(String wsdlUri, QName serviceName, String portName, 
            String operationName, XMLFieldInfo[] xmlFieldInfo, SOAPParam[] parameters) {
        // The base class gets no database details, only a DBInfoBasic of empty strings. The SOAP
        // settings live in this class's own fields.
        super(null, -1, new DBInfoBasic("", "", "", "", ""), null);
        // Only these four values are required; xmlFieldInfo and parameters may be null.
        if (wsdlUri == null || serviceName == null || portName == null || operationName == null) {
            throw new IllegalArgumentException("None of wsdlUri, serviceName, portName and operationName parameters can be null.");
        }
        this.wsdlUri = wsdlUri;
        this.serviceName = serviceName;
        this.portName = portName;
        this.operationName = operationName; 
        this.xmlFieldInfo = xmlFieldInfo;
        this.inParam = parameters;
        // inSet stays null when there are no parameters or when every parameter uses its default,
        // so isParameterized then returns false.
        inSet = null; 
        if (inParam != null) {
            Vector queryInParams = new Vector(); 
            for (int i = 0; i < inParam.length; i++) {
                // Parameters marked always-use-default are left out of inSet. For example, three
                // parameters with one such gives an inSet of two. getSOAPParameter still finds the
                // left-out ones through its fallback loop.
                if (!inParam[i].isAlwaysUseDefault()) {
                    QueryInParam p = QueryInParam.create(inParam[i]);
                    // The copy starts with the SOAPParam's current value, and later edits to it
                    // are written back by updateSOAPParams.
                    QueryInParam.copyValue(p, inParam[i]);
                    queryInParams.add(p);
                }
            }
            if (!queryInParams.isEmpty()) {
                inSet = new QueryInParamSet((QueryInParam[])queryInParams.toArray(new QueryInParam[0]));
            }
        }
    }

    public XMLFieldInfo[] getXMLFieldInfo() {
        return xmlFieldInfo;
    }

    public boolean isParameterized() {
        return inSet != null;
    }

    /**
     * Reads in the order write produces: five encoded strings, the field-info format version, the
     * field count, the fields, then the parameter array.
     */
    public static SOAPQueryFileInfo readSOAPQueryFileInfo(VersioningDataInput vin) throws IOException {
        String wsdlUri = Coder.decode(IOUtil.readString(vin, true));
        String serviceNameNamespace = Coder.decode(IOUtil.readString(vin, true));
        String serviceNameLocalName = Coder.decode(IOUtil.readString(vin, true));
        QName serviceName = new QName(serviceNameNamespace, serviceNameLocalName);
        String portName = Coder.decode(IOUtil.readString(vin, true));
        String operationName = Coder.decode(IOUtil.readString(vin, true));
        int xmlFieldVersion = vin.readInt();          
        // A stored count of 0 gives an empty array, so a null xmlFieldInfo that was written comes
        // back as an empty array.
        XMLFieldInfo[] xmlFieldInfo = new XMLFieldInfo[vin.readInt()];
        for (int i = 0; i < xmlFieldInfo.length; i++) {
            xmlFieldInfo[i] = XMLFieldInfo.createXMLFieldInfo(vin, xmlFieldVersion, true);
        }
        SOAPParam[] parameters = SOAPParam.readArray(vin);
        return new SOAPQueryFileInfo(wsdlUri, serviceName, portName, operationName, xmlFieldInfo, parameters);
    }

    public void write(DataOutput dout, short ver) throws IOException {
        FixedVersionDataOutput vout=new FixedVersionDataOutput(dout, ver);
        vout.writeUTF(Coder.encode(wsdlUri));
        vout.writeUTF(Coder.encode(serviceName.getNamespaceURI()));
        vout.writeUTF(Coder.encode(serviceName.getLocalPart()));
        vout.writeUTF(Coder.encode(portName));
        vout.writeUTF(Coder.encode(operationName));
        // The field-info format version is fixed at 2. It is read back by readSOAPQueryFileInfo
        // and passed to each XMLFieldInfo.
        vout.writeInt(2);
        if (xmlFieldInfo == null) {
            vout.writeInt(0);
        }
        else {
            vout.writeInt(xmlFieldInfo.length);
            for (int i = 0; i < xmlFieldInfo.length; i++) {
                xmlFieldInfo[i].write(vout, true);
            }
        }
        // Syncs inSet values into inParam before writing. Without this step, values changed
        // through inSet would not be saved.
        updateSOAPParams();
        SOAPParam.writeArray(vout, inParam);
    }

    /**
     * Takes the first SOAP element below source. A missing attribute is read as an empty string by
     * DOM getAttribute, so the constructor's null check does not reject it.
     */
    public static SOAPQueryFileInfo readSOAPQueryFileInfoXML(Node source) throws Exception {
        if (!(source instanceof Element)) {
            throw new Exception("Failed to read SOAP datasource");
        }
        Element el = (Element)source;
        NodeList list = el.getElementsByTagName(SOAPQueryFileInfo.XMLTAG);
        if (list == null || list.getLength() == 0) {
            throw new Exception(SOAPQueryFileInfo.XMLTAG + " element not found in the " + el.getLocalName() + " element.");
        }
        Element soapElement = (Element)list.item(0);
        String wsdUri = soapElement.getAttribute("wsdlUri");
        String serviceNameNamespace = soapElement.getAttribute("serviceNameNamespace");
        String serviceNameLocalName = soapElement.getAttribute("serviceNameLocalName");
        QName serviceName = new QName(serviceNameNamespace, serviceNameLocalName);
        String portName = soapElement.getAttribute("portName");
        String operationName = soapElement.getAttribute("operationName");
        // Throws NumberFormatException when xmlFieldVersion is missing or not an integer.
        int xmlFieldInfoVersion = Integer.parseInt(soapElement.getAttribute("xmlFieldVersion"));
        // Field elements are collected from all descendants of the outer element, not only from
        // the SOAP element. Unlike the binary form, at least one field is required.
        NodeList fieldInfos = el.getElementsByTagName("XMLFIELDINFO");
        if (fieldInfos == null || fieldInfos.getLength() == 0) {
            throw new Exception("XMLFIELDINFO element not found in the " + SOAPQueryFileInfo.XMLTAG + " element.");
        }
        XMLFieldInfo[] xmlFieldInfo = new XMLFieldInfo[fieldInfos.getLength()];         
        for (int i = 0; i < fieldInfos.getLength(); i++) {      
            xmlFieldInfo[i] = XMLFieldInfo.readXML(fieldInfos.item(i), xmlFieldInfoVersion);
        }
        SOAPParam[] inParam = SOAPParam.readArrayXML(soapElement);
        return new SOAPQueryFileInfo(wsdUri, serviceName, portName, operationName, xmlFieldInfo, inParam);
    }

    @Override
    public void writeXML(Writer dout) throws IOException { 
        // Attribute values are XML-encoded, and xmlFieldVersion is written as 2 to match what
        // readSOAPQueryFileInfoXML parses.
        dout.write("<" + XMLTAG + " wsdlUri=\"" + XMLUtil.encodeXML(wsdlUri) + "\" serviceNameNamespace=\"" + 
                XMLUtil.encodeXML(serviceName.getNamespaceURI()) + "\" serviceNameLocalName=\"" + 
                XMLUtil.encodeXML(serviceName.getLocalPart()) + "\" portName=\"" + XMLUtil.encodeXML(portName) + "\" operationName=\"" + XMLUtil.encodeXML(operationName)  +  
                "\" xmlFieldVersion=\"" + 2 + "\">\n");
        // As in the binary write, a null xmlFieldInfo writes no field elements.
        for (int i = 0; xmlFieldInfo != null && i < xmlFieldInfo.length; i++) {
            xmlFieldInfo[i].writeXML(dout);
        }
        updateSOAPParams();
        SOAPParam.writeArrayXML(dout, inParam);
        dout.write("</" + XMLTAG + ">\n");
    }

    /**
     * Matches parameters by name. SOAPParams that have no counterpart in inSet, such as
     * always-use-default ones, keep their own values.
     */
    private void updateSOAPParams() {
        if (inParam == null || inSet == null) {
            return;
        }
        for (SOAPParam element : inParam) {
            QueryInParam p = this.inSet.getParameter(element.getParamName());
            if (p != null) {
                element.setValue(p.getValue());
            }
        }
    }

    @Override
    @Deprecated
    public Connection getConnection() {
        throw new UnsupportedOperationException("getConnection() is not supported for SOAPQueryFile info.");
    }

    @Deprecated
    public static DBInfoBasic read(DataInput din, int version) {
        throw new UnsupportedOperationException("read(DataInput, int) is not supported for SalesForceQueryFile info. " +
                "Use readSOAPQueryInfo(DataInput, int) instead.");
    }

    /**
     * Prefers the inSet copy because it holds the current edited value. It falls back to the
     * SOAPParam array by name and returns null when neither has the name.
     */
    public IQueryInParam getSOAPParameter(String name) {
        if (inSet != null) {
            QueryInParam param = this.inSet.getParameter(name);
            if (param != null) {
                return param;
            }
        }
        if (inParam == null) {
            return null;
        }
        for (SOAPParam element : inParam) {
            if (element.getParamName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    public SOAPParam[] getSOAPInParam() {
        return inParam;
    }

    public String getWsdlUri() {
        return wsdlUri;
    }

    public void setWsdlUri(String wsdlUri) {
        this.wsdlUri = wsdlUri;
    }

    public QName getServiceName() {
        return serviceName;
    }

    public void setServiceName(QName serviceName) {
        this.serviceName = serviceName;
    }

    public String getPortName() {
        return portName;
    }

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    @Override
    @Deprecated
    public void write(DataOutputStream dout) throws IOException {
        throw new UnsupportedOperationException("This method is not supported.");
    }

    @Override
    @Deprecated
    public void write(DataOutput dout) throws IOException {
        throw new UnsupportedOperationException("This method is not supported.");
    }

}
