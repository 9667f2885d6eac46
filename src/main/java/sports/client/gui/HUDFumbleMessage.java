/*
 * Plays a short "FUMBLE" banner across the 400x300 HUD. startAnim records a start time. Each
 * update then works out the banner height, the title alpha and the title's sideways slide from the
 * time passed since that start. finishAnim hides everything and clears the start time, and a start
 * time of zero means no animation is running.
 */
package sports.client.gui;

import org.newdawn.slick.Color;

import sports.Globals;

public class HUDFumbleMessage extends GUIElement {
    
    public GUILabel title;
    public GUIElement banner;

    /**
     * Client time when the banner started; zero means idle, which update checks before animating.
     */
    public long startedShowingBannerTime;
    public int messageDuration = 1000;
    public int animDuration = 100;
    
    public HUDFumbleMessage() {
        ignoreMouseOver = true;
        x = 0;
        y = 0;
        width = 400;
        height = 300;
        name = "HUDFumbleMessage";
                
        title = new GUILabel();
        title.textColor = new Color(Color.white);
        title.width = width;
        title.height = 30;
        title.x = 0;
        title.y = (int)((300 - title.height) * 0.5f);
        title.alignment = GUILabel.LabelAlignment.MIDDLE;
        title.verticalAlignment = GUILabel.LabelVerticalAlignment.MIDDLE;
        title.setText("FUMBLE");
        title.font = getGUI().titleFont;
        title.kerningAdjust = -5;
        addChild(title);
        
        banner = new GUIElement();
        banner.width = width;
        banner.height = 100;
        banner.x = 0;
        banner.y = (int)((300 - banner.height) * 0.5f);
        banner.z = 1;
        banner.background = BackgroundStyle.SOLID_RECT;
        banner.backgroundColor = new Color(0, 0, 0, 192);
        addChild(banner);

        title.visible = false;
        banner.visible = false;
    }
    
    @Override
    public void update(int deltaTime) {
        super.update(deltaTime);
        
        // Forced to 200 on every update, so the ease-in and the ease-out each last 200 ms of the
        // 1000 ms message.
        animDuration = 200;
        
        if(startedShowingBannerTime != 0) {
            int timePassed = (int)(Globals.gameClient.getCurrentTime() - startedShowingBannerTime);
            
            // Linear ramp from 0 to 1 over the first animDuration ms; values above 1 are clamped
            // below.
            float progress = (float)timePassed / animDuration;
            float bannerProgress = progress;
            float messageProgress = progress;
            
            // In the last animDuration ms the banner ramps back down: at 900 ms, (1000 - 900) /
            // 200 gives 0.5.
            if(timePassed > messageDuration - animDuration) {
                bannerProgress = (float)(messageDuration - timePassed) / animDuration;
            }
            bannerProgress = Math.max(Math.min(bannerProgress, 1.0f), 0);
            // Sine easing: at 100 ms, progress 0.5 becomes about 0.707, giving a banner 42 pixels
            // tall.
            bannerProgress = (float)Math.sin(bannerProgress * Math.PI * 0.5);
            
            title.visible = true;
            banner.visible = true;
            
            banner.width = width;
            banner.height = (int)(bannerProgress * 60.0f);
            // Recentres the growing or shrinking banner vertically on the 300-pixel height.
            banner.y = (int)((300 - banner.height) * 0.5f);
            
            title.textColor.a = bannerProgress;
            
            if(timePassed > messageDuration - animDuration) {
                // Slide-out: x moves from 0 to -200 over the final animDuration ms.
                messageProgress = (float)(timePassed - (messageDuration - animDuration)) / animDuration;
                messageProgress = Math.max(Math.min(messageProgress, 1.0f), 0);
                messageProgress = (float)Math.sin(messageProgress * Math.PI * 0.5);
                title.x = (int)(0.0f - (200.0f * messageProgress));
            } else {
                messageProgress = Math.max(Math.min(messageProgress, 1.0f), 0);
                messageProgress = (float)Math.sin(messageProgress * Math.PI * 0.5);
                // Slide-in from x = 200 to 0; at 100 ms the eased value 0.707 puts the title at x
                // = 58.
                title.x = (int)(200.0f - (200.0f * messageProgress));
            }
            
            // Once the full duration has passed, everything is hidden and the start time reset, so
            // this branch stops running.
            if(timePassed >= messageDuration) {
                finishAnim();
            }
        }
    }
    
    public void startAnim() {
        startedShowingBannerTime = Globals.gameClient.getCurrentTime();
    }
    
    public void finishAnim() {
        title.visible = false;
        banner.visible = false;
        startedShowingBannerTime = 0;
    }
}
