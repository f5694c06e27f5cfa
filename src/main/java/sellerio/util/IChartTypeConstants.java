/*
 * Holds integer chart type codes with their display names, combination chart codes with theirs,
 * and HTML alignment codes.
 */
package sellerio.util;

public interface IChartTypeConstants {
	/**
	 * SCATTER and XYCHART share code 2. TOTALTYPE equals the 21 entries of CHARTTYPENAME, which is
	 * indexed by these codes.
	 */
	public static final int COL = 0, BAR = 1, SCATTER = 2, XYCHART = 2, LINE = 3, STACKCOL = 4,
		STACKBAR = 5, PIE = 6, AREA = 7, STACKAREA = 8, HILOW = 9, HLCO = 10, PERCENTCOL = 11,
		SURFACE = 12, BUBBLE = 13, OVERLAY = 14, BOX = 15, RADAR = 16, DIAL = 17,
		GANTT = 18, POLAR = 19, DOUGHNUT = 20, TOTALTYPE = 21;
	public static final int TOTALTYPE_2D = 20, TOTALTYPE_3D = 14;
	public static final int COMBO_LINE = 0, COMBO_STACKAREA = 1, COMBO_COL = 2, COMBO_OVERLAY = 3;

	/**
	 * Indexed by the COMBO_ codes 0 to 3.
	 */
	public static final String COMBOTYPENAME[] = { "ComboLine", "ComboStackArea", "ComboColumn", "ComboOverlay" };
	public static final String CHARTTYPENAME[] = {"ColChart", "BarChart", "ScatterChart", "LineChart", 
			"StackColChart", "StackBarChart", "PieChart", "AreaChart", "StackAreaChart",
			"HiLowChart", "HLCOChart", "PercentColChart", "SurfaceChart", 
			"BubbleChart", "OverlayChart", "BoxChart", "RadarChart", "DialChart", 
			"GanttChart", "PolarChart", "DoughnutChart"  };
	
    public final static int HTMLCENTER = 0;
    public final static int HTMLLEFT = 1;
    public final static int HTMLRIGHT = 2;
    /**
     * The orientation codes reuse the values 0 and 1 from the alignment codes above, so only
     * context tells the two sets apart.
     */
    public final static int HTMLHORIZONTAL = 0;
    public final static int HTMLVERTICAL = 1;  
}
