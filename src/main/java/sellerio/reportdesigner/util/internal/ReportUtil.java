/*
 * Adapts parameter, query-file and database descriptors from the common package to the report
 * designer's interfaces, mostly by wrapping them in the nested C classes, which forward each call
 * to the wrapped object. The cast overloads choose the wrapper. The query-file wrappers run each
 * parameter they take from a common-package source back through cast, so multi-value entries get
 * the multi-value wrapper. The remaining statics compare a master parameter set with a security
 * set, convert string values to typed objects for an SQL type, and apply border or background
 * changes to report elements by kind.
 */
package sellerio.reportdesigner.util.internal;

import java.awt.Color;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.common.formula.Formula;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.ICustomParameterDateFormat;
import sellerio.reportdesigner.util.IDatabaseInfo;
import sellerio.reportdesigner.util.IJNDIDatabaseInfo;
import sellerio.reportdesigner.util.IQbQueryFileInfo;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IQueryInParam;
import sellerio.reportdesigner.util.IQueryParamValuesProvider;

public class ReportUtil {
	/**
	 * Reuses the object when it already implements the designer interface; otherwise wraps it, so
	 * every call on the result reaches the original object.
	 */
	public static IQueryFileInfo cast(sellerio.common.util.IQueryFileInfo dbInfo) {
		if (dbInfo instanceof IQueryFileInfo) 
			return (IQueryFileInfo)dbInfo;
		return new CQueryFileInfo(dbInfo);
	}

	/**
	 * Same as cast for query files, but yields the variant that can also return parameters grouped
	 * in prompt order.
	 */
	public static IQbQueryFileInfo cast2(sellerio.common.util.IQueryFileInfo dbInfo) {
		if (dbInfo instanceof IQbQueryFileInfo) 
			return (IQbQueryFileInfo)dbInfo;
		return new CQbQueryFileInfo(dbInfo);
	}
	
	/**
	 * Always wraps, even when the argument already implements the designer interface; the plain
	 * getters read from the given object and isUseJNDIDataSource reports false.
	 */
	public static IDatabaseInfo cast(sellerio.common.util.IDatabaseInfo dbInfo) {
		return new CDatabaseInfo(dbInfo);
	}
	
	/**
	 * Wraps through the JNDI constructor, so isUseJNDIDataSource reports true and the JNDI getters
	 * have a backing object.
	 */
	public static IJNDIDatabaseInfo cast(sellerio.common.util.IJNDIDatabaseInfo jndiInfo) {
		return new CDatabaseInfo(jndiInfo);
	}	
	
    /**
     * Multi-value parameters get a wrapper that also exposes getValues and setValues; every other
     * parameter gets the single-value wrapper.
     */
    public static IQueryInParam cast(sellerio.common.util.IQueryInParam dbInfo) {
		if (dbInfo instanceof IQueryMultiValueInParam) 
			return new CQueryMultiValueInParam((IQueryMultiValueInParam)dbInfo);
    	return new CQueryInParam(dbInfo);
    }

    /**
     * Returns null for anything that is not a common-package query file, including null itself,
     * since instanceof is false for null.
     */
    public static IQueryInParam[] getInParam(Object obj) {
    	if (obj instanceof sellerio.common.util.IQueryFileInfo) {
    		return cast((sellerio.common.util.IQueryFileInfo)obj).getInParam();
    	}
    	return null;
    }
   
    /**
     * Parameters grouped by prompt, resolved through the Qb wrapper; null when obj is not a query
     * file.
     */
    public static IQueryInParam[][] getParamInSequence(Object obj) {
    	if (obj instanceof sellerio.common.util.IQueryFileInfo) {
    		return cast2((sellerio.common.util.IQueryFileInfo)obj).getParameterInPromptSequence();
    	}
    	return (IQueryInParam[][]) null;
    }
 
