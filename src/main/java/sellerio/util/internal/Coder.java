/*
 * Null-tolerant entry point for string coding: encode always uses Coder1, while decode picks
 * Coder1 for ver above 94 and Coder0 otherwise.
 */
package sellerio.util.internal;

public class Coder
{
	public static String encode(String value)
	{
		if (value == null)
			return null;
		return Coder1.encode(value);
	}

	public static String decode(String code, int ver)
	{
		if (code == null)
			return null;
		if (ver > 94)
			return Coder1.decode(code);
		else
			return Coder0.decode(code);
	}
}
