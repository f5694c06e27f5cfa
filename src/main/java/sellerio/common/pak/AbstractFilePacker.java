/*
 * Writes a pack. Subclasses fill the name and path vectors in readAllPaths. writePak(OutputStream)
 * then adds the main file, converts each template into a packed entry chosen by its file type, and
 * copies the other files as they are. The String overload writes to a file and deletes that file
 * if packing fails. Disk paths are stored relative to the server working directory when a relative
 * form exists.
 */
package sellerio.common.pak;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.ChartAPI.QbChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.reportdesigner.ReportAPI.QbReport;

/**
 * Implements generic logic to pack a set of files indicated by java.util.Vector(templateNames, templatePaths, otherFilePaths)
 * 
 * templatePaths.elementAt(i) and templateNames.elementAt(i) correspond to the same file on the disk that will contain a pack of a template(report, chart or dashboard) file
 * and a name of this file inside of this package respectively.
 * 
 * otherFileNames.elementAt(i) and otherFilePaths.elementAt(i) correspond to the files on the disk that won't be transformed during the packing procedure
 * 
 * All these vectors have fixed size at the time of the pack creation (the subclass are responsible to set them up correctly)
 * All the references inside of pack files to the templates or data files must be in the form smth.gxml?templateName.pac
 *
 */
public abstract class AbstractFilePacker implements FilePacker
{
	private static final Logger LOGGER = Logger.getLogger(AbstractFilePacker.class.getName());
	
	protected int PAK_TYPE;
	
	protected String mainFilePath;
	protected String username;
	protected Vector templateNames;
	protected Vector templatePaths;
	/**
	 * Optional; when null or shorter than templatePaths, the missing organizer fields become null
	 * through getValueOrNull.
	 */
	protected Vector templateOrganizerNames = null;
	protected Vector templateOrganizerPaths = null;
	protected Vector otherFilePaths;
	protected Vector otherFileNames;
	/**
	 * Boolean flags matched by index to otherFilePaths; positions past its end, or all of them
	 * when it is null, default to true.
	 */
	protected Vector diskPathChangeAllowedList;
	/**
	 * Passed only to the main file's entry.
	 */
	protected boolean diskPathChangeAllowedMainFile = true;
	
	public AbstractFilePacker(String mainFilePath, String username)
	{
		this.mainFilePath = mainFilePath;
		this.username = username;
	}
	
	protected abstract void readAllPaths() throws Exception;
	
	/**
	 * Creates packed file with the name filePath
	 */
	public void writePak(String filePath) throws Exception
	{
		FileOutputStream out = new FileOutputStream(filePath);
		try
		{
	    writePak(out);
		}
		catch (Exception e)
		{
			// The stream is closed before the delete so the partial file can be removed; close
			// errors are ignored so the original exception is the one rethrown.
			try
			{
		    out.close();
			}
			catch (Exception e1) {}
			File f = new File(filePath);
			if (f.exists())
			{
				f.delete();
			}
			throw e;
		}
	}
	
	public void writePak(OutputStream out) throws Exception
	{
		// Fills the vectors before any entry is built; with them left null, both loops are skipped
		// and only the main file is written.
		readAllPaths();
	  PakFileWriter writer = new PakFileWriter(out);
  	try
		{
			PakEntry mainFileEntry = new PakEntry(QbUtil.getFileNameForPak(mainFilePath),
					createRelativePath(mainFilePath), true, diskPathChangeAllowedMainFile);
			writer.addMainFile(mainFileEntry);
			// A template failure is not caught here, so it aborts the whole pack, unlike the other
			// files below.
			for (int i = 0; templatePaths != null && i < templatePaths.size(); i++)
			{
				String organizerPath = getValueOrNull(templateOrganizerPaths, i);
				String organizerName = getValueOrNull(templateOrganizerNames, i);
				PakEntry pakEntry = new PakEntry((String)templateNames.get(i),
						createRelativePath((String)templatePaths.get(i)),
						organizerPath, organizerName);
			  writeTemplate(writer, pakEntry);
			}
			for (int i = 0; otherFilePaths != null && i < otherFilePaths.size(); i++)
			{
				boolean diskPathChangeAllowed = true;
				if (diskPathChangeAllowedList != null && i < diskPathChangeAllowedList.size())
				{
					diskPathChangeAllowed = ((Boolean)diskPathChangeAllowedList.get(i)).booleanValue();
				}
				PakEntry pakEntry = new PakEntry((String)otherFileNames.get(i),
						createRelativePath((String)otherFilePaths.get(i)), false, diskPathChangeAllowed);
				// A missing or unreadable file is logged and skipped instead of failing the pack.
				try
				{
					writer.addFile(pakEntry);
				}
				catch (Exception e)
				{
					LOGGER.log(Level.WARNING, otherFilePaths.get(i) + " not found. It will not be included in packed file.", e);
				}
			}
		}
		finally
		{
		  // Runs on failure too, so the writer is always closed.
		  writer.close();
		}
	}
	
	/**
	 * Keeps the absolute path whenever QbUtil gives no relative form.
	 */
	private String createRelativePath(String absolutePath)
	{
		String result = QbUtil.createRelativePath(absolutePath, ServerMessage.getWorkingDirectory());
		return result != null ? result : absolutePath;
	}
	
