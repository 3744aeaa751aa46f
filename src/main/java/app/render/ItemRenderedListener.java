/*
 * Single-method callback that receives an Android View, so it can be used as a lambda target.
 */
package app.render;

import android.view.View;

public interface ItemRenderedListener {
    void onItemRendered(View itemView);
}
