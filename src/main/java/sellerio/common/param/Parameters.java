package sellerio.common.param;

/**
 * This class is used by the ParameterPageWriter to load all of the parameters.
 * 
 */
public interface Parameters {

	/** Return the number of parameters in this set.
	 */
	public int size();

	/** Returns the parameter based upon the index
	 * @param index the location in the table of the parameter
	 * @return the parameter itself
	 */
	public Param get(int index);

	/** returns the parameter that matches the name.
         * NOTE: this uses the parameter name, not the prompt name.
	 * @param parent the name of the query/command that contains the parameter.
	 * @param name the name of the parameter
	 * @param isFormula whether the parameter is a formula parameter
	 * @return the Parameter that matches these values
	 */
	public Param get(String parent, String name, boolean isFormula);

	/** Returns the parameters with the given name
	 * @param name the name of the parameters
	 * @return the parameters with that name
	 */
	public Parameters get(String name);
}
