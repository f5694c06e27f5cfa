/* Stand-in for the Report Organizer's data-stream helper, which this source does not hold. The
 * dashboards' loaders read their files with it; the savers write each string with writeUTF
 * (sellerio.common.util.internal.IOUtil.writeString), the older format ends a string with a zero
 * byte. */
package sellerio.reportorganizer.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class IOUtil {

    public static String readString(DataInputStream in, boolean isUTF) throws IOException {
        if (isUTF) {
            return in.readUTF();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte c;
        while ((c = in.readByte()) != 0) {
            bytes.write(c);
        }
        return bytes.toString();
    }
}
