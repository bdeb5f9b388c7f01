/*
 * Starts the MIDlet once in the headless host and checks that getAppSetting returns JAD
 * properties, or null for an absent key.
 */
package Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Host;

public class MidletTest {
	@BeforeClass
	public static void startMidlet() {
		Host.start();
	}

	@AfterClass
	public static void stopMidlet() {
		Host.stop();
	}

	@Test
	public void appSettingGivesTheJadPropertyOrNull() {
		// The MIDlet-1 value from index 8 on names the MIDlet class.
		assertEquals("Engine.Midlet", Midlet.instance.getAppSetting("MIDlet-1").substring(8));
		assertEquals("这是一个", Midlet.instance.getAppSetting("MIDlet-Description").substring(0, 4));
		assertNull(Midlet.instance.getAppSetting("MIDlet-Missing"));
	}
}
