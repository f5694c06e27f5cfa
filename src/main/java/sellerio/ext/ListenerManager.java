/*
 * Declares a single method returning a SchedulerListener; the default implementation returns null.
 */
package sellerio.ext;

public interface ListenerManager {
	public SchedulerListener getSchedulerListener();
}
