/*
 * A two-row toolbar for a report canvas. The top row picks a sort column and direction, sets the
 * zoom, and can go back through hyperlink history. The bottom row pages through the report. Every
 * button sends its event to actionPerformed, which picks the canvas call by event source, then
 * repaints and calls setEnabled to refresh button states from the canvas. The column combo is
 * built in the constructor from the report's tables and column info.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;

public class ReportToolBar extends CPanel implements ActionListener {

	private CButton firstPageBut,         lastPageBut,
					prevPageBut,           nextPageBut,
					sortBut,
					zoomBut,
					backBut;

	private CSpinBox zoomFactor;
	/**
	 * ReportColumn objects added in the same order as their combo labels, gathered across all
	 * tables; it stays empty for report type 2.
	 */
	Vector columnList;
	private CComboBox comboListBut, dirBut;
	private ReportCanvas reportCanvas;
	private Report report;
	private CPanel panel1;

	public ReportToolBar(ReportCanvas reportCanvas) {
		this.reportCanvas = reportCanvas;
		this.report=reportCanvas.getReport();

		setLayout(new GridLayout(2,1,0,0));

		panel1=new CPanel();
		panel1.setLayout(new GridLayout(1,0,0,0));

		comboListBut=getColumnList();
		dirBut=getDirectionList();

		panel1.add(comboListBut);
		panel1.add(dirBut);
		panel1.add(sortBut=new CButton("Sort"));
		sortBut.addActionListener(this);

		panel1.add(zoomFactor=new CSpinBox(1,200,1));
		zoomFactor.setValue(reportCanvas.getZoomFactor());
		panel1.add(zoomBut=new CButton("Zoom"));
		zoomBut.addActionListener(this);

		if (reportCanvas.isBackButtonVisible()) {
			panel1.add(backBut=new CButton("Back"));
			backBut.addActionListener(this);
		}

		firstPageBut = new CButton("<< First");
		firstPageBut.addActionListener(this);
		prevPageBut = new CButton("< Previous");
		prevPageBut.addActionListener(this);
		nextPageBut = new CButton("Next >");
		nextPageBut.addActionListener(this);
		lastPageBut = new CButton("Last >>");
		lastPageBut.addActionListener(this);

		CPanel panel2=new CPanel();
		panel2.setLayout(new GridLayout(1,4,0,0));
		panel2.add(firstPageBut);
		panel2.add(prevPageBut);
		panel2.add(nextPageBut);
		panel2.add(lastPageBut);

		add(panel1);
		add(panel2);
		setEnabled();
	}

	/**
	 * Index 0 is "ASC", and the sort handler treats that index as ascending.
	 */
	CComboBox getDirectionList() {
		CComboBox cb=new CComboBox();
		cb.addItem("ASC");
		cb.addItem("DES");
		return cb;
	}

	/**
	 * For types other than 2, a column is listed if it is visible (or, in type 3, is a master
	 * column in colInfo) and its data is not an image or document; type 2 lists visible row-break
	 * columns from colInfo. Each label ends in " Column", which the sort handler matches against.
	 */
	CComboBox getColumnList() {
		CComboBox cb=new CComboBox();
		ReportTable tbl;

		Vector vector = report.getReportTables();
		columnList=new Vector();
		if (report.getReportType()!=2) {
			for (int k = 0 ; k < vector.size(); k++) {
				ReportTable reporttable = (ReportTable)vector.elementAt(k);
				for (int i = 0 ; i < reporttable.getColumnCount(); i++)
				if (reporttable.getColumn(i).isVisible()||report.getReportType()==3&&report.colInfo[i].isMaster()) {
					// descend to the innermost sub table to inspect the column data
					tbl=reporttable;
					// Follows element 0 of each sub table until one is null or empty; the column
					// actually listed still comes from the outer table at the same index.
					while (tbl instanceof ReportTreeTable&&((ReportTreeTable)tbl).getSubTable()!=null&&((ReportTreeTable)tbl).getSubTable().size()>0) {
						tbl=((ReportTreeTable)tbl).getSubTable().elementAt(0);
					}
					// Only the data in row 0 decides whether the column can be sorted.
					if (!(tbl.getColumn(i).getData(0) instanceof ReportImage)&&!(tbl.getColumn(i).getData(0) instanceof ReportDocument)) {
						columnList.addElement(reporttable.getColumn(i));
						cb.addItem(reporttable.getColumn(i).getText()+" Column");
					}
				}
			}
		}
		else {
			ColInfo colInfo[]=report.colInfo;
			for (int i=0;i<colInfo.length;i++) {
				if (colInfo[i].isVisible()&&colInfo[i].isRowBreak()) {
					cb.addItem(colInfo[i].getName()+" Column");
				}
			}
		}
		return cb;
	}

	void updateZoomFactor() {
		zoomFactor.setValue(reportCanvas.getZoomFactor());
	}

	/**
	 * Creates the back button on a later call if the canvas only now wants one. Toggling the
	 * toolbar's visibility off and on makes the canvas show it again with the new button.
	 */
	public void setEnabled() {
		/* to refresh the back button */
		if (backBut==null&&reportCanvas.isBackButtonVisible()) {
			panel1.add(backBut=new CButton("Back"));
			backBut.addActionListener(this);
			if (reportCanvas.isReportToolBarVisible()) {
				reportCanvas.setReportToolBarVisible(false);
				reportCanvas.setReportToolBarVisible(true);
			}
		}

		if (backBut!=null) {
			// Back is usable only while the canvas has link history to return to.
			backBut.setEnabled(reportCanvas.countLinkHistory() > 0);
		}
		lastPageBut.setEnabled(true);
		nextPageBut.setEnabled(reportCanvas.isNextAvailPageEnabled());
		prevPageBut.setEnabled(reportCanvas.isPrevAvailPageEnabled());
		firstPageBut.setEnabled(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource()==firstPageBut) {
			reportCanvas.setPage(1);
			reportCanvas.setSection(1);
		} else
		if (e.getSource() == lastPageBut) {
			reportCanvas.setPage(reportCanvas.getTotalPages());
			reportCanvas.setSection(reportCanvas.getTotalSections());
		} else
		if (e.getSource() == prevPageBut) {
			reportCanvas.goToPreviousAvailPage();
		} else
		if (e.getSource() == backBut) {
			reportCanvas.goBackHyperLink();
		} else
		if (e.getSource() == nextPageBut) {
			reportCanvas.goToNextAvailPage();
		} else
		if (e.getSource() == sortBut) {
			// Sorting always acts on the first report table. If no label matches, k stays 0, so
			// the first column is sorted.
			ReportTable t=report.getReportTables().elementAt(0);
			String s=comboListBut.getSelectedItem();
			int k=0;
			for (int i=0;i<t.getColumnCount();i++) {
				ReportColumn c=t.getColumn(i);
				// A label built from colInfo (type 2) is matched by name, since the column text
				// may differ.
				if (s.equals(c.getText()+" Column")||s.equals(report.colInfo[i].getName()+" Column")) {
					k=i;
					break;
				}
			}
			boolean order=(dirBut.getSelectedIndex()==0)?true:false;
			t.createIndexArray(k,order,report,0);
			if (reportCanvas.getReportMain() != null)
				reportCanvas.getReportMain().setUpdateReport();
			reportCanvas.setRepaint(report);
		} else
		if (e.getSource() == zoomBut) {
			// Out-of-range input is corrected before use: 0 or below becomes 100, and anything
			// over 200 is cut to 200, so 250 zooms to 200.
			int i = zoomFactor.getValue();
			if (i <= 0)
				i = 100;
			if (i > 200)
				i = 200;
			reportCanvas.setZoomFactor(i);
			// The cached image was drawn at the old zoom, so it is dropped and redrawn.
			reportCanvas.resetOffScreenImage();
		}
		//in-case have something changed
		reportCanvas.repaint();
		// Run after every action so the page buttons match the page the canvas is now on.
		setEnabled();
	}
}
