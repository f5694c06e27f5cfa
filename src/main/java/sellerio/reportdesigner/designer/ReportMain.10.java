package sellerio.reportdesigner.designer;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IDBProvider;
import sellerio.reportdesigner.util.IReportMain;

public class ReportMain extends JFrame implements
		WindowListener, ChangeListener, KeyListener, IReportMain {
	private static final Logger LOGGER = Logger.getLogger(ReportMain.class
			.getName());
	public Report report;
	protected ReportWizard wizard;
	private boolean isModified = false;
	public boolean isCm = false;
	JTabbedPane reportDesignerPane;
	public ReportMenuBar menuBar;
	public PreviewPanel previewPanel;
	public DesignPanel designPanel;
	public ReportExplorer explorer;
	ReportElement selectedObject;
	ReportElementPanel selectedPanel;
	public boolean isDesignMode = true;
	private MasterSectionDialog masterSectionDialog = null;

	private IDBProvider dbProvider = null;

	private boolean forceNewReport = false;

	/**
	 * Maps a section panel of the current report to the matching section of newReport by identity,
	 * so cells can be read from the new copy. Returns null for table panels or when no section
	 * matches.
	 */
	private ReportCell[] getChartCells(ReportElementPanel panel, Report newReport) {

		if (panel.getElement() instanceof ReportTable)
			return null;
		// When both reports are the same object, the panel's own section is used; this cast
		// assumes the panel holds a ReportSection.
		if (report == newReport)
			return ((ReportSection) panel.getElement()).getData();
		if (panel.getElement() == report.getPageHeader())
			return newReport.getPageHeader().getData();
		if (panel.getElement() == report.getPageFooter())
			return newReport.getPageFooter().getData();
		if (panel.getElement() == report.getReportHeader())
			return newReport.getReportHeader().getData();
		if (panel.getElement() == report.getReportFooter())
			return newReport.getReportFooter().getData();
		ReportTable tmpTbl;
		ReportTable tmpTbl2;
		// The index i reads both table vectors in step, so newReport must have at least as many
		// tables as report, in the same order.
		for (int i = 0; i < report.getReportTables().size(); i++) {
			tmpTbl = (ReportTable) (report.getReportTables()).elementAt(i);
			tmpTbl2 = (ReportTable) (newReport.getReportTables()).elementAt(i);
			if ((tmpTbl).getHeader() == panel.getElement())
				return (tmpTbl2).getHeader().getData();
			if ((tmpTbl).getFooter() == panel.getElement())
				return (tmpTbl2).getFooter().getData();
			if ((tmpTbl instanceof ReportMultiSectionTable)
					&& (tmpTbl2 instanceof ReportMultiSectionTable)) {
				LOGGER.finest("Is multi...");
				ReportMultiSectionTable mTable = (ReportMultiSectionTable) tmpTbl;
				ReportMultiSectionTable mTable2 = (ReportMultiSectionTable) tmpTbl2;
				// Only row-break levels present in both tables are compared; e.g. 3 levels against
				// 2 checks k = 0 and 1.
				int sectCt = mTable.countRowBreakHeader();
				if (sectCt > mTable2.countRowBreakHeader())
					sectCt = mTable2.countRowBreakHeader();
				for (int k = 0; k < sectCt; k++) {
					if (!(mTable.getRowBreakHeader(k) == panel.getElement())) {
						if (!(mTable.getRowBreakFooter(k) == panel.getElement()))
							continue;
						else
							return mTable2.getRowBreakFooter(k).getData();
					} else {
						return mTable2.getRowBreakHeader(k).getData();
					}
				}

			}
		}

		return null;
	}

	boolean setEltImage(JPanel panel) {
		ReportImage image = (ReportImage) selectedObject;
		BackgroundImageDialog imageDialog = new BackgroundImageDialog(this,
				image);
		imageDialog.setVisible(true);
		// A null URL means no image was chosen, so the element is deleted and false tells the
		// caller it no longer exists.
		if (imageDialog.getImageURL() == null) {
			deleteElt();
			return false;
		}
		if (imageDialog.isModified()) {
			image.setImageURL(imageDialog.getImageURL(), true);
			// A relative URL, when given, also replaces the image path.
			if (imageDialog.getRelativeURL() != null) {
				image.setRelativePath(imageDialog.getRelativeURL());
				image.setImagePath(imageDialog.getRelativeURL(), true);
			}

			// The size is applied in centimetres when isCm is set.
			image.setWidth(imageDialog.getImageWidth(), isCm);
			image.setHeight(imageDialog.getImageHeight(), isCm);
			report.imageSetting = image;
			this.setModified();
			repaintPanel(panel);
		}
		return true;
	}

	public void setEltImageOptions() {
		if (selectedObject != null
				&& selectedObject instanceof ReportChartObject) {
			// The instanceof check above guarantees a ReportChartObject, which this cast treats as
			// a ReportImage.
			ReportImage chart = (ReportImage) selectedObject;
			ImageOptionDialog imgDialog = new ImageOptionDialog(this, chart);
			imgDialog.setVisible(true);
			chart.setImageType(imgDialog.getImageType());
			chart.setPdfImageType(imgDialog.getPdfImageType());
			chart.setJPEGQuality(imgDialog.getJPEGQuality());
			chart.setPNGCompression(imgDialog.getPNGCompression());
			chart.setGIFTransparent(imgDialog.isGIFTransparent());
			chart.setFlashFrameCount(imgDialog.getFlashFrameCount());
			chart.setFlashFrameRate(imgDialog.getFlashFrameRate());
			if (chart instanceof ReportChartObject) {
				ReportChartObject chartObj = (ReportChartObject) chart;
				chartObj.setExportMapFile(imgDialog.isExportMapFile());
			}
			this.setModified();
		} else {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select a chart object first!"));
		}
	}

	void setEltSubReport(JPanel panel) {
		repaintPanel(panel);
		wizard = new ReportWizard(this, null, null, false, false);
		wizard.init();
		wizard.setDBProvider(this.dbProvider);
		wizard.setSubReportOp(selectedObject, selectedPanel);
		// With forceNewReport the wizard is not shown; it goes straight to a new report from
		// step1.
		if (forceNewReport)
			wizard.newReport(false, true, wizard.step1);
		else
			wizard.setVisible(true);
	}

	boolean setEltRTF(JPanel panel, boolean deleteOnCancel) {
		ReportRTFObject rtfObject = (ReportRTFObject) selectedObject;
		repaintPanel(panel);
		RTFEditorDialog rtfDialog = new RTFEditorDialog(this, rtfObject,
				(report != null ? report.isAdjustFont() : true));
		rtfDialog.setVisible(true);
		if (rtfDialog.isModified()) {
			this.setModified();
			repaintPanel(panel);
		} else if (deleteOnCancel) {
			boolean old_state = isModified();
			deleteElt();
			setModified(old_state);
			return false;
		}
		return true;
	}

	public void getEltProperties() {
		if (selectedObject == null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		ColumnPropertiesDialog colDialog = new ColumnPropertiesDialog(this,
				selectedObject);
		colDialog.setVisible(true);
	}

	public void deleteElt() {
		// Only this overload records an undo checkpoint before deleting.
		this.markUndoCheckPoint();
		deleteElt(selectedObject, selectedPanel, true, 0, null);
	}

	public void deleteElt(int row, Vector<Integer> tree) {
		deleteElt(selectedObject, selectedPanel, true, row, tree);
	}

	public void deleteElt(ReportElement selectedObject,
			ReportElementPanel selPanel, boolean completeRemove) {
		deleteElt(selectedObject, selPanel, completeRemove, 0, null);
	}

	public void deleteElt(ReportElement selectedObject,
			ReportElementPanel selPanel, boolean completeRemove, int row,
			Vector<Integer> tree) {

		// Ignore the request when nothing has focus, unless an object is being inserted, the
		// master section dialog exists, or group formatting is on.
		if (!isInsertObject() && getFocusOwner() == null
				&& masterSectionDialog == null && !groupFormatFlag())
			return;
		if (selectedObject == null && !groupFormatFlag()) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Please select an object first!"));
			return;
		}
		// In fixed-field cross-tab reports, column-break columns and elements of a cross-tab
		// section are protected from removal.
		if (report.isCrossTabFixedField()) {
			if (selectedObject instanceof ReportColumn) {
				int colInfoIdx = report
						.getColInfoIndex((ReportColumn) selectedObject);
				ColInfo cInfo = report.colInfo[colInfoIdx];
				if (cInfo.isColumnBreakValue() || cInfo.isColumnBreak()) {
					new JMessageDialog(
							this,
							LanguageEncoder.getText("Warning"),
							LanguageEncoder
									.getText("You cannot remove column-break/ column-break value column!"));
					return;
				}
			} else if (selPanel.getElement() instanceof CrossTabReportSection
					&& !isAllowCrosstabElementMove()) {
				new JMessageDialog(
						this,
						LanguageEncoder.getText("Warning"),
						LanguageEncoder
								.getText("You cannot remove element from CrossTab report section!"));
				return;
			}
		}
		// A full removal, except of a guideline, runs this method again with completeRemove false
		// to do the work, then clears selection and dragged objects. The inner call passes row 0
		// and a null tree, not the caller's values.
		if (completeRemove && !(selectedObject instanceof GuideLine)) {
			designPanel.rulerPanel.deleteGroup();
			deleteElt(selectedObject, selPanel, false);
			clearAllSelectedObjects();
			selPanel.clearAllDraggedObjects();
			resetSelectedObject(true);
			return;
		}

		if (selectedObject instanceof ReportColumn) {
			// Columns are hidden, not removed, so they can be shown again.
			setColumnVisible(selectedObject, false, selPanel, row, tree);
			if (completeRemove) {
				resetSelectedObject();
			}
		} else if (selectedObject instanceof ReportSection) {
			// The master section is left in place while its dialog is visible.
			if (!"Master Section".equals(selectedObject.getText())
					|| masterSectionDialog == null
					|| !masterSectionDialog.isVisible()) {
				setSectionVisible(false);
				if (completeRemove) {
					resetSelectedObject();
				}
			}
		} else if (selectedObject instanceof ReportCell) {

			if (selectedObject instanceof ColumnWrap)
				report.setColumnWrap(null);

			if ((selectedObject instanceof ReportLine)
					|| (selectedObject instanceof ReportGrid)) {
				if (this.isDesignMode) {
					// The master section panel is added to a copy of panelList, so the ruler's own
					// list is never changed.
					Vector<JPanel> pList = designPanel.rulerPanel.panelList;
					if (designPanel.rulerPanel.getMasterSectionPanel() != null) {
						pList = new Vector<JPanel>();
						for (int i = 0; i < designPanel.rulerPanel.panelList
								.size(); i++)
							pList.addElement(designPanel.rulerPanel.panelList
									.elementAt(i));
						// The master section panel is not in panelList;
						// insert it before the last panel.
						pList.insertElementAt(
								designPanel.rulerPanel.getMasterSectionPanel(),
								pList.size() - 1);
					}
					if (selectedObject instanceof GuideLine) {
						GuideLine gl = (GuideLine) selectedObject;
						if (gl.isVertical()) {
							// A vertical guideline is removed through its head node.
							ReportLine head = gl.getHeadNode();
							((GuideLine) head).removeAll();
							// One index serves both report.vGuideLines and the ruler's xgl, so the
							// two lists must stay parallel.
							int index = report.vGuideLines.indexOf(head);
							designPanel.rulerPanel.xRuler.xgl
									.removeElementAt(index);
							report.vGuideLines.removeElementAt(index);
						} else {
							gl.removeAll();
							// Likewise, hGuideLines and the ruler's ygl share one index.
							int index = report.hGuideLines.indexOf(gl);
							designPanel.rulerPanel.yRuler.ygl
									.removeElementAt(index);
							report.hGuideLines.remove(gl);
						}
						// Undo is turned off after a guideline is removed.
						setIsUndoEnabled(false);
						menuBar.setUndoEnabled(false);
					}
					(new GridLine(pList)).remove(selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel();
				}
				// remove the element from the FormattedRow
				else if (selPanel.getElement() instanceof ReportTable) {
					// The cell is removed from the row of the report's first table and from the
					// row of the panel's own table, so that both copies match.
					ReportTable tbl = (ReportTable) report.getReportTables()
							.elementAt(0);
					FormattedRow formattedRow = tbl.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						// An emptied row has its element list set to null, not left as an empty
						// list.
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}

					formattedRow = ((ReportTable) selPanel.getElement())
							.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportSection) {
					((ReportSection) selPanel.getElement())
							.deleteSectionCell((ReportCell) selectedObject,
									tree);
				}
			} else {
				if (selPanel.getElement() instanceof ReportSection) {
					ReportSection section = (ReportSection) (selPanel
							.getElement());
					// Design mode removes the cell directly; otherwise it is located through the
					// tree path.
					if (isDesignMode)
						section.removeData((ReportCell) selectedObject);
					else
						section.deleteSectionCell((ReportCell) selectedObject,
								tree);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportTable
						&& selectedObject instanceof ReportImage) {
					selPanel.getOriginalReportTable().removeImage(
							(ReportImage) selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportTable
						&& selectedObject instanceof SubReportObject) {
					selPanel.getOriginalReportTable().removeSubReport(
							(SubReportObject) selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} else if (selPanel.getElement() instanceof ReportTable
						&& selectedObject instanceof ReportRTFObject) {
					selPanel.getOriginalReportTable().removeRTFObject(
							(ReportRTFObject) selectedObject);
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				} // remove the element from the FormattedRow
				else if (selPanel.getElement() instanceof ReportTable) {
					ReportTable tbl = (ReportTable) report.getReportTables()
							.elementAt(0);
					FormattedRow formattedRow = tbl.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}

					formattedRow = ((ReportTable) selPanel.getElement())
							.getFormattedRow(row, tree);
					if (formattedRow != null) {
						formattedRow.removeElement(selectedObject);
						if (formattedRow.getNumberOfElements() == 0)
							formattedRow.setRowElements(null);
					}
					if (completeRemove) {
						resetSelectedObject();
					}
					this.setModified();
					repaintPanel(selPanel);
				}
			}
		}
		if (completeRemove && !(selectedObject instanceof GuideLine)
				&& !(selectedObject instanceof ReportSection))
			menuBar.setUndoEnabled(true);
		// Columns keep their explorer node because they are only hidden.
		if (selectedObject != null && !(selectedObject instanceof ReportColumn))
			explorer.deleteNode(selectedObject.getID());
		resetSelectedObject(true);
	}

	void autoFitColumns() {
		if (report == null) {
			String msg = LanguageEncoder.getText("Please open a report first!");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		double minX = report.getMinWidth();
		double pageW = report.getActualPageWidth();
		// Nothing to do when the report already fits the page width.
		if (minX <= pageW)
			return;
		JMessageDialog msgDialog = new JMessageDialog(
				this,
				"Auto Fit Columns", //$NON-NLS-1$
				LanguageEncoder.getText("Your report exceeds the page width!\n") + //$NON-NLS-1$
						LanguageEncoder
								.getText("Do you want to shrink it to 1 page?"), //$NON-NLS-1$
				2);
		int response = msgDialog.getResponse();
		// A response of 5 cancels; any other response goes on to the next prompt.
		if (response == 5)
			return;

		msgDialog = new JMessageDialog(this,
				LanguageEncoder.getText("Warning"), //$NON-NLS-1$
				LanguageEncoder
						.getText("format will be lost, do you want to proceed?"), //$NON-NLS-1$
				2);
		response = msgDialog.getResponse();
		if (response == 5)
			return;

		// Only the width is scaled, e.g. page 8 and content 10 give resize(0.8, 1.0).
		report.resize(pageW / minX, 1.0);
		this.setModified();
		this.updatePanel();
	}

	private void checkDataSource() {
		if (report == null) {
			String msg = LanguageEncoder
					.getText("Please only a report first!");
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		// Warns only when sourceData is 0 while the original source is non-negative.
		if (report.sourceData == 0
				&& report.getOriginalSourceData() >= 0)
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					LanguageEncoder.getText("Data source not found!") + " "
							+ LanguageEncoder
									.getText("Please update your data source!"));
	}

	void pageSetup() {
		String msg = null;
		sellerio.reportdesigner.ReportViewer.swing.ReportCanvas canvas = null;
		if (report == null)
			msg = LanguageEncoder.getText("Please open a report first!");
		if (msg != null) {
			new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
			return;
		}
		// The canvas is fetched before the dialog opens so its pages can be reset afterwards.
		if (report != null && previewPanel.viewer != null)
			canvas = previewPanel.viewer.getReportCanvas();
		try {
			PageSetupDialog pageSetup = new PageSetupDialog(this);
			pageSetup.setVisible(true);
			if (pageSetup.isModified()) {
				// Group formatting is turned off once page settings change.
				if (groupFormatFlag())
					deselectGroupOption();
				this.setModified();
				// The preview is always the last tab. It is rebuilt in place there; otherwise the
				// design panel UI is rebuilt.
				if (reportDesignerPane.getSelectedIndex() == reportDesignerPane
						.getTabCount() - 1) {
					if (canvas != null)
						canvas.resetPages();
					previewPanel.updatePanel();
					setUpdateReport(false);
					validate();
					repaint();
				} else
					updateDesignPanelUI();
				repaintPanel();
			}

		} catch (Exception ex) {
			// Any failure is logged at FINE level and its stack trace is shown to the user.
			LOGGER.log(Level.FINE, "Failed to setup page", ex); //$NON-NLS-1$
			new JMessageDialog(this, LanguageEncoder.getText("Warning"),
					IOUtil.getStackTrace(ex));
		}
	}

	@Override
	public void goToNextPage() {
		if (previewPanel != null) {
			previewPanel.goToNextPage();
		}
	}

	@Override
	public void goToPreviousPage() {
		if (previewPanel != null) {
			previewPanel.goToPreviousPage();
		}
	}

	@Override
	public void goToFirstPage() {
		if (previewPanel != null) {
			previewPanel.goToFirstPage2();
		}
	}

	@Override
	public void goToLastPage() {
		if (previewPanel != null) {
			previewPanel.goToLastPage2();
		}
	}

	@Override
	public void goTo() {
		if (previewPanel != null) {
			previewPanel.goTo();
		}
	}

	@Override
	public void goToPageSection(int page, int section) {
		if (previewPanel != null) {
			previewPanel.goToPageSection(page, section);
		}
	}

	@Override
	public void updatePreviewPanel() {
		previewPanel.updatePanel();
		repaint();

	}

	@Override
	public void updatePreviewToolBar() {
		if (previewPanel != null)
			previewPanel.previewToolBar.setEnabled();
	}

	/**
	 * Before the tabbed pane exists, this reports false.
	 */
	private boolean isPreviewWindow() {
		if (reportDesignerPane == null) {
			return false;
		} else {
			int selectedPanel = reportDesignerPane.getSelectedIndex();
			return selectedPanel == reportDesignerPane.getTabCount() - 1;
		}
	}

}
