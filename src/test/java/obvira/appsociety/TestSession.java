package obvira.appsociety;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.fakes.RoboMenuItem;


/** Test code: the session of a seed user, and the taps on lists, menus and dialogs the unit and community tests make. */
final class TestSession {
    private TestSession() {
    }

    static void login(String type) {
        Phone.start();
        Phone.login(type);
    }

    /** Long-presses row `position` of list v: the titles the screen's context menu offers. */
    static List<String> contextMenu(Activity activity, View v, int position) {
        return contextMenu(activity, v, new AdapterView.AdapterContextMenuInfo(v, position, 0));
    }

    static List<String> contextMenu(Activity activity, View v, ContextMenu.ContextMenuInfo info) {
        List<String> titles = new ArrayList<>();
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args.length == 1) {
                        titles.add(String.valueOf(args[0]));
                        return new RoboMenuItem();
                    }
                    return method.getReturnType().isInstance(proxy) ? proxy : null;
                });
        activity.onCreateContextMenu(menu, v, info);
        return titles;
    }

    /** Chooses the context menu item with this title for row `position` of list v. */
    static boolean choose(Activity activity, View v, int position, String title) {
        return choose(activity, v, new AdapterView.AdapterContextMenuInfo(v, position, 0), title);
    }

    static boolean choose(Activity activity, View v, ContextMenu.ContextMenuInfo info, String title) {
        contextMenu(activity, v, info);
        RoboMenuItem item = new RoboMenuItem() {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        item.setTitle(title);
        return activity.onContextItemSelected(item);
    }

    /** The first view of this type under root (depth first), or null. */
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = first(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the positive button (android.R.id.button1) of the latest dialog. */
    static void confirm() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
    }

    /** Picks the dropdown entry with this text, as a tap on it would (listener included). */
    static void pick(View field, String text) {
        android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) field;
        int position = -1;
        for (int i = 0; i < box.getAdapter().getCount(); i++) if (text.equals(String.valueOf(box.getAdapter().getItem(i)))) position = i;
        if (position < 0) throw new AssertionError("no entry " + text);
        box.setText(text, false);
        if (box.getOnItemClickListener() != null) box.getOnItemClickListener().onItemClick(null, box, position, position);
    }
}
