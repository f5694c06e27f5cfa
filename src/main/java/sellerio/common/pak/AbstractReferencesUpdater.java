package sellerio.common.pak;

import sellerio.common.util.internal.QbUtil;

public abstract class AbstractReferencesUpdater
{
	protected PakEntry mainPakEntry;
	
	public abstract void updateReferences(PakEntry[] originalPakEntries, PakEntry[] newPakEntries) throws Exception;
	
	/**
	 * Finds the entry with the given name, with or without extension.
	 * A name without a '?' address is resolved inside the pack of the main entry.
	 */
	protected PakEntry getPakEntryByName(PakEntry[] pakEntries, String name) throws Exception
	{
		// With main entry "a.dpak?main.dsb", the name "map1" is looked up as "a.dpak?map1".
		if (name.indexOf('?') < 0) // if no address is provided, use the main entry's pack
		{
			int idx = mainPakEntry.entryName.lastIndexOf('?');
			if (idx >= 0)
			{
				name = mainPakEntry.entryName.substring(0, idx + 1) + name;
			}
		}
	  for (int i = 0; i < pakEntries.length; i++)
	  {
			String entryName = pakEntries[i].entryName; 
			String lc = entryName.toLowerCase();
			// For these types the part after the last '?' is cut before the extension is removed.
			// "a.dpak?main.dsb" is then also found by the name "a".
			if (lc.endsWith(".dsb") || lc.endsWith(".sxml") || lc.endsWith(".gxml")) 
			{
				int idx = entryName.lastIndexOf('?');
				if (idx >= 0)
				{
					entryName = entryName.substring(0, idx);
				}
			}
			String nameWithoutExtension = QbUtil.getFileNameWithoutExtension(entryName);
	    if (pakEntries[i].entryName.equalsIgnoreCase(name) || nameWithoutExtension.equalsIgnoreCase(name))
				return pakEntries[i];
	  } 
	  // Throws when neither the full name nor the name without extension matches any entry.
	  throw new Exception("Entry " + name + " not found in the PAK file");
	}
}
