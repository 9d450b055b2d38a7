/*
 * Stores the signed-in user's token, state flags and profile fields in the private "user_info"
 * file. init opens the file once, and after that put and get handle only String and int values
 * under these keys. Every write commits synchronously, and init must come before any other call.
 */
package com.fenviro.bearguard.child.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class UserStorage {

    public static final String TOKEN = "token";
    public static final String LOCK_STATE = "lock_state";
    public static final String USER_STATE = "user_state";

    public static final String USER_ID = "uid";
    public static final String USER_NAME = "user_name";
    public static final String NICK = "nick";
    public static final String REAL_NAME = "real_name";
    public static final String SEX = "sex";
    public static final String AVATAR = "avatar";
    public static final String BIRTHDAY = "birthday";
    public static final String CITY = "city";
    public static final String DESC = "desc";

    private static final String NAME_USER_INFO = "user_info";

    private static SharedPreferences mPref;

    public static void init(Context context){
        mPref = context.getSharedPreferences(NAME_USER_INFO, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value){
        mPref.edit().putString(key, value).commit();
    }

    public static void put(String key, int value){
        mPref.edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int defValue){
        return mPref.getInt(key, defValue);
    }

    public static int getInt(String key){
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public static String getString(String key, String defValue){
        return mPref.getString(key, defValue);
    }

    public static String getString(String key){
        // A missing key reads as null.
        return getString(key, null);
    }

    public static void clearUserInfo() {
        // Clears the token and the profile together, since they share this one file.
        mPref.edit().clear().commit();
    }
}
