/*
 * A thread that answers one file-lock request from a client and then closes the connection. It
 * reads the request's file path, remote address and lock option from the message thread, and
 * upper-cases the path. It then runs one handler, which reads or changes the server's shared
 * lockedFiles, overrideFiles and overrideTimeTable tables. The handler's string reply is written
 * back to the client. Client identifiers are compared either as whole strings or after parsing
 * them as "address?key=value&...", so that matches can be made by OrgUserToken or OrgUserName.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportorganizer.data.OrganizerDataImpl;

/**
 * run answers a single request, writes one string reply and closes client_socket. In the handlers,
 * "0" means success and "" means no result or a refusal, while releaseFileLock uses "6" for
 * failure.
 */
public class FileLockSlave extends Thread
{	
	//Request Type
	public static final int GET_FILE_LOCK_INFO = 1;
	public static final int RELEASE_FILE_LOCK = 2;
	public static final int OVERRIDE_FILE_LOCK = 3;
	public static final int RELEASE_ALL_FILE_LOCK_FOR_USER = 4;
	public static final int RELEASE_FILE_OVERRIDE = 5;
	public static final int RELEASE_ALL_FILE_OVERRIDE_FOR_USER = 6;
	public static final int GET_OVERRIDE_LOCK_INFO = 7;
	
	private static final Logger LOGGER = Logger.getLogger(FileLockSlave.class.getName());
	
	/**
	 * These are the query keys that parseClientAddress extracts from a client identifier, used to
	 * match requests by user name or by token.
	 */
	private static final String ORG_USER_NAME = "OrgUserName"; 
	private static final String ORG_USER_TOKEN = "OrgUserToken";
	
	/**
	 * run replaces this with the normalized, upper-cased path before any handler reads it.
	 */
	String requestFile;
	Server server;
	IConnection client_socket;
	
	/**
	 * This is the requesting client's identifier, which may carry a
	 * "?OrgUserName=...&OrgUserToken=..." suffix. overrideFileLock stores it as the lock-holder
	 * value.
	 */
	String machine;

	int requestType;
	
	public FileLockSlave(MessageThread messageThread, Server server,
			IConnection client_socket) 
	{
		this.requestFile = messageThread.infile;
		this.server = server;
		this.client_socket = client_socket;
		this.machine = messageThread.remoteAddr;
		this.requestType = messageThread.fileLockOption;
	}
	
