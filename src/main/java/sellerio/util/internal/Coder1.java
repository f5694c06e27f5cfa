/*
 * Encodes a string into a text form and decodes it back, both keyed by a repeating XOR key (the
 * default one unless given). encode XORs each char with the key and picks the most common of six
 * value groups. It writes each value as a letter shifted by that group's offset or as hex, then
 * appends the plain char sum as 2, 4 or 8 hex digits and a letter naming both the group and the
 * sum's width. decode reads that last letter first, drops the trailer and reverses the body, so
 * both sides need the same key.
 */
package sellerio.util.internal;

public class Coder1 {

	static final String errorStr = "ERROR";
	static final String defaultCodeStr = "U&*W8&^%^#T9vf,d.gm:<<P:lsa[ls[ws,anKJSjdksjfdsfjioKJ73280(**(&(*9>:KM:Lmdsl;dm;}{}7u05HB90-Ay_((7^*sU90iam989x203-9&*7*^a9832";

	public static String getDefaultCodeStr() {
		return defaultCodeStr;
	}

	public static String encode(String str) {
		return encode(str, getDefaultCodeStr());
	}

	public static String encode(String str, String code) {
		// A null str gives null. A non-empty str with an empty code throws ArithmeticException at
		// the first modulo.
		if (str == null)
			return null;

		StringBuffer buf = new StringBuffer("");

		// The sum is taken over the plain input chars, before any XOR.
		int sum = computeSum(str);

		// count how many characters are in each character group
		// and put the character group id with most chars in 'maxGroup'
		// 'groups' is the character group count
		int groups[] = { 0, 0, 0, 0, 0, 0 };
		int i;
		// & binds tighter than ^, so the low byte of the input char is XORed with the key char.
		// For key chars up to 0xFF, values 0..255 divided by 43 give groups 0..5.
		for (i = 0; i < str.length(); i++) {
			groups[((int) (0x00FF & str.charAt(i) ^ code.charAt(i
					% code.length()))) / 43]++;
		}
		byte maxGroup = 0;
		// Strict > keeps the lowest index on a tie, and an empty str leaves group 0.
		for (int maxSoFar = groups[0], g = 1; g < 6; g++) {
			if (groups[g] > maxSoFar) {
				maxSoFar = groups[g];
				maxGroup = (byte) g;
			}
		}

		// adjust g, A and Z offsets based on max group
		char g_Offset;
		char A_Offset;
		char Z_Offset;
		switch (maxGroup) {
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
		// The 20 values from g_Offset become 'g'..'z', and the next 26 become 'A'..'Z'.
		Z_Offset = (char) (A_Offset + 25);

		for (i = 0; i < str.length(); i++) {
			char c = (char) (str.charAt(i) ^ code.charAt(i
					% code.length()));
			// In group 0, for example, value 5 gives 'l', 25 gives 'F', 0x80 gives "-80" and
			// 0x1234 gives "1234". The '-' marks the short hex form for decode.
			if (c >= g_Offset && c < A_Offset) {
				buf.append((char) (c + 'g' - g_Offset));
			} else if (c >= A_Offset && c <= Z_Offset) {
				buf.append((char) (c + 'A' - A_Offset));
			} else if (c <= 0x00FF) {
				buf.append('-');
				buf.append(charToHex(c, (char) 0x00f0));
				buf.append(charToHex(c, (char) 0x000f));
			} else {
				buf.append(charToHex(c, (char) 0xf000));
				buf.append(charToHex(c, (char) 0x0f00));
				buf.append(charToHex(c, (char) 0x00f0));
				buf.append(charToHex(c, (char) 0x000f));
			}
		}

		// The sum's size picks the trailer: up to 0xFF uses two hex digits, up to 0xFFFF four, and
		// otherwise eight. Bytes are written low byte first, each XORed with key chars 0, 1 and so
		// on. For example, sum 0x1234 writes 0x34^code[0], then 0x12^code[1], then 'g' plus the
		// group.
		if (sum <= 0x00FF) {
			char shortSum = (char) sum;
			shortSum = (char) (shortSum ^ code.charAt(0));
			buf.append(charToHex(shortSum, (char) 0x00f0));
			buf.append(charToHex(shortSum, (char) 0x000f));
			// a, b, c, d, e, f
			buf.append((char) ('a' + maxGroup));
		} else if (sum <= 0xFFFF) {
			char[] shortSum = new char[2];
			shortSum[1] = (char) (sum >> 8);
			shortSum[0] = (char) (sum & 0xFF);
			for (i = 0; i < shortSum.length; i++) {
				shortSum[i] = (char) (shortSum[i] ^ code.charAt(i
						% code.length()));
				buf.append(charToHex(shortSum[i], (char) 0x00f0));
				buf.append(charToHex(shortSum[i], (char) 0x000f));
			}
			// g, h, i, j, k, l
			buf.append((char) ('g' + maxGroup));
		} else {
			char[] shortSum = new char[4];
			// Only the low eight bits of each shifted value are written, because charToHex is
			// called only with the two low-nibble masks.
			shortSum[3] = (char) (sum >> 24);
			shortSum[2] = (char) (sum >> 16);
			shortSum[1] = (char) (sum >> 8);
			shortSum[0] = (char) (sum & 0xFF);
			for (i = 0; i < shortSum.length; i++) {
				shortSum[i] = (char) (shortSum[i] ^ code.charAt(i
						% code.length()));
				buf.append(charToHex(shortSum[i], (char) 0x00f0));
				buf.append(charToHex(shortSum[i], (char) 0x000f));
			}
			// m, n, o, p, q, r
			buf.append((char) ('m' + maxGroup));
		}

		return buf.toString();
	}

	/**
	 * Masks one nibble, shifts it down to 0..15, and maps 10..15 to 'a'..'f' by adding 'W'. For
	 * example, 0xab with mask 0x00f0 gives 'a'.
	 */
	private static char charToHex(char c, char mask) {
		char rc = (char) (c & mask);
		if (mask == 0xf000)
			rc = (char) (rc >> 12);
		else if (mask == 0x0f00)
			rc = (char) (rc >> 8);
		else if (mask == 0x00f0)
			rc = (char) (rc >> 4);
		if (rc <= 9)
			rc += '0';
		else
			rc += 'W';
		return rc;
	}

	public static String decode(String str) {
		return decode(str, getDefaultCodeStr());
	}

	public static String decode(String str, String code) {
		if (str == null)
			return null;

		// Uses the same trailer rules as encode. An empty str throws
		// StringIndexOutOfBoundsException here.
		switch (str.charAt(str.length() - 1)) {
		case 'a':
		case 'b':
		case 'c':
		case 'd':
		case 'e':
		case 'f':
			if (str.length() < 3)
				return errorStr;
			return decode(str.substring(0, str.length() - 3), code,
					(char) (str.charAt(str.length() - 1) - 'a'));
		case 'g':
		case 'h':
		case 'i':
		case 'j':
		case 'k':
		case 'l':
			if (str.length() < 5)
				return errorStr;
			return decode(str.substring(0, str.length() - 5), code,
					(char) (str.charAt(str.length() - 1) - 'g'));
		case 'm':
		case 'n':
		case 'o':
		case 'p':
		case 'q':
		case 'r':
			if (str.length() < 9)
				return errorStr;
			return decode(str.substring(0, str.length() - 9), code,
					(char) (str.charAt(str.length() - 1) - 'm'));
		default:
			return errorStr;
		}
	}

	/**
	 * Adds each char's value into an int with no masking. For example, "AB" gives 65+66 = 131,
	 * which takes the two-digit trailer.
	 */
	public static int computeSum(String str) {
		// compute the sum of ALL chars as 16 bit ushorts
		int sum = 0;
		for (int i = 0; i < str.length(); i++)
			sum += str.charAt(i);
		return sum;
	}

	private static String decode(String str, String code, char group) {
		// g..z and A..Z map to offsets of the group,
		// '-' followed by 2 hex digits is an 8 bit char,
		// otherwise 4 hex digits form a 16 bit char

		StringBuffer buf = new StringBuffer("");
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

		// Hex digits 0-9 and a-f never fall in g..z or A..Z. A letter is therefore always a
		// shifted value, and anything else other than '-' starts a four-digit group.
		for (int i = 0; i < str.length();) {
			if (str.charAt(i) >= 'g' && str.charAt(i) <= 'z') {
				buf
						.append((char) (str.charAt(i) - 'g' + g_Offset));
				i++;
			} else if (str.charAt(i) >= 'A' && str.charAt(i) <= 'Z') {
				buf.append((char) (str.charAt(i) - 'A' + A_Offset));
				i++;
			} else if (str.charAt(i) == '-') {
				buf.append(hexToChar(str.charAt(i), (char) 0, str
						.charAt(i + 1), str.charAt(i + 2)));
				i += 3;
			} else {
				buf.append(hexToChar(str.charAt(i), str.charAt(i + 1),
						str.charAt(i + 2), str.charAt(i + 3)));
				i += 4;
			}
		}
		// The XOR runs after unshifting and per output index, which matches the index the encoder
		// used for each char.
		for (int i = 0; i < buf.length(); i++)
			buf.setCharAt(i, (char) (buf.charAt(i) ^ code.charAt(i
					% code.length())));
		return buf.toString();
	}

	/**
	 * When h1 is '-', only h3 and h4 count, so "-80" gives 0x80. Otherwise all four digits form
	 * the value, so "1234" gives 0x1234.
	 */
	private static char hexToChar(char h1, char h2, char h3, char h4) {
		char rc;
		if (h1 != '-') {
			if (h1 >= 'a' && h1 <= 'f')
				h1 -= 'W';
			else
				h1 -= '0';
			if (h2 >= 'a' && h2 <= 'f')
				h2 -= 'W';
			else
				h2 -= '0';
			rc = (char) ((h1 << 12) + (h2 << 8));
		} else
			rc = 0;

		if (h3 >= 'a' && h3 <= 'f')
			h3 -= 'W';
		else
			h3 -= '0';
		if (h4 >= 'a' && h4 <= 'f')
			h4 -= 'W';
		else
			h4 -= '0';
		rc += (h3 << 4) + h4;

		return rc;
	}

}
