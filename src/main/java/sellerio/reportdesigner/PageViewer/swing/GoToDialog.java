/*
 * Modal dialog that asks for a page and, when the report has more than one section, a section. On
 * OK it clamps both numbers into range, checks that the report has that page ready, and moves the
 * canvas there. A bad number or a page that is not ready shows a warning and leaves the dialog
 * open. Cancel, or an OK that succeeds, hides and disposes the dialog.
 */
package sellerio.reportdesigner.PageViewer.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GoToDialog extends CDialog implements ActionListener {
	private static final Logger LOGGER =  Logger.getLogger(GoToDialog.class.getName());
	CTextField pageField;
	CTextField sectionField;
	CButton okButton;
	CButton cancelButton;
	ReportCanvas	canvas;
/*---------------------------- Construction ---------------------------------------*/
	public GoToDialog(Object frame,ReportCanvas canvas) {
		super(frame,"Go To ...",true);
		this.canvas = canvas;
		init();
		setPosition();
	}
	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent() );
	}
	private void init() {
		setBackground(Color.lightGray);
		CPanel p1 = new CPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(new CLabel(" Page "));
		pageField = new CTextField(canvas.getPage()+"",3);
		p1.add(pageField);
		// The section field is created even when it is not shown, so actionPerformed can always
		// parse it; with one section it holds the current section.
		sectionField = new CTextField(canvas.getSection()+"",3);
		if( canvas.getTotalSections()>1 ) {
			p1.add(new CLabel(" Section "));
			p1.add(sectionField);
		}
		okButton = new CButton("OK");
		okButton.addActionListener(this);
		cancelButton = new CButton("Cancel");
		cancelButton.addActionListener(this);
		CPanel p2 = new CPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p2.add(okButton); p2.add(cancelButton);
		add("Center",p1);add("South",p2);
		pack();
	}
/*----------------------- interface ActionListener -------------------------------------*/
	public void actionPerformed(ActionEvent e) {
		if( e.getSource()==okButton ) {
			int p = canvas.getPage();
			int s = canvas.getSection();
			String msg = null;
			try {
				p = Integer.parseInt(pageField.getText());
				// Zero or negative pages become 1; the upper clamp applies only once the total
				// page count is known, so 50 in a 12-page report gives 12.
				if( p<=0 ) p = 1;
				if( canvas.isTotalPagesReady() ) {
					if( p>canvas.getTotalPages() ) p=canvas.getTotalPages();
				}
			}
			catch(Exception ex) { LOGGER.log(Level.FINE, "Page Field : Invalid Input", ex);msg = "Page Field : Invalid Input!";}

			// If both fields fail, this field's message replaces the page message.
			try {
				s = Integer.parseInt(sectionField.getText());
				if( s<=0 ) s = 1;
				if( s>canvas.getTotalSections() ) s = canvas.getTotalSections();
			}
			catch(Exception ex) {LOGGER.log(Level.FINE, "Section Field : Invalid Input", ex);msg = "Section Field : Invalid Input!";}
			if( msg==null ) {
				if( !canvas.reportInfo.isSelectedPageReady(p,s) ) {
					msg = "The page that you requested is currently unavailable.  Please wait a few second and try again.";
				}
			}
			if( msg!=null ) {
				// Returning here keeps the dialog open for a corrected entry.
				CMessageDialog.showWarning(this, true, msg);
				return;
			}
			canvas.setPage(p);
			canvas.setSection(s);
			canvas.repaint();
		}
		// Reached for Cancel and after an OK that succeeds.
		setVisible(false);
		dispose();
	}

}
