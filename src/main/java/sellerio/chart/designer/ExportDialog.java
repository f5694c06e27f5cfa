/*
 * Shows a dialog where the user picks an export path, format, size and transparency, then exports
 * the chart held by ChartMain in that format. The constructor takes the chart from ChartMain, and
 * initdialog builds a ChartExportPanel seeded with the current file name and chart size. Browse
 * fills the name field through loadFile. OK turns the name into a base name and a full file name
 * and asks before overwriting. Some formats then open a further options dialog, and cancelling any
 * of these aborts. After that the dialog closes and either writes a data file or calls
 * exportImage. The fields width, height, quality and newName carry state between these steps and
 * across repeated OK clicks.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/**
 * Export dialog to allow user to choose export file name and format
 */
public class ExportDialog extends QbDialog {
    private static final Logger LOGGER = Logger.getLogger(ExportDialog.class.getName());
    
    String newName = null;
    String query;
    ChartMain chartmain;
    JButton okButton;
    JButton browseButton;
    BrowseDialog bDialog;
    JFileChooser fDialog;
    String oldtitle;
    int portno;
    InetAddress address;
    Chart chart;
    /**
     * width and height hold the chart size in pixels. quality starts at 99 and keeps the last
     * value set by the OK handler, because only some choices change it.
     */
    int width, height, quality = 99;

    boolean displayResult = false;
    int folderID;
    int outputViewFormat;
    ChartExportPanel exportPanel;
    
    /**
     * Fallback size used by setDimension when there is no ChartMain.
     */
    public static final int defaultWidth = 600;
    public static final int defaultHeight = 440;

    /**
     * create export dialog
     */
    public ExportDialog(ChartMain frame, String title) throws Exception {
        super(frame, title, true);
        chartmain = frame;
        chart = chartmain.chart;
        initdialog();
    }

    private void initdialog() {
        setBackground(Color.lightGray);
        setDimension();
        
        // width and height were filled by setDimension just above, so the panel starts at the
        // chart's current pixel size. With no file name the panel gets an empty string.
        exportPanel = new ChartExportPanel(
            chartmain != null && chartmain.filename != null ? chartmain.filename : "",
            width, height, chart.isBackgroundTransparent(), 
            chartmain.displayUnit);
        
        // The name field starts as the templates directory, or as the chart's own file name when
        // there is one.
        String defaultDir = chartmain.getBrowseDirectories().getChartTemplatesDirectory();
        if (chartmain.filename != null) {
            String lowerName = chartmain.filename.toLowerCase();
            // The check is on a lowercased copy, so ".CHT" matches as well as ".cht".
            if (lowerName.endsWith(".cht") 
                || lowerName.endsWith(".tpl")
                || lowerName.endsWith(".pac")
                || lowerName.endsWith(".xml")) {
                // Drops the four-character extension, so "C:/charts/sales.cht" becomes
                // "C:/charts/sales". The OK handler then appends the chosen export extension to
                // it.
                defaultDir = chartmain.filename.substring(0, chartmain.filename.length() - 4);
            }
            else {
                defaultDir = chartmain.filename;
            }
        }
        
        exportPanel.setTitle(defaultDir);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        browseButton = new JButton(LanguageEncoder.getText("Browse..."));
        browseButton.addActionListener(this);
        buttonPanel.add(browseButton);
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.add(BorderLayout.NORTH, exportPanel);
        contentPane.add(BorderLayout.SOUTH, buttonPanel);
        // setVisible calls pack before showing, which resizes the dialog to its preferred size
        // anyway.
        setSize(340, 180);
    }

    private void setDimension() {
        // Reads the live size of the chart component on every call, so the export size follows the
        // chart after it is resized.
        width = (chartmain != null)
            ? chartmain.chartPanel.chart.getSize().width
            : defaultWidth;
        height = (chartmain != null)
            ? chartmain.chartPanel.chart.getSize().height
            : defaultHeight;
        
        // When initdialog calls this, exportPanel does not exist yet, so only the fields are set.
        // Later calls from setVisible also rewrite the size text fields.
        if (exportPanel != null) {
            if (chartmain.displayUnit == ChartMain.PIXEL) {
                exportPanel.twidth.setText(Integer.valueOf(width).toString());
                exportPanel.theight.setText(Integer.valueOf(height).toString());
            }
            else if (chartmain.displayUnit == ChartMain.INCH) {
                exportPanel.twidth.setText(Double.valueOf(QbUtil.toInch(width)).toString());
                exportPanel.theight.setText(Double.valueOf(QbUtil.toInch(height)).toString());
            }
            else { // centimeters
                // Centimetres come from inches times 2.54, so 1.5 inches is shown as 3.81.
                exportPanel.twidth.setText(Double.valueOf(QbUtil.toInch(width) * 2.54).toString());
                exportPanel.theight.setText(Double.valueOf(QbUtil.toInch(height) * 2.54).toString());
            }
        }
    }
    
