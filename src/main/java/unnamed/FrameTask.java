package unnamed;

import java.util.TimerTask;

// Timer task: one tick of the current screen.
final class FrameTask extends TimerTask {
	private final MainCanvas canvas;

	FrameTask(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Runs on the Timer's thread, not on the GameLoop repaint thread.
	 */
	public final void run() {
		MainCanvas.tick(canvas);
	}
}
