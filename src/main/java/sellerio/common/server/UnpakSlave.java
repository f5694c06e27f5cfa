/*
 * Serves pak file requests: run picks an unpacker for the message's format, carries out the job
 * request and answers on the connection. Success sends 0, followed for a listing by the entry
 * count and each entry written by PakEntry.write. Any exception, including an unknown format or
 * request number, is answered with 6 and its message. The stream and socket are closed in every
 * case, and an IOException from writing or closing is dropped by the outer catch.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.network.IConnection;
import sellerio.common.pak.FileUnpacker;
import sellerio.common.pak.FileUnpackerFactory;
import sellerio.common.pak.PakEntry;
import sellerio.common.util.internal.IOUtil;

/**
 * Class UnpakSlave provides the slave part for the unpack a pak request:
 * it lists the entries of a pak file (request 1), unpacks the chosen
 * entries (request 2) or updates their references (request 3).
 */
public class UnpakSlave {

    MessageThread messageThread;

    Server server;

    IConnection client_socket;

    public UnpakSlave(MessageThread messageThread, Server server,
            IConnection socket) {
        this.messageThread = messageThread;
        this.server = server;
        client_socket = socket;
    }

    public void run() {
        try {
            DataOutputStream dout = new DataOutputStream(client_socket.getOutputStream());
            try {
                FileUnpacker unpacker = null;

                // format 1: dashboard, 3: registry, 2: map
                if (messageThread.format == FileUnpacker.DASHBOARD_PAK_TYPE) {
                    unpacker = FileUnpackerFactory.getDashboardUnpacker(messageThread.infile);
                } else if (messageThread.format == FileUnpacker.DATAREGISTRY_PAK_TYPE) {
                    unpacker = FileUnpackerFactory.getRegistryUnpacker(messageThread.infile);
                } else if (messageThread.format == FileUnpacker.MAP_PAK_TYPE) {
                    unpacker = FileUnpackerFactory.getMapUnpacker(messageThread.infile);
                } else {
                    throw new Exception("Unknown PAK format: " + messageThread.format);
                }

                PakEntry[] entries = null;
                // Only a listing fills entries; the other two requests answer with the bare 0.
                if (messageThread.jobRequest == 1) {
                    entries = unpacker.getPakEntries();
                } else if (messageThread.jobRequest == 2) {
                    unpacker.unpackFiles(messageThread.pakEntries);
                } else if (messageThread.jobRequest == 3) {
                    unpacker.updateReferences(messageThread.pakEntries);
                } else {
                    throw new Exception("Unknown PAK request: " + messageThread.jobRequest);
                }

                // Reached only when the unpacker call returned without throwing.
                dout.writeInt(0);
                if (entries != null) {
                    dout.writeInt(entries.length);
                    for (int i = 0; i < entries.length; ++i) {
                        entries[i].write(dout);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The stack trace goes to standard error, and the client gets code 6 with the
                // exception's message.
                dout.writeInt(6);
                IOUtil.writeString(dout, e.getMessage());
            } finally {
                // Closing in finally releases the connection after a success or a failure alike.
                dout.close();
                client_socket.close();
            }
        }
        catch (IOException e) {}
    }
}
