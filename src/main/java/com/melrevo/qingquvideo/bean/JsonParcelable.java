/*
 * Makes a bean Parcelable by writing its Gson JSON as one string and, through creator(type),
 * parsing that string back into the given class. Subclasses expose creator(TheirClass.class) as
 * CREATOR, so a round trip keeps exactly the fields that Gson serializes.
 */
package com.melrevo.qingquvideo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * A bean that goes into a Parcel as its JSON.
 */
public abstract class JsonParcelable implements Parcelable {
    private static final Gson GSON = new Gson();

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeString(GSON.toJson(this)); }

    @Override
    public int describeContents() { return 0; }

    static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) { return GSON.fromJson(in.readString(), type); }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) { return (T[]) Array.newInstance(type, size); }
        };
    }
}