    @Override
    public void setVisible(boolean b) {
        if (b) {
            // The size is recomputed and the layout packed each time the dialog is shown, not just
            // once in the constructor.
            setDimension();
            pack();
            super.setVisible(true);
            newName = null;
        }
        else {
            super.setVisible(false);
        }
    }

    private String loadFile() {
        // A local JFileChooser is used only when useServer is false and isLoadBalancer is true.
        // Every other combination uses the BrowseDialog.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
            // The chooser is built once and reused. Each later call only resets its starting
            // directory.
            if (fDialog == null) {
                fDialog = new JFileChooser();
                ExtensionFilter fileFilter = new ExtensionFilter(new String[] {
                    ".TPL", ".CHT", ".GIF", ".BMP", ".WRL", ".JPG", ".JPEG", ".WMF", ".PNG", ".TXT", ".XML", ".PDF", "SVG", "SWF"});
                fDialog.setFileFilter(fileFilter);
            }
            
            fDialog.setCurrentDirectory(new File(chartmain.getBrowseDirectories().getChartTemplatesDirectory()));
            fDialog.showDialog(this, null);
            // With no file selected this returns null, and the Browse handler then leaves the name
            // field as it is.
            if (fDialog.getSelectedFile() == null) {
                return null;
            }
            
            // The folder the user browsed to becomes the new templates directory for the next
            // browse.
            chartmain.getBrowseDirectories().setChartTemplatesDirectory(
                fDialog.getCurrentDirectory().getAbsolutePath());
            return fDialog.getSelectedFile().getAbsolutePath();
        }

        if (bDialog == null) {
            String ext[] = new String[] {".CHT", ".PAC",".TPL",".GIF",
                ".BMP",".WRL",".JPG",".JPEG",".WMF",".PNG", "TXT", "XML", "PDF", "SVG", "SWF"};
            bDialog = BrowseDialog.create(
                chartmain,
                chartmain.getBrowseDirectories().getChartTemplatesDirectory(), 
                ext);
        }
        bDialog.setVisible(true);
        
        // The browsed folder is kept only when FileInfo reports that it exists. Any failure here
        // is logged at FINE and ignored, so the selection still comes back.
        try {
            if ((new FileInfo(bDialog.getCurrentDirectory())).exists()) {
                chartmain.getBrowseDirectories().setChartTemplatesDirectory(
                    bDialog.getCurrentDirectory());
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to set templates directory", ex);
        }
        
        return bDialog.getSelectedFile();
    }

    /**
     * OK, cancel and browse button handlers
     ***/

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            String fileText = loadFile();
            if (fileText != null) {
                exportPanel.edTitle.setText(fileText);
            }
            
