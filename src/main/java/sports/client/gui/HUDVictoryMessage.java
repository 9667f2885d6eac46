/*
 * Plays the end-of-match victory sequence as a HUD overlay on a 400x300 area. startVictoryAnim
 * sets team-specific texts, records the start time and points the camera at the winning team's
 * goal. From then on each update call drives everything from the elapsed time: a dark banner and
 * the texts grow in, a button fades in after two seconds, the camera wanders between random rooms
 * and fifty drifting labels appear. finishVictoryAnim hides it all and zeroes the start time,
 * which is the flag update checks; it runs when the duration expires or when the button is
 * clicked, which also closes the connection and returns to the main menu.
 */
package sports.client.gui;

import java.util.ArrayList;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.client.gameState.MainMenuState;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Goal;
import sports.math.Vector2i;
import sports.random.Random;
import sports.world.EntitySystem;
import sports.world.Room;
import sports.world.World;

public class HUDVictoryMessage extends GUIElement {

    public GUILabel title, subTitle;
    public GUIElement banner;
    public MainMenuButtonShort mainMenuButton;
    public ArrayList<GUILabel> victoryLabels = new ArrayList<>();
    /**
     * Client time at which startVictoryAnim ran; zero means no sequence is running, and update
     * skips all animation work while it stays zero.
     */
    public long startedShowingBannerTime;
    /**
     * Total length of the sequence, 1000 * 60 * 5 = 300000 units of getCurrentTime; together with
     * animDuration it also sets when the shrink-out begins, at 299800.
     */
    public final int messageDuration = 1000 * 60 * 5;
    /**
     * Length of the banner's grow-in, of its shrink-out and of the button's fade-in.
     */
    public final int animDuration = 200;

    public String victoryText = "";

    /**
     * Middle of the room the camera last wandered to, -1 before any room has been picked.
     */
    int lastRoomMiddleX = -1;
    int lastRoomMiddleY = -1;

    Random random = new Random();

    public HUDVictoryMessage() {
        ignoreMouseOver = true;

        x = 0;
        y = 0;
        width = 400;
        height = 300;

        name = "HUDVictoryMessage";

        {
            title = new GUILabel();
            title.textColor = new Color(Color.white);
            title.width = width;
            title.height = 30;
            title.x = 0;
            // Centres the 30-pixel label in the 300-pixel area: (300 - 30) * 0.5 = 135.
            title.y = (int)((300 - title.height) * 0.5f);
            title.alignment = GUILabel.LabelAlignment.MIDDLE;
            title.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
            title.setText("");
            title.kerningAdjust = -5;
            title.font = getGUI().titleFont;
            addChild(title);
        }

        {
            subTitle = new GUILabel();
            subTitle.textColor = new Color(Color.gray);
            subTitle.width = width;
            subTitle.height = 30;
            subTitle.x = 0;
            subTitle.y = title.y + title.height;
            subTitle.alignment = GUILabel.LabelAlignment.MIDDLE;
            subTitle.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
            subTitle.setText("");
            subTitle.font = Globals.gameClient.gui.smallFont;
            addChild(subTitle);
        }

        {
            banner = new GUIElement();
            banner.width = width;
            banner.height = 100;
            banner.x = 0;
            // Starts centred at y = 100; update recomputes height and y each frame so the banner
            // opens outward from the middle line.
            banner.y = (int)((300 - banner.height) * 0.5f);
            banner.z = 1;
            banner.background = BackgroundStyle.SOLID_RECT;
            banner.backgroundColor = new Color(0, 0, 0, 192);
            addChild(banner);
        }

        {
            mainMenuButton = new MainMenuButtonShort();
            mainMenuButton.setText("Victory!");
            mainMenuButton.y = 250;
            mainMenuButton.x = 135;
            addChild(mainMenuButton);
        }

        // Everything starts hidden; update shows the texts and banner only once
        // startedShowingBannerTime is set.
        title.visible = false;
        subTitle.visible = false;
        banner.visible = false;
        mainMenuButton.visible = false;

    }

