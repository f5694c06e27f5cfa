package sellerio.chart;

/**
 * Receiver of the hint text that the chart graphics shows for the object under the mouse.
 */
public interface HintInterface {

	/**
	 * hint is the text for the object now under the mouse.
	 */
	void displayHint(String hint);
}
