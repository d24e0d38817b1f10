/*
 * Holds constants shared across the SDK: preference key names, login file paths on external
 * storage, Handler message codes, yes and no values, and the storage and phone-state permissions.
 * Two public static booleans are not final and act as process-wide state that any code can read or
 * change. They start as false whenever the process starts. The two paths are built from the
 * external storage root when the class first loads.
 */
package com.eltator.gamesdk.utils;

import android.Manifest;
import android.os.Environment;

public class Constants {

    /**
     * Not final, so any code can reassign this string, and readers see the latest value.
     */
    public static String FCM = "_FCM";

    /**
     * Plain static flag that is not persisted, so it is false again in every new process.
     */
    public static boolean TWPAYDIALOGSHOWING = false;

    /**
     * 是否已经回调了支付结果
     */
    public static boolean ISPAYCALLBACK = false;

    /**
     * 存放各种信息的文件
     */
    public static final String ELTATOR_INFO = "eltator_info";

    /**
     * 首次拉起的标识
     */
    public static final String ACTIVATE_FLAG = "eltator_isactivated";

    /**
     * 是否保存密码标识
     */
    public static final String ELTATOR_ISSAVE = "eltator_issave";

    /**
     * 帐号标识
     */
    public static final String ELTATOR_ACCOUNT = "eltator_account";

    /**
     * 密码标识
     */
    public static final String ELTATOR_PASSWORD = "eltator_password";

    /**
     * 未注册渠道编号
     */
    public static final String ELTATOR_CHANNELID = "ELTATOR_CHANNELID";

    /**
     * 首次付费活动标识
     */
    public static final String ELTATOR_NOT_FIRSTPAY = "eltator_not_firstpay";

    public static final String ELTATOR_IMAGE_LENGTH = "eltator_image_length";

    /**
     * LoginInfoUtils keeps its shared account list in this directory, outside the app's private
     * files. ACCOUNT_FILE_PATH below names the file inside it.
     */
    public static final String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo";

    /**
     * 存放帐号信息的路径
     */
    public static final String ACCOUNT_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltator/logininfo/logininfo.ini";

    /**
     * 子线程run时handler的msg.what
     */
    public static final int HANDLER_RUNONBACKGROUND = 10002;

    /**
     * 主线程run时handler的msg.what
     */
    public static final int HANDLER_RUNONFOREGROUND = 10017;

    /**
     * 内嵌式小窗的msg.what值
     */
    public static final int HANDLER_POP_SHOW = 10020;

    /**
     * 内嵌式小窗向右移动的msg.what值
     */
    public static final int HANDLER_POSITION_RIGHT = 10022;

    /**
     * 内嵌式小窗移动的msg.what值
     */
    public static final int HANDLER_FLOAT_MOVE = 10023;

    /**
     * 内嵌式小窗消失的msg.what值
     */
    public static final int HANDLER_POPDISMISS = 10024;

    /**
     * 内嵌式小窗出现提示信息的msg.what值
     */
    public static final int HANDLER_POP_HINT = 10025;

    /**
     * 内嵌式小窗向左移动的msg.what值
     */
    public static final int HANDLER_POSITION_LEFT = 10026;

    /**
     * 内嵌式小窗缩小的msg.what值
     */
    public static final int HANDLER_FLOAT_SMALL = 10021;

    /**
     * 切换手机登录的msg.what值
     */
    public static final int HANDLER_PHONE_ENTER = 10028;

    /**
     * 获取手机验证码的msg.what值
     */
    public static final int HANDLER_GETPHONE_VERIFICATIONCODE = 10029;

    /**
     * 手机登录的msg.what值
     */
    public static final int HANDLER_PHONELOGIN = 10030;

    /**
     * 获取一键注册账号的msg.what值
     */
    public static final int HANDLER_GET_RANDOMACCOUNT = 10031;

    /**
     * 支付交易结束的msg.what值
     */
    public static final int PAYRESULTEND = 10032;

    /**
     * 加载出错
     */
    public static final int HANDLER_ERROR = -10000;

    /**
     * FLAG, YES, NO and ACTIVATE_XML repeat the values in the statistics entity Constants. A
     * change to one copy must also be made to the other, or code that uses the two classes will
     * disagree.
     */
    public static final String FLAG = "tanwanflag";

    public static final String YES = "yes";
    public static final String NO = "no";

    public static final String ACTIVATE_XML = "activate_xml";

    /**
     * On Android 6 and later all three are runtime permissions that must be granted before use.
     * The storage pair covers the files under ACCOUNT_DIR_PATH.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
}
