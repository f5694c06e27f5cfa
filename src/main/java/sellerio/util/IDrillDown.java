/*
 * Declares how a chart's drill-down levels are named, built and edited, and the aggregate
 * operators used. The methods that change the levels or their mode are declared to throw
 * IOException, SQLException and ClassNotFoundException, so callers must handle those failures.
 */
package sellerio.util;

import java.io.IOException;
import java.sql.SQLException;

/**
 * The drill-down levels of a chart.
 */
public interface IDrillDown {
	void setDrillName(String drillName);
	String getDrillName();
	void resetDrillDown() throws IOException,SQLException, ClassNotFoundException;
	void setDynamicDrillDown(boolean b) throws IOException,SQLException, ClassNotFoundException;
	boolean isPreSetDrillDown();
	int countDrillDownLevel();
	boolean isDynamicDrillDown();
	void setAggregateOperator(int aggOp);
	int getAggregateOperator();
	void setSecondaryAggregateOperator(int aggOp);
	int getSecondaryAggregateOperator();
	void addDrillDown(int cType, int categoryIndex, int seriesIndex, int sumbyIndex, boolean isDrill2D) throws IOException,SQLException, ClassNotFoundException;
	/**
	 * Takes the same level description as addDrillDown plus a position number.
	 */
	void insertDrillDownAt(int number, int cType, int categoryIndex, int seriesIndex, int sumbyIndex, boolean isDrill2D) throws IOException, SQLException, ClassNotFoundException;
	void removeDrillDown(int number) throws IOException,SQLException, ClassNotFoundException;
}
