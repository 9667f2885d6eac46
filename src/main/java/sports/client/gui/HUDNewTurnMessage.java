/*
 * Announces each new turn with a banner that grows, shows the team name and a subtitle, then
 * shrinks. update watches GameInfo for a change of round or team. When one occurs and no team has
 * won, startNewTurnAnim sets the texts, plays the team's theme and records the start time. For the
 * knights it also scrolls the camera to a preferred unit. Later updates animate from that start
 * time until finishNewTurnAnim hides the labels and banner and resets the time to zero.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;
import sports.TeamType;
import sports.entities.Entity;
import sports.entities.GameInfo;
import sports.entities.Goal;
import sports.entities.Unit;
import sports.entities.items.Ball;
import sports.math.Vector2i;
import sports.world.EntitySystem;

public class HUDNewTurnMessage extends GUIElement {

    /**
     * Starts at -1 so the first round read from GameInfo counts as a change and triggers the
     * banner.
     */
    public int lastRoundNumber = -1;
    public TeamType currentTeamTurn;
    
    public GUILabel teamLabel;
    public GUILabel subTitle;
    public GUIElement banner;

    /**
     * Zero means no banner is showing.
     */
    public long startedShowingBannerTime;
    public final int messageDuration = 1500;
    public final int animDuration = 200;
    
    public HUDNewTurnMessage() {
        ignoreMouseOver = true;
        x = 0;
        y = 0;
        width = 400;
        height = 300;
        name = "HUDNewTurnMessage";
                
        teamLabel = new GUILabel();
        teamLabel.textColor = new Color(Color.white);
        teamLabel.width = width;
        teamLabel.height = 30;
        teamLabel.x = 0;
        teamLabel.y = (int)((300 - teamLabel.height) * 0.5f);
        teamLabel.alignment = GUILabel.LabelAlignment.MIDDLE;
        teamLabel.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
        teamLabel.setText("");
        teamLabel.font = getGUI().titleFont;
        teamLabel.kerningAdjust = -5;
        addChild(teamLabel);
        
        subTitle = new GUILabel();
        subTitle.textColor = new Color(Color.gray);
        subTitle.width = width;
        subTitle.height = 30;
        subTitle.x = 0;
        subTitle.y = teamLabel.y + teamLabel.height;
        subTitle.alignment = GUILabel.LabelAlignment.MIDDLE;
        subTitle.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
        subTitle.setText("Good Luck");
        subTitle.font = Globals.gameClient.gui.smallFont;
        addChild(subTitle);
        
        banner = new GUIElement();
        banner.width = width;
        banner.height = 100;
        banner.x = 0;
        banner.y = (int)((300 - banner.height) * 0.5f);
        banner.z = 1;
        banner.background = BackgroundStyle.SOLID_RECT;
        banner.backgroundColor = new Color(0, 0, 0, 192);
        addChild(banner);

        teamLabel.visible = false;
        subTitle.visible = false;
        banner.visible = false;
    }
    
    @Override
    public void update(int deltaTime) {
        super.update(deltaTime);
        
        if(startedShowingBannerTime != 0) {
            int timePassed = (int)(Globals.gameClient.getCurrentTime() - startedShowingBannerTime);
            float bannerProgress = ((float)timePassed / animDuration);
            
            // The last animDuration ms run the banner back down; at 1400 ms, (1500 - 1400) / 200
            // gives 0.5.
            if(timePassed > messageDuration - animDuration) {
                bannerProgress = (float)(messageDuration - timePassed) / animDuration;
            }
            bannerProgress = Math.max(Math.min(bannerProgress, 1.0f), 0);
            // Sine easing of the clamped 0..1 value; at 100 ms this gives about 0.707 and a banner
            // 70 pixels tall.
            bannerProgress = (float)Math.sin(bannerProgress * Math.PI * 0.5);
            
            teamLabel.visible = true;
            subTitle.visible = true;
            banner.visible = true;
            
            banner.width = width;
            banner.height = (int)(bannerProgress * 100.0f);
            banner.y = (int)((300 - banner.height) * 0.5f);
            
            // Both labels fade along with the banner height.
            teamLabel.textColor.a = bannerProgress;
            subTitle.textColor.a = bannerProgress;
            
            if(timePassed >= messageDuration) {
                finishNewTurnAnim();
            }
        }
        
        if(GameInfo.getInstance() == null) {
            //no GameInfo yet
            return;
        }
                
        // Both values are stored even after a team has won, so a finished game does not replay the
        // banner on later updates.
        if(GameInfo.getInstance().roundNumber != lastRoundNumber || GameInfo.getInstance().currentTeamTurn != currentTeamTurn) {
            lastRoundNumber = GameInfo.getInstance().roundNumber;
            currentTeamTurn = GameInfo.getInstance().currentTeamTurn;

            //only while no team has won yet
            if(GameInfo.getInstance().winningTeam == TeamType.NEUTRAL) {
                startNewTurnAnim();
            }
        }
    }
    
    public void startNewTurnAnim() {
        // The knights' subtitle reports the ball's distance to the knights' goal; the undead get a
        // fixed line.
        switch(currentTeamTurn) {
            case KNIGHTS:
                teamLabel.setText("KNIGHTS TURN");
                
                //distance to goal mode
                Goal goal = null;
                // 99999 remains only when no knights goal or no ball is found, and then the plain
                // "Good Luck" subtitle is chosen.
                int ballDistToGoal = 99999;
                
                // The first goal owned by the knights is used.
                for(Goal g : EntitySystem.getInstance().getEntitiesOfType(Goal.class)) {
                    if(g.getTeamType() == TeamType.KNIGHTS) {
                        goal = g;
                        break;
                    }
                }
                
                if(goal != null) {
                    Vector2i goalPos = goal.getPosition();
                    
                    for(Ball ball : EntitySystem.getInstance().getEntitiesOfType(Ball.class)) {
                        Vector2i pos = ball.getPosition();
                        
                        // A carried ball is measured from its carrier's position instead.
                        if(ball.attachToEntityID != 0) {
                            Entity carrier = EntitySystem.getInstance().get(ball.attachToEntityID);
                            pos = carrier.getPosition();
                        }
                        
                        // With several balls, the last one in the loop sets the distance. Example:
                        // a goal at (10, 4) and a ball carrier at (7, 6) give 3 + 2 = 5, shown as
                        // "Ball 5 yards from goal".
                        ballDistToGoal = goalPos.manhattanDistance(pos);
                    }
                }
                
                if(ballDistToGoal == 99999) {
                    subTitle.setText("Good Luck");
                } else {
                    subTitle.setText("Ball " + ballDistToGoal + " yards from goal");
                }
                
                Globals.gameClient.audio.playKnightsTheme();
                
                break;
            case UNDEAD:
                teamLabel.setText("UNDEAD TURN");
                subTitle.setText("Feast on their bones");
                Globals.gameClient.audio.playUndeadTheme();
                break;
            default:
                break;
        }
        // Set after the texts, so the next update animates the banner with the new labels.
        startedShowingBannerTime = Globals.gameClient.getCurrentTime();
        
        if(currentTeamTurn == TeamType.KNIGHTS) {
            Unit bestUnit = null;
            int bestUnitScore = 0;
            
            for(Entity e : EntitySystem.getInstance()) {
                if(e instanceof Unit) {
                    Unit u = (Unit)e;
                    

                    // Scoring starts at 1, adds 10 if the client may give the unit orders and 3 if
                    // it is standing, so a standing unit that can be ordered scores 14.
                    int unitScore = 1;
                    
                    if(u.getTeamType() != currentTeamTurn) {
                        continue;
                    }
                    
                    //favor units that we can move
                    if(u.canClientOrderThisUnit()) {
                        unitScore += 10;
                    }
                    if(u.isKnockedDown() == false) {
                        unitScore += 3;
                    }
                    
                    // The strict comparison keeps the first unit found among equal scores.
                    if(unitScore > bestUnitScore) {
                        bestUnitScore = unitScore;
                        bestUnit = u;
                    }
                }
            }
            
            if(bestUnit != null) {
                // Only the knights' turn moves the camera, toward the best-scoring knights unit.
                Globals.gameClient.camera.scrollTo(bestUnit.getX(), bestUnit.getY(), 1000);
            }
        }
    }
    
    public void finishNewTurnAnim() {
        teamLabel.visible = false;
        subTitle.visible = false;
        banner.visible = false;
        // Zero stops the banner animation in update until the next turn change.
        startedShowingBannerTime = 0;
    }
}