            return;
        }

        if (e.getSource() == okButton) {
            newName = exportPanel.edTitle.getText();
            // An empty or blank name silently does nothing and leaves the dialog open.
            if (newName == null || newName.trim().equals("")) {
                return;
            }

            // If the typed name already ends with the selected format's extension, the last four
            // characters are removed. For example, with ".png" selected, "report.png" becomes
            // "report".
            if (newName.endsWith(exportPanel.exportExtensionHashMap.get(exportPanel.choiceFormats.getSelectedItem().toString()))) {
                newName = newName.substring(0, newName.length() - 4);
            }

            newName = chartmain.getPath(newName);

            // A trailing ".xml" is removed as well, whatever format is selected.
            if (newName.endsWith(".xml")) {
                newName = newName.substring(0, newName.length() - 4);
            }

            // A name ending in a slash or backslash names only a folder, so the user is asked for
            // a file name and the dialog stays open.
            int dirIdx = newName.lastIndexOf('/');
            if (dirIdx == newName.length() - 1)
            {
                new JMessageDialog(this, LanguageEncoder.getText("Error"), 
                    "Please enter export file name!");
                return;
            }
            
            dirIdx = newName.lastIndexOf('\\');
            if (dirIdx == newName.length() - 1)
            {
                new JMessageDialog(this, LanguageEncoder.getText("Error"), 
                    "Please enter export file name!");
                return;
            }

            // filename, with the extension, is used for the overwrite check and the organizer.
            // newName, without it, is what gets passed to the export calls.
            String filename = newName
                    + exportPanel.exportExtensionHashMap.get(exportPanel.choiceFormats.getSelectedItem().toString());

            filename = chartmain.getPath(filename);

            // If the user declines to overwrite, the handler returns with the dialog still open.
            if (!OverWriteDialog.continueSave(chartmain, filename)) {
                return;
            }

            // Choices 4 and 7 ask for a quality value. A value below 1 is treated as a cancel.
            if (exportPanel.getChoice() == 4 || exportPanel.getChoice() == 7) {
                JPEGQualityDialog qualityPanel = new JPEGQualityDialog(chartmain);
                qualityPanel.setVisible(true);
                if (qualityPanel.getValue() < 1) {
                    return;
                } else {
                    quality = qualityPanel.getValue();
                }
            }

            // Choice 10 forces quality to 0. For choices other than 4, 7 and 10, quality keeps
            // whatever it held before.
            if (exportPanel.getChoice() == 10) {
                quality = 0;
            }

            // FlashDialog writes the frame count and frame rate into the chart itself when the
            // user presses OK. Only its cancel flag is checked here.
            if (exportPanel.getChoice() == 15) {
                FlashDialog flashPanel = new FlashDialog(chartmain);
                flashPanel.setVisible(true);
                if (flashPanel.isCancel) {
                    return;
                }
            }
            
            // A null border value from the WMF dialog means it was cancelled. Otherwise the value
            // is stored on the chart before the export.
            if (exportPanel.getChoice() == 8) {
                WMFBorderDialog wmfPanel = new WMFBorderDialog(chartmain);
                wmfPanel.setVisible(true);
                if (wmfPanel.getValue() == null) {
                    return;
                } else {
                    chartmain.chart.setDrawBorderForWMF(wmfPanel.getValue());
                }
            }

            // The separator stays 1 unless choice 11 asks for it, so choice 12 always exports with
            // 1. A negative value from the separator dialog means cancel.
            int separator = 1;

            if (exportPanel.getChoice() == 11) {
                TXTSeparatorDialog txtPanel = new TXTSeparatorDialog(chartmain);
                txtPanel.setVisible(true);
                if (txtPanel.getValue() < 0) {
                    return;
                } else {
                    separator = txtPanel.getValue();
                }
            }

            // The dialog is closed only after every options dialog has been accepted. Any earlier
            // return leaves it open for another try.
            setVisible(false);
            dispose();

            // The size is read from the panel's text fields through processTextField, after the
            // dialog is hidden.
            width = exportPanel.processTextField(exportPanel.twidth);
            height = exportPanel.processTextField(exportPanel.theight);
            chartmain.chart.setBackgroundTransparent(exportPanel.isTransparent());

            // The frame title shows progress during the export and is put back both on success and
            // in the catch block.
            if (chartmain != null) {
                oldtitle = chartmain.getTitle();
                chartmain.setTitle(LanguageEncoder.getText("Exporting ..."));
            }

            try {
                // Choices 11 and 12 write a data file, with a last argument of 0 or 1. All other
                // choices render an image.
                if (exportPanel.getChoice() == 11) {
                    chartmain.chart.exportDataFile(newName, separator, 0);
                } else if (exportPanel.getChoice() == 12) {
                    chartmain.chart.exportDataFile(newName, separator, 1);
                } else {
                    // exportImage catches and reports its own failures, so only errors from
                    // exportDataFile or the organizer call reach the catch below.
                    exportImage(newName);
                }

                // After choices 0, 5 and 16, the full file name with its extension is added to the
                // organizer.
                if (exportPanel.getChoice() == 0
                    || exportPanel.getChoice() == 5
                    || exportPanel.getChoice() == 16) {
                    chartmain.insertChartFileToOrganizer(filename);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Export failed", ex);
               
                new MessageDialog(
                    findFrame(this),
                    LanguageEncoder.getText("Error")).show(ex.toString());
                
                if (chartmain != null) {
                    chartmain.setTitle(oldtitle);
                    chartmain.chartPanel.update();
                }
                return;
            }

            if (chartmain != null) {
                chartmain.setTitle(oldtitle);
                
                // After a choice 15 export of a chart of type 8, 5 or 4 that is not
                // two-dimensional, the chart is rebuilt from its column data. Both ChartMain and
                // its chart panel are then pointed at the new instance.
                if (((chartmain.chart.getChartType() == 8)
                     || (chartmain.chart.getChartType() == 5)
                     || (chartmain.chart.getChartType() == 4))
                    && !chartmain.chart.is2DimChart()
                    && exportPanel.getChoice() == 15) {
                    chartmain.chart = chartmain.chart.setNewData(chartmain.chart.colData);
                    // point chartPanel at the rebuilt chart instance
                    chartmain.chartPanel.chart = chartmain.chart;
                }
            }
        }
        else {
            // Any other source, meaning Cancel, closes the dialog without exporting.
            setVisible(false);
            dispose();
        }
    }

    private void exportImage(String filename) throws Exception {
        try {
            if (exportPanel.getUseGrayScale()) {
                // render the export in grayscale
                chartmain.chart.setBufferedImageType(BufferedImage.TYPE_BYTE_GRAY);
            }
            
            // The same path is passed as both of the first two arguments. The choice, the pixel
            // size, the data-map flag and the current quality go through unchanged.
            chartmain.chart.get_directExport(
                filename, filename, exportPanel.getChoice(), width, height, 
                chartmain, exportPanel.getGenerateDataMapFile(), quality);
            
            // restore the default image type after export
            chartmain.chart.setBufferedImageType(BufferedImage.TYPE_INT_RGB);
        }
        catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Failed to export image", ex);
            String msg = ex.getMessage();
            new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
        }
    }
}
