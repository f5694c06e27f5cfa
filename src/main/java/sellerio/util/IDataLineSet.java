package sellerio.util;

import java.util.Enumeration;

/**
 * The data lines (trend, horizontal/vertical, control and function lines) of a chart.
 */
public interface IDataLineSet {
	ITrendLine newTrendLine(int linetype, int coeff, String title);
	IHorzVertLine newHorzVertLine(int linetype, String label);
	IControlLine newControlLine(int linetype, String label);
	IControlLine newControlLine(int linetype, String label, int level);
	IFunctionLine newFunctionLine(IFunction function, String label);
	void add(IDataLine l);
	void remove(IDataLine l);
	void removeAll();
	/**
	 * elements and set pass the lines as raw Enumerations, so the compiler does not check their
	 * element types.
	 */
	Enumeration elements();
	void set(Enumeration e);
}
