/*
 * Wizard step 3-1 takes a filename, typed or browsed, and runs in one of two modes chosen at
 * construction. In data mode it reads a processed data file into wizard.colData, marks the source
 * as a file and shows the result. In open mode it loads a saved chart (.tpl, .cht or .xml) and
 * passes it to wizard.doneloading. Browsing uses a Swing JFileChooser when the server flags allow
 * it and a BrowseDialog otherwise. Either way, Next reads only the text field.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.DataFileInput;
import sellerio.chart.LoadChart;
import sellerio.chart.ReadDataFile;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.PanelAction;
import sellerio.util.internal.IOUtil;

/**
 *
 * <p>Title: WizardStep31</p>
 * <p>Description: step 3-1 - open or process data file </p>
 */
public class WizardStep31  extends PanelAction {
  private static final Logger LOGGER = Logger.getLogger(WizardStep31.class.getName());
  protected JTextField tf;
  ChartWizard wizard;
  JButton okButton, prevButton, cancelButton;
  /**
   * Set in the constructor; setEnabledButtons still checks each button for null before using it.
   */
  JButton browseButton = null;

  static final int width = 400, height = 170;
  CanShowHint statusbar;
  /**
   * True means open a chart file; false means read a processed data file. This flag selects the
   * file types, the Next action and where Back goes.
   */
  boolean openfile;

  // for Swing FileChooser
  JFileChooser fDialog = null;

  /**
   * Created lazily on the first browse and reused afterwards, so its extension list is fixed by
   * the mode at that first call.
   */
  BrowseDialog bDialog = null;

  public WizardStep31(ChartWizard wizard) {
    // The single-argument form opens the step in data-file mode.
    this(wizard, false);
  }

  public WizardStep31(ChartWizard wizard, boolean openfile) {
    this.wizard = wizard;
    this.openfile = openfile;
    setBackground(Color.lightGray);
    BorderPanel bpanel = new BorderPanel("Please input the filename");

    bpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    tf = new JTextField("", 45);
    tf.addActionListener(this);
    bpanel.add("Center", tf);

    JPanel okpanel = new JPanel();
    okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    okpanel.add(browseButton = new JButton("Browse..."));
    browseButton.addActionListener(this);

    // The chooser exists only under this condition; actionPerformed tests the same condition
    // before calling fDialog, so it is never used while null.
    if ((!ServerMessage.useServer) && (ServerMessage.isLoadBalancer)) {

      fDialog = new JFileChooser();
      if (wizard.chartmain.lastDir == "")
        fDialog.setCurrentDirectory(new File(System.getProperty("user.dir")));
      else {
        try {
          fDialog.setCurrentDirectory(new File(wizard.chartmain.lastDir));
        }
        catch (Exception ex) {
          LOGGER.log(Level.FINEST, "Error setting current directory, using user.dir", ex);
          fDialog.setCurrentDirectory(new File(System.getProperty(
              "user.dir")));
        }
      }

      if (openfile) {
        ExtensionFilter fileFilter = new ExtensionFilter(new String[] {});
        fDialog.setFileFilter(fileFilter);
      }

      // Writes the chooser's starting directory back to lastDir, so the shared value always names
      // a real directory after construction.
      wizard.chartmain.lastDir = fDialog.getCurrentDirectory().getAbsolutePath();
    }

    okpanel.add(prevButton = new JButton("<< Back"));
    okpanel.add(cancelButton = new JButton("Cancel"));
    okpanel.add(okButton = new JButton("Next >>"));
    prevButton.addActionListener(this);
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);

    setLayout(new BorderLayout());
    add("North", bpanel);
    add("Center", okpanel);

    statusbar = new YAStatusBar();
    ((YAStatusBar)statusbar).setDelay(30000);
    add("South", (Component)statusbar);

