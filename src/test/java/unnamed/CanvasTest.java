/*
 * Runs a fresh MIDlet in the headless host for each test and checks the canvas by pixel snapshots
 * and by counting the calls a Probe screen gets: switches and their loading screen, ticks and
 * keys, pause and resume, the text menu, shutdown, MenuList wrapping and image loading.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import Engine.Midlet;
import unnamed.Host.Probe;

public class CanvasTest {
	private MainCanvas canvas;
	private Probe probe = new Probe();

	@Before
	public void startMidlet() {
		canvas = Host.start();
	}

	@After
	public void stopMidlet() {
		Host.stop();
	}

	/**
	 * Registers and enters the probe, then waits until its onEnter has run once.
	 */
	private void showProbe() {
		canvas.addScreen(probe);
		canvas.switchToScreen(probe);
		Host.await(() -> probe.enters == 1);
	}

	@Test
	public void startShowsTheCanvasAndSwitchesToThePartyScreen() {
		assertSame(canvas, Display.getDisplay(Midlet.instance).getCurrent());
		assertEquals(240, canvas.getWidth());
		assertEquals(320, canvas.getHeight());
		// The canvas shows exactly what the party screen paints on its own.
		assertArrayEquals(Host.shot(canvas.party), Host.shot(canvas));
	}

	@Test
	public void switchShowsLoadingAndServesASwitchAskedWhileItRuns() {
		Probe second = new Probe();
		// The probe's onEnter asks for second while the first switch is still running, so that
		// request is queued and served after it.
		probe.next = second;
		canvas.addScreen(probe);
		canvas.addScreen(second);
		canvas.switchToScreen(probe);
		Host.await(() -> second.enters == 1);
		assertSame(second, MainCanvas.getCurrentScreen(canvas));
		assertEquals(1, probe.enters);
		// onLeave ran while the loading screen was up.
		assertArrayEquals(Host.screen("读取中..."), probe.leaving);
		canvas.reset();
		assertNull(MainCanvas.getCurrentScreen(canvas));
		assertArrayEquals(Host.screen("读取中..."), Host.shot(canvas));
	}

	@Test
	public void loopTicksAndPaintsTheScreenAndPassesOneKeyAtATime() {
		showProbe();
		Host.await(() -> probe.updates > 2 && probe.paints > 2);
		// The press of 6 comes before 5 is released, so only one down and one up reach the probe.
		canvas.keyPressed(Canvas.KEY_NUM5);
		canvas.keyPressed(Canvas.KEY_NUM6);
		canvas.keyReleased(Canvas.KEY_NUM5);
		assertEquals(1, probe.keysDown);
		assertEquals(1, probe.keysUp);
		// Paused, the canvas shows the loading screen and drops key presses.
		canvas.setPaused(true);
		assertArrayEquals(Host.screen("读取中..."), Host.shot(canvas));
		canvas.keyPressed(Canvas.KEY_NUM5);
		assertEquals(1, probe.keysDown);
	}

	@Test
	public void pauseShowsContinueScreenUntilAKey() throws Exception {
		showProbe();
		MIDletAccess host = MIDletBridge.getMIDletAccess(Midlet.instance);
		host.pauseApp();
		assertEquals(1, probe.pauses);
		assertArrayEquals(Host.screen("按任意键继续"), Host.shot(canvas));
		host.startApp();
		// Resuming calls onShow, but the continue screen stays until a key, and that key is not
		// passed to the probe.
		assertEquals(1, probe.shows);
		int updates = probe.updates;
		canvas.keyPressed(Canvas.KEY_NUM5);
		canvas.keyReleased(Canvas.KEY_NUM5);
		assertArrayEquals(Host.shot(probe), Host.shot(canvas));
		Host.await(() -> probe.updates > updates);
		assertEquals(0, probe.keysDown);
	}

	@Test
	public void pauseIsNotShownWhileTheTextMenuIsOpen() throws Exception {
		// -6 is the left soft key, which opens the text menu from the party screen.
		canvas.keyPressed(-6);
		canvas.keyReleased(-6);
		int[] menu = Host.shot(canvas);
		MIDletBridge.getMIDletAccess(Midlet.instance).pauseApp();
		assertArrayEquals(menu, Host.shot(canvas));
	}

	@Test
	public void textMenuScrollsAndClosesOnTheRightSoftKey() {
		int[] party = Host.shot(canvas);
		canvas.keyPressed(-6);
		canvas.keyReleased(-6);
		int[] top = Host.shot(canvas);
		// Sampled pixels pin the menu's colours, including the scroll bar's white at x 233.
		assertEquals(10526975, top[200 * 240 + 110] & 0xFFFFFF);
		assertEquals(0, top[310 * 240 + 230] & 0xFFFFFF);
		assertEquals(16777215, top[250 * 240 + 233] & 0xFFFFFF);
		canvas.keyPressed(Canvas.DOWN);
		canvas.keyReleased(Canvas.DOWN);
		assertFalse(Arrays.equals(top, Host.shot(canvas)));
		canvas.keyPressed(Canvas.UP);
		canvas.keyReleased(Canvas.UP);
		assertArrayEquals(top, Host.shot(canvas));
		// -7, the right soft key, closes the menu and brings the party screen back.
		canvas.keyPressed(-7);
		canvas.keyReleased(-7);
		Host.await(() -> Arrays.equals(party, Host.shot(canvas)));
	}

	@Test
	public void destroyStopsTheLoopAndTheMidlet() throws Exception {
		showProbe();
		MIDletBridge.getMIDletAccess(Midlet.instance).destroyApp(true);
		assertNull(Midlet.canvas);
		assertNull(Midlet.instance);
		// The loop thread must end, and the probe must not be updated afterwards.
		Host.await(() -> !Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread instanceof GameLoop));
		int updates = probe.updates;
		Thread.sleep(150);
		assertEquals(updates, probe.updates);
	}

	@Test
	public void menuListWrapsByCharWidthAndScrollsWithinItsLines() {
		MenuList list = new MenuList("一二三四五六七八九十甲 乙丙", false);
		assertEquals(2, list.lineCount);
		// Eleven characters and the space fill the first line, so 乙丙 wrap to a second.
		assertArrayEquals(new int[] { 0, 12, 12, 14 }, Arrays.copyOf(list.lineBreaks, 4));
		list.moveCursor(false);
		assertEquals(0, list.firstLine);
		StringBuffer text = new StringBuffer();
		// The text runs to visibleLines + 2 lines, so five moves down stop at firstLine 2.
		for (int i = 0; i < 12 * (list.visibleLines + 2); i++) {
			text.append('字');
		}
		list = new MenuList(text.toString(), true);
		list.moveCursor(true);
		assertEquals(0, list.firstLine);
		for (int i = 0; i < 5; i++) {
			list.moveCursor(false);
		}
		assertEquals(2, list.firstLine);
	}

	@Test
	public void loadImageGivesTheImageOrNull() {
		assertNotNull(MainCanvas.loadImage("/dot.png"));
		assertEquals(2, MainCanvas.loadImage("/dot.png").getWidth());
		// A missing resource gives null rather than an exception.
		assertNull(MainCanvas.loadImage("/missing.png"));
	}
}
