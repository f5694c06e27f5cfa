package sellerio.queryproc;

/**
 * <p>Title: StringCollationKey class</p>
 * <p>Description: Collation key comparing the string form of its source object</p>
 *
 */

public class StringCollationKey implements ICollationKey
{
  Object source;
  String stringSource;

  public StringCollationKey(Object obj)
  {
    source = obj;
    // Non-string sources compare by toString, so numbers sort as text: "10" before "9".
    if(source instanceof String)
      stringSource = (String)source;
    else
      stringSource = source.toString();
  }

  public int compareTo(ICollationKey key)
  {
     return stringSource.compareTo(((StringCollationKey)key).stringSource);
  }

  public boolean equals(Object obj)
  {
    // Throws ClassCastException for any other key type, and NullPointerException on null.
    return compareTo((StringCollationKey)obj)==0;
  }


  public Object getSourceObject()
  {
     return source;
  }
}
