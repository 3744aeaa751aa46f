package options;

/**
 * One row of the profile screen's option lists: an icon, a title, a subtitle and the action a tap
 * runs.
 */
public class OptionItem {

    public interface Action {
        void execute();
    }

    public int iconRes;
    public String title;
    public String subtitle;
    public Action action;

    public OptionItem(int iconRes, String title, String subtitle, Action action) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
    }
}
