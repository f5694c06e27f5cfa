package sellerio.common.pak;

public interface FileUnpacker {

	/**
	 * PakUtil.writePakOnServer sends these codes as plain ints, so a receiver depends on their
	 * exact values.
	 */
	public static final int DASHBOARD_PAK_TYPE = 1;

	public static final int MAP_PAK_TYPE = 2;

	public static final int DATAREGISTRY_PAK_TYPE = 3;

	/**
	 * This call will return array of <code>PakEntry</code> instances
	 * contained in the packed file.
	 */
	public PakEntry[] getPakEntries() throws Exception;

	/**
	 * Unpacks files, saving each file to the path specified by
	 * <code>PakEntry.diskPath</code> and <code>PakEntry.diskName</code>.
	 */
	public void unpackFiles(PakEntry[] selectedEntries) throws Exception;

	/**
	 * Update any informations in the <code>pakEntry</code> and change
	 * references within this unpacked object accordingly.
	 */
	public void updateReferences(PakEntry[] pakEntry) throws Exception;
}
