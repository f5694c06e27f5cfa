package sellerio.reportdesigner.designer;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeListener;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.elementformat.ElementFormatDialog;
import sellerio.reportdesigner.designer.groupformat.GroupFormatDialog;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.IReportMain;

//Report formatting actions (fonts, colors, alignment, links, etc.).
public class ReportMain extends JFrame implements WindowListener,
		ChangeListener, KeyListener, IReportMain {
	private static final Logger LOGGER = Logger.getLogger(ReportMain.class.getName());

	public Report report;

	public ReportMenuBar menuBar;
	public DesignPanel designPanel;
	/**
	 * Currently selected element; null means nothing is selected, and most actions below then show
	 * a warning instead of acting.
	 */
	ReportElement selectedObject;
	ReportElementPanel selectedPanel;

	/**
	 * When false, alignment edits on section cells and columns are stored as formatted cells, and
	 * font edits change nothing but still mark the report modified.
	 */
	public boolean isDesignMode = true;

	/**
	 * Given to the blank first choice of the drill-down list.
	 */
	public String relativeDomainPath = "";

	/**
	 * A null selected script leaves the element's existing script in place, but the panel is still
	 * told to apply scripts and is rebuilt.
	 */
	public void doneSetEltScript() {
		if (getSelectedScript() != null) {
			selectedObject.setScriptObj(getSelectedScript());
		}
		setModified();
		if (selectedPanel != null) {
			selectedPanel.setApplyScript(true);
			selectedPanel.repaintFromScratch();
		}
	}

	public void setEltAlign(short align) {
		setEltAlign(align, 0, null);
	}

	/**
	 * In design mode the element itself is changed. Otherwise a section cell gets its own
	 * formatted copy, and a column gets a formatted cell for the given row in both itself and the
	 * main table. The one-argument overload passes row 0 and a null tree.
	 */
	public void setEltAlign(short align, int row, Vector<Integer> tree) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetAlign(align);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}

		if (isDesignMode) {
			selectedObject.setAlign(align);
		} else {
			if (selectedObject instanceof ReportCell) {
				ReportElement elt = selectedPanel.getElement();
				if (elt instanceof ReportTable) {
					selectedObject.setAlign(align);
				} else if (elt instanceof ReportSection) {
					// A cell that is not yet a section cell or formatted cell is copied, and the
					// alignment goes on the copy, so the shared cell is left unchanged.
					if ((!((ReportSection) elt).hasSectionCell(
							(ReportCell) selectedObject, tree))
							&& (!((ReportSection) elt).hasFormattedCell(
									(ReportCell) selectedObject, tree))) {
						// new
						if (selectedObject instanceof ColumnHeader) {
							// Copied as a ColumnHeader so the formatted copy keeps the header
							// type.
							ColumnHeader newCell = new ColumnHeader();
							newCell.copy((ColumnHeader) selectedObject);
							newCell.setAlign(align);
							((ReportSection) elt).addFormattedCell(newCell,
									(ReportCell) selectedObject, tree);
						} else {
							ReportCell newCell = new ReportCell();
							newCell.copy((ReportCell) selectedObject);
							newCell.setAlign(align);
							((ReportSection) elt).addFormattedCell(newCell,
									(ReportCell) selectedObject, tree);
						}
					} else {
						// existing
						selectedObject.setAlign(align);
					}
				}
			} else if (selectedObject instanceof ReportColumn) {
				// this branch has two effect, one on column here, one on the
				// matching column of the main table
				try {
					// If the tree is null, tree.size() below throws after the cell was already
					// added to this column. Only the first of the two effects then happens, and
					// the exception is logged at FINEST.
					ReportElement relt = ((ReportColumn) selectedObject)
							.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setAlign(align);
						((ReportColumn) selectedObject).addFormattedCell(cell);

						ReportTable mainTable = (ReportTable) report
								.getReportTables().elementAt(0);

						// walk down the tree to the table holding the column
						ReportTable table = mainTable;
						// The walk descends only while the table is a ReportTreeTable. Once a
						// plain table is reached, the remaining tree indices are ignored.
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable(tree.elementAt(i)
												.intValue());
							}
						}
						// The column's index in its own table is reused as-is on the main table.
						int i = 0;
						for (; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == selectedObject) {
								break;
							}
						}

						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to add formatted cell", e);
				}
			}
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontBold(boolean doBold) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontBold(doBold);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			// Style is rebuilt from Font bits (BOLD=1, ITALIC=2). For example, turning bold on for
			// an italic font gives 1+2=3, bold italic. Any other style bits are dropped.
			int style = 0;

			if (doBold)
				style++;
			if (font.isItalic())
				style += 2;

			selectedObject.setFont(FontTable.newFont(font.getName(), style,
					font.getSize()));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontItalic(boolean doItalic) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontItalic(doItalic);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			// Same bit arithmetic as bold: italic adds 2 and a kept bold adds 1.
			int style = 0;

			if (doItalic)
				style += 2;
			if (font.isBold())
				style++;

			selectedObject.setFont(FontTable.newFont(font.getName(), style,
					font.getSize()));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltUnderline(boolean doUnderline) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontUnderline(doUnderline);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			selectedObject.setUnderline(doUnderline);
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontSize(int size) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontSize(size);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			selectedObject.setFont(FontTable.newFont(font.getName(),
					font.getStyle(), size));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltFontFace(String fontFace) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetFontFace(fontFace);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}
		// Repeats the selection check through hasNoSelectedObject() before the font is read.
		if (hasNoSelectedObject())
			return;
		if (isDesignMode) {
			Font font = selectedObject.getRefFont();
			selectedObject.setFont(FontTable.newFont(fontFace, font.getStyle(),
					font.getSize()));
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltVAlign(short align) {
		setEltVAlign(align, 0, null);
	}

	/**
	 * Same as setEltAlign, except a new section copy is always a plain ReportCell, even when a
	 * ColumnHeader is selected.
	 */
	public void setEltVAlign(short align, int row, Vector<Integer> tree) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			if (isDesignMode) {
				designPanel.rulerPanel.groupFormatSetVAlign(align);
				setIsUndoEnabled(true);
				setModified();
			}
			return;
		}

		if (isDesignMode) {
			selectedObject.setVAlign(align);
		} else {
			if (selectedObject instanceof ReportCell) {
				ReportElement elt = selectedPanel.getElement();
				if (elt instanceof ReportTable) {
					selectedObject.setVAlign(align);
				} else if (elt instanceof ReportSection) {
					if ((!((ReportSection) elt).hasSectionCell(
							(ReportCell) selectedObject, tree))
							&& (!((ReportSection) elt).hasFormattedCell(
									(ReportCell) selectedObject, tree))) {
						// new
						ReportCell newCell = new ReportCell();
						newCell.copy((ReportCell) selectedObject);
						newCell.setVAlign(align);
						((ReportSection) elt).addFormattedCell(newCell,
								(ReportCell) selectedObject, tree);
					} else {
						// existing
						selectedObject.setVAlign(align);
					}
				}
			} else if (selectedObject instanceof ReportColumn) {
				// this branch has two effect, one on column here, one on the
				// matching column of the main table
				try {
					ReportElement relt = ((ReportColumn) selectedObject)
							.getFormatCell(row);
					if (relt instanceof ReportCell) {
						FormattedCell cell = new FormattedCell(
								(ReportCell) relt, row);
						cell.setVAlign(align);
						((ReportColumn) selectedObject).addFormattedCell(cell);

						ReportTable mainTable = (ReportTable) report
								.getReportTables().elementAt(0);
						// walk down the tree to the table holding the column
						ReportTable table = mainTable;
						// Same tree walk as in setEltAlign, with the same null-tree behaviour.
						for (int i = 0; i < tree.size(); i++) {
							if (table instanceof ReportTreeTable) {
								table = ((ReportTreeTable) table)
										.getSubTable(tree.elementAt(i)
												.intValue());
							}
						}
						int i = 0;
						for (; i < table.getColumnCount(); i++) {
							if (table.getColumn(i) == selectedObject) {
								break;
							}
						}
						mainTable.getColumn(i).addFormattedCell(row, tree, cell);
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to add formated cell", e);
				}
			}
		}
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltBackgroundColor() {
		setEltBackgroundColor(0, null, false);
	}

	public void setEltBackgroundColor(boolean forLine) {
		setEltBackgroundColor(0, null, forLine);
	}

	public void setEltBackgroundColor(int row, Vector<Integer> tree) {
		setEltBackgroundColor(row, tree, false);
	}

	/**
	 * forLine chooses between line color and background color. Each mode refuses the other kind of
	 * element with a warning.
	 */
	private void setEltBackgroundColor(int row, Vector<Integer> tree,
			boolean forLine) {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			// In group formatting the dialog starts from the group's color and gets row 0 with a
			// null tree.
			Color initBgColor = designPanel.rulerPanel
					.groupFormatInitBackgroundColor();
			ColorDialog colorDialog = new ColorDialog(this, true,
					1, initBgColor, 0, null, forLine);
			colorDialog.setVisible(true);
			return;
		}
		if (forLine && !(selectedObject instanceof ReportLine)) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select a line object first!"));
			return;
		}

		if (!forLine && selectedObject instanceof ReportLine) {
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("This option is not available for Line, please use 'Line Color' option!"));
			return;
		}

		ColorDialog colorDialog = new ColorDialog(this, true,
				1, selectedObject.getBgColor(), row, tree, forLine);
		colorDialog.setVisible(true);
	}

	public void setEltWebLink() {
		// Links apply only to cells and columns. Any other selection gets the same warning as no
		// selection.
		if ((selectedObject == null || !(selectedObject instanceof ReportCell || selectedObject instanceof ReportColumn))
				&& !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			// A group link starts from empty link, hint and target. Undo is turned off after a
			// link change.
			HyperLinkDialog linkDialog = new HyperLinkDialog(this, "", "", "");
			linkDialog.setVisible(true);
			if (!linkDialog.isModified()) {
				return;
			}

			designPanel.rulerPanel.groupFormatSetWebLink(
					linkDialog.getLink(), linkDialog.getHint(),
					linkDialog.getTarget());
			setModified();
			setIsUndoEnabled(false);
			menuBar.setUndoEnabled(false);
			return;
		}
		HyperLinkDialog linkDialog = new HyperLinkDialog(this,
				selectedObject.getLink(), selectedObject.getHint(),
				selectedObject.getTarget());
		linkDialog.setVisible(true);
		if (!linkDialog.isModified()) {
			return;
		}
		selectedObject.setLink(linkDialog.getLink());
		selectedObject.setHint(linkDialog.getHint());
		selectedObject.setTarget(linkDialog.getTarget());
		// A plain web link replaces any drill-down, so the drill-down name is cleared.
		selectedObject.setDrillDownName(null);
		setModified();
		setIsUndoEnabled(false);
		menuBar.setUndoEnabled(false);
	}

	public void setEltDrillDownLink() {
		// Drill-down links are never set during group formatting.
		if (selectedObject == null || groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Please select an object first!"));

			return;
		}

		// Cross-tab children count here but are left out below. The list may therefore hold only
		// the blank choice.
		if (report.currentNode.getChildCount() <= 0) {
			String msg = LanguageEncoder
					.getText("No drill-down report defined.")
					+ "\n"
					+ LanguageEncoder
							.getText("Please create a drill-down report first.");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);

			return;
		}

		Vector<DrillDownNode> vec = new Vector<DrillDownNode>();
		for (int i = 0; i < report.currentNode.getChildCount(); i++) {
			if (!(report.currentNode.getChildAt(i)).isCrossTabDrillDown()) {
				vec.addElement(report.currentNode.getChildAt(i));
			}
		}

		// Slot 0 is a blank node. Choosing it removes the link and drill-down name.
		DrillDownNode[] choices = new DrillDownNode[vec.size() + 1];
		choices[0] = new DrillDownNode("");
		choices[0].setDomainPath(relativeDomainPath);
		Object defaultSelection = choices[0];
		for (int i = 0; i < vec.size(); i++) {
			choices[i + 1] = vec.elementAt(i);
			// Preselects the child whose name matches the element's current drill-down name, or
			// the blank entry if none matches.
			if (selectedObject.getDrillDownName() != null
					&& selectedObject.getDrillDownName().equals(
							choices[i + 1].getName()))
				defaultSelection = choices[i + 1];
		}

		DrillDownNode selected = (DrillDownNode) JOptionPane.showInputDialog(
				this, LanguageEncoder
						.getText("Please choose a drill-down report:"),
				LanguageEncoder.getText("Insert Drill-Down Link"),
				JOptionPane.PLAIN_MESSAGE, null, choices, defaultSelection);
		// A null result means the dialog was cancelled, and nothing changes.
		if (selected == null) {
			return;
		}

		if (selected.getUserObject().equals("")) {
			selectedObject.setLink("");
			selectedObject.setDrillDownName(null);
		} else {
			selectedObject.setLink(selected.getFileName());
			selectedObject.setDrillDownName(selected.getName());
		}
		setModified();
		setIsUndoEnabled(false);
		menuBar.setUndoEnabled(false);
	}

	public void setEltZIndex() {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			// A null element tells the dialog there is no single element to start from.
			ZIndexDialog dialog = new ZIndexDialog(this, null);
			dialog.setVisible(true);
			if (!dialog.isModified()) {
				return;
			}

			designPanel.rulerPanel
					.groupFormatSetZIndex(dialog.getZIndex());
			setModified();
			return;
		}
		// Every dialog-driven action below returns unchanged when the dialog reports no
		// modification.
		ZIndexDialog dialog = new ZIndexDialog(this, selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}

		selectedObject.setZ(dialog.getZIndex());
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltHeight() {
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		if (groupFormatFlag()) {
			HeightDialog dialog = new HeightDialog(this, null);
			dialog.setVisible(true);
			if (!dialog.isModified()) {
				return;
			}
			designPanel.rulerPanel
					.groupFormatSetHeight(dialog.getTheHeight());
			setModified();
			return;
		}
		// A height change moves layout, so the panel, the report explorer and the vertical ruler
		// are all refreshed.
		HeightDialog dialog = new HeightDialog(this, selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}
		selectedObject.setHeight(dialog.getTheHeight());
		setModified();
		menuBar.setUndoEnabled(true);
		updatePanel();
		updateReportExplorer();
		designPanel.rulerPanel.yRuler.updateYRuler();
	}

	public void editEltAttributes() {
		// The warning shows only when both selectedObject is null and hasNoSelectedObject() is
		// true. A null selection that passes this check still returns further down.
		if (selectedObject == null && hasNoSelectedObject()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;

		} else if (groupFormatFlag()) {
			// Only group types 3, 4, 5 and 6 open the dialog. -1 warns, and any other type returns
			// silently.
			int type = designPanel.rulerPanel.getGroupEditElementType();
			if (type == -1) {
				new JMessageDialog(
						this,
						LanguageEncoder.getText("Warning"),
						LanguageEncoder
								.getText("Group Editing option is not available!"));
			} else if (type != -1 && type != 4
					&& type != 5
					&& type != 3
					&& type != 6) {
				return;
			} else {
				GroupFormatDialog dialog = new GroupFormatDialog(this, type);
				dialog.setVisible(true);
				setIsUndoEnabled(true);
				setModified();
			}
			return;

		} else if (selectedObject == null) {
			return;
		}

		// Only element types 0, 3, 4, 5, 6, 10 and 11 open the attribute dialog. Other types are
		// marked modified and get a warning.
		int type = ReportElement.findElementType(selectedObject);
		if (type != 3 && type != 0
				&& type != 10
				&& type != 11
				&& type != 4
				&& type != 5
				&& type != 6) {
			setModified();
			menuBar.setUndoEnabled(true);
			new JMessageDialog(
					this,
					LanguageEncoder.getText("Warning"),
					LanguageEncoder
							.getText("Attribute editing option is not available for this report element!"));
			return;
		}

		ElementFormatDialog dialog = new ElementFormatDialog(this,
				selectedObject);
		dialog.setVisible(true);
		setModified();
		repaintPanel(selectedPanel);
	}

	public void setEltCustomID() {
		if (selectedObject == null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}

		SetCustomIDDialog dialog = new SetCustomIDDialog(this, selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}

		// A custom ID already present in the report is refused, and the element keeps its old ID.
		if (report.customIDExists(dialog.getCustomID())) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("This Custom ID already exists!"));
			return;
		}

		selectedObject.setCustomID(dialog.getCustomID());
		setModified();
		updateReportExplorer();
	}

	public void setEltStyleClassName() {
		if (selectedObject == null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}

		SetStyleClassNameDialog dialog = new SetStyleClassNameDialog(this,
				selectedObject);
		dialog.setVisible(true);
		if (!dialog.isModified()) {
			return;
		}

		selectedObject.setStyleName(dialog.getStyleName());
		setModified();
	}

}
