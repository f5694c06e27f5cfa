package sellerio.util;

/**
 * Supplies the text of the hint box for a data point; null lets the viewer show its own hint.
 */
public interface IHintBoxInfo {
	/**
	 * A non-null result replaces the hint text for that point.
	 */
	public String getHint(PickData data);
}
