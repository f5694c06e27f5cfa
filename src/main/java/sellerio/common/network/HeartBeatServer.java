/*
 * Runs a background thread that writes the int 8 to a stream about once per second as a heartbeat,
 * until close() is called or a write fails. A failed write sets canceled, ends the loop and calls
 * the registered listener once, so callers learn of the drop by callback or by polling
 * isCanceled().
 */
package sellerio.common.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeartBeatServer extends Thread {
    private static final Logger LOGGER = Logger.getLogger(HeartBeatServer.class.getName());

    private static final int DELAY = 1000;

    private final DataOutputStream out;
    private ConnectionClosedListener connectionClosedListener;
    private boolean close;
    private boolean canceled;

    public HeartBeatServer(OutputStream outputStream) {
        out = new DataOutputStream(outputStream);
    }

    @Override
    public void run() {
        while (!close && !canceled) {
            try {
                // An interrupt only cuts the sleep short; the loop condition and the close check
                // below decide whether to stop.
                sleep(DELAY);
            } catch (InterruptedException e) {
                // do nothing
            }
            // Rechecked after sleeping so that a close() during the wait sends no further
            // heartbeat.
            if (!close) {
                try {
                    out.writeInt(8);
                    out.flush();
                    LOGGER.finest("Heartbeat sent");
                } catch (IOException e) {
                    LOGGER.log(Level.FINEST, "Heartbeat interrupted", e);
                    canceled = true;
                    if (connectionClosedListener != null) {
                        connectionClosedListener.onConnectionClosed();
                    }
                }
            }
        }
    }

    public void setConnectionClosedListener(ConnectionClosedListener connectionClosedListener) {
        this.connectionClosedListener = connectionClosedListener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void close() {
        close = true;
        // Wakes the thread from its sleep so it exits without waiting out the delay.
        interrupt();
    }

    public interface ConnectionClosedListener {
        void onConnectionClosed();
    }
}
