/*
 * Hosts the report preview, with the PreviewToolBar at the top and a component built by a Viewer
 * in the centre. Each navigation method gets the ReportCanvas through getReportCanvas, changes its
 * page and section, repaints it, and then calls previewToolBar.setEnabled(true). That call comes
 * back into this class to read the page numbers and the navigation flags. updatePanel replaces the
 * viewer and its component only when reportMain reports that the report needs updating.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportViewer.swing.ReportCanvas;
import sellerio.reportdesigner.ReportViewer.swing.Viewer;

public class PreviewPanel extends JPanel {	
	private static final Logger LOGGER=Logger.getLogger(PreviewPanel.class.getName());
	ReportMain reportMain;
	PreviewToolBar previewToolBar;
	/**
	 * The component currently in the centre; updatePanel removes it and puts a new one in its
	 * place.
	 */
	Component previewPanel;
	Viewer viewer;
    public PreviewPanel(ReportMain reportMain) {
        this.reportMain = reportMain;
        initialize();
    }
    private void initialize() {
		setLayout(new BorderLayout());
		add(getPreviewToolBar(), BorderLayout.NORTH);
		add(getPreviewPanel(), BorderLayout.CENTER);
	}
	/**
	 * Each call builds a fresh Viewer and replaces the viewer field; an empty JPanel stands in
	 * when there is no report.
	 */
	private Component getPreviewPanel() {
		viewer = new Viewer();
		viewer.setReportMain(reportMain);
		previewPanel = (reportMain.report != null) ? viewer.getComponent(reportMain.report) : new JPanel();
		// The viewer's own toolbar menu is hidden whenever it has a canvas, and navigation then
		// goes through PreviewToolBar.
		if (getReportCanvas() != null)
			viewer.setToolBarMenuVisible(false);
		return previewPanel;
	}

	public PreviewToolBar getPreviewToolBar() {
		// Created once and reused, and it starts disabled until a canvas exists.
		if (previewToolBar != null)
			return previewToolBar;
		previewToolBar = new PreviewToolBar(reportMain);
		previewToolBar.setEnabled(false);
		return previewToolBar;
	}

	void updatePanel() {
		try{
			// Called only so the existing canvas gets the browse directories and designer flags
			// again; any failure is logged and ignored.
			getReportCanvas();
		}catch(Exception ex){
			LOGGER.log(Level.FINEST, "Failed to get report canvas", ex);
		}
		if (!reportMain.isUpdateReport())
			return;

		// The old component is removed before the new one is added, so the centre never holds two
		// components.
		remove(previewPanel);
		previewPanel = getPreviewPanel();
		add(previewPanel, BorderLayout.CENTER);

		try{
			// The zoom goes back to the 100% entry for the new canvas, then the page labels and
			// buttons are refreshed.
			previewToolBar.resetZoom();
			previewToolBar.setEnabled();
		}catch(Exception ex){
			LOGGER.log(Level.FINEST, "Failed to reset zoom or enable toolbar", ex);
		}
	}

	// utility methods

	ReportCanvas getReportCanvas() {
		// Returns null when there is no viewer or the viewer has no canvas. Otherwise the browse
		// directories and designer flags are reapplied on every call.
		if (viewer == null)
			return null;

		ReportCanvas canvas = viewer.getReportCanvas();
		if (canvas != null){
			canvas.setBrowseDirectories(reportMain.getBrowseDirectories());
			canvas.setFromDesigner(true, reportMain.isCm);
		}
		return canvas;
	}

	boolean isPrevPageEnabled() {
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return false;
		// Going back is possible if either an earlier page or an earlier section exists.
		return canvas.isPrevPageEnabled() || canvas.isPrevSectionEnabled();
	}

	public boolean isNextPageEnabled() {
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return false;
		return canvas.isNextPageEnabled() || canvas.isNextSectionEnabled();
	}

	public boolean isGotoEnabled() {
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return false;
		return canvas.isGotoEnabled();
	}

	public void goToFirstPage() {
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return;
			
		canvas.setPage(1);
		canvas.setSection(1);
		canvas.repaint();
		previewToolBar.setEnabled(true);
	}

	public void goToLastPage() {
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return;

		canvas.setPage(canvas.getTotalPages());
		canvas.setSection(canvas.getTotalSections());
		canvas.repaint();
		previewToolBar.setEnabled(true);
	}
	
	/**
	 * Unlike goToFirstPage, only the page changes and the current section is kept.
	 */
	public void goToFirstPage2(){
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return;
		canvas.setPage(1);
		canvas.repaint();
		previewToolBar.setEnabled(true);
	}
	public void goToLastPage2(){
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return;
		canvas.setPage(canvas.getTotalPages());
		canvas.repaint();
		previewToolBar.setEnabled(true);
	}
	
    public void goToPreviousAvailPage() {
        if (!isPrevPageEnabled())
            return;
        // The canvas cannot be null here, because isPrevPageEnabled returned true.
        ReportCanvas canvas = getReportCanvas();
        // Steps back one section and wraps around: page 3 section 1 of 4 goes to page 2 section 4.
        if (canvas.getSection() == 1){
        	canvas.setSection(canvas.getTotalSections());
            canvas.setPage(canvas.getPage() - 1);
        }        
        else
        	canvas.setSection(canvas.getSection() - 1);
        canvas.repaint();
        previewToolBar.setEnabled(true);
    }
    
	public void goToPageSection(int page, int section) {
		ReportCanvas canvas = getReportCanvas();
		if (canvas == null)
			return;
		canvas.setPage(page);
		canvas.setSection(section);
		canvas.repaint();
		previewToolBar.setEnabled(true);
	}
    
    public void goToNextAvailPage() {        
        if (!isNextPageEnabled())
            return;
        ReportCanvas canvas = getReportCanvas();
        // Steps forward one section and wraps around: page 2 section 4 of 4 goes to page 3 section
        // 1.
        if (canvas.getSection() == canvas.getTotalSections()){
        	canvas.setSection(1);
            canvas.setPage(canvas.getPage() + 1);
        }        
        else
        	canvas.setSection(canvas.getSection() + 1);
        canvas.repaint();
        previewToolBar.setEnabled(true);
    }
    
    public void goToPreviousPage() {
        if (!isPrevPageEnabled())
            return;
        ReportCanvas canvas = getReportCanvas();
        // Moves by whole pages and leaves the section number unchanged.
        canvas.setPage(canvas.getPage() - 1);
        canvas.repaint();
        previewToolBar.setEnabled(true);
    }

	public void goToNextPage() {
		if (!isNextPageEnabled())
			return;
		ReportCanvas canvas = getReportCanvas();
		canvas.setPage(canvas.getPage() + 1);
		canvas.repaint();
		previewToolBar.setEnabled(true);
	}

	public void goTo() {
		GoToDialog dlg = new GoToDialog(reportMain);
		dlg.setVisible(true);
		previewToolBar.setEnabled(true);
	}

	/**
	 * Input is clamped to the page range: "0" gives page 1, and "99" with 12 pages gives 12. Text
	 * that is not a number shows an error and leaves the canvas unchanged. The section resets to
	 * 1.
	 */
	public void goTo(String pageStr) {
		ReportCanvas canvas = getReportCanvas();
		int page = canvas.getPage();
		int section = 1;
		String msg = null;

		try {
			page = Integer.parseInt(pageStr);
			if (page <= 0)
				page = 1;
			if (page > canvas.getTotalPages())
				page = canvas.getTotalPages();
		} catch (NumberFormatException ex) {
			LOGGER.log(Level.FINEST, "Page field: Invalid number", ex);
			msg = LanguageEncoder.getText("Page Field : Integer Only!");
		}

		if (msg != null) {
			new JMessageDialog(reportMain, LanguageEncoder.getText("Error"), msg);
			return;
		}

		canvas.setPage(page);
		canvas.setSection(section);
		canvas.repaint();
		previewToolBar.setEnabled(true);
	}

	/**
	 * The factor is a fraction such as 0.5, which PreviewToolBar derives from the combo's
	 * percentage.
	 */
	public void zoom(double factor) {
		ReportCanvas canvas = getReportCanvas();
		canvas.zoom(factor);
		canvas.repaint();
	}

	/**
	 * Unlike the navigation methods, this one and getCurrentPage do not check for null;
	 * PreviewToolBar calls them only after confirming a canvas exists.
	 */
	public int getTotalPages() {
		ReportCanvas canvas = getReportCanvas();
		return canvas.getTotalPages();
	}

	public int getCurrentPage() {
		ReportCanvas canvas = getReportCanvas();
		return canvas.getPage();
	}

}
