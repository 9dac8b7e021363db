// Stand-in for com.hjq.gson.factory (GsonFactory, not served by a registry): hands on to Gson.
package com.hjq.gson.factory;

import com.google.gson.Gson;

public class GsonFactory {
    private static final Gson GSON = new Gson();

    public static Gson getSingletonGson() {
        return GSON;
    }
}
