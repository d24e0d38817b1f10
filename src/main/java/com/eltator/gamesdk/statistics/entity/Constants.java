/*
 * Shared string constants for statistics code: key names for several identifiers, yes and no
 * values, an activation store name, a flag key and a KEY string.
 */
package com.eltator.gamesdk.statistics.entity;

public class Constants {

    public static final String GAME_ID = "game_id";
    public static final String C_ID = "c_id";
    public static final String S_ID = "s_id";
    public static final String DEVICE_ID = "device_id";
    public static final String U_ID = "u_id";

    public static final String YES = "yes";
    public static final String AUTO_OPEN_ONLINE = "auto_open_online";
    public static final String NO = "no";

    public static final String ACTIVATE_XML = "activate_xml";

    public static final String FLAG = "tanwanflag";

    public static final String KEY = "YOUR_SIGN_KEY";

}
