/*
 * Reads a pack's entries, expands nested packs, extracts the chosen entries to disk and rewrites
 * the references inside them. getPakEntries flattens nested dashboard, map and registry packs into
 * one array, prefixing each inner name with its outer entry name and '?'. unpackFiles and
 * updateReferences act only on entries whose unpackFile flag is set. updateReferences rereads the
 * original entries so the updaters can compare old names with the edited entries.
 */
package sellerio.common.pak;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.dashboard3.pak.DashboardReferencesUpdater;
import sellerio.datasourcemanager.pak.RegistryReferencesUpdater;
import sellerio.maps.pak.MapReferencesUpdater;

public abstract class AbstractFileUnpacker implements FileUnpacker
{
	/**
	 * Must be set before any method here is called, since every read goes through it.
	 */
	protected String pakFileName;
	
	public PakEntry[] getPakEntries() throws Exception
	{
		InputStream is = new ReadDataFile().getInputStream(pakFileName, false, true);
  	Vector pakEntries = PakFileReader.getPakEntries(is);
  	Vector result = new Vector();
  	for (Iterator it = pakEntries.iterator(); it.hasNext(); )
  	{
  		PakEntry pakEntry = (PakEntry) it.next();
  		String lowerCase = pakEntry.entryName.toLowerCase();
  		if (lowerCase.endsWith(FilePacker.DASHBOARD_PAK_EXTENSION)
  				|| lowerCase.endsWith(FilePacker.GOOGLE_MAP_PAK_EXTENSION)
  				|| lowerCase.endsWith(FilePacker.SVG_MAP_PAK_EXTENSION)
  				|| lowerCase.endsWith(FilePacker.DATAREGISTRY_PAK_EXTENSION))
  		{
  			// The nested pack is addressed as an entry inside this pack.
  			String zippedUrl = ServerMessage.getPath(pakEntry.entryName, this.pakFileName);
  			FileUnpacker unpacker;
  			if (lowerCase.endsWith(FilePacker.DASHBOARD_PAK_EXTENSION))
  			{
    			unpacker = FileUnpackerFactory.getDashboardUnpacker(zippedUrl);
  			}
  			else if (lowerCase.endsWith(FilePacker.DATAREGISTRY_PAK_EXTENSION))
    		{
    			unpacker = FileUnpackerFactory.getRegistryUnpacker(zippedUrl);
    		}
  			else
  			{
    			unpacker = FileUnpackerFactory.getMapUnpacker(zippedUrl);
  			}
  			PakEntry[] internalEntries = unpacker.getPakEntries();
  			// the first entry is the main file of the nested pack
  			internalEntries[0].organizerName = pakEntry.organizerName;
  			internalEntries[0].organizerPath = pakEntry.organizerPath;
  			for (int i = 0; i < internalEntries.length; i++)
				{
					// An inner entry a.gxml inside b.dpak becomes b.dpak?a.gxml, which keeps names
					// unique and records the route into the nested pack.
					internalEntries[i].entryName = pakEntry.entryName + '?' + internalEntries[i].entryName;
			  	result.add(internalEntries[i]);
				}
  		}
  		else
  		{
  			result.add(pakEntry);
  		}
  	}
  	return (PakEntry[])result.toArray(new PakEntry[result.size()]);
	}

	public void unpackFiles(PakEntry[] pakEntries) throws Exception
	{
		for (int i = 0; i < pakEntries.length; i++)
		{
			if (pakEntries[i].unpackFile)
			{
				// The directory is created first so the FileOutputStream can open its file.
				createDirectory(pakEntries[i].diskPath);
		  	PakFile pakFile = new PakFile(ServerMessage.getPath(pakEntries[i].entryName, this.pakFileName));
		  	InputStream in = pakFile.getInputStream();
		  	String path = ServerMessage.getPath(pakEntries[i].getFullDiskPath());
		  	FileOutputStream out = new FileOutputStream(path);
		  	IOUtil.copyStream(in, out);
			}
  	}
	}

	public void updateReferences(PakEntry[] pakEntries) throws Exception
	{
		// Reread from the pack so each updater sees both the original entries and the edited ones.
		PakEntry[] originalPakEntries = getPakEntries();
		for (int i = 0; i < pakEntries.length; i++)
		{
			if (pakEntries[i].unpackFile)
			{
				String path = pakEntries[i].getFullDiskPath();
			  if (PakUtil.isDashboard(path))
			  {
			  	new DashboardReferencesUpdater(pakEntries[i]).updateReferences(originalPakEntries, pakEntries);
			  }
			  else if (PakUtil.isGoogleMap(path) || PakUtil.isSvgMap(path))
			  {
			  	new MapReferencesUpdater(pakEntries[i]).updateReferences(originalPakEntries, pakEntries);
			  }
			  else if (PakUtil.isRegistry(path))
			  {
			  	new RegistryReferencesUpdater(pakEntries[i]).updateReferences(originalPakEntries, pakEntries);
			  }
			}
		}
	}
	
	protected void createDirectory(String path) throws IOException 
	{
		File f = new File(ServerMessage.getPath(path));
		// An existing directory is accepted; an existing plain file makes mkdirs fail and raises
		// IOException.
		if (f.exists() && f.isDirectory())
		{
			return;
		}
		if (!f.mkdirs())
		{
			throw new IOException(LanguageEncoder.getText("Cannot create directory:") + path);
		}
	}
}
