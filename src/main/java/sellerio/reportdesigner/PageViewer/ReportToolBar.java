/*
 * Builds a two-row toolbar that drives a ReportCanvas. The top row holds optional sort controls, a
 * zoom spinner with its button and an optional Back button; the bottom row holds First, Previous,
 * Next and Last page buttons. Every button reports to actionPerformed, which calls the matching
 * canvas method, repaints the canvas and then calls setEnabled, so each button's enabled state
 * follows the canvas's current page, page count and link history. The canvas owns all paging, zoom
 * and sort state; the toolbar only reads it and forwards requests.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sellerio.common.client.ServerMessage;
import sellerio.reportdesigner.ReportViewer.CButton;
import sellerio.reportdesigner.ReportViewer.CComboBox;
import sellerio.reportdesigner.ReportViewer.CPanel;
import sellerio.reportdesigner.ReportViewer.CSpinBox;

public class ReportToolBar extends CPanel implements ActionListener {
    private CButton firstPageBut, lastPageBut;
    private CButton prevPageBut;
    private CButton nextPageBut;
    private CButton backBut;
    private ReportCanvas reportCanvas;
    private CButton sortBut, zoomBut;
    private CSpinBox zoomFactor;
    private CComboBox comboListBut;
    private CComboBox dirBut;
    private CPanel panel1;
    public ReportToolBar(ReportCanvas rc) {
        this(rc, false);
    }
    /**
     * Creates the Back button when the canvas asks for it or the caller passes showBackBut true;
     * the button starts disabled while the canvas's link history is empty.
     */
    public ReportToolBar(ReportCanvas rc, boolean showBackBut) {
    super();
    reportCanvas = rc;
    setLayout(new GridLayout(2,1,0,0));

    panel1 = new CPanel();
    panel1.setLayout(new GridLayout(1,0,0,0));

    // Both lists are built in every case, but they are placed on the panel only when the sort
    // condition below holds.
    comboListBut = getColumnList();
    dirBut = getDirectionList();
    
    // Sort controls need a server connection, sorting enabled on the report and the canvas's sort
    // menu flag; otherwise sortBut stays null and never matches an event source.
    if (ServerMessage.useServer && rc.reportInfo.sortingEnabled() && rc.sortMenuVisible) {
        panel1.add(comboListBut);
        panel1.add(dirBut);
        sortBut = new CButton("Sort");
        panel1.add(sortBut);
        sortBut.addActionListener(this);
    }

    // The spinner allows 1 to 200 in steps of 1, the same range the Zoom handler clamps to.
    zoomFactor = new CSpinBox(1, 200, 1);
    zoomFactor.setValue(rc.getZoomFactor());
    
    panel1.add(zoomFactor);
    zoomBut = new CButton("Zoom");
    panel1.add(zoomBut);
    zoomBut.addActionListener(this);
    
    if (rc.isBackButtonVisible() || showBackBut) {
        backBut = new CButton("Back");
        panel1.add(backBut);
        backBut.addActionListener(this);
        backBut.setEnabled(rc.countLinkHistory() > 0);
    }
    
    firstPageBut = new CButton("<< First");
    firstPageBut.addActionListener(this);

    prevPageBut = new CButton("< Previous");
    prevPageBut.addActionListener(this);

    nextPageBut = new CButton("Next >");
    nextPageBut.addActionListener(this);

    lastPageBut = new CButton("Last >>");
    lastPageBut.addActionListener(this);

    CPanel panel2 = new CPanel();
    panel2.setLayout(new GridLayout(1,-1, 0, 0));
    panel2.add(firstPageBut);
    panel2.add(prevPageBut);
    panel2.add(nextPageBut);
    panel2.add(lastPageBut);

    add(panel1);
    add(panel2);
    // Sets the initial enabled states from the canvas before the toolbar is shown.
    setEnabled();
    }

    private CComboBox getDirectionList() {
        CComboBox lb = new CComboBox();
        lb.addItem("ASC");
        // Index 0 (ASC) is read as ascending in actionPerformed; any other index means descending.
        lb.addItem("DES");
        return lb;
    }

    private CComboBox getColumnList() {
        CComboBox lb = new CComboBox();
        // Items are added in the order of reportInfo.columnList, so the selected index maps
        // straight back into that array when sorting.
        String colList[] = reportCanvas.reportInfo.columnList;
        for (String element : colList) {
            lb.addItem(element);
        }
        return lb;
    }

    public void setEnabled() {
        // Adds the Back button later, once the canvas reports it visible after construction.
        if (backBut == null && reportCanvas.isBackButtonVisible()) {
            panel1.add(backBut = new CButton("Back"));
            backBut.addActionListener(this);
            // force update
            if (reportCanvas.isReportToolBarVisible()) {
                reportCanvas.setReportToolBarVisible(false);
                reportCanvas.setReportToolBarVisible(true);
            }
        }
        if (backBut != null)
            backBut.setEnabled(reportCanvas.countLinkHistory() > 0);
        // Last is enabled only when the total page count is known and the first file is available;
        // First is always enabled.
        lastPageBut.setEnabled(reportCanvas.isTotalPagesReady()
                && reportCanvas.isFirstFileAvail());
        nextPageBut.setEnabled(reportCanvas.isNextAvailPageEnabled());

        prevPageBut.setEnabled(reportCanvas.isPrevAvailPageEnabled());
        firstPageBut.setEnabled(true);
    }
    boolean isBackButtonVisible() {
        return backBut != null;
    }
    void updateZoomFactor() {
        zoomFactor.setValue(reportCanvas.getZoomFactor());
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == firstPageBut) {
            // First and Last also move the section, to 1 or to the total section count, so page
            // and section stay in step.
            reportCanvas.setPage(1);
            reportCanvas.setSection(1);
        } else if (e.getSource() == lastPageBut) {
            reportCanvas.setPage(reportCanvas.getAllAvailPages());
            reportCanvas.setSection(reportCanvas.getTotalSections());
        } else if (e.getSource() == prevPageBut) {
            reportCanvas.goToPreviousAvailPage();
        } else if (e.getSource() == backBut) {
            reportCanvas.goBackHyperLink();
        } else if (e.getSource() == nextPageBut) {
            reportCanvas.goToNextAvailPage();
        } else if (e.getSource() == backBut) {
            if (reportCanvas.countLinkHistory() > 0)
                reportCanvas.goBackHyperLink();
        } else if (e.getSource() == sortBut) {
                String colList[] = reportCanvas.reportInfo.columnList;
                int i = comboListBut.getSelectedIndex();
                // Direction index 0 (ASC) becomes true, meaning ascending.
                boolean dir = (dirBut.getSelectedIndex() == 0) ? true : false;
                reportCanvas.setOrder(dir, colList[i]);
        } else if (e.getSource() == zoomBut) {
            int zoomFac = zoomFactor.getValue();
            // A value of 0 or less falls back to 100 and anything above 200 is capped at 200; for
            // example 250 gives 200 and -5 gives 100.
            if (zoomFac <= 0)
                zoomFac = 100;
            if (zoomFac > 200)
                zoomFac = 200;
            reportCanvas.setZoomFactor(zoomFac);
            // The off-screen image is reset so the next paint renders at the new zoom.
            reportCanvas.resetOffScreenImage();
        }
        // Every event ends with a repaint and a refresh of button states, whichever button fired.
        reportCanvas.repaint();
        setEnabled();
    }
}
