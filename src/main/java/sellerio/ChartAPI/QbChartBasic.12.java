package sellerio.ChartAPI;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.PreprocInfo;
import sellerio.chartviewer.IChartHolder;
import sellerio.chartviewer.ViewPanel;
import sellerio.util.IDrillDown;
import sellerio.util.IMapConstants;
import sellerio.util.IMouseEventSet;
import sellerio.util.IPopupMenu;
import sellerio.util.ISpreadSheetModel;
import sellerio.util.ISpreadSheetModelListener;
import sellerio.util.IZoomInfo;
import sellerio.util.SpreadSheetModelEvent;

// The inner classes connect drill-down, zoom, spreadsheet, mouse event and popup menu
// settings to the chart and view panel.
public abstract class QbChartBasic extends QbChartPanel implements ActionListener, IMiscConstants, IMapConstants,
        Externalizable, IChartHolder {
  protected Chart chart;
  ViewPanel vpanel=null;

  class CDrillDown implements IDrillDown {
    public final void setDrillName(String drillName) {
      chart.drillTemplateName=drillName;
    }

   public final String getDrillName() {
     return chart.drillTemplateName;
   }

    public final void resetDrillDown() throws IOException,SQLException, ClassNotFoundException {
      // Every drill-down field, the drill history, time chart mode and dynamic mode are cleared
      // before the single refresh, so the redraw sees no drill-down state.
      vpanel.isDrillDownDefined=false;
      // clear drill down vector and data
      chart.drillDownVector=null;
      chart.usedColumns=null;
      chart.summaryChart=false;
      chart.drillNumber=0;
      chart.valueTable.setDrillHistory(null);
      chart.setTimeChart(false);
      chart.isDynamicDrillDown=false;
      refresh();
    }

    public final void setDynamicDrillDown(boolean b) throws IOException,SQLException, ClassNotFoundException {
      // Turning dynamic drill down off is a full reset, not just clearing the flag.
      if (b) {
        chart.isDynamicDrillDown=true;
        chart.summaryChart=true;
        refresh();
      } else resetDrillDown();
    }

    // Returns true if at least one drill down level has been added.
    public final boolean isPreSetDrillDown() {
      if (chart.drillDownVector!=null && chart.drillDownVector.size()>0) return true;
      return false;
    }

    public final int countDrillDownLevel() {
      // Returns -1 when no drill down vector exists, and 0 when the vector exists but is empty.
      if (chart.drillDownVector==null) return -1;
      return chart.drillDownVector.size();
    }

    // True if dynamic drill down is chosen.
    public final boolean isDynamicDrillDown() {
      return chart.isDynamicDrillDown;
    }

    public final void setAggregateOperator(int aggOp) {
      chart.primaryAggregate=aggOp;
    }

    public final int getAggregateOperator() {
      return chart.primaryAggregate;
    }

    public final void setSecondaryAggregateOperator(int aggOp) {
      chart.secondaryAggregate=aggOp;
    }

    public final int getSecondaryAggregateOperator() {
      return chart.secondaryAggregate;
    }

    /**
     * Add a drill down.
     * The series index (if not negative), the category index and the sum by index
     * (if not negative) are passed to the chart in that order.
     * @param cType the chart type.
     * @param categoryIndex 0 based column index.
     * @param seriesIndex 0 based series index.
     * @param sumbyIndex 0 based sum by column index.
     * @param isDrill2D passed on to the chart.
     */
    public final void addDrillDown(int cType, int categoryIndex,int seriesIndex, int sumbyIndex, boolean isDrill2D)
    throws IOException,SQLException, ClassNotFoundException {
      int dim=0;
      if (seriesIndex>=0) dim++;
      if (sumbyIndex>=0) dim++;
      if (categoryIndex>=0) dim++;

      // The map holds only the indexes that are present, so its length equals dim. Example: series
      // 2, category 0, sum by -1 gives dim 2 and map {2, 0}.
      int[]map=new int[dim];
      int i=0;

      // for secondary first
      if (seriesIndex>=0) {map[i]=seriesIndex;i++;}

      // for primary category next
      map[i]=categoryIndex;i++;

      // for sum by last
      if (sumbyIndex>=0) {map[i]=sumbyIndex;i++;}

      chart.addDrillDown(cType,map,dim,isDrill2D);
      vpanel.isDrillDownDefined=true;
      // The chart switches to summary mode and refreshes only when the first level is added; later
      // levels leave the current view as is.
      if (chart.drillDownVector!=null && chart.drillDownVector.size()==1) {
        chart.summaryChart=true;
        refresh();
      }
    }

    // inserts a drill down at the specified point.
    public final void insertDrillDownAt(int number,int cType, int categoryIndex,int seriesIndex, int sumbyIndex, boolean isDrill2D)
    throws IOException, SQLException, ClassNotFoundException {
      int dim=0;
      if (seriesIndex>=0) dim++;
      if (sumbyIndex>=0) dim++;
      if (categoryIndex>=0) dim++;

      // Same layout as in addDrillDown: series first, category next, sum by last.
      int[]map=new int[dim];
      int i=0;

      // for secondary first
      if (seriesIndex>=0) {map[i]=seriesIndex;i++;}

      // for primary category next
      map[i]=categoryIndex;i++;

      // for sum by last
      if (sumbyIndex>=0) {map[i]=sumbyIndex;i++;}

      chart.insertDrillDownAt(number,cType,map,dim,isDrill2D);
      vpanel.isDrillDownDefined=true;
      // As in addDrillDown, only the first level turns on summary mode and refreshes.
      if (chart.drillDownVector!=null && chart.drillDownVector.size()==1) {
        chart.summaryChart=true;
        refresh();
      }
    }

    // Removes drill down at the specified point.
    // If no drill down level is left, the drill down is reset.
    public final void removeDrillDown(int number) throws IOException,SQLException, ClassNotFoundException {
      chart.removeDrillDown(number);
      // Removing the last level runs the full reset, which also turns off the time chart and
      // dynamic drill down.
      if (chart.drillDownVector==null || chart.drillDownVector.size()==0) resetDrillDown();
    }
  }

  // Zoom settings of a time chart.
  class CZoomInfo implements IZoomInfo {
    // True means zoom is on.
    public final boolean isZoomEnabled() {
      // The zoom state is the time chart flag itself, so resetDrillDown also turns zoom off.
      return chart.isTimeChart();
    }

    // Sets if zoom is on; only allowed for time category types.
    public final void setZoomEnabled(boolean isZoomEnabled) {
      int categoryType=chart.getCategoryType();
      // Only category types 91, 92 and 93 may be zoomed; any other type throws before the time
      // chart flag changes.
      if (categoryType!=92 && categoryType!=91 && categoryType!=93)
        throw new IllegalArgumentException("Zoom can only be done on: time series data");
      chart.setTimeChart(isZoomEnabled);
      // For chart types 9 and 10, enabling zoom also rebuilds the per-column aggregate settings
      // through setAggregateOperator(1).
      if (isZoomEnabled && (chart.getChartType()==9 || chart.getChartType()==10))
        setAggregateOperator(1);
    }

    public final int getAggregateOperator() {
      return chart.getPreprocInfo().aggrOp[0];
    }

    public final void setAggregateOperator(int op) {
      // Accepts 0 to 10 inclusive; anything else throws before any field changes.
      if (op<0 || op >10) throw new IllegalArgumentException("Invalid aggregate type:"+op);
      PreprocInfo tsInfo=chart.getPreprocInfo();
      chart.getPreprocInfo().aggrOp[0]=op;
      chart.primaryAggregate=op;
      // Types 9 and 10 override slot 0 with their own fixed operators, so the op passed in is kept
      // only in primaryAggregate. Column indexes are the hilowCol positions plus one.
      if (chart.getChartType()==9) {
        tsInfo.aggrOp[0]=1;
        tsInfo.aggrColIndex[0]=chart.hilowCol.hi+1;
        tsInfo.aggrOp[2]=2;
        tsInfo.aggrColIndex[2]=chart.hilowCol.low+1;
      } else if (chart.getChartType()==10) {
        tsInfo.aggrOp[0]=1;
        tsInfo.aggrColIndex[0]=chart.hilowCol.hi+1;
        tsInfo.aggrOp[2]=2;
        tsInfo.aggrColIndex[2]=chart.hilowCol.low+1;
        tsInfo.aggrOp[3]=5;
        tsInfo.aggrColIndex[3]=chart.hilowCol.open+1;
        tsInfo.aggrOp[4]=6;
        tsInfo.aggrColIndex[4]=chart.hilowCol.close+1;
      }
    }

    public final int getSecondaryAggregateOperator() {
      return chart.getPreprocInfo().aggrOp[1];
    }

    public final void setSecondaryAggregateOperator(int op) {
      if (op<0 || op >10) throw new IllegalArgumentException("Invalid aggregate type:"+op);
      // Slot 1 of aggrOp holds the secondary operator; slot 0 holds the primary one.
      chart.getPreprocInfo().aggrOp[1]=op;
      chart.secondaryAggregate=op;
    }

    // Sets if the chart has linear scale. If true, the category field order is set as well.
    public void setLinearScale(boolean isLinear) {
      chart.getPreprocInfo().isLinear=isLinear;
      // The field order is set only when turning linear scale on; turning it off leaves the field
      // order as it was.
      if (isLinear) chart.setFieldOrder(new ColInfo(chart).categoryDim,true);
    }

    // Returns if the chart has linear scale.
    public final boolean isLinearScale() {
      return chart.getPreprocInfo().isLinear;
    }

    // Returns the lower bound for time chart
    public Date getLowerBound() {
      return (Date)chart.getPreprocInfo().lBound;
    }

    // Sets the lower bound; a plain Date is converted to a Timestamp.
    public final void setLowerBound(Date lb) {
      Timestamp lt;
      // Null and Timestamp values are stored unchanged; any other Date is copied into a new
      // Timestamp with the same millisecond time.
      if (lb==null ||lb instanceof Timestamp) lt=(Timestamp)lb;
      else lt=new Timestamp(lb.getTime());
      chart.getPreprocInfo().lBound=lt;
    }

    // Returns the upper bound for time chart
    public Date getUpperBound() {
      return (Date)chart.getPreprocInfo().uBound;
    }

    // Sets the upper bound; a plain Date is converted to a Timestamp.
    public final void setUpperBound(Date ub) {
      Timestamp ut;
      // Null and Timestamp values are stored unchanged; any other Date is copied into a new
      // Timestamp with the same millisecond time.
      if (ub==null ||ub instanceof Timestamp) ut=(Timestamp)ub;
      else ut=new Timestamp(ub.getTime());
      chart.getPreprocInfo().uBound=ut;
    }

    // Returns the time scale unit.
    public final int getScaleUnit() {
      return chart.getPreprocInfo().unit;
    }

    // Returns the time scale value. For example, if the time scale unit
    // is month and the time scale value is 3, then the time scale is 3 months.
    public final int getScaleValue() {
      return chart.getPreprocInfo().intervalNum.intValue();
    }

    // Sets the time scale value and unit.
    public final void setScale(int value,int unit) {
      chart.getPreprocInfo().unit=unit;
      // The value is autoboxed because intervalNum is read back through intValue().
      chart.getPreprocInfo().intervalNum=value;
    }

    public final int getMinScaleUnit() {
      return chart.getPreprocInfo().lUnit;
    }

    public final int getMinScaleValue() {
      return chart.getPreprocInfo().lInterval;
    }

    /**
     * Sets the smallest allowed scale step, given as a value and a unit.
     */
    public final void setMinScale(int value,int unit) {
      chart.getPreprocInfo().lUnit=unit;
      chart.getPreprocInfo().lInterval=value;
    }

    public final int getMaxScaleUnit() {
      return chart.getPreprocInfo().uUnit;
    }

    public final int getMaxScaleValue() {
      return chart.getPreprocInfo().uInterval;
    }

    /**
     * Sets the largest allowed scale step, given as a value and a unit.
     */
    public final void setMaxScale(int value,int unit) {
      chart.getPreprocInfo().uUnit=unit;
      chart.getPreprocInfo().uInterval=value;
    }
  }

  // spread sheet
  ISpreadSheetModel spreadSheet;

  class CSpreadSheetListener implements ISpreadSheetModelListener {
    public void spreadSheetChanged(SpreadSheetModelEvent e) {
      // Events from any model other than the one held in spreadSheet are ignored.
      if (e.getSource()!=spreadSheet) return;
      int row=e.getRow(),col=e.getColumn();
      // a data cell changed: update its record; otherwise reload all data.
      if (row>0 && col>0) {
        // Cell (row, col) with both at least 1 maps to a flat record index in row-major order,
        // skipping header row 0 and column 0. Example: with 4 columns, cell (2,3) gives
        // (2-1)*4+3-1 = 6.
        int rowId=(row-1)*spreadSheet.getColumnCount()+col-1;
        Object[] rec=chart.getRecord(rowId);
        // Only slot 2 of the record takes the new cell value; the other slots of the record are
        // written back unchanged.
        rec[2]=spreadSheet.getValueAt(row,col);
        chart.setRecord(rec,rowId);
      } else {
        // The chart is replaced by the object setNewData returns, so code holding the old chart
        // reference sees stale data after a header or structural change.
        chart=chart.setNewData(ColData.getColData(spreadSheet));
      }

      // Cleared after either kind of change, so the chart no longer holds the earlier in-memory
      // column data.
      chart.originalColDataFromMemSource=null;
      setrepaint(true);
      repaint();
    }
  }

  // Mouse event settings delegated to the view panel.
  class CMouseEventSet implements IMouseEventSet {
    public final boolean isDragEnabled() {
      return vpanel.isDragEnabled();
    }

    public final void setDragEnabled(boolean b) {
      vpanel.setDragEnabled(b);
    }

    public final int getDragModifier() {
      return vpanel.getDragModifier();
    }

    public final void setDragModifier(int m) {
      vpanel.setDragModifier(m);
    }

    public final int getDragClickCount() {
      return vpanel.getDragClickCount();
    }

    public final void setDragClickCount(int c) {
      vpanel.setDragClickCount(c);
    }

    public final boolean isResizeEnabled() {
      return vpanel.isResizeEnabled();
    }

    public final void setResizeEnabled(boolean b) {
      vpanel.setResizeEnabled(b);
    }

    public final int getResizeModifier() {
      return vpanel.getResizeModifier();
    }

    public final void setResizeModifier(int m) {
      vpanel.setResizeModifier(m);
    }

    public final int getResizeClickCount() {
      return vpanel.getResizeClickCount();
    }

    public final void setResizeClickCount(int c) {
      vpanel.setResizeClickCount(c);
    }

    public final boolean isResizeCanvasEnabled() {
      return vpanel.isResizeCanvasEnabled();
    }

    public final void setResizeCanvasEnabled(boolean b) {
      vpanel.setResizeCanvasEnabled(b);
    }

    public final int getResizeCanvasModifier() {
      return vpanel.getResizeCanvasModifier();
    }

    public final void setResizeCanvasModifier(int m) {
      vpanel.setResizeCanvasModifier(m);
    }

    public final int getResizeCanvasClickCount() {
      return vpanel.getResizeCanvasClickCount();
    }

    public final void setResizeCanvasClickCount(int c) {
      vpanel.setResizeCanvasClickCount(c);
    }

    public final boolean isForwardLinkEnabled() {
      return vpanel.isForwardLinkEnabled();
    }

    public final void setForwardLinkEnabled(boolean b) {
      vpanel.setForwardLinkEnabled(b);
    }

    public final int getForwardLinkModifier() {
      return vpanel.getForwardLinkModifier();
    }

    public final void setForwardLinkModifier(int m) {
      vpanel.setForwardLinkModifier(m);
    }

    public final int getForwardLinkClickCount() {
      return vpanel.getForwardLinkClickCount();
    }

    public final void setForwardLinkClickCount(int c) {
      vpanel.setForwardLinkClickCount(c);
    }

    public final int getBackLinkModifier() {
      return vpanel.getBackLinkModifier();
    }

    public final void setBackLinkModifier(int m) {
      vpanel.setBackLinkModifier(m);
    }

    public final boolean isBackLinkEnabled() {
      return vpanel.isBackLinkEnabled();
    }

    public final void setBackLinkEnabled(boolean b) {
      vpanel.setBackLinkEnabled(b);
    }

    public final int getBackLinkClickCount() {
      return vpanel.getBackLinkClickCount();
    }

    public final void setBackLinkClickCount(int c) {
      vpanel.setBackLinkClickCount(c);
    }

    // time series
    public final boolean areZoomEventsEnabled() {
      return vpanel.areZoomEventsEnabled();
    }

    public final void setZoomEventsEnabled(boolean b) {
      vpanel.setZoomEventsEnabled(b);
    }

    public final int getZoomModifier() {
      return vpanel.getZoomModifier();
    }

    public final void setZoomModifier(int m) {
      vpanel.setZoomModifier(m);
    }

    public final int getZoomClickCount() {
      return vpanel.getZoomClickCount();
    }

    public final void setZoomClickCount(int c) {
      vpanel.setZoomClickCount(c);
    }

    public final int getUndoZoomModifier() {
      return vpanel.getUndoZoomModifier();
    }

    public final void setUndoZoomModifier(int m) {
      vpanel.setUndoZoomModifier(m);
    }

    public final int getUndoZoomClickCount() {
      return vpanel.getUndoZoomClickCount();
    }

    public final void setUndoZoomClickCount(int c) {
      vpanel.setUndoZoomClickCount(c);
    }
  }

  /**
   * Popup menu switches are stored on the chart, not on the view panel.
   */
  class CPopupMenu implements IPopupMenu {
    public final boolean isPopupMenuEnabled() {
      return chart.isPopupMenuEnabled();
    }

    public final void setPopupMenuEnabled(boolean b) {
      chart.setPopupMenuEnabled(b);
    }

    public final boolean isDimMenuEnabled() {
      return chart.isDimMenuEnabled();
    }

    public final void setDimMenuEnabled(boolean b) {
      chart.setDimMenuEnabled(b);
    }

    public final boolean isTypeMenuEnabled() {
      return chart.isTypeMenuEnabled();
    }

    public final void setTypeMenuEnabled(boolean b) {
      chart.setTypeMenuEnabled(b);
    }
  }
}
