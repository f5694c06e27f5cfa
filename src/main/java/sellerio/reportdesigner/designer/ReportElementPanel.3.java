package sellerio.reportdesigner.designer;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JPanel;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.designer.adapter.NormalAdapter;

public class ReportElementPanel extends JPanel {

	private static final Logger LOGGER = Logger.getLogger(ReportElementPanel.class.getName());
	public ReportMain reportMain;
	ReportElement elt;
	ReportTable reportTable;
	public ReportElement selectedObject = null;
	boolean isDragOpFromRuler = false;
	boolean isResizeOpFromRuler = false;
	boolean isMetricSystem = false;
	int previousX = -1, previousY = -1, diffX = -1, diffY = -1, deltaY = 0,
			originX = -1, originY = -1, endX = -1, endY = -1;
	int boundingX = 0, boundingY = 0, boundingWidth = 0, boundingHeight = 0;
	boolean isDragBoundingBoxOp = false, isResizeBoundingBoxOp = false, drawBoundingBox = false;

	String sectionID = LanguageEncoder.getText("Report Designer");

	public Vector<ReportElement> groupFormat;
	Image offScreenImage;
	int row = 0;
	Vector<Integer> treeStructure;
	Vector<ReportElement> prevSelectedElts = new Vector<ReportElement>();
	Vector<ReportElement> curSelectedElts = new Vector<ReportElement>();
	int selectedIndex = -1;

