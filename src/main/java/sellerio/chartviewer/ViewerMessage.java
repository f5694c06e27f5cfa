/*
 * Decodes one message from a data stream. An int command code comes first, followed, depending on
 * the code, by a record number, a record, both, or nothing. The fields are not reset between
 * calls, so a command without a record number keeps the previous `recordno` and `record`.
 * `readRecord` reads one value per entry of `dtype`, in order, through `DataType.read`.
 */
package sellerio.chartviewer;

import java.io.DataInputStream;
import java.io.IOException;

import sellerio.common.util.internal.DataType;

public class ViewerMessage {
    public int command;
    public int recordno;
    public Object[] record;

    public void readMessage(DataInputStream in, int[] dtype) throws IOException {
        command = in.readInt();
        switch (command) {
            // commands without payload
            case 0:
            case 5:
            case 6:
                break;
            // record number followed by a record
            case 1:
                recordno = in.readInt();
                record = readRecord(in, dtype);
                break;
            // record only
            case 2:
                record = readRecord(in, dtype);
                break;
            // record number only
            case 3:
            case 4:
                recordno = in.readInt();
                break;
            // An unknown code is printed, and no payload is read for it.
            default:
                System.out.println("Unknown command " + command);
                break;
        }
    }

    public static Object[] readRecord(DataInputStream in, int[] dtype) throws IOException {
        Object[] obj = new Object[dtype.length];
        for (int i = 0; i < dtype.length; i++) {
            obj[i] = DataType.read(in, dtype[i], 6612, true);
        }
        return obj;
    }
}
