/*
 * Builds a form whose x and z lists start with FaceHyperLink.ALLPOINTS, followed by the chart's
 * unique x and z values when the chart is a SurfaceChart3D. For any other chart, only ALLPOINTS
 * can be chosen. The caller shows the modal dialog and reads getLink once it closes. OK goes
 * through actionPerformed, which rejects an empty link and keeps the dialog open. Otherwise it
 * builds a new FaceHyperLink or updates the passed one in place.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.chart3d.FaceHyperLink;
import sellerio.chart.chart3d.types3d.general3d.SurfaceChart3D;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Modal dialog that edits one hyperlink of a surface chart: the x and z values of the grid points
 * it covers (or all points), the link, its target frame and its hint. getLink gives the edited
 * link after OK, or null after Cancel.
 */
public class HyperLinkForSurface extends QbDialog {

	/**
	 * The lists hold text made with String.valueOf, so an x value of 2 is shown as "2.0".
	 */
	private JComboBox<String> xChoice, zChoice;
	private JTextField linkField, targetField, hintField;
	private JButton butOK, butCancel;
	/**
	 * When not null, OK writes into this same object, so the caller's link itself changes.
	 */
	private FaceHyperLink link;
	/**
	 * Stays null unless OK passed the link check, which is how getLink tells Cancel apart.
	 */
	private FaceHyperLink result;

	/**
	 * @param link the link to edit, or null for a new one
	 */
	public HyperLinkForSurface(ChartMain chartMain, FaceHyperLink link) {
		super(chartMain, LanguageEncoder.getText("Define HyperLink..."), true);
		this.link = link;
		setBackground(Color.lightGray);

		xChoice = new JComboBox<String>();
		zChoice = new JComboBox<String>();
		xChoice.addItem(FaceHyperLink.ALLPOINTS);
		zChoice.addItem(FaceHyperLink.ALLPOINTS);
		// For other chart types the loops are skipped and both lists offer ALLPOINTS alone.
		if (chartMain.chart instanceof SurfaceChart3D) {
			SurfaceChart3D surface = (SurfaceChart3D) chartMain.chart;
			for (double x : surface.getxUniqueValue())
				xChoice.addItem(String.valueOf(x));
			for (double z : surface.getzUniqueValue())
				zChoice.addItem(String.valueOf(z));
		}
		linkField = new JTextField(25);
		targetField = new JTextField(25);
		hintField = new JTextField(25);
		if (link != null) {
			// The list is not editable, so a stored value that matches no item leaves the
			// selection unchanged. For example, a stored "2" when the list shows "2.0" keeps
			// ALLPOINTS selected.
			xChoice.setSelectedItem(link.getxValue());
			zChoice.setSelectedItem(link.getzValue());
			linkField.setText(link.getHyperLink());
			targetField.setText(link.getTarget());
			hintField.setText(link.getHint());
		}

		JPanel labels = new JPanel(new GridLayout(0, 1, 5, 5));
		labels.add(new JLabel(LanguageEncoder.getText("X Value")));
		labels.add(new JLabel(LanguageEncoder.getText("Z Value")));
		labels.add(new JLabel(LanguageEncoder.getText("Link")));
		labels.add(new JLabel(LanguageEncoder.getText("Target")));
		labels.add(new JLabel(LanguageEncoder.getText("Hint")));
		JPanel fields = new JPanel(new GridLayout(0, 1, 5, 5));
		fields.add(xChoice);
		fields.add(zChoice);
		fields.add(linkField);
		fields.add(targetField);
		fields.add(hintField);
		JPanel linkPanel = new BorderPanel(LanguageEncoder.getText("HyperLink"));
		linkPanel.setLayout(new BorderLayout(5, 5));
		linkPanel.add("West", labels);
		linkPanel.add("Center", fields);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		butOK = new JButton(LanguageEncoder.getText("OK"));
		butCancel = new JButton(LanguageEncoder.getText("Cancel"));
		// Both buttons report to this dialog's actionPerformed, which tells them apart by source.
		butOK.addActionListener(this);
		butCancel.addActionListener(this);
		buttonPanel.add(butOK);
		buttonPanel.add(butCancel);

		JPanel cop = (JPanel) getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center", linkPanel);
		cop.add("South", buttonPanel);
		pack();
		setLocationRelativeTo(chartMain);
	}

	/** The edited link, or null when the dialog was cancelled. */
	public FaceHyperLink getLink() {
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == butOK) {
			String url = linkField.getText().trim();
			// A link without its address would link nothing.
			if (url.equals("")) {
				new MessageDialog(findFrame(this), LanguageEncoder.getText("Error"))
						.show(LanguageEncoder.getText("Please enter the link."));
				return;
			}
			// Only strings are added to the lists, so the casts hold.
			String x = (String) xChoice.getSelectedItem();
			String z = (String) zChoice.getSelectedItem();
			if (link == null) {
				result = new FaceHyperLink(x, z, url, targetField.getText(), hintField.getText());
			} else {
				// Only the address is trimmed; target and hint are kept as typed.
				link.setValues(x, z, url, targetField.getText(), hintField.getText());
				result = link;
			}
		}
		// Cancel and a successful OK both end here, while a failed OK returned above with the
		// dialog still open.
		setVisible(false);
		dispose();
	}
}
