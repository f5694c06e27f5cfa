/*
 * Panel for entering a database connection (URL, driver, user name, password) and an SQL query,
 * with a file field and a Get button to load the query from disk. The constructor builds the form
 * and fills it through setDBInfo, and getDBInfo writes the fields back into that same DBInfoBasic
 * object. Pressing Enter in the file field or clicking Get sends names ending in .sql to
 * getSQLFromFile, which copies the file text into the SQL area; all other names go to
 * getQueryFile. getQueryFileInfo compares the current fields with queryFileInfo to decide whether
 * that object can be reused. disableComponents and enableComponents switch all the inputs
 * together.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import sellerio.chart.ReadDataFile;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.PanelAction;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LanguageEncoder;

public class DBPanel extends PanelAction {
	private final static Logger LOGGER = Logger.getLogger( DBPanel.class.getName() );
	
	public JTextField urlText;
	public JTextField nameText;
	public JTextField driverText;
	public JPasswordField pwdText;
    public UndoTextArea sqlText;
    public JTextField filenameText;
  	QueryFileInfo queryFileInfo=null;
    JButton getFileBut;
    /**
     * Stays empty until getQueryFile completes. It then holds the name as it was passed in, before
     * .qry is added.
     */
    String queryFilename="";
    /**
     * The object passed to setDBInfo; getDBInfo changes it in place rather than making a new one.
     */
    private DBInfoBasic dbInfo;

	public DBPanel(DBInfoBasic dbInfo)
	{
	  	BorderPanel bpanel=new BorderPanel("Please type in database source");
	  	bpanel.setLayout(new BorderLayout());
  		JPanel connpanel=new JPanel(new BorderLayout());
		urlText = new JTextField("", 25);
		driverText=new JTextField("",25);
		nameText = new JTextField("", 15);
		pwdText = new JPasswordField("", 15);
		
		JPanel westPanel=new JPanel(new BorderLayout());
		JPanel westPanelWest=new JPanel();
		westPanelWest.setLayout(new BoxLayout(westPanelWest,BoxLayout.Y_AXIS));
		JPanel westPanelCenter=new JPanel();
		westPanelCenter.setLayout(new BoxLayout(westPanelCenter,BoxLayout.Y_AXIS));
		
		westPanelWest.add(new JLabel("URL : "));
		westPanelCenter.add(urlText);
      
		westPanelWest.add(new JLabel("Driver : ") );
		westPanelCenter.add(driverText);
		westPanel.add("West",westPanelWest);
		westPanel.add("Center",westPanelCenter);
		connpanel.add("West",westPanel);

		JPanel centerPanel=new JPanel(new BorderLayout());
		JPanel centerPanelWest=new JPanel();
		centerPanelWest.setLayout(new BoxLayout(centerPanelWest,BoxLayout.Y_AXIS));
		JPanel centerPanelCenter=new JPanel();
		centerPanelCenter.setLayout(new BoxLayout(centerPanelCenter,BoxLayout.Y_AXIS));

		centerPanelWest.add(new JLabel("User Name : ") );
		centerPanelCenter.add( nameText );
      
		centerPanelWest.add(new JLabel("Password : ") );
		centerPanelCenter.add( pwdText );
		centerPanel.add("West",centerPanelWest);
		centerPanel.add("Center",centerPanelCenter);
		connpanel.add("Center",centerPanel);
	  
		bpanel.add("North",connpanel);
	  
		JPanel sqlpanel=new JPanel();
	    sqlpanel.setLayout(new BorderLayout());
	    sqlpanel.add("North",new JLabel("SQL Statement : "));
	    //JTextArea
	    sqlpanel.add("Center",sqlText=new UndoTextArea("",10,50));       
	    sqlText.setText("");
        JPanel filePanel=new JPanel(new BorderLayout());
        JPanel filePanela=new JPanel(new FlowLayout( java.awt.FlowLayout.LEFT ));
        filePanela.setLayout(new FlowLayout( java.awt.FlowLayout.LEFT ));
        filePanela.add(new JLabel("Read file (*.sql or *.qry):"));
      		
        JPanel filePanelb=new JPanel(new FlowLayout(FlowLayout.RIGHT));
        filePanelb.add( filenameText=new JTextField(40));
        filenameText.addActionListener(this);
        filePanelb.add(getFileBut=new JButton("Get"));
        getFileBut.addActionListener(this);
         
		filePanel.add("West", filePanela);
		filePanel.add("Center",filePanelb);       
		
		sqlpanel.add("South",filePanel);
		bpanel.add("South",sqlpanel);
			
		
		this.setLayout(new BorderLayout());
		add("Center",bpanel);
		
		urlText.requestFocus();

	  	setDBInfo( dbInfo );
	}

	/**
	 * Replaces the held object and overwrites every field, including the SQL area.
	 */
	void setDBInfo( DBInfoBasic dbInfo )
	{
		this.dbInfo = dbInfo;
    	urlText.setText(dbInfo.getURLString());
    	driverText.setText(dbInfo.getDriverName());
    	nameText.setText(dbInfo.getUserID());
    	pwdText.setText(dbInfo.getPassword());
    	sqlText.setText(dbInfo.getQuery());
	}
	/**
	 * Changes and returns the same object the caller gave to setDBInfo, so that caller sees the
	 * new values. The constructor guarantees dbInfo is set.
	 */
	DBInfoBasic getDBInfo()
	{
		dbInfo.setURLString(urlText.getText());
		dbInfo.setDriverName(driverText.getText());
		dbInfo.setUserID(nameText.getText());
		dbInfo.setPassword(  pwdText.getText() );
		dbInfo.setQuery( sqlText.getText() );
	    return dbInfo;
	}

	public String getQueryFilename(){ return queryFilename; }

	public void actionPerformed(ActionEvent e)
	{
        Object source=e.getSource();
		if(source==getFileBut || source==filenameText)
		{
			// Surrounding blanks are trimmed, so " q.sql " is treated as q.sql.
			String filename=filenameText.getText().trim();
			// Only the .sql suffix is tested, so a bare name such as orders goes to getQueryFile
			// and is read as orders.qry.
			if(filename.endsWith(".sql"))
				getSQLFromFile(filename);
			else 
			{
				getQueryFile(filename);
			}
		}
	}
	
	private void getSQLFromFile(String filename)
	{
		if( filename==null ) return;
		String file=filename.trim();
		if(file.equals(""))
				return;
		if(!file.endsWith(".sql"))
			file=file+".sql";
		try
	    {
			ReadDataFile readfile=new ReadDataFile();
			DataInputStream din=readfile.getInputStream(file);
			if(din.available()<0){
				readfile.close();
				new MessageDialog(QbDialog.findFrame(this),LanguageEncoder.getText("Error")).show("Can't read "+file+"!");
				return; 
			}
			// The buffer is sized from available() and then filled with readFully, so the whole
			// file is expected to be available at once. new String(b) decodes it with the platform
			// default charset.
			byte []b=new byte[din.available()];
         	din.readFully(b);
         	readfile.close();
         	sqlText.setText(new String(b));
         	return;
		}
		catch(Exception ex)
		{
			// Read failures are logged at SEVERE and shown to the user with the exception text,
			// and the SQL area is left unchanged.
			LOGGER.log(Level.SEVERE,"Can't read file: "+file,ex);
			new MessageDialog(QbDialog.findFrame(this),LanguageEncoder.getText("Error")).show("Can't read "+file+"!\n"+ex.toString());
		}
	}

	private void getQueryFile(String filename)
	{
		if( filename==null ) return;
		String file=filename.trim();
		if(file.equals(""))
				return;
		// Adds .qry when the name lacks it, e.g. orders becomes orders.qry.
		if(!file.endsWith(".qry"))
			file=file+".qry";
		try
	    {
			ReadDataFile readfile=new ReadDataFile();
			DataInputStream din=readfile.getInputStream(file);
			if(din.available()<0)
			{
				readfile.close();
				new MessageDialog(QbDialog.findFrame(this),LanguageEncoder.getText("Error")).show("Can't read "+file+"!");
				return; 
			}
			queryFileInfo=null;
         	readfile.close();
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Can't read file: "+file,ex);
			new MessageDialog(QbDialog.findFrame(this),LanguageEncoder.getText("Error")).show("Can't read "+file+"!\n"+ex.toString());
			return; 
		}
		 driverText.setText( queryFileInfo.getDriverName() );
	     urlText.setText( queryFileInfo.getURLString() );
		 nameText.setText( queryFileInfo.getUserID() );
		 pwdText.setText( queryFileInfo.getPassword() );

	      sqlText.setText( queryFileInfo.getQuery() );
	      queryFilename=filename;

	}
	/**
	 * Builds a DBInfoBasic from the trimmed fields, including the password. If no query file is
	 * loaded, or the values differ from the loaded one by DBInfoBasic.equals, it returns a new
	 * QueryFileInfo holding the form values. Otherwise it returns the loaded object unchanged.
	 */
	QueryFileInfo getQueryFileInfo(){
		String driver1=driverText.getText().trim();
		String url1=urlText.getText().trim();
		String userid1=nameText.getText().trim();
		String password1=pwdText.getText().trim();
		String query1=sqlText.getText().trim();
		DBInfoBasic dbInfo1=new DBInfoBasic(url1,driver1,userid1,password1,query1);
		if(queryFileInfo==null) return  new QueryFileInfo("EspressChart",6612,dbInfo1,null);
		String driver2=queryFileInfo.getDriverName();
		String url2=queryFileInfo.getURLString();
		String userid2=queryFileInfo.getUserID();
		String password2=queryFileInfo.getPassword();
		String query2=queryFileInfo.getQuery();
		DBInfoBasic dbInfo2=new DBInfoBasic(url2,driver2,userid2,password2,query2);
		if(dbInfo1.equals(dbInfo2)) return queryFileInfo;
		else 
		{
			return  new QueryFileInfo("EspressChart",6612,dbInfo1,null);
		}   
	}

   protected void disableComponents()
   {
	  setEnableState( false );
   }

	protected void enableComponents()
	{
		setEnableState( true );
	}

	/**
	 * Text inputs are made read-only rather than disabled, while the Get button is disabled.
	 */
	private void setEnableState(boolean state)
	{
		urlText.setEditable(state);
		nameText.setEditable(state);
		pwdText.setEditable(state);
		driverText.setEditable(state);
		sqlText.setEditable(state);
		filenameText.setEditable(state);
		getFileBut.setEnabled(state);
	}

}
