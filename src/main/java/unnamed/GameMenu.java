package unnamed;

import javax.microedition.lcdui.Image;

// The text menu: the suite's description in a list, and a back button.
final class GameMenu {
	public MainCanvas canvas;
	public MenuList list;
	public Image backImage;
	public int backWidth;
	public int backHeight;
	public boolean backPressed;

	public GameMenu(MainCanvas canvas, boolean showScrollBar) {
		this.canvas = canvas;
		canvas.setMenuOpen(true);
		// The list shows the MIDlet-Description property, and MenuList needs it to be non-null.
		list = new MenuList(canvas.midlet.getAppSetting("MIDlet-Description"), showScrollBar);
		backImage = null;
		// The back button's size is the label width plus 4 by the font height 18 plus 2.
		backWidth = BaseScreen.stringWidth("返回") + 4;
		backHeight = 18 + 2;
		backPressed = false;
	}
}
