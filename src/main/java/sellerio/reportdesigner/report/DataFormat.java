/*
 * Holds, as public fields with no logic, the IFormat used for each kind of value: numeric, string,
 * logical and date/time.
 */
package sellerio.reportdesigner.report;

import sellerio.reportdesigner.util.IFormat;

public class DataFormat{
	public IFormat numericFormat;
	public IFormat stringFormat;
	public IFormat logicFormat;
	public IFormat localeDateFormat;
	public IFormat localeTimeFormat;
	public IFormat localeDateTimeFormat;
	public IFormat standardDateTimeFormat;
}
