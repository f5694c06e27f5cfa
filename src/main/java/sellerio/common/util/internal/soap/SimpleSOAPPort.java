package sellerio.common.util.internal.soap;

import java.util.Vector;

/**
 * A SOAP port of a service with the operations that it offers.
 */
public class SimpleSOAPPort extends SimpleSOAPItemBase {

	private static final long serialVersionUID = 1L;

	/** The service that holds this port. */
	private final SimpleSOAPService service;
	private final Vector<SimpleSOAPOperation> operations = new Vector<SimpleSOAPOperation>();

	/**
	 * This does not add the port to the service; the caller does that through addPort.
	 */
	public SimpleSOAPPort(SimpleSOAPService service, String name) {
		super(name);
		this.service = service;
	}

	public void addOperation(SimpleSOAPOperation operation) {
		operations.add(operation);
	}

	public Vector<SimpleSOAPOperation> getAllOperations() {
		// This is the live vector; adding to it has the same effect as addOperation.
		return operations;
	}

	public boolean hasOperations() {
		return !operations.isEmpty();
	}
}
