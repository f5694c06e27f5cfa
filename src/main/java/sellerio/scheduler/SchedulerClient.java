package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceListener;
import javax.jnlp.SingleInstanceService;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;

/**
 * This class is what instantiates the <code>Scheduler</code> and is most likely
 * the starting point of the scheduling program.
 */
public class SchedulerClient extends JApplet {

  private static final Logger LOGGER = Logger.getLogger(SchedulerClient.class.getName());

  /**
   * The base applet that the Scheduler GUI will be added to.
   */
  static JApplet applet;

  /**
   * The servlet URL given with the <b>-servlet:url</b> argument.
   */
  private static String servletURL;

  /** Logo icon - only to used as a JFrame's icon logo. */
  private static String QLOGO = ServerMessage.reportImagesPath + "QuadLogo.png";

  /**
   * Starts the scheduler in its own frame.
   *
   *@param	args[]	-http	Tells the client to use an HTTP connection
   *					  	when contacting the server
   *			  	-servlet	Tells the client to use a Servlet connection
   *			  	-servlet:url	Uses the Servlet feature for server command connects with
   *							the specified base servlet name.  ie. -servlet:servlet1
   *			  	-file:filename	Specifies the language properties file to use as the
   *							messages
   *			  	-enc:default encoding	Property table encoding: Shift_JIS(j), GB-Big5(c), UTF-8(t), etc.
   *			  	-debug:mode		Sets debugging mode
   */

  public static void main(String[] args) {
    // Language properties load only when both -file: and -enc: are given.
    String filename=null, enc=null;

    // Null marks standalone mode; startProgram then builds its own frame.
    applet=null;

    QbUtil.setWindowsLAF();

    // Arguments are applied in order, so a later protocol flag overrides an earlier one; unknown
    // arguments are ignored.
    for (String arg : args) {
      if (arg.equalsIgnoreCase("-http"))
        ServerMessage.useHttp();
      else if (arg.startsWith("-servlet:")) {
        ServerMessage.useServlet();
        // Nine characters strip "-servlet:"; a bare "-servlet:" selects the servlet protocol
        // without changing the URL.
        String tmp = arg.substring(9);
        if (!tmp.equals(""))
          servletURL=tmp;
      }
      else if (arg.equalsIgnoreCase("-servlet"))
        ServerMessage.useServlet();
      else if (arg.startsWith("-file:"))
        filename = arg.substring(6);
      else if (arg.startsWith("-enc:"))
        enc = arg.substring(5);
      else if (arg.startsWith("-debug:"))
   		QbDebug.setDebugMode(arg.substring(7));
    }
    // The servlet URL and the server flag are set after argument parsing and before the language
    // file and the Scheduler's list are loaded from the server.
    if (servletURL!=null) {
      ServerMessage.setConnectServlet(ServerMessage.getServletBaseString(servletURL));
      ServerMessage.setServletContext(ServerMessage.getServletContext(servletURL));
    }
    ServerMessage.useServer = true;

    if (filename!=null && enc!=null) {
      try {
        LanguageEncoder.loadFromServer(filename, enc);
      } catch (Exception e) {
        System.out.println(e);
      }
    }

    startProgram(null);
  }

  /**
   * Intializes this class with a given applet (this).
   */
  public void init() {
    // Runs before any parameter is read so a relaunched Web Start copy is handled first.
    initJNLP();

    applet = this;

    QbUtil.setWindowsLAF();

    String proto = getParameter("comm_protocol");  // http or servlet
    if (proto!=null) {
      if (proto.equalsIgnoreCase("http")) {
        ServerMessage.useHttp();
      } else if (proto.equalsIgnoreCase("servlet")) {
        ServerMessage.useServlet();
      }
    }

    String comm_url = getParameter("comm_url");
    if (comm_url!=null) {
      // The same comm_url value is read as a servlet base or a plain URL depending on the protocol
      // chosen just above.
      if (ServerMessage.isServlet()) {
        ServerMessage.setConnectServlet(comm_url);
      } else {
        ServerMessage.setConnectURL(comm_url);
      }
    }

    String servletContext = getParameter("servlet_context");
    if (servletContext!=null)
      ServerMessage.setServletContext(servletContext);

    ServerMessage.useServer=true;

    String filename = getParameter("file");
    String enc = getParameter("enc");
    if (filename!=null && enc!=null) {
      try {
        LanguageEncoder.loadFromServer(filename, enc);
      } catch (Exception e) {
        System.out.println(e);
      }
    }

    String debugMode = getParameter("debug");
    if (debugMode!=null) {
      QbDebug.setDebugMode(debugMode);
    }

    startProgram(this);
  }

