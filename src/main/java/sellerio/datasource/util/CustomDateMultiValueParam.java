package sellerio.datasource.util;

import sellerio.reportdesigner.util.ICustomParameterDateFormat;

/**
 * A multi-value IN parameter of a data source whose dates are written with its own date format.
 */
public class CustomDateMultiValueParam extends QueryMultiValueInParam implements ICustomParameterDateFormat {
	private String dateFormat;

	protected CustomDateMultiValueParam(QueryMultiValueInParam source) {
		// The date format is not taken from the source; it stays null until setDateFormat is
		// called.
		super(source);
	}

	public static CustomDateMultiValueParam valueOf(QueryMultiValueInParam param) {
		return new CustomDateMultiValueParam(param);
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
}
