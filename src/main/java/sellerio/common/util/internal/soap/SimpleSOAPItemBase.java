package sellerio.common.util.internal.soap;

import java.io.Serializable;

/**
 * A named item of a WSDL (service, port or operation) as the SOAP data source dialog lists it in
 * its combo boxes: the name, shown as the item's text, and the WSDL documentation, shown as its
 * tool tip.
 */
public abstract class SimpleSOAPItemBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private String documentation;

	/**
	 * The name is fixed here; only the documentation can change later.
	 */
	protected SimpleSOAPItemBase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDocumentation() {
		return documentation;
	}

	public void setDocumentation(String documentation) {
		this.documentation = documentation;
	}

	@Override
	public String toString() {
		// Combo boxes show items by toString, so this must stay the bare name.
		return name;
	}
}
