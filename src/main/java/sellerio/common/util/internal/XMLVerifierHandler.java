/*
 * Validates an XML file locally, collecting the warnings and errors the parser reports through
 * this object's handler methods rather than stopping at the first one. verify() picks DTD or W3C
 * Schema checking from type. It returns null when nothing was reported and the collected text when
 * something was. If setup or parsing throws, it returns that exception's text instead.
 */
package sellerio.common.util.internal;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

public class XMLVerifierHandler implements ErrorHandler {
  private String xmlFile;
  private String schemaFile;
  private int type;
  
  private StringBuffer errors;
	
  public XMLVerifierHandler(String xmlFile,int type,String schemaFile)
  {
	  this.xmlFile = xmlFile;
	  this.type = type;
	  this.schemaFile = schemaFile;
	  this.xmlFile = xmlFile.replace('\\', '/');
	  this.schemaFile = schemaFile.replace('\\', '/');
  }

  public String verify()
  {
	  errors = new StringBuffer();
	  
	  if(type == XMLVerifier.DTD)
	  {
		  SAXParserFactory factory = SAXParserFactory.newInstance();
		  factory.setValidating(true);
		  factory.setNamespaceAware(true);
		  try 
		  {
			  disableExternalEntities(factory);
			  SAXParser parser = factory.newSAXParser();
			  XMLReader reader = parser.getXMLReader();
			  reader.setErrorHandler(this);
			  // Supplies schemaFile as the external DTD subset when the document declares none,
			  // and when the parser requests the subset under the SAX name [dtd]; returning null
			  // leaves other entities to default resolution.
			  reader.setEntityResolver(new DefaultHandler2() {
				  public InputSource getExternalSubset(String name, String baseURI) {
					  return new InputSource(schemaFile);
				  }
				  public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) throws SAXException, IOException {
					  return "[dtd]".equals(name) ? new InputSource(schemaFile) : null;
				  }
			  });
			  InputSource is = new InputSource(xmlFile);
			  // The external file is passed as the public id, and the DTD itself is supplied
			  // by the entity resolver above.
			  is.setPublicId(schemaFile);
			  reader.parse(is); 
		  }
		  catch(Exception e)
		  {
			  // An exception discards the collected reports and returns only its own text.
			  return e.toString();
		  }
	  }
	  else if(type == XMLVerifier.SCHEMA)
	  {
		  SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		  try{
			  Schema schema = null;
			  // A location with :// after its first character is read as a URL, anything else as a
			  // file path.
			  if(schemaFile.indexOf("://") > 0)
				  schema = schemaFactory.newSchema(new URL(schemaFile));
			  else
				  schema = schemaFactory.newSchema(new File(schemaFile));
			  Validator validator = schema.newValidator();
			  validator.setErrorHandler(this);
			  SAXParserFactory readerFactory = SAXParserFactory.newInstance();
			  readerFactory.setNamespaceAware(true);
			  disableExternalEntities(readerFactory);
			  XMLReader reader = readerFactory.newSAXParser().getXMLReader();
			  validator.validate(new SAXSource(reader, new InputSource(xmlFile)));
		  }catch(Exception e){
			  return e.toString();
		  }
		  
	  }
	  else
	  {
		  // Unknown types throw instead of returning a message.
		  throw new IllegalArgumentException("Unknown schema type: " + type);
	  }
	  
	  if(errors.length() > 0)
		  return errors.substring(0, errors.length() - 2);
		  else
		  return null;
  }
    	
	public void warning(SAXParseException e) throws SAXException
	{
	  errors.append("** Warning **\n");
	  errors.append(parseExceptionToString(e));
	}

	public void error(SAXParseException e) throws SAXException
	{
	  errors.append("** Error **\n");
	  errors.append(parseExceptionToString(e));
	}

	public void fatalError(SAXParseException e) throws SAXException
	{
	  errors.append("** Fatal Error **\n");
	  errors.append(parseExceptionToString(e));
	}
	
	private static void disableExternalEntities(SAXParserFactory factory) throws Exception
	{
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	private String parseExceptionToString(SAXParseException e)
	{	
		// Builds one report as labelled lines ending in an empty line, which verify() trims from
		// the last report.
		return  "Public ID: " + e.getPublicId() + "\n" + 
		"System ID: " + e.getSystemId() + "\n" +
		"Line number: " + e.getLineNumber() + "\n" +
		"Column number: " + e.getColumnNumber() + "\n" +
		"Message: " + e.getMessage() + "\n\n";
	}
}
