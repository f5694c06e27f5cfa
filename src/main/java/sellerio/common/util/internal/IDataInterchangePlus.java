/*
 * Adds a save step to the back, next and cancel steps of IInterchange.
 */
package sellerio.common.util.internal;

public interface IDataInterchangePlus extends IInterchange {
	public void save();
}
