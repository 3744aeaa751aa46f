package obvira.appsociety;

/**
 * One row of a home screen's navigation drawer: a title, a subtitle and an icon resource.
 */
public class DrawerItem {
    public String title;
    public String subtitle;
    public int icon;

    public DrawerItem(String title, String subtitle, int icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }
}
