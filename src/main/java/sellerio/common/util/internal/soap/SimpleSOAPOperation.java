package sellerio.common.util.internal.soap;

import sellerio.common.paramquery.SOAPParam;

/**
 * An operation of a SOAP port: its input parameters (null when it takes none) and the name of the
 * parameter that it returns.
 */
public class SimpleSOAPOperation extends SimpleSOAPItemBase {

	private static final long serialVersionUID = 1L;

	/** The port that holds this operation. */
	private final SimpleSOAPPort port;
	/**
	 * Null when the operation takes no parameters, so callers must check before looping.
	 */
	private final SOAPParam[] params;
	private final String returnParamName;

	public SimpleSOAPOperation(SimpleSOAPPort port, String name, SOAPParam[] params, String returnParamName) {
		super(name);
		this.port = port;
		this.params = params;
		this.returnParamName = returnParamName;
	}

	/**
	 * Returns the array itself, so changing its elements changes this operation.
	 */
	public SOAPParam[] getSOAPParams() {
		return params;
	}

	public String getReturnParamName() {
		return returnParamName;
	}
}
