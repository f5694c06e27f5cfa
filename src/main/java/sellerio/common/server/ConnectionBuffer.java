package sellerio.common.server;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.util.IResultSet;

/**
 * This class caches data in data file to a replacement policy buffer. It keeps
 * the most used datafile in the buffer
 */
public class ConnectionBuffer {

	/**
	 * Every field except rp is static, so constructing another instance replaces the shared slot
	 * array and sizes.
	 */
	static int nBuffer = 5;

	// Buffer size restored when the buffer is enabled again.
	static int oldNBuffer = 5;

	static int count = 0;

	ReplacementPolicy rp;

	// Cached data buffers
	static DataBuffer[] dataBuffer;

	// Number of buffer slots filled so far
	static int bufSize = 0;

	static final int LOWPRIORITY = 1;
	static final int HIGHPRIORITY = 4;

	/**
	 * Constructor, initializes member variables.
	 */
	public ConnectionBuffer(int buffer) {
		nBuffer = buffer;
		// Saved so that setEnabled(true) restores this size after a disable.
		oldNBuffer = buffer;
		rp = new ReplacementPolicy(nBuffer);
		dataBuffer = new DataBuffer[nBuffer];
	}

	/**
	 * Adds a data buffer. Closes the data buffer it replaces first.
	 */
	public synchronized void addData(DataBuffer ds, int priority) {
		// A size of 0 means disabled; the given data buffer is neither stored nor closed.
		if (nBuffer == 0) {
			return;
		}
		// The replacement policy picks the slot, and an occupied slot is closed before it is
		// overwritten.
		int index = rp.getNextIndex();
		if (dataBuffer[index] != null) {
			dataBuffer[index].close();
		}
		dataBuffer[index] = ds;
		// bufSize never shrinks, even after refresh empties a slot. This relies on the policy
		// filling fresh slots in order.
		if (index >= bufSize) {
			bufSize++;
		}
		rp.setUsed(index, priority);
	}

	/**
	 * Closes the buffer.
	 */
	public void close() {
		for (DataBuffer element : dataBuffer) {
			if (element != null) {
				element.close();
			}
		}
	}

	/**
	 * Gets buffer size.
	 */
	public static int getBufferSize() {
		return nBuffer;
	}

	/**
	 * Gets used buffer size.
	 */
	public int getUseBuffer() {
		if (nBuffer == 0) {
			return 0;
		}
		int buf = 0;
		for (int i = 0; i < bufSize; i++) {
			if (dataBuffer[i] != null) {
				buf++;
			}
		}
		return buf;
	}

	/**
	 * Checks if a dataBuffer is in the buffer.
	 */
	public boolean isInBuffer(DataBuffer ds) {
		return getIndex(ds) >= 0;
	}

	/**
	 * Gets the index of a connection buffer in the replacement buffer.
	 */
	public int getIndex(DataBuffer ds) {
		if (nBuffer == 0) {
			return -1;
		}
		for (int i = 0; i < bufSize; i++) {
			// Matching uses DataBuffer.equals, so a newly built probe can find the cached
			// instance.
			if (dataBuffer[i] != null && dataBuffer[i].equals(ds)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gets a DataBuffer object that contains the information in the ds.
	 */
	public DataBuffer getDataBuffer(DataBuffer ds) {
		int i = getIndex(ds);
		if (i < 0) {
			return null;
		} else {
			return dataBuffer[i];
		}
	}

	/**
	 * Refreshes a dataBuffer.
	 */
	public synchronized boolean refresh(DataBuffer ds) {
		for (int i = 0; i < bufSize; i++) {
			if (dataBuffer[i] != null && dataBuffer[i].equals(ds)) {
				dataBuffer[i].close();
				dataBuffer[i] = null;
				rp.setNotUsed(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Refreshes the whole buffer.
	 */
	public void refreshAll() {
		// Empties every slot up to bufSize, while bufSize itself stays unchanged.
		for (int i = 0; i < bufSize; i++) {
			if (dataBuffer[i] != null) {
				dataBuffer[i].close();
			}
			dataBuffer[i] = null;
			rp.setNotUsed(i);
		}
	}

	/**
	 * Sets a buffer's priority.
	 */
	public synchronized void setPriority(DataBuffer ds, int priority) {
		if (nBuffer == 0) {
			return;
		}
		for (int i = 0; i < bufSize; i++) {
			if (dataBuffer[i] != null && dataBuffer[i].equals(ds)) {
				rp.changeUsed(i, priority);
				return;
			}
		}
	}

	/**
	 * Sets the priority of a dbInfo object.
	 */
	public synchronized void setPriority(DBInfoBasic dbInfo, QueryInParamSet qSet,
		int priority) {
		if (nBuffer == 0) {
			return;
		}
		// The temporary DataBuffer serves only as an equality key for the lookup.
		int idx = getIndex(new DataBuffer(nBuffer, dbInfo));
		if (idx < 0) {
			return;
		}
		rp.changeUsed(idx, priority);
		// Priority is set both for the slot in the policy and for the query entry inside the
		// cached data buffer.
		dataBuffer[idx].setPriority(
			dataBuffer[idx].getIndex(dbInfo.getQuery(), qSet), priority);
	}

	/**
	 * Gets a resultSet.
	 */
	public IResultSet getResultSet(DataBuffer ds, String qry,
        QueryInParamSet qSet) {
		return ds.getResultSet(qry, qSet);
	}

	/**
	 * Sets the enablement of the connection buffer system.
	 */
	public static void setEnabled(boolean enabled) {
		if (enabled) {
		    // Disabling keeps the cached buffers, but lookups return -1 while nBuffer is 0.
		    nBuffer = oldNBuffer;
		}
		else {
		    nBuffer = 0;
		}
	}
}
