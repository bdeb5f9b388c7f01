/*
 * Full-screen game canvas that owns the screens, input, painting and lifecycle. Screens sit in a
 * ten-slot array and are activated by index: showScreen sets busy, calls onLeave on the old screen
 * and starts a ScreenSwitcher thread. Meanwhile paint and key handling stay on a loading view
 * until busy, pendingIndex and paused are cleared. start runs a FrameTask every 50 ms and a
 * GameLoop thread, which reach the private state through the static accessors at the end; tick
 * either updates the current screen or closes a finished menu. hideNotify enters pause state 3,
 * and the next key press turns it into state 4.
 */
package unnamed;

import Engine.Midlet;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {
	/**
	 * Capacity of screens; addScreen silently drops a screen once all ten slots are filled.
	 */
	private static final byte SCREEN_COUNT = 10;
	private static final byte STATE_RUNNING = 0;
	public Midlet midlet;
	public final MainCanvas self;
	public AudioPlayer audio;
	public GameData data;
	public PartyScreen party;
	/**
	 * Non-zero while a key is held; further presses are ignored until keyReleased, showNotify or
	 * showScreen resets it to 0.
	 */
	private int lastKeyCode = 0;
	private byte tickCount = 0;
	/**
	 * -1 means no request is queued; any other value makes paint show the loading view and makes
	 * input be ignored.
	 */
	private byte pendingIndex = -1;
	private long elapsedTime = 0L;
	private long frameCount = 0L;
	private long lastTick = 0L;
	private BaseScreen[] screens = new BaseScreen[SCREEN_COUNT];
	private BaseScreen currentScreen = null;
	private BaseScreen pendingScreen = null;
	private boolean active = true;
	/**
	 * transitioning makes showScreen queue requests in pendingIndex; busy makes it drop them and
	 * also blocks input, tick and the lifecycle callbacks until clearBusy or reset clears it.
	 */
	private boolean transitioning = false;
	private boolean busy = false;
	/**
	 * Reentrancy guard for paint, reset in its finally block.
	 */
	private boolean painting = false;
	private boolean menuOpen = false;
	private Timer timer;
	/**
	 * Values set here: 0 at construction, 3 when hideNotify pauses the game, 4 when a key ends
	 * that pause.
	 */
	private byte state = 0;
	private boolean paused = false;
	private GameMenu menu;
	private boolean running = true;
	private boolean redrawRequested = false;
	/**
	 * Both are created with the canvas but run only after start; stop cancels the task, clears
	 * running (read through isRunning) and drops the thread reference.
	 */
	private Thread gameThread = new GameLoop(this);
	private TimerTask frameTask = new FrameTask(this);

	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Creates the audio, data and party objects and registers the party screen, which
	 * Midlet.startApp then shows.
	 */
	public MainCanvas(Midlet midlet) {
		self = this;
		menu = null;
		setFullScreenMode(true);
		for (byte i = 0; i < SCREEN_COUNT; i = (byte) (i + 1)) {
			screens[i] = null;
		}
		this.midlet = midlet;
		state = STATE_RUNNING;
		painting = false;
		audio = new AudioPlayer();
		data = new GameData();
		party = new PartyScreen();
		addScreen(party);
	}

	/**
	 * Takes the first empty slot and writes its slot number into screen.index and this canvas into
	 * screen.game, so an index always equals its slot; with slots 0 and 1 taken, the next screen
	 * gets index 2.
	 */
	public final void addScreen(BaseScreen screen) {
		int i = 0;
		try {
			for (i = 0; i < SCREEN_COUNT; i++) {
				if (screens[i] != null)
					continue;
				screens[i] = screen;
				screens[i].index = (byte) i;
				screens[i].game = this;
				return;
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Keeps transitioning and busy true while the slots and the current and pending screens are
	 * cleared, so showScreen neither runs nor queues a request meanwhile.
	 */
	public final void reset() {
		try {
			transitioning = true;
			busy = true;
			currentScreen = null;
			pendingIndex = -1;
			pendingScreen = null;
			for (int i = 0; i < SCREEN_COUNT; i++) {
				screens[i] = null;
			}
			transitioning = false;
			busy = false;
		} catch (Exception ex) {
		}
	}

	public final void switchToScreen(BaseScreen screen) {
		showScreen(screen.index);
	}

	/**
	 * Requests are dropped while busy and only remembered while transitioning. Otherwise the
	 * method sets busy, makes the matching slot current and starts a ScreenSwitcher.
	 */
	private void showScreen(byte screenIndex) {
		try {
			if (busy) {
				return;
			}
			if (transitioning) {
				pendingIndex = screenIndex;
				return;
			}
			busy = true;
			// If no slot holds screenIndex this stays 0, so slot 0 becomes current when it is
			// filled.
			int targetIndex = 0;
			for (int i = 0; i < SCREEN_COUNT; i++) {
				if (screens[i] != null && screens[i].index == screenIndex) {
					targetIndex = i;
					pendingScreen = screens[i];
					redrawRequested = true;
					Thread.sleep(30L);
					break;
				}
			}
			if (currentScreen != null) {
				// The outgoing screen gets onLeave before its reference is dropped and a
				// collection is requested.
				currentScreen.onLeave();
				currentScreen = null;
				System.gc();
			}
			if (screens[targetIndex] != null) {
				currentScreen = null;
				currentScreen = screens[targetIndex];
			}
			new ScreenSwitcher(this).start();
			// Forgets the held key so the first press on the new screen is not ignored.
			lastKeyCode = 0;
		} catch (Exception ex) {
		}
		System.gc();
	}

	public static void ignore(Exception ex) {
	}

	/**
	 * Pausing also sets redrawRequested; unpausing clears both flags.
	 */
	public final void setPaused(boolean value) {
		if (value) {
			redrawRequested = true;
			paused = true;
		} else {
			redrawRequested = false;
			paused = false;
		}
	}

	/**
	 * Call once, after construction: the frame task fires after 1 ms and then every 50 ms, and
	 * starting the same GameLoop twice would throw IllegalThreadStateException.
	 */
	public final void start() {
		timer = new Timer();
		timer.schedule(frameTask, 1L, 50L);
		gameThread.start();
	}

	/**
	 * Cancels the timer and task, clears active and running, and releases audio; because the task
	 * and thread are set to null, calling start afterwards would fail.
	 */
	public final void stop() {
		active = false;
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (frameTask != null) {
			frameTask.cancel();
		}
		frameTask = null;
		running = false;
		gameThread = null;
		if (audio != null) {
			audio.release();
		}
		audio = null;
	}

	public final void paint(Graphics graphics) {
		if (painting) {
			return;
		}
		painting = true;
		try {
			graphics.setFont(defaultFont);
			// A queued request, a switch in progress, a missing current screen or a pause shows a
			// fallback. A paused current screen may draw through handlePaint, then the pending
			// screen may; only when neither returns true is the black loading text drawn.
			if (pendingIndex != -1 || busy || currentScreen == null || paused) {
				if ((!paused || currentScreen == null || !currentScreen.handlePaint(graphics)) && (pendingScreen == null || !pendingScreen.handlePaint(graphics))) {
					// All drawing here assumes a 240x320 screen.
					graphics.setClip(0, 0, 240, 320);
					graphics.setColor(0);
					graphics.fillRect(0, 0, 240, 320);
					graphics.setColor(255, 255, 255);
					graphics.drawString("读取中...", 120, 151, Graphics.HCENTER | Graphics.TOP);
				}
			} else if (state == 3) {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(255, 255, 255);
				graphics.drawString("按任意键继续", 120, 151, Graphics.HCENTER | Graphics.TOP);
			} else if (menu != null) {
				// Menu: framed text list, optional scroll bar and a back button.
				GameMenu gameMenu = menu;
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(10526975);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(16777215);
				graphics.drawRect(0, 0, 239, 320);
				MenuList list = gameMenu.list;
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(list.textColor);
				int lineY = list.top + list.textOffsetY;
				int lineX = 5;
				// lineX defaults to 5. Align bit 1 centres the block, so left 10, width 200 and
				// textWidth 160 give 10 + 20 = 30; bit 4 pins it to list.left and wins when both
				// bits are set.
				if ((list.align & 1) != 0) {
					lineX = list.left + (list.width - list.textWidth) / 2;
				}
				if ((list.align & 4) != 0) {
					lineX = list.left;
				}
				// Draws up to visibleLines lines from firstLine, stopping at lineCount. lineBreaks
				// holds each line's start and end offsets at 2*line and 2*line+1, and each line
				// moves down 18 pixels plus lineSpacing.
				for (int line = list.firstLine; line < list.firstLine + list.visibleLines && line < list.lineCount; line++) {
					String text = list.text.substring(list.lineBreaks[line << 1], list.lineBreaks[(line << 1) + 1]);
					int textWidth = BaseScreen.stringWidth(text);
					BaseScreen.drawString(graphics, text, lineX + ((list.align & 1) != 0 ? (list.textWidth - textWidth) / 2 : 0), lineY, Graphics.TOP | Graphics.LEFT);
					lineY += 18 + list.lineSpacing;
				}
				if (list.showScrollBar && list.lineCount > 0) {
					int barRight = list.left + list.width + list.barWidth - 1;
					int barY = list.top;
					int barHeight = list.barHeight;
					// Thumb position and size are percentages of lineCount: with 50 lines,
					// firstLine 10 and 10 visible, thumbStart is 10*100/50 + 1 = 21 and thumbSize
					// is 20.
					int thumbStart = list.firstLine * 100 / list.lineCount + 1;
					int thumbSize = list.visibleLines * 100 / list.lineCount;
					int barX = barRight - list.barWidth;
					list.currentBarHeight = barHeight;
					graphics.setClip(0, 0, 240, 320);
					int oldColor = graphics.getColor();
					graphics.setColor(list.barColor);
					graphics.fillRect(barX, barY, list.barWidth, barHeight);
					graphics.setColor(list.arrowColor);
					int arrowX = barX + list.barWidth / 2;
					DrawUtils.drawArrow(graphics, arrowX, barY + 2, list.arrowWidth, list.arrowHeight, 1);
					DrawUtils.drawArrow(graphics, arrowX, barY + barHeight - 2, list.arrowWidth, list.arrowHeight, 2);
					// The track leaves arrowSpace free at each end: barHeight 100 and arrowSpace
					// 10 give a track of 80, so the thumb above starts 10 + 21*80/100 = 26 pixels
					// down and is 20*80/100 = 16 tall.
					int track = list.currentBarHeight - (list.arrowSpace << 1);
					int thumbY = barY + list.arrowSpace + Math.max(1, thumbStart * track / 100);
					int thumbHeight;
					// A thumb that rounds to 0 is drawn 2 pixels tall, and one taller than the
					// track is clamped to it.
					if ((thumbHeight = thumbSize * track / 100) == 0) {
						thumbHeight = 2;
					} else if (thumbHeight > track) {
						thumbHeight = track;
					}
					graphics.setColor(0);
					graphics.fillRect(barX + 1, thumbY, list.barWidth - 1, thumbHeight);
					graphics.setColor(list.barColor);
					graphics.drawRect(barX, barY, list.barWidth, barHeight);
					int upperLineY = barY + list.arrowSpace + 1;
					graphics.drawLine(barX, upperLineY, barX + list.barWidth, upperLineY);
					int lowerLineY = barY + list.currentBarHeight - list.arrowSpace - 1;
					graphics.drawLine(barX, lowerLineY, barX + list.barWidth, lowerLineY);
					graphics.setColor(oldColor);
				}
				graphics.setClip(0, 0, 240, 320);
				// Back button in the bottom-right corner: the image if one is loaded, otherwise a
				// framed black box with a text label.
				if (gameMenu.backImage != null) {
					graphics.drawImage(gameMenu.backImage, 240 - gameMenu.backImage.getWidth() - 1, 320 - gameMenu.backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.setColor(255, 255, 255);
					graphics.drawRect(240 - gameMenu.backWidth - 1, 320 - gameMenu.backHeight - 2, gameMenu.backWidth, gameMenu.backHeight);
					graphics.setColor(0);
					graphics.fillRect(240 - gameMenu.backWidth, 320 - gameMenu.backHeight - 1, gameMenu.backWidth - 2, gameMenu.backHeight - 2);
					graphics.setColor(255, 255, 255);
					BaseScreen.drawString(graphics, "返回", 240 - gameMenu.backWidth + 1, 320 - gameMenu.backHeight, Graphics.TOP | Graphics.LEFT);
				}
			} else {
				currentScreen.paint(graphics);
			}
		} catch (Exception ex) {
		} finally {
			painting = false;
		}
	}

	public final int getGameAction(int keyCode) {
		// The soft keys -6 and -7 and the codes 1, 2, 5, 6 and 8 are returned unchanged. The last
		// five equal Canvas UP, LEFT, RIGHT, DOWN and FIRE, so those raw key codes act as game
		// actions; other codes use the platform mapping.
		switch (keyCode) {
		case -6:
		case -7:
			return keyCode;
		case 1:
		case 2:
		case 5:
		case 6:
		case 8:
			return keyCode;
		}
		return super.getGameAction(keyCode);
	}

	public final void keyPressed(int keyCode) {
		try {
			// Only one key is handled at a time; a press while another key is held is ignored and
			// not recorded.
			if (lastKeyCode != 0) {
				return;
			}
			// Recorded before the busy checks, so even a press that is ignored blocks the next one
			// until it is released.
			lastKeyCode = keyCode;
			if (currentScreen == null || busy || pendingIndex != -1 || paused) {
				return;
			}
			// In the pause state any key resumes audio and moves to state 4 without reaching the
			// screen.
			if (state == 3) {
				audio.resume();
				state = 4;
				return;
			}
			// An open menu takes every key: -7 flags back so that tick closes the menu, UP and
			// DOWN move the cursor, and other keys are dropped.
			if (menu != null) {
				int gameAction = getGameAction(keyCode);
				if (gameAction == -7) {
					menu.backPressed = true;
					return;
				}
				MenuList menuList = menu.list;
				if (gameAction == UP) {
					menuList.moveCursor(true);
					return;
				}
				if (gameAction == DOWN) {
					menuList.moveCursor(false);
					return;
				}
				return;
			}
			currentScreen.onKeyDown(keyCode);
		} catch (Exception ex) {
		}
		return;
	}

	/**
	 * Returns null when the image cannot be created, for example when the resource is missing.
	 */
	public static final Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {

		}
		return image;
	}

	public final void keyReleased(int keyCode) {
		try {
			// Cleared first so a new press is accepted even when this release is not forwarded;
			// with a menu open the release still reaches the current screen.
			lastKeyCode = 0;
			if (currentScreen == null || busy || pendingIndex != -1 || paused) {
				return;
			}
			if (state != 3) {
				currentScreen.onKeyUp(keyCode);
			}
		} catch (Exception ex) {
		}
		return;
	}

	/**
	 * Replaces any open menu. While menu is non-null, paint draws the menu, keys go to it and tick
	 * stops updating the current screen.
	 */
	public final void createMenu(boolean showScrollBar) {
		menu = null;
		menu = new GameMenu(this, showScrollBar);
	}

	public final void hideNotify() {
		// active makes repeated hides do nothing. When busy, the canvas is only marked inactive;
		// otherwise a held key is released, onPause is called and, unless menuOpen is set, state 3
		// is entered and audio is paused.
		if (!active) {
			return;
		}
		active = false;
		if (busy) {
			return;
		}
		if (lastKeyCode != 0) {
			keyReleased(lastKeyCode);
		}
		if (currentScreen != null) {
			currentScreen.onPause();
		}
		if (!menuOpen) {
			state = 3;
			if (audio != null) {
				audio.pause();
			}
		}
	}

	/**
	 * Does not leave state 3; the continue prompt stays until a key is pressed.
	 */
	public final void showNotify() {
		if (active) {
			return;
		}
		active = true;
		lastKeyCode = 0;
		if (busy) {
			return;
		}
		if (currentScreen != null) {
			currentScreen.onShow();
		}
	}

	public final void setMenuOpen(boolean open) {
		if (menuOpen == open) {
			return;
		}
		// While true, hideNotify does not enter the pause state or pause audio.
		menuOpen = open;
	}

	// Static access to the private canvas state.
	static BaseScreen setPendingScreen(MainCanvas canvas, BaseScreen screen) {
		canvas.pendingScreen = screen;
		return screen;
	}

	static BaseScreen getCurrentScreen(MainCanvas canvas) {
		return canvas.currentScreen;
	}

	/**
	 * The value argument has no effect: busy always becomes false, which ends the loading view
	 * that showScreen started.
	 */
	static boolean clearBusy(MainCanvas canvas, boolean value) {
		canvas.busy = false;
		return false;
	}

	/**
	 * pendingIndex always returns to -1, whatever is passed.
	 */
	static byte clearPendingIndex(MainCanvas canvas, byte value) {
		canvas.pendingIndex = -1;
		return -1;
	}

	static boolean clearRedrawRequested(MainCanvas canvas, boolean value) {
		canvas.redrawRequested = false;
		return false;
	}

	static boolean isRunning(MainCanvas canvas) {
		return canvas.running;
	}

	static boolean isRedrawRequested(MainCanvas canvas) {
		return canvas.redrawRequested;
	}

	static byte getState(MainCanvas canvas) {
		return canvas.state;
	}

	static byte setState(MainCanvas canvas, byte state) {
		canvas.state = state;
		return state;
	}

	static boolean isActive(MainCanvas canvas) {
		return canvas.active;
	}

	static boolean isPainting(MainCanvas canvas) {
		return canvas.painting;
	}

	static boolean isBusy(MainCanvas canvas) {
		return canvas.busy;
	}

	static byte getPendingIndex(MainCanvas canvas) {
		return canvas.pendingIndex;
	}

	/**
	 * Passes through the same busy and transitioning checks as switchToScreen.
	 */
	static void requestScreen(MainCanvas canvas, byte screenIndex) {
		canvas.showScreen(screenIndex);
	}

	static boolean setTransitioning(MainCanvas canvas, boolean transitioning) {
		canvas.transitioning = transitioning;
		return transitioning;
	}

	static long setElapsedTime(MainCanvas canvas, long elapsedTime) {
		canvas.elapsedTime = elapsedTime;
		return elapsedTime;
	}

	// Per-tick update: closes the menu once back was pressed, else updates the current screen.
	static void tick(MainCanvas canvas) {
		try {
			if (canvas.currentScreen == null) {
				return;
			}
			// Nothing updates during pause state 3 or while a switch is busy.
			if (canvas.state == 3) {
				return;
			}
			if (canvas.busy) {
				return;
			}
			if (canvas.menu != null) {
				// A back press is acted on here, on the update path, not in keyPressed; the menu's
				// own canvas reference gets setMenuOpen(false).
				if (canvas.menu.backPressed) {
					canvas.menu.canvas.setMenuOpen(false);
					canvas.menu = null;
					return;
				}
			} else {
				canvas.currentScreen.update();
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}

	static long nextFrameCount(MainCanvas canvas) {
		// Post-increment: returns the count from before adding one.
		return canvas.frameCount++;
	}

	static long getElapsedTime(MainCanvas canvas) {
		return canvas.elapsedTime;
	}

	static long getLastTick(MainCanvas canvas) {
		return canvas.lastTick;
	}

	static long resetFrameCount(MainCanvas canvas, long value) {
		// Always zeroes frameCount and returns 0, whatever is passed.
		canvas.frameCount = 0L;
		return 0L;
	}

	static long setLastTick(MainCanvas canvas, long lastTick) {
		canvas.lastTick = lastTick;
		return lastTick;
	}

	static byte nextTickCount(MainCanvas canvas) {
		// Post-increment on a byte, so after 127 the count wraps to -128.
		return canvas.tickCount++;
	}
}
