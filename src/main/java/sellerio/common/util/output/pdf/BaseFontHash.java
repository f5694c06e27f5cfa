package sellerio.common.util.output.pdf;

import java.util.Hashtable;

/**
 * The base fonts already made for AWT fonts, by the font mapper and the PDF report.
 */
public class BaseFontHash
{
    /**
     * Base fonts for fonts without CJK support; uHash holds the CJK ones.
     */
    Hashtable<Object,Object> hash;
	Hashtable<Object,Object> uHash;

    public BaseFontHash()
    {
    	this.uHash = new Hashtable<Object,Object>(10);
    	this.hash = new Hashtable<Object,Object>(10);
    }
    
    /**
     * CJK and non-CJK fonts are kept in separate tables, so the same key can map to a
     * different base font in each.
     */
    public Object put(Object key, Object value, boolean supportsCJK)
    {
    	if(supportsCJK)
    	{
    		// Returns the value the key had before in that table, or null.
    		return this.uHash.put(key, value);
    	}
    	else
    	{
    		return this.hash.put(key, value);
    	}
    }
    
    public Object get(Object key, boolean supportsCJK)
    {
    	if(supportsCJK)
    	{
    		return this.uHash.get(key);
    	}
    	else
    	{
    		return this.hash.get(key);
    	}
    }
}
