/*
 * Dialog that reads a zoom percentage from the user and applies it to a ReportCanvas. The
 * constructor stores the canvas before building the fields, because the text field starts with the
 * canvas's current zoom factor. On OK, the entered value is parsed and clamped, then written to
 * the canvas and its toolbar. Bad input keeps the dialog open. Cancel, or an accepted value, hides
 * and disposes it.
 */
package sellerio.reportdesigner.PageViewer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.reportdesigner.ReportViewer.CButton;
import sellerio.reportdesigner.ReportViewer.CDialog;
import sellerio.reportdesigner.ReportViewer.CLabel;
import sellerio.reportdesigner.ReportViewer.CMessageDialog;
import sellerio.reportdesigner.ReportViewer.CPanel;
import sellerio.reportdesigner.ReportViewer.CTextField;

public class ZoomDialog extends CDialog implements ActionListener
{
    private static final Logger LOGGER = 
         Logger.getLogger(ZoomDialog.class.getName());        
    
    CTextField zoomField;
    CButton okButton;
    CButton cancelButton;
    ReportCanvas canvas;

    public ZoomDialog(Object frame, ReportCanvas canvas) {
        super(frame, "Zoom ...", true);
        // Must come before init(), which reads canvas.getZoomFactor(); with the order reversed,
        // init would hit a null canvas.
        this.canvas = canvas;
        init();
        setPosition();
    }

    private void setPosition(){
        pack();		
        setLocationRelativeTo(getParent());	
    }

    private void init() {
        setBackground(Color.lightGray);
        CPanel textPanel = new CPanel();
        textPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        textPanel.add(new CLabel(" Zoom Factor (%) "));
        textPanel.add(zoomField = new CTextField(canvas.getZoomFactor()+"",3));
        okButton = new CButton("OK");
        okButton.addActionListener(this);
        cancelButton = new CButton("Cancel");
        cancelButton.addActionListener(this);
        CPanel buttonPanel = new CPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add("Center", textPanel);
        add("South", buttonPanel);
        pack(); 
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
             String msg= null;
             try {
                 int zoomFac = Integer.parseInt(zoomField.getText());
                 // Non-positive values fall back to 100 and values above 200 are capped, so 0
                 // becomes 100, 250 becomes 200, and 150 stays 150.
                 if(zoomFac <= 0) zoomFac=100;
                 if(zoomFac > 200) zoomFac=200;
                 canvas.setZoomFactor(zoomFac);
                 // Clears the cached off-screen image so the next repaint draws at the new scale
                 // instead of reusing the old one.
                 canvas.resetOffScreenImage();
                 // The toolbar may be absent, so it is updated only when present.
                 if(canvas.getReportToolBar()!=null) {
                   canvas.getReportToolBar().updateZoomFactor();
                 }
            }catch(Exception ex) {
                LOGGER.log(Level.FINE,"Zoom Factor Field : Invalid Input" , ex);
                msg = "Zoom Factor Field : Invalid Input!" ;
            }
            // After a warning for non-numeric input, returning here leaves the dialog visible so
            // the user can correct the value.
            if (msg != null) {
                CMessageDialog.showWarning(this, true, msg);
                return ; 
            } else {
                canvas.repaint();
            }           
        }
        setVisible(false);
        dispose();
    }

}
