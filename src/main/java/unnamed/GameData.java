package unnamed;

import java.util.Vector;

// Game state read by the scripts: last result, money, mem[] slots and the party's Actors.
final class GameData {
	public int result;
	public int money;
	/**
	 * Scripts read mem[i] from this array, so i must be 0 to 99.
	 */
	public int[] memory = new int[100];
	public Vector members = new Vector();
}
