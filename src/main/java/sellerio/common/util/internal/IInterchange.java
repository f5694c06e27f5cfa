/*
 * Declares the back, next and cancel steps that the other interchange interfaces extend.
 */
package sellerio.common.util.internal;

public interface IInterchange {
	public void back();
	public void next();
	public void cancel();
}
