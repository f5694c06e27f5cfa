/*
 * Decodes strings made by the matching encoder. The last character picks a character group and
 * sets how many trailing characters to drop. The rest of the string becomes chars through letter
 * shifts or two-digit hex pairs, and each char is then XORed with a repeating key. Both decode
 * overloads use the default key unless one is passed in.
 */
package sellerio.util.internal;

public class Coder0 {

	static final int CONSTANT0 = 87; // 'a' - 10
	static final String errorStr = "ERROR";
	static final String defaultCodeStr = "U&*W8&^%^#T9vf,d.gm:<<P:lsa[ls[ws,anKJSjdksjfdsfjioKJ73280(**(&(*9>:KM:Lmdsl;dm;}{}7u05HB90-Ay_((7^*sU90iam989x203-9&*7*^a9832";

	public static String getDefaultCodeStr() {
		return defaultCodeStr;
	}

	public static String decode(String str) {
		return decode(str, getDefaultCodeStr());
	}

	public static String decode(String str, String code) {
		char[] strArray = str.toCharArray();
		int strSize = str.length();

		// The final letter names the group by its distance from 'a', 'g' or 'm'. It also sets the
		// trailer length: 3, 5 or 9 characters, which is the letter plus 2, 4 or 8 checksum hex
		// digits; these are stripped and not read here. For example, "...x3fc" keeps all but the
		// last three chars and uses group 2. An empty str throws at this index.
		switch (strArray[strSize - 1]) {
		case 'a':
		case 'b':
		case 'c':
		case 'd':
		case 'e':
		case 'f':
			if (strSize < 3)
				return errorStr;
			return decode(str.substring(0, strSize - 3), code,
					(char) (strArray[strSize - 1] - 'a'));
		case 'g':
		case 'h':
		case 'i':
		case 'j':
		case 'k':
		case 'l':
			if (strSize < 5)
				return errorStr;
			return decode(str.substring(0, strSize - 5), code,
					(char) (strArray[strSize - 1] - 'g'));
		case 'm':
		case 'n':
		case 'o':
		case 'p':
		case 'q':
		case 'r':
			if (strSize < 9)
				return errorStr;
			return decode(str.substring(0, strSize - 9), code,
					(char) (strArray[strSize - 1] - 'm'));
		default:
			return errorStr;
		}
	}

	private static String decode(String str, String code, char group) {
		char g_Offset;
		char A_Offset;
		switch (group) { // Determine offset of lower case letter
		case 1:
			g_Offset = 0x2a;
			break;
		case 2:
			g_Offset = 0x54;
			break;
		case 3:
			g_Offset = 0x7e;
			break;
		case 4:
			g_Offset = 0xa8;
			break;
		case 5:
			g_Offset = 0xd2;
			break;
		default:
			g_Offset = 0x00;
			break;
		}
		A_Offset = (char) (g_Offset + 20);

		char[] strArray = str.toCharArray();
		int strSize = str.length();
		// Each char outside g..z and A..Z starts a two-char pair, so counting pairs gives the
		// output length. For example, "gA3f" has one pair and yields 3 chars.
		int reduceSpace = 0;
		int i;
		// each two-digit hex pair decodes to a single char
		for (i = 0; i < strSize; i++) {
			char tempChar = strArray[i];
			if ((tempChar < 'g' || tempChar > 'z')
					&& (tempChar < 'A' || tempChar > 'Z')) {
				reduceSpace++;
				i++;
			}
		}

		int tempStrSize = strSize - reduceSpace;
		char[] tempStr = new char[tempStrSize];

		// preparation for loop
		int gValue = 'g' - g_Offset;
		// Subtracting these maps 'g' to g_Offset and 'A' to A_Offset. In group 1, for example, 'h'
		// becomes 0x2b and 'A' becomes 0x3e.
		int aValue = 'A' - A_Offset;
		int tempStrIndex = 0;

		for (i = 0; i < strSize; i++) {
			char tempChar = strArray[i];
			if (tempChar >= 'g' && tempChar <= 'z') {
				tempStr[tempStrIndex] = (char) (tempChar - gValue);
			} else if (tempChar >= 'A' && tempChar <= 'Z') {
				tempStr[tempStrIndex] = (char) (tempChar - aValue);
			} else {
				// The next char is read as the low hex digit and skipped by the extra increment.
				tempStr[tempStrIndex] = hexToChar(tempChar, strArray[i + 1]);
				i++;
			}
			tempStrIndex++;
		}

		char[] codeArray = code.toCharArray();
		int codeSize = code.length();
		// XOR with the key char at the same index undoes the encoder's XOR, and the key repeats
		// every codeSize chars.
		for (i = 0; i < tempStrSize; i++) {
			tempStr[i] = (char) (tempStr[i] ^ codeArray[i % codeSize]);
		}

		return new String(tempStr);
	}

	/**
	 * Only lowercase a-f count as letter digits, and CONSTANT0 maps them to 10..15. For example,
	 * "3f" gives 3*16+15 = 63.
	 */
	private static char hexToChar(char h1, char h2) {
		if (h1 >= 'a' && h1 <= 'f')
			h1 -= CONSTANT0;
		else
			h1 -= '0';
		if (h2 >= 'a' && h2 <= 'f')
			h2 -= CONSTANT0;
		else
			h2 -= '0';
		return (char) (h1 * 16 + h2);
	}
}
