package sellerio.chart.designer;

import java.util.Properties;

/**
 *
 * Chart save as workflow what option user specify at the time of Save As
 */
public interface IByPassSaveAsForChart {


	/**
	 *
	 * @param fileName
	 * @return save as properties on behalf of this properties file will be saved on disk
	 */
	public Properties getSaveAsProperties(String fileName);


	/**
	 *
	 * @param currentFileName
	 * @return full absolute file name with suffix of pdf, bmp, png etc
	 */
	public String getFileName(String currentFileName);
}
