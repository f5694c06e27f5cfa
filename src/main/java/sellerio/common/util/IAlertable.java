package sellerio.common.util;

import java.util.Map;
import java.util.Vector;

/**
 * A chart or report whose alerts a dashboard lists: the ids of all its alerts, of those that
 * fired, and for each fired alert the details of what fired it.
 */
public interface IAlertable {
	public String[] getAllAlertIds();

	public String[] getTriggeredAlertIds();

	/**
	 * Keyed by alert id; each vector holds the details of one fired alert.
	 */
	public Map<String, Vector<String>> getTriggeredAlertDetails();
}
