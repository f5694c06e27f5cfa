package sellerio.common.server.datareg;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The lock of a registry file: many readers or one writer at a time.
 */
class Lock {

	/**
	 * Reentrant: the same thread may take a lock again, and must release it as many times.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	void getReadLock() {
		lock.readLock().lock();
	}

	void releaseReadLock() {
		lock.readLock().unlock();
	}

	void getWriteLock() {
		lock.writeLock().lock();
	}

	void releaseWriteLock() {
		lock.writeLock().unlock();
	}
}
