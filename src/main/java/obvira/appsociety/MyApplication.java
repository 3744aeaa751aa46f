package obvira.appsociety;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;

import network.ApiQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import networkutil.ApiQueueFactory;

public class MyApplication extends Application {
    public static String copyrightText = "© 2023 Nestwise. All Rights Reserved. EncBy-KTRM.";
    public static long societyId = 0;
    public static JSONObject userData = null;
    public static JSONObject managedUserData = null;
    public static String authToken = "";
    public static JSONObject societyData = null;
    public static String pushToken = "";
    public static Bitmap logoBitmap = null;
    public static JSONArray userRights = null;
    public static JSONObject settingsData = null;
    public static JSONArray societyList = null;
    public static JSONArray userList = null;
    public static JSONArray updatedOwners = null;
    public static JSONArray updatedRenters = null;
    public static JSONArray labels = null;
    public static boolean authenticated = false;
    private static boolean appVisible = false;
    public static void markNotVisible() {
        appVisible = false;
    }
    public static void markVisible() {
        appVisible = true;
    }
    public static boolean isVisible() {
        return appVisible;
    }

    private static ApiQueue appClient;
    public static ApiQueue getAppClient() {
        return appClient;
    }
    private void initAppClient(){
        appClient = ApiQueueFactory.create(getApplicationContext());
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initAppClient();
    }
    public static JSONObject settingsObjectA0 = null;
    public static int intSettingA;
    public static JSONObject settingsObjectA0b = null;
    public static JSONObject settingsObjectB0 = null;
    public static int intSettingB;
    public static JSONArray settingsArrayB = null;
    public static JSONObject settingsObjectB0b = null;
    public static JSONObject settingsObjectC0 = null;
    public static int intSettingC;
    public static JSONObject settingsObjectC0b = null;
    public static JSONObject settingsObjectD0 = null;
    public static int intSettingD;
    public static JSONArray settingsArrayD = null;
    public static JSONObject settingsObjectD0b = null;
    public static JSONObject settingsObjectE0 = null;
    public static int intSettingE;
    public static JSONObject settingsObjectE0b = null;
    public static JSONObject settingsObjectF0 = null;
    public static int intSettingF;
    public static JSONObject settingsObjectF0b = null;
    public static JSONArray settingsArrayG0 = null;
    public static int intSettingG;
    public static JSONArray settingsArrayG = null;
    public static JSONObject settingsObjectG0 = null;
    public static JSONArray settingsArrayH0 = null;
    public static int intSettingH;
    public static JSONObject settingsObjectH0 = null;
    public static JSONArray settingsArrayI0 = null;
    public static int intSettingI;
    public static boolean flagI = false;
    public static JSONObject settingsObjectI0 = null;
    public static JSONArray settingsArrayJ0 = null;
    public static boolean flagJ = false;
    public static JSONObject settingsObjectJ = null;
    public static JSONObject settingsObjectJ0 = null;
    public static JSONArray settingsArrayK0 = null;
    public static boolean flagK = true;
    public static JSONObject settingsObjectK = null;
    public static JSONObject settingsObjectK0 = null;
    public static JSONArray settingsArrayL0 = null;
    public static int intSettingL;
    public static JSONObject settingsObjectL = null;
    public static JSONObject settingsObjectL0 = null;
    public static JSONObject settingsObjectM0 = null;
    public static int intSettingM;
    public static JSONObject settingsObjectM0b = null;
    public static JSONObject settingsObjectM = null;
    public static int intSettingN;
    public static JSONObject settingsObjectN0b = null;
    public static String stringSettingN0 = "";
    public static JSONObject settingsObjectN = null;
    public static int intSettingO;
    public static JSONObject settingsObjectO0b = null;
    public static long longSettingO0 = 0;
    public static JSONObject settingsObjectO = null;
    public static int intSettingP;
    public static JSONObject settingsObjectP0b = null;
    public static JSONObject settingsObjectP = null;
    public static int intSettingQ;
    public static JSONObject settingsObjectQ0b = null;
    public static String stringSettingQ0 = "";
    public static JSONObject settingsObjectQ = null;
    public static int intSettingR;
    public static JSONObject settingsObjectR0b = null;
    public static long longSettingR0 = 0;
    public static JSONObject settingsObjectR = null;
    public static int intSettingS;
    public static JSONObject settingsObjectS0b = null;
    public static int intSettingS0;
    public static JSONObject settingsObjectS = null;
    public static int intSettingT;
    public static JSONObject settingsObjectT0b = null;
    public static String stringSettingT0 = "";
    public static JSONObject settingsObjectT = null;
    public static JSONObject settingsObjectU0 = null;
    public static int intSettingU;
    public static JSONObject settingsObjectU0b = null;
    public static JSONObject settingsObjectU = null;
    public static int intSettingV;
    public static JSONObject settingsObjectV0b = null;
    public static int intSettingW;
    public static JSONObject settingsObjectW0b = null;
    public static JSONObject settingsObjectW = null;
    public static int intSettingX;

    public static boolean flagX0 = false;
    public static JSONObject settingsObjectX0b = null;
    public static JSONObject settingsObjectX = null;
    public static int intSettingY;
    public static int intSettingY0;
    public static JSONObject settingsObjectY0b = null;
    public static JSONObject settingsObjectY = null;
    public static int intSettingZ = 0;
    public static JSONObject settingsObjectZ0b = null;
    public static JSONObject settingsObjectZ = null;

    public static ArrayList itemList = null;
}
