/*
 * Abstract base for game screens: every input and lifecycle hook is an empty default, and the
 * static helpers measure and draw text one character at a time with fixed widths. drawString
 * advances by charWidth, so drawn text spans exactly the width stringWidth reports.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
	protected byte index = -1;
	public MainCanvas game;

	/**
	 * ASCII and ideographic spaces count 8 px and anything above 0xFF counts 18 px; only Latin-1
	 * characters ask the font, so "a 中" is font width of 'a' + 8 + 18.
	 */
	public static final int charWidth(char ch) {
		if (ch == ' ' || ch == '\u3000')
			return 8;
		if (ch > 0xFF)
			return 18;
		return MainCanvas.defaultFont.charWidth(ch);
	}

	public static final int stringWidth(String text) {
		int total = 0;
		for (int i = 0; i < text.length(); i++) {
			total += charWidth(text.charAt(i));
		}
		return total;
	}

	public static final void drawChar(Graphics graphics, char ch, int posX, int posY, int anchor) {
		if (ch == ' ' || ch == '\u3000')
			return;
		// The anchor argument is ignored; glyphs always draw top-left, one pixel above posY.
		graphics.drawChar(ch, posX, posY - 1, Graphics.TOP | Graphics.LEFT);
	}

	public static final void drawString(Graphics graphics, String text, int posX, int posY, int anchor) {
		int offsetX = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			drawChar(graphics, ch, posX + offsetX, posY, Graphics.TOP | Graphics.LEFT);
			offsetX += charWidth(ch);
		}
	}

	public void onEnter() {
	}

	public void onKeyDown(int keyCode) {
	}

	public void onKeyUp(int keyCode) {
	}

	public void onShow() {
	}

	public void onPause() {
	}

	public final int mapKey(int keyCode) {
		return game.getGameAction(keyCode);
	}

	/**
	 * Returning false by default leaves painting to the caller.
	 */
	public boolean handlePaint(Graphics graphics) {
		return false;
	}

	public abstract void update();

	public abstract void paint(Graphics graphics);

	public abstract void onLeave();
}
