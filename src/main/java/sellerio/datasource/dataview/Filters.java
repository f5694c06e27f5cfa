package sellerio.datasource.dataview;

/**
 * This class is host to all the filter strings.
 */
public class Filters {
    // sort fields
    /**
    * No sort order defined for this field.
    */
    public static final String NONE = "[none]";

    /**
    * Sort the specified field in ascending order.
    */
    public static final String ASC = "asc";
    /**
    * Sort the specified field in descending order.
    */
    public static final String DESC = "desc";

    // summary fields
    /**
    * Compute the sum for the specified field.
    */
    public static final String SUM = "sum";

    /**
    * Compute the average for the specified field.
    */
    public static final String AVE = "ave";

    /**
    * Count the number of occurences of the specified field.
    */
    public static final String COUNT = "Count";

    /**
    * Find the minimum for the specified field.
    */
    public static final String MIN = "min";
    /**
    * Find the maximum for the specified field.
    */
    public static final String MAX = "max";
    /**
    * Group by the specified field.
    */
    public static final String GROUP_BY = "Group By";

    /**
    * Compute the standard deviation for the specified field.
    */
    public static final String STD_DEV = "stDev";

    /**
    * Compute the variance for the specified field.
    */
    public static final String VAR = "variance";

    /**
    * Select the first occurence of the specified field.
    */
    public static final String FIRST = "first";

    /**
    * Select the last occurence of the specified field.
    */
    public static final String LAST = "last";

    // Condition fields
    /**
    * Specify a condition on the specified field.
    */
    public static final String WHERE = "Where";

    // Analysis options for existing and missing values
    public static final String BIT0 = "0";
    /**
     * BIT0 and BIT1 are the text "0" and "1", not numeric flags.
     */
    public static final String BIT1 = "1";
    
    // Relational operators
    /**
    * Specify that the field value should equal the specified numeric value.
    */
    public static final String EQUAL = "eq";

    /**
    * Specify that the field value should not equal the specified numeric value.
    */
    public static final String NOT_EQUAL = "neq";

    /**
    * Specify that the field value should be greater than the specified numeric value.
    */
    public static final String GREATER_THAN = "gt";

    /**
    * Specify that the field value should be greater than or equal to the specified numeric value.
    */
    public static final String GREATER_THAN_OR_EQUAL = "geq";

    /**
    * Specify that the field value should be less than the specified numeric value.
    */
    public static final String LESS_THAN = "lt";

    /**
    * Specify that the field value should be less than or equal to the specified numeric value.
    */
    public static final String LESS_THAN_OR_EQUAL = "leq";

    /**
    * Specify that the field value should be like the specified value.
    */
    public static final String LIKE = "lik";

    /**
    * Specify that the field value should be not like the specified value.
    */
    public static final String NOT_LIKE = "nlk";

    /**
    * Specify that the field should contain NULL values.
    */
    public static final String NULL = "null";

    /**
    * Specify that the field should not contain NULL values.
    */
    public static final String NOT_NULL = "nnull";

    /**
    * Specify that the field values must be one of those in the given range.
    */
    public static final String IN = "in";

    /**
    * Specify that the field values must not be one of those in the given range.
    */
    public static final String NOT_IN = "nin";

    /**
    * Specify that the field value should be True. Non zero implies True.
    */
    public static final String IS_TRUE = "isT";

    /**
    * Specify that the field value should be False. Zero implies False.
    */
    public static final String IS_FALSE = "isF";
    
    /**
    * Specify that the field value must match one of those in the given character list.
    */
    public static final String CHAR_IN = "cin";

    /**
    * Specify that the field value must not match any of those in the given character list.
    */
    public static final String CHAR_NOT_IN = "cnin";

    /**
    * Specify that the field value must be equal to the specified character value.
    */
    public static final String CHAR_EQUAL = "ceq";

    /**
    * Specify that the field value must not be equal to the specified character value.
    */
    public static final String CHAR_NOT_EQUAL = "cneq";
    
}
