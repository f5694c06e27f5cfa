/*
 * Indexes parameters by name() in a Hashtable whose value is either one Param or a Vector of
 * Params sharing that name, so one name can occur under several parents or formula flags. Each
 * lookup checks which of the two shapes it got.
 */
package sellerio.common.param;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is used by the ParameterSet class to store the parameters in the set.
 */
class ParameterTable {

	Hashtable hashtable = new Hashtable();

	/**
	 * The first Param for a name is stored directly; a second turns the entry into a Vector
	 * holding both, and later ones are appended. Hashtable rejects a null name with an exception,
	 * which ParameterSet.add turns into false.
	 */
	void add(Param p) {
		Object value = hashtable.get(p.name());

		if (value == null) {
			hashtable.put(p.name(), p);
		} else if (value instanceof Vector) {
			((Vector) value).add(p);
		} else {
			Vector v = new Vector();

			v.add(value);
			v.add(p);
			hashtable.put(p.name(), v);
		}

	}

	/**
	 * Returns the first Param, in insertion order, whose parent and formula flag both match, or
	 * null when none does.
	 */
	Param get(String parent, String name, boolean isFormula) {
		Object value = hashtable.get(name);

		if (value == null) {
			return null;
		} else if (value instanceof Vector) {
			Vector v = (Vector) value;
			Iterator i = v.iterator();

			while (i.hasNext()) {
				Param p = (Param) i.next();
				if (p.parent().equals(parent) && p.isFormulaParam() == isFormula) {
					return p;
				}
			}

			return null;
		} else {
			Param p = (Param) value;

			if (p.parent().equals(parent) && p.isFormulaParam() == isFormula) {
				return p;
			} else {
				return null;
			}
		}
	}

	/**
	 * Builds a new ParameterSet with every Param of that name in insertion order, or returns null
	 * when the name is absent.
	 */
	Parameters get(String name) {
		Object value = hashtable.get(name);

		if (value == null) {
			return null;
		} else {
			ParameterSet result = new ParameterSet();

			if (value instanceof Vector) {
				Vector v = (Vector) value;
				Iterator i = v.iterator();

				while (i.hasNext())
					result.add((Param) i.next());
			} else {
				result.add((Param) value);
			}

			return result;
		}
	}

}
