/*
 * Holds the strings and values that describe a method call on a bean looked up by name: the JNDI
 * name, the home and remote names, the method name, its argument values and an optional
 * environment table. The five-argument constructor leaves the environment null. Getters and
 * setters pass the stored array and table through as they are, so changes made through them are
 * shared.
 */
package sellerio.common.util.internal;

import java.util.Hashtable;

public class EJBInfo
{
    private String jndiName, homeName, remoteName;
    private String selectedMethodName;
    private Object[] selectedMethodParamVal;
    private Hashtable<String, String> environment = null;
    public static final int VERSION = 2;
	
	public EJBInfo(String jndiName, String homeName, String remoteName, String selectedMethodName, Object[] selectedMethodParamVal)
	{
		this(jndiName, homeName, remoteName, selectedMethodName, selectedMethodParamVal, null);
	}
	
	public EJBInfo(String jndiName, String homeName, String remoteName, String selectedMethodName, Object[] selectedMethodParamVal, Hashtable<String, String> environment)
	{
		this.jndiName = jndiName;
		this.homeName = homeName;
		this.remoteName = remoteName;
		this.selectedMethodName = selectedMethodName;
		this.selectedMethodParamVal = selectedMethodParamVal;
		this.environment = environment;
	}
	
    public String getJNDIName() {
        return jndiName;
    }
    
    public String getHomeName() {
        return homeName;
    }
    
    public String getRemoteName() {
        return remoteName;
    }
    
    public String getSelectedMethodName() {
        return selectedMethodName;
    } 
    
    public Object[] getSelectedMethodParamVal() {
        return selectedMethodParamVal;
    } 
    
    public Hashtable<String, String> getEnvironment() {
        return environment;
    } 
        
	public void setJNDIName(String jndiName)
	{
		this.jndiName = jndiName;
	}
	
    public void setHomeName(String homeName) {
        this.homeName = homeName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    } 

	public void setSelectedMethodName(String selectedMethodName)
	{
		this.selectedMethodName = selectedMethodName;
	}
	
	public void setSelectedMethodParamVal(Object[] selectedMethodParamVal)
	{
		this.selectedMethodParamVal = selectedMethodParamVal;
	}
	
    /**
     * Takes a raw Hashtable, so its keys and values are stored without a compile-time check that
     * they are strings.
     */
    public void setEnvironment(Hashtable properties) {
        this.environment = properties;
    }
}
