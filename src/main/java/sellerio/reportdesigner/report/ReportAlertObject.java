package sellerio.reportdesigner.report;

import java.util.Vector;

/**
 * An alert that a report raised while it was run: by a script's ALERT statement, or by a chart of
 * the report. Its name tells where it comes from: an alert of a chart or of a sub-report carries
 * the file name before the separator.
 */
public class ReportAlertObject {

	/** Separates a chart's or a sub-report's file name from the name of its alert. */
	public static final String separator = "::";

	private String scriptName;
	private String alertName;
	private Vector<String> desc;
	private String fileName;
	private boolean chartAlert;

	/**
	 * @param scriptName the script that raised the alert, null for a chart's
	 * @param alertName the alert's name
	 * @param desc its description
	 * @param fileName the file of the chart that raised it, null for the report's own
	 * @param chartAlert whether a chart raised it
	 */
	public ReportAlertObject(String scriptName, String alertName, String desc, String fileName, boolean chartAlert) {
		// One description goes in as the only entry; a null description leaves the list empty
		// rather than holding a null.
		this(scriptName, alertName, new Vector<String>(), fileName, chartAlert);
		if (desc != null)
			this.desc.addElement(desc);
	}

	/**
	 * @param desc its descriptions
	 */
	public ReportAlertObject(String scriptName, String alertName, Vector desc, String fileName, boolean chartAlert) {
		this.scriptName = scriptName;
		this.alertName = alertName;
		// A new vector is filled, so the caller's vector is not kept. Each element goes through
		// String.valueOf, so a null element becomes "null", and a null vector gives an empty list.
		this.desc = new Vector<String>();
		for (int i = 0; desc != null && i < desc.size(); i++)
			this.desc.addElement(String.valueOf(desc.elementAt(i)));
		this.fileName = fileName;
		this.chartAlert = chartAlert;
	}

	/** The alert's name, after the file name of the chart or sub-report that raised it. */
	public String getAlertName() {
		// File "sales.chart" and alert "Total" give "sales.chart::Total"; without a file name the
		// bare alert name is returned.
		return fileName == null ? alertName : fileName + separator + alertName;
	}

	/**
	 * This is the stored list itself, so changes made through it change the alert's descriptions.
	 */
	public Vector<String> getDesc() {
		return desc;
	}

	public void addDesc(String description) {
		desc.addElement(description);
	}

	public String getScriptName() {
		return scriptName;
	}

	public boolean isChartAlert() {
		return chartAlert;
	}

	/** Sets the file of the sub-report or chart that raised the alert. */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