    tf.requestFocus();
  }

  private void setEnabledButtons(boolean option) {
    if (okButton != null)
      okButton.setEnabled(option);
    if (prevButton != null)
      prevButton.setEnabled(option);
    if (cancelButton != null)
      cancelButton.setEnabled(option);
    if (browseButton != null)
      browseButton.setEnabled(option);
  }

  /**
   * Shows the browse dialog modally, remembers its directory in lastDir and returns the selected
   * file; the caller treats null as no selection.
   */
  private String loadFile() {

    if (bDialog == null) {
      // In open mode the dialog is limited to the three chart extensions; in data mode no
      // extensions are passed.
      if (openfile) {
        String[] ext = {".TPL", ".CHT", ".XML"};
        bDialog = BrowseDialog.create(wizard.chartmain, wizard.chartmain.
                                      getBrowseDialogDefaultDirectory(), ext);
      } else
        bDialog = BrowseDialog.create(wizard.chartmain, wizard.chartmain.
                                      getBrowseDialogDefaultDirectory());
    }

    bDialog.setVisible(true);
    wizard.chartmain.lastDir = bDialog.getCurrentDirectory();
    return bDialog.getSelectedFile();
  }

  public void actionPerformed(ActionEvent e) {
    Object target = e.getSource();
    if (target == browseButton) {
      if ((!ServerMessage.useServer) && (ServerMessage.isLoadBalancer)) {
        if (fDialog.showDialog(wizard, null) == JFileChooser.APPROVE_OPTION
            && fDialog.getSelectedFile() != null)
          tf.setText(fDialog.getSelectedFile().getAbsolutePath());
      } else {
        // The returned name is copied into the text field; Next reads the file name only from
        // tf.
        String name = loadFile();
        if (name != null)
          tf.setText(name);
      }
    } else if (target == okButton || target == tf) {
      // The buttons are disabled before reading, and each error branch below re-enables them and
      // clears the hint before returning.
      setEnabledButtons(false);

      statusbar.showHint("Opening file...");
      String file = tf.getText();
      if (file == null)
        return;
      file = wizard.chartmain.getPath(file);

      if (!openfile) {
        ColData[] colData = null;
        try {
          // The file is read in full here; any exception keeps the user on this step with the
          // error shown.
          colData = new DataFileInput().readProcessedData(file, false, null, null, (String)null);
        }
        catch (Exception ex) {
          LOGGER.log(Level.FINE, "Error reading processed data", ex);
          new MessageDialog(wizard.chartmain, sellerio.common.util.internal.LanguageEncoder.getText("Error")).show(ex.toString());
          statusbar.showHint("");
          setEnabledButtons(true);
          return;
        }

        // The wizard fields change only after a successful read; 2 tells later steps the data came
        // from a file.
        wizard.colData = colData;
        wizard.sourceFile = file;
        // 2 = data comes from a data file
        wizard.sourceData = 2;

        statusbar.showHint("");
        setEnabledButtons(true);
        wizard.displayResult(this);
      } else {
        // The suffix check is case-sensitive. For example, "report" becomes "report.cht", and
        // "REPORT.CHT" becomes "REPORT.CHT.cht".
        if (!file.endsWith(".tpl") && !file.endsWith(".cht") && !file.endsWith(".xml")) {
          file = file + ".cht";
        }

        DataInputStream din = null;
        Chart chart;
        ReadDataFile readfile = new ReadDataFile();

        // The loader is chosen by IOUtil.isXMLFormat on the file itself, not by the suffix.
        if (IOUtil.isXMLFormat(file)) {
          // check if xml file
          try {
            chart = readfile.createXMLChart(file, wizard.chartmain.chartPanel);
          }
          catch (Exception ex) {
            LOGGER.log(Level.FINE, "Cannot create chart", ex);
            new MessageDialog(wizard.chartmain, sellerio.common.util.internal.LanguageEncoder.getText("Error")).show("Cannot create chart!\n" + ex.getMessage());
            statusbar.showHint("");
            setEnabledButtons(true);
            return;
          }
        }
        else {
          try {
            din = readfile.getInputStream(file);
          }
          catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to open file: " + file, ex);
            new MessageDialog(wizard.chartmain, sellerio.common.util.internal.LanguageEncoder.getText("Error")).show("Failed to open file " + file);
            statusbar.showHint("");
            setEnabledButtons(true);
            return;
          }

          try {
            // The template flag is true only for names ending in ".tpl"; ".cht" files load as
            // ordinary charts.
            chart = new LoadChart().load(wizard.chartmain.chartPanel, din, file.endsWith(
                ".tpl"), null);
          }
          catch (Exception ex) {
            LOGGER.log(Level.FINE, "Invalid file format", ex);
            new MessageDialog(wizard.chartmain, sellerio.common.util.internal.LanguageEncoder.getText("Error")).show("Invalid file format !\n" + ex.getMessage());
            // The stream came from readfile, so the stream is closed through readfile on both the
            // failure and the success path; a failed close is only logged.
            try {
              readfile.close();
            }
            catch (Exception ex2) {
              LOGGER.log(Level.FINEST, "Can't close file", ex2);
            }
            statusbar.showHint("");
            setEnabledButtons(true);
            return;
          }
          try {
            readfile.close();
          }
          catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Can't close file", ex);
          }
        }
        // Hands over the loaded chart with the final file name, including any added ".cht" suffix.
        wizard.doneloading(chart, file);
      }
    } else if (target == prevButton) {
      // Back returns to the step that led here: step 2 in data mode, step 1 in open mode.
      if (!openfile)
        wizard.getStep2(false);
      else
        wizard.getStep1(false);
    } else
      wizard.cancel();
  }
}