    @Override
    public void update(int deltaTime) {
        super.update(deltaTime);

        if(startedShowingBannerTime != 0) {

            int timePassed = (int)(Globals.gameClient.getCurrentTime() - startedShowingBannerTime);

            // Rises from 0 to 1 over the first animDuration, e.g. 100 elapsed gives 0.5.
            float bannerProgress = timePassed / (float)animDuration;

            // In the last animDuration the ramp runs backwards, e.g. at 299900 elapsed progress is
            // (300000 - 299900) / 200 = 0.5.
            if(timePassed > (messageDuration - animDuration)) {
                bannerProgress = (messageDuration - timePassed) / (float)animDuration;
            }

            bannerProgress = Math.max(Math.min(bannerProgress, 1.0f), 0.0f);

            // A quarter sine eases the clamped value so the banner opens fast and slows near full
            // size: 0.5 becomes sin(pi/4), about 0.707.
            bannerProgress = (float)Math.sin(bannerProgress * Math.PI * 0.5);

            title.visible = true;
            subTitle.visible = true;
            banner.visible = true;
            banner.width = width;
            ignoreMouseOver = false;

            // At 0.707 the banner is 70 pixels tall at y = (300 - 70) * 0.5 = 115, so it stays
            // centred while growing.
            banner.height = (int)(bannerProgress * 100);
            banner.y = (int)((300 - banner.height) * 0.5f);
            title.textColor.a = bannerProgress;
            subTitle.textColor.a = bannerProgress;

            // Two seconds in, the button appears and fades in: at 2100 elapsed its alpha is 0.5,
            // from 2200 on it stays 1.
            if(timePassed > 2000) {
                float buttonAlpha = (timePassed - 2000.0f) / (float)animDuration;
                buttonAlpha = Math.min(1.0f, buttonAlpha);
                mainMenuButton.visible = true;
                mainMenuButton.textColor.a = buttonAlpha;
            }

            // Hiding ends this frame's update, so the camera and label code below no longer runs.
            if(timePassed >= messageDuration) {
                finishVictoryAnim();
                return;
            }

            // Whenever the camera is idle a random room is chosen, and the camera scrolls to its
            // middle only when both x and y differ from the last room's middle; otherwise a later
            // frame picks again.
            if(!Globals.gameClient.camera.isScrollingToTarget()) {
                Room r = World.getInstance().rooms.get(Random.rand(World.getInstance().rooms.size()));
                if(r != null) {
                    Vector2i m = r.getMiddle();
                    if(m.x != lastRoomMiddleX && m.y != lastRoomMiddleY) {
                        Globals.gameClient.camera.scrollTo(m.x, m.y, 1000);
                        lastRoomMiddleX = m.x;
                        lastRoomMiddleY = m.y;
                    }
                }
            }

            // Labels are created once, on the first frame past two seconds, and moved on every
            // frame after; finishVictoryAnim empties the list so a later run builds them anew.
            if(victoryLabels.size() == 0) {
                if(timePassed > 2000) {
                    createVictoryLabels();
                }
            } else {
                animateVictoryLabels(deltaTime);
            }

        }

        if(GameInfo.getInstance() != null && !Globals.gameClient.hasActionsInProgress()) {
            return;
        }
    }

    /**
     * Must run before update animates anything; a team value outside the two cases keeps the texts
     * from the previous call.
     */
    public void startVictoryAnim(TeamType team, String message) {
        switch(team) {
            case KNIGHTS:
                title.setText(message);
                subTitle.setText("Congratulations!");
                // Read by createVictoryLabels at the two-second mark, so it is fixed when the
                // sequence starts.
                victoryText = "Awww yeahhh!";
                mainMenuButton.setText("Victory!");
                break;
            case UNDEAD:
                title.setText(message);
                subTitle.setText("The Kingdom is doomed");
                victoryText = "Oh noes!";
                mainMenuButton.setText("Curses!");
                break;
        }
        startedShowingBannerTime = Globals.gameClient.getCurrentTime();


        Goal targetGoal = null;

        // Takes the first goal that belongs to the winning team; with none found the camera stays
        // where it is.
        for(Entity e : EntitySystem.getInstance()) {

            if(!(e instanceof Goal)) {
                continue;
            }

            Goal u = (Goal) e;
            if(u.getTeamType() == team) {
                targetGoal = u;
                break;
            }

        }

        if(targetGoal != null) {
            Globals.gameClient.camera.scrollTo(targetGoal.getX(), targetGoal.getY(), 1000);
        }

    }

