package items;

import android.graphics.drawable.Drawable;

/**
 * One shortcut of the setup guide: title, subtitle, icon and what a tap does.
 */
public class GuideItem {
    public String title;
    public String subtitle;
    public Drawable icon;
    public Action action;

    public GuideItem(String title, String subtitle, Drawable icon, Action action) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.action = action;
    }

    /**
     * What a tap on the item runs.
     */
    public interface Action {
        void execute();
    }
}
