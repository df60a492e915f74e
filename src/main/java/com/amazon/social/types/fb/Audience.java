/*
 * Holds one audience entry with an id, a name, a list type, a resource id and a selection flag.
 * valueOf builds an instance from JSON but fills only the id, name and type. The resource id and
 * the selection are left to their setters afterwards, and selection starts as false.
 */
package com.amazon.social.types.fb;

import android.util.Log;

import com.amazon.social.snds.util.JSONUtils;

import org.json.JSONObject;

public class Audience extends BaseFacebookObject {


    private static final String TAG = Audience.class.getName();
    private static final String METRIC_SOURCE = Audience.class.getSimpleName();

    private String mName;
    private String mType;
    private boolean mSelected = false;
    private int mResourceId;

    public Audience() {

    }

    public Audience(String id, String name, String type, int resourceId) {
        this.mId = id;
        this.mName = name;
        this.mType = type;
        this.mResourceId = resourceId;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setResourceId(int resourceId) {
        this.mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    /**
     * Unlike Album.valueOf, this declares no JSONException because every key is read through
     * JSONUtils.optStringWrapper; the resource id stays at its default of 0.
     */
    public static Audience valueOf(JSONObject audienceAsJSON) {
        final String id = JSONUtils.optStringWrapper(audienceAsJSON, "id");
        final String name = JSONUtils.optStringWrapper(audienceAsJSON, "name");
        // The type comes from the list_type key, not from a key named type.
        final String type = JSONUtils.optStringWrapper(audienceAsJSON, "list_type");
        final Audience output = new Audience();
        output.setId(id);
        output.setName(name);
        output.setType(type);
        Log.d(TAG, "valueOf input=" + audienceAsJSON + ", output=" + output);
        return output;
    }

    @Override
    public String toString() {
        // Lists only the id, name and type, so the selection flag and resource id do not appear in
        // the debug log written by valueOf.
        StringBuilder output = new StringBuilder();
        output.append("Id:").append(mId).append(", ");
        output.append("Name:").append(mName).append(", ");
        output.append("Type:").append(mType);
        return output.toString();
    }
}
