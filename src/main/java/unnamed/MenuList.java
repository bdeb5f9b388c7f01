/*
 * Wraps a text into lines by adding up BaseScreen character widths against textWidth, keeps each
 * line as a start and end offset in lineBreaks, and lets moveCursor scroll firstLine one line at a
 * time.
 */
package unnamed;

// A text wrapped into lines for the 240x320 screen, shown from firstLine on.
final class MenuList {
	private static final int HEIGHT = 288;
	public String text;
	public int left = 4;
	public int top = 4;
	public int width = 222;
	public int textWidth = 216;
	public int textOffsetY = 2;
	public int align = 0;
	public int textColor = 0;
	public int lineSpacing = 2;
	// start and end offset of each line, in pairs
	public int[] lineBreaks;
	public int lineCount;
	public int visibleLines;
	public int firstLine = 0;
	public boolean showScrollBar;
	public int barWidth = 10;
	public int barHeight = HEIGHT;
	public int currentBarHeight;
	public int barColor = 16777215;
	public int arrowColor = 0;
	public int arrowWidth = 8;
	public int arrowHeight = 4;
	public int arrowSpace = 8;

	public MenuList(String text, boolean showScrollBar) {
		this.text = text;
		this.showScrollBar = showScrollBar;
		lineBreaks = new int[(text.length() + 1) << 1];
		int lineStart = 0;
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			int charWidth = BaseScreen.charWidth(text.charAt(i));
			// A character that would push the line past textWidth starts a new line at that
			// character, so no character is split off or dropped.
			if (lineWidth + charWidth > textWidth) {
				addLine(lineStart, i);
				lineStart = i;
				lineWidth = 0;
			}
			lineWidth += charWidth;
		}
		// Flushes the last partial line; empty text leaves lineCount at zero.
		if (lineStart < text.length()) {
			addLine(lineStart, text.length());
		}
		// With 18-pixel rows plus lineSpacing, 288 / 20 gives 14 visible lines.
		visibleLines = HEIGHT / (18 + lineSpacing);
	}

	private void addLine(int start, int end) {
		lineBreaks[lineCount << 1] = start;
		lineBreaks[(lineCount << 1) + 1] = end;
		lineCount++;
	}

	public final void moveCursor(boolean up) {
		if (up && firstLine > 0) {
			firstLine--;
		} else if (!up && firstLine < lineCount - visibleLines) {
			firstLine++;
		}
	}
}
