package sellerio.common.param;

import java.util.Vector;

/**
 * This class is used to implement the Parameters interface so that the set can be retrieved by function call.
 */
public class ParameterSet implements Parameters
{
	/**
	 * Never updated; size() reads the list instead.
	 */
	int size = 0;

	ParameterTable table = new ParameterTable();

	Vector list = new Vector();

	public int size()
	{
		return list.size();
	}

	/** Add another object to the Parameter Set.
	 * @param p the object to be added
	 */
	public boolean add(Param p)
	{
		// If the table rejects the parameter it is also kept out of the list, so index lookups and
		// name lookups see the same entries.
		try
		{
			table.add(p);
		}
                catch (Exception e ){return false;}
		return list.add(p);
	}

	public Param get(int index)
	{
		return (Param) list.get(index);
	}

	public Param get(String parent, String name, boolean isFormula)
	{
		return table.get(parent, name, isFormula);
	}

	public Parameters get(String name)
	{
		return table.get(name);
	}
}
