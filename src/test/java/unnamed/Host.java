package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import Engine.Midlet;

// Runs the MIDlet in MicroEmulator's headless host, in this JVM, and reads what the canvas shows.
public final class Host {
	// A fresh MIDlet, once its switch to the party screen is done.
	public static MainCanvas start() {
		// Destroys any MIDlet left from an earlier test before starting a new one.
		stop();
		// The system class loader makes Midlet's static fields the same ones the test reads.
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "Engine.jad", "Engine.Midlet" });
		final MainCanvas canvas = Midlet.canvas;
		// Returns only once onEnter has run and the switch is no longer busy.
		await(() -> MainCanvas.getCurrentScreen(canvas) == canvas.party && !MainCanvas.isBusy(canvas));
		return canvas;
	}

	public static void stop() {
		Midlet.destroyInstance();
	}

	public static void await(BooleanSupplier condition) {
		// Polls every 5 ms and fails after five seconds.
		for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException ex) {
			}
		}
	}

	// The canvas painted into an image; tried again while the host's own repaint holds it.
	public static int[] shot(MainCanvas canvas) {
		Image image = Image.createImage(240, 320);
		int[] pixels = new int[240 * 320];
		for (int tries = 0; tries < 100; tries++) {
			Graphics graphics = image.getGraphics();
			// This colour only marks untouched pixels. After 100 tries the last pixels are
			// returned anyway.
			graphics.setColor(0x123456);
			graphics.fillRect(0, 0, 240, 320);
			canvas.paint(graphics);
			image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
			if ((pixels[0] & 0xFFFFFF) != 0x123456) {
				return pixels;
			}
			Thread.yield();
		}
		return pixels;
	}

	public static int[] shot(BaseScreen screen) {
		Image image = Image.createImage(240, 320);
		int[] pixels = new int[240 * 320];
		Graphics graphics = image.getGraphics();
		// Uses the canvas's font so text lines up with what the canvas draws.
		graphics.setFont(MainCanvas.defaultFont);
		screen.paint(graphics);
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		return pixels;
	}

	// A black screen with one centred line, as the loading and pause screens look.
	public static int[] screen(final String text) {
		return shot(new Probe() {
			public void paint(Graphics graphics) {
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(255, 255, 255);
				graphics.drawString(text, 120, 151, Graphics.HCENTER | Graphics.TOP);
			}
		});
	}

	// A screen that counts what the canvas calls on it.
	public static class Probe extends BaseScreen {
		/**
		 * These are volatile because the canvas calls them on its own threads while the test polls
		 * them.
		 */
		public volatile int updates, paints, enters, pauses, shows, keysDown, keysUp;
		public BaseScreen next;
		public int[] leaving;

		public void update() {
			updates++;
		}

		public void paint(Graphics graphics) {
			paints++;
			graphics.setColor(0x00FF00);
			graphics.fillRect(0, 0, 240, 320);
		}

		public void onEnter() {
			enters++;
			if (next != null) {
				// Asking for a switch inside onEnter is what the queued-switch test relies on.
				game.switchToScreen(next);
			}
		}

		public void onPause() {
			pauses++;
		}

		public void onShow() {
			shows++;
		}

		public void onKeyDown(int keyCode) {
			keysDown++;
		}

		public void onKeyUp(int keyCode) {
			keysUp++;
		}

		public void onLeave() {
			// Captures what the canvas shows while this screen is being left.
			leaving = shot(game);
		}
	}
}
