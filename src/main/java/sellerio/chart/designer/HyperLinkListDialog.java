/*
 * Copies the chart's links into `list`, and keeps a title for each in listModel at the same index.
 * Every insert, edit and remove changes both at that index, so they stay parallel. editLink opens
 * a nested modal dialog and returns only after it closes. show(pd) preselects the entry of a
 * picked point. enableButtons runs after every action and selection change, so Edit and Remove
 * work only on a selected row.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.HyperLink;
import sellerio.util.PickData;

/**
 * Modal dialog that lists the hyperlinks of the chart's data points. Insert gives the data point
 * that the user picked (its series, category and sum-by) a link; Edit changes the link, target
 * and hint of the selected entry; Remove drops it. OK hands the list to the chart, Cancel leaves
 * the chart's links as they were.
 */
public class HyperLinkListDialog extends QbDialog implements ListSelectionListener {

	private ChartMain chartmain;
	private Chart chart;
	/**
	 * The point picked when the dialog was built; Insert always links this one. show(pd) reads its
	 * own argument and does not replace it.
	 */
	private PickData pd;
	private JList<String> datalist;
	private DefaultListModel<String> listModel;
	private JButton editButton, addButton, removeButton;
	private JButton butcancel, butOK;
	/**
	 * Parallel to listModel: entry i here is the link whose title is row i of the list.
	 */
	private Vector<HyperLink> list;

	public HyperLinkListDialog(ChartMain frame, String title, PickData pd) {
		super(frame, title, true);
		chartmain = frame;
		chart = chartmain.chart;
		this.pd = pd;
		setBackground(Color.lightGray);

		// The dialog works on copies, so Cancel leaves the chart's own links untouched.
		list = new Vector<HyperLink>();
		listModel = new DefaultListModel<String>();
		for (HyperLink link : chart.getHyperLinkList()) {
			HyperLink copy = new HyperLink();
			copy.copy(link);
			list.addElement(copy);
			listModel.addElement(getTitle(copy));
		}
		datalist = new JList<String>(listModel);
		// With single selection, getSelectedIndex names the one row that Edit and Remove act on.
		datalist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		datalist.addListSelectionListener(this);

		editButton = new JButton(LanguageEncoder.getText("Edit"));
		addButton = new JButton(LanguageEncoder.getText("Insert"));
		removeButton = new JButton(LanguageEncoder.getText("Remove"));
		editButton.addActionListener(this);
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		// Only a picked data point can be given a link.
		addButton.setEnabled(pd != null);

		JPanel spanel = new JPanel(new GridLayout(3, 1));
		spanel.add(addButton);
		spanel.add(editButton);
		spanel.add(removeButton);
		JPanel bpanel = new JPanel(new BorderLayout());
		bpanel.add("North", spanel);
		bpanel.add("West", new JLabel("  "));

		JPanel listPanel = new BorderPanel(LanguageEncoder.getText("Hyperlink List"));
		listPanel.setLayout(new BorderLayout());
		listPanel.add("Center", new JScrollPane(datalist));
		listPanel.add("East", bpanel);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		butOK = new JButton(LanguageEncoder.getText("OK"));
		butcancel = new JButton(LanguageEncoder.getText("Cancel"));
		butOK.addActionListener(this);
		butcancel.addActionListener(this);
		buttonPanel.add(butOK);
		buttonPanel.add(butcancel);

		JPanel cop = (JPanel) getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center", listPanel);
		cop.add("South", buttonPanel);
		// Nothing is selected yet, so Edit and Remove start disabled.
		enableButtons();
		setSize(300, 275);
		setLocationRelativeTo(frame);
	}

