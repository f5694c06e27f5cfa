/*
 * Reports facts about a path named by the client and, on request, the file's bytes. After the user
 * check, run resolves messageThread.infile through server.getPath and records the absolute path,
 * the directory and existence flags and the last-modified time. When getData is set, it checks
 * read permission and loads the file into data. The success reply sends these fields in a fixed
 * order; failures send code 5 and a message.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public class FileInfoSlave
{
  MessageThread messageThread;
  Server server;
  IConnection client_socket;
  FileOutputStream fstream = null;
  String file;
  //output
  String absolutePath = null;
  boolean isValidFile = false, isDirectory=false, isFileExisted=false;
  long lastModifiedDate = 0L;
  byte[] data = null;
  public FileInfoSlave(MessageThread m, Server server, IConnection socket){
    this.messageThread = m;
    this.server = server;
    client_socket = socket;
  }
 
  public void run(){
    //set file
    file = messageThread.infile;
    server.writeLog(getHeader()+ "start...\n"); 

    server.userCounter(true);
 
    try{
      String mess = server.userCheck(3, null,null,client_socket.getPeerAddress(), 1076); 
      if(!mess.equals("OK")){
        cleanup(5,mess);
        return;
      }
    }catch(Exception ex){ cleanup(5,ex.toString());
      return;
    }
    File tmp = new File(server.getPath(file));
    absolutePath = tmp.getAbsolutePath();
    isDirectory = tmp.isDirectory();
    isFileExisted = tmp.exists();
    
    // File.lastModified gives 0 when the file does not exist.
    lastModifiedDate = tmp.lastModified();
    if(messageThread.getData){
      try {
        String errmsg = server.checkReadPermission(absolutePath, messageThread.remoteAddr);
        if (errmsg != null) {
          cleanup(5, errmsg);
          return;
        }
      } catch (Exception ex) {
        cleanup(5, ex.toString());
        return;
      }
      // A read failure is only printed and the reply still reports success; if data was never
      // assigned, no length or bytes are sent.
      try {
        File pic = new File(absolutePath);
        long length = pic.length();
        data = new byte[(int) length];
        FileInputStream picIn = new FileInputStream(pic);
        picIn.read(data);
        picIn.close();
      } catch (Exception ex) { ex.printStackTrace(); }
    }
    try{
      // Used only as a probe: the canonical path is discarded, and an IOException marks the file
      // as not valid.
      tmp.getCanonicalPath();
      isValidFile = true;
    }catch (IOException ex){
      isValidFile = false;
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

      // On success the fields follow in this order: validity, absolute path, directory flag,
      // existence flag and modified time, then a length and the bytes only when data is non-null,
      // so the client must know whether it asked for data.
      if(code!=0)
        IOUtil.writeString(dout2,s);
      else{
        dout2.writeBoolean(isValidFile);
        IOUtil.writeString(dout2, absolutePath);
        dout2.writeBoolean(isDirectory);
        dout2.writeBoolean(isFileExisted);
        dout2.writeLong(lastModifiedDate);
        if (data != null) {
          dout2.writeInt(data.length);
          dout2.write(data);
        }
      }
      dout2.close();
    }catch(Exception ex){
      server.writeLog(getHeader()+"Failed to acknowledge client "+ex.toString(),true);
    }
  }

  String getHeader(){
    return "["+ new Date().toString() + " from " + (client_socket!=null? client_socket.getPeerHost():"Unknown") +"]\nOutput : "+ file +" -- " ;
  }
}