    /**
     * Walks both arrays by position, so securityParams must be at least as long as masterParams
     * and entry i of each must describe the same parameter; when master entry i is multi-value,
     * security entry i is cast to the multi-value type too. A parameter counts as unselected when
     * its security-side value or value list is null. Example: master [A, B] with security values
     * [null, "x"] gives [A], and with resetMasterParams B's value becomes "x". Either input null
     * returns masterParams unchanged.
     */
    public static sellerio.common.util.IQueryInParam[] getUnSelectedParams(sellerio.common.util.IQueryInParam[] masterParams, 
    				sellerio.common.util.IQueryInParam[] securityParams, boolean resetMasterParams) {
    	if (masterParams==null || securityParams==null) 
    		return masterParams;
    	Vector<sellerio.common.util.IQueryInParam> unselectedParameters = new Vector<sellerio.common.util.IQueryInParam>();
    	boolean different = false;
    	for (int i=0; i < masterParams.length; i++) {
    		if (masterParams[i] instanceof IQueryMultiValueInParam) {
    			Object sourceObj = ((IQueryMultiValueInParam)securityParams[i]).getValues();
    			if (!different) {
    				Object destObj = ((IQueryMultiValueInParam)masterParams[i]).getValues();
    				if (sourceObj!=null && destObj!=null) {
    					if (!sourceObj.equals(destObj)) 
    						different = true;
    				} else {
    					if (sourceObj!=null || destObj!=null) 
    						different = true;
    				}
    			}
    			// The master entry is collected, so queryParamIsNotSelected finds it when given
    			// that same master entry.
    			if (sourceObj==null) {
    				unselectedParameters.addElement(masterParams[i]);
    			}
    			// Only non-null security values are copied into the master, so an unselected
    			// master parameter keeps its current value.
    			if (resetMasterParams && sourceObj!=null) {
    				((IQueryMultiValueInParam)masterParams[i]).setValues((Vector)sourceObj);
    			}
    		} else {
    			Object sourceObj = securityParams[i].getValue();
    			if (!different) {
    				Object destObj = masterParams[i].getValue();
    				if (sourceObj!=null && destObj!=null) {
    					if (!sourceObj.equals(destObj)) 
    						different = true;
    				} else {
    					if (sourceObj!=null || destObj!=null) 
    						different = true;
    				}
    			}
    			if (sourceObj==null) {
    				unselectedParameters.addElement(masterParams[i]);
    			}
    			if (resetMasterParams && sourceObj!=null) {
    				masterParams[i].setValue(sourceObj);
    			}
    		}
    	}
    	// An empty result is returned as null rather than as a zero-length array.
    	if (unselectedParameters.size()>0) {
	    	sellerio.common.util.IQueryInParam[] unselectedParams = new sellerio.common.util.IQueryInParam[unselectedParameters.size()];
	    	for (int i=0; i < unselectedParams.length; i++) 
	    		unselectedParams[i] = unselectedParameters.elementAt(i);
	    	return unselectedParams;
    	} else {
    		return null;
    	}
    }

    /**
     * Matching relies on the parameter class's equals; a null list means nothing is unselected and
     * yields false.
     */
    public static  boolean queryParamIsNotSelected(sellerio.common.util.IQueryInParam param, sellerio.common.util.IQueryInParam[] unselectedParams) {
    	if (unselectedParams==null)
    		return false;
    	for (sellerio.common.util.IQueryInParam unselectedParam : unselectedParams) {
			if (param.equals(unselectedParam))
				return true;
		}
    	return false;
    }

    /**
     * Forwards database getters and JNDI getters to whichever object its constructor received;
     * only that side has a backing object, and isUseJNDIDataSource tells which one it is.
     */
    public static class CDatabaseInfo implements IDatabaseInfo, IJNDIDatabaseInfo {
    	sellerio.common.util.IDatabaseInfo dbInfo;
    	sellerio.common.util.IJNDIDatabaseInfo jndiInfo;
    	
    	boolean isUseJNDIDataSource = false;
    	
    	public CDatabaseInfo(sellerio.common.util.IDatabaseInfo dbInfo) {
    		this.dbInfo = dbInfo;
    	}
    	
    	public CDatabaseInfo(sellerio.common.util.IJNDIDatabaseInfo jndiInfo) {
    		this.jndiInfo = jndiInfo;
    		isUseJNDIDataSource = true;
    	}
    	
