package sellerio.common.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

/**
 * Lists a directory for the browse dialogs, on this machine when no server is used, else through
 * the server (URLSlave). When directories are listed, the list starts with "../" if going up is
 * allowed, and holds the sub-directories (their names ending in "/"); then come the files whose
 * names end in one of the valid extensions, each group in alphabetical order.
 */
public class ReadURL {

	/**
	 * Directory names end in "/" too, so callers tell entries from files by the trailing slash.
	 */
	public static final String GO_UP = "../";

	public static String[] getFilename(String dir, String[] validExtension) throws Exception {
		// Defaults: no default directory, going up allowed, sub-directories listed.
		return getFilename(dir, validExtension, "", true, true);
	}

	public static String[] getFilename(String dir, String[] validExtension, String defaultDir,
			boolean isGoUpEnabled) throws Exception {
		return getFilename(dir, validExtension, defaultDir, isGoUpEnabled, true);
	}

	/**
	 * @param dir the directory
	 * @param validExtension the file name endings to list (case ignored); "*", null or empty for all
	 * @param defaultDir the directory above which the user may not go when isGoUpEnabled is false
	 * @param isGoUpEnabled whether "../" is always offered
	 * @param includeDir whether sub-directories are listed
	 */
	public static String[] getFilename(String dir, String[] validExtension, String defaultDir,
			boolean isGoUpEnabled, boolean includeDir) throws Exception {
		// no server in use: read the directory directly from disk
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			return list(ServerMessage.getPath(dir), validExtension,
					defaultDir == null ? null : ServerMessage.getPath(defaultDir), isGoUpEnabled, includeDir);
		}

		IConnection socket = ServerMessage.createConnection();
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.URL_SLAVE);
		// Backslashes become slashes, so the server gets one path form whatever the client's
		// separator.
		IOUtil.writeString(dout, dir.replace('\\', '/'));
		dout.writeBoolean(false); // no last modified times
		dout.writeBoolean(includeDir);
		dout.writeBoolean(isGoUpEnabled);
		// The default directory is in the message only when going up is limited; the field order
		// must match the server's reader.
		if (!isGoUpEnabled) {
			IOUtil.writeString(dout, defaultDir);
		}
		// A null list is sent as zero extensions, which list reads as all files.
		int size = validExtension == null ? 0 : validExtension.length;
		dout.writeInt(size);
		for (int i = 0; i < size; i++) {
			IOUtil.writeString(dout, validExtension[i]);
		}
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			socket.close();
			throw ex;
		}
		try {
			DataInputStream dstream = new DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			if (code != ServerMessage.SUCCESS)
				throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream, true));
			// The reply holds a count, then that many names.
			String[] names = new String[dstream.readInt()];
			for (int i = 0; i < names.length; i++) {
				names[i] = IOUtil.readString(dstream, true);
			}
			dstream.close();
			socket.close();
			return names;
		} catch (Exception ex) {
			try {
				socket.close();
			} catch (Exception e) {
			}
			throw ex;
		}
	}

	/**
	 * Lists a directory of this machine as getFilename describes; the server answers with it too.
	 *
	 * @return the list, or null when dir is not a directory
	 */
	public static String[] list(String dir, String[] validExtension, String defaultDir,
			boolean isGoUpEnabled, boolean includeDir) throws IOException {
		// An empty dir means the current working directory.
		File directory = new File(dir.length() == 0 ? "." : dir);
		File[] files = directory.listFiles();
		// listFiles gives null when the path is not a directory or cannot be read.
		if (files == null) {
			return null;
		}
		// Sorted once, case ignored, so directories and files each come out in alphabetical order.
		Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));

		Vector<String> result = new Vector<String>();
		if (includeDir) {
			// without going up, the user stays at or below defaultDir (an empty one keeps him where
			// he is)
			if (isGoUpEnabled || (defaultDir != null && defaultDir.length() > 0
					&& !directory.getCanonicalFile().equals(new File(defaultDir).getCanonicalFile()))) {
				result.add(GO_UP);
			}
			for (File f : files) {
				if (f.isDirectory()) {
					result.add(f.getName() + "/");
				}
			}
		}
		// Files always follow the directories and are listed even when includeDir is false.
		for (File f : files) {
			if (f.isFile() && hasValidExtension(f.getName(), validExtension)) {
				result.add(f.getName());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	private static boolean hasValidExtension(String name, String[] validExtension) {
		if (validExtension == null || validExtension.length == 0) {
			return true;
		}
		// Compared in upper case, so ".CSV" matches "data.csv"; null entries are skipped and "*"
		// matches every name.
		String upper = name.toUpperCase();
		for (String ext : validExtension) {
			if (ext != null && (ext.equals("*") || upper.endsWith(ext.toUpperCase()))) {
				return true;
			}
		}
		return false;
	}
}
