/*
 * Typed put and get helpers over one private SharedPreferences file named by FILE_NAME, plus key
 * names for values kept there. A write picks the editor method from the runtime type of the value,
 * and a read picks the getter from the type of the default, so both must agree for a given key.
 * Every change ends in SharedPreferencesCompat.apply, which uses the asynchronous apply when it
 * can and otherwise the blocking commit.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {
    public static final String FILE_NAME="tanwansdk.xml";
    public static final String GAME_USR_INFO = "game_usr_info";
    public static final String ISFIRSTSTART = "isFirstStart";
    public static final String EVENT_INFO = "event_info";
    public static final String ISLOGOUT ="islogout";
    public static final String ISAUTOLOGIN ="isautologin";
    public static final String EXAMINATION_URL ="examination_url";

    public static final String USER_GUIDANCE ="user_guidance";
    public static final String INSTALL ="INSTALL";
    public static final String SAVEPSD ="savepsd";

    public static final String Login_SESSION="login_session";
    public static final String USR_SESSION="usr_session";

    public static final String BACKUPDOMAIN ="BACKUPDOMAIN";
    public static final String BACKUPDOMAININDEX ="BACKUPDOMAININDEX";
    /**
     * Not final, so the key name itself can be reassigned at runtime. Reads and writes made before
     * and after such a change use different keys.
     */
    public static String BACKUPDOMAINNUM ="BACKUPDOMAINNUM";
    //历史backupdomainurl
    public static final String BACKUPDOMAINURL ="BACKUPDOMAINURL";

    public static final String ERRORLOGTIME ="ERRORLOGTIME";

    public static final String INITLOGINDATA ="INITLOGINDATA";

    /**
     * 保存数据的方法，我们需要拿到保存数据的具体类型，类型判断，然后调用相对应的putString(),参数只支持常见的几种类型，其他类型按toString()保存
     */
    public static void put(Context context,String key,Object object){
        // MODE_PRIVATE keeps the file to this app. Each call looks up the preferences again
        // through the context.
        SharedPreferences sharedPreferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();

        // Example: put(ctx, "n", 3) boxes to Integer and calls putInt. A Double such as 1.5
        // matches no branch and is stored as the string "1.5".
        if(object instanceof String){
            editor.putString(key,(String) object);
        }else if(object instanceof Integer){
            editor.putInt(key,(int) object);
        }else if (object instanceof Boolean){
            editor.putBoolean(key,(boolean) object);
        }else if(object instanceof Float){
            editor.putFloat(key,(float) object);
        } else if (object instanceof Long){
            editor.putLong(key,(long) object);
        }else{
            editor.putString(key,object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取保存数据的方法，我们根据默认值的类型，调用相对应的方法，即先传入一个defaultObject
     */
    public static Object get(Context context,String key,Object defaultObject){
        SharedPreferences sharedPreferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        // The default's type picks the getter. get(ctx, "n", 0) returns the Integer stored above,
        // while get(ctx, "n", "0") calls getString on an int value, which SharedPreferences
        // rejects with ClassCastException.
        if (defaultObject instanceof String){
            return sharedPreferences.getString(key,(String)defaultObject);
        }else if(defaultObject instanceof Integer){
            return sharedPreferences.getInt(key,(Integer) defaultObject);
        }else if(defaultObject instanceof Boolean){
            return sharedPreferences.getBoolean (key,(Boolean) defaultObject);
        }else if(defaultObject instanceof Float){
            return sharedPreferences.getFloat (key,(Float) defaultObject);
        }else if (defaultObject instanceof Long){
            return sharedPreferences.getLong(key,(Long) defaultObject);
        }
        // A null default or an unlisted type such as Double returns null, even when the key holds
        // a value.
        return null;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(Context context,String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in this file, including every key named in this class.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(Context context,String key){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String,?> getAll(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        // Android's documentation says callers must not modify the returned map.
        return sharedPreferences.getAll();
    }


    /**
     * 优先通过反射调用apply，不可用时使用commit
     * */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class loads. Null means apply was not found, and every
         * save then uses commit.
         */
        private static final Method sApplyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    // apply updates memory at once and writes to disk in the background without
                    // reporting errors.
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply is missing or its reflective call throws. commit writes to disk
            // on the calling thread before it returns.
            editor.commit();
        }
    }
}
