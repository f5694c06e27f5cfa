/*
 * Receives a fixed-length byte payload from a client connection and stores it under a requested
 * output name, then reports the outcome back over the same connection. run reads the payload
 * first, then passes the user check and the read-permission check on the resolved path. It then
 * hands the bytes to an OrgUtil setter for report, chart or dashboard data, or writes them to a
 * file. An HTML page hosting an applet viewer can follow. Each return in run is preceded by
 * cleanup, which sends the result code, closes the connection, logs, and decrements the user
 * counter raised at the start of run.
 */
package sellerio.common.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.OrgUtil;
import sellerio.common.util.internal.QbUtil;

public class ExportSlave
{
  MessageThread messageThread;
  Server server;
  IConnection client_socket;
  /**
   * Held as a field so cleanup can close it if a write fails before the explicit close is reached.
   */
  FileOutputStream fstream = null;
  String outputfile;
  public ExportSlave(MessageThread m, Server server, IConnection socket){
    this.messageThread = m;
    this.server = server;
    client_socket = socket;
  }
 
  public void run(){

    // Set before the name is resolved so the log header written next already shows the requested
    // output name.
    outputfile = messageThread.outfile;
    // Paired with userCounter(false) in cleanup.
    server.userCounter(true);
    byte[] indata;
    try{
      server.writeLog(getHeader()+ "start...\n"); 
      DataInputStream instream = new DataInputStream(client_socket.getInputStream()); 

      // The buffer is exactly packageLen bytes; readFully blocks until all of them arrive, and a
      // stream that ends early throws EOFException, an IOException, which takes the IOERROR path.
      indata = new byte[messageThread.packageLen];
      instream.readFully(indata,0,messageThread.packageLen);            
    }catch(IOException ex){
      cleanup(ServerMessage.IOERROR,"Fail to read data "+ex.toString()+"\n");
      return;
    }catch(Exception ex){
      cleanup(ServerMessage.UNKNOWN_EXCEPTION,ex.toString()+"\n");
      return;
    }catch(OutOfMemoryError err){
      cleanup(ServerMessage.OUTOFMEMORY,err.toString()+"\n");
      return;
    }catch(Error err){
      cleanup(ServerMessage.UNKNOWN_ERROR,err.toString()+"\n");
      return;
    }
 
    try{
      // Only the exact string "OK" lets the export continue; any other returned text, or an
      // exception's text, goes back to the client with code 5.
      String mess = server.userCheck(3,null,null,messageThread.remoteAddr, 1076);
      if(!mess.equals("OK")){
        cleanup(5,mess);
        return;
      }
    }catch(Exception ex){ cleanup(5,ex.toString());
      return;
    }
    // With absolutePath set, the client's name is used as given; otherwise it is resolved through
    // server.getPath.
    outputfile = (messageThread.absolutePath?messageThread.outfile:server.getPath(messageThread.outfile));
    try {
      // A non-null return is the error message to send; null means reading is allowed.
      String errmsg = server.checkReadPermission(outputfile, messageThread.remoteAddr);
      if (errmsg != null) {
        cleanup(5, errmsg);
        return;
      }
      // The checks run in this order and the first match wins; a name that matches none falls
      // through to a plain file write.
      if (OrgUtil.isReportData(outputfile)) {
        OrgUtil.setReportData(outputfile, indata);
      }
      else if (OrgUtil.isChartData(outputfile)) {
        OrgUtil.setChartData(outputfile, indata);
      }
      else if (OrgUtil.isDashboardData(outputfile)) {
        OrgUtil.setDashboardData(outputfile, indata);
      }
      else {
        try {
          // Runs before the stream is opened, so anything it throws lands in the catch below and
          // is handled like a failed write.
          QbUtil.checkExtensionsBlacklist(outputfile);
          fstream = new FileOutputStream(server.getPath(outputfile));
          fstream.write(indata,0,messageThread.packageLen);
          fstream.close();
        }catch(Exception ex){ 
          ex.printStackTrace();
          (new ReleaseFileSlave(outputfile, server, client_socket)).run();
          cleanup(ServerMessage.IOERROR,"Failed to write to file "+outputfile+".\n"+ex.toString()+"\n");
          return;
        }catch(Error err){
          err.printStackTrace();
          (new ReleaseFileSlave(outputfile, server, client_socket)).run();
          cleanup(ServerMessage.IOERROR,"Failed to write to file "+outputfile+".\n"+err.toString()+"\n");
          return;
        }
      }
    }
    catch (Exception ex1) {
      ex1.printStackTrace();
      cleanup(ServerMessage.IOERROR,"Failed to write to file "+outputfile+".\n"+ex1.toString()+"\n");
      return;
    }
    // Reached only after the data was stored, so the page is never written for a failed export.
    if(messageThread.createHtml){
       createHtmlFile(outputfile, messageThread.outfile, messageThread.useSwing, messageThread.usePageViewer, messageThread.useXML);
    }
    cleanup(ServerMessage.SUCCESS,"Finish.\n");
  }
  

  ///////////////private methods //////////////////////////


