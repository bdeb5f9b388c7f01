/*
 * Plain data record whose constructor zeroes ten int values, sets count to 0 and index to -1, and
 * leaves page null; the owner argument is not stored.
 */
package unnamed;

final class Slot {
	public int[] values;
	public int count;
	public int index;
	public int flags;
	public Page page;
	
	public Slot(SlotOwner owner) {
		values = new int[10];
		for (int i = 0; i < values.length; i++) {
			values[i] = 0;
		}
		count = 0;
		index = -1;
		flags = 0;
		this.page = null;
	}
}
