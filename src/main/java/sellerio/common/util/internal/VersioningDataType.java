/*
 * Holds the short constants of the versioned stream format. Tags 1 to 12 are what
 * VersioningDataOutput writes after each record's version to name the value type. The version
 * numbers for schedule, report, chart and parameter features are what callers pass as the version
 * argument. Report and chart constants are grouped under START and END bounds per release line,
 * and several feature constants share one value. Interface fields are implicitly public static
 * final, so implementers such as VersioningDataOutput use these names unqualified, and every value
 * here fits in a short.
 */
package sellerio.common.util.internal;

public interface VersioningDataType {

  /**
   * Type tags written as the second short of each record, each distinct, from 1 to 12; records
   * from write(int) and from writeByte both carry BYTE.
   */
  static final short BYTE = 1;
  static final short BYTE_ARRAY = 2;
  static final short BOOLEAN = 3;
  static final short SHORT = 4;
  static final short CHAR = 5;
  static final short INT = 6;
  static final short LONG = 7;
  static final short FLOAT = 8;
  static final short DOUBLE = 9;
  static final short BYTES_STRING = 10;
  static final short CHARS = 11;
  static final short UTF_STRING = 12;


  //*********** Schedule  ********************************************************
  static final short SCH_VER_SCHEDULEOBJECT = 147;
  /**
   * Schedule versions, 147 and 148, sit below every report and chart range declared here.
   */
  static final short SCH_VER_LIMIT_EXCEL_CELL_SPLIT = 148;  //xls cell size limit change


  //*********** REPORT  current version range ***********************************************************
  static final short RPT_CURRENT_VERSION_START = 296;
  /**
   * The current report range, 296 to 6699, contains the 6.6 range, which starts at 2000 and shares
   * this end value.
   */
  static final short RPT_CURRENT_VERSION_END = 6699;
  //*********** REPORT  6.6 version range ***********************************************************
  static final short RPT_66_VERSION_START = 2000;
  /**
   * Defined as RPT_CURRENT_VERSION_END, so changing the current end moves the 6.6 end with it.
   */
  static final short RPT_66_VERSION_END = RPT_CURRENT_VERSION_END;

  //*********** REPORT  6.x version range ***********************************************************
  static final short RPT_6X_VERSION_END = 1999;
  /**
   * 6.x report versions run from 296 up to RPT_6X_VERSION_END (1999), just below the 6.6 start of
   * 2000. RPT_VER_MULTIPLEDATABASE and RPT_VER_WSDL_SOAP both equal 296 and so name the same
   * stream version.
   */
  static final short RPT_VER_MULTIPLEDATABASE = 296;
  static final short RPT_VER_LIMITSUBREPORTQUERY = 303;
  static final short RPT_VER_GENERALIZEDSOAP = 305;
  static final short RPT_VER_EDITRBCOLUMNHEADER = 298;
  static final short RPT_VER_WSDL_SOAP = 296;
  static final short RPT_VER_FLASHFRAMEOPTION = 299;
  /**
   * Although listed with the 6.x values, 2001 falls in the 6.6 range that starts at 2000.
   */
  static final short RPT_VER_ROTATETEXT_66 = 2001;

  //*********** REPORT  6.6 versions ***********************************************************
  static final short RPT_VER_ROUNDCORNERS_66 = 6601;
  /**
   * 6.6 report features use 66xx numbers, 6601 to 6605 here, with 6602 not assigned.
   */
  static final short RPT_VER_NEW_FIXEDFIELD_CROSSTAB_OPTIONS_66 = 6603;
  static final short RPT_VER_KEEP_DATASOURCE_ORDER_66 = 6604;
  static final short RPT_VER_TOP_RIGHT_BOTTOM_LEFT_BORDER_THICKNESS_66 = 6605;

  // *********** REPORT  7.0 versions ***********************************************************
  static final short RPT_70_EASY_REPORTS_PAGINATION = 7001;
  /**
   * These 7.0 values, 7001 to 7004, are greater than RPT_CURRENT_VERSION_END (6699).
   */
  static final short RPT_70_EASY_REPORTS_STYLE = 7002;
  static final short RPT_70_NEW_CROSSTABS = 7003;
  static final short RPT_70_NEW_CROSSTABS_REORDERCOL = 7004;

  //******** CHART current version range ***********************************************************
  static final short CHT_CURRENT_VERSION_START = 5000;
  /**
   * The current chart range, 5000 to 7099, starts where the 6.6 chart range starts and extends
   * past its 6699 end.
   */
  static final short CHT_CURRENT_VERSION_END = 7099;
  //******** CHART 6.5 version range ***********************************************************
  static final short CHT_65_VERSION_START = 1000;
  /**
   * The 6.5 chart range of 1000 to 2999 lies below the 6.x range of 4000 to 4999, and none of
   * these bounds covers 3000 to 3999.
   */
  static final short CHT_65_VERSION_END = 2999;
  //******** CHART 6.x version range ***********************************************************
  static final short CHT_6X_VERSION_START = 4000;
  static final short CHT_6X_VERSION_END = 4999;
  //******** CHART 6.6 version range ***********************************************************
  static final short CHT_66_VERSION_START = 5000;
  static final short CHT_66_VERSION_END = 6699;

