/*
 * Maps each kind of explorer node to an icon file name and loads the icon on request through
 * IOUtil.getImageIcon.
 */
package sellerio.reportdesigner.designer;

import javax.swing.ImageIcon;

import sellerio.common.util.internal.IOUtil;

public enum ReportIcons
{
	EXP_ROOT( "EReport.gif" ),
	/**
	 * EXP_COLLSECTION and EXP_TABLE share "Folder.png", so collapsed sections and tables look
	 * alike.
	 */
	EXP_COLLSECTION("Folder.png"),
	EXP_EXPSECTION( "FolderOpen.png" ),
	EXP_TABLE("Folder.png"), 
	EXP_COLUMN( "EColumn.gif" ),
	EXP_COLUMN_HEADER( "EColumnHeader.gif"),
	EXP_FORMULA( "EFormula.png" ),
	EXP_REPORT_CHART_OBJECT( "EReportChartObject.gif"),
	EXP_REPORT_LINE("EReportLine.gif"),
	EXP_REPORT_RECTACTANGLE("EReportRectangle.gif"),
	EXP_REPORT_IMAGE("EReportImage.gif"),
	EXP_REPORT_DOCUMENT("EReportDocument.gif"),
	EXP_SUB_REPORT_OBJECT("ESubReportObject.gif"),
	EXP_REPORT_RTF_OBJECT("EReportRTFObject.gif"),
	EXP_LABEL("ELabel.png"),
	;
	private String fileName;
	
	private static final String ICONS_DIRECTORY = "reportimages/";
	
	private ReportIcons(String fileName)
	{
		this.fileName= fileName;
	}
	
	public static ImageIcon getIcon(ReportIcons ic)
	{		
		// EXP_ROOT, for example, gives "/reportimages/EReport.gif".
		String iconPath = "/"+ ICONS_DIRECTORY + ic.fileName;
		return IOUtil.getImageIcon( iconPath );
	}
}
