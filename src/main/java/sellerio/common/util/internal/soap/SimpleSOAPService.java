/*
 * Holds one WSDL service, identified by its qualified name, whose local part becomes its display
 * name, and collects in order the ports added to it; getAllPorts returns the Vector itself, so a
 * caller's changes to it reach this service.
 */
package sellerio.common.util.internal.soap;

import java.util.Vector;

import javax.xml.namespace.QName;

/**
 * A service of a WSDL with the SOAP ports that have usable operations.
 */
public class SimpleSOAPService extends SimpleSOAPItemBase {

	private static final long serialVersionUID = 1L;

	private final QName qName;
	private final Vector<SimpleSOAPPort> ports = new Vector<SimpleSOAPPort>();

	public SimpleSOAPService(QName qName) {
		super(qName.getLocalPart());
		this.qName = qName;
	}

	public QName getQName() {
		return qName;
	}

	public void addPort(SimpleSOAPPort port) {
		ports.add(port);
	}

	public Vector<SimpleSOAPPort> getAllPorts() {
		return ports;
	}

	public boolean hasPorts() {
		return !ports.isEmpty();
	}
}
