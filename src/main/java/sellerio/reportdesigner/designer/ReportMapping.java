/*
 * Builds the wizard step where the user picks which data-source columns go into the report and in
 * what order. Two parallel vectors, selectedName for display and selectedIndex holding colData
 * positions, are the shared state that every button and mouse handler edits together. On Next, the
 * count is checked against the report type and turned into a ColInfo array on the wizard. In redo
 * mode that array replaces the old one only if it differs, after drill-down child nodes are
 * remapped.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.util.ColInfo;

public class ReportMapping extends JPanel implements ActionListener
{
	/**
	 * Every one of these buttons routes to actionPerformed, which tells them apart by event
	 * source.
	 */
	private JButton next, cancel, back, add, remove, up, down, addAll, removeAll;
	private ReportWizard reportWizard;
	/**
	 * Target of Back in a first-time run; the redo constructor leaves it null.
	 */
	private JPanel prevPanel;
	private JList availList, selectedList;
	/**
	 * Display labels "name(type)"; an entry's array position is the colData index stored in
	 * selectedIndex.
	 */
	private String[] availName;
	/**
	 * Kept index-for-index with selectedIndex, so every insert, remove or move must touch both
	 * vectors at the same position.
	 */
	private Vector selectedName = new Vector();
	private Vector selectedIndex = new Vector();
	/**
	 * True when re-editing an existing mapping: the selected list starts filled from
	 * reportWizard.colInfo and Back and Next lead to redo-mode panels.
	 */
	private boolean isRedoDataMappingOp = false;
	/**
	 * Row under the cursor at mouse press, read on release to drag-reorder the selected list.
	 */
	private int selected;

	public ReportMapping(ReportWizard reportWizard, JPanel prevPanel)
	{
		this.reportWizard = reportWizard;
		this.prevPanel = prevPanel;
		init();
	}

	public ReportMapping(ReportWizard reportWizard, boolean isRedoDataMappingOp)
	{
		this.reportWizard = reportWizard;
		this.isRedoDataMappingOp = isRedoDataMappingOp;
		init();
	}

	private void init()
	{
		// Use border layout for the 2 panels
		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(
				LanguageEncoder.getText("Set Report Mapping")));
		topPanel.setLayout(new BorderLayout());

		// The title panel text
		JPanel titlePanel = new JPanel();
		titlePanel.setLayout(new GridLayout(1, 4, 5, 5));
		titlePanel
				.add(new JLabel(LanguageEncoder.getText("Available Column Fields")));
		titlePanel.add(new JLabel(""));
		titlePanel
				.add(new JLabel(LanguageEncoder.getText("Selected Column Fields")));
		titlePanel.add(new JLabel(""));

		// List all the available fields
		availName = new String[reportWizard.colData.length - 1];
		for (int i = 0; i < availName.length; i++)
		{
			availName[i] = reportWizard.colData[i].getName()
					+ "("
					+ DataType.getTypeName(reportWizard.colData[i]
							.getOriginalDataType()) + ")";
		}
		availList = new JList(availName);
		MouseListener addListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Double-click appends the clicked field; nothing stops the same field being added
				// more than once.
				if (e.getClickCount() == 2)
				{
					int idx = availList.locationToIndex(e.getPoint());
					selectedName.addElement(availName[idx]);
					selectedIndex.addElement(new Integer(idx));
					selectedList.setListData(selectedName);
				}
			}
		};
		availList.addMouseListener(addListener);

		// List all the selected fields
		if (isRedoDataMappingOp)
		{
			// Rebuilds labels from each ColInfo's colData mapping and seeds both vectors, so the
			// list shows the current report's columns in order.
			String[] selNames = new String[reportWizard.colInfo.length];
			for (int i = 0; i < reportWizard.colInfo.length; i++)
			{
				selNames[i] = reportWizard.colData[reportWizard.colInfo[i]
						.getMapping()].getName()
						+ "("
						+ DataType.getTypeName(reportWizard.colData[reportWizard.colInfo[i]
								.getMapping()].getOriginalDataType()) + ")";
				selectedName.add(selNames[i]);
				selectedIndex.add(new Integer(reportWizard.colInfo[i]
						.getMapping()));
			}
			selectedList = new JList(selNames);
		}
		else
		{
			// Placeholder row only; the vectors stay empty until the first setListData.
			selectedList = new JList(new String[] { "" });
		}
		MouseListener removeListener = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					// Double-click removes the clicked row from both vectors.
					int idx = selectedList.locationToIndex(e.getPoint());
					selectedName.removeElementAt(idx);
					selectedIndex.removeElementAt(idx);
					selectedList.setListData(selectedName);
				}
			}

			public void mousePressed(MouseEvent e)
			{
				selected = selectedList.locationToIndex(e.getPoint());
			}

			public void mouseReleased(MouseEvent e)
			{
				// Press on one row and release on another to move it: e.g. press on 0 and release
				// on 2 in A B C D removes A and inserts at 2, giving B C A D.
				int idx = selectedList.locationToIndex(e.getPoint());
				if (idx != selected)
				{
					Object obj = selectedName.remove(selected);
					Object obj2 = selectedIndex.remove(selected);
					selectedName.add(idx, obj);
					selectedIndex.add(idx, obj2);
					selectedList.setListData(selectedName);
					selectedList.setSelectedIndex(idx);
				}
			}
		};
		selectedList.addMouseListener(removeListener);

		// List the button
		JPanel listButtonPanel = new JPanel();
		listButtonPanel.setLayout(new GridLayout(6, 1, 5, 5));
		listButtonPanel.add(new JLabel(""));
		listButtonPanel.add(add = new JButton(LanguageEncoder.getText("ADD >>")));
		add.addActionListener(this);
		listButtonPanel.add(addAll = new JButton(LanguageEncoder
				.getText("ADD ALL>>")));
		addAll.addActionListener(this);
		listButtonPanel.add(remove = new JButton(
				LanguageEncoder.getText("<< REMOVE")));
		remove.addActionListener(this);
		listButtonPanel.add(removeAll = new JButton(LanguageEncoder
				.getText("<< REMOVE ALL")));
		removeAll.addActionListener(this);
		listButtonPanel.add(new JLabel(""));

		JPanel updownButtonPanel = new JPanel();
		updownButtonPanel.setLayout(new GridLayout(5, 1, 5, 5));
		updownButtonPanel.add(new JLabel(""));
		updownButtonPanel.add(up = new JButton(LanguageEncoder.getText("UP")));
		up.addActionListener(this);
		updownButtonPanel.add(new JLabel(""));
		updownButtonPanel
				.add(down = new JButton(LanguageEncoder.getText("DOWN")));
		down.addActionListener(this);
		updownButtonPanel.add(new JLabel(""));

		// Add the 2 lists and 2 buttons panel
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new GridLayout(1, 4));
		listPanel.add(new JScrollPane(availList));
		listPanel.add(listButtonPanel);
		listPanel.add(new JScrollPane(selectedList));
		listPanel.add(updownButtonPanel);

		// Put 2 subpanels into the top panel
		topPanel.add("North", titlePanel);
		topPanel.add("Center", listPanel);

		// Add the top panel into the input panel
		add("Center", topPanel);

		// The bottom button panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		next = new JButton(LanguageEncoder.getText("Next >>"));
		cancel = new JButton(LanguageEncoder.getText("Cancel"));
		back = new JButton(LanguageEncoder.getText("<< Back"));
		buttonPanel.add(back);
		buttonPanel.add(cancel);
		buttonPanel.add(next);
		next.addActionListener(this);
		cancel.addActionListener(this);
		back.addActionListener(this);
		add("South", buttonPanel);
	}

	/**
	 * Cancel is tested on its own; every other button goes through the else-if chain below.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object target = e.getSource();
		if (target == cancel)
		{
			reportWizard.cancel();
		}
		if (target == back)
		{
			// The redo constructor sets no prevPanel, so Back builds a fresh SelectReportFormat
			// instead.
			if (isRedoDataMappingOp)
			{
				reportWizard.swapPanel(this, new SelectReportFormat(
						reportWizard, isRedoDataMappingOp));
			}
			else
			{
				reportWizard.swapPanel(this, prevPanel);
			}
		}
		else if (target == next)
		{
			String str = null;

			// validate the user input against the minimum field count of each report type
			if ((reportWizard.reportType == 0 || reportWizard.reportType == 4)
					&& selectedIndex.size() < 1)
			{
				str = LanguageEncoder
						.getText("Please add at least 1 field for Columnar / Mailing Labels report!");
			}
			if (reportWizard.reportType == 1
					&& selectedIndex.size() < 2)
			{
				str = LanguageEncoder
						.getText("Please add at least 2 fields for Summary Break report!");
			}
			if (reportWizard.reportType == 2
					&& selectedIndex.size() < 3)
			{
				str = LanguageEncoder
						.getText("Please add at least 3 fields for Cross Tab report!");
			}
			if (reportWizard.reportType == 3
					&& selectedIndex.size() < 2)
			{
				str = LanguageEncoder
						.getText("Please add at least 2 fields for Master Details report!");
			}
			if (str != null)
			{
				new JMessageDialog(reportWizard, LanguageEncoder
						.getText("Warning"), str);
				return;
			}

			// create the ColInfo[] from the selected indices
			ColInfo[] colInfo = new ColInfo[selectedIndex.size()];
			for (int i = 0; i < selectedIndex.size(); i++)
			{
				colInfo[i] = new ColInfo(((Integer) selectedIndex.elementAt(i))
						.intValue());
			}
			
			if (isRedoDataMappingOp)
			{
				// The wizard is marked modified only if the count or any position-by-position
				// mapping differs; an identical selection keeps the existing colInfo objects.
				if (colInfo.length != reportWizard.colInfo.length)
				{
					reportWizard.setModified();
					// Must run before reportWizard.colInfo is replaced, because the remap reads
					// the old array to resolve each node's columns.
					changeDrillDownColumnMapping(colInfo);
					reportWizard.colInfo = colInfo;
				}
				else
				{
					for (int i=0; i<colInfo.length; i++)
					{
						if (reportWizard.colInfo[i].getMapping() != colInfo[i].getMapping())
						{
							reportWizard.setModified();
							changeDrillDownColumnMapping(colInfo);
							reportWizard.colInfo = colInfo;							
							break;
						}
					}
				}				
			}
			else
			{
				reportWizard.colInfo = colInfo;
			}

			// Redo mode, an UpdateDataSourceWizard and a plain wizard each open
			// ColInfoMappingPanel with different constructor arguments.
			if (isRedoDataMappingOp)
			{
				reportWizard.swapPanel(this, new ColInfoMappingPanel(
						reportWizard, isRedoDataMappingOp));
			}
			else if (reportWizard instanceof UpdateDataSourceWizard)
			{
				reportWizard.swapPanel(this, new ColInfoMappingPanel(
					reportWizard, this, true));
			}
			else
			{
				reportWizard.swapPanel(this, new ColInfoMappingPanel(
					reportWizard, this));
			}
		}
		else if (target == add)
		{
			int[] tmp = availList.getSelectedIndices();
			availList.clearSelection();
			selectedList.clearSelection();
			// The add step runs only when some available entry is selected; both list selections
			// are cleared first either way.
			if (tmp == null || tmp.length == 0)
				return;
			for (int i = 0; i < tmp.length; i++)
			{
				selectedName.addElement(availName[tmp[i]]);
				selectedIndex.addElement(new Integer(tmp[i]));
			}
			selectedList.setListData(selectedName);
		}
		else if (target == remove)
		{
			int[] tmp = selectedList.getSelectedIndices();
			selectedList.clearSelection();
			if (tmp == null || tmp.length == 0)
				return;
			// Removing from the highest selected index down keeps lower indices valid: for
			// selection [1,3], index 3 goes first, then 1.
			for (int i = tmp.length - 1; i >= 0; i--)
			{
				selectedName.removeElementAt(tmp[i]);
				selectedIndex.removeElementAt(tmp[i]);
			}
			selectedList.setListData(selectedName);
		}
		else if (target == addAll)
		{
			// Replaces the whole selection with every available field in order, so earlier picks
			// and duplicates are dropped.
			availList.clearSelection();
			selectedList.clearSelection();
			selectedName.removeAllElements();
			selectedIndex.removeAllElements();
			for (int i = 0; i < availName.length; i++)
			{
				selectedName.addElement(availName[i]);
				selectedIndex.addElement(new Integer(i));
			}
			selectedList.setListData(selectedName);
		}
		else if (target == removeAll)
		{
			availList.clearSelection();
			selectedList.clearSelection();
			for (int i = 0; i < selectedName.size(); i++)
			{
				selectedName.removeAllElements();
				selectedIndex.removeAllElements();
			}
			selectedList.setListData(selectedName);
		}
		else if (target == up)
		{
			int[] tmp = selectedList.getSelectedIndices();
			if (tmp == null || tmp.length == 0)
				return;
			// Moves the selection block to start one row above its first selected row, clamped at
			// 0. E.g. A B C D with [2,3] selected: prev=1, C goes to 1 (A C B D), D goes to 2 (A C
			// D B), and rows 1 and 2 are reselected.
			int prev = selectedList.getMinSelectionIndex() - 1;
			if (prev < 0)
				prev = 0;
			for (int i = 0; i < tmp.length; i++)
			{
				Object nameObj = selectedName.remove(tmp[i]);
				Object indexObj = selectedIndex.remove(tmp[i]);
				selectedName.add(prev + i, nameObj);
				selectedIndex.add(prev + i, indexObj);
			}
			selectedList.setListData(selectedName);
			int[] tmp2 = new int[tmp.length];
			for (int i = 0; i < tmp.length; i++)
				tmp2[i] = prev + i;
			selectedList.setSelectedIndices(tmp2);
		}
		else if (target == down)
		{
			int[] tmp = selectedList.getSelectedIndices();
			if (tmp == null || tmp.length == 0)
				return;
			// Target is one past the last selected row, clamped to the final index. E.g. A B C D
			// with [1,2]: con=3; B is removed at 1 and inserted at 3 (A C D B); C, now at 2-1=1,
			// is removed and inserted at 3 (A D B C); rows 2 and 3 are reselected.
			int con = selectedList.getMaxSelectionIndex() + 1;
			if (con > selectedIndex.size() - 1)
				con = selectedIndex.size() - 1;
			for (int i = 0; i < tmp.length; i++)
			{
				// Subtracting i accounts for the earlier moved items that already left positions
				// below this one.
				Object nameObj = selectedName.remove(tmp[i] - i);
				Object indexObj = selectedIndex.remove(tmp[i] - i);
				selectedName.add(con, nameObj);
				selectedIndex.add(con, indexObj);
			}
			selectedList.setListData(selectedName);
			int[] tmp2 = new int[tmp.length];
			for (int i = 0; i < tmp.length; i++)
				tmp2[i] = con - tmp.length + i + 1;
			selectedList.setSelectedIndices(tmp2);
		}
	}
	
	/**
	 * Rewrites each direct child of the report's current drill-down node so its column indices
	 * point into the new colInfo, not the old one.
	 */
	private void changeDrillDownColumnMapping(ColInfo[] colInfo)
	{
		DrillDownNode root = reportWizard.report.currentNode;
		// No drill-down node means nothing to remap.
		if (root == null) return;
		for (int i=0; i<root.getChildCount(); i++)
		{
			DrillDownNode node = root.getChildAt(i);
			int[] columnMapping = new int[node.getColumnMapping().length];
			for (int j=0; j<node.getColumnMapping().length; j++)
			{
				// Converts the child's old column index into a colData position through the
				// still-unchanged wizard colInfo.
				int colDataMapping = reportWizard.colInfo[node.getColumnMapping()[j]].getMapping();
				// Finds where that colData position sits in the new array. E.g. old mappings
				// [5,2,7] with child column 2 give colData 7; new mappings [7,5] give k=0. If it
				// is absent the entry stays 0, and if it appears twice the last match wins.
				for (int k=0; k<colInfo.length; k++)
				{
					if (colInfo[k].getMapping() == colDataMapping)
					{
						columnMapping[j] = k;
					}
				}
			}
			node.setColumnMapping(columnMapping);
		}
	}
}
