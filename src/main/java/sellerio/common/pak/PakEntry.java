package sellerio.common.pak;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.VersioningDataOutput;

/**
 * This entry represents individual file that will be held in the PAK file or
 * DAT file.
 */ 
public class PakEntry {
	/**
	 * VERSION is written as the leading short, but readPakEntry discards it and always reads the
	 * first-version layout, so new fields also need the reader to check the stored version.
	 */
	private static final short VERSION = 1;
    private static final short FIRST_VERSION = 1;

    /**
	 * This is the name of individual file entry. 
	 */ 
	public String entryName = null;

	/**
	 * This is the path for getting file from disk.
	 */ 
	public String diskPath;

	/**
	 * This is the file name to be used for getting file from disk.
	 */ 
	public String diskName;

	/**
	 * This is the path that will be used for inserting into folder when unpacked.
	 */ 
	public String organizerPath;

	/**
	 * This is the file name that will be used for inserting into folder when unpacked.
	 */ 
	public String organizerName;

	/**
	 * This is the optional URL for individual item entries.
	 */ 
	public String url = null;

	/**
	 * If true, this individual entry will be inserted to Report Organizer when unpacked.
	 */ 
	public boolean insertToOrganizer = true;

	/**
	 * If true, individual entry will be unpacked to disk when unpacked.
	 */ 
	public boolean unpackFile = true;

	/**
	 * If false, diskPath field of this pak entry cannot be modified when
	 * being unpacked.
	 */
	public boolean diskPathChangeAllowed = true;

	
	/**
	 * This is the Report Organizer's node ID when unpacked.
	 */ 
	public int nodeID = -1;

	/**
	 * This is the Report Organizer's item ID when unpacked.
	 */ 
	public int itemID = -1;



	/**
	 * Used only by readPakEntry, which sets every field from the stream.
	 */
	private PakEntry() {
	}

	/**
	 * This call will initialize the PakEntry with default flags for selcting
	 * whether or not file will be put in the Report Organizer, or whether or not file will be
	 * unpacked.  insertToOrganizer and unpack flags are set to true.
	 */ 
	public PakEntry(String entryName, String fullDiskPath,
			String organizerPath, String organizerName) {
		this.entryName = entryName;
		// The substring assumes diskName is the tail of fullDiskPath, and fullDiskPath must not be
		// null. For "/data/a.dsb" with name "a.dsb", diskPath is the first 11 - 5 = 6 characters,
		// "/data/", trailing separator included.
		this.diskName = QbUtil.getFileName(fullDiskPath);
		this.diskPath = fullDiskPath
				.substring(0, fullDiskPath.length() - diskName.length());
		this.organizerPath = organizerPath;
		this.organizerName = organizerName;
	}

	/**
	 * This constructor will initialize the PakEntry with the given parameters.
	 * Minimal parameter must be a full path for getting the file from disk. 
	 * The constructor will parse 
	 * the path to obtain the disk and submit to the 'PakEntry.diskPath' and 'PakEntry.diskName'.
	 */ 
	public PakEntry(String entryName, String fullDiskPath,
			boolean insertToOrganizer, boolean diskPathChangeAllowed) {
		// organizerPath and organizerName stay null, and unpackFile keeps its default of true.
		this(entryName, fullDiskPath, null, null);
		this.insertToOrganizer = insertToOrganizer;
		this.diskPathChangeAllowed = diskPathChangeAllowed;
	}

	/**
	 * This call will read the PakEntry from <code>in</code> InputStream. The
	 * InputStream must be already initialized.
	 */ 
	public static PakEntry readPakEntry(InputStream in) throws IOException {
		return readPakEntry(new DataInputStream(in));
	}

