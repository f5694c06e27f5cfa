/*
 * Paging toolbar for a DataSheetView, with first, previous, go-to, next, last and display-row
 * buttons. Each button sends a localized command to actionPerformed, which moves the view or asks
 * for a number through a NumericDialog. The view calls setEnabled after each page load, so the
 * buttons follow its first-page and last-page state. Errors from any view call are shown in a
 * message dialog rather than thrown.
 */
package sellerio.querybuilder.designer;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class DataSheetToolBar extends JToolBar implements ActionListener {
  private DataSheetView dataSheet;
  /**
   * Kept as fields so setEnabled can toggle them; the go-to and display-row buttons are created
   * inline and are not toggled one by one.
   */
  private JButton prevButton, nextButton, firstButton, lastButton;

  public DataSheetToolBar(DataSheetView dataSheet) {
    setFloatable(false);

    this.dataSheet = dataSheet;

    setBorder(new TitledBorder(""));

    // Each command string is the LanguageEncoder text for its key, and actionPerformed compares
    // against the same lookups, so both sides must use the same key.
    addNewButton(LanguageEncoder.getText("First Page"), LanguageEncoder.getText("FIRST"), "first.gif", firstButton = new JButton());

    addSeparator();
    addNewButton(LanguageEncoder.getText("Previous Page"), LanguageEncoder.getText("PREVIOUS"), "rewind.gif", prevButton = new JButton());
    addNewButton(LanguageEncoder.getText("Go To ..."), LanguageEncoder.getText("GOTO"), "goto.gif");
    addNewButton(LanguageEncoder.getText("Next Page"), LanguageEncoder.getText("NEXT"), "forward.gif", nextButton = new JButton());

    addSeparator();
    addNewButton(LanguageEncoder.getText("Last Page"), LanguageEncoder.getText("LAST"), "last.gif", lastButton = new JButton());
    addSeparator();
    addNewButton(LanguageEncoder.getText("Display Rows"), LanguageEncoder.getText("DISPLAYROWS"), "rownum.gif");

    setEnabled();
  }

  private void addNewButton(String tip, String command, String img) {
    addNewButton(tip, command, img, new JButton());
  }

  private void addNewButton(String tip, String command, String img, JButton newBtn) {
    // Image names are resolved against ServerMessage.reportImagesPath before the icon is loaded.
    img = ServerMessage.reportImagesPath + img;
    newBtn.setIcon(IOUtil.getImageIcon(img));
    add(newBtn);

    newBtn.setToolTipText(tip);
    newBtn.setMargin(new Insets(0, 0, 0, 0));
    newBtn.addActionListener(this);
    newBtn.setActionCommand(command);
  }

  /**
   * With no data sheet, the whole toolbar is disabled and the page checks are skipped; otherwise
   * first and previous turn off on the first page, and next and last turn off on the last page.
   */
  public void setEnabled() {
    setEnabled(dataSheet != null);

    if (dataSheet == null) {
      return;
    }
    firstButton.setEnabled(!dataSheet.isFirstPage());
    prevButton.setEnabled(!dataSheet.isFirstPage());
    nextButton.setEnabled(!dataSheet.isLastPage());
    lastButton.setEnabled(!dataSheet.isLastPage());

  }

  public void actionPerformed(ActionEvent e) {

    String command = e.getActionCommand();

    try {
      if (command.equals(LanguageEncoder.getText("FIRST"))) {
        dataSheet.goToFirstPage();
        return;
      }

      if (command.equals(LanguageEncoder.getText("PREVIOUS"))) {
        dataSheet.goToPreviousPage();
        return;
      }

      if (command.equals(LanguageEncoder.getText("NEXT"))) {
        dataSheet.goToNextPage();
        return;
      }

      if (command.equals(LanguageEncoder.getText("LAST"))) {
        dataSheet.goToLastPage();
        return;
      }

      // The go-to dialog opens prefilled with the selected row as a 1-based index; with no
      // selection getSelectedRow gives -1, so the dialog shows 0.
      if (command.equals(LanguageEncoder.getText("GOTO"))) {
        NumericDialog dialog = null;

        // NumericDialog needs a JDialog or JFrame owner, so any other kind of window ends the
        // command without doing anything.
        if (dataSheet.window instanceof JDialog) {
          dialog = new NumericDialog((JDialog) dataSheet.window, dataSheet.getSelectedRow() + 1, LanguageEncoder.getText("Go To ..."),
                  LanguageEncoder.getText("Row Index :"));
        } else if (dataSheet.window instanceof JFrame) {
          dialog = new NumericDialog((JFrame) dataSheet.window, dataSheet.getSelectedRow() + 1, LanguageEncoder.getText("Go To ..."),
                  LanguageEncoder.getText("Row Index :"));
        } else {
          return;
        }

        dialog.setVisible(true);

        // The row index is applied only when the dialog reports a change after setVisible returns.
        if (dialog.isModified()) {
          dataSheet.goTo(dialog.getValue());
        }
        return;
      }

      if (command.equals(LanguageEncoder.getText("DISPLAYROWS"))) {
        NumericDialog dialog = null;

        if (dataSheet.window instanceof JDialog) {
          dialog = new NumericDialog((JDialog) dataSheet.window, dataSheet.getDisplayRow(), LanguageEncoder.getText("Set Display Row ..."),
                  LanguageEncoder.getText("Number Of Display Row :"));
        } else if (dataSheet.window instanceof JFrame) {
          dialog = new NumericDialog((JFrame) dataSheet.window, dataSheet.getDisplayRow(), LanguageEncoder.getText("Set Display Row ..."),
                  LanguageEncoder.getText("Number Of Display Row :"));
        } else {
          return;
        }

        dialog.setVisible(true);

        // The new row count goes to setDisplayRow, which reloads from the first row.
        if (dialog.isModified()) {
          dataSheet.setDisplayRow(dialog.getValue());
        }
        return;
      }

      // Commands that match no key are only printed to standard output.
      System.out.println("PreviewToolBar command : " + command);
    } catch (Exception ex) {
      new JMessageDialog((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this), LanguageEncoder.getText("Error"), ex.toString());
    }

  }

}
