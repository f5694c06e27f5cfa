/*
 * Context menu for a recipients address table. addMenu rebuilds the items each time it is called:
 * Paste appears only when the PackageDialog holds copied row data, and the parameter-set copy item
 * appears only for parameter reports. Each chosen item is dispatched by its action command to
 * PackageDialog clipboard operations or to the RecipientsPanel.
 */
package sellerio.scheduler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import sellerio.common.util.internal.LanguageEncoder;

class PopupMenuForAddressTable extends JPopupMenu implements ActionListener {
    /**
     * False while the items are being rebuilt and until addMenu has run, and actionPerformed
     * ignores events during that time.
     */
    private boolean isReady = false;
    PackageDialog packageDialog;
    RecipientsPanel recipientsPanel;

    public PopupMenuForAddressTable(PackageDialog pDialog, RecipientsPanel recipientsPanel) {
        this.packageDialog = pDialog;
        this.recipientsPanel = recipientsPanel;
    }

    public void addMenu() {
        isReady = false;
        removeAll();

        add(newMenuItem(LanguageEncoder.getText("Cut"), "Cut"));
        add(newMenuItem(LanguageEncoder.getText("Copy"), "Copy"));
        if (packageDialog.tableRowPasteData != null)
            add(newMenuItem(LanguageEncoder.getText("Paste"), "Paste"));
        addSeparator();
        add(newMenuItem(LanguageEncoder.getText("Delete"), "Delete"));
        addSeparator();
        if (recipientsPanel.isParamReport()) {
            add(newMenuItem(LanguageEncoder.getText("Copy to Other Parameter Set"), "Copy to Other Parameter Set"));
        }
        add(newMenuItem(LanguageEncoder.getText("Copy All"), "Copy All"));

        isReady = true;
    }

    /**
     * The action command is the untranslated label, so dispatch works whatever text
     * LanguageEncoder returns for the visible label.
     */
    JMenuItem newMenuItem(String text, String cmd) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(cmd);
        item.addActionListener(this);
        return item;
    }

    public void actionPerformed(ActionEvent e) {
        if (!isReady) return;
        String cmd = e.getActionCommand();
        if (cmd.equals("Cut")) {
            packageDialog.cutOrCopyRow(PackageDialog.CUT, recipientsPanel);
        } else if (cmd.equals("Copy")) {
            packageDialog.cutOrCopyRow(PackageDialog.COPY, recipientsPanel);
        } else if (cmd.equals("Paste")) {
            packageDialog.paste(recipientsPanel);
        } else if (cmd.equals("Delete")) {
            recipientsPanel.deleteAddresses();
        } else if (cmd.equals("Copy to Other Parameter Set")) {
            recipientsPanel.copyToOtherParamSet();
        } else if (cmd.equals("Copy All")) {
            packageDialog.copyAllForRecipientTab(recipientsPanel.getAddresses());
        } else {
            // Unknown commands are only printed to standard output.
            System.out.println("Action = " + cmd);
        }
    }
}
