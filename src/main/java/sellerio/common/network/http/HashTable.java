/*
 * Extends Hashtable so one key can hold several values. The first value for a key is stored
 * directly, and a second add swaps it for a private Bag that keeps every value in insertion order.
 * get returns the last value added, values enumerates all of them, and count reports how many
 * there are.
 */
package sellerio.common.network.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HashTable extends Hashtable
{
	public int count (Object key)
	{
		Object obj = super.get(key);
		if (obj == null) return 0;
		if (obj instanceof Bag) return ((Bag)obj).count();
		else return 1;
	}
	
	public Object add (Object key, Object value)
	{
		Object obj = super.get(key);
		if (obj != null)
		{
			if (obj instanceof Bag)
			{
				((Bag)obj).add(value);
				return ((Bag)obj).getValue();
			}
			else
			{
				Bag b = new Bag();
				b.add(obj);
				b.add(value);
				// Returns the single value that the new Bag replaced.
				return super.put(key, b);
			}
		}
		else
		{
			return put(key, value);
		}
	}

	public Object get (Object key)
	{
		Object obj = super.get(key);
		if (obj instanceof Bag)
			return ((Bag)obj).getValue();
		else
			return obj;
	}
	
	public Enumeration values (Object key)
	{
		Object obj = super.get(key);
		if (obj instanceof Bag)
			return ((Bag)obj).values();
		else
		{
			Vector v = new Vector();
			if (obj != null) v.addElement(obj);
			return v.elements();
		}
	}
	
	private class Bag
	{
		Vector v = new Vector();
		
		Bag()
		{
		}
		
		void add (Object obj)
		{
			 v.addElement(obj);
		}
		
		Object getValue ()
		{
			if (v.isEmpty()) return null;
			return v.lastElement();
		}
		
		Enumeration values ()
		{
			return v.elements();
		}
		
		int count()
		{
			return v.size();
		}
	}
}
