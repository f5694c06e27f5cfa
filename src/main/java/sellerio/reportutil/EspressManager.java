/*
 * Backs a web page that starts, stops and configures a shared Server. The Server is kept as a
 * ServletContext attribute under ESMANAGER, so every manager instance in the same web application
 * sees the same running server; the field only caches it. processRequest must run first, because
 * it stores the context and refreshes the on/off state that the getters read. The getters return
 * localized status text, the buffer count and refresh interval, plus HTML button snippets that
 * link back to EspressManager.jsp with SWITCH or CLEANBUFFERS parameters.
 */
package sellerio.reportutil;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import sellerio.common.client.ServerMessage;
import sellerio.common.server.DBRefresh;
import sellerio.common.server.Server;
import sellerio.common.util.internal.LanguageEncoder;

public class EspressManager
	{ 
    Server server;	 
	ServletContext context;
    static String ESMANAGER="ESPRESSMANAGER";
	boolean serverIsOn=false;
	/**
	 * Translated once when the class loads, so a later setLanguageEncoding does not change it.
	 */
	private static  final String NA = LanguageEncoder.getText("N/A");
	
	public void setLanguageEncoding(String fileName, String enc)
		{
		try{
	     // A blank file name or encoding leaves the language settings untouched; load errors are
	     // printed, not thrown.
	     if (fileName == null || fileName.trim().equals("")) return;
	     if (enc == null || enc.trim().equals("")) return;
         LanguageEncoder.load(fileName, enc);
		} catch (Exception ex)
			{  
			   ex.printStackTrace();
			}
		}

    public void processRequest(HttpServletRequest request, ServletContext context)
         throws Exception
         {
                 this.context=context;
		 // Re-read from the context so a server started through another instance is noticed.
		 serverIsOn=checkServerOn();
		 String switchBut=request.getParameter("SWITCH");
		 // SWITCH=OFF or SWITCH=ON changes the server state; a request for the state already in
		 // effect does nothing but set the flag.
		 if (switchBut != null)
			 {
			if (switchBut.equalsIgnoreCase("OFF"))
				{if (serverIsOn)  stopServer();
				 serverIsOn=false;
				}
			else if (switchBut.equalsIgnoreCase("ON"))
				{ if (!serverIsOn) startServer(request);
				  serverIsOn=true;
				}
			 }
		 if (serverIsOn)
			 {
			    String cleanupBut=request.getParameter("CLEANBUFFERS");
				if (cleanupBut != null)
					if (cleanupBut.equalsIgnoreCase("YES"))
					{
			       System.out.println("ESPRESSMANAGER - CLEAN UP BUFFERS NOW...");
				   server.getConnectionBuffer().refreshAll();
					}
			    // Settings apply only when DAY is present. HOUR and MINUTE count as 0 when absent
			    // or blank, and a non-numeric value throws NumberFormatException out of this
			    // method.
			    if (request.getParameter("DAY") != null)
					{
					System.out.println("ESPRESSMANAGER - CHANGING SETTINGS...");
					int iday=getInt(request.getParameter("DAY"));
					int ihour=getInt(request.getParameter("HOUR"));
					int imin=getInt(request.getParameter("MINUTE"));
					// If the three values sum to zero, as when all are 0, the interval becomes 0
					// days, 0 hours, 1 minute.
					if (iday+ihour+imin == 0)
					   {ihour=0; iday=0; imin=1;}
						// These are static fields, so the new interval applies process-wide, not
						// just to this manager.
						DBRefresh.day=iday;  
					    DBRefresh.hour=ihour;
					    DBRefresh.minute=imin;
					}
			 }
		}

	private int getInt(String str)
		{
		if (str == null || str.trim().equals("")) return 0;
		return Integer.valueOf(str.trim()).intValue();
		}

	

	public boolean isServerOn()
		{return serverIsOn;}
	

	public String getStatus()
			{
			if (isServerOn())  return LanguageEncoder.getText("EspressManager is running");
			                   else return LanguageEncoder.getText("EspressManager is not running");
			}
	
	public String getBuffers()
			{
			if (!isServerOn()) return NA;
			return Server.nBuffer+"";
			}

	
	public String getDay()
			{
			if (!isServerOn()) return NA;
			// Interval values are shown only while Server.dbr is set.
			if (Server.dbr == null) return NA;
			return DBRefresh.day+"";
			}

	    
	public String getHour()
			{
			if (!isServerOn()) return NA;
			if (Server.dbr == null) return NA;
			return DBRefresh.hour+"";
			}

	public String getMinute()
			{
			if (!isServerOn()) return NA;
			if (Server.dbr == null) return NA;
			return DBRefresh.minute+"";
			}

	public String getStartButton()
		{
		if (isServerOn())
			{
			return "<img src=\"Web_Component/ESPRESSMANAGER/Start_NA.gif\">";
			}
          else
			{
			return "<a href=\"EspressManager.jsp?SWITCH=ON\"><img src=\"Web_Component/ESPRESSMANAGER/Start.gif\" border=0></a>";	
			}
		}

      public String getStopButton()
		{
		if  (!isServerOn())
			{
			return "<img src=\"Web_Component/ESPRESSMANAGER/ShutDown_NA.gif\">";
			}
          else
			{
			return "<a href=\"EspressManager.jsp?SWITCH=OFF\"><img src=\"Web_Component/ESPRESSMANAGER/ShutDown.gif\" border=0></a>";	
			}
		}

	  public String getChangeSettingsButton()
		{
		if (!isServerOn())
			{
			return "<img src=\"Web_Component/ESPRESSMANAGER/ChangeSettings_NA.gif\">";
			}
          else
			{
			return "<input type=\"image\" name=\"submit\" src=\"Web_Component/ESPRESSMANAGER/ChangeSettings.gif\" border=0>";
		    }
		}


	 

	  public String getCleanBuffersButton()
		{
		if (!isServerOn())
			{
			return "<img src=\"Web_Component/ESPRESSMANAGER/CleanBuffers_NA.gif\">";
			}
          else
			{
			return "<a href=\"EspressManager.jsp?CLEANBUFFERS=YES\"><img src=\"Web_Component/ESPRESSMANAGER/CleanBuffers.gif\" border=0></a>";	
			}
		}


	public  void startServer(HttpServletRequest req)
		{
		if (server != null) return;
		
		// A server already stored in the context is reused instead of starting a second one.
		Object obj=context.getAttribute(ESMANAGER);
		if (obj == null)
			{
			String serverName=req.getServerName();
			int port=req.getServerPort();
			String protocol=req.getScheme()+"://";
			String portStr="";
			if (port != 80) portStr=":"+port;
			ServerMessage.setConnectServlet(protocol+serverName+portStr);
			ServerMessage.startServletServer();
			server = new Server();
			server.initServer(server, new String[] {"-monitor:OFF", "-DBCleanAll:000800"});
			context.setAttribute(ESMANAGER, server);
			}
        else { server=(Server)obj;}
		}

	public  void stopServer()
		{
		if (!isServerOn()) return;
        server.stopServer();
		ServerMessage.stopServletServer();
        server=null;
		// Removing the attribute lets checkServerOn in any instance report the server as stopped.
		context.removeAttribute(ESMANAGER);
		}


	//--check if server is already started
	private boolean checkServerOn()
		{
		// A cached server is assumed running without rechecking the context.
		if (server != null) return true;
		
		Object obj=context.getAttribute(ESMANAGER);
		if (obj != null) server=(Server) obj;
		return (server != null);
		}

	public void destroy()
		{
		System.out.println("DESTROY................................");
		 Object obj=context.getAttribute(ESMANAGER);
		 // Stops only if a server is registered in the context, then relies on stopServer's own
		 // state check.
		 if (obj != null) 
			   { stopServer(); }
		}
   
   // translated text for the given key
   public String getEncodeText(String str)
      {
      return LanguageEncoder.getText(str);
      } 


	
	}
