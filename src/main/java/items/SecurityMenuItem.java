package items;

/**
 * One entry of the guard's home menu: its title and icon, the screen it opens, and the module code
 * whose view permission it needs.
 */
public class SecurityMenuItem {
    public String title;
    public int icon;
    public Class target;
    public String permissionCode;

    public SecurityMenuItem(String title, int icon, Class target, String permissionCode) {
        this.title = title;
        this.icon = icon;
        this.target = target;
        this.permissionCode = permissionCode;
    }
}