  private void createHtmlFile(String outputFileName, String originalName, boolean useSwing, boolean usePageViewer, boolean useXML){
    // Drops the last four characters, a dot and a three-letter extension; for example
    // "C:\out\sales.rpt" becomes "C:/out/sales", and the base name below becomes "sales.html".
    String truncatedName = outputFileName.substring(0, outputFileName.length()-4);
    truncatedName = truncatedName.replace('\\','/');
    int ind1 = truncatedName.lastIndexOf('/');

    String basename;
    if(ind1 >=0)
      basename = truncatedName.substring(ind1+1) + ".html";
    else 
      basename = truncatedName + ".html";

    // The page goes into the server's HTML directory, whatever directory the exported file is in.
    String htmlFileName =  server.getPath (server.getHTMLDirectory() + basename);

    PrintWriter pWriter = null;
    try{  
      FileOutputStream fout = new FileOutputStream(server.getPath(htmlFileName));
      pWriter = new PrintWriter(fout);
    }catch(Exception e){
      Server.println(server, "sellerio.reportdesigner.server.ExportSlave: ERROR" );
      e.printStackTrace();
      return;
    }

    // Swaps the last four characters for ".xml" in the name handed to the viewer, e.g. "sales.rpt"
    // becomes "sales.xml"; the stored file name is unchanged.
    if(useXML){
      originalName = originalName.substring(0, originalName.length()-4) + ".xml";
    }

    pWriter.println("<html>");
    pWriter.println("<body>");

    String codeClass;
    String jarFile;
    String fileNameParam;

    // The two flags choose among four viewer setups; the page viewers take the file under
    // "FileName", the report viewers under "filename".
    if(!useSwing){
    	if(usePageViewer) {
    		codeClass = "sellerio.reportdesigner.PageViewer.Viewer.class";
    	    jarFile = "PageViewer";
    	    fileNameParam = "FileName";
        }else {
            codeClass = "sellerio.reportdesigner.ReportViewer.Viewer.class"; 
            jarFile = "ReportViewerWithChart";
            fileNameParam = "filename";
        }
    }else {
    	if(usePageViewer) {
        	codeClass = "sellerio.reportdesigner.PageViewer.swing.Viewer.class";
    	    jarFile = "SwingPageViewer";
    	    fileNameParam = "FileName";
        }else {
            codeClass = "sellerio.reportdesigner.ReportViewer.swing.Viewer.class"; 
            jarFile = "SwingReportViewerWithChart";
            fileNameParam = "filename";
        }
    }
    pWriter.println("<applet code=\""+codeClass+"\" width=100%" + " height=100%");
    // The jar paths are relative to the page, one directory up from it.
    pWriter.println("archive=\"../lib/"+jarFile+".jar,../lib/qblicense.jar,../lib/ExportLib.jar\">");

    // Escaping keeps a quote or angle bracket in the name from ending the attribute value early.
    pWriter.println("<PARAM name=\""+fileNameParam+"\" value=\""+  escapeHtml(originalName) + "\">");
    
    if (ServerMessage.isServlet()) {
    	pWriter.println("<PARAM name=\"comm_protocol\" value=\"servlet\">");
    	pWriter.println("<PARAM name=\"comm_url\" value=\""+ServerMessage.getConnectServlet()+"\">");
    	pWriter.println("<PARAM name=\"servlet_context\" value=\""+ServerMessage.getServletContext()+"\">");
    }
    if(messageThread.deleteFile != null)
      pWriter.println("<PARAM name=\"SecurityLevel\" value=\""+ messageThread.deleteFile + "\">");
    pWriter.println("</applet>");
    pWriter.println("</body>");
    pWriter.println("</html>");
    pWriter.flush();
    pWriter.close();
  }


  /**
   * Replaces the five characters &, <, >, " and ' with entities and copies every other character;
   * null gives null. Example: a"b<c becomes a&quot;b&lt;c.
   */
  private static String escapeHtml(String s){
    if(s == null)
      return null;
    StringBuilder sb = new StringBuilder(s.length());
    for(int i = 0; i < s.length(); i++){
      char c = s.charAt(i);
      switch(c){
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  void cleanup(int code, String err){
    // The reply is sent before the socket is closed, because acknowledge writes through that
    // connection.
    acknowledge(code,err);
    
    try{client_socket.close();}catch(Exception e){}
    if(fstream!=null)
      try{fstream.close();}catch(Exception e){}
    // Any nonzero code marks the log entry as an error.
    server.writeLog(getHeader()+err,code!=0);
    server.userCounter(false);
  }

  /**
   * The reply is an int code followed by a string written by IOUtil.writeString; closing the
   * DataOutputStream also closes the connection's output stream, and a failure here is only
   * logged.
   */
  void acknowledge(int code, String s){
    try{
      DataOutputStream dout2 = new DataOutputStream(client_socket.getOutputStream());
      dout2.writeInt(code);
      IOUtil.writeString(dout2,s);
      dout2.close();
    }catch(Exception ex){
      server.writeLog(getHeader()+"Failed to acknowledge client "+ex.toString(),true);
    }
  }


  String getHeader(){
    // outputfile is still null here if the header is built before run assigns it.
    return "["+ new Date().toString() + " from " + (client_socket!=null? client_socket.getPeerHost():"Unknown") +"]\nOutput : "+ outputfile +" -- " ;
  }

}
