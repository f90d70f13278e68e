/*
 * Caches message-target lists per school and target type in one process-wide instance.
 * findMsgTarget reads the cached list under the instance lock. On a miss it fetches the list from
 * the server with the session user of that school, blocking the calling thread until the answer
 * comes, then stores the list and scans it for the id. putMsgTargets fills the same cache
 * directly, and clear empties it so that later lookups fetch again.
 */
package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;

import com.nordemex.mobile.isai.appbabyschool.network.ApiClient;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the message targets (classes are type 1) loaded per school and type, so a push can name
 * one by id. A list not kept yet is asked from the server with the school's user.
 */
public class MsgTargetHelper {
    /**
     * Created on the first getInstance call and shared after that; getInstance is synchronized, so
     * two threads racing on the first call still get one instance.
     */
    private static MsgTargetHelper instance;

    private final Context context;
    /**
     * Keys join the school id and the type with an underscore, built the same way in putMsgTargets
     * and findMsgTarget; for example, school 7 and type 1 give "7_1".
     */
    private final Map<String, List<MsgTarget>> targets = new HashMap<>();

    private MsgTargetHelper(Context context) {
        // Only the application context is kept, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized MsgTargetHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MsgTargetHelper(context);
        }
        return instance;
    }

    public synchronized void putMsgTargets(int schoolId, int targetType, List<MsgTarget> msgTargets) {
        targets.put(schoolId + "_" + targetType, msgTargets);
    }

    /**
     * Null when the target is unknown or the list can't be had.
     */
    public MsgTarget findMsgTarget(int schoolId, long targetId, int targetType) {
        List<MsgTarget> list;
        // Only the map read is locked. The load runs outside the lock, so two callers that miss at
        // the same time may both fetch the list, and the later put replaces the earlier one.
        synchronized (this) {
            list = targets.get(schoolId + "_" + targetType);
        }
        if (list == null) {
            list = load(schoolId, targetType);
        }
        if (list != null) {
            for (MsgTarget target : list) {
                if (target.targetId == targetId) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Uses the first session user whose school matches. If there is no such user, or the request
     * throws, it returns null and stores nothing, so the next lookup asks the server again.
     */
    private List<MsgTarget> load(int schoolId, int targetType) {
        List<User> users = PreferenceHelper.getUserSession(context);
        if (users == null) {
            return null;
        }
        for (User user : users) {
            if (user.schoolId == schoolId) {
                try {
                    List<MsgTarget> list = ApiClient.getService().getMsgTarget(user.userId, schoolId, targetType,
                            "", "", "", user.apiToken.token).toBlocking().first();
                    putMsgTargets(schoolId, targetType, list);
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Drops every cached list; the next lookup for any school and type loads from the server
     * again.
     */
    public synchronized void clear() {
        targets.clear();
    }
}