	/**
	 * This call will read the PakEntry from <code>din</code> DataInputStream. The
	 * InputStream must be already initialized.
	 */ 
	public static PakEntry readPakEntry(DataInputStream din) throws IOException {
		PakEntry pakEntry = new PakEntry();

		VersioningDataInput vin = new VersioningDataInput(din, FIRST_VERSION);
        // skip the stored version
        vin.readShort();
		pakEntry.entryName = vin.readStr();
        pakEntry.diskPath = vin.readStr();
        pakEntry.diskName = vin.readStr();
        pakEntry.organizerPath = vin.readStr();
        pakEntry.organizerName = vin.readStr();
        pakEntry.url = vin.readStr();
        pakEntry.insertToOrganizer = vin.readBoolean();
        pakEntry.diskPathChangeAllowed = vin.readBoolean();
        pakEntry.unpackFile = vin.readBoolean();
        pakEntry.nodeID = vin.readInt();
        pakEntry.itemID = vin.readInt();
		return pakEntry;
	}

	/**
	 * This call will instantiate a PakEntry that was already serialized into a
	 * byte array. Using this call you can recreate the object that was created
	 * by ZipEntry.getExtra() call.
	 */
	public static PakEntry readFromByteArray(byte[] barray) throws IOException {
		// The array is normally a zip entry's extra field as set by PakFileWriter. A null array,
		// from an entry with no extra data, makes ByteArrayInputStream throw NullPointerException.
		ByteArrayInputStream in = new ByteArrayInputStream(barray);
		return readPakEntry(in);
	}

	/**
	 * This call will write the PakEntry data to <code>out</code>
	 * OutputStream. The OutputStream will not be closed by this call.
	 */ 
	public void write(OutputStream out) throws IOException {
		write(new DataOutputStream(out));
	}

	/**
	 * This call will write the PakEntry data to <code>dout</code>
	 * OutputStream. The OutputStream will not be closed by this call.
	 */ 
	public void write(DataOutputStream dout) throws IOException {
		VersioningDataOutput vout = new VersioningDataOutput(dout);
        // The version short must come first; readPakEntry skips it before reading any field.
        vout.writeShort(VERSION);
		vout.writeStr(this.entryName, FIRST_VERSION);
		vout.writeStr(diskPath, FIRST_VERSION);
		vout.writeStr(diskName, FIRST_VERSION);
		vout.writeStr(organizerPath, FIRST_VERSION);
		vout.writeStr(organizerName, FIRST_VERSION);
		vout.writeStr(url, FIRST_VERSION);
		vout.writeBoolean(insertToOrganizer, FIRST_VERSION);
		vout.writeBoolean(diskPathChangeAllowed, FIRST_VERSION);
		vout.writeBoolean(unpackFile, FIRST_VERSION);
		vout.writeInt(nodeID);
		vout.writeInt(itemID);
	}
	
	/**
	 * Returns this object as byte array.
	 */ 
	public byte[] toByteArray() throws IOException {
		// 1024 is only the starting capacity; the buffer grows as needed.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
		this.write(bout);
		return bout.toByteArray();
	}

	/**
	 * Returns a full disk path consisting of diskPath and diskName.
	 */ 
	public String getFullDiskPath() {
		// Backslashes become '/' and trailing slashes are removed before exactly one '/' is added.
		// So "C:\data\" with "a.dsb" gives "C:/data/a.dsb". A null diskPath throws
		// NullPointerException.
		String path = diskPath;
		path = path.replace('\\', '/');
		path = path.replaceFirst("/*$", "");
		return path + "/" + diskName;
	}

	/**
	 * Compares only the four location fields; entryName, url, flags and IDs are ignored. A null
	 * argument throws NullPointerException.
	 */
	public boolean isSameFile(PakEntry pakEntry) {
		return nullSafeEquals(this.diskPath, pakEntry.diskPath)
				&& nullSafeEquals(this.diskName, pakEntry.diskName)
				&& nullSafeEquals(this.organizerPath, pakEntry.organizerPath)
				&& nullSafeEquals(this.organizerName, pakEntry.organizerName);
	}

	/**
	 * Returns 'entryName'.
	 */ 
	@Override
	public String toString() {
		return entryName;
	}

	/**
	 * Two nulls count as equal; null and non-null do not.
	 */
	private static boolean nullSafeEquals(String s1, String s2) {
		if (s1 != null) {
			if (!s1.equals(s2))
				return false;
		} else {
			if (s2 != null)
				return false;
		}
		return true;
	}
}
