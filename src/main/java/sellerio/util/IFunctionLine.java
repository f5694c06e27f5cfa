package sellerio.util;

import java.awt.Color;

/**
 * A line that graphs a function.
 */
public interface IFunctionLine extends IDataLine {
	/**
	 * Adds the color setter that IDataLine lacks.
	 */
	void setColor(Color c);
	void setFunction(IFunction f);
	IFunction getFunction();
}
