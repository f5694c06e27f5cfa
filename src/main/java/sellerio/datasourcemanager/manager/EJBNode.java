package sellerio.datasourcemanager.manager;

import java.util.Hashtable;

/**
 * An EJB node.
 */
public class EJBNode extends DefaultDataSourceNode {
    String jndiName;
    String homeName;
    String remoteName;
    String[] methods = null;
    /**
     * The three tables are keyed by method name and hold a Class[] of parameter types, a return
     * Class and an Object[] of input values.
     */
    Hashtable paramTable = null;
    Hashtable retTable = null;
    Hashtable valueTable = null;
    String selectedMethod = null;
	Hashtable environment = null;


    public EJBNode(String s){
        super(s);
    }

    /**
     * Gets the EJB name
     */
    public String getName(){
        return (String) getUserObject();
    }

    /**
     * Sets the EJB name
     */
    public void setName(String s){
        setUserObject(s);
    }

    /**
     * Gets the JNDI name
     */
    public String getJNDIName(){
        return jndiName;
    }

    /**
     * Sets the JNDI name
     */
    public void setJNDIName(String s){
        jndiName = s;
    }

    /**
     * Gets the home name
     */
    public String getHomeName(){
        return homeName;
    }

    /**
     * Sets the home name
     */
    public void setHomeName(String s){
        homeName = s;
    }

    /**
     * Gets the remote name
     */
    public String getRemoteName(){
        return remoteName;
    }

    /**
     * Sets the remote name
     */
    public void setRemoteName(String s){
        remoteName = s;
    }

    public String getSelectedMethod(){
        return selectedMethod;
    }

    public void setSelectedMethod(String s){
        selectedMethod = s;
    }

    /**
     * Gets the methods
     */
    public String[] getMethods(){
        return methods;
    }

    /**
     * Sets the methods
     */
    public void setMethods(String[] table){
        methods = table;
    }

    /**
     * Gets the count of methods
     */
    public int getMethodCount(){
        if(methods != null) return methods.length;
        else return 0;
    }

    /**
     * Get the method name corresponding to the index
     * @param index The index position
     */
    public String getMethod(int index){
        // An index past the end, or a null methods array, gives null. A negative index throws
        // ArrayIndexOutOfBoundsException.
        if(methods != null && methods.length > index)
            return methods[index];
        else
            return null;
    }

    /**
     * Gets the class type of parameters corresponding to the index.
     * @param index The index position
     */
    public Class[] getParam(int index){
        // An unknown index turns into a null key, and Hashtable.containsKey(null) throws
        // NullPointerException even when paramTable is non-null.
        if(paramTable != null && paramTable.containsKey(getMethod(index)))
            return (Class[])paramTable.get(getMethod(index));
        else
            return null;
    }

    /**
     * Gets the return type corresponding to the index.
     * @param index The index position
     */
    public Class getReturnType(int index){
        // The same null-key behaviour as getParam(int) applies to an index out of range.
        if(retTable != null && retTable.containsKey(getMethod(index)))
            return (Class)retTable.get(getMethod(index));
        else
            return null;
    }

    /**
     * Gests the InputValue table corresponding to the index.
     * @param index The index position
     */
    public Object[] getInputValue(int index){
        // The same null-key behaviour as getParam(int) applies to an index out of range.
        if(valueTable != null && valueTable.containsKey(getMethod(index)))
            return (Object[])valueTable.get(getMethod(index));
        else
            return null;
    }

    /**
     * Gets the class type of parameters corresponding to the method name.
     * @param methodName The method name
     */
    public Class[] getParam(String methodName){
        // A null methodName throws NullPointerException from Hashtable.containsKey when the table
        // is non-null.
        if(paramTable != null && paramTable.containsKey(methodName))
            return (Class[])paramTable.get(methodName);
        else
            return null;
    }

    /**
     * Gets the return type corresponding to the method name.
     * @param methodName The method name
     */
    public Class getReturnType(String methodName){
        if(retTable != null && retTable.containsKey(methodName))
            return (Class)retTable.get(methodName);
        else
            return null;
    }

    /**
     * Gests the InputValue table corresponding to the method name.
     * @param methodName The method name
     */
    public Object[] getInputValue(String methodName){
        if(valueTable != null && valueTable.containsKey(methodName))
            return (Object[])valueTable.get(methodName);
        else
            return null;
    }

    /**
     * These getters return the live tables themselves, so changes made by callers show in this
     * node.
     */
    public Hashtable getParamTable(){
        return paramTable;
    }

    public Hashtable getRetTable(){
        return retTable;
    }

    public Hashtable getValueTable(){
        return valueTable;
    }

    public void setParamTable(Hashtable table){
        paramTable = table;
    }

    public void setRetTable(Hashtable table){
        retTable = table;
    }

    public void setValueTable(Hashtable table){
        valueTable = table;
    }

	/**
	 * Gets the JNDI environment properties
	 */
    public Hashtable getEnvironment(){
    	return environment;
    }

    public void setEnvironment(Hashtable environment){
		this.environment=environment;
	}

    /**
     * A null environment counts as zero entries.
     */
    public int getEnvironmentSize() {
        int size = 0;
        if (environment != null) size = environment.size(); 
		return size;
	}

    /**
     * Public constant that is not referenced in this class.
     */
    public static final int VERSION = 2;

}
