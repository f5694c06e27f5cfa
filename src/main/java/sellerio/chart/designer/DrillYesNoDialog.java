/*
 * Confirms resetting a drill-down chart. Yes closes the dialog, shows a wait title and resets the
 * drill-down in the owning ChartMain; any other button clears isOkToChange and restores the menu
 * bar.
 */
package sellerio.chart.designer;

import java.awt.event.ActionEvent;

import sellerio.common.util.internal.LanguageEncoder;

public class DrillYesNoDialog extends YesNoDialog{

    public DrillYesNoDialog(ChartMain frame, String title, String message){
	super(frame, title, message);
    }

    public void actionPerformed(ActionEvent e){
	if (e.getSource() == yes_button){
            dispose();
            chartmain.setTitle(LanguageEncoder.getText("Please wait..."));
            chartmain.resetDrillDownChart();
        }
        else{
	    chartmain.isOkToChange=false;
            chartmain.resumeMenuBar();
	    dispose();
	}
    }
}
