package sellerio.util;

/**
 * The popup menu of the chart viewer.
 */
public interface IPopupMenu {
	boolean isPopupMenuEnabled();
	void setPopupMenuEnabled(boolean b);
	/**
	 * The Dim and Type menus each have their own switch.
	 */
	boolean isDimMenuEnabled();
	void setDimMenuEnabled(boolean b);
	boolean isTypeMenuEnabled();
	void setTypeMenuEnabled(boolean b);
}
