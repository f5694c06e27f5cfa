/*
 * Releases file locks held in the server's lockedFiles table, either the lock on one file for the
 * connected peer or the locks owned by a machine. The release runs while holding the lockedFiles
 * monitor. It may reply with a status int, then prunes the override tables that map files to
 * machine lists and machines to timestamps. Override records older than eight hours are purged on
 * every run that reaches that step.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;

public class ReleaseFileSlave extends Thread{
  private static final Logger LOGGER = Logger.getLogger(ReleaseFileSlave.class.getName());
  String infile;
  Server server;
  IConnection client_socket;
  String machine = null;
  boolean acknowledge = true;
  
  /**
   * Takes the file and the machine from the message and replies with the status code.
   */
  public ReleaseFileSlave(MessageThread messageThread,
			  Server s, IConnection socket)
  {
    super("ReleaseFileSlave");
    this.infile = messageThread.infile;
    machine = messageThread.remoteAddr;
    server = s;
    client_socket = socket;
  }

  /**
   * Sends no reply. With machine left null, only the lock on ifile held by the socket's peer is
   * released.
   */
  public ReleaseFileSlave(String ifile, Server s, IConnection socket) {
    super("ReleaseFileSlave");
    infile = ifile;
    server = s;
    client_socket = socket;
    acknowledge = false;
  }
  /**
   * Used to release machine named locks only.
   **/
  public ReleaseFileSlave(Server s, String remoteAddr) {
    // No socket is kept, so no reply is sent, and infile stays null, so every lock whose owner
    // matches the machine is considered.
    super("ReleaseFileSlave");
    server = s;
    machine = remoteAddr;
  }

  public void run() {
    // The whole release, including the override cleanup, runs under this lock.
    synchronized(server.lockedFiles) {
      releaseFileLock();
    }
  }

  private void releaseFileLock() {
    // 6 signals failure and 0 success. An exception in the single-file branch leaves it at 6.
    int code = 6;
	LOGGER.finest(" -- RELEASE FILE LOCK START - machine - " + machine + " --");
    if (machine == null) {
      try {
              // Lock keys in this branch are the absolute path in upper case.
              String absPath = new File(
                       server.getPath(infile)
                      ).getAbsolutePath()
                      .toUpperCase();
				LOGGER.finest("AbsPath - " + absPath + " - infile - " + infile);
	      Object removed = server.lockedFiles.get(absPath);
				LOGGER.finest("Object to remove - " + removed);
	      if (removed != null) {
		// The lock is removed only when its stored owner equals the peer address exactly. Another
		// client's lock is kept and code 6 is returned.
		if (client_socket.getPeerAddress().equals(removed)) {			server.lockedFiles.remove(absPath);
		  LOGGER.finest("Releasing lock success - absPath - " + absPath );
		  code = 0; 
		}
		else {
		  LOGGER.finest("Failure - peer address - " + client_socket.getPeerAddress() + " not equal to removed - " + removed);
		  code = 6;
		}
	      }
	      else {
		// A file with no lock counts as successfully released.
		LOGGER.finest("No lock there");
		code = 0; 
		LOGGER.finest("Releasing lock success");
	      }
      }
	  catch (Exception exc) {
		  LOGGER.log(Level.FINEST, "FAILURE - ", exc);
		  exc.printStackTrace();
	  }
    }
    else {
      try {
          for (Enumeration e = server.lockedFiles.keys(); e.hasMoreElements();) {
              String key =  (String) e.nextElement();
              // When a file is given, only its key is considered. The key is compared ignoring
              // case, with backslashes turned into forward slashes.
              String absPath = infile == null ? null : new File(
                                server.getPath(infile)
                               ).getAbsolutePath()
                                   .toUpperCase()
                                  .replace('\\', '/');
              if (absPath != null && !key.equalsIgnoreCase(absPath))
                continue;
              String lockMachine =
                server.lockedFiles.get(key);
              int idx = lockMachine.indexOf('?');
              if (idx >= 0) {
                lockMachine = lockMachine.substring(0, idx);
				LOGGER.finest("lockMachine - " + lockMachine + ", machine - " + machine);
                if (machine.startsWith(lockMachine))   {
                  server.lockedFiles.remove(key);
				  LOGGER.finest("key - " + key + " removed from server.lockedFiles");
                }
              } else {
				LOGGER.finest("lockMachine contains (?) - false");
				LOGGER.finest("lockMachine - " + lockMachine + ", machine - " + machine);
                if (machine.equals(lockMachine))  {
                  server.lockedFiles.remove(key);
				  LOGGER.finest("key - " + key + " removed from server.lockedFiles");
                }
              }
			  LOGGER.finest("Releasing lock success - key - " + key);
          }
          code = 0;
      }
      catch (Exception ex) {
		  LOGGER.log(Level.FINEST, "FAILURE - ", ex);
		  ex.printStackTrace();
	  code = 6;
      }
    }

    // The reply is the status int. Write failures are ignored, and both the stream and the socket
    // are closed afterwards.
    if (acknowledge && client_socket != null) {
  		DataOutputStream dout = null;
  		try {
  			dout = new DataOutputStream(client_socket.getOutputStream());
  			dout.writeInt(code);
  		}
        catch(Exception ex) {
  		}
        finally {
  			CloseUtils.close(dout);
  			CloseUtils.close(client_socket);
        }
	}
	LOGGER.finest("-- RELEASE FILE LOCK END - machine - " + machine + " --");
      // cleanup override files as well for a machine
      // and remove override file too for a machine
    clearOverridedFiles();
  }

  /**
   * With a file, the machine is taken off that file's override list, and the entry is dropped once
   * the list is empty. When machine is null this returns early, skipping the expiry purge below.
   * Without a file, the machine is removed from all override records.
   */
  private void clearOverridedFiles() {
      if (infile != null) {
          Object obj = server.overrideFiles.get(infile);
          if (machine == null)
            return;
          if (obj != null) {
              Vector mList = (Vector) obj;
              for (int i = mList.size() - 1; i >= 0; i--) {
                  Object m = mList.elementAt(i);
                  if (m.equals(machine))
                      mList.remove(i);
              }
              if (mList.size() == 0)
                  server.overrideFiles.remove(infile);
              else server.overrideFiles.put(infile, mList);
          }
      } else {
          removeFromOverrideTables(machine);
      }
      // Expired machines are collected first and removed afterwards, so overrideTimeTable is not
      // changed while its keys are being enumerated.
      Vector oldOvMachNameList = new Vector();
      Enumeration enumOT = server.overrideTimeTable.keys();
      long currTime = System.currentTimeMillis();
      long recTime;
      String machName;
      while (enumOT.hasMoreElements()) {
          machName = (String) enumOT.nextElement();
          recTime = ((Long) server.overrideTimeTable.get(machName)).longValue();
          // 28800000 ms is 8 * 3600 * 1000, that is, eight hours.
          if (currTime - recTime > 28800000) { //remove if currTime - recTime is > 8 hours (8 * 3600 * 1000)
              oldOvMachNameList.add(machName);
          }
      } // end while
      for (int i = 0; i < oldOvMachNameList.size(); i++) {
          String om = (String)oldOvMachNameList.elementAt(i);
          synchronized(server.overrideFiles) {
              removeFromOverrideTables(om);
          }
      } //for
  }

  /**
   * Deletes the machine's timestamp and removes it from every file's machine list, dropping lists
   * that become empty.
   */
  private void removeFromOverrideTables(String machineStr) {
      // A null machine falls back to the peer address, which needs a non-null socket.
      if (machineStr == null)
        machineStr = client_socket.getPeerAddress();
      Enumeration keys = server.overrideFiles.keys();
      Object obj = server.overrideTimeTable.get(machineStr);
      if (obj != null) {
          server.overrideTimeTable.remove(machineStr);
      }
      while (keys.hasMoreElements()) {
          String lockedFileName = (String)keys.nextElement();
          Vector mList = (Vector) server.overrideFiles.get(lockedFileName);
          for (int i = mList.size() - 1; i >= 0; i--) {
              Object m = mList.elementAt(i);
              if (machineStr.equals(m))
                  mList.remove(i);
          }
          if (mList.size() == 0)
              server.overrideFiles.remove(lockedFileName);
          else server.overrideFiles.put(lockedFileName, mList);
      }
  }

} // end of class
