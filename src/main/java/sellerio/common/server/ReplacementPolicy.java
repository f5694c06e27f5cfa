/*
 * Tracks which of a fixed number of buffer slots are empty, each with a priority counter.
 * getNextIndex sweeps a circular arm to choose the slot to fill or reuse, and callers raise
 * priorities through setUsed and changeUsed.
 */
package sellerio.common.server;

/** Clock-style replacement policy for a fixed number of buffers **/

public class ReplacementPolicy {

	int nBuffer;
	boolean isEmpty[];
	int priority[];
	private int armIndex;
	static final int PriorityLimit = 200;

	public ReplacementPolicy (int nBuffer) {
		this.nBuffer = nBuffer;
		this.isEmpty = new boolean [nBuffer];
		this.priority = new int [nBuffer];
		for (int i = 0 ; i < nBuffer ; i++) {
			this.isEmpty [i] = true;
			this.priority [i] = 0;
		}
		armIndex = 0;
	}


	private void incArmIndex () {
		armIndex = (armIndex+1)%nBuffer;
	}

	public void setUsed (int bufferIndex) {
		setUsed (bufferIndex,1);
	}

	public void setUsed (int bufferIndex,int newPriority) {
		isEmpty [bufferIndex] = false;
		priority [bufferIndex] = newPriority;
	}

	/**
	 * The limit is checked before adding, so a slot can exceed 200. For example, 199 plus 5 gives
	 * 204.
	 */
	public void changeUsed (int bufferIndex,int newpriority) {
		isEmpty [bufferIndex] = false;
		if (priority [bufferIndex] < PriorityLimit)
			priority [bufferIndex] += newpriority;
	}

	public void setNotUsed (int bufferIndex) {
		isEmpty [bufferIndex] = true;
		priority [bufferIndex] = 0;
	}

	/**
	 * An empty slot under the arm is returned and the arm moves past it. Otherwise, occupied slots
	 * lose one priority point each as the arm passes, until it reaches an empty or zero-priority
	 * slot. That slot is returned with the arm left on it, so it is chosen again unless its
	 * priority is raised first. For example, priorities [1,0,2] with the arm at 0 return slot 1.
	 */
	public int getNextIndex () {
		int returnValue;
		if (isEmpty [armIndex]) {
			returnValue = armIndex;
			incArmIndex();
		}
		else {
			while (!isEmpty [armIndex] && priority [armIndex] > 0) {
				priority [armIndex]--;
				incArmIndex();
			}
		 	returnValue = armIndex;
		}
		// Every slot before the arm's final position, except the chosen one, is reset to priority
		// 4. In the example above, slot 0 becomes 4.
		for (int i = 0 ; i < armIndex ; i++) {
			if (i != returnValue)
				priority [i] = 4;
		}
		return returnValue;
	}
}
