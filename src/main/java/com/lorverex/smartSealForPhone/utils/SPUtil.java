package com.lorverex.smartSealForPhone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorverex.smartSealForPhone.application.SmartSeal;

import java.util.ArrayList;
import java.util.List;

public class SPUtil {
    private static SharedPreferences mSharedPreferences;

    static {
        // The application instance must already exist when this class is first loaded, because the
        // preferences are bound once here.
        init();
    }

    private static void init(){
        if(mSharedPreferences == null){
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartSeal.getInstance());
        }
    }

    private static void setInt(String key, int value){
        // apply() updates memory at once and writes to disk in the background, so a read made
        // right after a set sees the new value.
        mSharedPreferences.edit().putInt(key,value).apply();
    }
    private static int getInt(String key){
        return mSharedPreferences.getInt(key,0);
    }

    public static void setBoolean(String key, boolean value){
        mSharedPreferences.edit().putBoolean(key,value).apply();
    }

    public static boolean getBoolean(String key){
        return getBoolean(key,false);
    }

    public static boolean getBoolean(String key, boolean value){
        return mSharedPreferences.getBoolean(key,value);
    }

    public static void setString(String key, String value){
        mSharedPreferences.edit().putString(key,value).apply();
    }

    public static String getString(String key){
        return getString(key,"");
    }

    public static String getString(String key, String value){
        return mSharedPreferences.getString(key,value);
    }

    public static void remove(String key){
        mSharedPreferences.edit().remove(key).apply();
    }

    public static void clearAll() {
        mSharedPreferences.edit().clear().apply();
    }

    /**
     * 保存字符串List
     */

    public static void putStrListValue(Context context, String key, List<String> values) {

        if (values == null) {
            return;
        }

        // Old entries are cleared first, so a shorter new list leaves no stale higher indices
        // behind.
        removeStrList(context,key);

        int size = values.size();

        setInt(key + "size", size);

        for (int i = 0; i < size; i++) {

            setString(key + i, values.get(i));

        }

    }

    /**

     * 删除字符串List

     */

    private static void removeStrList(Context context, String key) {

        // A missing size reads as 0, the same as an empty list, so there is nothing to remove.
        int size = getInt(key+"size");

        if (size == 0) { //size为0或者size不存在

            return;

        }

        remove(key+"size");

        for (int i = 0; i < size; i++) {

            remove( key + i);

        }

    }

    /**

     * 得到字符串List

     */

    public static List<String> getStrListValue(Context context, String key) {

        List<String> values = new ArrayList<>();

        int size = getInt(key+"size");

        for (int i = 0; i < size; i++) {

            // An index entry that is absent comes back as null inside the list.
            values.add(getString(key+i, null));

        }

        return values;

    }
}