		public String getURLString() {
			return dbInfo.getURLString();
		}
		public String getDriverName() {
			return dbInfo.getDriverName();
		}
		public String getUserID() {
			return dbInfo.getUserID();
		}
		public String getPassword() {
			return dbInfo.getPassword();
		}
		public Connection getConnection() {
			return dbInfo.getConnection();
		}
		public String getQuery() {
			return dbInfo.getQuery();
		}

		public String getJNDIName() {
			return jndiInfo.getJNDIName();
		}
		public Hashtable getEnvProperties() {
			return jndiInfo.getEnvProperties();
		}
		public boolean isUseJNDIDataSource() {
			return isUseJNDIDataSource;
		}
		
		/**
		 * Delegates to the same call as getConnection, so both methods return what the wrapped
		 * object's getConnection returns.
		 */
		public Connection openConnection() {
			return dbInfo.getConnection();
		}		
    }

    /**
     * Wraps a single-value parameter and forwards each standard accessor to it unchanged.
     */
    public static class CQueryInParam implements IQueryInParam, IQueryParamValuesProvider, ICustomParameterDateFormat {
    	sellerio.common.util.IQueryInParam dbInfo;
    	
    	public CQueryInParam(sellerio.common.util.IQueryInParam dbInfo) {
    		this.dbInfo = dbInfo;
    	}

		public String getParamName() {
			return dbInfo.getParamName();
		}
		public String getPromptName() {
			return dbInfo.getPromptName();
		}
		public void setPromptName(String promptName) {
			dbInfo.setPromptName(promptName);
		}
		public boolean isMapToColumn() {
			return dbInfo.isMapToColumn();
		}
		public void setMapToColumn(boolean mapToColumn) {
			dbInfo.setMapToColumn(mapToColumn);
		}
		public String getTableName() {
			return dbInfo.getTableName();
		}
		public void setTableName(String tableName) {
			dbInfo.setTableName(tableName);
		}
		public String getColumnName() {
			return dbInfo.getColumnName();
		}
		public void setColumnName(String columnName) {
			dbInfo.setColumnName(columnName);
		}
		public int getSqlType() {
			return dbInfo.getSqlType();
		}
		public void setSqlType(int sqlType) {
			dbInfo.setSqlType(sqlType);
		}
		public Object getDefaultValue() {
			return dbInfo.getDefaultValue();
		}
		public void setDefaultValue(Object defaultValue) {
			dbInfo.setDefaultValue(defaultValue);
		}
		public Object getValue() {
			return dbInfo.getValue();
		}
		public void setValue(Object value) {
			dbInfo.setValue(value);
		}
	    /**
	     * The SQL select and default SQL accessors act only when the wrapped object is a concrete
	     * QueryInParam; for any other type the setters do nothing and the getters return null.
	     */
	    public void setSqlSelect(String value) {
	    	if (dbInfo instanceof QueryInParam) {
	    		((QueryInParam)dbInfo).setSqlSelect(value);
	    	}
	    }
	    public String getSqlSelect() {
	    	if (dbInfo instanceof QueryInParam) {
	    		return ((QueryInParam)dbInfo).getSqlSelect();
	    	}
	    	return null;
	    }
	    public void setDefaultSql(String value) {
	    	if (dbInfo instanceof QueryInParam) {
	    		((QueryInParam)dbInfo).setDefaultSql(value);
	    	}
	    }
	    public String getDefaultSql() {
	    	if (dbInfo instanceof QueryInParam) {
	    		return ((QueryInParam)dbInfo).getDefaultSql();
	    	}
	    	return null;
	    }
	    /**
	     * Selection choices and date format likewise come from the wrapped object only when it
	     * implements the matching common-package interface, otherwise null.
	     */
	    public Vector getSelectionChoices() {
	    	if (dbInfo instanceof sellerio.common.util.IQueryParamValuesProvider) {
	    		return ((sellerio.common.util.IQueryParamValuesProvider)dbInfo).getSelectionChoices();
	    	}
	    	return null;
	    }
		public String getDateFormat() {
			if (dbInfo instanceof sellerio.common.util.ICustomParameterDateFormat) {
				return ((sellerio.common.util.ICustomParameterDateFormat)dbInfo).getDateFormat();
			}
			return null;
		}

