package sellerio.util;

/**
 * The ruler drawn along a secondary axis.
 */
public interface IAxisRuler {
	boolean isVisible();
	void setVisible(boolean b);
	/**
	 * The label flag is kept apart from the ruler's own visibility flag.
	 */
	boolean isLabelVisible();
	void setLabelVisible(boolean b);
}
