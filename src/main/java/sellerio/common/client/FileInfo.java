/*
 * Resolves facts about one path: its absolute path, validity, directory and existence flags,
 * modification time, optionally its bytes, and the filesystem roots. The getters fetch lazily. A
 * null absolutePath marks metadata that has not been fetched yet, and one getFromServer call fills
 * all metadata fields together. When ServerMessage reports that no server is used and
 * isLoadBalancer is set, the values come from local disk. Otherwise one request goes over a
 * connection from ServerMessage, and the reply is read in a fixed field order.
 */
package sellerio.common.client;

import java.io.DataInputStream;

import sellerio.common.network.IConnection;
import sellerio.common.pak.PakFile;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.ReadDataFile;

public class FileInfo{
	String file, absolutePath = null, roots[];
	boolean isFileExisted = false, isValidFile = true, isDirectory = false;
	long lastModifiedTime = 0;
	/**
	 * Set this before the first fetch, since it picks the request type that getFromServer writes.
	 */
	public boolean isPageViewer = false;
	/**
	 * Stays null until getData is called; a metadata-only fetch leaves it null, so getData sends a
	 * second request that also refreshes every metadata field.
	 */
	byte[] data = null;

	public FileInfo(String fileName){
		file = fileName;
	}

	public String getPath(){
		return file;
	}

	public String getAbsolutePath() throws Exception{
		if(absolutePath == null)
			getFromServer();
		return absolutePath;
	}

	public long lastModified() throws Exception{
		if(absolutePath == null)
			getFromServer();
		return lastModifiedTime;
	}

	public boolean isDirectory() throws Exception{
		// URL paths are never directories, so no fetch happens for them.
		if(file.startsWith("http://") || file.startsWith("https://") || file.startsWith("file://"))
			return false;
		if(absolutePath == null)
			getFromServer();
		return isDirectory;
	}

	public boolean exists() throws Exception{
		//the file may actually be an URL, it exists as long as the URL is accessible.
		//the file may also be inside a .pak
		if(file.startsWith("http://") || file.startsWith("https://") || file.startsWith("file://")){
			try{
				// Opening the stream is enough to count the URL as existing. If that fails,
				// ReadDataFile is tried as a second way to open it, and if both fail the check
				// falls through to the server lookup below.
				new java.net.URL(file).openConnection().getInputStream();
				return true;
			}
			catch(Exception ex){
				try{
					DataInputStream in = (new ReadDataFile()).getInputStream(file);
					in.close();
					return true;
				}
				catch(Exception e){
				}
		   }
		}
		if(file.startsWith("zip:")){
			// Paths starting with zip: are answered by PakFile alone, without filling any cached
			// field.
			PakFile pakFile = new PakFile(file);
			return pakFile.exists();
		}

		if(absolutePath == null)
			getFromServer();
		return isFileExisted;
	}

	public boolean isValidFile() throws Exception{
		if(absolutePath == null)
			getFromServer();
		return isValidFile;
	}

	public String[] listRoots() throws Exception {
		if(roots == null)
			getRootsFromServer();
		return roots;
	}

	public byte[] getData() throws Exception{
		if (data == null)
			getFromServer(true);
		return data;
	}

	private void getFromServer() throws Exception {
		getFromServer(false);
	}

	private void getFromServer(boolean getData) throws Exception {
		//no server in use: read the file information directly from disk
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer){
			// getPath rewrites file, so later getPath calls return the mapped path.
			file = ServerMessage.getPath(file);
			java.io.File tmp = new java.io.File(file);
			absolutePath = tmp.getAbsolutePath();
			isDirectory = tmp.isDirectory();
			isFileExisted = tmp.exists();
			lastModifiedTime = tmp.lastModified();
			try{
				// Only an IOException from getCanonicalPath marks the path invalid in local mode.
				tmp.getCanonicalPath();
				isValidFile = true;
			}catch(java.io.IOException ex){isValidFile = false;}

			if (getData) {
				// A failure while reading is printed and not rethrown, so getData can return
				// without an exception.
				try {
					java.io.File pic = new java.io.File(absolutePath);
					long length = pic.length();
					data = new byte[(int) length];
					java.io.FileInputStream picIn = new java.io.FileInputStream(pic);
					picIn.read(data);
					picIn.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		}

		// Backslashes become forward slashes before sending, and the normalized form replaces
		// file.
		file = file.replace('\\', '/');
		IConnection socket = ServerMessage.createConnection();

		java.io.ByteArrayOutputStream bstream = new java.io.ByteArrayOutputStream(50);
		java.io.DataOutputStream dout = new java.io.DataOutputStream(bstream);
		short slaveType = 29370;
		if (isPageViewer){
			slaveType = 29371;
		}
		// Request layout: the type short, the path string, then a flag asking for the file bytes.
		dout.writeShort(slaveType);
		IOUtil.writeString(dout, file);
		dout.writeBoolean(getData);

		try{
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		}
		catch(Exception ex){
			// On a send failure the connection is closed and the original exception is rethrown.
			socket.close();
			throw ex;
		}
		try{
			java.io.DataInputStream dstream = new java.io.DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			if(code != ServerMessage.SUCCESS)
				throw new java.io.IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream, true));
			// After the status, fields must be read in exactly this order: validity, absolute
			// path, directory flag, existence flag, modification time, and, only when data was
			// requested, a length-prefixed byte block.
			isValidFile = dstream.readBoolean();
			absolutePath = IOUtil.readString(dstream, true);
			isDirectory = dstream.readBoolean();
			isFileExisted = dstream.readBoolean();
			lastModifiedTime = dstream.readLong();
			if (getData){
			    int length = dstream.readInt();
			    data = new byte[length];
			    dstream.readFully(data);
            }
			dstream.close();
			socket.close();
		}
		catch(Exception ex){
			try{
				socket.close();
			}catch(Exception e){}
			throw ex;
		}catch(Error err){
			try{
				socket.close();
			}catch(Exception e){}
			throw new Exception(err.getMessage());
		}
	}

	private void getRootsFromServer() throws Exception{
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer){
			// In local mode each root is the absolute path of one entry from File.listRoots.
			java.io.File tmp[] = java.io.File.listRoots();
			roots = new String[tmp.length];
			for (int i = 0; i < roots.length; i ++)
                roots[i] = tmp[i].getAbsolutePath();
            return;
		}
		IConnection socket = ServerMessage.createConnection();

		java.io.ByteArrayOutputStream bstream = new java.io.ByteArrayOutputStream(50);
		java.io.DataOutputStream dout = new  java.io.DataOutputStream(bstream);
		dout.writeShort(ServerMessage.FILEINFO_ROOT_SLAVE);

		try{
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		}
		catch(Exception ex){
			socket.close();
			throw ex;
		}
		try{
			java.io.DataInputStream dstream = new java.io.DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			if(code != ServerMessage.SUCCESS)
				throw new java.io.IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream, true));
			// The remote reply after the status is a count, then that many root strings.
			int size = dstream.readInt();
			roots = new String[size];
			for(int i = 0; i < size; i++)
				roots[i] = IOUtil.readString(dstream, true);
			dstream.close();
			socket.close();
		}
		catch(Exception ex){
			try{
				socket.close();
			}catch(Exception e){}
			throw ex;
		}catch(Error err){
			try{
				socket.close();
			}catch(Exception e){}
			throw new Exception(err.getMessage());
		}
	}
}