		/**
		 * Gives back the wrapped object, so callers can reach the common-package parameter behind
		 * the designer view.
		 */
		public sellerio.common.util.IQueryInParam getQueryInParam() {
			return dbInfo;
		}
			    
    }

    /**
     * Multi-value counterpart of CQueryInParam; default SQL and the value list are forwarded
     * directly because the wrapped multi-value interface declares them.
     */
    public static class CQueryMultiValueInParam implements sellerio.reportdesigner.util.IQueryMultiValueInParam, IQueryParamValuesProvider, ICustomParameterDateFormat {
    	IQueryMultiValueInParam dbInfo;
    	
    	public CQueryMultiValueInParam(IQueryMultiValueInParam dbInfo) {
    		this.dbInfo = dbInfo;
    	}

		public String getParamName() {
			return dbInfo.getParamName();
		}
		public String getPromptName() {
			return dbInfo.getPromptName();
		}
		public void setPromptName(String promptName) {
			dbInfo.setPromptName(promptName);
		}
		public boolean isMapToColumn() {
			return dbInfo.isMapToColumn();
		}
		public void setMapToColumn(boolean mapToColumn) {
			dbInfo.setMapToColumn(mapToColumn);
		}
		public String getTableName() {
			return dbInfo.getTableName();
		}
		public void setTableName(String tableName) {
			dbInfo.setTableName(tableName);
		}
		public String getColumnName() {
			return dbInfo.getColumnName();
		}
		public void setColumnName(String columnName) {
			dbInfo.setColumnName(columnName);
		}
		public int getSqlType() {
			return dbInfo.getSqlType();
		}
		public void setSqlType(int sqlType) {
			dbInfo.setSqlType(sqlType);
		}
		public Object getDefaultValue() {
			return dbInfo.getDefaultValue();
		}
		public void setDefaultValue(Object defaultValue) {
			dbInfo.setDefaultValue(defaultValue);
		}
		public Object getValue() {
			return dbInfo.getValue();
		}
		public void setValue(Object value) {
			dbInfo.setValue(value);
		}
	    public String getDefaultSql() {
	    	return dbInfo.getDefaultSql();
	    }
	    public void setDefaultSql(String defaultSql) {
	    	dbInfo.setDefaultSql(defaultSql);
	    }
    	public Vector getValues() {
    		return dbInfo.getValues();
    	}
    	public void setValues(Vector vs) {
    		dbInfo.setValues(vs);
    	}
	    public Vector getSelectionChoices() {
	    	if (dbInfo instanceof sellerio.common.util.IQueryParamValuesProvider) {
	    		return ((sellerio.common.util.IQueryParamValuesProvider)dbInfo).getSelectionChoices();
	    	}
	    	return null;
	    }
		public String getDateFormat() {
			if (dbInfo instanceof sellerio.common.util.ICustomParameterDateFormat) {
				return ((sellerio.common.util.ICustomParameterDateFormat)dbInfo).getDateFormat();
			}
			return null;
		}

		public IQueryMultiValueInParam getQueryInParam() {
			return dbInfo;
		}
			    
    }

    public static class CQueryFileInfo extends CDatabaseInfo implements IQueryFileInfo {
    	/**
    	 * Hides the inherited field of the same name with a query-file-typed reference; methods
    	 * here and in CQbQueryFileInfo read this one.
    	 */
    	sellerio.common.util.IQueryFileInfo dbInfo;
    	
    	public CQueryFileInfo(sellerio.common.util.IQueryFileInfo dbInfo) {
    		super(dbInfo);
    		this.dbInfo = dbInfo;
    	}
    	
