package unnamed;

// The canvas's loop: repaints it until stop() clears running.
final class GameLoop extends Thread {
	private final MainCanvas canvas;

	GameLoop(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		while (MainCanvas.isRunning(canvas)) {
			canvas.repaint();
			try {
				// About 20 repaints a second; running is checked again after each sleep.
				Thread.sleep(50L);
			} catch (Exception ex) {
			}
		}
	}
}
