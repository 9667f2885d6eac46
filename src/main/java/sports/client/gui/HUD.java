package sports.client.gui;

/**
 * The HUD covers the whole 400x300 screen and holds the in-game HUD elements.
 */
public class HUD extends GUIElement {
	/**
	 * HUDEndTurn looks up HUDNewTurnMessage by name through its parent, so both must stay children
	 * of this element.
	 */
	public HUD() {
		this.addChild(new HUDChat());
		this.addChild(new HUDMinimap());
		this.addChild(new HUDSelectedUnit());
		this.addChild(new HUDEndTurn());
		this.addChild(new HUDUnitInteractionTags());
		this.addChild(new HUDFumbleMessage());
		this.addChild(new HUDNewTurnMessage());
		this.addChild(new HUDVictoryMessage());
		this.name = "HUD";
		width = 400;
		height = 300;
	}

	@Override
	public boolean isWithin(int mx, int my) {
		// Only counts as within where a visible, mouse-aware child is hit
		for (GUIElement child : children) {
			if (child.visible && !child.ignoreMouseOver && child.isWithin(mx, my)) {
				return true;
			}
		}
		return false;
	}
}
