package sellerio.dashboard3.api;

import java.util.Vector;

/**
 * This class contains parameter info used by
 * parameters ribbon. It includes the parameter name.
 * 
 * All paths to the templates that accept this parameter are specified in the vector.
 */
public class ParamInfo {
    /**
     * The parameter name
     */
	private String paramName;
	
	/**
	 * File paths for all templates to which the parameter is set.
	 */
    private Vector filePaths;
    
    /**
   	 * For each item in filePaths, the param name of the parameter for that template file
   	 * Index needs to match with the corresponding one in filePaths.
   	 */
    private Vector paramNameForTemplate;
    
    /**
     *  Default value
     */
    private Object defaultValue; 
    
    /**
     * Data type of the param
     */
    private int dataType;
    
    /**
     * Distinct values 
     */
    private Vector distinctValues;
    
    /**
     * Flag indicating if the param is a common parameter among multiple visualization items in dashboard
     */
    private boolean isSharedParam;
    
    /**
     * Constructor
     */
    public ParamInfo() {
		super();
	}

    /**
     * Constructor
     */
	public ParamInfo(String paramName, Vector templatePaths, Vector templateParamNames, Object defaultValue, int dataType, boolean isShared) {
		// The vectors are stored as given, not copied. They must be the same length, with entry i
		// of each describing one template.
		this.paramName = paramName;
		this.filePaths = templatePaths;
		this.paramNameForTemplate = templateParamNames;
		this.defaultValue = defaultValue;
		this.dataType = dataType;
		this.isSharedParam = isShared;
	}
    
	/**
   	 * Add a new item in parameter info
   	 */
	public void addTemplatePath(String templatePath, String templateParamName) {
		// Both vectors are created together so they stay index-aligned. This relies on
		// paramNameForTemplate being null whenever filePaths is.
		if (this.filePaths == null) {
			this.filePaths = new Vector();
			this.paramNameForTemplate = new Vector();
		}
		// Duplicates are not checked; a repeated path is added again, and lookups and removal find
		// the first entry.
		this.filePaths.add(templatePath);
		this.paramNameForTemplate.add(templateParamName);
	}
	
	/**
	 * Delete the templatePath(key) + value
	 */
	public void removeTemplatePath(String templatePath) {
		if (this.filePaths == null)
			return;
		// Only the first match is removed, at the same index from both vectors to keep them
		// aligned.
		for (int i = 0; i < this.filePaths.size(); i++) {
			if (templatePath.equals(this.filePaths.elementAt(i))) {
				this.filePaths.remove(i);
				this.paramNameForTemplate.remove(i);
				break;
			}
		}
	}
	
	/**
   	 * Return the param name of the parameter for the given template file
   	 */
	public String getParamNameFor(String templatePath) {
		if (this.filePaths == null)
			return null;
		String pName = null;
		// Returns null when no paths exist or the path is absent. templatePath must not be null.
		for (int i = 0; i < this.filePaths.size(); i++) {
			if (templatePath.equals(this.filePaths.elementAt(i))) {
				pName = (String)this.paramNameForTemplate.elementAt(i);
				break;
			}			
		}
		return pName;
	}
	
	/**
	 * toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(); 
		buf.append("paramName: " + paramName + "\n");
		buf.append("isSharedParam: " + this.isSharedParam + "\n");
		buf.append("dataType: " + this.dataType + "\n");
		buf.append("defaultValue: " + this.defaultValue + "\n");
		buf.append("templatePath and parameter name:\n");
		// paramNameForTemplate needs at least as many entries as filePaths.
		for (int i = 0; filePaths != null && i < filePaths.size(); i++) {
			String path = (String)filePaths.elementAt(i);
			String templateParamName = (String)paramNameForTemplate.elementAt(i);  
			buf.append("\tpath: " + path + "\n");
			buf.append("\ttemplate parameter name: " + templateParamName + "\n");
		}
		return buf.toString();
	}
	
    // Setters & Getters
    public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public Vector getFilePaths() {
		return filePaths;
	}

	/**
	 * Replacing filePaths without paramNameForTemplate can break the index alignment the lookups
	 * rely on.
	 */
	public void setFilePaths(Vector filePaths) {
		this.filePaths = filePaths;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

    /**
     * @return the distinctValues
     */
    public Vector getDistinctValues() {
        return distinctValues;
    }

    /**
     * @param distinctValues the distinctValues to set
     */
    public void setDistinctValues(Vector distinctValues) {
        this.distinctValues = distinctValues;
    }

    /**
     * Return isSharedParam
     */
    public boolean isSharedParam() {
        return isSharedParam;
    }

    /**
     * Set value for isSharedParam
     */
    public void setSharedParam(boolean isSharedParam) {
        this.isSharedParam = isSharedParam;
    }

	public Vector getParamNameForTemplate() {
		return paramNameForTemplate;
	}

	public void setParamNameForTemplate(Vector paramNameForTemplate) {
		this.paramNameForTemplate = paramNameForTemplate;
	}
		
} // Class Ends
