/*
 * Runs the consent step of init. initShowAgreementDialog checks the server's winSwitch and, when
 * "agreement" is already stored, goes straight to the permission request. Otherwise it shows the
 * agreement dialog: accepting stores the flag and requests permissions, while rejecting finishes
 * the Activity. Results reach the caller only through the listener, which must be set first.
 * onActivityResult reports success for the settings request code.
 */
package com.eltator.permissioncheck;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.eltator.gamesdk.dialog.TwAgreementDialog;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.permissioncheck.twpermissions.Permission;
import com.eltator.permissioncheck.twpermissions.Permissions;
import com.eltator.permissioncheck.twpermissions.PermissionsObserver;

/**
 * The server-driven agreement and permission flow of init_before: with winSwitch 1 the
 * agreement dialog (once), then the permission request; otherwise code 201 (local request).
 */
public class PermissionDataManager {
    /**
     * Only a result with this code counts as the return from the settings screen.
     */
    public static final int REQUEST_SETTINGS = 20500;
    private final Activity activity;
    private final InitBeforeBean.DataDTO data;
    /**
     * Every path uses it without a null check, so setPermissionListern must be called before
     * initShowAgreementDialog.
     */
    private PermissionListern listener;

    public interface PermissionListern {
        void onPermissionSucc(int code, String msg);

        void onPermissionReject(int code, String msg);
    }

    public PermissionDataManager(Activity activity, InitBeforeBean.DataDTO data) {
        this.activity = activity;
        this.data = data;
    }

    public void setPermissionListern(PermissionListern listener) {
        this.listener = listener;
    }

    public void initShowAgreementDialog() {
        InitBeforeBean.DataDTO.UserOnceDetailDTO detail = data.getUserOnceDetail();
        // Any value other than 1 skips both the dialog and the request and reports 201 at once.
        if (detail.getWinSwitch() != 1) {
            listener.onPermissionSucc(201, "本地权限申请");
            return;
        }
        // A non-empty stored flag means the user accepted before, so the dialog appears only until
        // the first acceptance.
        if (!TextUtils.isEmpty((String) SPUtils.get(activity, "agreement", ""))) {
            requestPermissions();
            return;
        }
        TwAgreementDialog dialog = new TwAgreementDialog();
        dialog.setAgreeDialogListener(new TwAgreementDialog.IAgreeDialogListener() {
            @Override
            public void onAgree() {
                // Stored before the request, so later launches skip the dialog even if the
                // permission prompt is left unanswered.
                SPUtils.put(activity, "agreement", "1");
                requestPermissions();
            }

            @Override
            public void onReject() {
                // Rejection finishes the Activity without storing anything or calling the
                // listener.
                activity.finish();
            }
        });
        // The privacy-policy and service-agreement URLs from the server data are placed inline in
        // the message text.
        dialog.setAgreement("用户协议与隐私政策",
                "欢迎来到本游戏！请您在使用前仔细阅读《隐私政策》" + detail.getGameSecret().getUrl()
                        + " 和《用户服务协议》" + detail.getGameService().getUrl()
                        + " ，点击“同意并继续”即表示您已阅读并同意上述协议。",
                "同意并继续", "");
        dialog.show(activity.getFragmentManager(), "TwAgreementDialog");
    }

    private void requestPermissions() {
        // Only the final onGranted or onDenied matter here; the callbacks for each permission are
        // left empty.
        new Permissions(activity).ensureEach(new PermissionsObserver() {
            @Override
            public void onComplete(String permissionName) {
            }

            @Override
            public void onNext(Permission permission) {
            }

            @Override
            public void onDenied() {
                listener.onPermissionReject(-1, "权限被拒绝");
            }

            @Override
            public void onGranted() {
                listener.onPermissionSucc(200, "权限已获取");
            }
        }, Constants.PERMISSIONS);
    }

    /** Back from the app-settings screen of the "缺少权限" dialog: let the init finish. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored, so coming back from settings counts as success whatever was
        // changed there, and init goes on.
        if (requestCode == REQUEST_SETTINGS) listener.onPermissionSucc(200, "从设置页返回");
    }
}
