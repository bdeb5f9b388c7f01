package unnamed;

import javax.microedition.lcdui.Graphics;

final class DrawUtils {
	// Filled arrow head with its tip at (x, y): 1 points up, 2 points down.
	public static final void drawArrow(Graphics graphics, int x, int y, int width, int height, int direction) {
		// Any direction other than 1 puts the base above the tip, so the arrow points down.
		int baseY = direction == 1 ? y + height : y - height;
		graphics.fillTriangle(x, y, x - width / 2, baseY, x + width / 2, baseY);
	}
}
