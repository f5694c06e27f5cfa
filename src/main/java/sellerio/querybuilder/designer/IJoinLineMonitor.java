/*
 * Declares callbacks to create, update and delete a join between columns of two ColumnFieldWindows
 * with a type, find a window at a point, count windows, set the cursor and repaint.
 */
package sellerio.querybuilder.designer;

import java.awt.Cursor;

public interface IJoinLineMonitor {
	public void updateJoinProperty();

	public void deleteJoinProperty();

	public void setColumn(String tablename, String columnName);

	public int getColumnFieldWindowCount();

	public void setParentCursor(Cursor cursor);

	public ColumnFieldWindow getSelectedColumnFieldWindow(int x, int y);

	public void setJoinProperty(ColumnFieldWindow left, int leftColumnIndex,
			ColumnFieldWindow right, int rightColumnIndex, int type);

	public void updateJoinProperties(ColumnFieldWindow colFieldWindow);

	public void repaintDesktop();
}
