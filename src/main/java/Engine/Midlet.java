/*
 * Entry point that builds a MainCanvas on first start, makes it current, starts it and shows its
 * party screen. Later starts and pauses are forwarded to showNotify and hideNotify. The canvas and
 * the MIDlet are kept in static fields so that destroyInstance can stop the canvas and call
 * notifyDestroyed from anywhere.
 */
package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Midlet extends MIDlet{
	public static MainCanvas canvas;
	public static Midlet instance;
	
	public Midlet() {
		try {
			instance = this;
		} catch (final Exception ex) {
			MainCanvas.ignore(ex);
		}
	}
	
	protected void startApp() {
		// A displayable that is already current means the app is resuming after pauseApp, so the
		// canvas is only notified, not rebuilt.
		if (Display.getDisplay(this).getCurrent() == null) {
			canvas = null;
			canvas = new MainCanvas(this);
			Display.getDisplay(this).setCurrent(canvas);
			canvas.start();
			canvas.switchToScreen(canvas.party);
		} else if (canvas != null) {
			canvas.showNotify();
		}
	}
	
	protected void pauseApp() {
		if (canvas != null) {
			canvas.hideNotify();
		}
	}
	
	protected void destroyApp(final boolean unconditional) {
		destroyInstance();
	}
	
	// Properties containing chars 0x80-0xFF are re-decoded as UTF-8.
	public final String getAppSetting(final String key) {
		try {
			final String property = getAppProperty(key);
			boolean extended = false;
			for (int i = 0; i < property.length(); ++i) {
				if (property.charAt(i) >= '\u0080' && property.charAt(i) <= '\u00ff') {
					extended = true;
					break;
				}
			}
			if (extended) {
				return new String(property.getBytes(), "utf-8");
			}
			return property;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Both statics are set to null after use, so a second call does nothing.
	 */
	public static final void destroyInstance() {
		if (canvas != null) {
			canvas.stop();
			canvas = null;
		}
		if (instance != null) {
			instance.notifyDestroyed();
			instance = null;
		}
	}
}
