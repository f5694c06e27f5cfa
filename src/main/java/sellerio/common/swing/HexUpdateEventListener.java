package sellerio.common.swing;

import java.util.EventListener;

/**
 * The interface by which the hex panel objects will know of an event 
 * in which their code is updated in the text field.
 * See {@link #hexUpdated(HexUpdateEvent) hexUpdated}
 */
public interface HexUpdateEventListener extends EventListener
{
    /**
     * Called when a valid hex code has been entered.
     * @param e HexUpdateEvent
     */
    public void hexUpdated(HexUpdateEvent e);
}
