/*
 * Holds one album's id, name and upload permission, either set through the three-argument
 * constructor or parsed from JSON by valueOf. valueOf fills an empty instance through its setters.
 */
package com.amazon.social.types.fb;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends BaseFacebookObject {

    /** Standard TAG. */
    public static final String TAG = Album.class.getName();

    private String mName;
    private boolean mWritable;

    public Album(String id, String name, boolean writable) {
        mId = id;
        mName = name;
        mWritable = writable;
    }

    /**
     * Empty constructor to use with valueOf method to generate object from JSON.
     */
    public Album() {

    }

    public String getName() {
        return mName;
    }

    public boolean getWritable() {
        return mWritable;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setWritable(boolean writable) {
        this.mWritable = writable;
    }

    /**
     * Reads id, name and can_upload with the throwing getters, so a missing key or a non-boolean
     * can_upload raises JSONException before any object is built.
     */
    public static Album valueOf(JSONObject albumAsJSON) throws JSONException {
        final String id = albumAsJSON.getString("id");
        final String name = albumAsJSON.getString("name");
        final boolean writable = albumAsJSON.getBoolean("can_upload");
        final Album output = new Album();
        output.setId(id);
        output.setName(name);
        output.setWritable(writable);
        Log.d(TAG, "valueOf input=" + albumAsJSON + ", output=" + output);
        return output;
    }

    @Override
    public String toString() {
        // Joins id and name with a dash, so id 42 and name Trip give 42-Trip; valueOf logs this
        // form.
        return getId() + "-" + getName();
    }
}
