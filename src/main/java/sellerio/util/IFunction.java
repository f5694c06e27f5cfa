package sellerio.util;

/**
 * A function y = f(x) that a function line graphs on a chart.
 */
public interface IFunction {
	/**
	 * The function line graphs the values this returns for each x.
	 */
	public double getY(double x);
}
