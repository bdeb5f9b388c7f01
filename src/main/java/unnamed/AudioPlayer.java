package unnamed;

import javax.microedition.media.Player;

// Pauses, resumes and releases the game's MMAPI player when there is one.
final class AudioPlayer {
	public Player player;

	public final void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception ex) {
		}
	}

	public final void resume() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Exceptions from close are not caught here; clearing player makes a repeat call do nothing.
	 */
	public final void release() {
		if (player != null) {
			player.close();
			player = null;
		}
	}
}