		public IQueryInParam[] getInParam() {
    		sellerio.common.util.IQueryInParam[] oparam = null;
    		// Checks run in order and the first match wins; a descriptor already implementing the
    		// designer interface returns its own array without rewrapping.
    		if (dbInfo instanceof IQueryFileInfo) {
    			return ((IQueryFileInfo)dbInfo).getInParam();
    		} else if (dbInfo instanceof QueryXMLFileInfo) {
    			oparam = ((QueryXMLFileInfo)dbInfo).getInParam();
    		} else if (dbInfo instanceof sellerio.util.IQueryFileInfo) {
    			oparam = ((sellerio.util.IQueryFileInfo)dbInfo).getInParam();
    		} else if (dbInfo instanceof QueryFileInfo) {
    			oparam = ((QueryFileInfo)dbInfo).getInParam();
    		}
    		if (oparam==null)
    			return null;
    		// Each element goes through ReportUtil.cast, so multi-value entries come out as
    		// CQueryMultiValueInParam; a source with no array, or of none of the listed types,
    		// gives null.
    		IQueryInParam[] param = new IQueryInParam[oparam.length];
    		for (int i=0; i < oparam.length; i++) 
    			param[i] = ReportUtil.cast(oparam[i]);
    		return param;
    	}
		
		/**
		 * Of the listed source types only a concrete QueryFileInfo supplies a grid here; every
		 * other branch leaves the result null.
		 */
		public IQueryInParam[][] getParamInSequence() {
    		sellerio.common.util.IQueryInParam[][] oparam = (sellerio.common.util.IQueryInParam[][]) null;
    		if (dbInfo instanceof IQueryFileInfo) {
    			return (IQueryInParam[][]) null;
    		} else if (dbInfo instanceof QueryXMLFileInfo) {
    			oparam = (sellerio.common.util.IQueryInParam[][]) null;
    		} else if (dbInfo instanceof sellerio.util.IQueryFileInfo) {
    			oparam = (sellerio.common.util.IQueryInParam[][]) null;
    		} else if (dbInfo instanceof QueryFileInfo) {
    			oparam = ((QueryFileInfo)dbInfo).getParameterInPromptSequence();
    		}
    		if (oparam==null)
    			return (IQueryInParam[][]) null;
    		// rows are at least as wide as the first row of the sequence
    		int len = oparam.length;
    		// With an empty first row, len falls back to the row count. A row longer than that
    		// width gets its own width, and each row is walked to its own length.
    		if (oparam.length>0 && oparam[0]!=null && oparam[0].length>0) 
    			len = oparam[0].length;
    		// Example: row lengths [2, 3, 0] give len 2; row 0 keeps width 2, row 1 is replaced by
    		// a width-3 row, and row 2 stays width 2 filled with null. Null source rows and null
    		// cells stay null in the result.
    		IQueryInParam[][] param = new IQueryInParam[oparam.length][len];
    		for (int i=0; i < oparam.length; i++) {
    			if (oparam[i]!=null && oparam[i].length > len)
    				param[i] = new IQueryInParam[oparam[i].length];
    	    	for (int j=0; oparam[i]!=null && j < oparam[i].length; j++) {
    	    		if (oparam[i][j] != null)
    	    			param[i][j] = ReportUtil.cast(oparam[i][j]);
    	    	}
    		}
    		return param;
    	}
    }
 
    /**
     * Query-file wrapper whose prompt-sequence lookup reads the grid from each listed source type,
     * where the parent's getParamInSequence reads it only from QueryFileInfo.
     */
    public static class CQbQueryFileInfo extends CQueryFileInfo implements IQbQueryFileInfo {
    	
		public CQbQueryFileInfo(sellerio.common.util.IQueryFileInfo dbInfo) {
			super(dbInfo);
		}

