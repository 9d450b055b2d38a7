/*
 * Login response holder that can be passed between Android components as a Parcelable.
 */
package com.fenviro.bearguard.child.user;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginResult implements Parcelable {
    /**
     * Stays -1 until a value is assigned or read from a parcel.
     */
    public int status = -1;
    public int userId;
    public String token;
    public String userName;

    public LoginResult() {

    }

    /**
     * Reads fields in the exact order writeToParcel writes them: status, userId, token, userName.
     * Changing one side without the other shifts every later field.
     */
    protected LoginResult(Parcel in) {
        status = in.readInt();
        userId = in.readInt();
        token = in.readString();
        userName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(userId);
        dest.writeString(token);
        dest.writeString(userName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
