package sellerio.datasource.util;

import sellerio.reportdesigner.util.ICustomParameterDateFormat;

/**
 * An IN parameter of a data source whose dates are written with its own date format.
 */
public class CustomDateParam extends QueryInParam implements ICustomParameterDateFormat {
	private String dateFormat;

	protected CustomDateParam(QueryInParam source) {
		// The date format is not taken from the source; it stays null until setDateFormat is
		// called.
		super(source);
	}

	public static CustomDateParam valueOf(QueryInParam param) {
		return new CustomDateParam(param);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
}
