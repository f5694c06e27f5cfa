/*
 * Provides a dialog for editing the zoom options of a panel's chart. The constructor loads the
 * chart's preprocessing info into a ZoomOptions component and centers the dialog on the screen. OK
 * runs `performZoom`, which checks the range and then the scale, writes the options back into the
 * chart and reloads the panel through `do_Reload`. Cancel drops the newest entry of the panel's
 * zoom history and hides the dialog.
 */
package sellerio.chartviewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import sellerio.chart.Chart;
import sellerio.chart.GraphicsTable;
import sellerio.chart.PreprocInfo;

public class ZoomFrame extends OurFrame implements ActionListener {
  public ZoomOptions zoomOpts = null;
  Viewer3DPanel  panel3d =null;

  public ZoomFrame( Viewer3DPanel panel3d,int categoryType ) {
    super("Zoom Options");
	this.panel3d=panel3d;
    setBorder("Enter zoom options");
    zoomOpts = new ZoomOptions("Enter zoom options", categoryType, false);
	zoomOpts.extractPreprocInfo(panel3d.chart);
    zoomOpts.addActionListener(this);
    add("Center", zoomOpts );
    setBackground(Color.lightGray);
    pack();
    Dimension screensize=getToolkit().getScreenSize();
    Dimension dim=getPreferredSize(); 
    // Centers the dialog; for example a 1024x768 screen and a 300x200 dialog give x=362 and y=284.
    int x=(screensize.width - dim.width)/2;
    int y=(screensize.height - dim.height)/2;         
    setBounds(x,y,dim.width,dim.height);
    setSize(dim);
	}

  public ZoomOptions getZoomOptions(){
  	return( zoomOpts );
  	}

  public void performZoom(){
	performZoom(false);
	}

  public void performZoom( boolean performDynamicZooming ){
  	Chart chart = panel3d.chart;
    GraphicsTable.recoverTableSize(chart);
    GraphicsTable.recoverTableSize(panel3d.chart);	
    PreprocInfo tsInfo = chart.getPreprocInfo();

   // The range is checked before the scale; an invalid range returns with the dialog still open.
   if ( ! zoomOpts.isValidRange() ){
		String msg = "Invalid Zoom Range\n";
		msg += "Lower Bound must be before Upper Bound.\n";
		msg += "Please correct and try again.";
                OurMessageDialog.showError( this, true, msg);
		return;
		}

  	// Only a valid scale hides the dialog and reloads. Otherwise the allowed lower and upper
  	// scales from the chart's preprocessing info are reported and the dialog stays open.
  	if ( zoomOpts.isValidScale(chart) ){
  		setVisible(false);
		zoomOpts.fillPreprocInfo(chart, performDynamicZooming );
		panel3d.do_Reload();
  		}
  	else {
    	String msg = "Invalid Scale: \n";
    	msg += "Minimum allowable scale: \n\t";
    	msg += zoomOpts.getStringScale(tsInfo.lInterval, tsInfo.lUnit) + "  \n ";
    	msg += "Maximum allowable scale: \n\t";
    	msg += zoomOpts.getStringScale(tsInfo.uInterval, tsInfo.uUnit) + "  \n ";					
                OurMessageDialog.showError( this, true, msg);
  		}
  	}
  
  public void actionPerformed( ActionEvent e ){
     Object target = e.getSource();
     if (target == zoomOpts.cancelButton){
     	// `lastElement` throws if the history is empty, so cancelling relies on at least one entry
     	// being present.
     	panel3d.zoomHistVector.removeElement(panel3d.zoomHistVector.lastElement());
       	setVisible( false );
        }
     else if (target == zoomOpts.okButton){
       	performZoom();
	}
   }
}
