package unnamed;

// Finishes a switch: enters the new current screen, clears the switch's flags,
// then serves a switch that was asked for while it ran.
final class ScreenSwitcher extends Thread {
	private final MainCanvas canvas;

	ScreenSwitcher(MainCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		// While transitioning, a switch asked for (even by onEnter) is queued in pendingIndex.
		MainCanvas.setTransitioning(canvas, true);
		MainCanvas.clearBusy(canvas, false);
		try {
			MainCanvas.getCurrentScreen(canvas).onEnter();
		} catch (Exception ex) {
		}
		MainCanvas.setPendingScreen(canvas, null);
		MainCanvas.clearRedrawRequested(canvas, false);
		MainCanvas.setTransitioning(canvas, false);
		// This is read after transitioning is cleared. A switch asked for during onEnter was only
		// queued, so it now starts as a fresh switch.
		byte index = MainCanvas.getPendingIndex(canvas);
		if (index != -1) {
			MainCanvas.clearPendingIndex(canvas, (byte) -1);
			MainCanvas.requestScreen(canvas, index);
		}
	}
}
