/*
 * Paints a black 240x320 screen with one row per party member showing level, HP and MP, then the
 * money below them; a key that maps to -6 opens the text menu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// The party screen: each member's level, HP and MP, and the money; the left soft key opens the text menu.
final class PartyScreen extends BaseScreen {
	/**
	 * Linear search by actor id; returns null when no member matches.
	 */
	public final Actor getMember(int id) {
		for (int i = 0; i < game.data.members.size(); i++) {
			Actor actor = (Actor) game.data.members.elementAt(i);
			if (actor.id == id) {
				return actor;
			}
		}
		return null;
	}

	/**
	 * Throws NullPointerException when no member has that id, since getMember then returns null.
	 */
	public final int getLevel(int id) {
		return getMember(id).level;
	}

	public final void onKeyDown(int keyCode) {
		if (mapKey(keyCode) == -6) {
			game.createMenu(true);
		}
	}

	public final void update() {
	}

	public final void paint(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(255, 255, 255);
		int lineY = 10;
		for (int i = 0; i < game.data.members.size(); i++) {
			Actor actor = (Actor) game.data.members.elementAt(i);
			drawString(graphics, "等级" + actor.level + " HP" + actor.hp + "/" + actor.maxHp + " MP" + actor.mp + "/" + actor.maxMp, 10, lineY, Graphics.TOP | Graphics.LEFT);
			lineY += 20;
		}
		drawString(graphics, "金钱" + game.data.money, 10, lineY, Graphics.TOP | Graphics.LEFT);
	}

	public final void onLeave() {
	}
}
