/*
 * Supplies no scheduler listener: getSchedulerListener always returns null.
 */
package sellerio.ext;

public class DefaultListenerManager implements ListenerManager {

	@Override
	public SchedulerListener getSchedulerListener() {
		return null;
	}
}
