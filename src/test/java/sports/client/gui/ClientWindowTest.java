/*
 * Drives one live game window from outside, as a player would, with no real main loop until the
 * final test. start() sets up the state that every test shares: the static client and robot, a
 * fresh config and a screenshots folder seeded with files. restore() puts the user's files back.
 * moveTo, click and press each send a Robot event and then pump frame() until LWJGL's Mouse or
 * Keyboard reports it, so the GUI sees each edge in a later update. State carries from test to
 * test in name order: chatWraps, cheatKeys, f11, joining, mouse, options, start; after options the
 * display scale is 3.
 */
package sports.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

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
import sports.client.gameState.DisconnectedState;
import sports.client.gameState.IntroState;
import sports.client.gameState.MainMenuState;
import sports.config.Config;
import sports.entities.Player;
import sports.math.Vector2i;

/**
 * The game window as a player meets it: one GameClient, started as Globals.main starts it, and
 * real pointer and key events sent through the X server (AWT Robot). Tests run in name order:
 * the last one runs the main loop, whose end destroys the display.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClientWindowTest
{
	/**
	 * Each live path is renamed to its kept-by-test twin in start and renamed back in restore, so
	 * the run reads and writes its own game.cfg and screenshots in their place.
	 */
	static final File CFG = new File("game.cfg"), CFG_KEPT = new File("game.cfg.kept-by-test");
	static final File SHOTS = new File("screenshots"), SHOTS_KEPT = new File("screenshots.kept-by-test");
	/**
	 * Built once and shared: selection, game state and display scale left by one test are what the
	 * next one starts with.
	 */
	static GameClient client;
	/**
	 * Robot works in desktop pixels, so every target is offset by the window's position and
	 * multiplied by the display scale.
	 */
	static Robot robot;

	@BeforeClass
	public static void start() throws Exception
	{
		// The working copy's settings and screenshots are put aside before Globals reads game.cfg.
		CFG.renameTo(CFG_KEPT);
		// mkdir then gives an empty folder, so the only earlier shots are the two seeded below.
		SHOTS.renameTo(SHOTS_KEPT);
		SHOTS.mkdir();
		// Numbers 41 and 7, out of order: F11 must write shot0042, which neither the file count
		// nor the last name listed would give.
		for (String name : new String[] { "shot0041.png", "shot0007.png" })
			ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", new File(SHOTS, name));
		robot = new Robot();
		// Must exist before moveTo, since frame() pumps the display and updates this client.
		client = new GameClient();
		// Without a window manager the keyboard follows the pointer.
		moveTo(200, 150);
	}

	@AfterClass
	public static void restore()
	{
		// Drops the game.cfg the options test saved before the kept one is moved back.
		CFG.delete();
		CFG_KEPT.renameTo(CFG);
		// File.delete removes a directory only when it is empty, so its files go first.
		for (File f : SHOTS.listFiles())
			f.delete();
		SHOTS.delete();
		SHOTS_KEPT.renameTo(SHOTS);
	}

	/** One pass of the main loop without drawing: window events in, then the client's update. */
	static void frame()
	{
		// Feeds window events into LWJGL's Mouse and Keyboard without drawing; update(16) then
		// advances the client as if 16 ms had passed.
		Display.processMessages();
		client.update(16);
		try
		{
			// Leaves time for the X server to deliver Robot events before the next poll.
			Thread.sleep(10);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	static void moveTo(int x, int y)
	{
		// GUI coordinates are unscaled; at scale 3, GUI point (200,150) lies 600,450 pixels from
		// the window's corner.
		int scale = Globals.config.getDisplayScale();
		robot.mouseMove(Display.getX() + x * scale, Display.getY() + y * scale);
		// Waits at most 300 frames for LWJGL to see the pointer, and checks only x.
		for (int i = 0; i < 300 && Mouse.getX() != x * scale; i++)
			frame();
	}

	/** Presses the left button over the middle of a GUI element, as a player clicks it. */
	static void click(GUIElement e)
	{
		// The element's centre in its own coordinates, turned into global GUI coordinates, which
		// moveTo then scales.
		Vector2i p = e.localToGlobal(new Vector2i(e.width / 2, e.height / 2));
		moveTo(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Press and release each wait until Mouse agrees, so the button is seen down in one update
		// and up in a later one.
		for (int i = 0; i < 300 && !Mouse.isButtonDown(0); i++)
			frame();
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 0; i < 300 && Mouse.isButtonDown(0); i++)
			frame();
	}

	/**
	 * awtKey is the Robot code and key the LWJGL code for the same key, such as VK_M with KEY_M.
	 */
	static void press(int awtKey, int key)
	{
		robot.keyPress(awtKey);
		for (int i = 0; i < 300 && !Keyboard.isKeyDown(key); i++)
			frame();
		robot.keyRelease(awtKey);
		for (int i = 0; i < 300 && Keyboard.isKeyDown(key); i++)
			frame();
	}

	@Test
	public void cheatKeysNeedTheCheatFlag()
	{
		// One local player: only the command-line flag decides.
		client.player = new Player();
		// With a player set and the flag off, M leaves the minimap off.
		press(KeyEvent.VK_M, Keyboard.KEY_M);
		assertFalse(HUDMinimap.minimapEnabled);
		client.cheatCommandLineParameter = true;
		press(KeyEvent.VK_M, Keyboard.KEY_M);
		// Flag and player are cleared before the assertion, so later tests run without them even
		// if it fails.
		client.cheatCommandLineParameter = false;
		client.player = null;
		assertTrue(HUDMinimap.minimapEnabled);
	}

	@Test
	public void f11WritesTheNumberAfterTheHighestShot() throws Exception
	{
		// shot0041 is the highest seeded name, so the new shot is 0042.
		press(KeyEvent.VK_F11, Keyboard.KEY_F11);
		BufferedImage shot = ImageIO.read(new File(SHOTS, "shot0042.png"));
		assertEquals(Display.getWidth(), shot.getWidth());
		// The picture holds the screen, not an empty buffer.
		assertNotEquals(0, shot.getRGB(10, 10) & 0xFFFFFF);
	}

	@Test
	public void chatWrapsALongLineThatStartsWithSpacesLosingNoLetters()
	{
		HUDChat chat = new HUDChat();
		String words = "alpha bravo charlie delta echo foxtrot golf hotel india juliet kilo lima mike november oscar papa quebec romeo";
		// Three leading spaces and three copies of the 18 words force at least three wrapped rows.
		chat.addMessage("Ann", ": ", "   " + words + " " + words + " " + words, 255, 255, 255);
		List<String> shown = new ArrayList<String>();
		for (HUDChat.ChatMessage row : chat.messages)
			shown.addAll(Arrays.asList(row.text.trim().split(" +")));
		assertTrue(chat.messages.size() >= 3);
		assertEquals(Arrays.asList((words + " " + words + " " + words).split(" ")), shown);
	}

	@Test
	public void joiningWhereNoGameRunsShowsDisconnectedAndOkLeadsToTheMenu()
	{
		MainMenu menu = (MainMenu) client.gui.root.findChild("MainMenu");
		DisconnetScreen disconnected = (DisconnetScreen) client.gui.root.findChild("DisconnectScreen");
		// Hidden first, so the final check proves that OK is what showed the menu.
		menu.visible = false;
		// No server listens here, so the join fails.
		client.joinGame("127.0.0.1");
		assertTrue(client.clientGameState instanceof DisconnectedState);
		assertTrue(disconnected.visible);
		click(disconnected.okButton);
		assertTrue(client.clientGameState instanceof MainMenuState);
		assertTrue(menu.visible && !disconnected.visible);
	}

	@Test
	public void mousePicksTheTileUnderIt()
	{
		client.camera.teleportTo(40, 30);
		// teleportTo centres the tile: tile (40,30) lands at GUI point (200,150).
		assertEquals(new Vector2i(40, 30), Globals.screenToTile(200, 150));
		Vector2i s = Globals.tileToScreen(43, 28, 0, 0, 0);
		assertEquals(new Vector2i(43, 28), Globals.screenToTile(s.x, s.y));
		// A point a few pixels off the tile's anchor still picks the same tile.
		assertEquals(new Vector2i(43, 28), Globals.screenToTile(s.x + 7, s.y - 5));
		// Screen x grows 16 per tile in x and shrinks 16 per tile in y, while screen y grows 12
		// for each; so x+1, y-1 moves 32 right at the same height.
		assertEquals(new Vector2i(44, 27), Globals.screenToTile(s.x + 32, s.y));
		moveTo(s.x, s.y);
		// cursorX and cursorY come from the client's updates during moveTo's frames.
		assertEquals(new Vector2i(43, 28), new Vector2i(client.cursorX, client.cursorY));
	}

	@Test
	public void optionsScaleTheWindowAtOnceAndBackSavesThem()
	{
		MainMenu menu = (MainMenu) client.gui.root.findChild("MainMenu");
		OptionsScreen options = (OptionsScreen) client.gui.root.findChild("OptionsScreen");
		// Button 2 is Options, as the last test's label check shows.
		click(menu.menuButtons.get(2));
		assertTrue(options.visible);
		click(options.scale3xButton);
		// At scale 3 the width is 1200, so one scale unit is 400 pixels.
		assertEquals(1200, Display.getWidth());
		options.enterName.setText("Tester");
		GUISlider[] sliders = { options.masterVolumeSlider, options.soundEffectVolumeSlider, options.musicVolumeSlider };
		for (int i = 0; i < 3; i++)
		{
			sliders[i].setSliderValue(0.25f * (i + 1));
			// Setting a value alone does not notify; sendSliderChanged reports the change as a
			// drag would.
			sliders[i].sendSliderChanged();
		}
		// Found at the new scale.
		click(options.backButton);
		assertTrue(menu.visible && !options.visible);
		// Reads back the game.cfg that Back wrote.
		Config saved = Config.load();
		assertEquals(3, saved.getDisplayScale());
		assertEquals("Tester", saved.getPlayerName());
		assertEquals(0.25f, saved.getMasterVolume(), 0);
		assertEquals(0.5f, saved.getSoundEffectVolume(), 0);
		assertEquals(0.75f, saved.getMusicVolume(), 0);
	}

	@Test
	public void startShowsTheIntroThenTheMainMenuWhoseQuitEndsTheLoop() throws Exception
	{
		final MainMenu menu = (MainMenu) client.gui.root.findChild("MainMenu");
		menu.visible = false;
		// IntroState plays before the menu, which is hidden now, so only the state change can show
		// it again.
		client.clientGameState = new IntroState();
		final long started = System.currentTimeMillis();
		// Milliseconds until the menu showed, and 1 if Quit left the loop running.
		final long[] seen = { -1, 0 };
		// A second player thread waits for the menu and clicks Quit while the loop runs here.
		Thread player = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Gives up after 20 s; seen[0] then reads about 20000 and the click still goes
					// ahead.
					while (!(client.clientGameState instanceof MainMenuState && menu.visible) && System.currentTimeMillis() - started < 20000)
						Thread.sleep(20);
					seen[0] = System.currentTimeMillis() - started;
					int scale = Globals.config.getDisplayScale();
					GUIButton quit = menu.menuButtons.get(3);
					// No frame() calls from this thread: runMainLoop on the test thread pumps the
					// events.
					robot.mouseMove(Display.getX() + (quit.x + quit.width / 2) * scale, Display.getY() + (quit.y + quit.height / 2) * scale);
					// Each pause spans many loop passes, so the press and the release land in
					// separate frames.
					Thread.sleep(300);
					robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
					Thread.sleep(300);
					robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
					// If Quit works, the loop ends, the test thread interrupts this sleep, and the
					// catch returns before seen[1] is set.
					Thread.sleep(10000);
				}
				catch (InterruptedException e)
				{
					return;
				}
				// Quit did nothing: end the loop so the test can fail.
				seen[1] = 1;
				Globals.exitGame = true;
			}
		});
		player.start();
		// Blocks until exitGame; its end destroys the display, which is why this test comes last
		// by name.
		client.runMainLoop();
		player.interrupt();
		player.join();
		// An intro that gave way in under 2.5 s fails.
		assertTrue("intro took " + seen[0] + " ms", seen[0] >= 2500);
		assertEquals("Quit ignored", 0, seen[1]);
		assertEquals(Arrays.asList("Create Game", "Join Game", "Options", "Quit"),
				Arrays.asList(menu.menuButtons.get(0).getText(), menu.menuButtons.get(1).getText(),
						menu.menuButtons.get(2).getText(), menu.menuButtons.get(3).getText()));
	}
}
