package sellerio.util;

import java.util.Enumeration;

/**
 * The free lines drawn on a chart.
 */
public interface IFloatingLineSet {
	void add(PolyLine t);
	void remove(PolyLine t);
	void removeAll();
	/**
	 * The lines pass as raw Enumerations, unchecked by the compiler.
	 */
	Enumeration elements();
	void set(Enumeration e);
}
