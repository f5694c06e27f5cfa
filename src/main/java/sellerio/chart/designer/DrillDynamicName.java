/*
 * Asks for the drill-down template a chart should use and stores the choice in the owning
 * ChartMain through setDrillDownName. The text field is enabled only while Use Template is ticked;
 * a null incoming name puts the prompt text in the field and starts the box unticked. Browse fills
 * the field from a file chooser. OK either stores an empty name, meaning no template, or checks
 * that the template file exists before storing the typed name. Callers read isCancelled after the
 * modal dialog returns.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
* DrillDynamicName
**/
public class DrillDynamicName extends QbDialog {

  ChartMain 	chartMain;
  String 	baseName;
  /**
   * Shown as placeholder text when no base name is given; a field that starts with exactly this
   * text starts with Use Template unticked.
   */
  final String	comment = LanguageEncoder.getText("Enter template name which apply to drill-down chart");

  JPanel bp;
  JPanel optionPanel;
  JPanel namePanel;
  JPanel buttonPanel;
  JFileChooser fDialog = null;	//for Load Balancer
  BrowseDialog bDialog = null;

  JButton browseButton;
  JButton okButton;
  JButton cancelButton;
  JTextField tf;     // filename
  Dimension screensize;
  JCheckBox useTemplate;

  /**
   * Set by Cancel and by window closing; OK never sets it, so a caller sees false after any OK
   * that closes the dialog.
   */
  boolean isCancelled = false;

  /**
  * DrillDynamicName
  * @param frame the owning ChartMain
  * @param title the title of this dialog
  * @param baseName the initial template name
  */
  public DrillDynamicName(ChartMain frame, String title, String baseName){

    super( frame, title, true);

    chartMain = frame;

    this.baseName = baseName;
    init();

    screensize = getToolkit().getScreenSize();
    Dimension dim = getPreferredSize();
    // Centres the dialog on screen at its preferred size.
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

    bp = new BorderPanel();
    bp.setLayout( new BorderLayout());

    optionPanel = new JPanel();
    namePanel = new JPanel();
    buttonPanel = new JPanel();

    optionPanel.setLayout( new FlowLayout( FlowLayout.LEFT ) );
    namePanel.setLayout( new FlowLayout( FlowLayout.CENTER ) );
    buttonPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );

    // Browse, done, cancel button
    browseButton = new JButton(LanguageEncoder.getText("Browse..."));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));

    browseButton.addActionListener( this );
    okButton.addActionListener( this );
    cancelButton.addActionListener( this );

    if ( baseName == null )
	baseName = comment;

   tf = new JTextField( baseName, 20 );
   useTemplate = new JCheckBox(LanguageEncoder.getText("Use Template"), !baseName.equals( comment ));
   useTemplate.addItemListener(this);
   tf.setEnabled( useTemplate.isSelected() );

   optionPanel.add( new JLabel("") );
   optionPanel.add( useTemplate );
   namePanel.add( new JLabel("Name") );
   namePanel.add( tf );
   buttonPanel.add( browseButton );
   buttonPanel.add( okButton );
   buttonPanel.add( cancelButton );

   bp.add( "Center", namePanel );
   bp.add( "South", optionPanel );
   
   JPanel cop = (JPanel)getContentPane();
   cop.setLayout(new BorderLayout());
   cop.add("Center", bp );
   cop.add("South", buttonPanel);
   pack();

  }

  /**
  * getChartMain
  */
  public ChartMain getChartMain(){
    return chartMain;
  }

  /**
  * itemStateChanged
  */
  public void itemStateChanged(ItemEvent e) {
	tf.setEnabled( useTemplate.isSelected() );
  }

   /**
   * loadFile
   */
   private String loadFile() {
	// In load-balancer mode without a server a JFileChooser is used; otherwise a BrowseDialog is
	// used. Each is created once and reused, limits choices to TPL, PAC and CHT files, and stores
	// the last directory in ChartMain's browse directories. The chooser branch returns null when
	// no file is selected.
	if( !ServerMessage.useServer &&  ServerMessage.isLoadBalancer ) {
		//create a Swing file chooser
		if( fDialog==null ){
			fDialog = new JFileChooser();
			ExtensionFilter fileFilter = new ExtensionFilter(new String[]{"TPL", "PAC", "CHT"});
			fDialog.setFileFilter (fileFilter);
		}
		fDialog.setCurrentDirectory (new File( chartMain.getBrowseDirectories().getChartTemplatesDirectory() ));
		fDialog.showDialog(this, null);
		if( fDialog.getSelectedFile()==null )
			return null;
		else{
	    		chartMain.getBrowseDirectories().setChartTemplatesDirectory( fDialog.getCurrentDirectory().getAbsolutePath());
	    		return fDialog.getSelectedFile().getAbsolutePath();
		}
	}
	else{
		if ( bDialog == null ) {
			String [] ext = { "TPL", "PAC", "CHT" };
			bDialog = BrowseDialog.create( chartMain, chartMain.getBrowseDirectories().getChartTemplatesDirectory(), ext );
		}

		bDialog.setVisible(true);
		chartMain.getBrowseDirectories().setChartTemplatesDirectory( bDialog.getCurrentDirectory());
		// Whatever BrowseDialog returns is passed on; actionPerformed ignores null and empty
		// results.
		return bDialog.getSelectedFile();
	}
   }

   public boolean isCancelled(){
   	return isCancelled;
   }

   /**
   * windowClosing
   */
   public void windowClosing( WindowEvent e )
   {
     // Closing from the window frame counts as cancelling.
     isCancelled = true;
   }

   /**
  * actionPerformed
  */
  public void actionPerformed(ActionEvent e){

    Object target = e.getSource();
    String baseTemplate = null;
    String filename = null;

    if (target == cancelButton){
	isCancelled = true;
	dispose();
	return;
    }
    else if (target == browseButton){
	String fileText = loadFile();

	// A chosen file ticks Use Template and replaces the field's text; an empty or aborted choice
	// leaves the dialog as it was.
	if( fileText != null && !fileText.equals("") ){
	    tf.setEnabled( true );
	    useTemplate.setSelected( true );
	    tf.setText( fileText );
	}
	return;
    }
    else if (target == okButton){

	// With Use Template unticked the field is disabled. An empty name is stored to mean no
	// template, and isCancelled stays false.
	if ( !tf.isEnabled() ){
	    this.setVisible(false);
            sellerio.chart.designer.ChartMain drillDownChartMain = 	chartMain;
	    drillDownChartMain.setDrillDownName( "" );
            return;
	}

	    baseTemplate = tf.getText();

		// An empty field keeps the dialog open without storing anything.
		if ( baseTemplate == null || baseTemplate.equals("") ) return;

		filename = baseTemplate;
	// The existence check uses the name with .tpl appended (for example sales becomes sales.tpl),
	// but the stored name is the text as typed. A missing file shows a warning and keeps the
	// dialog open.
	if ( !filename.endsWith(".tpl") )
		filename += ".tpl";

	    if ( !OverWriteDialog.findFile( filename )){
                new MessageDialog( QbDialog.findFrame(chartMain), LanguageEncoder.getText("Warning")).show( filename + " " + LanguageEncoder.getText("not found\nPlease try other template file") );
                return;
            }

            this.setVisible(false);
            sellerio.chart.designer.ChartMain drillDownChartMain = 	chartMain;
            drillDownChartMain.setDrillDownName( baseTemplate );

    }

  }

}
