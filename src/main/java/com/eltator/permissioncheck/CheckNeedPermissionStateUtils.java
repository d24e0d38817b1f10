/*
 * Builds a Chinese prompt that lists a label for each denied permission in Constants.PERMISSIONS,
 * in first-seen order and without repeats.
 */
package com.eltator.permissioncheck;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.Constants;

import java.util.LinkedHashSet;
import java.util.Set;

/** Text naming the denied permissions of Constants.PERMISSIONS. */
public class CheckNeedPermissionStateUtils {

    public static String getNeedPermissionMsg(Activity activity) {
        // Every permission other than READ_PHONE_STATE maps to "存储", so several denied storage
        // permissions yield a single label.
        Set<String> names = new LinkedHashSet<>();
        for (String p : Constants.PERMISSIONS)
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)
                names.add(Manifest.permission.READ_PHONE_STATE.equals(p) ? "电话" : "存储");
        // When nothing is denied, the joined list is empty but the sentence is still returned.
        return "游戏需要以下权限才能正常运行：" + TextUtils.join("、", names) + "，请在设置中开启";
    }
}
