package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags that outlive a session (trial wizard progress, tours shown, callback asked
 * for), kept in one SharedPreferences file.
 */
public class Prefs {
    private static final String FILE = "appsociety_prefs";
    private static final String CALLBACK_REQUESTED = "callback_requested";
    private static final String BILLS_LIST_TOUR = "bills_list_tour_shown";
    private static final String SPOTLIGHT_SHOWN = "bill_spotlight_shown";
    private static final String FINAL_SHEET_SHOWN = "final_sheet_shown";
    private static final String TRIAL = "trial";
    private static final String SETUP_PENDING = "setup_pending";
    private static final String WIZARD_STARTED = "wizard_started";
    private static final String FINISH_DIALOG_SHOWN = "finish_dialog_shown";
    private static final String WIZARD_STEP = "wizard_step";
    /** The step the wizard is at once its last sheet has been finished. */
    public static final int STEP_FINISHED = 6;

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void setCallbackRequested(Context context, boolean requested) {
        put(context, CALLBACK_REQUESTED, requested);
    }

    /** True once the tour over the trial bills list has been shown. */
    public static boolean getBillsListFlag(Context context) {
        return get(context).getBoolean(BILLS_LIST_TOUR, false);
    }

    public static void setTourFlag(Context context, boolean shown) {
        put(context, BILLS_LIST_TOUR, shown);
    }

    /** True once the spotlight over a bill's details has been shown. */
    public static boolean isSpotlightShown(Context context) {
        return get(context).getBoolean(SPOTLIGHT_SHOWN, false);
    }

    public static void setSpotlightShown(Context context, boolean shown) {
        put(context, SPOTLIGHT_SHOWN, shown);
    }

    public static void setFinalSheetShown(Context context, boolean shown) {
        put(context, FINAL_SHEET_SHOWN, shown);
    }

    public static boolean isTrial(Context context) {
        return get(context).getBoolean(TRIAL, false);
    }

    /** The trial setup stays pending until its last sheet is finished. */
    public static boolean isSetupPending(Context context) {
        return get(context).getBoolean(SETUP_PENDING, true);
    }

    public static void setSetupPending(Context context, boolean pending) {
        put(context, SETUP_PENDING, pending);
    }

    public static boolean isWizardStarted(Context context) {
        return get(context).getBoolean(WIZARD_STARTED, false);
    }

    public static void setWizardStarted(Context context, boolean started) {
        put(context, WIZARD_STARTED, started);
    }

    public static boolean isFinishDialogShown(Context context) {
        return get(context).getBoolean(FINISH_DIALOG_SHOWN, false);
    }

    public static void setFinishDialogShown(Context context, boolean shown) {
        put(context, FINISH_DIALOG_SHOWN, shown);
    }

    public static int getCurrentStep(Context context) {
        return get(context).getInt(WIZARD_STEP, 0);
    }

    public static void setCurrentStep(Context context, int step) {
        get(context).edit().putInt(WIZARD_STEP, step).apply();
    }

    /**
     * Brings the wizard's step up to date with what the other screens recorded: once the setup
     * is no longer pending, the wizard is finished.
     */
    public static void update(Context context) {
        if (isWizardStarted(context) && !isSetupPending(context)) {
            setCurrentStep(context, STEP_FINISHED);
        }
    }
}
