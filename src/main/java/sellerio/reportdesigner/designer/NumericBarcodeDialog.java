/*
 * Modal dialog that lets the user pick a barcode type for a numeric field from a fixed subset of
 * BarcodeFormat types. The combo box lists the names of the types in supportedFormat, so combo
 * index i stands for type supportedFormat[i]. getBarcodeIndex maps an incoming format to its
 * index, and getBarcodeType maps the selection back to a type. OK replaces bf with a new
 * BarcodeFormat for the chosen type, while Cancel keeps the original; the caller reads the result
 * through getFormat after the modal setVisible returns.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.BarcodeFormat;

public class NumericBarcodeDialog extends JDialog implements ActionListener {

    private static final Logger LOGGER = Logger.getLogger(NumericBarcodeDialog.class.getName());

    BarcodeFormat bf;
    JComboBox choiceBarcodeType;
    JButton btnOk, btnCancel;
    // barcode types (indices into BarcodeFormat.BARCODE_NAME) offered for numeric values
    int[] supportedFormat = { 0, 1, 2, 5, 6, 7, 8, 10, 13, 14, 15, 16, 17, 18, 19, 20, 21, 24, 25, 26, 27, 28, 30 };

    public NumericBarcodeDialog(JFrame frame, String title, BarcodeFormat bf) {
        super(frame, title, true);
        init(bf);
        setPosition();
    }

    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init(BarcodeFormat bf) {
        this.bf = bf;
        setBackground(Color.lightGray);
        JPanel plMain = new JPanel();

        plMain.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
        plMain.setLayout(new BorderLayout());
        plMain.add("North", labelComponent(LanguageEncoder.getText("BarCode type is:"), choiceBarcodeType = new JComboBox()));
        for(int element:supportedFormat){
            choiceBarcodeType.addItem(BarcodeFormat.BARCODE_NAME[element]);
        }
        choiceBarcodeType.setSelectedIndex(getBarcodeIndex());
        JPanel plButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOk = new JButton(LanguageEncoder.getText("OK"));
        btnOk.addActionListener(this);
        btnCancel = new JButton(LanguageEncoder.getText("Cancel"));
        btnCancel.addActionListener(this);
        plButton.add(btnOk);
        plButton.add(btnCancel);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("North", plMain);
        contentPane.add("Center", plButton);
    }



    /**
     * Looks up bf's type in supportedFormat, so type 5 gives index 3. A null format, or a type not
     * in the list, falls back to index 0, the first listed type.
     */
    private int getBarcodeIndex() {
        if (bf == null) {
            return 0;
        } else {
            int type = bf.getformat();
            for(int i=0;i<supportedFormat.length;i++) {
                if (type == supportedFormat[i]) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Maps the selection back to a type: combo index 3 gives type 5.
     */
    private int getBarcodeType() {
        return supportedFormat[choiceBarcodeType.getSelectedIndex()];
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == btnOk) {
            // If the constructor throws, an error message is shown and the method returns before
            // dispose, so the dialog stays open and the user can choose another type.
            try {
                bf = new BarcodeFormat(getBarcodeType());
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Invalid barcode type", ex);
                new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Barcode type is not supported!"));
                return;
            }
        }
        // Reached after a successful OK and on Cancel; after Cancel, bf still holds the format
        // passed to the constructor, which may be null.
        this.dispose();
    }

    BarcodeFormat getFormat() {
        return bf;
    }

    /**
     * Places the label and the component side by side, left-aligned, with a 5-pixel horizontal gap
     * and a 2-pixel vertical gap.
     */
    private JPanel labelComponent(String label, Component component) {
        final JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        panel.add(new JLabel(label));
        panel.add(component);
        return panel;
    }
}
