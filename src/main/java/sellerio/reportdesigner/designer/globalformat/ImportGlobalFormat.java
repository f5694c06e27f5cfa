/*
 * Loads a saved set of global format settings and copies the stored look of each kind of report
 * element into the designer's global-setting panels. importXML obtains the file contents either
 * from a local helper or from the server, then importXMLDocument reads a version number, an
 * optional font-adjust flag and a fixed sequence of flagged elements, handing each element to the
 * matching import method. applyGlobalFormat runs the same import methods on settings held by the
 * Report instead of on a stream. The panel fields, resize, imported and useDefaultImageSize are
 * state shared by all import methods, so one of the two entry points must create the panels before
 * any import method runs.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.DateTimeFormat;
import sellerio.reportdesigner.util.LogicalFormat;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.StringFormat;

public class ImportGlobalFormat
{
   

    private static final Logger LOGGER = Logger.getLogger(ImportGlobalFormat.class.getName());

    /**
     * Each panel field is recreated by both applyGlobalFormat and importXMLDocument; every import
     * method writes one element kind's values into its own slots on these panels.
     */
    private GlobalSetFontColorPanel set_font_color;
    private GlobalSetFontPanel set_font;
    private GlobalSetBackgroundColorPanel set_background_color;
    private GlobalSetBorderColorPanel set_border_color;
    private GlobalSetBorderThicknessPanel set_border_thickness;
    private GlobalSetBoundsPanel set_bounds;
    private GlobalSetAlignmentPanel set_alignment;
    private GlobalSetRotationPanel set_rotation;
    private GlobalSetFormatPanel set_format;
    private GlobalSetDualColorsPanel set_dual_colors;
    private GlobalSetLineStylePanel set_line_style;
    /**
     * Stays null when the constructor gets a null ReportMain, and then both entry points return
     * without touching any panel.
     */
    private Report report = null;
    private ReportMain reportmain;
    /**
     * Set only by importXMLDocument from the boolean that follows the image element; when true,
     * importImage leaves the image bounds unapplied. applyGlobalFormat uses whatever value is left
     * here, initially true.
     */
    private boolean useDefaultImageSize = true;
    //set font size adjust or not (-1 : to adjust;    0 : no adjust;    1 : revert adjust)
    int resize = 0;

    //whether a file has been imported successfully; passed on to the bounds panel
    boolean imported = false;

    /**
     * Caches the report of the given designer; a null argument leaves both reportmain and report
     * null.
     */
    public ImportGlobalFormat(ReportMain reportmain)
    {
        
        this.reportmain = reportmain;
        if (reportmain != null)
        {
            report = reportmain.report;
        }
    }

    /**
     * Imports the global format settings from the given file
     * 
     * @param path
     * 
     * @throws IOException
     */
    public void importXML(String path)
    throws IOException
    {
        // A null, empty or whitespace-only path is rejected before any stream or connection is
        // opened.
        if (path == null || path.trim().equals(""))
        {
            throw new IOException("No file name selected !");
        }
        DataInputStream istream = null;
        try
        {
            // Both branches yield a stream over bytes already held in memory, so the server
            // connection is already closed by the time parsing starts.
            if (!ServerMessage.useServer && ServerMessage.isLoadBalancer)
            {
                //not using the server but a load balancer => read from local file
                istream = new DataInputStream(new ByteArrayInputStream(new sellerio.reportdesigner.designer.globalformat.ImportGlobalFormatHelper().getInputStream(path)));
            }
            else
            {
                //in all other cases read the file from the server connection
                istream = getInputStreamFromServer(path);
            }

            importXMLDocument(istream);

            // Set only after the whole document has been read without an exception; the
            // per-element import methods catch their own errors, so a failure inside one element
            // does not stop this. It is also set when importXMLDocument returned early because
            // report or reportmain was null.
            imported = true;
        }
        catch (Exception e)
        {
            // Every failure, including a parse error, is rethrown as an IOException carrying only
            // the message text; the full cause is kept only in this FINEST log entry.
            LOGGER.log(Level.FINEST, "Failed to import XML document", e);
            throw new IOException(e.getMessage());
        }
        finally
        {
            if (istream != null)
            {
                // Closing in finally releases the stream on both success and failure, but an
                // IOException from close itself would replace an exception already being thrown.
                istream.close();
            }
        }
    }

   
    /**
     * A flag of 0 returns the same Font object unchanged, 1 delegates to QbUtil.resizeViewerFont,
     * and any other value (the -1 case) builds a new Font with the same name and style and a size
     * from QbUtil.getAdjustedFont. The last path dereferences the font, so a null font there
     * throws and the caller's catch skips the rest of that element.
     */
    private Font resizeFont(Font font, int flag)
    {
        if(flag == 0)
        {
            return font;
        }
        if(flag == 1)
        {
            return QbUtil.resizeViewerFont(font, true);
        }
        return new Font (font.getName(), font.getStyle(), QbUtil.getAdjustedFont(font.getSize(),true));
    }
    
    /**
     * Applies the given settings as the global format
     * 
     * @param setting settings to apply
     */
    public void applyGlobalFormat(Vector<ReportElement> setting)
    {

        // Both the designer and its report are needed because the panels are built from reportmain
        // and the settings are read from report.
        if(reportmain == null  || report == null)
    	{
    		return;
    	}

        // The vector is stored on the report before the report's per-kind setting fields are read
        // below.
        report.setSetting(setting);

        // Fresh panels are built on every call, so values written by an earlier import are not
        // carried over in these objects.
        set_font_color = new GlobalSetFontColorPanel(reportmain,-1);
        set_font = new GlobalSetFontPanel(reportmain,-1);
        set_background_color = new GlobalSetBackgroundColorPanel(reportmain,-1);
        set_border_color = new GlobalSetBorderColorPanel(reportmain,-1);
        set_border_thickness = new GlobalSetBorderThicknessPanel(reportmain,-1);
        set_bounds = new GlobalSetBoundsPanel(reportmain,-1);
        set_alignment = new GlobalSetAlignmentPanel(reportmain,-1);
        set_rotation = new GlobalSetRotationPanel(reportmain,-1);
        set_format = new GlobalSetFormatPanel(reportmain,-1);
        set_dual_colors = new GlobalSetDualColorsPanel(reportmain);
        set_format = new GlobalSetFormatPanel(reportmain,-1);
        set_line_style = new GlobalSetLineStylePanel(reportmain,-1);

        // resize is not recalculated here; it keeps the value left by the last importXMLDocument,
        // or 0 if none ran, so fonts are adjusted the same way as in that import.
        importLabel(report.labelSetting);
        importColumnHeader(report.columnHeaderSetting);
        importTitle(report.titleSetting);
        importImage(report.imageSetting);
        importChart(report.chartSetting);
        importStringFormula(report.stringFormulaSetting);
        importLogicalFormula(report.logicFormulaSetting);
        importNumericFormula(report.numericFormulaSetting);
        importDateTimeFormula(report.timeFormulaSetting);
        importStringColumn(report.stringColumnSetting);
        // The logical, numeric and date-time column settings are wrapped in new ReportCell objects
        // because those import methods take a ReportCell.
        importLogicalColumn(new ReportCell(report.logicColumnSetting,0));
        importNumericColumn(new ReportCell(report.numericColumnSetting,0));
        importDateTimeColumn(new ReportCell(report.timeColumnSetting,0));
        // importLine passes the imported flag to the bounds panel, so the result here depends on
        // whether a file import has succeeded before.
        importLine(report.lineSetting);
        importGrid(report.gridSetting);

    }

    /**
     * Reads the global format settings from the stream
     * 
     * @param in DataInputStream
     * 
     * @throws Exception any errors occur
     */
    private void importXMLDocument(  DataInputStream in ) throws Exception
    {
        // Returns silently without reading; importXML then still marks the import as done.
        if (report == null || in == null || reportmain == null)
        {
            return;
        }
        // The panels are recreated before any byte is read, so every import method below writes
        // into fresh panels.
        set_font_color = new GlobalSetFontColorPanel(reportmain,-1);
        set_font = new GlobalSetFontPanel(reportmain,-1);
        set_background_color = new GlobalSetBackgroundColorPanel(reportmain,-1);
        set_border_color = new GlobalSetBorderColorPanel(reportmain,-1);
        set_border_thickness = new GlobalSetBorderThicknessPanel(reportmain,-1);
        set_bounds = new GlobalSetBoundsPanel(reportmain,-1);
        set_alignment = new GlobalSetAlignmentPanel(reportmain,-1);
        set_rotation = new GlobalSetRotationPanel(reportmain,-1);
        set_format = new GlobalSetFormatPanel(reportmain,-1);
        set_dual_colors = new GlobalSetDualColorsPanel(reportmain);
        set_format = new GlobalSetFormatPanel(reportmain,-1);
        set_line_style = new GlobalSetLineStylePanel(reportmain,-1);
        
        // The version is the first int in the stream and is passed to every element factory so
        // each reads its own layout.
        int version = in.readInt();
        boolean isAdjustFont = false;
        // The adjust flag exists only for versions 147 to 159 and from 166 on; for example version
        // 150 or 170 reads it, while 160 to 165 and anything below 147 skip it and treat the file
        // as not adjusted.
        if(version >= 166 || (version >= 147 && version < 160))
        {
            isAdjustFont = in.readBoolean();
        }
        // Compares the file's setting with the current report: report adjusts and file does not
        // gives -1, file adjusts and report does not gives 1, equal settings give 0, and
        // resizeFont applies that value to every imported font.
        if(report.isAdjustFont() == isAdjustFont)
        {
            resize = 0;//no adjust
        }
        else
        {
            if(report.isAdjustFont())
            {
                resize = -1;//to adjust
            }
            else
            {
                resize = 1;//revert adjust
            }
        }

        ReportElement element = null;
        // From here the stream is a fixed sequence of blocks, each a boolean presence flag
        // followed, when true, by one serialized element; the reads must stay in exactly this
        // order because a false flag means the next byte is already the next block's flag.
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importLabel(element);
        }
        if (in.readBoolean())
        {
            element = ColumnHeader.createColumnHeader(in, version);
            importColumnHeader(element);
        }
        if (in.readBoolean())
        {
            element = ReportTitle.createReportTitle(in, version);
            importTitle(element);
        }
        if (in.readBoolean())
        {
            element = ReportImage.createImage(in,version);
            // The image block carries one extra boolean after the element, and it must be read
            // before importImage, which decides from it whether to apply the bounds.
            useDefaultImageSize = in.readBoolean();//dont set element bounds
            importImage(element);
        }
        if (in.readBoolean())
        {
            element = ReportChartObject.createChartObject(in,version);
            importChart(element);
        }
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importStringFormula((ReportCell)element);
        }
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importLogicalFormula((ReportCell)element);
        }
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importNumericFormula((ReportCell)element);
        }
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importDateTimeFormula((ReportCell)element);
        }
        if (in.readBoolean())
        {
            // Only the string column is read with the ReportColumn factory; it is also the only
            // column kind whose import copies dual-color settings.
            element = ReportColumn.createColumn(in, version);
            importStringColumn((ReportColumn)element);
        }
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importLogicalColumn((ReportCell)element);
        }
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importNumericColumn((ReportCell)element);
        }
        if (in.readBoolean())
        {
            element = ReportCell.createCell(in, version);
            importDateTimeColumn((ReportCell)element);
        }
        if (in.readBoolean())
        {
            element = ReportLine.createLine(in, version);
            importLine((ReportLine)element);
        }
        if (in.readBoolean())
        {
            // The grid is the last block, so nothing after it is read from the stream.
            element = ReportGrid.createGrid(in, version);
            importGrid((ReportGrid)element);
        }
    }

    
    /**
     * Copies font color, font with the current resize, background, border color and thickness,
     * alignment, rotation and bounds into the label slots. Any exception is logged at FINER and
     * skips the remaining label setters, while the other element kinds are still imported.
     */
    private void importLabel(ReportElement element)
    {
        if (element != null)
        {
           try
            {
                set_font_color.setLabelFontColor(element.getFontColor());

                set_font.setLabelFont( resizeFont((element.getFont()),resize),element.isUnderline());

                set_background_color.setLabelBackground(element.getBgColor());

                set_border_color.setLabelBorderColor(element.getBorderColor());

                set_border_thickness.setLabelThickness(element.getBorderThickness());

                set_alignment.setLabelAlignment(element.getAlign(),element.getVAlign());

                set_rotation.setLabelRotation(element.getRotateAngle());

                // The bounds setters take no element argument, so the element is handed to the
                // bounds panel through setField first; every import method keeps this order.
                set_bounds.setField(element);
                set_bounds.setLabelBounds();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import label", ex);
            }
        }
    }

    /**
     * Copies the same values as importLabel into the title slots, except rotation, which titles do
     * not take here.
     */
    private void importTitle(ReportElement element)
    {
        if (element != null)
        {
            try
            {
                set_font_color.setTitleFontColor(element.getFontColor());

                set_font.setTitleFont(resizeFont((element.getFont()),resize),element.isUnderline());

                set_background_color.setTitleBackground(element.getBgColor());

                set_border_color.setTitleBorderColor(element.getBorderColor());

                set_border_thickness.setTitleThickness(element.getBorderThickness());

                set_alignment.setTitleAlignment(element.getAlign(),element.getVAlign());


                set_bounds.setField(element);
                set_bounds.setTitleBounds();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import title", ex);
            }
        }
    }

    /**
     * Copies the same set of values as importLabel, rotation included, into the column header
     * slots.
     */
    private void importColumnHeader(ReportElement element)
    {
        if (element != null)
        {
            try
            {
                set_font_color.setColumnHeaderFontColor(element.getFontColor());

                set_font.setColumnHeaderFont(resizeFont((element.getFont()),resize),element.isUnderline());

                set_background_color.setColumnHeaderBackground(element.getBgColor());

                set_border_color.setColumnHeaderBorderColor(element.getBorderColor());

                set_border_thickness.setColumnHeaderThickness(element.getBorderThickness());

                set_alignment.setColumnHeaderAlignment(element.getAlign(),element.getVAlign());

                set_rotation.setColumnHeaderRotation(element.getRotateAngle());

                set_bounds.setField(element);
                set_bounds.setColumnHeaderBounds();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import column header", ex);
            }
        }
    }

    /**
     * Images take only border color, border thickness and, optionally, bounds.
     */
    private void importImage(ReportElement element)
    {
        if (element != null)
        {
            try
            {
                set_border_color.setImageBorderColor(element.getBorderColor());

                set_border_thickness.setImageThickness(element.getBorderThickness());

                // setField runs even when the bounds are not applied, so the bounds panel always
                // holds this element.
                set_bounds.setField(element);//always save the imported element in field element.
                //using element with default bound even if the image is not used later
                if(report != null)
                {
                    // Records on the report whether the imported image size is applied, the
                    // inverse of useDefaultImageSize.
                    report.setIsApplyBoundSelected(!useDefaultImageSize);
                    if(!useDefaultImageSize)
                    {
                        set_bounds.setImageBounds();
                    }
                }
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import image", ex);
            }
        }
    }

    /**
     * Charts take only border color, border thickness and bounds.
     */
    private void importChart(ReportElement element)
    {
        if (element != null)
        {
            try
            {

                set_border_color.setChartBorderColor(element.getBorderColor());

                set_border_thickness.setChartThickness(element.getBorderThickness());

                set_bounds.setField(element);
                set_bounds.setChartBounds();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import chart", ex);
            }
        }
    }

    /**
     * Copies the full label-style set into the formula slots and then the data format, interpreted
     * through a new StringFormat.
     */
    private void importStringFormula(ReportCell element)
    {
        if (element != null)
        {   
            try
            {
                set_font_color.setFormulaFontColor(element.getFontColor());

                set_font.setFormulaFont(resizeFont((element.getFont()),resize),element.isUnderline());

                set_background_color.setFormulaBackground(element.getBgColor());

                set_border_color.setFormulaBorderColor(element.getBorderColor());

                set_border_thickness.setFormulaThickness(element.getBorderThickness());

                set_alignment.setFormulaAlignment(element.getAlign(),element.getVAlign());

                set_rotation.setFormulaRotation(element.getRotateAngle());

                set_bounds.setField(element);
                set_bounds.setFormulaBounds();


                // The format is set last, so an exception in an earlier setter skips it.
                set_format.setFormulaFormat(new StringFormat(), element.getDataFormat());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import string formula", ex);
            }
        }
    }

    /**
     * The logical, numeric and date-time formula kinds contribute only their data format; their
     * other visual values come from the string formula.
     */
    private void importLogicalFormula(ReportCell element)
    {
        if (element != null)
        {
            try
            {
                set_format.setFormulaFormat(new LogicalFormat(1), element.getDataFormat());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import logical formula", ex);
            }
        }
    }

    private void importNumericFormula(ReportCell element)
    {
        if (element != null)
        {
            try
            {
                set_format.setFormulaFormat(new NumericFormat(), element.getDataFormat());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import numeric formula", ex);
            }
        }
    }

    private void importDateTimeFormula(ReportCell element)
    {
        if (element != null)
        {
            try
            {
                set_format.setFormulaFormat(new DateTimeFormat(), element.getDataFormat());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import date formula", ex);
            }
        }
    }

    /**
     * Copies the full set of visual values, the data format through a new StringFormat, and the
     * dual-color settings into the column slots.
     */
    private void importStringColumn(ReportColumn element)
    {
        if (element != null)
        {
            try
            {
                set_font_color.setColumnFontColor(element.getFontColor());

                set_font.setColumnFont(resizeFont((element.getFont()),resize),element.isUnderline());

                set_background_color.setColumnBackground(element.getBgColor());

                set_border_color.setColumnBorderColor(element.getBorderColor());

                set_border_thickness.setColumnThickness(element.getBorderThickness());

                set_alignment.setColumnAlignment(element.getAlign(),element.getVAlign());

                set_rotation.setColumnRotation(element.getRotateAngle());

                set_bounds.setField(element);
                set_bounds.setColumnBounds();

                set_format.setColumnFormat(new StringFormat(), element.getDataFormat());


                // The alternate row value, the row-break flag, second background and font color,
                // the second font resized by the same resize value and its underline flag are
                // passed together.
                set_dual_colors.setColumnDualColors(element.getAlternateRow(),
                                                    element.isDualColorOnRowBreak(),
                                                    element.getBgColor2(),
                                                    element.getFontColor2(),
                                                    resizeFont((element.getFont2()),resize),
                                                    element.isUnderline2());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import string column", ex);
            }
        }
    }

    /**
     * Like the formula kinds, the logical, numeric and date-time columns contribute only their
     * data format.
     */
    private void importLogicalColumn(ReportCell element)
    {
        if (element != null)
        {
            try
            {
                set_format.setColumnFormat(new LogicalFormat(1), element.getDataFormat());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import logical column", ex);
            }
        }
    }

    private void importNumericColumn(ReportCell element)
    {
        if (element != null)
        {
            try
            {
                set_format.setColumnFormat(new NumericFormat(), element.getDataFormat());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import numeric column", ex);
            }
        }
    }

    private void importDateTimeColumn(ReportCell element)
    {
        if (element != null)
        {
            try
            {
                set_format.setColumnFormat(new DateTimeFormat(), element.getDataFormat());
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import datetime column", ex);
            }
        }
    }

    /**
     * Grids take border color and thickness, background, grid style and bounds.
     */
    private void importGrid(ReportGrid element)
    {
        if (element != null)
        {
            try
            {
                set_border_color.setGridBorderColor(element.getBorderColor());

                set_border_thickness.setGridThickness(element.getBorderThickness());

                set_background_color.setGridBackground(element.getBgColor());

                set_line_style.setGridStyle(element.getGridStyle());

                set_bounds.setField(element);
                set_bounds.setGridBounds();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import grid", ex);
            }
        }
    }

    /**
     * Public, yet it relies on the panels created by one of the entry points; called before either
     * has run, the setters throw and the exception is only logged.
     */
    public void importLine(ReportLine element)
    {
        if (element != null)
        {
            try
            {
                set_background_color.setLineBackground(element.getBgColor());

                set_line_style.setLineStyle(element.getLineStyle());
                // The imported flag is handed over before the element and the bounds, matching the
                // field-then-apply order used elsewhere.
                set_bounds.setImported(imported);
                set_bounds.setField(element);
                set_bounds.setLineBounds();
                
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINER, "Failed to import line", ex);
            }
        }
    }


    /**
     * Open file from server and return InputStream
     * 
     * @param file String filepath
     * 
     * @return DataInputStream
     * 
     * @throws Exception any errors occur
     */
    private static DataInputStream getInputStreamFromServer(String file)
    throws Exception
    {
        // here, should replace all the 'backslash' with '/'
        file = file.replace('\\','/');
        // The path is normalised to forward slashes before the connection is opened.
        IConnection socket = ServerMessage.createConnection();

        // send to server
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        // The request, a short command code followed by the file name, is built in memory first so
        // its exact byte length is known for setContentLength.
        DataOutputStream dout = new DataOutputStream(bstream);
        // write command
        dout.writeShort(25579);
        // write file name
        IOUtil.writeString(dout,file);

        try
        {
            byte[] array = bstream.toByteArray();
            // The content length is set before any byte is written.
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.FINEST, "Cannot get input stream from server", ex);
            // On a send failure the connection is closed and the same exception is rethrown to
            // importXML.
            socket.close();
            throw ex;
        }

        // read from server
        byte[] indata;
        try
        {
            DataInputStream dstream = new DataInputStream(socket.getInputStream());
            // read return code
            int code = dstream.readInt();
            // The reply starts with an int status where 0 means success; any other code becomes an
            // IOException combining IOUtil.getErrorString for the code with a message string read
            // from the reply.
            if (code != 0)
            {
                throw new IOException(IOUtil.getErrorString(code) +
                                      IOUtil.readString(dstream,true));
            }
            // read databytes
            int len = dstream.readInt();
            // The payload is length-prefixed: readFully either fills all len bytes or throws, and
            // a negative len fails at this allocation and ends in the catch below.
            indata = new byte[len];
            dstream.readFully(indata, 0, len);

            // On success both the data stream and the connection are closed before returning,
            // since the payload is already in memory.
            dstream.close();
            socket.close();
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.FINE, "Cannot get server response", ex);
            // A failure while closing is only logged, so the original exception is the one that
            // reaches the caller.
            try
            {
                socket.close();
            }
            catch (Exception ex2)
            {
                LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
            }
            throw ex;
        }
        catch (Error err)
        {
            // Errors such as OutOfMemoryError from allocating a large len are turned into a plain
            // Exception with only the message, after closing the connection.
            LOGGER.log(Level.FINE, "Cannot get server response", err);
            try
            {
                socket.close();
            }
            catch (Exception ex2)
            {
                LOGGER.log(Level.FINEST, "Cannot close socket", ex2);
            }
            throw new Exception(err.getMessage());
        }

        // The caller parses from this in-memory copy of the whole payload.
        return new DataInputStream(new ByteArrayInputStream(indata));
    }


}
