/*
 * Builds a two-row toolbar for a ReportCanvas. The top row sorts the first report table by a
 * chosen column and direction, sets the zoom, and holds an optional Back button for link history.
 * The bottom row pages through the report. Every button reports to actionPerformed, which drives
 * the canvas, then repaints it and calls setEnabled so the button states follow the canvas. The
 * column combo is filled once, at construction, and the sort handler maps the selected label back
 * to a column index by comparing text.
 */
package sellerio.reportdesigner.ReportViewer.swing;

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
import sellerio.reportdesigner.PageViewer.swing.CButton;
import sellerio.reportdesigner.PageViewer.swing.CComboBox;
import sellerio.reportdesigner.PageViewer.swing.CPanel;
import sellerio.reportdesigner.PageViewer.swing.CSpinBox;

/**
  A Panel to show pageNumber and to switch from one page to the other
 
*/

public class ReportToolBar extends CPanel implements ActionListener
{
	private CButton		firstPageBut;
	private CButton		lastPageBut;
	private CButton		prevPageBut;
	private CButton		nextPageBut;
	private CButton		sortBut;
	private CButton		zoomBut;
	private CButton		backBut;
	private CSpinBox	zoomFactor;
	/**
	 * Filled by getColumnList in the same order as the combo labels, but only for report types
	 * other than 2.
	 */
	Vector		columnList;
	private CComboBox	comboListBut;
	private CComboBox	dirBut;
	private ReportCanvas	reportCanvas;
	private Report		report;
	private CPanel		p1;

	public ReportToolBar (ReportCanvas rc)
	{
		reportCanvas = rc;
		report = rc.getReport ();
		// Two rows: p1 holds the sort, zoom and back controls, and p2 holds the page navigation.
		setLayout (new GridLayout(2,1,0,0));

		p1 = new CPanel();
		// Zero columns means one row with as many cells as added, so the optional Back button just
		// takes another cell.
		p1.setLayout (new GridLayout(1,0, 0,0));
		comboListBut = getColumnList ();
		dirBut = getDirectionList ();
		p1.add (comboListBut);
		p1.add (dirBut);
		p1.add( sortBut = new CButton ("Sort"));
		sortBut.addActionListener (this);
		p1.add (zoomFactor = new CSpinBox(1, 200, 1));
		zoomFactor.setValue (rc.getZoomFactor ());	
		p1.add (zoomBut = new CButton ("Zoom"));
		zoomBut.addActionListener (this);
		if (rc.isBackButtonVisible ())
		{
			p1.add (backBut = new CButton ("Back"));
			backBut.addActionListener (this);
		}
		firstPageBut = new CButton ("<< First");
		firstPageBut.addActionListener (this);
		
		prevPageBut = new CButton ("< Previous");
		prevPageBut.addActionListener (this);
		
		nextPageBut = new CButton ("Next >");
		nextPageBut.addActionListener (this);

		lastPageBut = new CButton ("Last >>");
		lastPageBut.addActionListener (this);
	
		CPanel p2 = new CPanel();
		p2.setLayout (new GridLayout (1,4,0,0));
		p2.add (firstPageBut);
		p2.add (prevPageBut);
		p2.add (nextPageBut);
		p2.add (lastPageBut);
		add (p1);
		add (p2);
		// Sets the initial enabled state of the navigation buttons and the Back button.
		setEnabled ();
	}
	
	CComboBox getDirectionList ()
	{
		CComboBox list = new CComboBox();
		list.addItem ("ASC");
		// The sort handler reads index 0 as ascending and any other index as descending.
		list.addItem ("DES");
		return list;
	}
	