	/**
	 * Lets the optional organizer vectors be null or shorter than templatePaths.
	 */
	private String getValueOrNull(Vector vector, int i)
	{
		if (vector != null && i < vector.size())
		{
			return (String)vector.get(i);
		}
		return null;
	}
	
	/**
	 * Tests the template type in the order shown. Each branch renames the entry to its packed
	 * form, writes through a stream taken from the writer, and closes that stream. Unknown types
	 * throw.
	 */
	private void writeTemplate(PakFileWriter writer, PakEntry pakEntry) throws Exception
	{
		String templatePath = ServerMessage.getPath(pakEntry.getFullDiskPath());
  	// Paths starting with http, in any case, skip the local readability check.
  	if (!templatePath.toLowerCase().startsWith("http"))
  	{
  		File f = new File(templatePath);
  		if (!f.canRead())
  		{
  			throw new Exception("Cannot read file: "+ templatePath);
  		}
  	}
		if (PakUtil.isGoogleMap(templatePath))
  	{
  		pakEntry.entryName = QbUtil.getFileNameWithoutExtension(pakEntry.entryName) + FilePacker.GOOGLE_MAP_PAK_EXTENSION;
  		pakEntry.diskName = QbUtil.getFileNameWithoutExtension(pakEntry.diskName) + FilePacker.GOOGLE_MAP_PAK_EXTENSION;
    	OutputStream out = writer.getOutputStream(pakEntry);
    	FilePacker mapPacker = FilePackerFactory.getMapPacker(templatePath, username);
    	mapPacker.writePak(out);
  		out.close();
  	}
		else if (PakUtil.isSvgMap(templatePath))
  	{
  		pakEntry.entryName = QbUtil.getFileNameWithoutExtension(pakEntry.entryName) + FilePacker.SVG_MAP_PAK_EXTENSION;
  		pakEntry.diskName = QbUtil.getFileNameWithoutExtension(pakEntry.diskName) + FilePacker.SVG_MAP_PAK_EXTENSION;
    	OutputStream out = writer.getOutputStream(pakEntry);
    	FilePacker mapPacker = FilePackerFactory.getMapPacker(templatePath, username);
    	mapPacker.writePak(out);
  		out.close();
  	}
  	else if (PakUtil.isReport(templatePath))
  	{
  		// Unlike the map branches, diskName is taken from the template path's own file name rather
  		// than from the entry.
  		pakEntry.entryName = QbUtil.getFileNameWithoutExtension(pakEntry.entryName) + ".pak";
  		pakEntry.diskName = QbUtil.getFileName(templatePath);
    	OutputStream out = writer.getOutputStream(pakEntry);
    	QbReport report = new QbReport(null, templatePath, false, false, false, true, false);
    	report.export(QbReport.PAK, out);
  		out.close();
  	}
  	else if (PakUtil.isQDReport(templatePath)
  			|| PakUtil.isQDChart(templatePath))
  	{
  	  // These files are copied unchanged and keep their own extensions.
  	  pakEntry.entryName = QbUtil.getFileName(pakEntry.entryName);
  	  pakEntry.diskName = QbUtil.getFileName(templatePath);
    	OutputStream out = writer.getOutputStream(pakEntry);
  		DataInputStream dis = new ReadDataFile().getInputStream(QbUtil.fixUrlString(templatePath));
  		IOUtil.copyStream(dis, out);
  		out.close();
  	}
  	else if (PakUtil.isChart(templatePath))
  	{
  		pakEntry.entryName = QbUtil.getFileNameWithoutExtension(pakEntry.entryName) + ".pac";
  		pakEntry.diskName = QbUtil.getFileNameWithoutExtension(pakEntry.diskName) + ".pac";
    	OutputStream out = writer.getOutputStream(pakEntry);
    	Properties props = new Properties();
    	props.put("use backup data", "true");
    	props.put("prompt parameter", "false");
    	// The export-only flag is static, so its previous value is saved and put back after the
    	// export.
    	boolean oldState = QbChart.isForExportOnly();
    	QbChart.setForExportOnly(true);
 		  QbChart chart = new QbChart((Applet)null, templatePath, null, props);
 		  chart.export(QbChart.PAC, out);
  		QbChart.setForExportOnly(oldState);
  		out.close();
  	}
  	else if (PakUtil.isDashboard(templatePath))
  	{
  		pakEntry.entryName = QbUtil.getFileNameWithoutExtension(pakEntry.entryName) + FilePacker.DASHBOARD_PAK_EXTENSION;
  		pakEntry.diskName = QbUtil.getFileNameWithoutExtension(pakEntry.diskName) + FilePacker.DASHBOARD_PAK_EXTENSION;
    	OutputStream out = writer.getOutputStream(pakEntry);
    	FilePacker dsbPacker = FilePackerFactory.getDashboardPacker(templatePath, username);
    	dsbPacker.writePak(out);
  		out.close();
  	}
  	else 
  	{
  		// An unrecognised type aborts the whole pack.
  		throw new Exception("Unknown template type: "+ templatePath);
  	}
	}
}
