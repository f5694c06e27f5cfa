package sellerio.common.util.internal.soap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * What the SOAP data source needs of a WSDL: its services, and the XML Schema of its types (null
 * when it has none, or when a response is of a type that the schema does not give), which the
 * server sends to the client as a serialized object.
 */
public class SimpleSOAPDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Vector<SimpleSOAPService> services = new Vector<SimpleSOAPService>();
	private byte[] schema;

	public void setSchema(byte[] schema) {
		this.schema = schema;
	}

	/**
	 * @return the schema as a stream, or null when there is none
	 */
	public InputStream getSchemaStream() {
		// Each call wraps the same bytes in a new stream, so every caller reads the schema from
		// its start.
		return schema == null ? null : new ByteArrayInputStream(schema);
	}

	public void addService(SimpleSOAPService service) {
		services.add(service);
	}

	public Vector<SimpleSOAPService> getAllServices() {
		// This is the live vector, not a copy, so adding to it changes this definition.
		return services;
	}

	public boolean hasServices() {
		return !services.isEmpty();
	}
}
