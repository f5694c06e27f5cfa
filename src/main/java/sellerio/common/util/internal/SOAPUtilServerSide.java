/*
 * Parses a WSDL with the Apache Axis symbol table and reduces it to a SimpleSOAPDefinition of
 * services, SOAP ports and operations that take simple inputs. parseWSDLLocal walks services, then
 * ports that carry a SOAPAddress, then operations. It skips undefined operations, those with a
 * complex input or in-out parameter, and those without a return value. Each kept operation's
 * inputs become SOAPParam objects holding a java.sql.Types code, plus value choices for enumerated
 * simple types. The schema from the WSDL's types section is serialised with foreign prefixes
 * stripped, and is dropped once any kept operation returns a type that is neither base nor simple.
 * Documentation elements become text wrapped in html tags.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.Types;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.SymbolTable;
import org.apache.axis.wsdl.symbolTable.Type;
import org.apache.axis.wsdl.symbolTable.TypeEntry;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.chart.SOAPAccess;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.paramquery.SOAPParamEnumeration;
import sellerio.common.util.internal.soap.SimpleSOAPDefinition;
import sellerio.common.util.internal.soap.SimpleSOAPOperation;
import sellerio.common.util.internal.soap.SimpleSOAPPort;
import sellerio.common.util.internal.soap.SimpleSOAPService;

public class SOAPUtilServerSide
{
	public static SimpleSOAPDefinition parseWSDLLocal(String uri) throws Exception {
		Parser parser = new Parser();

		// The WSDL text is fetched through SOAPAccess and parsed with the URI as its context.
		parser.run(uri, SOAPAccess.getWSDLFromServer(uri));

		SymbolTable symbolTable = parser.getSymbolTable();
		Definition def = symbolTable.getDefinition();
		Map services = def.getServices();
		SimpleSOAPDefinition simpleDefinition = new SimpleSOAPDefinition();
		try
		{
			// getSchema wraps every failure, including a missing types section or a prefix
			// problem, into one Exception that the catch below ignores.
			simpleDefinition.setSchema(getSchema(symbolTable));
		} catch (Exception ex) {
			// do nothing, there may not be a schema
		}

		// For all Service(s)
		for (Iterator iter = services.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Service service = (Service) entry.getValue();
			Map ports = service.getPorts();

			// We only care if there are Port(s), else skip
			if (ports == null || ports.isEmpty())
			{
				continue;
			}

			// The service is keyed by its QName and added below only if at least one of its ports
			// survives.
			SimpleSOAPService simpleService = new SimpleSOAPService((QName) entry.getKey());
			simpleService.setDocumentation(getDocumentation(service.getDocumentationElement()));

			for (Iterator iter2 = ports.entrySet().iterator(); iter2.hasNext();)
			{
				Map.Entry portEntry = (Map.Entry) iter2.next();
				Port port = (Port) portEntry.getValue();

				if (!isSoapPort(port))
				{
					continue;
				}

				Binding binding = port.getBinding();
				PortType portType = binding.getPortType();
				List operations = portType.getOperations();
				SimpleSOAPPort simplePort = new SimpleSOAPPort(simpleService, portEntry.getKey().toString());
				simplePort.setDocumentation(getDocumentation(port.getDocumentationElement()));

				for (Iterator iter3 = operations.iterator(); iter3.hasNext();)
				{
					Operation operation = (Operation) iter3.next();

					if (operation.isUndefined())
					{
						continue;
					}

					// Axis' binding entry for this port's binding splits the operation into
					// inputs, in-outs, outputs and a return parameter.
					Parameters params = symbolTable.getBindingEntry(binding.getQName()).getParameters(operation);

					// Only the input side is checked; complex output-only parameters do not
					// exclude an operation.
					if (hasComplexTypes(params))
					{
						continue;
					}

					// Operations without a return parameter are not supported
					if (params.returnParam == null)
					{
						continue;
					}

					SOAPParam[] soapParam = convertParams(symbolTable, params);
					String returnParamName = params.returnParam.getName();
					SimpleSOAPOperation simpleOperation = new SimpleSOAPOperation(simplePort, operation.getName(), soapParam, returnParamName);
					simpleOperation.setDocumentation(getDocumentation(operation.getDocumentationElement()));
					simplePort.addOperation(simpleOperation);
					
					// The operation has already been added; its return type only decides whether
					// the shared schema is kept, and once it is cleared, later operations never
					// restore it.
					TypeEntry returnParamType = params.returnParam.getType();
					if (returnParamType.isBaseType() || returnParamType.isSimpleType())
					{
						continue;
					}
					simpleDefinition.setSchema(null);
				}
				// Ports without usable operations are dropped, and services left without ports are
				// dropped too.
				if (simplePort.hasOperations())
				{
					simpleService.addPort(simplePort);
				}
			}
			if (simpleService.hasPorts())
			{
				simpleDefinition.addService(simpleService);
			}
		}
		return simpleDefinition;
	}

	private static boolean isSoapPort(Port port) {
		// Returns true at the first SOAPAddress among the port's extensibility elements.
		List elements = port.getExtensibilityElements();
		
		for (Iterator iter = elements.iterator(); iter.hasNext();)
		{
			ExtensibilityElement el = (ExtensibilityElement) iter.next();
			if (el instanceof SOAPAddress)
			{
				return true;
			}
		}
		
		return false;
	}
	
	private static byte[] getSchema(SymbolTable symbolTable) throws Exception {
		try
		{
			Types t = symbolTable.getDefinition().getTypes();
	
			if (t == null)
			{
				throw new IllegalArgumentException("No XML Schema found in the WSDL");
			}

			List types = t.getExtensibilityElements();
	
			if (types == null)
			{
				throw new IllegalArgumentException("No XML Schema found in the WSDL");
			}
	
			Schema schema = null;
	
			// If several Schema elements exist, the last one found is used.
			for (Iterator iter = types.iterator(); iter.hasNext();)
			{
				Object o = iter.next();
				if (o instanceof Schema)
				{
					schema = (Schema) o;
				}
			}
			if (schema == null)
			{
				throw new IllegalArgumentException("No XML Schema found in the WSDL");
			}

			Element schemaElement = schema.getElement();
			// The schema element is modified in place before being serialised.
			setSchemaNamespaces(schemaElement);
			Source source = new DOMSource(schemaElement);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			Result result = new StreamResult(output);
	
			// Serialises the element into the byte array with two-space indentation.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			xformer.transform(source, result);
	
			return output.toByteArray();
		} catch (Exception e) {
			// Every failure, including the IllegalArgumentExceptions above, is rethrown with a
			// common message prefix and the original as its cause.
			throw new Exception("Failed to get XML Schema\n" + e.getLocalizedMessage(), e);
		}
	}
	private static void setSchemaNamespaces(Element el) {
		// Drops targetNamespace and declares the element's own prefix as an explicit xmlns
		// attribute; a schema element without a prefix or namespace is rejected.
		el.removeAttribute("targetNamespace");
		String prefix = el.getPrefix();
		String namespace = el.getNamespaceURI();

		if (prefix==null || namespace==null) {
            throw new IllegalArgumentException("Failed to obtain response XML Schema from the WSDL.");
		}

		el.setAttribute("xmlns:"+prefix, namespace);

		removeOtherPrefixes(el, prefix);
	}
	/**
	 * Works recursively through all descendant elements. For any attribute whose local name
	 * contains "type", a value prefixed with something other than the schema prefix loses that
	 * prefix. With prefix "xsd", "tns:Order" becomes "Order", while "xsd:string" is unchanged.
	 */
	private static void removeOtherPrefixes(Element el, String prefix) {
		NamedNodeMap map = el.getAttributes();

		for (int i=0; i<map.getLength(); i++) {
			Node attr = map.item(i);
			String name = attr.getLocalName();

			// getLocalName is null for attributes created without namespace support, so such
			// attributes are skipped.
			if (name != null && name.indexOf("type")>=0) {
				String nodeValue = attr.getNodeValue();
				int colonIndex = nodeValue.indexOf(':');

				if (colonIndex > -1 && !nodeValue.subSequence(0, colonIndex).equals(prefix)) {
					attr.setNodeValue(nodeValue.substring(colonIndex+1));
				}
			}
		}

		NodeList list = el.getChildNodes();

		for (int i=0; i<list.getLength(); i++) {
			Node node = list.item(i);

			if (node instanceof Element) {
				removeOtherPrefixes((Element)node,prefix);
			}
		}
	}

	private static boolean hasComplexTypes(Parameters p) {
		// OUT parameters are ignored; a single input or in-out parameter that is neither base nor
		// simple makes the result true.
		for (Iterator iter = p.list.iterator(); iter.hasNext();)
		{
			Parameter param = (Parameter) iter.next();

			if (param.getMode() == Parameter.OUT)
			{
				continue;
			}

			TypeEntry type = param.getType();

			if (!type.isBaseType() && !type.isSimpleType())
			{
				return true;
			}
		}
		return false;
	}
	private static SOAPParam[] convertParams(SymbolTable symbolTable, Parameters params) {
		// No inputs gives null rather than an empty array, so code that reads the SOAPParam array
		// must allow for null.
		if (params.inputs + params.inouts == 0)
		{
			return null;
		}
		// The size counts inputs plus in-outs, matching the non-OUT parameters the loop fills in
		// order. For example, [in a, out b, inout c] gives size 2, with a at 0 and c at 1.
		SOAPParam[] result = new SOAPParam[params.inputs+params.inouts];
		int i=0;
		for (Iterator iter3 = params.list.iterator(); iter3.hasNext();)
		{
			Parameter parameter = (Parameter) iter3.next();
			if (parameter.getMode()==Parameter.OUT) { continue; }

			Vector choices = getSelectionChoices(parameter);
			if (choices!=null && !choices.isEmpty()) {
				result[i] = new SOAPParamEnumeration(parameter.getName(),getSqlType(symbolTable,parameter),choices);
			} else {
				result[i] = new SOAPParam(parameter.getName(),getSqlType(symbolTable,parameter));
			}
			i++;
		}
		return result;
	}

	/**
	 * Only simple types backed by a DOM Element are searched; enumeration elements in any
	 * namespace beneath it supply their value attributes in document order.
	 */
	private static Vector getSelectionChoices(Parameter param) {
		TypeEntry type = param.getType();
		if (!type.isSimpleType()) {
			return null;
		}
		Node typeNode = type.getNode();
		if (!(typeNode instanceof Element)) {
			return null;
		}
		Element el = (Element) typeNode;
		NodeList enumerations = el.getElementsByTagNameNS("*", "enumeration");

		if (enumerations.getLength()==0) {
			return null;
		}
		Vector values = new Vector(enumerations.getLength());
		for (int j = 0; j < enumerations.getLength(); j++) {
			String value = ((Element)enumerations.item(j)).getAttribute("value");
			values.add(value);
		}
		return values;
	}

	private static int getSqlType(SymbolTable symbolTable,Parameter parameter) {
		TypeEntry type = parameter.getType();
		String typeName = null;
		// Base types use their own name, and a simple type uses its base only when exactly one
		// nested type is found; everything else maps to VARCHAR.
		if (type.isBaseType()) {
			typeName = getBaseTypeName(type);
		} else if (type.isSimpleType()) {
			HashSet nestedTypes = type.getNestedTypes(symbolTable, true);
			if (nestedTypes.size() == 1) {
				Type baseType = (Type)nestedTypes.iterator().next();
				typeName = getBaseTypeName(baseType);
			}
		}
		if (typeName==null) { return java.sql.Types.VARCHAR; }
		return DataType.findType(typeName);
	}

	private static String getBaseTypeName(TypeEntry type) {
			// Falls back to the local part of the QName when the entry has no name.
			String result = type.getName();
			if (result == null) {
				result = type.getQName().getLocalPart();
			}
			return result;
	}
	private static String getDocumentation(Element el) {
		// Missing documentation and a failure reading its text both give null.
		if (el == null) {
			return null;
		}
		try
		{
			return "<html>" + XMLUtil.readText(el) + "</html>";
		} catch(Exception e) {
			return null;
		}
	}
}
