/*
 * Asks for a drill-down name, warns that saving under it may affect other charts, and then stores
 * it in the owning ChartMain, optionally opening the drill-down wizard. Pressing Enter while the
 * OK button has focus acts as a click on it.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
* DrillNameDialog
**/
public class DrillNameDialog extends QbDialog implements KeyListener {

  ChartMain 	chartMain;
  String 	baseName;

  JPanel namePanel;
  JPanel buttonPanel;
  JButton okButton;
  JButton cancelButton;
  JTextField tf;     // filename
  Dimension screensize;
  /**
   * When true, OK also calls displayDrillDown after storing the name; the three-argument
   * constructor passes true.
   */
  boolean	displayWizardOnDone;
  
  /**
   * Create a drillname dialog
   * @param 	frame sellerio.chart.designer.ChartMain instance
   * @param 	title name
   * @param 	baseName
  */
  public DrillNameDialog(ChartMain frame, String title, String baseName){
  	this( frame, title, baseName, true);
  }
  
  /**
  * DrillNameDialog
  * @param 	frame sellerio.chart.designer.ChartMain instance
  * @param	title name
  * @param	baseName
  * @param 	displayWizardOnDone	Display wizard after done
  */
  public DrillNameDialog(ChartMain frame, String title, String baseName, boolean displayWizardOnDone){

    super( frame, title, true);

    chartMain = frame;

    this.baseName = baseName;
    this.displayWizardOnDone = displayWizardOnDone;
    init();

    screensize = getToolkit().getScreenSize();
    Dimension dim = getPreferredSize();
    setBounds( (screensize.width - dim.width)/2,
               (screensize.height - dim.height)/2,
               getPreferredSize().width,
               getPreferredSize().height);
  }

  /**
  * init
  */
  private void init(){

    setBackground(Color.lightGray);

    namePanel = new BorderPanel();
    buttonPanel = new JPanel();

    namePanel.setLayout( new FlowLayout( FlowLayout.CENTER ) );
    buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );

    // OK, cancel button
    okButton = new JButton(LanguageEncoder.getText("OK"));
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));

    okButton.addActionListener( this );
    okButton.addKeyListener( this );
    cancelButton.addActionListener( this );

    // A null base name starts the field empty.
    if ( baseName == null )
	baseName = "";

    tf = new JTextField( baseName, 20 );

    namePanel.add( new JLabel(LanguageEncoder.getText("drill-down name")) );
    namePanel.add( tf );
    buttonPanel.add( okButton );
    buttonPanel.add( cancelButton );

    JPanel cop = (JPanel)getContentPane();
    cop.setLayout(new BorderLayout());
    cop.add("Center", namePanel );
    cop.add("South", buttonPanel);
    pack();

  }

  /**
  * actionPerformed
  */
  public void actionPerformed(ActionEvent e){

    Object target = e.getSource();
    String baseTemplate = null;
    String filename = null;
    sellerio.chart.designer.ChartMain drillDownChartMain = null;

    if (target == cancelButton){
        // Cancel clears the time-chart flag before closing.
        if ( chartMain.chartPanel.chart.isTimeChart() ){
    	    chartMain.chartPanel.chart.setTimeChart( false );
	}
	dispose();
	return;
    }
    else if (target == okButton){

	    baseTemplate = tf.getText();

		// An empty name keeps the dialog open.
		if ( baseTemplate == null || baseTemplate.equals("") )
			return;

            // Without a colon the name is placed under the chart's drillTemplatePath; with one it
            // is used as given. Either way 0.tpl is appended, so sales becomes drillTemplatePath
            // followed by sales0.tpl.
            int index = baseTemplate.indexOf(':');
	    if ( index < 0 )
		filename = chartMain.chart.drillTemplatePath + baseTemplate + "0.tpl";
	    else
		filename = baseTemplate + "0.tpl";

	    String message = LanguageEncoder.getText("modifying") + " " + baseTemplate + " " + LanguageEncoder.getText("may affect some other charts!\n Continue?");

    	    // If the user declines the warning, the dialog stays open and nothing is stored.
    	    if ( !OverWriteDialog.continueSave( chartMain, filename, message)){
    		//Cancel
                return;
            }

            this.setVisible(false);
            drillDownChartMain = 	chartMain;
            // The name is stored without the path or the 0.tpl suffix.
            drillDownChartMain.setDrillDownName( baseTemplate );

        if ( displayWizardOnDone )
            drillDownChartMain.displayDrillDown();

    }

  }


  public void keyReleased(KeyEvent e){}
  public void keyTyped(KeyEvent e){}
  public void keyPressed(KeyEvent e){
  	// Enter on the focused OK button runs the same code as a click.
  	if ( e.getKeyCode() == KeyEvent.VK_ENTER )
  		okButton.doClick();
  }

}
