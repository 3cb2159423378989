/*
 * Wraps the app's default SharedPreferences with typed getters and setters, an encrypted string
 * pair and a list-of-strings store. The preferences are fetched once in the static initializer
 * with SmartSeal.getInstance() as the Context, and every method shares that instance. Writes use
 * apply(), which updates memory at once and writes to disk in the background. Secret strings are
 * AES-GCM encrypted under a key held in the Android Keystore. A list is kept as a count under key
 * + "size" plus one entry per index under key + i.
 */
package com.lorverex.smartSealForPhone.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;

import com.lorverex.smartSealForPhone.application.SmartSeal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SPUtil {
    private static SharedPreferences mSharedPreferences;

    static {
        init();
    }

    private static void init(){
        if(mSharedPreferences == null){
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartSeal.getInstance());
        }
    }

    private static void setInt(String key, int value){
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

    /**
     * 保存密文：值用Android Keystore中的AES密钥加密后保存，明文不写入偏好设置；
     * 加密不可用时(Android 6.0以下)保存空串
     */
    public static void setSecretString(String key, String value) {
        // Starts as "" so that a blank value, an older platform or a failed encryption each
        // overwrite the key with "" rather than keep old ciphertext or store plaintext.
        String stored = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(value)) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey());
                // The cipher picks a fresh IV that decryption needs, so the IV is stored before
                // the ':' and the ciphertext with its GCM tag after it, both in Base64 without
                // line breaks. Base64 never emits ':', so the split in getSecretString gets
                // exactly two parts.
                stored = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
        }
        setString(key, stored);
    }

    /**
     * 读取setSecretString保存的值，无法解密时返回空串
     */
    public static String getSecretString(String key) {
        // An unset key reads as "", and its split has one part, so it returns "" early.
        String[] stored = getString(key).split(":");
        if (stored.length != 2 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits. A malformed Base64 part throws
            // IllegalArgumentException, which is caught below and yields "".
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(stored[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(stored[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static SecretKey secretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (keyStore.containsAlias("sp_secret")) {
            return (SecretKey) keyStore.getKey("sp_secret", null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder("sp_secret", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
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

        // A null list changes nothing; an empty list still clears the old entries and stores a
        // size of 0.
        if (values == null) {
            return;
        }

        // Removing first drops entries past the new size; otherwise a shorter list would leave
        // stale key + i entries behind.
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

            // A missing entry comes back as null, because the default here is null rather than the
            // "" of getString(key); with no stored size the list is empty.
            values.add(getString(key+i, null));

        }

        return values;

    }
}
