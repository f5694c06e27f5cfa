/*
 * Lists a server directory for the client. run checks access through server.userCheck, calls
 * ReadURL.list, and ends every path in cleanup. cleanup replies, closes the socket, logs and calls
 * userCounter(false) to balance the userCounter(true) at the start of run. The reply is an int
 * code followed, for 0, by the name count and each name, or otherwise by the error text.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.util.Date;

import sellerio.common.client.ReadURL;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

/**
 * Lists a directory of the server for a client's browse dialog (ReadURL).
 */
public class URLSlave
{
  MessageThread messageThread;
  Server server;
  IConnection client_socket;
  String file;
  //output
  String[] names = null;
  public URLSlave(MessageThread m, Server server, IConnection socket){
    this.messageThread = m;
    this.server = server;
    client_socket = socket;
  }

  public void run(){
    file = messageThread.infile;
    server.writeLog(getHeader()+ "start...\n");

    server.userCounter(true);

    try{
      String mess = server.userCheck(3, null,null,client_socket.getPeerAddress(), 1076);
      // Any answer other than "OK" is treated as a refusal and sent back with code 5.
      if(!mess.equals("OK")){
        cleanup(5,mess);
        return;
      }
    }catch(Exception ex){ cleanup(5,ex.toString());
      return;
    }
    try{
      // With going up disabled, the default directory's path is passed as well; with it enabled,
      // null takes its place.
      names = ReadURL.list(server.getPath(file), messageThread.validExtension,
          messageThread.isGoUpEnabled ? null : server.getPath(messageThread.defaultDir),
          messageThread.isGoUpEnabled, messageThread.includeDir);
    }catch(Exception ex){
      cleanup(5,ex.toString());
      return;
    }
    // cleanup(0) is reached only with a non-null list, which acknowledge needs for names.length.
    if(names == null){
      cleanup(5,"Not a directory: "+file);
      return;
    }
    cleanup(0,"Finish.\n");
  }

  void cleanup(int code, String err){
    acknowledge(code,err);
    try{client_socket.close();}catch(Exception e){}
    server.writeLog(getHeader()+err,code!=0);
    server.userCounter(false);
  }

  void acknowledge(int code, String s){
    try{
      DataOutputStream dout2 = new DataOutputStream(client_socket.getOutputStream());
      dout2.writeInt(code);

      if(code!=0)
        IOUtil.writeString(dout2,s);
      else{
        dout2.writeInt(names.length);
        for (String name : names) {
          IOUtil.writeString(dout2, name);
        }
      }
      dout2.close();
    }catch(Exception ex){
      // A failed reply is only logged; cleanup still closes the socket and writes its own log
      // entry.
      server.writeLog(getHeader()+"Failed to acknowledge client "+ex.toString(),true);
    }
  }

  String getHeader(){
    return "["+ new Date().toString() + " from " + (client_socket!=null? client_socket.getPeerHost():"Unknown") +"]\nURL : "+ file +" -- " ;
  }
}
