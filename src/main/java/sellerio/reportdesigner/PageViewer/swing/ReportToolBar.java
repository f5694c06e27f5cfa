/*
 * Builds a two-row report navigation bar over a ReportCanvas and turns its button clicks into
 * canvas calls. The top row holds optional sort controls, a zoom spinner with its Zoom button, and
 * an optional Back button. The bottom row holds First, Previous, Next and Last. actionPerformed
 * dispatches each click by its source, then repaints the canvas and calls setEnabled, which
 * rereads the canvas state so button states follow each navigation step.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sellerio.common.client.ServerMessage;

public class ReportToolBar extends CPanel implements ActionListener{
    private CButton firstPageBut;
    private CButton lastPageBut;
    private CButton prevPageBut;
    private CButton nextPageBut;
    private CButton backBut;
    /**
     * The canvas that owns paging, zoom, sorting and link history; each button reads or changes
     * its state.
     */
    private ReportCanvas reportCanvas;

    private CButton sortBut;
    private CButton zoomBut;
    private CSpinBox zoomFactor;
    private CComboBox comboListBut;
    private CComboBox dirBut;
    private CPanel panel1;

    public ReportToolBar(ReportCanvas reportCanvas){
        // With this constructor the Back button is built up front only if the canvas asks for it.
        this(reportCanvas, false);
    }

    public ReportToolBar(ReportCanvas reportCanvas, boolean showBackBut) {
        this.reportCanvas = reportCanvas;
        setLayout(new GridLayout(2, 1, 0, 0));
        panel1 = new CPanel();
        panel1.setLayout(new GridLayout(1, 0, 0, 0));

        comboListBut = getColumnList();
        dirBut = getDirectionList();
        // The sort controls are added only when all three conditions hold. Otherwise sortBut stays
        // null and no click can match it.
        if (ServerMessage.useServer &&
            reportCanvas.reportInfo.sortingEnabled() &&
            reportCanvas.sortMenuVisible) {
            panel1.add(comboListBut);
            panel1.add(dirBut);
            // When Sort is clicked, it takes its column from comboListBut and its direction from
            // dirBut.
            panel1.add(sortBut = new CButton("Sort"));
            sortBut.addActionListener(this);
        }

        panel1.add(zoomFactor = new CSpinBox(1, 200, 1));
        // The spinner starts at the canvas's current zoom.
        zoomFactor.setValue(reportCanvas.getZoomFactor());
        panel1.add(zoomBut = new CButton("Zoom"));
        zoomBut.addActionListener(this);
        // Back is built here when either the caller or the canvas requests it; otherwise
        // setEnabled may still add it later.
        if(reportCanvas.isBackButtonVisible() || showBackBut){
            panel1.add(backBut=new CButton("Back"));
            backBut.addActionListener(this);
            // Back is usable only when there is link history to return to.
            backBut.setEnabled(reportCanvas.countLinkHistory()>0);
        }
        firstPageBut=new CButton("<< First");
        firstPageBut.addActionListener(this);
        prevPageBut=new CButton("< Previous");
        prevPageBut.addActionListener(this);
        nextPageBut=new CButton("Next >");
        nextPageBut.addActionListener(this);
        lastPageBut=new CButton("Last >>");
        lastPageBut.addActionListener(this);

        
        CPanel panel2 = new CPanel();
        panel2.setLayout(new GridLayout(1, -1, 0, 0));
        panel2.add(firstPageBut);
        panel2.add(prevPageBut);
        panel2.add(nextPageBut);
        panel2.add(lastPageBut);

        add(panel1);
        add(panel2);

        // Sets each button's initial enabled state from the canvas.
        setEnabled();
    }

    private CComboBox getDirectionList() {
        CComboBox langList = new CComboBox();
        langList.addItem("ASC");
        langList.addItem("DES");
        return langList;
    }

    private CComboBox getColumnList() {
        CComboBox langList = new CComboBox();
        // Combo entries follow the order of columnList, so actionPerformed can map a selected
        // index straight back to a column name.
        String colList[] = reportCanvas.reportInfo.columnList;
        for (String element : colList) {
            langList.addItem(element);
        }
        return langList;
    }

    public void setEnabled() {
        // Add the back button lazily once the canvas asks for it
        if(backBut == null && reportCanvas.isBackButtonVisible()){
            panel1.add(backBut=new CButton("Back"));
            backBut.addActionListener(this);
            // The toolbar is toggled off and on only while it is showing, so this step never makes
            // a hidden toolbar visible.
            if(reportCanvas.isReportToolBarVisible()) {
                reportCanvas.setReportToolBarVisible(false);
                reportCanvas.setReportToolBarVisible(true);
            }
        }
        if(backBut != null)
            backBut.setEnabled(reportCanvas.countLinkHistory()>0);
        // Last needs both the total page count and the first file to be available.
        lastPageBut.setEnabled( reportCanvas.isTotalPagesReady()&&
                                reportCanvas.isFirstFileAvail() );
        nextPageBut.setEnabled(reportCanvas.isNextAvailPageEnabled());
        prevPageBut.setEnabled(reportCanvas.isPrevAvailPageEnabled());
        // First is always enabled.
        firstPageBut.setEnabled(true);
    }

    /**
     * True once Back exists, whether the constructor built it or setEnabled added it later.
     */
    boolean isBackButtonVisible() {
        return backBut != null;
    }

    /*!
        Updates the zoomFactor text box with the current zoomFactor, Useful if the
        zoomFactor changes otherwise, posibly by rotating the mouse wheel.
    */
    void updateZoomFactor() {
        zoomFactor.setValue(reportCanvas.getZoomFactor());
    }

    public void actionPerformed(ActionEvent e) {
        if( e.getSource()==firstPageBut ){
            reportCanvas.setPage(1);
            reportCanvas.setSection(1);
        }else if( e.getSource()==lastPageBut ){
            // Last jumps to the highest available page and the final section.
            reportCanvas.setPage(reportCanvas.getAllAvailPages());
            reportCanvas.setSection(reportCanvas.getTotalSections());
        }else if( e.getSource()==prevPageBut ){
            reportCanvas.goToPreviousAvailPage();
        }else if( e.getSource()==backBut ){
            reportCanvas.goBackHyperLink();
        }else if( e.getSource()==nextPageBut ){
            reportCanvas.goToNextAvailPage();
        }else if( e.getSource()==backBut ){
            if(reportCanvas.countLinkHistory()>0) {
                reportCanvas.goBackHyperLink();
            }
        } else if( e.getSource()==sortBut ){
            String colList[] = reportCanvas.reportInfo.columnList;
            int i = comboListBut.getSelectedIndex();
            // Index 0 is "ASC", so true means ascending.
            boolean dir = dirBut.getSelectedIndex() == 0;
            reportCanvas.setOrder(dir, colList[i]);
        } else if( e.getSource()==zoomBut ) {
            int zoomFac = zoomFactor.getValue();
            // Out-of-range values are clamped: 0 or below falls back to 100, and a value such as
            // 250 becomes 200.
            if (zoomFac <= 0) zoomFac = 100;
            if (zoomFac > 200) zoomFac = 200;
            reportCanvas.setZoomFactor(zoomFac);
            reportCanvas.resetOffScreenImage();
        }
        // This runs after every click, even one from an unmatched source, so the view and the
        // button states stay in step with the canvas.
        reportCanvas.repaint();
        setEnabled();
    }
}
