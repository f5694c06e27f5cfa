/*
 * Modal dialog that lets the user pick a barcode type from a fixed subset of the types in
 * BarcodeFormat.BARCODE_NAME and hands back a BarcodeFormat for it. The constructor fills the
 * combo box from supportedFormat and preselects the entry for the passed format, but does not show
 * the dialog; the caller shows it and, once the modal call returns, reads getFormat().
 * supportedFormat maps combo positions to type codes in both directions: getBarcodeIndex when
 * opening, getBarcodeType on OK.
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

public class AlphanumericBarcodeDialog extends JDialog implements ActionListener
{
	private static final Logger LOGGER = Logger
			.getLogger(AlphanumericBarcodeDialog.class.getName()); //NOI18N

	BarcodeFormat bf;
	JComboBox choiceBarcodeType;
	JButton btnOk, btnCancel;

	// Indexes into BarcodeFormat.BARCODE_NAME of the types offered in this dialog
	int[] supportedFormat = new int[] { 0, 1, 3, 4, 5, 13, 14, 15, 16,
			21, 22, 23, 25, 26, 27, 28, 29, 30 };

	public AlphanumericBarcodeDialog(JFrame frame, String title,
			BarcodeFormat bf)
	{
		// Modal, so showing the dialog blocks the caller until dispose() runs in actionPerformed.
		super(frame, title, true);
		init(bf);
		setPosition();
	}

	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init(BarcodeFormat bf)
	{
		this.bf = bf;
		setBackground(Color.lightGray);
		JPanel plMain = new JPanel();
		plMain.setBorder(new TitledBorder(LanguageEncoder
				.getText("Format"))); //NOI18N
		plMain.setLayout(new BorderLayout());
		plMain.add("North", labelComponent(LanguageEncoder
				.getText("BarCode type is:") //NOI18N
				, choiceBarcodeType = new JComboBox())); //NOI18N
		for (int element : supportedFormat) {
			choiceBarcodeType.addItem(BarcodeFormat.BARCODE_NAME[element]);
		}
		// Must run after the items are added, or selecting the index would fail on an empty combo
		// box.
		choiceBarcodeType.setSelectedIndex(getBarcodeIndex());
		// Init Button panel
		JPanel plButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOk = new JButton(LanguageEncoder.getText("OK")); //NOI18N
		btnOk.addActionListener(this);
		btnCancel = new JButton(LanguageEncoder.getText("Cancel")); //NOI18N
		btnCancel.addActionListener(this);
		plButton.add(btnOk);
		plButton.add(btnCancel);
		// Placing all
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("North", plMain); //NOI18N
		contentPane.add("Center", plButton); //NOI18N
	}

	/**
	 * Linear search from type code to combo position, e.g. type 13 gives index 5; a null format or
	 * a type not in supportedFormat (e.g. 2) falls back to index 0.
	 */
	private int getBarcodeIndex()
	{
		if (bf == null)
			return 0;
		int type = bf.getformat();

		for (int i = 0; i < supportedFormat.length; i++) {
			if (type == supportedFormat[i])
				return i;
		}
		return 0;
	}

	private int getBarcodeType()
	{
		// Reverse of getBarcodeIndex: combo index 5 yields type code 13.
		return supportedFormat[choiceBarcodeType.getSelectedIndex()];
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Any other source, i.e. Cancel, skips this and disposes with bf left as passed in, so
		// getFormat then returns the original format, possibly null.
		if (e.getSource() == btnOk) {
			try {
				bf = new BarcodeFormat(getBarcodeType());
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Invalid barcode type", //NOI18N
						ex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
                        LanguageEncoder.getText("Barcode type is not supported!")); //NOI18N
				// Returning without dispose keeps the dialog open so the user can choose another
				// type; bf stays unchanged.
				return;
			}
		}
		dispose();
	}

	BarcodeFormat getFormat()
	{
		return bf;
	}

	/**
	 * Puts the label and its component in one left-aligned row with 5 px horizontal and 2 px
	 * vertical gaps.
	 */
	private JPanel labelComponent(String label, Component component)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
		panel.add(new JLabel(label));
		panel.add(component);
		return panel;
	}
}
