/*
 * Puts paging controls under an XMLDataSheetView and turns each button click into a call on that
 * view. Six icon buttons are built, and the first, previous, next and last buttons are kept so
 * setEnabled can switch them from the view's isFirstPage and isLastPage. A click is matched by its
 * action command; the view then changes page, or a modal XMLNumericDialog asks for a number, and
 * the buttons are refreshed afterwards.
 */
package sellerio.datasourcemanager.manager.xmlbuilder;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class XMLDataSheetToolBar extends JToolBar
  implements ActionListener
{
  private XMLDataSheetView dataSheet;
  private JButton firstButton;
  private JButton prevButton;
  private JButton nextButton;
  private JButton lastButton;

  public XMLDataSheetToolBar(XMLDataSheetView dataSheet) {
    setFloatable(false);
    this.dataSheet = dataSheet;
    setBorder(new TitledBorder(""));
    // The assignment inside the call keeps the button for setEnabled; the go-to and display-rows
    // buttons use the three-argument form and are not kept.
    addNewButton(LanguageEncoder.getText("First Page"), 
      LanguageEncoder.getText("FIRST"), "first.gif", this.firstButton = new JButton());
    addSeparator();
    addNewButton(LanguageEncoder.getText("Previous Page"), 
      LanguageEncoder.getText("PREVIOUS"), "rewind.gif", this.prevButton = new JButton());
    addNewButton(LanguageEncoder.getText("Go To ..."), 
      LanguageEncoder.getText("GOTO"), "goto.gif");
    addNewButton(LanguageEncoder.getText("Next Page"), 
      LanguageEncoder.getText("NEXT"), "forward.gif", this.nextButton = new JButton());
    addSeparator();
    addNewButton(LanguageEncoder.getText("Last Page"), 
      LanguageEncoder.getText("LAST"), "last.gif", this.lastButton = new JButton());
    addSeparator();
    addNewButton(LanguageEncoder.getText("Display Rows"), 
      LanguageEncoder.getText("DISPLAYROWS"), "rownum.gif");
    setEnabled();
  }

  private void addNewButton(String tip, String command, String img)
  {
    addNewButton(tip, command, img, new JButton());
  }

  /**
   * Icons load from ServerMessage.reportImagesPath plus the file name, and the zero margin keeps
   * each button tight around its icon.
   */
  private void addNewButton(String tip, String command, String img, JButton newBtn) {
    img = ServerMessage.reportImagesPath + img;
    newBtn.setIcon(IOUtil.getImageIcon(img));
    add(newBtn);
    newBtn.setToolTipText(tip);
    newBtn.setMargin(new Insets(0, 0, 0, 0));
    newBtn.addActionListener(this);
    // The command is localized text, and actionPerformed compares it with the same LanguageEncoder
    // lookups, so both lookups must return equal strings.
    newBtn.setActionCommand(command);
  }

  public void setEnabled() {
    super.setEnabled(this.dataSheet != null);

    if (this.dataSheet == null) return;
    this.firstButton.setEnabled(!this.dataSheet.isFirstPage());
    this.prevButton.setEnabled(!this.dataSheet.isFirstPage());
    this.nextButton.setEnabled(!this.dataSheet.isLastPage());
    this.lastButton.setEnabled(!this.dataSheet.isLastPage());
  }

  public void actionPerformed(ActionEvent e) {
    String command = e.getActionCommand();
    try {
      if (command.equals(LanguageEncoder.getText("FIRST"))) {
        this.dataSheet.goToFirstPage();
      } else if (command.equals(LanguageEncoder.getText("PREVIOUS"))) {
        this.dataSheet.goToPreviousPage();
      } else if (command.equals(LanguageEncoder.getText("NEXT"))) {
        this.dataSheet.goToNextPage();
      } else if (command.equals(LanguageEncoder.getText("LAST"))) {
        this.dataSheet.goToLastPage();
      } else if (command.equals(LanguageEncoder.getText("GOTO"))) {
        // The dialog opens on the view's absolute selected row, or -1 with nothing selected.
        // Because the dialog is modal, setVisible blocks, so isModified is read only after it
        // closes.
        XMLNumericDialog dialog = null;
        dialog = new XMLNumericDialog(this.dataSheet.dialog, 
          this.dataSheet.getSelectedRow(), LanguageEncoder.getText("Go To ..."), LanguageEncoder.getText("Row Index :"));

        dialog.setVisible(true);

        if (dialog.isModified())
          this.dataSheet.goTo(dialog.getValue());
      }
      else if (command.equals(LanguageEncoder.getText("DISPLAYROWS"))) {
        XMLNumericDialog dialog = null;
        dialog = new XMLNumericDialog(this.dataSheet.dialog, 
          this.dataSheet.getDisplayRow(), LanguageEncoder.getText("Set Display Row ..."), 
          LanguageEncoder.getText("Number Of Display Row :"));

        dialog.setVisible(true);

        if (dialog.isModified())
          this.dataSheet.setDisplayRow(dialog.getValue());
      }
      else {
        // Unknown commands are only logged. When nothing throws, setEnabled then refreshes the
        // buttons for the new page.
        System.out.println("PreviewToolBar command : " + command);
      }setEnabled();
    }
    catch (Exception ex) {
      // If the view throws, for example on an out-of-range page, the message is shown over the
      // view's dialog and the buttons are not refreshed.
      JMessageDialog.errorDialog(this.dataSheet.dialog, ex.toString());
    }
  }
}
