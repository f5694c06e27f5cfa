package sellerio.util;

import java.util.Enumeration;

/**
 * The trend lines of a chart.
 */
public interface ITrendLineSet {
	ITrendLine newInstance();
	void add(ITrendLine l);
	void remove(ITrendLine l);
	void removeAll();
	/**
	 * A raw Enumeration whose elements are the trend lines.
	 */
	Enumeration elements();
	void set(Enumeration e);
}
