/*
 * Keeps remembered login accounts in two JSON files, one in the app's private files directory and
 * one at the external storage path from Constants. It also mirrors the latest account, password
 * and save flag into shared preferences. Each write reads both files, adds or removes one account
 * through jsonToList, addToList or removeFromList and listToJson, then rewrites each file in full.
 * Reads use the private file and fall back to the public one when the private list is empty and
 * public accounts are not forbidden. Each file holds a JSON array of one-key objects that map an
 * account to its password, with the most recent last.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoUtils {

    /**
     * Public copy: these are resolved once when the class loads and are shared by every read and
     * write of that copy.
     */
    private static File mDirFile = new File(Constants.ACCOUNT_DIR_PATH);
    private static File mFileFile = new File(Constants.ACCOUNT_FILE_PATH);

    /**
     * 写入sd卡的操作
     *
     * @param account  帐号
     * @param password 密码
     * @param isSave   是否保存密码
     */
    public static void addLoginInfoToSDCard(Context context, String account, String password,
                                            boolean isSave) {
        // The preferences always receive the password, even when isSave is false. getLastLoginInfo
        // drops it again in that case.
        TwUtils.setSharePreferences(context, Constants.ELTATOR_ACCOUNT, account);
        TwUtils.setSharePreferences(context, Constants.ELTATOR_PASSWORD, password);
        TwUtils.setSharePreferences(context, Constants.ELTATOR_ISSAVE, isSave);
        // Both reads return an empty string when a file is missing or unreadable, so the first
        // save produces a list that holds only this account.
        String infosForExclusiveFile = getStrFormExclusiveFile(context);
        String infosForPublicFile = getStrFormPublicFile();
        // Example: file [{"a":"1"},{"b":""}], account a, password 2 and isSave true give
        // [{"b":""},{"a":"2"}], with the latest account last.
        List<LoginInfo> newListForExclusiveFile = addToList(infosForExclusiveFile, account, password, isSave);
        // The public file is readable by other apps: it shares the account names, never a password.
        List<LoginInfo> newListForPublicFile = addToList(infosForPublicFile, account, password, false);
        String jsonForExclusiveFile = listToJson(newListForExclusiveFile);
        String jsonForPublicFile = listToJson(newListForPublicFile);
        // The private file is written first. Each write catches and logs its own exception, so a
        // failure in one does not stop the other.
        addStrToExclusiveFile(context, jsonForExclusiveFile);
        addStrToPublicFile(jsonForPublicFile);
    }


    /**
     * 向本地文件写入json字符串
     *
     * @param json json字符串
     */
    private static void addStrToExclusiveFile(Context context, String json) {
        // Resolved from the context on each call, inside getFilesDir, so this copy belongs to the
        // app alone.
        File dirFile = getExcluesiveDir(context);
        File fileFile = getExcluesiveFile(context);
        try {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // FileOutputStream opens without append mode and truncates the file, so json replaces
            // the whole list. getBytes uses the platform default charset.
            FileOutputStream fileOutputStream = new FileOutputStream(fileFile);
            fileOutputStream.write(json.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            Log.e("eltator", e.getMessage().toString());
            e.printStackTrace();
        }
    }


    /**
     * 向公开文件写入json字符串
     *
     * @param json json字符串
     */
    private static void addStrToPublicFile(String json) {
        try {
            // Creates the external directory on first use, which needs write access to external
            // storage.
            if (!mDirFile.exists()) {
                mDirFile.mkdirs();
            }
            // Same truncating write as the private copy, so the file ends up holding only this
            // json.
            FileOutputStream fileOutputStream = new FileOutputStream(mFileFile);
            fileOutputStream.write(json.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            Log.e("eltator", e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * 获取新的的存放帐号信息的list，同一帐号只保留一条并放到末尾
     *
     * @param str      存放帐号信息的json字符串
     * @param account  帐号
     * @param password 密码
     * @param isSave   是否保存密码
     * @return 新的的存放帐号信息的list
     */
    private static List<LoginInfo> addToList(String str, String account, String password,
                                             boolean isSave) {
        List<LoginInfo> loginInfoList = null;
        // Callers pass file contents, which are empty rather than null when a file is missing. For
        // empty or malformed text JSONArray throws, jsonToList catches it and returns an empty
        // list.
        if (str != null) {
            loginInfoList = jsonToList(str);
        } else {
            loginInfoList = new ArrayList<>();
        }
        List<LoginInfo> newLoginInfoList = new ArrayList<>();
        // The password is written to the file only when isSave is true; otherwise an empty string
        // is written.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setU(account);
        loginInfo.setS(isSave);
        if (isSave) {
            loginInfo.setP(password);
        } else {
            loginInfo.setP("");
        }
        newLoginInfoList.add(loginInfo);
        // Earlier entries for this account are dropped before the new one is appended, so a
        // repeated login moves the account to the end instead of adding a second entry.
        for (int i = 0; i < loginInfoList.size(); i++) {
            if (loginInfoList.get(i).getU().equals(account)) {
                loginInfoList.remove(i);
            }
        }
        loginInfoList.addAll(newLoginInfoList);
        return loginInfoList;
    }

    /**
     * 删除帐号信息（按帐号）
     */
    public static void delAccountFormSDCard(Context context, String account) {
        // Removes the account from each copy on its own. Both files are rewritten even when the
        // account is missing from one of them.
        String strForExclusiveFile = getStrFormExclusiveFile(context);
        String strForPublicFile = getStrFormPublicFile();
        String jsonForExclusiveFile = removeFromList(strForExclusiveFile, account);
        String jsonForPublicFile = removeFromList(strForPublicFile, account);
        addStrToExclusiveFile(context, jsonForExclusiveFile);
        addStrToPublicFile(jsonForPublicFile);
    }

    /**
     * 若删除的帐号是最后一个登录，则清除记录的上一次帐号信息
     *
     * @param account 要删除的帐号
     */
    private static void deleLastAccount(String account) {
        // Reads and clears preferences through the global TwBaseInfo.gContext, not a passed
        // context. The save flag is left as it is.
        String eltatorAccount = TwUtils.getStringKeyForValue(TwBaseInfo.gContext, Constants.ELTATOR_ACCOUNT);
        if (account.equals(eltatorAccount)) {
            Log.i("eltator", "account.equals(ELTATOR_ACCOUNT)");
            TwUtils.setSharePreferences(TwBaseInfo.gContext, Constants.ELTATOR_ACCOUNT, "");
            TwUtils.setSharePreferences(TwBaseInfo.gContext, Constants.ELTATOR_PASSWORD, "");
        }
    }

    /**
     * @return 获取上次登录帐户信息
     */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> loginList) {
        // Preferences come first: a stored account with a non-empty password becomes the result,
        // and isSave decides whether the password is kept in it.
        LoginInfo lastInfo = new LoginInfo();
        String account = TwUtils.getStringKeyForValue(context, Constants.ELTATOR_ACCOUNT);
        String password = TwUtils.getStringKeyForValue(context, Constants.ELTATOR_PASSWORD);
        boolean isSave = TwUtils.getStringKeyForBoolValue(context, Constants.ELTATOR_ISSAVE);

        // After deleLastAccount both values are empty, so this branch is skipped and the list
        // supplies the result.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            boolean isInList = false;
            for (LoginInfo item : loginList) {
                if (item.getU().equals(account)) {
                    isInList = true;
                }
            }
            lastInfo.setS(isSave);
            lastInfo.setU(account);
            if (isSave) {
                lastInfo.setP(password);
            } else {
                lastInfo.setP("");
            }
            // Appending changes the caller's list, so the preferences account appears among the
            // choices even when neither file holds it.
            if (!isInList) {
                loginList.add(lastInfo);
            }
        } else {
            // The last entry is the most recently saved one, because addToList appends. A null or
            // empty list gives a blank LoginInfo.
            lastInfo = loginList != null && loginList.size() > 0 ? loginList.get(loginList.size() - 1) : new LoginInfo();
        }
        return lastInfo;
    }

    /**
     * 获取帐号列表，专属文件为空且未禁用公共帐号时读取公共文件
     *
     * @param context 上下文对象
     */
    public static List<LoginInfo> getLoginInfoFormSDCard(Context context) {
        // Only the private list is checked for emptiness. When it has any entry, the public file
        // is never read.
        List<LoginInfo> loginInfoListForExclusiveFile = getLoginInfoFromExclusiveFile(context);
        // Read through TWHttpUtils.getBooleanFromMateData. When it is true, an empty private list
        // is returned as is and the public file is ignored.
        boolean isForbidPublic = TWHttpUtils.getBooleanFromMateData(context, "FORBID_PUBLIC_ACCOUNT");
        if (loginInfoListForExclusiveFile.size() == 0 && !isForbidPublic) {
            return getLoginInfoFromPublicFile();
        } else {
            return loginInfoListForExclusiveFile;
        }

    }

    /**
     * 从专属文件获取帐号列表
     *
     * @return 帐号列表
     */
    private static List<LoginInfo> getLoginInfoFromExclusiveFile(Context context) {
        List<LoginInfo> loginInfoList;
        File newDirFile = getExcluesiveDir(context);
        File newFileFile = getExcluesiveFile(context);
        // A missing private directory means nothing was ever saved here, so the file is not
        // opened.
        if (!newDirFile.exists()) {
            return new ArrayList<>();
        }
        // Stays empty if the file cannot be read. The loop joins lines without separators, which
        // matches the single-line output of listToJson.
        String jsonStr = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(newFileFile));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            jsonStr = sb.toString();
            reader.close();
        } catch (Exception e) {
            Log.e("eltator", e.getMessage().toString());
            Log.e("eltator", "exclusiveFile is not exists getLoginInfoFromExclusiveFile()");
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            loginInfoList = jsonToList(jsonStr);
        } else {
            loginInfoList = new ArrayList<>();
        }
        return loginInfoList;
    }

    /**
     * 从公共文件获取帐号列表
     *
     * @return 帐号列表
     */
    private static List<LoginInfo> getLoginInfoFromPublicFile() {
        List<LoginInfo> loginInfoList;
        // Unlike the private reader, this creates the directory even on a read.
        if (!mDirFile.exists()) {
            mDirFile.mkdirs();
        }
        String jsonStr = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(mFileFile));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            jsonStr = sb.toString();
            reader.close();
        } catch (Exception e) {
            Log.e("eltator", e.getMessage().toString());
            Log.e("eltator", Constants.ACCOUNT_FILE_PATH + " is not exists getLoginInfoFormSDCard()");
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            loginInfoList = jsonToList(jsonStr);
        } else {
            loginInfoList = new ArrayList<>();
        }
        return loginInfoList;
    }

    /**
     * 获取专属文件中存放帐号的字符串
     *
     * @return 存放帐号的字符串
     */
    private static String getStrFormExclusiveFile(Context context) {
        File newFileFile = getExcluesiveFile(context);
        String jsonStr = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(newFileFile));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            jsonStr = sb.toString();
            reader.close();
        } catch (Exception e) {
            Log.e("eltator", e.getMessage().toString());
            Log.e("eltator", Constants.ACCOUNT_FILE_PATH + " is not exists");
        }
        Log.i("eltator", "login info length: " + jsonStr.length());
        return jsonStr;
    }

    /**
     * 获取公共文件中存放帐号的字符串
     *
     * @return 存放帐号的字符串
     */
    private static String getStrFormPublicFile() {
        String jsonStr = "";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(mFileFile));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            jsonStr = sb.toString();
            reader.close();
        } catch (Exception e) {
            Log.e("eltator", e.getMessage().toString());
            Log.e("eltator", Constants.ACCOUNT_FILE_PATH + " is not exists");
        }
        Log.i("eltator", "login info length: " + jsonStr.length());
        return jsonStr;
    }

    /**
     * 将json字符串转为list
     */
    private static List<LoginInfo> jsonToList(String json) {
        // Each array element may hold several keys, and every key becomes one LoginInfo, with the
        // key as account and its value as password. The save flag is not stored in the JSON and is
        // not set here.
        List<LoginInfo> loginInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONArray arrayNames = jsonObject.names();
                if (arrayNames != null) {
                    for (int j = 0; j < arrayNames.length(); j++) {
                        LoginInfo loginInfo = new LoginInfo();
                        String key = arrayNames.getString(j);
                        // Android's getString turns non-string values into text, so a numeric
                        // password value still reads back.
                        String value = jsonObject.getString(key);
                        loginInfo.setU(key);
                        loginInfo.setP(value);
                        loginInfoList.add(loginInfo);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("eltator", e.getMessage().toString());
            Log.e("eltator", "get infomap exception , e : " + e);
        }
        return loginInfoList;
    }

    /**
     * 将list转化为json字符串
     *
     * @return json字符串
     */
    private static String listToJson(List<LoginInfo> loginInfoList) {
        // Writes one single-key object per entry in list order, for example [{"a":"2"}]. Two
        // entries with the same account become two separate objects.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < loginInfoList.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                // A null account makes put throw JSONException. The exception is logged and the
                // empty object is still added.
                object.put(loginInfoList.get(i).getU(), loginInfoList.get(i).getP());
            } catch (JSONException e) {
                Log.e("eltator", e.getMessage().toString());
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        return jsonArray.toString();
    }

    /**
     * 将指定帐号的帐号密码信息删除
     *
     * @param str      存放帐号信息的字符串
     * @param account  帐号
     */
    private static String removeFromList(String str, String account) {
        String json = "";
        // Empty input returns an empty string, which the caller writes, leaving that file empty.
        if (!TextUtils.isEmpty(str)) {
            List<LoginInfo> loginInfoList = jsonToList(str);
            for (int i = 0; i < loginInfoList.size(); i++) {
                if (loginInfoList.get(i).getU().equals(account)) {
                    Log.i("eltator", "for account : " + account);
                    // Runs only when the account is found in this file. delAccountFormSDCard can
                    // reach it once per file; the second pass does nothing because the stored
                    // account was already cleared.
                    deleLastAccount(account);
                    loginInfoList.remove(i);
                    // Stops after the first match, so each call removes one entry for the account.
                    break;
                }
            }
            json = listToJson(loginInfoList);
        }
        return json;
    }

    /**
     * Must match the directory part of the path in getExcluesiveFile.
     */
    private static File getExcluesiveDir(Context context) {
        String dirPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/logininfo";
        return new File(dirPath);
    }

    private static File getExcluesiveFile(Context context) {
        String filePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/logininfo/logininfo.ini";
        return new File(filePath);
    }

}
