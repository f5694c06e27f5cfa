/*
 * Contract for writing a pack to a named file or a stream. It also defines the type codes and the
 * extensions that nested dashboard, map and registry packs receive, so unpackers can recognise
 * them by name.
 */
package sellerio.common.pak;

import java.io.OutputStream;

public interface FilePacker
{
	public void writePak(String filePath) throws Exception;
	
	public void writePak(OutputStream out) throws Exception;
	
	public static int DASHBOARD_PAK_TYPE = 1;
	
	public static int MAP_PAK_TYPE = 2;
	
	public static int DATAREGISTRY_PAK_TYPE = 3;
	
	public static String DASHBOARD_PAK_EXTENSION = ".dpak";
	
	public static String GOOGLE_MAP_PAK_EXTENSION = ".gpak";
	
	public static String SVG_MAP_PAK_EXTENSION = ".spak";
	
	public final static String DATAREGISTRY_PAK_EXTENSION = ".rpak";
}
