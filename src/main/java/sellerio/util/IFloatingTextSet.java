package sellerio.util;

import java.util.Enumeration;

/**
 * The free text strings placed on a chart.
 */
public interface IFloatingTextSet {
	void add(ITextString t);
	void remove(ITextString t);
	void removeAll();
	/**
	 * The strings pass as raw Enumerations, unchecked by the compiler.
	 */
	Enumeration elements();
	void set(Enumeration e);
}
