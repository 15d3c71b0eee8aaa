/*
 * Small replacement of Tencent MMKV (the real library loads native libraries that cannot run here).
 * The default store hands on to the SharedPreferences file "mmkv.default" of the application
 * context (ak.common.AppContext).
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import ak.common.AppContext;

public class MMKV {

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static MMKV defaultMMKV() {
        return new MMKV(AppContext.get().getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public void clearAll() {
        preferences.edit().clear().commit();
    }
}
