package unnamed;

// Event and item state that the game's code sets.
final class GameFlags {
	public static boolean[] events = new boolean[100];
	public static int[] items = new int[100];

	public static final boolean isEventDone(int eventId) {
		return events[eventId];
	}

	/**
	 * True when at least count are held; ids must be 0 to 99.
	 */
	public static final boolean hasItem(int itemId, int count) {
		return items[itemId] >= count;
	}
}
