/*
 * Converts strings to and from a reversible text form by XORing each character with a repeating
 * key and spelling each result as a letter or as hex digits. encode finds which of six value
 * windows holds most XORed bytes. It maps values in that window to 'g'..'z' and 'A'..'Z' and
 * writes others as '-' plus two hex digits or as four hex digits. It then appends the XORed
 * character sum in hex and a letter naming both the sum's width and the window. decode reads that
 * last letter to strip the trailer and rebuild the window, reverses the mapping, and XORs again
 * with the same key.
 */
package sellerio.common.util.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Coder
{
    private static final Logger LOGGER = Logger.getLogger( Coder.class.getName());

    /**
     * Returned by decode when the input is shorter than its trailer or ends in a letter outside
     * 'a'..'r'.
     */
    static final String errorStr = "ERROR";
    /**
     * Key used by the one-argument encode and decode; text encoded with it decodes correctly only
     * with the same key.
     */
    static final String defaultCodeStr = "U&*W8&^%^#T9vf,d.gm:<<P:lsa[ls[ws,anKJSjdksjfdsfjioKJ73280(**(&(*9>:KM:Lmdsl;dm;}{}7u05HB90-Ay_((7^*sU90iam989x203-9&*7*^a9832";

    public static String getDefaultCodeStr ()
    {
        return defaultCodeStr;
    }
    
    public static String encode(String str)
    {
        // Null returns here because the two-argument encode calls str.length() without a check.
        if ( str == null )
        {
            return null;
        }
        LOGGER.log(Level.FINEST,"[DEBUG] str before encode");

        return encode(str, getDefaultCodeStr());
    }

    public static String encode(String str, String code)
    {
        StringBuffer buf = new StringBuffer("");
        // The character sum becomes the trailer, and its size picks one, two or four bytes; e.g.
        // "AB" sums to 131, which fits one byte.
        int sum = computeSum(str);
        int[] groups = { 0, 0, 0, 0, 0, 0 };

        int i;
        for (i=0 ; i<str.length() ; i++)
        {
            // Only the low byte of each character is XORed here; with key characters below 256 the
            // result is 0..255, so c/43 buckets it into indices 0..5 (0..42, 43..85, ...,
            // 215..255).
            char c = (char)((0xff & str.charAt(i)) ^ code.charAt(i % code.length()));
            groups[c/43]++; // Group 0,1,2,3,4,5
        }

        byte maxGroup=0;
        int maxSoFar=groups[0];
        // Strict > keeps the lowest index on ties, and an empty string leaves maxGroup at 0.
        for (i=1 ; i<6; i++)
        {
            if (groups[i] > maxSoFar)
            {
                maxGroup=(byte)i;
                maxSoFar=groups[i];
            }
        }

        // Starting ANSI charcter code for some of the tokens
        char g_Offset;
        // The window starts at 42 times the group; the private decode repeats this table, so the
        // two must change together.
        switch (maxGroup)
        {
        case 1: g_Offset=42;
            break;
        case 2: g_Offset=84;
            break;
        case 3: g_Offset=126;
            break;
        case 4: g_Offset=168;
            break;
        case 5: g_Offset=210;
            break;
        default: g_Offset=0;
            break;
        }

        // The window covers 46 values: the first 20 map to 'g'..'z' and the next 26 to 'A'..'Z';
        // e.g. group 2 gives g_Offset 84, A_Offset 104, Z_Offset 129.
        char A_Offset=(char)(g_Offset+20); // A,B,C,...,Z
        char Z_Offset=(char)(A_Offset+25);

        for (i=0 ; i<str.length() ; i++)
        {
            // Here the full 16-bit character is XORed, so characters above 0xff reach the
            // four-digit branch; with group 2 a value of 90 becomes 'm' (90+103-84) and 110
            // becomes 'G' (110+65-104).
            char c = (char)(str.charAt(i)^code.charAt(i % code.length()));

            if ((c >= g_Offset) && (c < A_Offset))
            {
                // g,h,i,...,z
                buf.append((char)(c+103-g_Offset));
            }
            else if ((c >= A_Offset) && (c <= Z_Offset))
            {
                // A,B,C,...,Z
                buf.append((char)(c+65-A_Offset));
            }
            else
            {
                // Hex digits are only '0'..'9' and 'a'..'f', never 'g'..'z' or uppercase, so
                // decode can tell a hex run from a mapped letter; '-' marks a two-digit run, e.g.
                // 200 becomes "-c8".
                if ( c <= 0xff)
                {
                    // '-' flag, for non-unicode chars
                    buf.append('-');

                    // We encode the char value into HEX
                    buf.append(charToHex(c, (char) 240));
                    buf.append(charToHex(c, (char) 15));
                }
                else // for Unicode characters, we use plain 4 hex digits
                {
                    // Four digits from high nibble to low with no marker; decode treats any
                    // character that is not a mapped letter or '-' as the start of such a run.
                    buf.append(charToHex(c, (char) 61440));
                    buf.append(charToHex(c, (char) 3840));
                    buf.append(charToHex(c, (char) 240));
                    buf.append(charToHex(c, (char) 15));
                }
            }
        }

        if (sum <= 0xff)
        {
            // BYTE encode (HEX)
            char byteCount = (char) sum;
            // Only the first key character is mixed into the one-byte count; the following letter
            // 'a'..'f' tells decode the trailer is three characters and which window to use.
            byteCount ^= code.charAt(0);
            buf.append(charToHex(byteCount, (char) 240));
            buf.append(charToHex(byteCount, (char) 15));
            buf.append((char) (97 + maxGroup)); // Number of Bytes to read
        }
        else if (sum <= 0xffff)
        {
            // WORD encode (HEX)
            char[] byteCount = new char[2];
            // Low byte first, each XORed with the next key character; e.g. a sum of 300 splits
            // into 44 and 1, and the closing 'g'..'l' marks a five-character trailer.
            byteCount[1] = (char) (sum >>8);
            byteCount[0] = (char) (sum & 0xff);
            for (i=0 ; i<byteCount.length; i++)
            {
                byteCount[i] ^= code.charAt(i % code.length());
                buf.append(charToHex(byteCount[i], (char) 240));
                buf.append(charToHex(byteCount[i], (char) 15));
            }
            buf.append((char)(103+maxGroup)); // Number of Bytes to read
        }
        else
        {
            // Four bytes, low first, then 'm'..'r' for a nine-character trailer; masks 240 and 15
            // write only the low byte of each entry.
            char[] byteCount = new char[4];
            byteCount[3] = (char) (sum >>24);
            byteCount[2] = (char) (sum >>16);
            byteCount[1] = (char) (sum >>8);
            byteCount[0] = (char) (sum & 0xff);
            for (i=0 ; i<byteCount.length ; i++) 
            {
                byteCount[i] ^= code.charAt(i % code.length());
                buf.append(charToHex(byteCount[i], (char) 240));
                buf.append(charToHex(byteCount[i], (char) 15));
            }
            buf.append((char)(109+maxGroup));
        }

        return buf.toString();
    }

    public static String decode(String str, int version)
    {
        return decode(str, getDefaultCodeStr());
    }

    public static String decode(String str)
    {
        return decode(str, getDefaultCodeStr());
    }

    public static String decode(String str, String code)
    {
        if ( ( str == null) || (str.length() == 0))
        {
            return str;
        }

        // The final letter gives both trailer width and window: 'a'..'f' strip 3, 'g'..'l' strip
        // 5, 'm'..'r' strip 9, and the letter minus its range start is the group; the stripped
        // count digits are dropped without being read.
        switch (str.charAt(str.length() - 1))
        {
        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f': // BYTE (a|b|c|d|e|f)
            if (str.length() < 3)
            {
                return errorStr;
            }
            return decode(str.substring(0, str.length() - 3), code, (char)(str.charAt(str.length() - 1) - 'a') );

        case 'g':
        case 'h':
        case 'i':
        case 'j':
        case 'k':
        case 'l': // WORD (g|h|i|j|k|l)
            if (str.length() < 5)
            {
                return errorStr;
            }
            return decode(str.substring(0, str.length() - 5), code, (char)(str.charAt(str.length() - 1) - 'g') );

        case 'm':
        case 'n':
        case 'o':
        case 'p':
        case 'q':
        case 'r':  // DWORD (m|n|o|p|q|r)
            if (str.length() < 9)
            {
                return errorStr;
            }
            return decode(str.substring(0, str.length() - 9), code, (char)(str.charAt(str.length() - 1) - 'm') );
        }

        return errorStr;
    }

    /**
     * Adds the UTF-16 char values as ints; encode uses the total only to size and fill its
     * trailer.
     */
    public static int computeSum(String str)
    {
        int sum=0;
        for (int i=0 ; i<str.length() ; i++)
        {
            sum+=str.charAt(i);
        }
        return sum;
    }

    private static String decode(String str, String code, char group)
    {
        StringBuffer buf = new StringBuffer("");

        char g_Offset;
        switch (group)
        {
        case 1: g_Offset=42;
            break;
        case 2: g_Offset=84;
            break;
        case 3: g_Offset=126;
            break;
        case 4: g_Offset=168;
            break;
        case 5: g_Offset=210;
            break;
        default: g_Offset=0;
            break;
        }
        char A_Offset=(char)(g_Offset+20);

        // Each branch consumes exactly the characters encode wrote for one input character, so
        // buffer position i lines up with key position i below; with group 2, 'm' gives 109-103+84
        // = 90 and 'G' gives 71-65+104 = 110.
        for (int i=0 ; i<str.length() ; )
        {
            if ((str.charAt(i) >= 'g') && (str.charAt(i) <= 'z'))
            {
                buf.append((char)((str.charAt(i)-'g')+g_Offset));
                i++;
            }
            else if ((str.charAt(i) >= 'A') && (str.charAt(i) <= 'Z'))
            {
                buf.append((char)((str.charAt(i)-'A')+A_Offset));
                i++;
            }
            else if ( str.charAt(i) == '-' )
            {
                buf.append(hexToChar (str.charAt(i),
                                      (char) 0,
                                      str.charAt(i+1),
                                      str.charAt(i+2)));
                i += 3;
            }
            else
            {
                buf.append(hexToChar (str.charAt(i),
                                      str.charAt(i+1),
                                      str.charAt(i+2),
                                      str.charAt(i+3)));
                i += 4;
            }
        }

        // XOR is its own inverse, so applying the same key character at the same position restores
        // the original.
        for (int i=0 ; i<buf.length() ; i++)
        {
            buf.setCharAt(i, (char)(buf.charAt(i)^code.charAt(i % code.length())));
        }

        return buf.toString();
    }

    // hex to char
    private static char hexToChar (char h1,
                                   char h2,
                                   char h3,
                                   char h4 )
    {

        // 'a'..'f' minus 87 gives 10..15 and anything else minus 48 is taken as a digit; a '-'
        // first argument leaves the high byte 0, so ('-', 0, '4', '1') gives 0x41.
        char rc;
        // i.e. we want to represent A which has charvalue 65 = 0x041 hex
        //      -041 is hex-char-absolute-char-value
        if ( h1 != '-')
        {
            if ( h1 >= 'a' && h1 <= 'f')
            {
                h1 -= 87;
            }
            else
            {
                h1 -= 48;
            }

            if ( h2 >= 'a' && h2 <= 'f')
            {
                h2 -= 87;
            }
            else
            {
                h2 -= 48;
            }

            rc = (char) (( h1 << 12) + ( h2 << 8));
        }
        else
        {
            rc = (char) 0;
        }

        if ( h3 >= 'a' && h3 <= 'f')
        {
            h3 -= 87;
        }
        else
        {
            h3 -= 48;
        }

        if ( h4 >= 'a' && h4 <= 'f')
        {
            h4 -= 87;
        }
        else
        {
            h4 -= 48;
        }

        rc += (char) (( h3 << 4) + h4 );

        return rc;
    }

    private static char charToHex ( char c,
                                    char mask )
    {
        // The mask picks one nibble (0xF000, 0x0F00, 0x00F0 or 0x000F), which is shifted down to
        // 0..15 and turned into '0'..'9' or 'a'..'f'; e.g. 0x41 with mask 240 gives '4', and with
        // 15 gives '1'.
        char rc = (char) (c & mask);

        if ( mask == 61440 )
        {
            // Bring new mask to bit 0-3
            rc >>= 12;
        }
        else if ( mask == 3840 )
        {
            rc >>= 8;
        }
        else if ( mask == 240 )
        {
            rc >>= 4;
        }

        if ( rc <= 9 )
        {
            rc += 48; // 0-9
        }
        else
        {
            rc += 87; //a-f
        }

        return rc;
    }

}
