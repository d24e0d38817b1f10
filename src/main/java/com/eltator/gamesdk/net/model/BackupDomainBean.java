package com.eltator.gamesdk.net.model;

/** Backup-domain answer (data.domain); nothing reads it yet. */
public class BackupDomainBean extends BaseData {
    private Data data;

    public static class Data {
        private String domain;
    }
}
