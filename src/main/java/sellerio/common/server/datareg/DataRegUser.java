package sellerio.common.server.datareg;

/**
 * A client of the data registry, known by the address that it connects from; node locks are held
 * in its name. It remembers the registry that it opened last, which its later requests work on.
 */
public class DataRegUser {

	/**
	 * Null until setHostAddr is called. Locks are held under this address.
	 */
	private String hostAddr;
	/**
	 * Set by openDataReg and null before the first open, yet every other request reads it.
	 */
	DataRegState state;

	DataRegUser() {
	}

	public String getHostAddr() {
		return hostAddr;
	}

	public void setHostAddr(String hostAddr) {
		this.hostAddr = hostAddr;
	}
}
