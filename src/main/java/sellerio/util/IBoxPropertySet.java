package sellerio.util;

/**
 * The settings of a box chart.
 */
public interface IBoxPropertySet {
	/**
	 * The layout is an int code; no constants for it are declared here.
	 */
	void setLayout(int x);
	int getLayout();
}
