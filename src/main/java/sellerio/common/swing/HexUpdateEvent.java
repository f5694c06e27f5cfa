package sellerio.common.swing;

import java.util.EventObject;

/**
 * The event that is fired from user inputting a hex code value.
 */
@SuppressWarnings("serial")
public class HexUpdateEvent extends EventObject {
	/**
	 * Constructs a Hex Update Event object
	 * @param source Object
	 */
	public HexUpdateEvent(Object source) 
	{
		// The source is the hex text field, not the panel.
		super(source);		
	}
}
