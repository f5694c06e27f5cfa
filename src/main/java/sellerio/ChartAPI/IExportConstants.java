package sellerio.ChartAPI;

/**
 * The formats that QbChart.export takes: the codes of sellerio.chart.ExportChart, to which the
 * export is handed on.
 */
public interface IExportConstants {
	/** The chart file (.cht) and the template (.tpl). */
	public static final int CHT = 0, TPL = 5;
	/** GIF images; GIF_C and GIF_N are written by the other GIF encoder. */
	public static final int GIF = 1, GIF_C = 6, GIF_N = 9;
	/**
	 * Each value is the code ExportChart takes, so no value here can be renumbered on its own.
	 */
	public static final int BMP = 2;
	/** JPEG images (.jpg); JPEG_C is written through the JPEG encoder of the image tools. */
	public static final int JPEG_C = 4, JPEG = 7;
	/** Windows Metafile. */
	public static final int WMF = 8;
	public static final int PNG = 10;
	/** The chart data as text or XML. */
	public static final int TXT = 11, XML = 12;
	public static final int PDF = 13;
	public static final int SVG = 14;
	/** Flash movie (.swf). */
	public static final int FLASH = 15;
	/** The chart packed with its sub-files (.pac), and the chart file with its data. */
	public static final int PAC = 16, CHT_DATA = 17;
	public static final int EXCEL = 18;
}