	/**
	 * Finishes a drag or resize that started on a ruler. x and y are the release point in pixels,
	 * and previousX and previousY are the last recorded point. Positions are stored in inches, so
	 * each pixel delta is divided by QbUtil.getPixelPerInch(). For example, at 96 pixels per inch
	 * a 48-pixel drag moves the element 0.5 inch. The early returns leave the drag and resize
	 * flags as they are; only the normal path clears them at the end.
	 */
	public void mouseReleasedFromRuler(int h, int v) {
		clearAllDraggedObjects();
		int x = h;
		int y = v;
		// A release at the same point as the last recorded position changes nothing, and only the
		// flags are cleared.
		if (previousX != x || previousY != y) {
			if (isDragOpFromRuler) {
				if (selectedObject == null
						|| NormalAdapter.isNonMovableElement(this)) {
					repaintPanel();
					return;
				}
				ReportElement cell = selectedObject;
				// A ColumnWrap is never moved from the ruler; releasing on one just drops the
				// selection.
				if (selectedObject instanceof ColumnWrap) {
					resetSelectedObject();
					updateRulers();
					return;
				}
				// A backup for undo is only taken when the pointer moved at least 2 pixels
				// horizontally or more than 2 vertically. Smaller jitter does not create an undo
				// step.
				if (Math.abs(previousX - x) >= 2
						|| Math.abs(previousY - y) > 2)
					reportMain.createBackupReport();
				if (!reportMain.isShiftSelected) {
					if (isGridLine(cell)) {
						boolean isVert = (cell instanceof ReportLine)
								&& ((ReportLine) cell).isVertical();
						if (cell.isLocked()) {
							reportMain.setSelectedObject(cell,
									reportMain.selectedPanel);
							updateRulers();
						} else {
							// A guide line is not moved in place. A new one is built at the
							// shifted position, takes over the old one's attached elements and
							// aligns them, then replaces the old one in the report and on the
							// ruler. Undo is disabled afterwards.
							if (cell instanceof GuideLine) {

								double xx = cell.getX()
										+ (double) (x - previousX)
										/ QbUtil.getPixelPerInch();
								double yy = cell.getY()
										+ (double) (y - previousY)
										/ QbUtil.getPixelPerInch();
								GuideLine gl = reportMain.designPanel.rulerPanel
										.createGuideLine(xx, yy, isVert, elt);
								gl.copyElts((GuideLine) cell);
								gl.alignElts();
								reportMain.report.replaceGuideLine(
										(GuideLine) cell, gl);

								reportMain.designPanel.rulerPanel
										.removeGuideLine((GuideLine) cell);
								reportMain.menuBar.setUndoEnabled(false);
								reportMain.setSelectedObject(gl,
										reportMain.selectedPanel);
							} else {
								// Grid lines are handled through their head node, so the whole
								// chain moves as one element.
								cell = (ReportElement) getHeadNode(cell);
								GridLine gl = new GridLine(getVisiblePanels());
								int deltaY = y - previousY;
								// An element snapped horizontally keeps its vertical position, so
								// only the horizontal delta is applied.
								if (cell.getSnap() > 0)
									deltaY = 0;
								ReportElement newcell = gl.set(
										getPanel((ReportImage) cell),
										QbUtil.toPixel(cell.getX())
												+ (x - previousX),
										QbUtil.toPixel(cell.getY()) + deltaY,
										QbUtil.toPixel(cell.getWidth()
												+ cell.getX())
												+ (x - previousX),
										QbUtil.toPixel(getTotalHeight(cell))
												+ deltaY,
										cell instanceof ReportLine, isVert,
										cell);

								// Guide lines that reference the old cell are re-pointed to the
								// new cell before the old one is removed. Otherwise they would
								// keep a reference to a removed element.
								if (cell.getSnap() > 0
										|| cell.getVSnap() > 0) {
									Vector<GuideLine> guidelines = findGuideLines(cell);
									for (int i = 0; i < guidelines.size(); i++) {
										guidelines.elementAt(i).replace(newcell, cell);
									}
								}
								// The old cell is deselected and the new one selected before the
								// old cell is removed from the grid.
								reportMain.selectedPanel.select(cell, true);
								reportMain.selectedPanel.select(newcell, false);
								gl.remove(cell);
								cell = newcell;
								updateRulers(newcell);
							}
						}
					} else {
						cell.setX(cell.getX() + (double) (x - previousX)
								/ QbUtil.getPixelPerInch());
						cell.setY(cell.getY() + (double) (y - previousY)
								/ QbUtil.getPixelPerInch());
						updateRulers();
					}
				} else {
					// With shift held, the whole selection is shifted by the delta in inches
					// through the owning section or table, instead of moving one element.
					double w = (double) (x - previousX)/ QbUtil.getPixelPerInch();
					double h0 = (double) (y - previousY)/ QbUtil.getPixelPerInch();
					if (cell instanceof GuideLine) {
						cell = (ReportElement) getHeadNode(cell);
						boolean isVert = (cell instanceof ReportLine)
								&& ((ReportLine) cell).isVertical();
						double xx = cell.getX() + w;
						double yy = cell.getY() + h0;
						GuideLine gl = reportMain.designPanel.rulerPanel
								.createGuideLine(xx, yy, isVert, elt);
						gl.copyElts((GuideLine) cell);
						gl.alignEltsWithShift(reportMain.designPanel.rulerPanel
								.getPanelElement(), w, h0);
						reportMain.report
								.replaceGuideLine((GuideLine) cell, gl);

						reportMain.designPanel.rulerPanel
								.removeGuideLine((GuideLine) cell);
						reportMain.menuBar.setUndoEnabled(false);
						reportMain.setSelectedObject(gl,
								reportMain.selectedPanel);
					} else {
						reportMain.createBackupReport();
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) (ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shiftOnMove(selectedObject, true, w);
							rs.shiftOnMove(selectedObject, false, h0);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shiftOnMove(selectedObject, true, w);
							rt.shiftOnMove(selectedObject, false, h0);
						}
					}
				}
				reportMain.setModified();
				if (!isGridLine(cell) && !(cell instanceof GuideLine))
					repaintPanel();
				else
					reportMain.repaintPanel();
			} else if (isResizeOpFromRuler) {
				// A resize with nothing selected returns without clearing the operation flags.
				if (selectedObject == null) {
					return;
				}
				// Guide lines and column wraps cannot be resized.
				if (selectedObject instanceof GuideLine || selectedObject instanceof ColumnWrap) {
					resetSelectedObject();
					updateRulers();
					return;
				}
				if (!NormalAdapter.isNonMovableElement(this))
					if (Math.abs(previousX - x) >= 2
							|| Math.abs(previousY - y) > 2)
						reportMain.createBackupReport();
				ReportElement cell = selectedObject;
				if (!reportMain.isShiftSelected) {
					cell = (ReportElement) getHeadNode(cell);
					// 0.01 inch is the fallback size when the new width or height would fall below
					// 0.02 inch. For example, a 0.05 inch cell dragged 10 pixels narrower at 96
					// pixels per inch (about 0.104 inch) becomes 0.01 inch wide.
					double resW = 0.01;
					double resH = 0.01;
					if (cell.getWidth() + (double) (x - previousX)
							/ QbUtil.getPixelPerInch() >= .02) {
						resW = cell.getWidth() + (double) (x - previousX)
								/ QbUtil.getPixelPerInch();
					}
					// getTotalHeight returns a bottom coordinate, so the top y is subtracted to
					// get the current height.
					double th = getTotalHeight(cell) - cell.getY();
					if (th + (double) (y - previousY)
							/ QbUtil.getPixelPerInch() >= .02) {
						resH = th
								+ (double) (y - previousY)
								/ QbUtil.getPixelPerInch();
					}
					if (isGridLine(cell) && cell.isLocked()) {
						reportMain.setSelectedObject(cell,
								reportMain.selectedPanel);
						updateRulers();
					} else if (isGridLine(cell)) {
						boolean isVert = (cell instanceof ReportLine)
								&& ((ReportLine) cell).isVertical();
						cell = (ReportElement) getHeadNode(cell);
						GridLine gl = new GridLine(getVisiblePanels());
						ReportElement newcell;
						int index = getPanel((ReportImage) cell);
						newcell = gl.set(index, QbUtil.toPixel(cell.getX()),
								QbUtil.toPixel(cell.getY()), QbUtil
										.toPixel(resW
												+ cell.getX()), QbUtil
										.toPixel(resH
												+ cell.getY()),
								cell instanceof ReportLine, isVert,
								cell);

						if (cell.getSnap() > 0
								|| cell.getVSnap() > 0) {
							Vector<GuideLine> guidelines = findGuideLines(cell);

							for (int i = 0; i < guidelines.size(); i++) {
								guidelines.elementAt(i).replace(newcell, cell);
							}
						}
						reportMain.selectedPanel.select(cell, true);
						gl.remove(cell);
						cell = newcell;
						reportMain.selectedPanel.select(newcell, false);
						updateRulers(newcell);
					} else {
						cell.setWidth(resW);
						cell.setHeight(resH);
					}
				} else {
					double width = cell.getWidth();
					double height = cell.getHeight();
					// w and h0 are the prospective pixel size after the drag. Below 1 pixel, the
					// shift is the negative current size instead of the drag delta.
					int w = QbUtil.toPixel(width) + (x - previousX);
					int h0 = QbUtil.toPixel(height) + (y - previousY);

					// w1 and h1 are the drag deltas converted to inches; x0 and y0 are the current
					// width and height in inches.
					double w1 = (double) (x - previousX) / QbUtil.getPixelPerInch();
					double h1 = (double) (y - previousY) / QbUtil.getPixelPerInch();
					double x0 = cell.getWidth();
					double y0 = cell.getHeight();
					// The shift-resize path always creates a backup, regardless of how far the
					// pointer moved.
					reportMain.createBackupReport();
					reportMain.menuBar.setUndoEnabled(false);
					if (w >= 1 && h0 >= 1) {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) (ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, w1);
							rs.shift(cell, false, h1);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, w1);
							rt.shift(cell, false, h1);
						}
					} else if (w < 1 && h0 >= 1) {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) (ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, -x0);
							rs.shift(cell, false, h1);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, -x0);
							rt.shift(cell, false, h1);
						}
					} else if (w >= 1 && h0 < 1) {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) (ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, w1);
							rs.shift(cell, false, -y0);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, w1);
							rt.shift(cell, false, -y0);
						}
					} else {
						if (((isReportSection()))) {
							ReportSection rs = ((ReportSection) (ReportSection) elt);
							rs.setDesignerSecuredMode(reportMain.isSecureMode());
							rs.shift(cell, true, -x0);
							rs.shift(cell, false, -y0);
						} else {
							ReportTable rt = getOriginalReportTable();
							rt.setDesignerSecuredMode(reportMain.isSecureMode());
							rt.shift(cell, true, -x0);
							rt.shift(cell, false, -y0);
						}
					}
				}
				reportMain.setModified();
				if (!isGridLine(cell) && !(cell instanceof GuideLine)) {
					repaintPanel();
				} else {
					reportMain.repaintPanel();
				}
			}
		}
		// The next ruler operation must start with no operation flagged and with no stored
		// previous point.
		isDragOpFromRuler = false;
		isResizeOpFromRuler = false;
		diffX = diffY = previousX = previousY = -1;
	}


	public void deselectFormatSection() {
		groupFormat.clear();
	}

	void resetSelectedObject() {
		selectedObject = null;
		reportMain.setCopyCutEnabled(false);
		reportMain.designPanel.designToolBar2.resetObject();
	}

	/**
	 * Returns the element at (x, y) in inches, honoring the security filter. Candidates are
	 * collected in a fixed order, which is their cycling order: images, row elements, columns,
	 * subreports, RTF objects, then master section for a table; TOC, images, then cells for a
	 * section. When eltID matches a candidate, that candidate is returned directly and the cycling
	 * state is left untouched. A different candidate set resets the cycle to index 0. With next
	 * set, each call on the same set advances to the following element and wraps to 0 at the end.
	 * Any exception is logged at FINER and gives null.
	 */
	public ReportElement findSelectedObject(double x, double y, boolean next, String eltID) {
		curSelectedElts = new Vector<ReportElement>();
		int[] iarray;
		try {
			if (elt instanceof ReportTable) {
				iarray = reportTable.findImageIndex(x, y);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getImage(i));
					}
				}

				iarray = reportTable.findRowElementIndex(x, y, row);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getRowElement(
								row, i));
					}
				}

				iarray = reportTable.findReportColumnIndex(x, y, row);
				if (iarray != null) {
					for (int i : iarray) {
						// Outside design mode, a column's formatted cell for the current row is
						// offered before the column itself.
						if (!reportMain.isDesignMode
								&& reportTable.getColumn(i).getFormattedCellAtRow(row) != null) {
							FormattedCell cell = (FormattedCell) reportTable.getColumn(i).getFormatCell(row);
							cell.setColumnIndex(i);
							curSelectedElts.addElement(cell);
						}
						curSelectedElts.addElement(reportTable.getColumn(i));
					}
				}

				iarray = reportTable.findSubReportIndex(x, y);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getSubReport(i));
					}
				}

				iarray = reportTable.findRTFObjectIndex(x, y);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(reportTable.getRTFObject(i));
					}
				}

				// findMasterSection is evaluated twice; the second call supplies the element that
				// is added.
				if (reportTable.findMasterSection(x, y) != null) {
					curSelectedElts
							.addElement(reportTable.findMasterSection(x, y));
				}

				if (eltID != null) {
					for (int j = 0; j < curSelectedElts.size(); j++) {
						ReportElement jElt = curSelectedElts.elementAt(j);
						if (jElt.getID().equals(eltID)) {
							return filterElementForSecurity(jElt);
						}
					}
				}

				// The candidate list is compared by identity, element by element, to decide
				// whether the pointer is over the same stack of elements as before.
				if (prevSelectedElts.size() != curSelectedElts.size()) {
					prevSelectedElts = curSelectedElts;
					selectedIndex = 0;
					return filterElementForSecurity(curSelectedElts, 0);
				}

				for (int j = 0; j < prevSelectedElts.size(); j++) {
					if (prevSelectedElts.elementAt(j) != curSelectedElts.elementAt(j)) {
						prevSelectedElts = curSelectedElts;
						selectedIndex = 0;
						return filterElementForSecurity(curSelectedElts, 0);
					}
				}
			} else if (elt instanceof ReportSection) {

				if (((ReportSection) elt).findTOC(x, y) != null) {
					curSelectedElts.addElement(((ReportSection) elt).findTOC(x,
							y));
				}

				iarray = ((ReportSection) elt).findImageIndex(x, y,treeStructure);
				if (iarray != null) {
					for (int i : iarray) {
						curSelectedElts.addElement(((ReportSection) elt)
								.getData(i));
					}
				}
				// Outside design mode, section cells are added, and a report cell is replaced by
				// its formatted cell when one exists.
				if (!reportMain.isDesignMode) {
					iarray = ((ReportSection) elt).findSectionCellIndex(x, y, treeStructure); 
					if (iarray != null) {
						for (int i : iarray) {
							curSelectedElts.addElement(((ReportSection) elt).getSectionCell(i, treeStructure));
						}
					}	

					iarray = ((ReportSection) elt).findReportCellIndex(x, y, treeStructure); 
					if (iarray != null) {
						for (int i : iarray) {
							ReportCell cell = ((ReportSection) elt).getData(i);
							if (!reportMain.isDesignMode && ((ReportSection) elt).hasFormattedCell(cell, treeStructure)) {
								curSelectedElts.addElement(((ReportSection) elt).getFormattedCell(cell, treeStructure));
							} else {
								curSelectedElts.addElement(cell);
							}
						}
					}
				} else {
					iarray = ((ReportSection) elt).findReportCellIndex(x, y, treeStructure);
					if (iarray != null) {
						for (int i : iarray) {
							ReportCell cell = ((ReportSection) elt).getData(i);
							curSelectedElts.addElement(cell);
						}
					}
				}

				if (eltID != null) {
					for (int j = 0; j < curSelectedElts.size(); j++) {
						ReportElement jElt = curSelectedElts.elementAt(j);
						if (jElt.getID().equals(eltID)) {
							return filterElementForSecurity(jElt);
						}
					}
				}
				if (prevSelectedElts.size() != curSelectedElts.size()) {
					prevSelectedElts = curSelectedElts;
					selectedIndex = 0;
					return filterElementForSecurity(curSelectedElts, 0);
				}

				for (int j = 0; j < prevSelectedElts.size(); j++) {
					if (prevSelectedElts.elementAt(j) != curSelectedElts.elementAt(j)) {
						prevSelectedElts = curSelectedElts;
						selectedIndex = 0;
						return filterElementForSecurity(curSelectedElts, 0);
					}
				}
			} else {
				// Panels holding neither a table nor a section never select anything.
				return null;
			}

			// Same elements under the cursor as last time: cycle through them
			if (next)
				selectedIndex++;
			if (selectedIndex == prevSelectedElts.size())
				selectedIndex = 0;
			return filterElementForSecurity(curSelectedElts, selectedIndex);
		} catch (Exception e) {
			LOGGER.log(Level.FINER, "Cannot find selected object", e);
			return null;
		}
	}

	/**
	 * Returns null for a null list or an index out of range, so an empty candidate list yields
	 * null rather than an exception.
	 */
	private ReportElement filterElementForSecurity(Vector<ReportElement> elements, int index) {
		if (elements == null || index < 0 || index >= elements.size()) {
			return null;
		}
		return filterElementForSecurity(elements.elementAt(index));
	}

	/**
	 * In secure mode, elements with a defined security level cannot be selected; null is returned
	 * for them.
	 */
	private ReportElement filterElementForSecurity(ReportElement element) {
		if (reportMain != null && element != null && reportMain.isSecureMode() && element.isSecurityLevelDefined()) {
			return null;
		}
		return element;
	}

	/**
	 * Returns null when the panel holds neither a table nor a section.
	 */
	private ReportElement[] getPanelElements() {
		ReportElement[] elts = null;
		if (elt instanceof ReportTable) {
			Vector<ReportColumn> columns = reportTable.getColumns();
			elts = new ReportElement[columns.size()];
			for (int i = 0; i < columns.size(); i++) {
				elts[i] = (ReportElement) columns.elementAt(i);
			}
		} else if (elt instanceof ReportSection) {
			elts = ((ReportSection) elt).getData();
		}
		return elts;
	}

	/**
	 * Checks if the panel's element is visible.
	 * 
	 * @return true if it is rendered.
	 */
	boolean isElementVisible() {
		if (elt instanceof ReportTableElement) {
			return ((ReportTableElement) elt).isVisible();
		} else {
			return true;
		}
	}

	/**
	 * Makes this section visible or invisible.
	 * 
	 * @param b
	 *            false if this panel is invisible.
	 */
	void setElementVisible(boolean b) {
		if (elt instanceof ReportSection) {
			((ReportTableElement) elt).setVisible(b);
		} else if (elt instanceof ReportTable) {
			reportTable.setVisible(b);
		}
	}

	/**
	 * Gets the panel's id. This may be based on the resource file.
	 * 
	 * @return the element's id.
	 */
	public String getElementName() {
		return sectionID;
	}

	/**
	 * Draws the grid and the points and sets up the lines to be measured in
	 * inches.
	 */
	void drawGridAndPointInINCH() {
		// The cached off-screen image is dropped so the grid is redrawn in the new units.
		resetOffScreenImage();
		isMetricSystem = false;
		repaint();
	}

	/**
	 * Draws the grid and the points and sets up the lines to be measured in
	 * centimeters.
	 */
	void drawGridAndPointInCM() {
		resetOffScreenImage();
		isMetricSystem = true;
		repaint();
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}

	public int getOriginY() {
		return originY;
	}

	public int getOriginX() {
		return originX;
	}

	public void setOriginX(int x) {
		originX = x;
	}

	private void drawBoundingBox(Graphics g, int diffX, int diffY, int deltaX,
			int deltaY) {
		// Drawing is done in XOR mode, except on Mac with a Java version other than 1.4. Drawing
		// the same rectangle again erases it, which is why both the previous offset and the new
		// one are drawn when they differ.
		if (!IOUtil.isMac() || IOUtil.isJava14())
			g.setXORMode(getBackground());

		if (drawBoundingBox) {
			g.drawRect(boundingX, boundingY, boundingWidth, boundingHeight);
		} else if (isDragBoundingBoxOp) {
			g.drawRect(boundingX + diffX, boundingY + diffY, boundingWidth,
					boundingHeight);
			if (diffX != deltaX || diffY != deltaY) {
				g.drawRect(boundingX + deltaX, boundingY + deltaY,
						boundingWidth, boundingHeight);
			}
		} else if (isResizeBoundingBoxOp) {
			g.drawRect(boundingX, boundingY, boundingWidth + diffX,
					boundingHeight + diffY);
			if (diffX != deltaX || diffY != deltaY) {
				g.drawRect(boundingX, boundingY, boundingWidth + deltaX,
						boundingHeight + deltaY);
			}
		}
		// The Graphics passed in is disposed here, so callers must not use it afterwards.
		g.dispose();
	}

	/**
	 * Marks the report modified and redraws this panel.
	 */
	public void repaintPanel() {
		reportMain.setModified();
		resetOffScreenImage();
		repaint();
	}

	/**
	 * Drops the off-screen image and redraws this panel from scratch.
	 */
	public void repaintFromScratch() {
		// Unlike repaintPanel, this does not mark the report modified.
		offScreenImage = null;
		repaint();
	}
}
