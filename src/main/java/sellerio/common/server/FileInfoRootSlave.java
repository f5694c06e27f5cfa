/*
 * Answers a client request for the file-system roots of the server machine. run passes the user
 * check, then finishes through cleanup with code 0, or with code 5 and the check's message. The
 * reply is written inside acknowledge: on success it carries the roots from File.listRoots instead
 * of a message. cleanup then closes the connection, logs and decrements the user counter raised in
 * run.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public class FileInfoRootSlave
{
  MessageThread messageThread;
  Server server;
  IConnection client_socket;
  FileOutputStream fstream = null;
  String [] root;
  public FileInfoRootSlave(MessageThread m, Server server, IConnection socket){
    this.messageThread = m;
    this.server = server;
    client_socket = socket;
  }
 
  public void run(){

    server.writeLog(getHeader()+ "start...\n"); 

    server.userCounter(true);
 
    try{
      String mess = server.userCheck(3,null,null,client_socket.getPeerAddress(), 1076); 
      if(!mess.equals("OK")){
        cleanup(5,mess);
        return;
      }
    }catch(Exception ex){ cleanup(5,ex.toString());
      return;
    }

    cleanup(0,"Finish.\n");
  }

  void cleanup(int code, String err){
    acknowledge(code,err);
    try{client_socket.close();}catch(Exception e){}
    if(fstream!=null)
      try{fstream.close();}catch(Exception e){}
    server.writeLog(getHeader()+err,code!=0);
    server.userCounter(false);
  }
  
  void acknowledge(int code, String s){
    try{
      DataOutputStream dout2 = new DataOutputStream(client_socket.getOutputStream());
      dout2.writeInt(code);

      // A failure reply carries only the message; a success reply carries a root count and then
      // each root's absolute path, so two roots produce 0, 2 and two strings.
      if(code!=0)
      IOUtil.writeString(dout2,s);
      else{
        //get root
        File [] tmp = File.listRoots();
        dout2.writeInt(tmp.length);
        for (int i=0;i<tmp.length;i++){
            IOUtil.writeString(dout2, tmp[i].getAbsolutePath());
        }       
      }
      dout2.close();
    }catch(Exception ex){
      server.writeLog(getHeader()+"Failed to acknowledge client "+ex.toString(),true);
    }
  }


  String getHeader(){
    return "["+ new Date().toString() + " from " + (client_socket!=null? client_socket.getPeerHost():"Unknown") +"]\n" ;
  }

}
