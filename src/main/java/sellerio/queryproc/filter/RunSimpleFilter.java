package sellerio.queryproc.filter;

import java.util.Vector;

import sellerio.util.IResultSet;

/**
 * Filters a result set on conditions that all must hold.
 */
public class RunSimpleFilter {
	/**
	 * Conditions are combined with AND, kept in the order andCondition was called.
	 */
	Vector<EqFilter> conditions = new Vector<EqFilter>();

	public void andCondition(EqFilter filter) {
		conditions.addElement(filter);
	}

	/** @return the rows of rs that meet every condition */
	public IResultSet run(IResultSet rs) {
		// The condition vector is passed as it is; a filter with no conditions still gets an empty
		// vector.
		return new FilterResultSet(rs, conditions);
	}
}
