/*
 * Keeps the app's settings, login session, passwords and read markers in one private
 * SharedPreferences file, and ties the device to push messaging. saveUserSession encrypts the user
 * list with the first user's api token and keeps that token as well; getUserSession reads both
 * back through a weakly held in-memory cache. After a session is saved, the device subscribes to
 * push by JPush when Google Play services is unavailable, or to FCM topics otherwise, and is
 * posted to the server. logout undoes the push set-up, posts an emptied device record, then clears
 * the stored session and drops the cache.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.network.ApiSubscriber;
import com.nordemex.mobile.isai.appbabyschool.vo.BodyParam;
import com.nordemex.mobile.isai.appbabyschool.vo.User;
import com.nordemex.mobile.isai.tommybear.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import rx.schedulers.Schedulers;

public class PreferenceHelper {

    /**
     * Every read and write in this class goes to this one file, opened in MODE_PRIVATE.
     */
    private static final String PREF_NAME = "ZYO_ISAI_APPBABY_SCHOOL_PREF";

    private static final String SP_KEY_FCM_TOKEN = "SP_KEY_FCM_TOKEN";

    private static final String KEY_USER_API_TOKEN = "API_TOKEN";
    private static final String KEY_USER_PWD = "USER_PWD";
    private static final String KEY_USER_INFO = "USER_INFO";
    public static final String KEY_USER_SELECTED_SCHOOL_ID =
            "USER_SELECTED_SCHOOL_ID";

    private static final String SP_KEY_LIST_MAX_COUNT =
            "SP_KEY_LIST_MAX_COUNT";

    private static final String SP_KEY_BADGE_NO = "SP_KEY_BADGE_NO";

    private static final String SP_KEY_LANGUAGE = "SP_KEY_LANGUAGE";

    private static final String SP_KEY_ADVISE_INFO_READ_SET
            = "SP_KEY_ADVISE_INFO_READ_SET";

    private static final String SP_KEY_PUSH_STOPPED = "SP_KEY_PUSH_STOPPED";

    /**
     * Held weakly so the garbage collector may drop the list; getUserSession then rebuilds it from
     * the stored encrypted JSON. saveUserSession and getUserSession set it, and logout resets it
     * to null.
     */
    private static WeakReference<List<User>> cachedUsers = null;

    public static SharedPreferences getPrefs(Context pContext) {
        return pContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Missing keys give null, except the language key, whose default is the current locale as
     * text, for example "en_US".
     */
    public static String getStringPref(Context pContext, String pKey) {
        String defValue = null;
        if (SP_KEY_LANGUAGE.equals(pKey)) {
            defValue = Locale.getDefault().toString();
        }
        return getPrefs(pContext).getString(pKey, defValue);
    }

    public static void saveBadgeNo(Context pContext, int pNo) {
        // commit writes synchronously, so the value is on disk when the call returns.
        getPrefs(pContext).edit().putInt(SP_KEY_BADGE_NO, pNo)
                .commit();
    }

    public static int getBadgeNo(Context pContext) {
        return getPrefs(pContext).getInt(SP_KEY_BADGE_NO, 0);
    }

    /**
     * The id is stored as its decimal string. Marking the same id twice leaves the set unchanged.
     * The stored set is copied first: a set that getStringSet returns must not be changed.
     */
    public static void markAdviseInfoRead(Context pContext, long pId) {
        SharedPreferences prefs = getPrefs(pContext);
        Set<String> idSet = prefs.getStringSet(SP_KEY_ADVISE_INFO_READ_SET,
                null);

        if (idSet == null) {
            idSet = new HashSet<>();
        } else {
            idSet = new HashSet<>(idSet);
        }

        String sId = String.valueOf(pId);
        if (!idSet.contains(sId)) {
            idSet.add(sId);
        }

        prefs.edit()
                .putStringSet(SP_KEY_ADVISE_INFO_READ_SET, idSet)
                .commit();
    }

    public static void putIntPref(Context pContext, String pKey, int pValue) {
        getPrefs(pContext).edit().putInt(pKey, pValue)
                .commit();
    }

    public static void putLongPref(Context pContext, String pKey,
                                   long pVal) {
        getPrefs(pContext).edit().putLong(pKey, pVal)
                .commit();
    }

    public static void putStringPref(Context pContext, String pKey,
                                     String pVale) {
        SharedPreferences prefs = getPrefs(pContext);
        // A null value removes the key, so a later getStringPref returns its default rather than a
        // stored null.
        SharedPreferences.Editor editor = (pVale == null) ?
                prefs.edit().remove(pKey) :
                prefs.edit().putString(pKey, pVale);
        editor.commit();
    }

    public static void putBooleanPref(Context pContext, String pKey,
                                      boolean pVal) {
        getPrefs(pContext).edit().putBoolean(pKey, pVal)
                .commit();

    }

    public static boolean getBooleanPref(Context pContext, String pKey) {
        return getPrefs(pContext).getBoolean(pKey, false);
    }

    /**
     * Returns false for a null or empty list or when the first user has no api token; otherwise
     * returns the commit result. The JSON of the whole list is encrypted with the first user's
     * token, and that token is stored beside it for getUserSession to decrypt with. Push set-up
     * and the device post run only when the commit succeeded.
     */
    public static boolean saveUserSession(Context pContext,
                                          List<User> pUsers) {
        if (pUsers == null || pUsers.size() == 0)
            return false;
        else {
            cachedUsers = new WeakReference<>(pUsers);
            // 获取Api
            final User.ApiToken token = pUsers.get(0).apiToken;
            if (token == null)
                return false;

            String content = GsonProvider.getGson().toJson(pUsers,
                    new TypeToken<List<User>>() {
                    }.getType());
            boolean result =
                    getPrefs(pContext).edit()
                            .putString(KEY_USER_INFO,
                                    AesCipher.encrypt(token.token, content))
                            .putString(KEY_USER_API_TOKEN,
                                    token.token).commit();

            // 切换用户ID更新
            if (result) {
                // Tags are built as ",sid_3,sid_4", and the leading comma is cut off below. Each
                // school id appears once, in the order of first appearance.
                StringBuilder tags = new StringBuilder();
                // 用户ID列表
                ArrayList<Long> userIdList = new ArrayList<>();
                // 学校ID列表
                HashSet<String> alias = new HashSet<>();
                for (User user : pUsers) {
                    if (!userIdList.contains(user.userId))
                        userIdList.add(user.userId);

                    String strId = TextUtils.concat("sid_",
                            String.valueOf(user.schoolId)).toString();
                    if (!alias.contains(strId)) {
                        alias.add(strId);
                        tags.append(",").append(strId);
                    }
                }
                StringBuilder tempAlias = new StringBuilder();
                // The alias joins the distinct user ids in ascending order, so the same users give
                // the same alias whatever order they arrive in. For example, users 7 and 5 give
                // "_5_7", which becomes "5_7".
                Collections.sort(userIdList);
                for (Long userId : userIdList) {
                    tempAlias.append("_").append(String.valueOf(userId));
                }

                String strUserIds = tempAlias.substring(1);

                String tagStr = tags.substring(1);

                int result_google_api = GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(pContext);
                String registrationID = null;
                // Without Google Play services, JPush carries the messages: push is resumed unless
                // the stopped flag is set, and the alias and the school-id set are applied again.
                if (result_google_api != com.google.android.gms.common
                        .ConnectionResult.SUCCESS) {
                    boolean stopped = getPrefs(pContext)
                            .getBoolean(SP_KEY_PUSH_STOPPED, false);
                    if (!stopped) {
                        JPushInterface.resumePush(pContext);
                    }

                    // 重新设置alias与tag
                    new PushAliasTagHelper(pContext, strUserIds, alias)
                            .apply();

                    registrationID = JPushInterface
                            .getRegistrationID(pContext);
                } else {
                    // With Play services, each user subscribes to a topic named by its user id and
                    // one named "sid_" plus its school id. The registration id is the FCM token
                    // stored under SP_KEY_FCM_TOKEN.
                    for (User user : pUsers) {
                        // 用户ID
                        FirebaseMessaging.getInstance().subscribeToTopic(String.valueOf(user.userId));
                        // 所处学校
                        FirebaseMessaging.getInstance().subscribeToTopic("sid_" + user.schoolId);
                    }

                    registrationID =
                            getStringPref(pContext, SP_KEY_FCM_TOKEN);
                }

                // 注册设备和用户ID
                BodyParam.JPushDevice device =
                        new BodyParam.JPushDevice();
                device.userIdList = userIdList;
                device.apiToken = pUsers.get(0).apiToken.token;
                // A missing registration id is sent as an empty string, not null.
                device.regId = registrationID == null ? "" :
                        registrationID;
                device.alias = strUserIds;
                device.tags = tagStr;
                device.jpushAppId =
                        pContext.getString(R.string.jpush_app_id);
                device.manufacturer = Build.MANUFACTURER;
                device.model = Build.MODEL;
                device.osVersion = Build.VERSION.RELEASE;
                // If the package lookup fails, the trace is printed and appVersion stays unset;
                // the device is still posted.
                try {
                    PackageManager manager = pContext.getPackageManager();
                    PackageInfo info =
                            manager.getPackageInfo(pContext.getPackageName(),
                                    0);
                    device.appVersion =
                            String.valueOf(info.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The post runs on the io scheduler and is not awaited, so this method returns
                // before the server replies.
                ApiClient.getService().postJPushDevice(device)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new ApiSubscriber());
            }
            return result;
        }
    }

    public static void saveUserPassword(Context pContext, String pPwd) {
        String encryptedPwd = AesCipher
                .encrypt("PWD_KEY_16_CHARS", pPwd);
        getPrefs(pContext).edit()
                .putString(KEY_USER_PWD, encryptedPwd)
                .commit();
    }

    public static String getUserPassword(Context pContext) {
        String encryptedPwd =
                getPrefs(pContext).getString(KEY_USER_PWD, null);
        return AesCipher.decrypt("PWD_KEY_16_CHARS",
                encryptedPwd);
    }

    /**
     * Missing keys give 0, except the list max count, which defaults to 100.
     */
    public static int getIntPref(Context pContext, String pKey) {
        int defValue = 0;
        if (SP_KEY_LIST_MAX_COUNT.equals(pKey))
            defValue = 100;
        return getPrefs(pContext).getInt(pKey, defValue);
    }

    /**
     * True when no read set has been stored yet, or when the set lacks this id's decimal string.
     */
    public static boolean isAdviseInfoUnread(Context pContext,
                                             long pId) {
        String strId = String.valueOf(pId);
        boolean isUnread;

        SharedPreferences prefs = getPrefs(pContext);
        Set<String> readSet = prefs.getStringSet(SP_KEY_ADVISE_INFO_READ_SET,
                null);
        if (readSet != null) {
            isUnread = !readSet.contains(strId);
        } else {
            isUnread = true;
        }
        return isUnread;
    }

    public static long getLongPref(Context pContext, String pKey) {
        return getPrefs(pContext).getLong(pKey, 0L);
    }

    /**
     * A stored school id of 0 means none is selected, and null is returned. Otherwise the result
     * is the first session user with that school id, or null when none matches or no session is
     * stored.
     */
    public static User getSelectedSchoolUser(Context pContext) {
        int schoolId = getIntPref(pContext,
                PreferenceHelper.KEY_USER_SELECTED_SCHOOL_ID);
        User user = null;
        if (schoolId != 0) {
            List<User> userList = getUserSession(pContext);
            if (userList == null) {
                return null;
            }
            for (User tmp : userList) {
                if (tmp.schoolId == schoolId) {
                    user = tmp;
                    break;
                }
            }
        }
        return user;
    }

    /**
     * A live cached list is returned as it is, so callers share one instance with the cache.
     * Otherwise the list is decrypted with the stored api token and parsed from JSON. It is null
     * when no token or no user data is stored, or when decryption or parsing throws; the error is
     * logged in that case.
     */
    public static List<User> getUserSession(Context pContext) {
        if (cachedUsers != null && cachedUsers.get() != null)
            return cachedUsers.get();

        SharedPreferences prefs = getPrefs(pContext);
        String token = prefs.getString(KEY_USER_API_TOKEN, null);
        if (token == null)
            return null;

        String encryptedUsers = prefs.getString(KEY_USER_INFO, null);
        List<User> users = null;
        if (encryptedUsers != null)
            try {
                String content = AesCipher.decrypt(token, encryptedUsers);
                users = GsonProvider.getGson().fromJson(content,
                        new TypeToken<List<User>>() {
                        }.getType());
                cachedUsers = new WeakReference<>(users);
            } catch (Exception e) {
                Log.e(PreferenceHelper.class.getSimpleName(), e.getMessage());
                e.printStackTrace();
            }

        return users;
    }

    /**
     * Expects a stored session, since the api token for the device post is read from its first
     * user. The push ids are read and the topics unsubscribed before the preferences are cleared,
     * because both come from the stored session and the stored FCM token.
     */
    public static void logout(Context pContext, final boolean pBoolRemoveToken) {
        String jPushToken = null;

        int result_google_api = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(pContext);

        // JPush path: its registration id is kept for the post, then the alias and tags are
        // removed and push is stopped.
        if (result_google_api != com.google.android.gms.common
                .ConnectionResult.SUCCESS) {
            jPushToken = JPushInterface.getRegistrationID(pContext);

            // 注销时对别名与标签的操作
            JPushInterface.deleteAlias(pContext, 0);
            JPushInterface.cleanTags(pContext, 0);
            JPushInterface.stopPush(pContext);
        } else {
            jPushToken = getStringPref(pContext, SP_KEY_FCM_TOKEN);

            // 移除设备订阅主题
            List<User> userList = getUserSession(pContext);
            if (userList != null) {
                for (User user : userList) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(String.valueOf(user.userId));
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("sid_" + user.schoolId);
                }
            }
        }

        // 注销设备
        BodyParam.JPushDevice jPushDevice = new BodyParam.JPushDevice();
        // An empty user id list, alias and tags tell the server that this device no longer belongs
        // to any user.
        jPushDevice.userIdList = new ArrayList<>();
        jPushDevice.apiToken =
                getUserSession(pContext).get(0).apiToken.token;
        jPushDevice.regId = jPushToken == null ? "" : jPushToken;
        jPushDevice.alias = "";
        jPushDevice.tags = "";
        jPushDevice.jpushAppId = pContext.getString(R.string.jpush_app_id);
        jPushDevice.manufacturer = Build.MANUFACTURER;
        jPushDevice.model = Build.MODEL;
        jPushDevice.osVersion = Build.VERSION.RELEASE;
        try {
            PackageManager manager = pContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(pContext.getPackageName(), 0);
            jPushDevice.appVersion =
                    String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ApiClient.getService().postJPushDevice(jPushDevice)
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiSubscriber());

        // With pBoolRemoveToken set, only the user data, token and selected school are removed,
        // and other settings such as badge, language and read markers stay. Otherwise the whole
        // file is cleared.
        SharedPreferences.Editor editor = getPrefs(pContext).edit();
        // 根据要求，选择不同的方式从preference文件里清除内容
        if (pBoolRemoveToken) {
            editor.remove(KEY_USER_INFO).remove(KEY_USER_API_TOKEN)
                    .remove(KEY_USER_SELECTED_SCHOOL_ID);
        } else {
            editor.clear();
            ToastUtils.getFile(pContext).delete();

            ToastUtils.save(pContext, null);
        }
        editor.commit();

        // Dropping the cache makes the next getUserSession read storage, which now holds no
        // session when the token was removed.
        cachedUsers = null;

        // A failure while clearing message targets is printed and does not stop the logout.
        try {
            MsgTargetHelper.getInstance(pContext).clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