	/**
	 * Selects the entry that links the picked data point, if there is one.
	 */
	public void show(PickData pd) {
		// Clearing first means a null pd or a point with no link leaves no stale selection.
		datalist.clearSelection();
		if (pd == null) {
			return;
		}
		// Built only to get the point's series, category and sum-by in the same form as the stored
		// links.
		HyperLink picked = new HyperLink(pd);
		for (int i = 0; i < list.size(); i++) {
			HyperLink link = list.elementAt(i);
			// An entry must match on all three keys, and the first matching entry wins.
			if (link.series.equals(picked.series) && link.category.equals(picked.category)
					&& link.sumBy.equals(picked.sumBy)) {
				// Selecting fires valueChanged, which enables Edit and Remove.
				datalist.setSelectedIndex(i);
				return;
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		enableButtons();
	}

	private void enableButtons() {
		boolean selected = datalist.getSelectedIndex() >= 0;
		editButton.setEnabled(selected);
		removeButton.setEnabled(selected);
	}

	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == butOK) {
			// The dialog's own list object goes to the chart, and this dialog is disposed right
			// after.
			chart.setHyperLinkList(list);
			chartmain.invalidateLegend();
			chartmain.setModified();
			chartmain.chartPanel.repaint();
			setVisible(false);
			dispose();
		} else if (target == butcancel) {
			setVisible(false);
			dispose();
		} else if (target == addButton) {
			// An existing entry for the same point is not replaced, so Insert on it adds a second
			// entry.
			HyperLink link = editLink(new HyperLink(pd));
			if (link != null) {
				list.addElement(link);
				listModel.addElement(getTitle(link));
				// Selecting the new row also makes Edit and Remove usable at once.
				datalist.setSelectedIndex(list.size() - 1);
			}
		} else if (target == editButton) {
			int idx = datalist.getSelectedIndex();
			if (idx >= 0) {
				// Edit works on a further copy, so cancelling the inner dialog leaves the entry as
				// it was. editLink fills the copy in place and returns it.
				HyperLink copy = new HyperLink();
				copy.copy(list.elementAt(idx));
				HyperLink link = editLink(copy);
				if (link != null) {
					list.setElementAt(link, idx);
					listModel.setElementAt(getTitle(link), idx);
				}
			}
		} else if (target == removeButton) {
			int idx = datalist.getSelectedIndex();
			if (idx >= 0) {
				list.removeElementAt(idx);
				listModel.removeElementAt(idx);
			}
		}
		// Runs after every button so that Edit and Remove match the selection the action left.
		enableButtons();
	}

	/** Shows the hint when it has text, otherwise the link itself. */
	private static String getTitle(HyperLink link) {
		// A hint of only spaces counts as empty; for example, hint "  " with link "a.html" shows
		// "a.html".
		if (link.hint == null || link.hint.trim().equals(""))
			return link.link;
		return link.hint;
	}

	/**
	 * Lets the user set the link, target and hint of a data point's link.
	 * @return the link, or null when the user cancelled
	 */
	private HyperLink editLink(final HyperLink link) {
		final QbDialog d = new QbDialog(findFrame(this), LanguageEncoder.getText("Define HyperLink..."), true);
		final JTextField linkField = new JTextField(link.link, 25);
		final JTextField targetField = new JTextField(link.target, 25);
		final JTextField hintField = new JTextField(link.hint, 25);
		// A one-element array lets the anonymous listener hand back its result, since it can only
		// capture final locals.
		final HyperLink[] result = new HyperLink[1];

		JPanel labels = new JPanel(new GridLayout(0, 1, 5, 5));
		labels.add(new JLabel(LanguageEncoder.getText("Series")));
		labels.add(new JLabel(LanguageEncoder.getText("Category")));
		labels.add(new JLabel(LanguageEncoder.getText("Link")));
		labels.add(new JLabel(LanguageEncoder.getText("Target")));
		labels.add(new JLabel(LanguageEncoder.getText("Hint")));
		JPanel fields = new JPanel(new GridLayout(0, 1, 5, 5));
		// Series and category are shown as labels, so this dialog cannot change which point is
		// linked.
		fields.add(new JLabel(link.series));
		fields.add(new JLabel(link.category));
		fields.add(linkField);
		fields.add(targetField);
		fields.add(hintField);
		JPanel linkPanel = new BorderPanel(LanguageEncoder.getText("HyperLink"));
		linkPanel.setLayout(new BorderLayout(5, 5));
		linkPanel.add("West", labels);
		linkPanel.add("Center", fields);

		final JButton ok = new JButton(LanguageEncoder.getText("OK"));
		final JButton cancel = new JButton(LanguageEncoder.getText("Cancel"));
		java.awt.event.ActionListener listener = new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == ok) {
					if (linkField.getText().trim().equals("")) {
						new MessageDialog(findFrame(d), LanguageEncoder.getText("Error"))
								.show(LanguageEncoder.getText("Please enter the link."));
						return;
					}
					// Only the address is trimmed; target and hint are stored as typed.
					link.link = linkField.getText().trim();
					link.target = targetField.getText();
					link.hint = hintField.getText();
					// Set only on OK with a non-empty link, so Cancel, or closing the window,
					// returns null.
					result[0] = link;
				}
				d.setVisible(false);
				d.dispose();
			}
		};
		ok.addActionListener(listener);
		cancel.addActionListener(listener);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		JPanel cop = (JPanel) d.getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center", linkPanel);
		cop.add("South", buttonPanel);
		d.pack();
		d.setLocationRelativeTo(this);
		// The dialog is modal, so this call blocks until the listener disposes it, and result[0]
		// is read afterwards.
		d.setVisible(true);
		return result[0];
	}
}
