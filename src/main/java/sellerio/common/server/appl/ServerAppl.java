/*
 * Edits the server's launch script through a Swing form. The constructor runs parseFile first,
 * which reads the script and fills the plain fields: the lines kept in paths, originalCP,
 * classpathText, the is... flags and the ...Val numbers. The get...Panel builders then seed their
 * controls from those fields, so parsing must come before initUI. On Apply, rebuildFile writes the
 * kept lines back unchanged, followed by a new launch line built by rebuildClasspath and
 * rebuildCommands from the controls' current state. itemStateChanged keeps each optional spin box
 * enabled only while its check box is selected.
 */
package sellerio.common.server.appl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class ServerAppl extends JFrame implements ActionListener, ItemListener {
  JCheckBox log, showMonitor, runInBackground, enableSchedThreadLimit, enablePaging, singleTableForDistinctParamValue;
  JCheckBox enableSchedBuffer, enableRecordLimit;
  /**
   * Values parsed from the script that seed the controls; each keeps its default when the script
   * lacks the matching option. isShowMonitor starts true because rebuildCommands writes the
   * monitor option only as OFF.
   */
  boolean isLog, isShowMonitor = true, isRunInBackground, isEnableSchedThreadLimit, isEnablePaging, isSingleTableForDistinctParamValue;
  boolean isEnableSchedBuffer, isEnableRecordLimit;
  SpinBox schedThreadLimit, schedulerBuffer, pagingThreshold, pageBufferSize; 
  SpinBox maxFieldSize, totalPageBufferSize, pageCleanUpHH, pageCleanUpDD, pageCleanUpMM; 
  SpinBox recordLimit, htmlDpi, memHeapSize;
  JButton addClasspath, globalFormatBrowse, fontMappingBrowse, applyBut, closeBut;
  JTextField schedCallBackClass, listenerManagerClass, globalFormat, fontMapping, classpath;
  /**
   * Option text read from the script; an empty string means the option was absent, and
   * rebuildCommands writes nothing for an empty field.
   */
  String listenerManagerPath = "", schedCallBackPath = "", globalFormatPath = "", fontMappingPath = ""; 
  String classpathText = "";
  /**
   * Resolved against the working directory, with the extension chosen by appendExtension, e.g.
   * espressmanager.bat on Windows and espressmanager.sh elsewhere.
   */
  static String fileName = "espressmanager"+appendExtension(); 
  /**
   * pagingThresholdVal starts at -1, so paging stays disabled unless the script supplies a
   * positive threshold.
   */
  int recordLimitVal = 100000, pagingThresholdVal = -1, pageBufferSizeVal = 500, maxFieldSizeVal = 1, totalPageBufferSizeVal = 250;
  int htmlDpiVal = 96, schedThreadLimitVal = 10, schedulerBufferVal = 10;
  int pageCleanUpHHVal = 1, pageCleanUpDDVal = 0, pageCleanUpMMVal = 0; 
  /**
   * paths holds every script line before the launch line, written back verbatim. originalCP holds
   * the class path entries matched by existingCP, and additionalCP holds the rest, which are the
   * ones shown for editing.
   */
  Vector paths = new Vector(), additionalCP = new Vector(), originalCP = new Vector();
  /**
   * Name endings that mark a class path entry as built in; such entries stay out of the editable
   * field and are prepended again on save.
   */
  String[] existingCP = new String[]{
      "EspressManager.jar", 
      "xercesImpl.jar", 
      "xml-apis.jar", 
      "ExportLib.jar",
      "qblicense.jar", 
      "."};
  /**
   * cpSep becomes ':' when the parsed class path does not split on ';', and on write it also picks
   * the batch-style launch line. javaExec is everything before " -Xmx" on the launch line.
   */
  String cpSep = ";", javaExec = "";
  int memHeapSizeVal = 64;
  
	/**
	 * The text table loads only when both -file: and -enc: are given; a load failure just prints
	 * its message and the form still opens.
	 */
	public static void main(String args[]) {
	  if(args != null && args.length > 0) {
	    String filename = null, enc = null;
	    for(String arg : args) {
	      if(arg.startsWith("-file:"))
	        filename = arg.substring(6);
	      else if(arg.startsWith("-enc:"))
          enc = arg.substring(5);
	    }
	    if(filename != null && enc != null) {
	      ServerMessage.useServer = false;
	      try {
	        LanguageEncoder.load(filename, enc);
	      } catch(Exception e) {
	        System.out.println(e.getMessage());
	      }
	    }
	  }
		new ServerAppl();
	}
 
  /**
   * Matches "windows" in os.name without regard to case, giving ".bat" there and ".sh" on every
   * other OS.
   */
  public static String appendExtension() {
    String extension = ".";
    
    // check OS to determine which batch file to call
    String OS = System.getProperty("os.name");
    if (OS.toLowerCase().indexOf("windows") > -1)
      extension += "bat";
    else
      extension += "sh";

    return extension;
  }

 	/**
 	 * The window is built and shown only when parseFile succeeds; otherwise the stack trace is
 	 * printed and no frame appears.
 	 */
 	public ServerAppl() {
 		if(parseFile()) {
 		  initUI(); 
 	    setPosition();
 			setVisible(true);
 		}
 	}

 	void initUI() {
		setTitle(LanguageEncoder.getText("EspressManager Config"));
 		JPanel contentPane = (JPanel)getContentPane();
 		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
 		JPanel p1 = new JPanel();
 		p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
 		p1.add(getBasicPanel());
 		p1.add(getRecordFilePanel());
 		p1.add(getJVMPanel());
 			JPanel p2 = new JPanel();
 			p2.setLayout(new GridLayout(2, 1));
 			p2.add(getOthersPanel());
 			p2.add(getSchedulerPanel());
 		JPanel p4 = new JPanel();
		p4.setLayout(new BorderLayout());
 		p4.add("Center", p2);
 		p4.add("South", getDefaultReportSettingPanel());
 		JPanel p3 = new JPanel();
 		p3.setLayout(new BorderLayout());
 		p3.add("Center", p1);
 		p3.add("East", p4);
 		contentPane.add(p3);
 		contentPane.add(getButtonPanel());
 		// Passing null works because itemStateChanged ignores its event. This call must follow the
 		// panel builders, since it reads the check boxes and spin boxes they create.
 		itemStateChanged(null);
 	}
 	
 	private BufferedReader getInputReader(String fileName)
		throws IOException
	{
		return new BufferedReader(new FileReader(fileName));
	}
 	
 	/**
 	 * Sorts each parsed entry into originalCP or additionalCP, keeping the file order within each
 	 * list, then rebuilds classpathText from the additional entries only.
 	 */
 	void parseClasspath(String[] argv) {
 	  for(String element : argv) {
      if(isClasspathExisted(element))
        originalCP.add(element);
      else
        additionalCP.add(element);
    }
    // Joins with the file's own separator, e.g. [a.jar, b.jar] with ';' gives "a.jar;b.jar"; with
    // no additional entries classpathText stays empty.
    for(int i = 0; i < additionalCP.size(); i++) {
      if(i == 0)
        classpathText = additionalCP.elementAt(i).toString();
      else
        classpathText += cpSep+additionalCP.elementAt(i).toString();
    }
 	}
 	
 	/**
 	 * Tests whether the lowercased entry ends with one of the existingCP names, so a path prefix
 	 * before the jar name doesn't matter.
 	 */
 	boolean isClasspathExisted(String cp) {
 	  for(String element : existingCP) {
      if(cp.toLowerCase().endsWith(element))
        return true;
    }
 	  return false;
 	}
 	
 	/**
 	 * Each token is matched by its prefix, and the substring offsets equal the prefix lengths. A
 	 * token that fails to parse, through a bad number or a too-short value, is reported and
 	 * skipped, so the field keeps its default while later tokens are still read.
 	 */
 	void parseCommands(String[] argv) {
 	  for(String element : argv) {
      try{
        if(element.equals("-log"))
          isLog = true;
        else if(element.startsWith("-SchedulerCallBackClass:"))
          schedCallBackPath = element.substring(24);
        else if(element.startsWith("-PageCleanUpTime:")) {
          // The value is six digits in day, hour, minute order: "010230" gives 1 day, 2 hours and
          // 30 minutes.
          String str = element.substring(17);
          pageCleanUpDDVal = Integer.valueOf(str.substring(0, 2));
          pageCleanUpHHVal = Integer.valueOf(str.substring(2, 4));
          pageCleanUpMMVal = Integer.valueOf(str.substring(4, 6));
        } else if(element.startsWith("-monitor:")) {
          String str = element.substring(9).trim();
          if(str.equals("ON"))
            isShowMonitor = true;
          else if(str.equals("OFF"))
            isShowMonitor = false;
        } else if(element.startsWith("-recordLimit:")) {
          // Zero or a negative limit leaves the record limit check box off, though the number is
          // still shown.
          recordLimitVal = Integer.valueOf(element.substring(13));
          isEnableRecordLimit = recordLimitVal > 0;
        } else if(element.startsWith("-PagingThreshold:")) {
          pagingThresholdVal = Integer.valueOf(element.substring(17));
          isEnablePaging = pagingThresholdVal > 0;
        } else if(element.startsWith("-PageBufferSize:"))
          pageBufferSizeVal = Integer.valueOf(element.substring(16));
        else if(element.startsWith("-MaxFieldSize:"))
          maxFieldSizeVal = Integer.valueOf(element.substring(14));
        else if(element.startsWith("-TotalPageBufferSize:"))
          totalPageBufferSizeVal = Integer.valueOf(element.substring(21));
        else if(element.startsWith("-runInBackground:")) {
          String str = element.substring(17).trim();
          if(str.equals("ON"))
            isRunInBackground = true;
          else if(str.equals("OFF"))
            isRunInBackground = false;
        } else if(element.startsWith("-globalFormat:"))
          globalFormatPath = element.substring(14, element.length()).replaceAll("\"", "");
        else if(element.startsWith("-fontMapping:"))
          fontMappingPath = element.substring(13, element.length()).replaceAll("\"", "");
        else if(element.startsWith("-htmlDpi:"))
          htmlDpiVal = Integer.parseInt(element.substring(9, element.length()));
        else if(element.startsWith("-ListenerManagerClass:"))
          listenerManagerPath = element.substring(22);
        else if(element.startsWith("-schedulerThreadLimit:")) {
          // As with the record limit, the check box is on only for a positive parsed value.
          schedThreadLimitVal = Integer.parseInt(element.substring(22));
          isEnableSchedThreadLimit = schedThreadLimitVal > 0; 
        } else if(element.startsWith("-schedulerBuffer:")) {
          schedulerBufferVal = Integer.parseInt(element.substring(17));
          isEnableSchedBuffer = schedulerBufferVal > 0; 
        } else if(element.equals("-singleTableForDistinctParamValue"))
          isSingleTableForDistinctParamValue = true;
      } catch(Exception ex) {
        System.out.println("Cannot parse - "+element);
      }
    }
 	}
 	
 	/**
 	 * Returns false on any exception, which stops the constructor from building the window.
 	 */
 	boolean parseFile() {
 		try {
 	    BufferedReader reader = getInputReader(fileName);
 	    // Lines are copied into paths until the first one containing "-classpath ". If the file
 	    // ends first, readLine returns null and trim throws, so the method returns false.
 	    String cmd = reader.readLine().trim(); 
 		  int strIndex = -1;
 		  while((strIndex = cmd.indexOf("-classpath ")) == -1) {
 			  paths.add(cmd);
 			  cmd = reader.readLine().trim();
 			}
 			reader.close();
 			
		  // The launch line must name the server class after the class path, since this index ends
		  // the class path substring.
		  int endIndex = cmd.indexOf(" sellerio.common");
 			System.out.println("START INDEX = "+strIndex);
 			System.out.println("END INDEX = "+endIndex);
 			
 		  // Skips the 11 characters of "-classpath " and stops before " sellerio.common", then
 		  // strips quotes, so the quoted classpath becomes a bare list of entries.
 		  String cp = cmd.substring(strIndex+11, endIndex).replaceAll("\"", "");
 		  
 			System.out.println("CLASSPATH = '"+cp+"'");
 		  String[] cps = cp.split(";");
 		  // A Windows list such as "a.jar;b.jar" splits in two and keeps ';'. A single piece
 		  // triggers a retry on ':', so "a.jar:b.jar" sets cpSep to ':'.
 		  if(cps == null || cps.length <= 1) {
 		    cps = cp.split(":");
 		    cpSep = ":";
 		  }
 		 	endIndex = cmd.indexOf(" -Xmx");
 		 	javaExec = cmd.substring(0, endIndex);
 		 	// Takes the text from after " -Xmx" up to two characters before "-classpath", which
 		 	// drops the unit letter and a space: "java -Xmx64M -classpath ..." yields 64.
 		 	memHeapSizeVal = Integer.valueOf(cmd.substring(endIndex + 5, strIndex - 2));
 			parseClasspath(cps);
 			strIndex = cmd.indexOf("server.Server");
 			// Skips "server.Server" (13 characters) so only the server options, if any, remain to
 			// be split on whitespace outside quotes; the empty pieces match no option.
 			cmd = cmd.substring(strIndex + 13);
 			
 			System.out.println("CMD = '"+cmd+"'");
 			// The regex splits only on whitespace followed by an even number of quotes up to the
 			// end, so quoted paths with spaces stay whole: a quoted format path followed by -log
 			// splits into those two tokens.
 			parseCommands(cmd.split("\\s(?=([^\"]*\"[^\"]*\")*[^\"]*$)"));
 			
 			return true;
 		} catch(Exception ex) {
 		  ex.printStackTrace();
 			return false;
 		}
 	}
 	
 	/**
 	 * Walks originalCP backwards while prepending, so the entries keep their file order ahead of
 	 * the field text. [a, b] with text "x" gives "b;x" and then "a;b;x", and an empty field leaves
 	 * "a;b;".
 	 */
 	String rebuildClasspath() {
 		String val = classpath.getText();
 		for(int i = originalCP.size() - 1; i >= 0; i--) {
 		  val = originalCP.elementAt(i).toString()+cpSep+val;
 		}
 		return val;
 	}
 	
 	/**
 	 * Emits an option only when its control differs from what the server would assume without it,
 	 * and each option is preceded by a space so the result appends directly after the class name.
 	 */
 	String rebuildCommands() {
 		String val = "", tmp;
 		if(log.isSelected())
 			val += " -log";
    tmp = schedCallBackClass.getText();
    if(tmp != null && !tmp.equals(""))
      val += " -SchedulerCallBackClass:"+tmp;
    // Zero-pads minutes, then hours, then days to two digits each: 1 day, 2 hours and 5 minutes
    // become "05", "205", "0205", "10205" and finally "010205".
    String strDHM = pageCleanUpMM.getValue() + "";
    if(strDHM.length() == 1) strDHM = "0" + strDHM; 
    strDHM = pageCleanUpHH.getValue() + strDHM;
    if(strDHM.length() == 3) strDHM = "0" + strDHM;
    strDHM = pageCleanUpDD.getValue() + strDHM;
    if(strDHM.length() == 5) strDHM = "0" + strDHM;
    // "000100" is the 0 day, 1 hour, 0 minute default, so that value is left out.
    if(!strDHM.equals("000100"))
      val += " -PageCleanUpTime:" + strDHM;
 		if(!showMonitor.isSelected()) 
 			val += " -monitor:OFF";
 		if(enableRecordLimit.isSelected()) 
 		  val += " -recordLimit:" + recordLimit.getValue(); 
 		// All four paging sizes are written only together with the check box, so unchecking it
 		// drops them from the script.
 		if(enablePaging.isSelected()) {
 			val += " -PagingThreshold:"+pagingThreshold.getValue();
     	val += " -PageBufferSize:"+pageBufferSize.getValue();
     	val += " -MaxFieldSize:"+maxFieldSize.getValue();
     	val += " -TotalPageBufferSize:"+totalPageBufferSize.getValue();
 		}
 		if(runInBackground.isSelected()) 
 			val += " -runInBackground:ON";
    tmp = globalFormat.getText();
    // Paths are wrapped in quotes so that the split in parseFile keeps them whole when they
    // contain spaces.
    if(tmp != null && !tmp.equals(""))
      val += " -globalFormat:\"" + tmp + "\"";
    tmp = fontMapping.getText();
    if(tmp != null && !tmp.equals(""))
      val += " -fontMapping:\"" + tmp + "\"";
    // 96 matches htmlDpiVal's default, so the option appears only for other values.
    if(htmlDpi.getValue() != 96) 
      val += " -htmlDpi:" + htmlDpi.getValue();
    tmp = listenerManagerClass.getText();
    if(tmp != null && !tmp.equals(""))
      val += " -ListenerManagerClass:" + tmp;
    if(enableSchedThreadLimit.isSelected())
      val += " -schedulerThreadLimit:" + schedThreadLimit.getValue();
    if(enableSchedBuffer.isSelected())
      val += " -schedulerBuffer:" + schedulerBuffer.getValue();
    if(singleTableForDistinctParamValue.isSelected())
      val += " -singleTableForDistinctParamValue";
		return val;
 	}
 	
 	/**
 	 * Truncates and rewrites the whole file, first the kept lines, each ending in a newline, and
 	 * then one launch line with no trailing newline. Errors are printed and the write is
 	 * abandoned.
 	 */
 	void rebuildFile() {
 	  try {
 	    FileWriter dout = new FileWriter(fileName);
 	    String tmp;
 		  for(int i = 0; i < paths.size(); i++) {
 		    tmp = paths.elementAt(i).toString()+"\n";
 		    dout.write(tmp, 0, tmp.length());
 		  }
 		  String stat = "";
 			String newClasspath = rebuildClasspath(); 
 			String newCommands = rebuildCommands();
 		  // The ';' separator implies a batch file, so %1 to %9 are appended to forward up to nine
 		  // arguments given to the script.
 		  if(cpSep.equals(";"))
 		    stat = javaExec + " -Xmx"+memHeapSize.getValue()+"M -classpath \"" + newClasspath + "\" sellerio.common.server.Server " + newCommands + " %1 %2 %3 %4 %5 %6 %7 %8 %9";
 		  else
 		    stat = javaExec + " -Xmx"+memHeapSize.getValue()+"M -classpath \"" + newClasspath + "\" sellerio.common.server.Server " + newCommands;
 			dout.write(stat, 0, stat.length());
 			dout.close();
 	  } catch(Exception ex) {
 	    ex.printStackTrace();
 	  }
 	}
 	
 	void setPosition() {
 		pack();
    Dimension screenSize = getToolkit().getScreenSize();
    Dimension dim = getPreferredSize();
     // Caps the width at three quarters of the screen, e.g. 1440 on a 1920-pixel display, while
     // keeping the packed height.
     if(dim.width >= screenSize.width * 3/4) dim.width = screenSize.width * 3/4;
 		setSize(dim);
 		setLocationRelativeTo(getParent());
 	}
 	
 	JPanel getButtonPanel() {
		JPanel p11 = new JPanel();
		p11.setLayout(new GridLayout(1, 2));
		p11.add(applyBut = new JButton(LanguageEncoder.getText("Apply")));
		p11.add(closeBut = new JButton(LanguageEncoder.getText("Close")));
		applyBut.addActionListener(this);
		closeBut.addActionListener(this);
		return p11;
  }
	
	JPanel getBasicPanel() {
		JPanel main = new JPanel();
		main.setBorder(new TitledBorder(LanguageEncoder.getText("Basic Options")));
		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));
		p1.add(log = new JCheckBox(LanguageEncoder.getText("Log"), isLog));
 		JPanel p2 = new JPanel();
 		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
 		p2.add(showMonitor = new JCheckBox(LanguageEncoder.getText("Show Monitor"), isShowMonitor));
 		JPanel p3 = new JPanel();
 		p3.setLayout(new FlowLayout(FlowLayout.LEFT));
 		p3.add(runInBackground = new JCheckBox(LanguageEncoder.getText("Run In Background"), isRunInBackground));
 			JPanel p5 = new JPanel();
 			p5.setLayout(new FlowLayout(FlowLayout.LEFT));
 			p5.add(new JLabel(LanguageEncoder.getText("Additional Classpath :")));
 			JPanel p6 = new JPanel();
 			p6.setLayout(new BorderLayout());
 			p6.add("Center", classpath = new JTextField(classpathText));
 			p6.add("East", addClasspath = new JButton(LanguageEncoder.getText("Insert")));
 			addClasspath.addActionListener(this);
 		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
 		main.add(p1);
 		main.add(p2);
 		main.add(p3);
 		main.add(p5);
 		main.add(p6);
 		return main;
	}
	
	JPanel getJVMPanel() {
		JPanel main = new JPanel();
		main.setBorder(new TitledBorder(LanguageEncoder.getText("JVM Options")));
		main.setLayout(new FlowLayout(FlowLayout.LEFT));
		main.add(new JLabel(LanguageEncoder.getText("Memory Heap Size :")));
		// The heap size is written back in megabytes as -Xmx followed by the value and M.
		main.add(memHeapSize = new SpinBox(1, 9999, 1, 4));
		memHeapSize.setValue(memHeapSizeVal);
		return main;
	}
	
	JPanel getOthersPanel() {
		JPanel main = new JPanel();
		main.setBorder(new TitledBorder(LanguageEncoder.getText("Other Options")));
 		JPanel p11 = new JPanel();
 		p11.setLayout(new GridLayout(2, 1));
 		// A change to this check box fires itemStateChanged, which enables or disables the
 		// recordLimit spin box.
 		p11.add(enableRecordLimit = new JCheckBox(LanguageEncoder.getText("Record Limit :"), isEnableRecordLimit ));
 		enableRecordLimit.addItemListener(this);
 		p11.add(new JLabel(LanguageEncoder.getText("HTML DPI :")));
 		JPanel p12 = new JPanel();
 		p12.setLayout(new GridLayout(2, 1));
 		p12.add(recordLimit = new SpinBox(1, 9999999, 1, 7));
 		recordLimit.setValue(recordLimitVal);
 		p12.add(htmlDpi = new SpinBox(1, 999, 1, 3));
 		htmlDpi.setValue(htmlDpiVal);
 		JPanel p1 = new JPanel();
 		p1.setLayout(new GridLayout(1, 2));
 		p1.add(p11);
 		p1.add(p12);
 		JPanel p2 = new JPanel();
 		p2.setLayout(new FlowLayout(FlowLayout.LEFT));
 		p2.add(new JLabel(LanguageEncoder.getText("Page Clean up Time :")));
 		p2.add(pageCleanUpDD = new SpinBox(0, 99, 1, 2));
 		p2.add(new JLabel(LanguageEncoder.getText("day")));
 		pageCleanUpDD.setValue(pageCleanUpDDVal);
 		p2.add(pageCleanUpHH = new SpinBox(0, 99, 1, 2));
 		p2.add(new JLabel(LanguageEncoder.getText("hour")));
 		pageCleanUpHH.setValue(pageCleanUpHHVal);
 		p2.add(pageCleanUpMM = new SpinBox(0, 99, 1, 2));
 		p2.add(new JLabel(LanguageEncoder.getText("minute")));
 		pageCleanUpMM.setValue(pageCleanUpMMVal);
 		JPanel p3 = new JPanel();
		p3.setLayout(new FlowLayout(FlowLayout.LEFT));
		p3.add(singleTableForDistinctParamValue = new JCheckBox(LanguageEncoder.getText(
				"Enable Single Table For Distinct Param Value"), isSingleTableForDistinctParamValue));
 		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
 		main.add(p1);
 		main.add(p2);
 		main.add(p3);
 		return main;
	}
	
	JPanel getRecordFilePanel() {
 		JPanel p1 = new JPanel();
 		p1.setLayout(new GridLayout(4, 1));
 		p1.add(new JLabel(LanguageEncoder.getText("Paging Threshold : (in MB)")));
 		p1.add(new JLabel(LanguageEncoder.getText("Page Buffer Size : (in MB)")));
 		p1.add(new JLabel(LanguageEncoder.getText("Max Field Size :")));
 		p1.add(new JLabel(LanguageEncoder.getText("Total Page Buffer Size : (in MB)")));
 		JPanel p2 = new JPanel();
 		p2.setLayout(new GridLayout(4, 1));
 		p2.add(pagingThreshold = new SpinBox(1, 9999999, 1, 7));
 		pagingThreshold.setValue(pagingThresholdVal);
 		p2.add(pageBufferSize = new SpinBox(1, 9999999, 1, 7));
 		pageBufferSize.setValue(pageBufferSizeVal);
 		p2.add(maxFieldSize = new SpinBox(1, 999, 1, 3));
 		maxFieldSize.setValue(maxFieldSizeVal);
 		p2.add(totalPageBufferSize = new SpinBox(1, 9999999, 1, 7));
 		totalPageBufferSize.setValue(totalPageBufferSizeVal);
 		JPanel p4 = new JPanel();
 		p4.setLayout(new FlowLayout(FlowLayout.LEFT));
 		// Toggling this check box enables or disables all four paging spin boxes together.
 		p4.add(enablePaging = new JCheckBox(LanguageEncoder.getText("Enable Paging Feature"), isEnablePaging));
 		enablePaging.addItemListener(this);
 		JPanel main = new JPanel();
 		main.setBorder(new TitledBorder(LanguageEncoder.getText("Paging Options")));
 		main.setLayout(new BorderLayout());
 		main.add("Center", p1);
 		main.add("East", p2);
 		main.add("South", p4);
 		return main;
	}
	
	JPanel getDefaultReportSettingPanel() {
		JPanel main = new JPanel();
		main.setBorder(new TitledBorder(LanguageEncoder.getText("Default Report Setting")));
		JPanel p1 = new JPanel();
		p1.setLayout(new GridLayout(2, 1));
 		p1.add(new JLabel(LanguageEncoder.getText("Default Global Format :")));
		p1.add(new JLabel(LanguageEncoder.getText("Default PDF Font Mapping :")));
		JPanel p2 = new JPanel();
		p2.setLayout(new GridLayout(2, 1));
		p2.add(globalFormat 	= new JTextField(globalFormatPath));
		p2.add(fontMapping 		= new JTextField(fontMappingPath));
		JPanel p3 = new JPanel();
		p3.setLayout(new GridLayout(2, 1));
    p3.add(globalFormatBrowse = new JButton(LanguageEncoder.getText("Browse")));
    globalFormatBrowse.addActionListener(this);
    p3.add(fontMappingBrowse = new JButton(LanguageEncoder.getText("Browse")));
    fontMappingBrowse.addActionListener(this);
		main.setLayout(new BorderLayout());
		main.add("West", p1);
		main.add("Center", p2);
		main.add("East", p3);
		return main;
	}
	
	JPanel getSchedulerPanel() {
		JPanel main = new JPanel();
		main.setBorder(new TitledBorder(LanguageEncoder.getText("Scheduler and Call Back Options")));
		JPanel p1 = new JPanel();
		p1.setLayout(new GridLayout(3, 2));
		p1.add(new JLabel(LanguageEncoder.getText("Scheduler Call Back Class :")));
		p1.add(schedCallBackClass = new JTextField(schedCallBackPath));
		p1.add(new JLabel(LanguageEncoder.getText("Listener Manager Class :")));
		p1.add(listenerManagerClass = new JTextField(listenerManagerPath));
    JPanel p4 = new JPanel();
    p4.setLayout(new GridLayout(2, 2));
    // Each scheduler check box has its listener added after the spin box exists, so
    // itemStateChanged never reads a field that is not set yet.
    p4.add(enableSchedThreadLimit = new JCheckBox(LanguageEncoder.getText("Enable Schedule Thread Limit"), isEnableSchedThreadLimit));
    p4.add(schedThreadLimit = new SpinBox(1, 9999, 1, 4));
    schedThreadLimit.setValue(schedThreadLimitVal);
    enableSchedThreadLimit.addItemListener(this);
    p4.add(enableSchedBuffer = new JCheckBox(LanguageEncoder.getText("Scheduler Buffer :"), isEnableSchedBuffer));
    p4.add(schedulerBuffer = new SpinBox(1, 9999, 1, 4));
    schedulerBuffer.setValue(schedulerBufferVal);
    enableSchedBuffer.addItemListener(this);
 		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
 		main.add(p1);
 		main.add(p4);
		return main;
	}
	
	/**
	 * Opens in the working directory and adds a file filter only when extensions are given.
	 * Returns the absolute path of the chosen file, or null when none is selected.
	 */
	private String loadFile(String[] ext) {
	  JFileChooser fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
  	if (ext != null) {
		 	ExtensionFilter fileFilter = new ExtensionFilter(ext);
			fileChooser.addChoosableFileFilter(fileFilter);
		}
		fileChooser.setCurrentDirectory(new File("."));
  	fileChooser.showDialog(this, null);
  	if (fileChooser.getSelectedFile() == null) return null;
		return fileChooser.getSelectedFile().getAbsolutePath();
	}
 	
 	/**
 	 * Dispatches by source identity against the stored buttons; only Apply writes the file, and
 	 * the Browse and Insert buttons change only the text fields.
 	 */
 	public void actionPerformed(ActionEvent e) {
 	  Object btn = e.getSource();
 		if(btn == addClasspath) {
 		  String tmp = loadFile(null);
 		  System.out.println("SELECTED FILE = "+tmp);
 		  if(tmp != null) {
 		    String txt = classpath.getText();
 		    // A trailing quote is removed before appending, as rebuildFile quotes the class path,
 		    // and the entry is joined with the file's own separator.
 		    if(txt.endsWith("\"")) txt = txt.substring(0, txt.length() - 1);
 		    // Adds the separator only when the text doesn't already end with one, so "a.jar" plus
 		    // a chosen file becomes "a.jar;" followed by the new path.
 		    if(!txt.endsWith(cpSep)) txt += cpSep;
 		    classpath.setText(txt+tmp);
 		  }
 		} else if(btn == applyBut) {
 	    System.out.println("APPLY BUTTON...");
 	    rebuildFile();
 		} else if(btn == globalFormatBrowse) {
 		  String tmp = loadFile(new String[]{ "XML" });
 		  System.out.println("SELECTED FILE = "+tmp);
 		  if(tmp != null)
 		    globalFormat.setText(tmp);
 		} else if(btn == fontMappingBrowse) {
 		  String tmp = loadFile(new String[]{ "XML" });
 		  System.out.println("SELECTED FILE = "+tmp);
 		  if(tmp != null)
 		    fontMapping.setText(tmp);
 		} else if(btn == closeBut) {
 	    setVisible(false);
 	    dispose();
 	    // The process exits with status 1 after the frame is disposed, whether or not Apply was
 	    // pressed.
 	    System.exit(1);
 		} 
 	}
 	
 	/**
 	 * Ignores the event and recomputes every optional spin box from its check box, so one handler
 	 * serves all listeners and the initial call from initUI.
 	 */
 	public void itemStateChanged(ItemEvent e) {
 	  schedThreadLimit.setEnabled(enableSchedThreadLimit.isSelected());
 	  pagingThreshold.setEnabled(enablePaging.isSelected());
 	  pageBufferSize.setEnabled(enablePaging.isSelected());
 	  maxFieldSize.setEnabled(enablePaging.isSelected());
 	  totalPageBufferSize.setEnabled(enablePaging.isSelected());
 	  schedulerBuffer.setEnabled(enableSchedBuffer.isSelected());
 	  recordLimit.setEnabled(enableRecordLimit.isSelected());
 	}
}
