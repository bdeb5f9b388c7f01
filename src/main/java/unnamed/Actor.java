/*
 * Holds one party member's level, HP, MP, experience, skill ids and a ten-by-four stat table.
 */
package unnamed;

// A party member.
final class Actor {
	public int id;
	public int level;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int experience;
	public int[] skills;
	public int[][] stats = new int[10][4];

	public final int getStat(int stat, int column) {
		return stats[stat][column];
	}
}
