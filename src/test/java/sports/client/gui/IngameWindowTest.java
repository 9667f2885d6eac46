/*
 * Plays one hosted Normal game through the window with Robot input. host() clicks Create Game and
 * Normal, then pumps frames until four orderable units exist and the opening actions and camera
 * scroll have ended, keeping those units in knights in entity id order. frame() runs the main
 * loop's steps one by one: network messages, the private processAction reached through reflection,
 * update, render, then Display.update. The tests j11 to j21 run in name order on the shared
 * client, renderer and knights, and each sets the selection and camera it needs. stop() closes the
 * connection and the server, then restores the files through ClientWindowTest.
 */
package sports.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;

import sports.Globals;
import sports.client.GameClient;
import sports.client.Renderer;
import sports.entities.Item;
import sports.entities.Unit;
import sports.math.ValidMoveFinder;
import sports.math.Vector2i;
import sports.world.EntitySystem;
import sports.world.World;

/**
 * A Normal game hosted through the menu (Create Game, Normal; fixed port 54555) and played with
 * real pointer and key events; tests run in name order on the one game. Each frame is one pass of GameClient.runMainLoop, which is private
 * in parts and destroys the display when it ends, so its steps are called here one by one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IngameWindowTest
{
	static GameClient client;
	static Renderer renderer;
	/**
	 * A private GameClient method, looked up once and called with the 16 ms step in every frame.
	 */
	static Method processAction;
	static Robot robot;
	/**
	 * Rebuilt on each setup frame; tests index it, with 0 then 1 being the order Next Unit walks.
	 */
	static final List<Unit> knights = new ArrayList<Unit>();

	@BeforeClass
	public static void host() throws Exception
	{
		ClientWindowTest.CFG.renameTo(ClientWindowTest.CFG_KEPT);
		ClientWindowTest.SHOTS.renameTo(ClientWindowTest.SHOTS_KEPT);
		ClientWindowTest.SHOTS.mkdir();
		// A config holding only this setting, so the how-to-play screen is off for the run.
		Files.write(ClientWindowTest.CFG.toPath(), "{\"showHowToPlayScreen\": false}".getBytes("UTF-8"));
		robot = new Robot();
		client = new GameClient();
		// The private renderer is read once by reflection so the tests can call render and
		// screenshot.
		Field f = GameClient.class.getDeclaredField("renderer");
		f.setAccessible(true);
		renderer = (Renderer) f.get(client);
		processAction = GameClient.class.getDeclaredMethod("processAction", int.class);
		processAction.setAccessible(true);
		// Without a window manager the keyboard follows the pointer.
		moveTo(200, 150);
		// Create Game, then Normal: DifficultyScreen calls client.hostGame.
		click(((MainMenu) client.gui.root.findChild("MainMenu")).menuButtons.get(0));
		DifficultyScreen difficulty = (DifficultyScreen) client.gui.root.findChild("DifficultyScreen");
		// The rows drop into place first.
		while (difficulty.animTimeLeft > 0)
			frame();
		click(difficulty.normalDifficultyButton);
		// Until the knights are handed over and the opening actions have played.
		for (int i = 0; i < 2000 && (knights.size() < 4 || client.hasActionsInProgress() || client.camera.isScrollingToTarget()); i++)
		{
			frame();
			// Cleared on each pass so the list holds the units present in this frame, without
			// duplicates.
			knights.clear();
			// In entity id order, the order Next Unit follows.
			for (int id = 0; id <= EntitySystem.getInstance().highestEntityID; id++)
			{
				Unit u = EntitySystem.getInstance().get(id, Unit.class);
				if (u != null && u.canClientOrderThisUnit())
					knights.add(u);
			}
		}
		assertEquals(4, knights.size());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		try
		{
			// The client disconnects before the server shuts down; join waits for the server
			// thread to end.
			client.client.stop();
			Globals.gameServer.shutdown();
			Globals.gameServerThread.join();
		}
		finally
		{
			// Runs even if shutdown throws, so the user's game.cfg and screenshots come back.
			ClientWindowTest.restore();
		}
	}

	static void frame() throws Exception
	{
		client.clientListener.processMessages();
		// Messages are handled before processAction, update and rendering in the same frame.
		processAction.invoke(client, 16);
		client.update(16);
		renderer.render();
		Display.update();
		Thread.sleep(10);
	}

	static void moveTo(int x, int y) throws Exception
	{
		int scale = Globals.config.getDisplayScale();
		robot.mouseMove(Display.getX() + x * scale, Display.getY() + y * scale);
		for (int i = 0; i < 300 && Mouse.getX() != x * scale; i++)
			frame();
		// One more frame after the pointer arrives, so hover state such as a tooltip reflects the
		// new position.
		frame();
	}

	static void click(GUIElement e) throws Exception
	{
		Vector2i p = e.localToGlobal(new Vector2i(e.width / 2, e.height / 2));
		click(p.x, p.y);
	}

	static void click(int x, int y) throws Exception
	{
		moveTo(x, y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 300 && !Mouse.isButtonDown(0); i++)
			frame();
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 300 && Mouse.isButtonDown(0); i++)
			frame();
	}

	/**
	 * Press and release are separate calls, so a key can stay down across the frames between them.
	 */
	static void hold(int awtKey, int key, boolean down) throws Exception
	{
		if (down)
			robot.keyPress(awtKey);
		else
			robot.keyRelease(awtKey);
		// Waits until Keyboard reports the wanted state, at most 300 frames.
		for (int i = 0; i < 300 && Keyboard.isKeyDown(key) != down; i++)
			frame();
	}

	static HUDSelectedUnit panel()
	{
		return (HUDSelectedUnit) client.gui.root.findChild("HUD").findChild("HUDSelectedUnit");
	}

	@Test
	public void j11TheBoardIsDrawnAroundTheKnight() throws Exception
	{
		// Only the board and its units: no HUD, no move area.
		GUIElement hud = client.gui.root.findChild("HUD");
		hud.visible = false;
		client.setSelectedUnit(null);
		client.camera.teleportTo(knights.get(0).getX(), knights.get(0).getY());
		// Hiding the HUD and clearing the selection leave only the board and its units in the
		// picture.
		ByteBuffer shot = renderer.screenshot();
		hud.visible = true;
		World w = World.getInstance();
		int pixels = Display.getWidth() * Display.getHeight(), drawn = 0;
		// Four bytes per pixel, with red, green and blue first, compared against the world's
		// background colour.
		for (int i = 0; i < pixels * 4; i += 4)
			if ((shot.get(i) & 0xFF) != w.backGroundColorR || (shot.get(i + 1) & 0xFF) != w.backGroundColorG || (shot.get(i + 2) & 0xFF) != w.backGroundColorB)
				drawn++;
		// More than a quarter of the pixels must differ from the background.
		assertTrue(drawn + " of " + pixels + " pixels drawn", drawn > pixels / 4);
	}

	@Test
	public void j12HeldKeysScrollTheCamera() throws Exception
	{
		float x = client.camera.getX(), y = client.camera.getY();
		hold(KeyEvent.VK_D, Keyboard.KEY_D, true);
		hold(KeyEvent.VK_UP, Keyboard.KEY_UP, true);
		for (int i = 0; i < 10; i++)
			frame();
		hold(KeyEvent.VK_D, Keyboard.KEY_D, false);
		hold(KeyEvent.VK_UP, Keyboard.KEY_UP, false);
		// The 10 frames of 16 ms alone make 160 ms, so the 96-pixel bound asks for at least 0.6
		// pixels per ms on each axis; the frames inside hold add more.
		assertTrue(client.camera.getX() - x >= 10 * 16 * 0.6f);
		// UP moves the camera toward smaller y.
		assertTrue(y - client.camera.getY() >= 10 * 16 * 0.6f);
	}

	@Test
	public void j13ClickingAUnitShowsItsStatsAndMoveArea() throws Exception
	{
		Unit knight = knights.get(1);
		client.setSelectedUnit(null);
		client.camera.teleportTo(knight.getX(), knight.getY());
		// The centred tile sits under (200,150), so this clicks the knight itself.
		click(200, 150);
		assertEquals(knight, client.getSelectedUnit());
		HUDSelectedUnit panel = panel();
		assertTrue(panel.visible);
		assertEquals(knight.unitName, panel.unitNameLabel.getText());
		assertEquals("Knight", panel.teamLabel.getText());
		assertEquals("" + knight.getMoveDistance(), panel.moveLabel.getText());
		assertEquals("" + knight.getTackle(), panel.tackleLabel.getText());
		Field f = Renderer.class.getDeclaredField("cachedMoves");
		f.setAccessible(true);
		// The move area the renderer cached must hold exactly the tiles ValidMoveFinder offers.
		assertEquals(ValidMoveFinder.getMovesFor(knight).keySet(), ((Map<?, ?>) f.get(renderer)).keySet());
	}

	@Test
	public void j14TheInventoryShowsTheBallWithATooltip() throws Exception
	{
		// Selects the knight carrying The Ball; if several did, the last one found stays selected.
		for (Unit knight : knights)
			for (int id : knight.inventory)
				if (EntitySystem.getInstance().get(id, Item.class).itemName.equals("The Ball"))
					client.setSelectedUnit(knight);
		// One frame so the panel rebuilds its buttons for the new selection.
		frame();
		InventoryButton ball = null;
		for (InventoryButton b : panel().inventoryButtons)
			if (b.visible && b.item.itemName.equals("The Ball"))
				ball = b;
		assertNotNull(ball);
		Vector2i p = ball.localToGlobal(new Vector2i(ball.width / 2, ball.height / 2));
		moveTo(p.x, p.y);
		assertTrue(panel().itemTooltip.visible);
		assertEquals("The Ball", panel().itemTooltip.itemNameLabel.getText());
		// Moving away hides the tooltip and leaves the pointer at the centre for later tests.
		moveTo(200, 150);
	}

	@Test
	public void j21SpaceSelectsTheNextOwnKnightAndScrollsToIt() throws Exception
	{
		client.setSelectedUnit(knights.get(0));
		// Starting far off forces a scroll that can be measured.
		client.camera.teleportTo(0, 0);
		hold(KeyEvent.VK_SPACE, Keyboard.KEY_SPACE, true);
		hold(KeyEvent.VK_SPACE, Keyboard.KEY_SPACE, false);
		Unit next = knights.get(1);
		assertEquals(next, client.getSelectedUnit());
		// At most 300 frames for the scroll to finish.
		for (int i = 0; i < 300 && client.camera.isScrollingToTarget(); i++)
			frame();
		// The centred camera is x*16 - y*16 - 200 and x*12 + y*12 - 150; for tile (10,4) that is
		// -104 and 18.
		assertEquals(next.getX() * 16 - next.getY() * 16 - 200, client.camera.getX(), 0);
		assertEquals(next.getX() * 12 + next.getY() * 12 - 150, client.camera.getY(), 0);
	}
}
