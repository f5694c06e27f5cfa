/*
 * Modal dialog that asks for a page, and also a section when the report has more than one, then
 * moves the canvas there. Both fields start at the canvas's current position, and OK parses them,
 * clamps each into range, applies both and repaints.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GoToDialog extends CDialog implements ActionListener {

    CTextField pageField;
    CTextField sectionField;
    CButton  okButton,cancelButton;
    ReportCanvas canvas;

    public GoToDialog(Object frame,ReportCanvas canvas) {
       super(frame,"Go To ...",true);
       this.canvas = canvas;
       init();
       setPosition();
    }

    void setPosition() {
      pack();
      setLocationRelativeTo(getParent());
    }

    void init() {
        setBackground(Color.lightGray);
        CPanel p1 = new CPanel();
        p1.setLayout(new FlowLayout(FlowLayout.LEFT));
        p1.add(new CLabel(" Page "));
        p1.add(pageField = new CTextField((canvas.getPage())+"",3));
     
        // Always created and filled with the current section, so actionPerformed can parse it even
        // when it is not shown.
        sectionField = new CTextField((canvas.getSection())+"",3);

     //only ask for section if the report is section based

        if(canvas.getTotalSections() > 1) {
       	 p1.add(new CLabel(" Section "));
       	 p1.add(sectionField);
	}
     

        okButton = new CButton("OK");
        okButton.addActionListener(this);
        cancelButton = new CButton("Cancel");
        cancelButton.addActionListener(this);
        CPanel p2 = new CPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p2.add(okButton);
        p2.add(cancelButton);
        add("Center",p1);
        add("South",p2);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
      if(e.getSource() == okButton) {
         int page = canvas.getPage();
         int section = canvas.getSection();
         String msg = null;
         try {
             // Out-of-range input is clamped rather than rejected: 0 or less becomes 1, and 12
             // with 10 total pages becomes 10.
             page = Integer.parseInt(pageField.getText());
	     if ( page <= 0 ) page = 1;
	     if ( page > canvas.getTotalPages()) 
		page = canvas.getTotalPages();
         } catch(Exception ex) {
             msg = "Page Field : Invalid Input!";
         }

         try {
             section = Integer.parseInt(sectionField.getText());
	     if ( section <= 0 ) section = 1;
	     if ( section > canvas.getTotalSections() ) 
		section = canvas.getTotalSections();
         } catch(Exception ex) {
             msg = "Section Field : Invalid Input!";
         }

         // Either field failing to parse shows a warning and leaves the dialog open; when both
         // fail, the section message wins because it is assigned last.
         if(msg != null) {
             CMessageDialog.showWarning(this,true,msg);
             return; 
         }
            
         canvas.setPage(page);
         canvas.setSection(section);
         canvas.repaint();
      }
      setVisible(false);
      dispose();
    }
}
