package sellerio.reportdesigner.util;

/**
 * A row of a report's data, as the report API adds, changes and reads rows: its values by column,
 * from 0.
 */
public interface IRow extends sellerio.util.IRow {
}
