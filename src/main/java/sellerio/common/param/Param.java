package sellerio.common.param;

import java.util.Vector;

import sellerio.common.formula.Formula;
import sellerio.common.util.IQueryFileInfo;
import sellerio.reportdesigner.report.Report;

/**
 * Allows access of parameters across report families.
 */
public interface Param {

   /**
    * Parent name used for main-report parameters; subreport parameters use "Sub_Report_" followed
    * by the report position.
    */
   public static final String ROOT_REPORT = "Main_Report";

   /**
    * The name of the parameter. 
    */
   public String name();
   
   /**
    * The parent report of this QueryParam.
    */
   public String parent();

   /**
    * Prompt name shown to the user, which can differ from name().
    */
   public String getPromptName();
   public void setPromptName(String promptName);
   
   /**
    * True for a formula parameter rather than a query parameter; OrderedParameterSet lookups match
    * on this flag as well as on parent and name.
    */
   public boolean isFormulaParam();

   public boolean isCustomDateFormat();
   
   public String getDateFormat();

   /**
    * Mapping flag for tying a parameter to a table column; see isUnmapped for the opposite sense.
    */
   public boolean isMapToColumn();
   public void setMapToColumn(boolean mapToColumn);

   public String getTableName();
   public void setTableName(String tableName);

   public String getColumnName();
   public void setColumnName(String columnName);

   /**
    * SQL type code for the parameter value.
    */
   public int getSqlType();
   public void setSqlType(int sqlType);

   /**
    * Indicates whether this parameter can contain multiple values or not.
    */
   public boolean multiValue();
   
   /**
    * Returns the parameter value.
    */
   public Object getValue();
   
   /**
    * Returns the parameter values as a vector.
    */
   public Vector getValues();
   
   /**
    * Sets the parameter values.
    */
   public void setValue(Object value);
   public void setValues(Vector values);
   
   public Object getDefaultValue();
   public void setDefaultValue(Object defaultValue);

   /**
    * Formula for the default value, as an alternative to a fixed default.
    */
   public Formula getDefaultValueVariable();
   public void setDefaultValueVariable(Formula defaultValueVariable);

   public Formula getValueVariable();
   public void setValueVariable(Formula valueVariable);

   /**
    * Returns the list of 'selection' choices or null.
    * The choices might be values or 'names' depending on the parameter.
    */
   public Vector getSelectionChoices();
   
   /**
    * Optional SQL select that return distinct values of a column as options for this parameter.
    */
   public String getSqlSelect();
   public void setSqlSelect(String sqlSelect);
   
   /**
    * The default SQL for a Distinct Parameter.
    */
   public String getDefaultSql();
   public void setDefaultSql(String defaultSql);
   
   /**
    * Query file info and report tie the parameter to the report it belongs to; MergeParameters
    * sets both when it builds each parameter.
    */
   public IQueryFileInfo getQueryFileInfo(); 
   public void setQueryFileInfo(IQueryFileInfo queryFileInfo); 

   public Report getReport(); 
   public void setReport(Report report); 
   

   
   /**
    * Returns true if this param is *not* tied to a column.
    */
   public boolean isUnmapped();
   
}
