/*
 * Callback for a backup-domain lookup: it receives either an error code with a message, or the
 * domain bean.
 */
package com.eltator.gamesdk.callback;

import com.eltator.gamesdk.net.model.BackupDomainBean;

/** Result of BaseService.initBackupDomain. */
public interface BackupDomainCallBack {
    void initBackupDomainError(int ret, String message);

    void initBackupDomainSucc(BackupDomainBean bd);
}