		public IQueryInParam[][] getParameterInPromptSequence() {
    		sellerio.common.util.IQueryInParam[][] oparam = (sellerio.common.util.IQueryInParam[][]) null;
    		// Tested first, so an object already in designer form is returned unchanged instead of
    		// being wrapped again.
    		if (dbInfo instanceof IQbQueryFileInfo) {
    			return ((IQbQueryFileInfo)dbInfo).getParameterInPromptSequence();
    		} else if (dbInfo instanceof QueryXMLFileInfo) {
    			oparam = ((QueryXMLFileInfo)dbInfo).getParameterInPromptSequence();
    		} else if (dbInfo instanceof sellerio.util.IQbQueryFileInfo) {
    			oparam = ((sellerio.util.IQbQueryFileInfo)dbInfo).getParameterInPromptSequence();
    		} else if (dbInfo instanceof QueryFileInfo) {
    			oparam = ((QueryFileInfo)dbInfo).getParameterInPromptSequence();
    		}
    		if (oparam==null)
    			return (IQueryInParam[][]) null;
    		int len = oparam.length;
    		// As in getParamInSequence, an empty outer array yields an empty result. Each row is
    		// walked to its own length, and a row longer than the first gets its own width.
    		if (oparam.length>0 && oparam[0]!=null && oparam[0].length>0) 
    			len = oparam[0].length;
    		IQueryInParam[][] param = new IQueryInParam[oparam.length][len];
    		for (int i=0; i < oparam.length; i++) {
    			// Rows are read here without a null check, so every row of the source grid must be
    			// non-null.
    			if (oparam[i].length > len)
    				param[i] = new IQueryInParam[oparam[i].length];
    	    	for (int j=0; j < oparam[i].length; j++) {
    	    		if (oparam[i][j] != null)
    	    			param[i][j] = ReportUtil.cast(oparam[i][j]);
    	    	}
    		}
    		return param;
		}
		
    } 
 
    /**
     * String arrays pass as Object arrays, and the date format is passed as null.
     */
    public static Vector<Object> getMultiValueObject(int sqlType, String[] strValues) {
    	return getMultiValueObject(sqlType, strValues, null);
    }
    
    /**
     * Converts each entry with getValueObject, keeping input order and size; a failed conversion
     * leaves null at that position. strValues must not be null, since the for-each loop
     * dereferences it.
     */
    public static Vector<Object> getMultiValueObject(int sqlType, Object[] strValues, String dateFormat) {
    	Vector<Object> valueObjects = new Vector<Object>();
    	for (Object strValue : strValues) {
    		valueObjects.addElement(getValueObject(sqlType, strValue, dateFormat));
    	}
    	return valueObjects;
    }
    
    public static Object getValueObject(int sqlType, Object strValue) {
    	return getValueObject(sqlType, strValue, null);
    }
    
    /**
     * Values already matching the SQL type are returned as they are. Otherwise the value's text is
     * parsed as the mapped type; when that throws for a date or time type and the value is a
     * String other than "NULL", it is evaluated as a Formula instead. Any remaining failure prints
     * its stack trace and returns null, as does a null value that match rejects, because toString
     * then throws inside the try.
     */
    public static Object getValueObject(int sqlType, Object strValue, String dateFormat) {
    	if (DataType.match(sqlType, strValue))
    		return strValue;
		Object obj = null;
    	int mapType = DataType.mapType(sqlType);
    	try {
			obj = sellerio.common.util.internal.DataType.createObject(strValue.toString(), mapType, dateFormat);
		} catch (Exception e) {
			if (DataType.isDateTime(mapType) && strValue instanceof String && !strValue.equals("NULL")) {
				try {
					Formula formula = new Formula(null, (String)strValue);
					obj = formula.getValue();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			} else {
				e.printStackTrace();
			}
		}
		return obj;    	
    }
    
	/**
	 * Table-of-contents elements are never changed. With forLine only ReportLine elements get the
	 * uniform thickness; without it only non-line elements get the thickness on the given side, so
	 * each call touches a single kind of element.
	 */
	public static void setBorderThickness(ReportElement elt, int thickness, boolean forLine, BorderSide borderSide) {
		if (elt instanceof TableOfContents) {
			return;
		}
		if (forLine) {
			if (elt instanceof ReportLine)
				elt.setBorderThickness(thickness);
		} else if (!(elt instanceof ReportLine)) {
			elt.setBorderThickness(thickness, borderSide);
		}
	}

	/**
	 * Same split by kind as setBorderThickness, but table-of-contents elements are not excluded
	 * here.
	 */
	public static void setBgColor(ReportElement elt, Color bgColor, boolean forLine) {
		if (forLine) {
			if (elt instanceof ReportLine)
				elt.setBgColor(bgColor);
		} else if (!(elt instanceof ReportLine)) {
			elt.setBgColor(bgColor);
		}
	}

}
