package sellerio.common.util.internal;

/**
 * Indexed row store. Callers assign row numbers themselves on add and insert, and setElementAt
 * keeps the existing number.
 */
public interface IDataSet {
	public final static String dataSetTreeProp = "DataSetTree";
	public final static String dataSetTreeArrayProp = "DataSetTreeArray";
	/**
	 * Index constants 0 to 2 for the original, actual and scripted data.
	 */
	public final static int COL_ORIGINALDATA = 0;
	public final static int COL_ACTUALDATA = 1;
	public final static int COL_SCRIPTEDDATA = 2;

      /**
         * The added element must be incremental with the original number. You have to take care of row aggregation and row number assignment.
         * @param o the added elements
         */
	public void addElement(Object o); //use only in creating dataSet not to use in display time.

    /**
     * The inserted element must be incremental with the original number. You have to take care of row aggregation and row number assignment.
     * @param o the inserted element
     * @param index
     */
	public void insertElementAt(Object o, int index);

	public void removeElementAt(int index);
	public int size();
	public Object elementAt(int row);

    /**
     * This method doesn't change the row number.
     * @param obj the set elements
     * @param index the element number
     */
	public void setElementAt(Object obj, int index);
	public void removeAllElements();

  /**
   * This method must not modify the structure of this object.
   */
  public Object clone();

   /**
    * @return a new DataSet with the same structure with this dataSet
    */
  public Object cloneStructure();

	public void cleanup();

	public void releaseDiskBuffer();

    public boolean isValid();

    public long getMemSizeUsed();

}
