package sellerio.reportdesigner.util;

/**
 * Functions that a program adds to the report formula language. Types are the formula data types:
 * 0 numeric, 1 string, 2 boolean, 3 date, 4 time, 5 timestamp.
 */
public interface ICustomDefinedFunctions {

	/** The names of all the functions. */
	public String[] getAllFunctionNames();

	/** The type of the value that the function returns. */
	public int getReturnType(String functionName);

	/** The types of the function's parameters, one a parameter. */
	public int[] getParamTypes(String functionName);

	/** Computes the function on the given arguments. */
	public Object getValue(String functionName, Object[] args) throws Exception;
}
