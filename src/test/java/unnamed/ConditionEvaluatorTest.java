/*
 * Checks the condition evaluator against a live canvas: each operand kind read from game state,
 * operator precedence, nested mem[] indexing, assignment of arithmetic into memory, and template
 * expansion from two actors and an event value. The party holds one hero, id 1, for the level,
 * magic and status operands.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConditionEvaluatorTest {
	private static MainCanvas canvas;
	private static ConditionEvaluator evaluator;
	private static Actor hero = new Actor();

	@BeforeClass
	public static void startMidlet() {
		canvas = Host.start();
		evaluator = new ConditionEvaluator(canvas);
		hero.id = 1;
		hero.level = 12;
		hero.hp = 30;
		hero.maxHp = 40;
		hero.mp = 5;
		hero.maxMp = 8;
		hero.experience = 70;
		hero.skills = new int[] { 2, 6 };
		canvas.data.members.addElement(hero);
	}

	@AfterClass
	public static void stopMidlet() {
		Host.stop();
	}

	@Test
	public void evaluatesEachOperandOfTheGameState() {
		GameFlags.events[3] = true;
		ScriptUtil.messageFlags[2] = 1;
		GameFlags.items[4] = 5;
		canvas.data.result = 1;
		canvas.data.money = 100;
		canvas.data.memory[7] = 9;
		assertTrue(evaluator.evaluate("event[3]&!event[4]"));
		assertTrue(evaluator.evaluate("msg[2]&!msg[1]"));
		assertTrue(evaluator.evaluate("item[4,5]&!item[4,6]"));
		assertTrue(evaluator.evaluate("result"));
		assertTrue(evaluator.evaluate("level[1]=12"));
		assertTrue(evaluator.evaluate("mem[7]=9"));
		canvas.data.memory[8] = -2;
		assertTrue(evaluator.evaluate("mem[8]<0"));
		assertTrue(evaluator.evaluate("money=100"));
		assertTrue(evaluator.evaluate("99<money"));
		// With money 100, money[20]=120 is expected to hold, twenty above the stored amount.
		assertTrue(evaluator.evaluate("money[20]=120"));
		// The hero knows skills 2 and 6; there is no actor 2.
		assertTrue(evaluator.evaluate("magic[1,6]&!magic[1,3]&!magic[2,6]"));
		// Status columns 0 to 4 read hp, maxHp, mp, maxMp and experience; column 5 is expected to
		// be negative.
		assertTrue(evaluator.evaluate("(status[1,0]=30)&(status[1,1]=40)&(status[1,2]=5)&(status[1,3]=8)&(status[1,4]=70)&status[1,5]<0"));
		assertTrue(evaluator.evaluate("3>2"));
		// An unclosed parenthesis makes evaluate return false instead of throwing.
		assertFalse(evaluator.evaluate("(1"));
	}

	@Test
	public void operatorsFollowThePrecedenceTable() {
		// ! binds tighter than &, and & tighter than |; 0&1=0 being false shows = binds tighter
		// than &, and 1=3>2 being true means it groups as 1=(3>2).
		assertFalse(evaluator.evaluate("!1&0"));
		assertTrue(evaluator.evaluate("!(1&0)"));
		assertFalse(evaluator.evaluate("1|0&0"));
		assertTrue(evaluator.evaluate("1|(0&0)"));
		assertFalse(evaluator.evaluate("0&1=0"));
		assertTrue(evaluator.evaluate("1=1&2=2"));
		assertTrue(evaluator.evaluate("1=3>2"));
		assertFalse(evaluator.evaluate("1)"));
	}

	@Test
	public void nestedMemoryResolvesInnermostFirst() {
		canvas.data.memory[1] = 2;
		canvas.data.memory[2] = 5;
		// mem[1] is 2, so mem[mem[1]] reads mem[2], which is 5, and the assignment makes it 6.
		assertTrue(evaluator.evaluate("mem[mem[1]]=5"));
		evaluator.assign("mem[mem[1]]=mem[mem[1]]+1");
		assertEquals(6, canvas.data.memory[2]);
	}

	@Test
	public void assignStoresTheFormulaInMemory() {
		canvas.data.memory[1] = 2;
		// (2+4)*2 - 7%4 + 9/3 = 12 - 3 + 3 = 12.
		evaluator.assign("mem[3]=(mem[1]+4)*2-7%4+9/3");
		assertEquals(12, canvas.data.memory[3]);
	}

	@Test
	public void expandTemplateReadsBothActorsAndTheEvent() {
		Actor attacker = actor(1);
		Actor defender = actor(100);
		// \0 reads the attacker's first slot, 1, \15 the defender's last, 107, and \18 the event
		// value, 5.
		assertEquals(1 + 107 * 2 - 5, ConditionEvaluator.expandTemplate("\\0+\\15*2-\\18", attacker, defender, 5));
		int[] slots = { 1, 2, 3, 4, 5, 6, 7, 8, 100, 101, 102, 103, 104, 105, 106, 107 };
		for (int i = 0; i < 16; i++) {
			assertEquals(slots[i], ConditionEvaluator.expandTemplate("\\" + i, attacker, defender, 0));
		}
	}

	// Stats 6 to 9 in columns 0 and 3: base, base + 1, ..., base + 7.
	private static Actor actor(int base) {
		Actor actor = new Actor();
		for (int stat = 6; stat <= 9; stat++) {
			actor.stats[stat][0] = base + (stat - 6) * 2;
			actor.stats[stat][3] = base + (stat - 6) * 2 + 1;
		}
		return actor;
	}
}
