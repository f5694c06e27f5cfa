package sellerio.ChartAPI;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.io.Externalizable;
import java.io.IOException;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.chart.DataFileInput;
import sellerio.chart.ExcelAccess;
import sellerio.chart.HiLowMap;
import sellerio.chart.ReloadChart;
import sellerio.chart.SalesForceAccess;
import sellerio.chartviewer.IChartHolder;
import sellerio.chartviewer.ViewPanel;
import sellerio.chartviewer.Viewer3DPanel;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.util.IColumnMap;
import sellerio.util.IDatabaseInfo;
import sellerio.util.IHint;
import sellerio.util.IHintBoxInfo;
import sellerio.util.IInputData;
import sellerio.util.IMapConstants;
import sellerio.util.IQueryFileInfo;
import sellerio.util.IResultSet;
import sellerio.util.IRow;
import sellerio.util.ISpreadSheetModel;
import sellerio.util.ISpreadSheetModelListener;
import sellerio.util.IText;
import sellerio.util.PickData;
import sellerio.util.internal.QbUtil;
import sellerio.util.internal.TransposeRS;

public abstract class QbChartBasic
       extends QbChartPanel
       implements ActionListener, IMiscConstants, IMapConstants, Externalizable, IChartHolder
{

  static protected boolean forExportOnly = false;
  protected Chart chart;

  String errorMessage = null;

  Viewer3DPanel vpanel3d = null;
  ViewPanel vpanel = null;

  class CInputData implements IInputData
  {
    /**
     * Runs after every data change: clears the 3D panel's file name, applies any column map still
     * pending, and flags a repaint.
     */
    private void preparePaint()
    {
      if (!forExportOnly && vpanel3d != null)
      {
        vpanel3d.filename = null;
      }
      if (newColInfo != null)
      {
        // A pending column map that cannot be applied is kept for the next call, because
        // newColInfo is cleared only after setDataMap succeeds.
        try
        {
          setDataMap(newColInfo);
          newColInfo = null;
        }
        catch (Exception e)
        {
        }
      }
      setrepaint(true);
    }

    private Chart setNewData(ColData[] colData)
    {
      return setNewData(colData, true);
    }

    private Chart setNewData(ColData[] colData, boolean reloadData)
    {
      // charts that derive their own data are reloaded from the source instead of remapped
      if (chart.isAggregationChart() || chart.isHistogram() || chart.isDrillDownDefined() || chart.isFieldDrillDownChart() ||
        chart.isTimeChart())
      {
        try
        {
          // When the chart was fed from memory (source 0 or 14) and a spreadsheet model is
          // attached, the data is rebuilt from that sheet; otherwise the chart is reloaded from
          // its recorded source and colData is not used.
          if (((chart.sourceData == 0) || (chart.sourceData == 14)) && 
            (spreadSheet != null))
          {
            chart.setNewData(ColData.getColData(spreadSheet));
          }
          else
          {
            chart.usedColumns = null;
            // With reloadData false, usedColumns is still cleared but the chart is not reloaded,
            // so the passed colData is dropped.
            if (reloadData) chart = ReloadChart.reloadData(chart, false);
          }
          return chart;
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        }

        return chart;
      }
      if (newColInfo == null)
      {
        return chart.setNewData(colData);
      }
      // Mapped columns are packed in the order 1, 0, 2 and any entry below zero is skipped, so dim
      // ends between 0 and 3. Example: getColumn(1)=4, getColumn(0)=-1, getColumn(2)=2 gives map
      // {4, 2, 0} with dim 2.
      int dim = 0;
      int[] map = new int[3];
      if (newColInfo.getColumn(1) >= 0)
      {
        map[dim] = newColInfo.getColumn(1);
        dim++;
      }
      if (newColInfo.getColumn(0) >= 0)
      {
        map[dim] = newColInfo.getColumn(0);
        dim++;
      }
      if (newColInfo.getColumn(2) >= 0)
      {
        map[dim] = newColInfo.getColumn(2);
        dim++;
      }
      if (Chart.isCoordinateType(chart.getChartType()))
      {
        int[] val = new int[3];
        val[0] = newColInfo.getColumn(5);
        val[1] = newColInfo.getColumn(6);
        val[2] = newColInfo.getColumn(7);
        chart.coordCol = val;
      }
      // Chart types 9, 10 and 18 also take a four-column HiLowMap from mapping slots 8 to 11.
      if ((chart.getChartType() == 9) || (chart.getChartType() == 10) ||
        (chart.getChartType() == 18))
      {
        chart.hilowCol = new HiLowMap(
          newColInfo.getColumn(8),
          newColInfo.getColumn(9),
          newColInfo.getColumn(10),
          newColInfo.getColumn(11));
      }
      chart.valueCol = newColInfo.getColumn(3);
      chart.subvalueCol = newColInfo.getColumn(4);
      
      return chart.setNewData(colData, map, dim);
    }


    final public IColumnMap getColumnMap()
    {
      return new ColInfo(chart);
    }

    final public void setColumnMap(IColumnMap map)
    {
      // The map is stored before it is applied, so setNewData and preparePaint keep using it even
      // when setDataMap throws here.
      newColInfo = map;
      try
      {
        setDataMap(map);
      }
      catch (Exception e)
      {
      }
    }

    final public String getDataFile()
    {
      if (chart.sourceData == 2)
      {
        return chart.sourceFile;
      }
      else
      {
        return null;
      }
    }

    final public void setDataFile(String fileName) throws IOException
    {
      setDataFile(fileName, null);
    }

    final public void setDataFile(String fileName, String encoding) throws IOException
    {

      try
      {
        // Unlike the other file setters, this one goes through setNewData, so the pending column
        // map and the self-loading chart kinds are honoured.
        chart = setNewData(new DataFileInput().readProcessedData(fileName,
          chart.isTransposed(), chart.transposeCol, null, encoding));
      }
      catch (Exception ex)
      {
        // Any read failure turns into an IOException carrying only the message text, and the
        // chart's source fields stay as they were.
        throw new IOException(ex.toString());
      }
      chart.sourceData = 2;
      chart.sourceFile = fileName;
      chart.sourceFileEncoding = encoding;
      preparePaint();
    }

    final public String getClassFile()
    {
      if (chart.sourceData == 6)
      {
        return chart.sourceFile;
      }
      else
      {
        return null;
      }
    }


    final public void setClassFile(String className) throws IOException
    {

      try
      {
        chart = chart.setNewData(new DataFileInput().
          readProcessedData(className, chart.isTransposed(), chart.transposeCol, null, 6));
      }
      catch (Exception ex)
      {
        throw new IOException(ex.toString());
      }
      chart.sourceData = 6;
      chart.sourceFile = className;
      preparePaint();
    }

    final public XMLFileQueryInfo getXMLFileQueryInfo()
    {
      return chart.getXMLFileQueryInfo();
    }


    final public void setXMLFileQueryInfo(XMLFileQueryInfo xmlInfo)
    {
      try
      {
        chart = chart.setNewData(new DataFileInput().
        readProcessedData(xmlInfo.getFileName(), chart.isTransposed(), chart.transposeCol, null, 
	  null, xmlInfo, 7));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
      chart.sourceData = 7;
      chart.sourceFile = xmlInfo.getFileName();
      chart.setXMLFileQueryInfo(xmlInfo);
      preparePaint();
    }

    final public String getXMLFile()
    {
      if (chart.sourceData == 7)
      {
        XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
        if (xmlInfo != null) return getXMLFileQueryInfo().getFileName();
        return null;
      }
      // For any source other than 7, sourceFile is returned even when the chart was not fed from
      // an XML file.
      return chart.sourceFile;
    }

    final public void setXMLFile(String xmlFile) throws IOException
    {
      // With an XML query already set, the file name is changed on that query and its cached rows
      // are cleared so the new file is read. Otherwise the file is read as plain XML data (source
      // 4).
      if (chart.sourceData == 7)
      {
        XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
        if (xmlFile == null ||  (xmlInfo==null)) throw new IOException("Failed to set the xml data file");
        xmlInfo.setFileName(xmlFile);
	//reset the rowSet
        xmlInfo.setData(null);
        try
        {
          chart = chart.setNewData(new DataFileInput().
          readProcessedData(xmlFile, chart.isTransposed(), chart.transposeCol, null, null, xmlInfo, 7));
        }
        catch (Exception ex)
        {
          throw new IOException(ex.toString());
        }
        chart.sourceFile = xmlInfo.getFileName();
        chart.setXMLFileQueryInfo(xmlInfo);
      }
      else
      {
        try
        {
          chart = chart.setNewData(new DataFileInput().
          readProcessedData(xmlFile, chart.isTransposed(), chart.transposeCol, null, null, null, 4));
        }
        catch (Exception ex)
        {
          throw new IOException(ex.toString());
        }
        chart.sourceFile = xmlFile;
        chart.sourceData = 4;
      }
      preparePaint();
    }

    final public String getDTDFile()
    {
      XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
      if (xmlInfo != null) return getXMLFileQueryInfo().getDTDName();
      return  null;
    }

    final public boolean isSpreadSheetFormat()
    {
      return chart.isTransposed;
    }

    public int[] getTransposedColumn()
    {
      return TransposeRS.getTransposeIndex(chart.getTransposeColumn());

    }
    public void setTransposedColumn(int[] cols)
    {
      chart.setTransposed(true, TransposeRS.getTransposeColumn(cols));
    }

    final public void setSpreadSheetFormat(boolean b)
    {
      setSpreadSheetFormat(b, null);
    }

    final public void setSpreadSheetFormat(boolean b, int[] transposeCol)
    {
      chart.setTransposed(b, TransposeRS.getTransposeColumn(transposeCol));
    }

    final public IDatabaseInfo getDatabaseInfo()
    {
      // The query file info takes precedence over dbInfo; null when neither is set.
      if (chart.getQueryFileInfo() != null)
      {
        return QbUtil.cast(chart.getQueryFileInfo());
      }
      else if (chart.dbInfo != null)
      {
        return QbUtil.cast(chart.dbInfo);
      }
      return null;
    }

    final public void setDatabaseInfo(IDatabaseInfo dbinfo) throws Exception
    {
      setDatabaseInfo(dbinfo, true);
    }

    final public void setDatabaseInfo(IDatabaseInfo dbinfo, boolean useNewData) throws Exception
    {
      // With useNewData false, no query runs and the chart's data is left unchanged; only the
      // connection settings are replaced.
      ColData[] data = null;
      boolean failed = false;
      if (dbinfo instanceof IQueryFileInfo)
      {
        QueryFileInfo queryFileInfo = new QueryFileInfo((IQueryFileInfo) dbinfo, useNewData);
        try
        {
          if (useNewData)
          {
            data = DBAccess.retrieveResult(QueryFileInfo.getDBAccessParameter(queryFileInfo), queryFileInfo, true,
              chart.isTransposed, chart.transposeCol, null, null);
          }
        }
        catch (Exception e)
        {
          errorMessage = "Error in setDatabaseInfo";
          failed = true;
          e.printStackTrace();
        }
        // Setting database info clears any earlier query file name; setQueryFilename puts it back
        // only after this call returns.
        chart.queryFilename = null;
        chart.setQueryFileInfo(queryFileInfo);
        chart.dbInfo = queryFileInfo;
      }
      else
      {
        try
        {
          if (useNewData)
          {
            data = DBInfo.getColData(dbinfo, chart.isTransposed, chart.transposeCol);
          }
        }
        catch (Exception e)
        {
          errorMessage = "Error in setDatabaseInfo";
          failed = true;
          e.printStackTrace();
        }
        chart.queryFilename = null;
        chart.setQueryFileInfo(null);
        chart.dbInfo = new DBInfo(dbinfo);
      }
      if (!failed && useNewData)
      {
        chart = setNewData(data);
      }
      chart.sourceData = 1;
      preparePaint();
    }

    final public String getQueryFilename()
    {
      // Returns the query file name only when the source is 2, while setQueryFilename leaves the
      // source at 1.
      if (chart.sourceData == 2)
      {
        return chart.queryFilename;
      }
      return null;
    }

    final public void setQueryFilename(String filename) throws Exception
    {
      QueryFileInfo temp = QueryFileInfo.readFile(filename);
      setDatabaseInfo(QbUtil.cast(temp));
      chart.queryFilename = filename;
    }

    public IQueryFileInfo readQueryFile(String filename) throws Exception
    {
      return QbUtil.cast(QueryFileInfo.readFile(filename));
    }

    final public void addRow(IRow r)
    {
      Object[] records = getValidRow(r);
      chart.addRecord(records);
      setrepaint(true);
    }

    /**
     * rowID is zero based (0 to getDataRowSize()-1)
     * An IllegalArgumentException is thrown if it is not less than getDataRowSize().
     */
    final public void deleteRow(int rowId)
    {
      // Only the upper bound is checked here; a negative rowId goes straight to removeRecord.
      if (rowId >= chart.getDataRowSize())
      {
        throw new IllegalArgumentException("Row ID must be less than " + chart.getDataRowSize());
      }
      chart.removeRecord(rowId);
      setrepaint(true);
    }

    final public void updateRow(int rowId, IRow r)
    {
      Object[] newrec = getValidRow(r);
      chart.setRecord(newrec, rowId);
      setrepaint(true);
    }

    /**
     * rowID is zero based (0 to getDataRowSize()-1)
     */
    final public IRow getRow(final int rowId)
    {

      // The row is read once, when the IRow is made; later changes to the chart do not show in it.
      return new IRow()
      {
        Object[] row = chart.getRecord(rowId);

        public Object getObject(int i)
        {
          // Indexes are one based: 1 maps to row[0] and row.length maps to the last field.
          if (i > 0 && i <= row.length)
          {
            return row[i - 1];
          }
          else
          {
            throw new IllegalArgumentException("Invalid index :" + i);
          }
        }
      };
    }

    final public int getRowCount()
    {
      return chart.getDataRowSize();
    }

    final public int matchRecord(IRow r)
    {
      Object[] newrec = QbChartBasic.this.getValidRow(r);
      return searchRecord(chart.getColData(),checkStrArr(newrec));
    }

    final public IResultSet getData()
    {
      return ColData.getResultSet(chart.getColData());
    }


    final public void setData(IResultSet rs) throws Exception
    {
      setData(rs, true);
    }

    final public void setData(IResultSet rs, boolean reloadData) throws Exception
    {
      ColData[] colData;
      
      // A DbData result set hands over its column data directly; any other result set is converted
      // first.
      if (rs instanceof DbData) 
      {
        colData = ((DbData)rs).getColData(); 
	chart = setNewData(colData, reloadData);
      }
      else
      {
        colData = ColData.getColData(rs);
        chart = setNewData(colData, reloadData);
      }
      // The column data is kept as the original in-memory source, and it is kept even when
      // setNewData reloaded the chart from elsewhere.
      chart.originalColDataFromMemSource = colData;
      chart.sourceData = 0;
      preparePaint();
    }

    final public ISpreadSheetModel getSpreadSheetModel()
    {
      return spreadSheet;
    }

    final public void setSpreadSheetModel(ISpreadSheetModel sheet)
    {
      
      ColData[] colDataArray = null;
      spreadSheet = sheet;
      // A null sheet only detaches the model; the chart keeps its current data.
      if (sheet == null) return;
      // One listener is made lazily and reused for every sheet attached later.
      if (spreadSheetListener == null) spreadSheetListener = new CSpreadSheetListener();
      sheet.addSpreadSheetModelListener(spreadSheetListener);
      colDataArray = ColData.getColData(sheet);

      chart = chart.setNewData(colDataArray);
      // Sheet data is not kept as the original in-memory source, since with source 0 setNewData
      // rebuilds it from the sheet itself.
      chart.originalColDataFromMemSource = null;
      
      chart.sourceData = 0;
      preparePaint();
    }		


    public SalesForceQueryFileInfo getSalesForceQueryInfo()
    {
      return chart.sfQueryInfo;
    }
    /**
     * Unlike the other setters, this does not call preparePaint, so no repaint is flagged.
     */
    public void setSalesForceQueryInfo(SalesForceQueryFileInfo sfQueryInfo) throws Exception
    {
      ColData[] data = SalesForceAccess.getColData(sfQueryInfo, chart.isTransposed, chart.transposeCol, chart.tsInfo);
      chart = chart.setNewData(data);
      chart.sourceData = 11;
      chart.sfQueryInfo = sfQueryInfo;
      // Only a parameterized query also becomes the chart's dbInfo.
      if (sfQueryInfo.isParameterized())
      {
        chart.dbInfo = sfQueryInfo;
      }
    }

    public ExcelFileInfo getExcelFileInfo()
    {
      return chart.excelInfo;
    }
    public void setExcelFileInfo(ExcelFileInfo excelInfo) throws Exception
    {
      // Data is read with the arguments 0 and -1; the method neither repaints nor applies a
      // pending column map.
      ColData[] data = ExcelAccess.getColData(excelInfo, chart.isTransposed, chart.transposeCol, chart.tsInfo, 0, -1);
      chart = chart.setNewData(data);
      chart.sourceData = 13;
      chart.excelInfo = excelInfo;
    }

  }

  class CDataHint implements IHint
  {

    final public void setEnabled(boolean b)
    {
      chart.setShowDataState(b);
    }

    final public boolean isEnabled()
    {
      return (chart.getShowDataState());
    }

    final public Color getBackgroundColor()
    {
      return (vpanel.dataBgColor);
    }

    /**
     * Setting the data hint colour also sets the link hint colour; the getter reads the data value
     * only.
     */
    final public void setBackgroundColor(Color c)
    {
      vpanel.linkBgColor = c;
      vpanel.dataBgColor = c;
    }

    final public Color getBorderColor()
    {
      return (vpanel.dataBorderColor);
    }

    final public void setBorderColor(Color c)
    {
      vpanel.linkBorderColor = c;
      vpanel.dataBorderColor = c;
    }

    final public void setHintBoxInfo(IHintBoxInfo hintBoxInfo)
    {
      // The hint box info is passed on only when a 3D panel exists; otherwise it is ignored.
      if (vpanel3d != null) vpanel3d.setHintBoxInfo(hintBoxInfo);
    }

    final public PickData getPickData(int x,int y)
    {
      // Returns null when there is no view panel, while the other panel accessors here expect
      // vpanel to be set.
      if (vpanel != null)
      {
        return vpanel.getPickData(x,y);
      }
      return null;
    }

    final public Dimension getOffset()
    {
      return (vpanel.getHintBoxOffset());
    }

    final public void setOffset(Dimension offset)
    {
      vpanel.setHintBoxOffset(offset);
    }

    final public IText gethText()
    {
      return new IText()
      {
        final public Color getColor()
        {
          return (vpanel.dataFontColor);
        }

        final public void setColor(Color c)
        {
          vpanel.linkFontColor = c;
          vpanel.dataFontColor = c;
        }

        final public Font getFont()
        {
          return (vpanel.dataFont);
        }

        // The font is shared by data hints and link hints.
        final public void setFont(Font f)
        {
          vpanel.linkFont = f;
          vpanel.dataFont = f;
        }

        // always returns 0
        final public int getAngle()
        {
          return (0);
        }

        // the data hint text won't have angle to set
        final public void setAngle(int n)
        {
          throw new IllegalArgumentException("Cannot set angle for hint");
        }
      };
    }
  }

  IColumnMap newColInfo;
  ISpreadSheetModel spreadSheet;
  ISpreadSheetModelListener spreadSheetListener;
}