	CComboBox getColumnList ()
	{
		CComboBox list= new CComboBox();
		Vector tables =  report.getReportTables ();
		columnList = new Vector();
		ReportTable table;
				
		// Type 2 takes its labels from visible row-break colInfo entries. Other types walk every
		// table's columns, and type 3 also keeps a hidden column when the colInfo entry at the
		// same index is a master.
		if (report.getReportType () != 2)
		for (int i = 0; i < tables.size (); i++)
		{
			table = (ReportTable) tables.elementAt (i);
			for (int j = 0; j < table.getColumnCount (); j++)
			{
				if (!(table.getColumn(j).isVisible() ||
					(report.getReportType() == 3 && report.colInfo[j].isMaster())))
					continue;
					
				// descend to the innermost sub table to inspect the column data
				ReportTable tab = table;
				// For tree tables, this follows the first sub table down to a leaf, so the type
				// check below looks at leaf data at the same column index j.
				while (tab instanceof ReportTreeTable && ((ReportTreeTable)tab).getSubTable () != null &&
					   ((ReportTreeTable)tab).getSubTable().size() > 0)
				{
					tab = ((ReportTreeTable)tab).getSubTable ().elementAt (0);
				}
				// A column whose first data cell is an image or a document is not offered for
				// sorting.
				if ((tab.getColumn(j).getData(0) instanceof ReportImage) ||
					(tab.getColumn(j).getData(0) instanceof ReportDocument))
					continue;

				columnList.addElement (table.getColumn(j));
				// The " Column" suffix must match the text built in the sort handler's comparison.
				list.addItem (table.getColumn(j).getText () + " Column");
			}
		}
		else
        {
            for (ColInfo ci : report.colInfo)
            {
                if (ci.isVisible() && ci.isRowBreak())
                    list.addItem(ci.getName () + " Column");
            }
        }
		return list;
	}
	
	void updateZoomFactor ()
	{
		zoomFactor.setValue(reportCanvas.getZoomFactor());
	}
	
	public void setEnabled ()
	{
		// A Back button can become available after construction. It is then added here, and if the
		// toolbar is visible it is hidden and shown again.
		if (backBut == null && reportCanvas.isBackButtonVisible ())
		{
			p1.add (backBut = new CButton ("Back"));
			backBut.addActionListener (this);
			if (reportCanvas.isReportToolBarVisible ())
			{
				reportCanvas.setReportToolBarVisible (false);
				reportCanvas.setReportToolBarVisible (true);
			}
		}
		if (backBut != null)
			backBut.setEnabled (reportCanvas.countLinkHistory () > 0);
		// First and Last stay enabled. Next and Previous follow the canvas's availability checks.
		lastPageBut.setEnabled (true);
		nextPageBut.setEnabled (reportCanvas.isNextAvailPageEnabled ());
		prevPageBut.setEnabled (reportCanvas.isPrevAvailPageEnabled ());
		firstPageBut.setEnabled (true);
	}
	
	@Override
	public void actionPerformed (ActionEvent e)
	{
		if (e.getSource() == firstPageBut)
		{
			reportCanvas.setPage (1);
			reportCanvas.setSection (1);
		}
		else if (e.getSource() == lastPageBut)
		{
			reportCanvas.setPage (reportCanvas.getTotalPages ());
			reportCanvas.setSection (reportCanvas.getTotalSections ());
		}
		else if (e.getSource () == prevPageBut)
		{
			reportCanvas.goToPreviousAvailPage ();
		}
		else if (e.getSource () == backBut)
		{
			reportCanvas.goBackHyperLink ();
		}
		else if (e.getSource () == nextPageBut)
		{
			reportCanvas.goToNextAvailPage ();
		}
		else if (e.getSource () == sortBut)
		{
			// Sorting always applies to the first report table. If no label matches, index stays
			// 0, so the first column is sorted. For example, "Price Column" matches a column whose
			// text is "Price".
			ReportTable table = report.getReportTables ().elementAt (0);
			String colName = comboListBut.getSelectedItem ().toString ();
			int index = 0;
			for (int i = 0 ; i < table.getColumnCount (); i++)
				{
					ReportColumn column = table.getColumn (i);
					if (colName.equals (column.getText() + " Column")||
						colName.equals (report.colInfo[i].getName () + " Column"))
					{
						index = i;
						break;
					}
				}
			// Index 0 is ASC, as added in getDirectionList.
			boolean asc = (dirBut.getSelectedIndex () == 0) ? true : false;
			table.createIndexArray (index, asc, report, 0);
			if (reportCanvas.getReportMain () != null)
			{
				reportCanvas.getReportMain ().setUpdateReport ();
			}
			reportCanvas.setRepaint (report);
		}
		else if (e.getSource () == zoomBut)
		{
			int factor = zoomFactor.getValue();
			// Clamps the zoom: 0 or below becomes 100, and anything above 200 becomes 200, so 350
			// gives 200.
			if (factor <= 0) factor = 100;
			if (factor > 200) factor = 200;
			reportCanvas.setZoomFactor (factor);
			// The canvas's off-screen image is reset after the zoom change.
			reportCanvas.resetOffScreenImage ();
		}
		
		// Runs after every action: repaint, then refresh the enabled states, since paging or Back
		// can change which moves are available.
		reportCanvas.repaint ();
		setEnabled ();
	}
}
