package sellerio.datasource.dataview;

/**
 * The JoinProperty class represents a join clause between tables in SQL.
 */
public class JoinProperty {
	
	/**
	 * Constant for specifying "Inner Join". 
	 */	
	public static final int JOIN_TYPE_INNER = 0;
	
	/**
	 * Constant for specifying "Left Outer Join". 
	 */		
	public static final int JOIN_TYPE_LEFT_OUTER = 1;
	
	/**
	 * Constant for specifying "Right Outer Join". 
	 */	
	public static final int JOIN_TYPE_RIGHT_OUTER = 2;
	
	/**
	 * The Join type flag.
	 */
	public int joinType;
	
	/**
	 * The left table in the join clause.
	 */
	public String tableName1;
	
	/**
	 * The column name corresponding to the left table in the join clause.
	 */	
	public String columnName1;
	
	/**
	 * The right table in the join clause.
	 */
	public String tableName2;
	
	/**
	 * The column name corresponding to the right table in the join clause.
	 */	
	public String columnName2;
};