  //******** CHART ***********************************************************
  static final short CHT_VER_RELATIVEIMAGE = 395;
  static final short CHT_VER_DIALCHARTIMAGE = 406;
  static final short CHT_VER_MULTIPLEDATABASE = 407;
  static final short CHT_VER_CONTROLRANGESHOWAXIS = 408;
  /**
   * Equal to CHT_VER_RELATIVEIMAGE (395), so both name the same stream version.
   */
  static final short CHT_VER_WSDL_SOAP = 395;
  static final short CHT_VER_MAXLABELCOUNT = 409;
  /**
   * TRANSLUCENTVALUE, GRADIENT, NEEDLESTYLE and AGGREGATEDCHART all equal 410 and mark one and the
   * same version.
   */
  static final short CHT_VER_TRANSLUCENTVALUE = 410;
  static final short CHT_VER_GRADIENT = 410;
  static final short CHT_VER_NEEDLESTYLE = 410;
  static final short CHT_VER_AGGREGATEDCHART = 410;
  static final short CHT_VER_DATAPOINTBORDERCOLOR = 413;
  static final short CHT_VER_APPLYGRADIENTTOCHARTDATA = 414;
  static final short CHT_VER_NULLDATACOLUMN = 411;
  static final short CHT_VER_NODATATOPLOT = 412;
  /**
   * 2000 places this in the 6.5 chart range of 1000 to 2999, as do the other _65 constants, 2002
   * and 2003.
   */
  static final short CHT_VER_NODATATOPLOT_65 = 2000;



  //******** CHART 6.5 ***********************************************************
  static final short CHT_VER_DATAPOINTBORDERCOLOR_65 = 2002;
  static final short CHT_VER_APPLYGRADIENTTOCHARTDATA_65 = 2003;



  /**
   * The 5xx chart versions, 500 to 507, lie outside every START/END range declared here.
   */
  static final short CHT_VER_FLASHHINTBOX = 500;
  static final short CHT_VER_PIETHICKNESS = 501;
  static final short CHT_VER_FLASHENABLEHINTBOX = 502;
  static final short CHT_VER_PACK = 503;
  static final short CHT_VER_COLDATA_ORDERING = 504;
  static final short CHT_VER_DATA_COLOR_SET = 505;
  static final short CHT_VER_DATA_COLOR_SET2 = 506;
  static final short CHT_VER_SAME_COLOR_FOR_CATEGORIES = 507;

  //******** CHART 6.x ***********************************************************
  static final short CHT_VER_DATAPOINTBORDERCOLOR_6X = 4002;
  static final short CHT_VER_APPLYGRADIENTTOCHARTDATA_6X = 4003;
  static final short CHT_VER_FLASHHINTBOX_6X = 4004;
  static final short CHT_VER_FLASHENABLEHINTBOX_6X = 4005;
  /**
   * PIETHICKNESS_6X and PACK_6X both equal 4000, the 6.x range start.
   */
  static final short CHT_VER_PIETHICKNESS_6X = 4000;
  static final short CHT_VER_PACK_6X = 4000;

  /**
   * These _66 values, 4100 to 4103, lie numerically inside the 6.x chart range of 4000 to 4999.
   */
  static final short CHT_VER_HILOW_ZOOM_66 = 4100;
  static final short CHT_VER_FIXED_COL_LEGEND_66 = 4101;
  static final short CHT_VER_TOP_N_CATEGORY_66 = 4102;
  static final short CHT_VER_GRADIENT_66 = 4103;

  /**
   * 6601 to 6612 lie in both the 6.6 and the current chart ranges, and this includes the two
   * CHT_70 constants.
   */
  static final short CHT_VER_OVERLAY_TRENDLINE_AXIS = 6601;
  static final short CHT_VER_COLOR_SYMBOLS_FOR_TABLE = 6602;
  static final short CHT_VER_PERCENTAGE_CONTROL_RANGES = 6603;
  static final short CHT_VER_DRAW_LINES_IN_DATASOURCE_ORDER = 6604;
  static final short CHT_VER_USE_FLAT_DATA_POINTS = 6605;
  static final short CHT_VER_HISTOGRAM_PERCENTAGECHART = 6606;
  static final short CHT_VER_HISTOGRAM_NUMBER_OF_BINS = 6607;
  static final short CHT_VER_GRIDLINE_STYLE = 6608;
  static final short CHT_VER_DOUGHNUT_CONCENTRIC = 6609;
  static final short CHT_VER_USE_ONE_LEGEND_SET = 6610;
  static final short CHT_70_ANNOTATION_SHIFT = 6611;
  static final short CHT_70_ZEROASNULLDATA = 6612;
  //*********** PARAM versioning ***********************************************************

  static final short CMN_VER_PARAMDEFAULTSQL = 6600;
  /**
   * Parameter versions 6600 and 6602 follow the 66xx numbering, but no range constant here bounds
   * them.
   */
  static final short CMN_VER_PARAM_ALLSQL = 6602;

}
