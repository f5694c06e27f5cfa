package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

/**
* This class is used to get user's language from client side
*/
public class UserLanguage {
    String userLanguage = null;
    String prop = null;
    ServerMessage sm;
    /**
    * This method is used to get user's language from client side, or local JVM property if user is a local Java application
    */
    public String getUserLanguage() {
        // Starts as a non-zero code so any IOException falls through to the default answer.
        int code=6;
        // With no server in use the local JVM property answers directly.
        if(!ServerMessage.useServer) return System.getProperty("user.language");
        IConnection socket=null;
        try {
            socket = ServerMessage.createConnection();
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
            DataOutputStream out = new DataOutputStream(bstream);
            // The request is only this short code; the reply is an int status followed by the
            // string.
            out.writeShort(25332);
            byte b[] = bstream.toByteArray();
            socket.setContentLength(b.length);
            socket.getOutputStream().write(b);
            socket.getOutputStream().flush();
            DataInputStream din = new DataInputStream(
                socket.getInputStream());
            code = din.readInt();
            userLanguage = IOUtil.readString(din, true);
        }
        catch(IOException ex) {
        } finally {
        	CloseUtils.close(socket);
        }
        // Any status other than 0, including a failed connection, yields "en".
        switch(code) {
            case 0:
                return userLanguage;
            default:
                return "en";
        }
    }
    
    /**
    * This method is used to get specified system property from client side, or local JVM property if user is a local Java application
    */
    public String getSystemProperty(String key) {
        // Same request pattern as getUserLanguage, with the default chosen per key.
        int code=6;
        if(!ServerMessage.useServer) return System.getProperty(key);
        IConnection socket = null;
        try {
            socket = ServerMessage.createConnection();
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
            DataOutputStream out = new DataOutputStream(bstream);
            // Keys other than these two send an empty request body.
            if(key.equals("os.name")) out.writeShort(25335);
            else if(key.equals("user.language")) out.writeShort(25332);
            byte b[] = bstream.toByteArray();
            socket.setContentLength(b.length);
            socket.getOutputStream().write(b);
            socket.getOutputStream().flush();
            DataInputStream din = new DataInputStream(
                socket.getInputStream());
            code = din.readInt();
            prop = IOUtil.readString(din, true);
        }
        catch(IOException ex) {
        } finally {
        	CloseUtils.close(socket);
        }
        String defaultVal = "en";
        // The fallback is "Windows" for os.name and "en" for every other key.
        if(key.equals("os.name")) defaultVal = "Windows";
        switch(code) {
            case 0:
                return prop;
            default:
                return defaultVal;
        }
    }
};
