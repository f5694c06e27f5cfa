package sellerio.common.paramquery;

/**
 * An AvailColumn whose complete name is its display name.
 */
public class DataViewAvailColumn extends AvailColumn {
	private String displayName = null;

	public DataViewAvailColumn(String tableName, String columnName, int sqlType, boolean defaultColumn, String displayName) {
		super(tableName, columnName, sqlType, defaultColumn);
		this.displayName = displayName;
	}

	@Override
	public String getCompleteName() {
		// Appending "" turns a null display name into the text "null" instead of returning null.
		return displayName + "";
	}
}
