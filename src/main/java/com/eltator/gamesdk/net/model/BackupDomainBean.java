package com.eltator.gamesdk.net.model;

/** Backup-domain answer; only ret and msg are read. */
public class BackupDomainBean extends BaseData {
}
