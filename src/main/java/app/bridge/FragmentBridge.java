package app.bridge;

import blocks.Block;
import tasks.Task;

/**
 * Static entry points that delegate to {@link BridgeSupport} and {@link BridgeBase}.
 */
public abstract class FragmentBridge extends BridgeBase {

    /**
     * Pure pass-through: arguments go to the delegate unchanged and its result is returned as is.
     */
    public static Task bindPresenter(Block view, Object getPresenter, Task source) {
        return BridgeSupport.bindPresenter(view, getPresenter, source);
    }

    public static Task unwrap(Task view) {
        return BridgeSupport.unwrap(view);
    }

    public static Object newInstance() {
        return BridgeBase.newInstance();
    }

}
