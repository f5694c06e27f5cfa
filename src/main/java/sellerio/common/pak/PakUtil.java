package sellerio.common.pak;

import java.io.DataOutput;
import java.io.InputStream;

import sellerio.common.client.MessageSender;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;

/**
 * This class provides static utility methods for packed files.
 */ 
public class PakUtil {
	/**
	 * Returns true if the file extension of the given file is report.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isReport(String fileLocation) {
		if (fileLocation == null)
			return false;

		// The match is case-insensitive. .XML counts only if QbUtil.isXMLReport accepts the file,
		// and that content check runs only for this extension.
		return (fileLocation.toUpperCase().endsWith(".RPT") || fileLocation
				.toUpperCase().endsWith(".QRP")
				)
				|| (fileLocation.toUpperCase().endsWith(".PAK"))
				|| (fileLocation.toUpperCase().endsWith(".XML")
						&& QbUtil.isXMLReport(fileLocation)
						)
				;
	}

	/**
	 * Returns true if the file extension of the given file is a QDR report.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isQDReport(String fileLocation) {
		return fileLocation != null && fileLocation.toUpperCase().endsWith(".QDR");
	}
	
	/**
	 * Returns true if the file extension of the given file is a QCH chart.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isQDChart(String fileLocation) {
		return fileLocation != null && fileLocation.toUpperCase().endsWith(".QCH");
	}

	/**
	 * Returns true if the file extension of the given file is chart.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isChart(String fileLocation) {
		if (fileLocation == null)
			return false;

		// .QCH also satisfies isQDChart, so such a file is both.
		return fileLocation.toUpperCase().endsWith(".CHT") ||
		       fileLocation.toUpperCase().endsWith(".TPL") ||
		       fileLocation.toUpperCase().endsWith(".PAC") ||
		       fileLocation.toUpperCase().endsWith(".QCH") ||
		      (fileLocation.toUpperCase().endsWith(".XML") && QbUtil.isXMLChart(fileLocation));
	}

	/**
	 * Returns true if the file extension of the given file is google map.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isGoogleMap(String fileLocation) {
		if (fileLocation == null)
			return false;
		fileLocation = fileLocation.toLowerCase();
		return fileLocation.endsWith(".gxml") || fileLocation.endsWith(".gpak");
	}

	/**
	 * Returns true if the file extension of the given file is svg map.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isSvgMap(String fileLocation) {
		if (fileLocation == null)
			return false;
		fileLocation = fileLocation.toLowerCase();
		return fileLocation.endsWith(".sxml") || fileLocation.endsWith(".spak");
	}

	/**
	 * Returns true if the file extension of the given file is dashboard.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isDashboard(String fileLocation) {
		if (fileLocation == null)
			return false;

		fileLocation = fileLocation.toLowerCase();
		return fileLocation.endsWith(".dsb") || fileLocation.endsWith(".dpak");
	}

	/**
	 * Returns true if the file extension of the given file is Data Registry.
	 * 
	 * @param fileLocation
	 *            file name with full path or just file name.
	 */
	public static boolean isRegistry(String fileLocation) {
		if (fileLocation == null)
			return false;

		fileLocation = fileLocation.toLowerCase();
		// Every ".xml" name matches, with no content check, so XML reports and charts also return
		// true here.
		return fileLocation.endsWith(".xml") || fileLocation.endsWith(".rpak");
	}

	public static void writePakOnServer(int pakType, String mainFilePath,
			String pakFilePath, String username) throws Exception {
		// Fields are sent in the order type, main path, username, pak path. Username comes before
		// pakFilePath, unlike the parameter order.
		MessageSender ms = new MessageSender(27001);
		DataOutput dout = ms.getDataOutput();
		dout.writeInt(pakType);
		IOUtil.writeStr(dout, mainFilePath);
		IOUtil.writeStr(dout, username);
		IOUtil.writeStr(dout, pakFilePath);
		// The reply is closed without being read; the call only waits for the round trip.
		InputStream din = ms.sendAndReceive();
		din.close();
	}
}