  /**
   * Called by the <code>init()</code> method but also called
   * when the program is run as a
   * frame instead of an applet.
   *
   *@param	app	The <code>JApplet</code> to add the
   *			<code>Scheduler</code>
   *			instance to, or null to use a new frame.
   */
  public static void startProgram(JApplet app) {
    try {
      // Splits the -servlet: value into base name and context before the Scheduler makes its first
      // server call.
      if (servletURL!=null) {
        String tmp = servletURL;
        String servletBaseStr = ServerMessage.getServletBaseString(tmp);
        String servletContext = ServerMessage.getServletContext(tmp);
        ServerMessage.setConnectServlet(servletBaseStr);
        ServerMessage.setServletContext(servletContext);
      }
      // Passing null tells ServerMessage there is no applet in standalone mode.
      ServerMessage.setApplet(app);

      if (app==null) {
        JFrame f = new JFrame(LanguageEncoder.getText("Scheduler"));
        f.setIconImage(IOUtil.getImage(QLOGO));
        Scheduler sched = new Scheduler(f);
        JPanel cPanel = (JPanel)f.getContentPane();
        cPanel.setLayout(new BorderLayout());
        cPanel.add("Center", sched);

        setPosition(f);

        // Closing the window saves the schedule and ends the process, as the Done button does.
        f.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent ev) {
            try {
              ScheduleModifier.saveScheduleTask();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            System.exit(0);
          }
        });

        f.setVisible(true);
      } else {
          Scheduler sched = new Scheduler(app);
          JPanel cPanel = (JPanel)app.getContentPane();
          cPanel.setLayout(new BorderLayout());
          cPanel.add("Center", sched);
      }

    } catch (Exception ex) {
      System.out.println("Cannot start program!");
      ex.printStackTrace();
      // Only standalone runs exit with status 1; an applet leaves its host page running.
      if (app==null)
        System.exit(1);
    }
  }

  /**
   * Retrieves an image from a specified filename.
   *
   *@param	classObj	Class that the image will be used in
   *@param	path	The filename of the image to retrieve
   *@return	The requested image
   */
  static Image getImage(Class<? extends JFrame> classObj, String path)
  {
    // Returns null when the resource is missing rather than throwing.
    InputStream in=classObj.getResourceAsStream(path);
    if ( in==null)
        return null;
    ByteArrayOutputStream byteArray=new ByteArrayOutputStream();
    // Reads in 1024-byte chunks until read returns -1, so images of any size are collected whole.
    byte[] data=new byte[1024];
    int count;
    try
    {
        do
        {
            count=in.read(data);
            if (count!=-1)
                byteArray.write(data,0,count);
        } while (count!=-1);

        in.close();
    } catch(IOException ex)
    {
        try
        {
            in.close();
        } catch(IOException ex1){}
        // A read failure yields no image instead of a partial one.
        return null;
    }

    return Toolkit.getDefaultToolkit().createImage( byteArray.toByteArray());
   }   // end of getImage()

  private static void setPosition(JFrame f) {
    Dimension screenSize, dim;
    int x,y;

    // Packing first gives the frame a real preferred size to center.
    f.pack();
    screenSize = f.getToolkit().getScreenSize();
    dim = f.getPreferredSize();
    // Centering example: a 1920-wide screen and a 600-wide frame give x = 660.
    x = (screenSize.width - dim.width) / 2;
    y = (screenSize.height - dim.height) / 2;
    f.setBounds( x, y, dim.width, dim.height );
    f.setSize(dim);
  }

  private static void initJNLP() {
    if (ServerMessage.isJnlp()) {
      deleteJNLPFile();
      registerJNLPSingleton();
    }
  }

  private static void deleteJNLPFile() {
    // Web Start puts the downloaded descriptor's path in this property; when it is absent nothing
    // is deleted.
    String jnlpPath = System.getProperty("jnlpx.origFilenameArg");
    if (jnlpPath != null) {
      File jnlpFile = new File(jnlpPath);
      if (!jnlpFile.delete()) {
        LOGGER.warning("Failed to delete JNLP file " + jnlpPath);
      }
    }
  }

  private static void registerJNLPSingleton() {
    try {
      // Lookup throws UnavailableServiceException outside Web Start; that case is only logged.
      final SingleInstanceService singleInstanceService =
          (SingleInstanceService)
              ServiceManager.lookup("javax.jnlp.SingleInstanceService");
      singleInstanceService.addSingleInstanceListener(new SingleInstanceListener() {
        @Override
        public void newActivation(String[] arguments) {
          // Called when the program is launched again; delete the JNLP file again
          deleteJNLPFile();
        }
      });
    } catch (UnavailableServiceException e)	{
      LOGGER.log(Level.WARNING, "Failed to register SingleInstanceService", e);
    }
  }
}
