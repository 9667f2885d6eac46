/*
 * Horizontal slider whose 0..1 value follows the mouse while dragging and is reported through the
 * parent's onChildSliderChanged; a drag starts only with a press made over the slider.
 */
package sports.client.gui;

import org.lwjgl.input.Mouse;
import org.newdawn.slick.Color;

import sports.Globals;
import sports.client.Renderer;
import sports.client.TextureSystem;
import sports.math.Vector2i;

public class GUISlider extends GUIElement {
	float sliderValue;
	boolean lastMouseButtonDown;
	long lastSliderChange;
	boolean draggingSlider;

	public GUISlider() {
		width = 120;
		height = 16;
	}

	@Override
	public void update(int deltaTime) {
		// Press and release edges come from comparing the button with its state saved on the
		// previous update.
		boolean mouseButtonReleased = !Mouse.isButtonDown(0)
				&& lastMouseButtonDown;
		boolean mouseButtonPressed = Mouse.isButtonDown(0)
				&& !lastMouseButtonDown;
		lastMouseButtonDown = Mouse.isButtonDown(0);

		if (mouseButtonPressed && mouseOver) {
			draggingSlider = true;
		}
		if (draggingSlider) {
			int mx = Mouse.getX() / Globals.config.getDisplayScale();
			// Divides by the display scale and flips Y into top-down coordinates of the 300-tall
			// screen.
			int my = 300 - Mouse.getY() / Globals.config.getDisplayScale();

			Vector2i globalPos = this.localToGlobal(new Vector2i(0, 0));
			// Value is the offset from the left edge over the width, clamped: left edge 100, width
			// 120 and mouse at 160 give 0.5.
			sliderValue = (float) (mx - globalPos.x) / (float) width;
			sliderValue = Math.min(1.0f, Math.max(sliderValue, 0.0f));
			// While dragging, the parent is told at most once per 100 time units; any release,
			// wherever it happens, sends a final notice.
			if (Globals.gameClient.getCurrentTime() - lastSliderChange > 100) {
				sendSliderChanged();
			}
		}
		if (mouseButtonReleased) {
			draggingSlider = false;
			sendSliderChanged();
		}
	}

	public void sendSliderChanged() {
		parent.onChildSliderChanged(this);
		lastSliderChange = Globals.gameClient.getCurrentTime();
	}

	public void setSliderValue(float value) {
		sliderValue = Math.min(1.0f, Math.max(value, 0.0f));
	}

	public float getSliderValue() {
		return sliderValue;
	}

	@Override
	public void render(Renderer renderer) {
		super.render(renderer);

		Vector2i globalPos = this.localToGlobal(new Vector2i(0, 0));

		renderer.setColor(Color.white);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x,
				globalPos.y, width, 1, 100.0f);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x,
				globalPos.y + height - 1, width, 1, 100.0f);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x,
				globalPos.y, 1, height, 100.0f);
		renderer.renderSprite(TextureSystem.get().white, false, globalPos.x
				+ width - 1, globalPos.y, 1, height, 100.0f);

		renderer.setColor(Color.white);
		// The fill is inset 2 on each side, so value 0.5 with width 120 gives a bar 58 wide.
		renderer.renderSprite(TextureSystem.get().white, false,
				globalPos.x + 2, globalPos.y + 2, (int) (sliderValue * (width - 4)), height - 4, 100.0f);

	}
}
