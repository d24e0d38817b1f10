/*
 * Keeps the server endpoint URLs in public static fields and checks a backup domain. setHost()
 * must run before any request reads these fields, since they are null until then. It fills every
 * field from one host; for example, host "H" gives BASE_URL "H/sdk/api". initBackupDomain() posts
 * to BACKUP_DOMAIN_URL with only the default appid, time and sign, and passes the outcome to the
 * given callback.
 */
package com.eltator.gamesdk.net.service;

import android.app.Activity;

import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainBean;

/** The server's URLs, built from the host address by setHost, and the backup-domain check. */
public class BaseService {
    public static String BASE_URL, BASE_PAY_URL, BASE_PLATFORMSTATE, ANDROID_LOG, SDKERRORLOG_URL, SIMULATOR,
            ORDER_RESULT_CHECK, ORDER_URL, EVENT_INFO_URL, SYSTEM_LOG_URL, GAME_INFO_URL, BACKUP_DOMAIN_URL;

    public static void setHost(String host) {
        // The host is used exactly as given; a trailing slash would produce "H//sdk/api".
        BASE_URL = host + "/sdk/api";
        BASE_PAY_URL = host + "/sdk/pay";
        BASE_PLATFORMSTATE = host + "/sdk/platform";
        ANDROID_LOG = host + "/sdk/log";
        SDKERRORLOG_URL = host + "/sdk/errorlog";
        SIMULATOR = host + "/sdk/simulator";
        ORDER_RESULT_CHECK = host + "/sdk/payquery";
        ORDER_URL = host + "/sdk/order";
        EVENT_INFO_URL = host + "/sdk/event";
        SYSTEM_LOG_URL = host + "/sdk/syslog";
        GAME_INFO_URL = host + "/sdk/gameinfo";
        BACKUP_DOMAIN_URL = host + "/sdk/domain";
    }

    public static void initBackupDomain(Activity activity, final BackupDomainCallBack cb) {
        // No isShowprogressDia call is made, so this request runs without a loading dialog.
        TwHttpUtils.getInstance().post().url(BACKUP_DOMAIN_URL).build()
                .execute(new Callback<BackupDomainBean>(BackupDomainBean.class) {
                    @Override
                    protected void onNext(BackupDomainBean bean) {
                        // Callback decides between success and failure; this only forwards the
                        // parsed bean or the error code and message.
                        cb.initBackupDomainSucc(bean);
                    }

                    @Override
                    protected void onError(int code, String msg) {
                        cb.initBackupDomainError(code, msg);
                    }
                });
    }
}