	public void run()
	{	
		// Upper-casing happens before dispatch, so lookups use the same key form that
		// overrideFileLock stores.
		requestFile = ServerMessage.getPath(requestFile).toUpperCase();
		String message="";
		
		switch (requestType)
		{
			case GET_FILE_LOCK_INFO:
				message = getFileLockInfo();
				break;
				
			case RELEASE_FILE_LOCK:
				LOGGER.finest("Release file lock");
				message = releaseFileLock();
				break;
				
			case OVERRIDE_FILE_LOCK:
				LOGGER.finest ("Override file lock");
				message = overrideFileLock();
				break;
				
			case RELEASE_ALL_FILE_LOCK_FOR_USER:
				LOGGER.finest("Release all file lock for user");
				message = releaseAllFileLocksForUser();
				break;
			
			case RELEASE_FILE_OVERRIDE:

				break;
				
			case RELEASE_ALL_FILE_OVERRIDE_FOR_USER:
				LOGGER.finest("Release all file ovrerride for user");
				message = releaseAllOverridesForUser();
				break;
				
			case GET_OVERRIDE_LOCK_INFO:
				LOGGER.finest("Get override lock");
				message = getOverrideLockInfo();
				break;

			// An unrecognized request type still gets a reply, which is the empty string.
			default: 
				break;
		}
		
		try
		{
			// The reply is written even when it is empty, so the client always receives one
			// string.
			DataOutputStream dout = new DataOutputStream(client_socket.getOutputStream());
			IOUtil.writeString(dout, message);
			dout.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// The socket is closed in its own try block, so a failed write still leads to the close.
		try
		{
			client_socket.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private String getFileLockInfo()
	{		
		// Returns the stored holder identifier, or "" when no lock entry exists for the path.
		String fromMachine = server.lockedFiles.get(requestFile);
		return fromMachine == null ? "" : fromMachine;
	}
	
	@SuppressWarnings("unchecked")
	private String getOverrideLockInfo()
	{
		// Each list entry is the identifier of a holder that overrideFileLock displaced from this
		// file.
		Vector overrideList = (Vector) server.overrideFiles.get(requestFile);
		
		if (overrideList == null)
			return "";
		
		for (int i = 0; i < overrideList.size(); i++)
		{
			String machineName = (String) overrideList.elementAt(i);
			if (machineName.equals(machine))
			{
				return machine;
			}

			Hashtable<String, String> attr = parseClientAddress(machineName);
			String orgUserToken = attr.get(ORG_USER_TOKEN);
			
			attr = parseClientAddress(machine);
			String currOrgUserToken = attr.get(ORG_USER_TOKEN);
			
			if (orgUserToken != null && orgUserToken.equals(currOrgUserToken))
			{
				return machineName;
			}
		}
		
		return "";
		
	}
	
	@SuppressWarnings("unchecked")
	private String releaseFileLock()
	{
		// Unlike the other handlers, the key here goes through server.getPath and an absolute-path
		// conversion before being upper-cased.
		String absPath = new File(server.getPath(requestFile)).getAbsolutePath().toUpperCase();
		
		//no remote address: only the connected peer holding the lock may release it
		if (machine == null){
			// The reply is 6 unless the stored holder equals the connection's peer address, in
			// which case the entry is removed and the reply is 0.
			int code = 6;
			try {
				Object removed = server.lockedFiles.get(absPath);
				//entry may already have been removed
				if (removed != null && client_socket.getPeerAddress().equals(removed)){
					LOGGER.finest("FileLockSlave - absPath - " + absPath + " release file lock");
					server.lockedFiles.remove(absPath);
					code = 0;
				}
			} catch (Exception exc){
				exc.printStackTrace();
			}
			return code + "";
		}
		
		// The reply stays "0" even when no key matches or the holder is someone else; only an
		// exception produces "6".
		String msg = "0";
		try {
			 Enumeration<String> lockedKeys = server.lockedFiles.keys();
		     while (lockedKeys.hasMoreElements())
		     {
		    	 String key = lockedKeys.nextElement();
		    	 
		    	 if (!key.equals(absPath))
		    	 {
		    		 continue;
		    	 }
		    	 	    	 
		    	 String lockMachineValue = server.lockedFiles.get(key);
		    	 
		    	 // The token is everything after the last "&OrgUserToken=". For
		    	 // "host?OrgUserName=bob&OrgUserToken=t1" it is "t1". The check loc > 0 means a
		    	 // marker at index 0 yields "".
		    	 String orgUserToken = "&" + ORG_USER_TOKEN + "=";
		    	 int loc = lockMachineValue.lastIndexOf(orgUserToken);
		    	 
		    	 String lockToken = "";
		    	 if (loc > 0)
		    	 {
		    		 lockToken = lockMachineValue.substring(loc + orgUserToken.length());
		    	 }
		    	 
		    	 loc = machine.lastIndexOf(orgUserToken);
		    	 
		    	 String userToken = "";
		    	 if (loc > 0)
		    	 {
		    		 userToken = machine.substring(loc + orgUserToken.length());
		    	 }
		    	 
		    	 //the same machine holds the lock
		    	 if (machine.equals(server.lockedFiles.get(key)))
		    	 {
		    		 LOGGER.finest("FileLockSlave - key - " + key + " release file lock");
		    		 server.lockedFiles.remove(key);
		    	 }
		    	 //the same user token holds the lock
		    	 else if (!lockToken.equals("") && lockToken.equals(userToken))
		    	 {
		    		 LOGGER.finest("FileLockSlave - lockToken - " + lockToken + " release file lock");
		    		 server.lockedFiles.remove(key);
		    	 } 
		     }
		}
		 catch (Exception e)
		 {
			 msg = "6";
		 }
	     return msg;
	}
	
	private String overrideFileLock()
	{
		if (requestFile == null || machine == null)
		{
			return "Error: File or Machine is not specified";
		}
		
		String fromMachine = server.lockedFiles.get(requestFile);
		
		// A file with no lock is simply locked to the requester, and no override is recorded.
		if (fromMachine == null)
		{
			// if the file is not locked, simply take the lock.
			server.lockedFiles.put(requestFile, machine);
			return "0";
		}
		
		Hashtable<String, String> fromAttr = parseClientAddress(fromMachine);
		String fromUserName = fromAttr.get(ORG_USER_NAME);
		String fromUserToken = fromAttr.get(ORG_USER_TOKEN);
	
		// Example: holder "a?OrgUserName=bob&OrgUserToken=t1" and requester
		// "b?OrgUserName=bob&OrgUserToken=t2" have the same name and different tokens, so the lock
		// moves to b. If the token were t1 for both, the reply would be "". If both tokens are
		// null, the override is refused.
		Hashtable<String, String> currAttr = parseClientAddress(machine);
		String currUserName = currAttr.get(ORG_USER_NAME);
		String currUserToken = currAttr.get(ORG_USER_TOKEN);
		
		//the lock is taken over when the token differs and either:
		//1. the file is locked by the same user
		//2. the requesting user is admin    
		if (((fromUserName != null && fromUserName.equals(currUserName)) || OrganizerDataImpl.isAdmin(currUserName))
				&& (fromUserToken == null ? currUserToken != null : !fromUserToken.equals(currUserToken)))
		{
			// when override, take the lock and return success
			server.lockedFiles.put(requestFile, machine);
			
			// The displaced holder is appended to the file's existing override list, or to a new
			// list, only if it is not already present.
			Object obj = server.overrideFiles.get(requestFile);
			Vector<String> machineList = new Vector<String>();
			if (obj != null)
			{
				machineList = (Vector) obj;
			}
			
			boolean found = false;
			for (int i = 0; i < machineList.size(); i++)
			{
				if (fromMachine.equals(machineList.elementAt(i)))
				{
					found = true;
					break;
				}
			}
			if(!found)
				machineList.add(fromMachine);
			server.overrideFiles.put(requestFile, machineList);
			// The time of the override is recorded under the displaced holder's identifier, not
			// under the file.
			server.overrideTimeTable.put(fromMachine, System.currentTimeMillis());
			
			return "0";
		}
		else
		{
			// otherwise the override is refused
			return "";
		}
	}
	
	@SuppressWarnings("unchecked")
	private String releaseAllFileLocksForUser()
	{
		// remove all the lockFiles for this machine
		Enumeration<String> keys = server.lockedFiles.keys();
		// Only entries whose holder string exactly equals machine are removed; tokens are not
		// considered here.
		while (keys.hasMoreElements()) {
			String filePath = keys.nextElement();
			String lockMachine = server.lockedFiles.get(filePath);
			if (lockMachine.equals(machine))
					server.lockedFiles.remove(filePath);
		}

		return "0";
	}
	
	@SuppressWarnings("unchecked")
	private String releaseAllOverridesForUser()
	{
		// remove all the fileOverrides for this machine
		Enumeration<String> keys = server.overrideFiles.keys();
		while (keys.hasMoreElements()) {
			String filePath = keys.nextElement();
			Vector<String> machineList = (Vector) server.overrideFiles.get(filePath);
			// The list is walked backwards, so removing an element does not shift the indices
			// still to be visited.
			for (int i = machineList.size() - 1; i >= 0; i--)
				if (machine.equals(machineList.elementAt(i)))
						machineList.remove(i);
			// A file whose override list becomes empty is dropped from overrideFiles entirely.
			if (machineList.size() == 0)
				server.overrideFiles.remove(filePath);
			else
				server.overrideFiles.put(filePath, machineList);
		}

		return "0";
	}

	private Hashtable<String, String> parseClientAddress(String clientAddress)
	{
		Hashtable<String, String> kvPair = new Hashtable<String, String>();
		
		int loc = clientAddress.indexOf('?');
		if (loc < 0)
		{
			kvPair.put("IPAddress", clientAddress);
			return kvPair;
		}
		
		kvPair.put("IPAddress", clientAddress.substring(0, loc));
		
		String kvStr = clientAddress.substring(loc + 1);
		
		StringTokenizer st = new StringTokenizer(kvStr, "&");
		
		while (st.hasMoreTokens())
		{
			String pairStr = st.nextToken();
			loc = pairStr.indexOf('=');
			String key = pairStr.substring(0, loc);
			String val = pairStr.substring(loc + 1);
			
			kvPair.put(key, val);
		}

		return kvPair;
	}
}
