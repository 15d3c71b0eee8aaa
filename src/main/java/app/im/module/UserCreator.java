/*
 * Builds each User through the User(Parcel) constructor; newArray returns an array of the given
 * size filled with nulls.
 */
package app.im.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds Users from a Parcel; User.CREATOR.
 */
public class UserCreator implements Parcelable.Creator<User> {
    @Override
    public User createFromParcel(Parcel source) {
        return new User(source);
    }

    @Override
    public User[] newArray(int size) {
        return new User[size];
    }
}