    private void createVictoryLabels() {
        if(victoryLabels.size() != 0) {
            return;
        }

        // Adds 50 labels at random spots inside the 400x300 area, each red or blue with equal
        // odds; the size check above stops a second call from adding another 50.
        int nLabels = 50;
        for(int i = 0; i < nLabels; i++) {
            GUILabel label = new GUILabel();
            label.textColor = Random.randf() < 0.5f ? Color.red : Color.blue;
            label.width = 60;
            label.height = 20;
            label.x = Random.rand(400);
            label.y = Random.rand(300);
            label.alignment = GUILabel.LabelAlignment.MIDDLE;
            label.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
            label.setText(victoryText);
            label.font = Globals.gameClient.gui.smallFont;
            label.z = 10;
            label.ignoreMouseOver = true;
            victoryLabels.add(label);
            addChild(label);
        }
    }

    int nAnimateVictoryLabelsTime;
    /**
     * Moves labels in fixed 30-unit steps whatever the frame time: a delta of 70 gives two steps
     * and keeps 10 for the next call, and an accumulator of exactly 30 waits one more frame.
     */
    private void animateVictoryLabels(int delta) {
        nAnimateVictoryLabelsTime += delta;
        while(nAnimateVictoryLabelsTime > 30) {
            nAnimateVictoryLabelsTime -= 30;

            for(int i = 0; i < victoryLabels.size(); i++)
            {
                // Index modulo 4 spreads the labels evenly over the four diagonals, one pixel per
                // axis per step.
                int dirCategory = i % 4;
                int dx = 0;
                int dy = 0;
                switch(dirCategory)
                {
                    case 0:
                        dx = 1;
                        dy = 1;
                        break;
                    case 1:
                        dx = 1;
                        dy = -1;
                        break;
                    case 2:
                        dx = -1;
                        dy = 1;
                        break;
                    case 3:
                        dx = -1;
                        dy = -1;
                        break;
                }

                GUILabel label = victoryLabels.get(i);
                label.x += dx;
                label.y += dy;

                // wrap labels around the 400x300 screen
                if(label.x > 400 + label.width) {
                    // A label fully leaves one edge before it reappears just outside the opposite
                    // one, e.g. a 60-wide label past x = 460 jumps to -60.
                    label.x = -label.width;
                }
                if(label.y > 300 + label.height) {
                    label.y = -label.height;
                }
                if(label.x < -label.width) {
                    label.x = 400 + label.width;
                }
                if(label.y < -label.height) {
                    label.y = 300 + label.height;
                }
            }

        }
    }

    /**
     * Returns to idle: hides every part, zeroes the start time so update stops animating, lets
     * mouse input pass through again and detaches every victory label.
     */
    public void finishVictoryAnim() {
        title.visible = false;
        subTitle.visible = false;
        banner.visible = false;
        mainMenuButton.visible = false;
        startedShowingBannerTime = 0;
        ignoreMouseOver = true;
        for(GUILabel label : victoryLabels) {
            removeChild(label);
        }
        victoryLabels.clear();

    }

    @Override
    public void onChildClicked(GUIElement child) {
        super.onChildClicked(child);

        // The client connection closes first; when this process also runs the server, it is shut
        // down and its thread joined before the main menu state takes over. An interrupt during
        // the join is only printed, and the transition still happens.
        if(child == mainMenuButton) {
            finishVictoryAnim();
            Globals.gameClient.client.close();
            if(Globals.gameServer != null) {
                Globals.gameServer.shutdown();
                try {
                    Globals.gameServerThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Globals.gameClient.transitionToGameState(new MainMenuState());
            visible = false;
        }

    }

}
