package com.amazon.social.types.fb;

import android.util.Log;

import com.amazon.social.snds.util.JSONUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This represents a single Facebook post. 
 */
public class FacebookPost extends BaseFacebookObject implements Comparable<FacebookPost> {
    private static final String TAG = FacebookPost.class.getName();
    private static final String METRIC_SOURCE = FacebookPost.class.getSimpleName();

    /**
     * String and collection fields start as "" or empty so that the getters do not return null on
     * a freshly constructed post.
     */
    private String mFromId = "";
    private String mFromName = "";
    /**
     * Recipients: the key is the user id and the value is the user name.
     */
    private Map<String, String> mTo = new HashMap<>();
    private String mMessage = "";
    private List<FacebookInlineTag> mMessageTags = new ArrayList<>();
    private String mPicture = "";
    private String mLink = "";
    private String mLinkName = "";
    private String mLinkDescription = "";
    private String mLinkCaption = "";
    private String mVideoSource = "";
    private Map<String, String> mVideoProperties = new HashMap<>();
    private String mIcon = "";
    private String mType = "";
    private FacebookPlace mPlace = new FacebookPlace();
    private String mStory = "";
    private List<FacebookInlineTag> mStoryTags = new ArrayList<>();
    private Map<String, String> mWith = new HashMap<>();
    private String mObjectId = "";
    private long mCreatedTime = 0; // UNIX seconds-since-epoch.
    private long mUpdatedTime = 0; // UNIX seconds-since-epoch.
    private int mNumShares = 0;
    private String mStatusType = "";

    /**
     * Constructor.
     */
    public FacebookPost() {
        // mId is inherited from BaseFacebookObject; it is set to "" here so a new post never has a
        // null id.
        mId = "";
    }

    // ===========================================================================
    // Getters
    // ===========================================================================

    /**
     * @return The id of the user who posted this post.
     */
    public String getFromId() {
        return mFromId;
    }
    /**
     * @return The name of the user who posted this post.
     */
    public String getFromName() {
        return mFromName;
    }
    /**
     * @return The recipients mapping, of key=id, value=name.
     */
    public Map<String, String> getTo() {
        return mTo;
    }
    /**
     * @return Post message.
     */
    public String getMessage() {
        return mMessage;
    }
    /**
     * @return Tags list of the post (I.e., people or pages in the message).
     */
    public List<FacebookInlineTag> getMessageTags() {
        return mMessageTags;
    }
    /**
     * @return URL to the post thumbnail image.
     */
    public String getPicture() {
        return mPicture;
    }
    /**
     * @return The URL from any link in the post.
     */
    public String getLink() {
        return mLink;
    }
    /**
     * @return The name of the link.
     */
    public String getLinkName() {
        return mLinkName;
    }
    /**
     * @return A description of the link (appears beneath the link caption).
     */
    public String getLinkDescription() {
        return mLinkDescription;
    }
    /**
     * @return Caption of the link (appears beneath the link name).
     */
    public String getLinkCaption() {
        return mLinkCaption;
    }
    /**
     * @return URL to a flash movie or video file embedded in the post.
     */
    public String getVideoSource() {
        return mVideoSource;
    }
    /**
     * @return The video's metadata, of key=name, value=text.
     */
    public Map<String, String> getVideoProperties() {
        return mVideoProperties;
    }
    /**
     * @return URL to an icon representing the type of the post.
     */
    public String getIcon() {
        return mIcon;
    }
    /**
     * @return A string indicating the type of the status message.
     */
    public String getType() {
        return mType;
    }
    /**
     * @return Information about the Place (if the post was explicitly checked-in,
     * using Facebook Places).
     */
    public FacebookPlace getPlace() {
        return mPlace;
    }
    /**
     * @return A timeline post type (semantic content of the post).
     */
    public String getStory() {
        return mStory;
    }
    /**
     * @return Tags list of the story (I.e., people or pages in the story).
     */
    public List<FacebookInlineTag> getStoryTags() {
        return mStoryTags;
    }
    /**
     * @return The users who are tagged in this post by the post owner.
     */
    public Map<String, String> getWith() {
        return mWith;
    }
    /**
     * @return If the post was an uploaded photo or video, the ID of the uploaded photo or video.
     */
    public String getObjectId() {
        return mObjectId;
    }
    /**
     * @return UNIX seconds-since-epoch.
     */
    public long getCreatedTime() {
        return mCreatedTime;
    }
    /**
     * @return UNIX seconds-since-epoch.
     */
    public long getUpdatedTime() {
        return mUpdatedTime;
    }
    /**
     * @return The number of users who shared this post.
     */
    public int getNumShares() {
        return mNumShares;
    }
    /**
     * @return The status type.
     */
    public String getStatusType() {
        return mStatusType;
    }

    // ===========================================================================
    // Setters
    // ===========================================================================

    /**
     * Sets the id.
     * 
     * @param id
     * The id to set.
     */
    @Override
    public void setId(final String id) {
        // A null id is stored as "", like the other string setters.
        this.mId = id != null ? id : "";
    }

    /**
     * Sets the from_id.
     * 
     * @param fromId
     * The id to set.
     */
    public void setFromId(final String fromId) {
        this.mFromId = fromId != null ? fromId : "";
    }

    /**
     * Sets the from_name.
     * 
     * @param fromName
     * The name to set.
     */
    public void setFromName(final String fromName) {
        this.mFromName = fromName != null ? fromName : "";
    }

    /**
     * Sets the to.
     *
     * @param to
     * The to to set.
     */
    public void setTo(final Map<String, String> to) {
        // The given map is kept, not copied, so later changes made by the caller show through
        // getTo. A null map is replaced with a new empty map.
        this.mTo = to != null ? to : new HashMap<String, String>();
    }

    /**
     * Sets the message.
     *
     * @param message
     * The message to set.
     */
    public void setMessage(final String message) {
        this.mMessage = message != null ? message : "";
    }

    /**
     * Sets the message tags.
     *
     * @param messageTags
     * The message tags to set.
     */
    public void setMessageTags(final List<FacebookInlineTag> messageTags) {
        // The list is kept, not copied; a null list is replaced with a new empty list.
        this.mMessageTags = messageTags != null ? messageTags : new ArrayList<FacebookInlineTag>();
    }

    /**
     * Sets the picture.
     *
     * @param picture
     * The picture to set.
     */
    public void setPicture(final String picture) {
        this.mPicture = picture != null ? picture : "";
    }

    /**
     * Sets the link.
     *
     * @param link
     * The link to set.
     */
    public void setLink(final String link) {
        this.mLink = link != null ? link : "";
    }

    /**
     * Sets the link name.
     *
     * @param linkName
     * The link name to set.
     */
    public void setLinkName(final String linkName) {
        this.mLinkName = linkName != null ? linkName : "";
    }

    /**
     * Sets the link description.
     *
     * @param linkDescription
     * The link description to set.
     */
    public void setLinkDescription(final String linkDescription) {
        this.mLinkDescription = linkDescription != null ? linkDescription : "";
    }

    /**
     * Sets the link caption.
     *
     * @param linkCaption
     * The link caption to set.
     */
    public void setLinkCaption(final String linkCaption) {
        this.mLinkCaption = linkCaption != null ? linkCaption : "";
    }

    /**
     * Sets the video source.
     *
     * @param videoSource
     * The video source to set.
     */
    public void setVideoSource(final String videoSource) {
        this.mVideoSource = videoSource != null ? videoSource : "";
    }

    /**
     * Sets the video properties.
     *
     * @param videoProperties
     * The video properties to set.
     */
    public void setVideoProperties(final Map<String, String> videoProperties) {
        // The map is kept, not copied; a null map becomes a new empty map.
        this.mVideoProperties = videoProperties != null ? videoProperties : new HashMap<String, String>();
    }

    /**
     * Sets the icon.
     *
     * @param icon
     * The icon to set.
     */
    public void setIcon(final String icon) {
        this.mIcon = icon != null ? icon : "";
    }

    /**
     * Sets the type.
     *
     * @param type
     * The type to set.
     */
    public void setType(final String type) {
        this.mType = type != null ? type : "";
    }

    /**
     * Sets the place.
     *
     * @param place
     * The place to set.
     */
    public void setPlace(FacebookPlace place) {
        // Unlike the other setters, this stores null as given, so getPlace can return null after
        // this call.
        this.mPlace = place;
    }

    /**
     * Sets the story.
     *
     * @param story
     * The story to set.
     */
    public void setStory(final String story) {
        this.mStory = story != null ? story : "";
    }

    /**
     * Sets the story tags.
     *
     * @param storyTags
     * The story tags to set.
     */
    public void setStoryTags(final List<FacebookInlineTag> storyTags) {
        // The list is kept, not copied; a null list becomes a new empty list.
        this.mStoryTags = storyTags != null ? storyTags : new ArrayList<FacebookInlineTag>();
    }

    /**
     * Sets the with map.
     *
     * @param with
     * The with map to set.
     */
    public void setWith(final Map<String, String> with) {
        // The map is kept, not copied; a null map becomes a new empty map.
        this.mWith = with != null ? with : new HashMap<String, String>();
    }

    /**
     * Sets the object id.
     *
     * @param objectId
     * The object id to set.
     */
    public void setObjectId(final String objectId) {
        this.mObjectId = objectId != null ? objectId : "";
    }

    /**
     * Sets the created time.
     *
     * @param createdTime
     * The created time to set, in UNIX seconds-since-epoch.
     */
    public void setCreatedTime(long createdTime) {
        // Expected in seconds, not milliseconds; compareTo subtracts these values directly.
        this.mCreatedTime = createdTime;
    }

    /**
     * Sets the updated time.
     *
     * @param updatedTime
     * The updated time to set, in UNIX seconds-since-epoch.
     */
    public void setUpdatedTime(long updatedTime) {
        this.mUpdatedTime = updatedTime;
    }

    /**
     * Sets the num shares.
     *
     * @param numShares
     * The num shares to set.
     */
    public void setNumShares(int numShares) {
        // valueOf passes 0 when the post has no "shares" object.
        this.mNumShares = numShares;
    }

    /**
     * Sets the status type.
     *
     * @param statusType
     * The status type to set.
     */
    public void setStatusType(final String statusType) {
        this.mStatusType = statusType != null ? statusType : "";
    }

    // ===========================================================================
    // Member Methods
    // ===========================================================================

    /**
     * Parses a post from a JSON object.
     * 
     * @param postAsJSON
     * The post as a JSONObject.
     * @return The post.
     */
    public static FacebookPost valueOf(JSONObject postAsJSON) {
        // Base fields.
        String id = JSONUtils.optStringWrapper(postAsJSON, "id");

        String fromId = "";
        String fromName = "";
        // When "from" is absent or not an object, the id and name stay "".
        JSONObject fromObject = postAsJSON.optJSONObject("from");
        if (fromObject != null) {
            fromId = JSONUtils.optStringWrapper(fromObject, "id");
            fromName = JSONUtils.optStringWrapper(fromObject, "name");
        }

        Map<String, String> to = new HashMap<>();
        // Recipients are read from the "data" array inside the "to" object.
        JSONObject toObject = postAsJSON.optJSONObject("to");
        if (toObject != null) {
            JSONArray toArray = toObject.optJSONArray("data");
            if (toArray != null) {
                for (int ii = 0; ii < toArray.length(); ii++) {
                    JSONObject currToObject = toArray.optJSONObject(ii);
                    if (currToObject != null) {
                        String toId = JSONUtils.optStringWrapper(currToObject, "id");
                        String toName = JSONUtils.optStringWrapper(currToObject, "name");
                        // The map is keyed by id, so a repeated id keeps only the last name seen.
                        // Entries that are not objects are skipped.
                        to.put(toId, toName);
                    }
                }
            }
        }

        String message = JSONUtils.optStringWrapper(postAsJSON, "message");

        List<FacebookInlineTag> messageTags = new ArrayList<>();
        JSONObject messageTagsObject = postAsJSON.optJSONObject("message_tags");
        if (messageTagsObject != null) {
            // JSONObject key iteration order is not defined, so tags come out in arbitrary order
            // here. The sort after the loop puts them in order.
            Iterator<String> it = messageTagsObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Values that are not arrays are skipped, as are arrays whose first element is not
                // an object.
                JSONArray currTagArray = messageTagsObject.optJSONArray(key);
                if (currTagArray != null) {
                    // Only the first entry of each tag array is used.
                    JSONObject currTagObject = currTagArray.optJSONObject(0);
                    if (currTagObject != null) {
                        messageTags.add(FacebookInlineTag.valueOf(currTagObject));
                    }
                }
            }
            // Put into offset order (which would be the same as text order).
            Collections.sort(messageTags);
        }

        String picture = JSONUtils.optStringWrapper(postAsJSON, "picture");

        String link = JSONUtils.optStringWrapper(postAsJSON, "link");
        // The post's top-level "name", "description" and "caption" fields describe the attached
        // link, so they go into the link fields.
        String linkName = JSONUtils.optStringWrapper(postAsJSON, "name");
        String linkDescription = JSONUtils.optStringWrapper(postAsJSON, "description");
        String linkCaption = JSONUtils.optStringWrapper(postAsJSON, "caption");

        // The top-level "source" field is the embedded video's URL.
        String videoSource = JSONUtils.optStringWrapper(postAsJSON, "source");

        Map<String, String> videoProperties = new HashMap<>();
        // Each element of "properties" is an object with "name" and "text"; elements that are not
        // objects are skipped.
        JSONArray videoPropertiesArray = postAsJSON.optJSONArray("properties");
        if (videoPropertiesArray != null) {
            for (int ii = 0; ii < videoPropertiesArray.length(); ii++) {
                JSONObject currVideoPropertiesObject = videoPropertiesArray.optJSONObject(ii);
                if (currVideoPropertiesObject != null) {
                    String videoPropertiesName = JSONUtils.optStringWrapper(currVideoPropertiesObject, "name");
                    String videoPropertiesText = JSONUtils.optStringWrapper(currVideoPropertiesObject, "text");
                    // Keyed by property name, so a repeated name keeps only the last text.
                    videoProperties.put(videoPropertiesName, videoPropertiesText);
                }
            }
        }

        String icon = JSONUtils.optStringWrapper(postAsJSON, "icon");
        String type = JSONUtils.optStringWrapper(postAsJSON, "type");

        // optJSONObject gives null when "place" is absent or not an object, and that null is
        // passed through to FacebookPlace.valueOf.
        FacebookPlace place = FacebookPlace.valueOf(postAsJSON.optJSONObject("place"));

        String story = JSONUtils.optStringWrapper(postAsJSON, "story");

        List<FacebookInlineTag> storyTags = new ArrayList<>();
        JSONObject storyTagsObject = postAsJSON.optJSONObject("story_tags");
        if (storyTagsObject != null) {
            // Story tags follow the same rules as message tags: key order is arbitrary, only the
            // first object of each array is kept, and the list is sorted afterwards.
            Iterator<String> it = storyTagsObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray currTagArray = storyTagsObject.optJSONArray(key);
                if (currTagArray != null) {
                    // Only the first entry of each tag array is used.
                    JSONObject currTagObject = currTagArray.optJSONObject(0);
                    if (currTagObject != null) {
                        storyTags.add(FacebookInlineTag.valueOf(currTagObject));
                    }
                }
            }
            // Put into offset order (which would be the same as text order).
            Collections.sort(storyTags);
        }

        Map<String, String> with = new HashMap<>();
        // "with_tags" has the same shape as "to": a "data" array of objects with "id" and "name".
        JSONObject withObject = postAsJSON.optJSONObject("with_tags");
        if (withObject != null) {
            JSONArray withArray = withObject.optJSONArray("data");
            if (withArray != null) {
                for (int ii = 0; ii < withArray.length(); ii++) {
                    JSONObject currWithObject = withArray.optJSONObject(ii);
                    if (currWithObject != null) {
                        String withId = JSONUtils.optStringWrapper(currWithObject, "id");
                        String withName = JSONUtils.optStringWrapper(currWithObject, "name");
                        // Keyed by id, as for "to"; a repeated id keeps only the last name seen.
                        with.put(withId, withName);
                    }
                }
            }
        }

        String objectId = JSONUtils.optStringWrapper(postAsJSON, "object_id");

        // Facebook sends times such as "2013-05-01T12:00:00+0000"; the Z pattern letter reads the
        // numeric "+0000" offset. A new SimpleDateFormat is made on each call because the class is
        // not thread-safe, and a local instance is never shared.
        DateFormat fbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

        long createdTime = 0;
        String createdTimeStr = JSONUtils.optStringWrapper(postAsJSON, "created_time");
        try {
            // Date.getTime() is in milliseconds and the fields hold seconds, so this divides by
            // 1000 and drops any remainder (1,367,409,600,500 ms becomes 1,367,409,600 s). If the
            // string does not match the pattern, the ParseException is swallowed and the time
            // stays 0.
            createdTime = fbDateFormat.parse(createdTimeStr).getTime() / 1000;
        } catch (ParseException e) {
        }

        long updatedTime = 0;
        String updatedTimeStr = JSONUtils.optStringWrapper(postAsJSON, "updated_time");
        try {
            // Same conversion and fallback as created time: on a parse failure the updated time
            // stays 0.
            updatedTime = fbDateFormat.parse(updatedTimeStr).getTime() / 1000;
        } catch (ParseException e) {
        }

        int numShares = 0;
        JSONObject sharesObject = postAsJSON.optJSONObject("shares");
        if (sharesObject != null) {
            // Without a "shares" object the share count stays 0.
            numShares = JSONUtils.optIntWrapper(sharesObject, "count");
        }

        String statusType = JSONUtils.optStringWrapper(postAsJSON, "status_type");

        // Every value is passed through a setter, so null strings become "" and null collections
        // become empty ones, except for place.
        FacebookPost result = new FacebookPost();
        result.setId(id);
        result.setFromId(fromId);
        result.setFromName(fromName);
        result.setTo(to);
        result.setMessage(message);
        result.setMessageTags(messageTags);
        result.setPicture(picture);
        result.setLink(link);
        result.setLinkName(linkName);
        result.setLinkDescription(linkDescription);
        result.setLinkCaption(linkCaption);
        result.setVideoSource(videoSource);
        result.setVideoProperties(videoProperties);
        result.setIcon(icon);
        result.setType(type);
        result.setPlace(place);
        result.setStory(story);
        result.setStoryTags(storyTags);
        result.setWith(with);
        result.setObjectId(objectId);
        result.setCreatedTime(createdTime);
        result.setUpdatedTime(updatedTime);
        result.setNumShares(numShares);
        result.setStatusType(statusType);
        // Logs the whole input JSON and the toString form of the result at debug level.
        Log.d(TAG, "valueOf input=" + postAsJSON + ", output=" + result);
        return result;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Output has the form "Id:x, FromId:y, ... StatusType:z;" and is used by the debug log in
        // valueOf.
        StringBuilder sb = new StringBuilder();
        sb.append("Id:");
        sb.append(mId);
        sb.append(", ");
        sb.append("FromId:");
        sb.append(mFromId);
        sb.append(", ");
        sb.append("FromName:");
        sb.append(mFromName);
        sb.append(", ");
        sb.append("To:");
        sb.append(mTo);
        sb.append(", ");
        sb.append("Message:");
        sb.append(mMessage);
        sb.append(", ");
        sb.append("MessageTags:");
        sb.append(mMessageTags);
        sb.append(", ");
        sb.append("Picture:");
        sb.append(mPicture);
        sb.append(", ");
        sb.append("Link:");
        sb.append(mLink);
        sb.append(", ");
        sb.append("LinkName:");
        sb.append(mLinkName);
        sb.append(", ");
        sb.append("LinkDescription:");
        sb.append(mLinkDescription);
        sb.append(", ");
        sb.append("LinkCaption:");
        sb.append(mLinkCaption);
        sb.append(", ");
        sb.append("VideoSource:");
        sb.append(mVideoSource);
        sb.append(", ");
        sb.append("VideoProperties:");
        sb.append(mVideoProperties);
        sb.append(", ");
        sb.append("Icon:");
        sb.append(mIcon);
        sb.append(", ");
        sb.append("Type:");
        sb.append(mType);
        sb.append(", ");
        sb.append("Place:");
        sb.append(mPlace);
        sb.append(", ");
        sb.append("Story:");
        sb.append(mStory);
        sb.append(", ");
        sb.append("StoryTags:");
        sb.append(mStoryTags);
        sb.append(", ");
        sb.append("With:");
        sb.append(mWith);
        sb.append(", ");
        sb.append("ObjectId:");
        sb.append(mObjectId);
        sb.append(", ");
        sb.append("CreatedTime:");
        sb.append(mCreatedTime);
        sb.append(", ");
        sb.append("UpdatedTime:");
        sb.append(mUpdatedTime);
        sb.append(", ");
        sb.append("NumShares:");
        sb.append(mNumShares);
        sb.append(", ");
        sb.append("StatusType:");
        sb.append(mStatusType);
        sb.append(";");

        return sb.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(FacebookPost another) {
        // Posts sort by updated time, oldest first; posts with equal updated times fall back to
        // created time. For example, updated times 100 and 90 give 10, so the first post sorts
        // after the second.
        if ((this.mUpdatedTime - another.getUpdatedTime()) == 0) {
            return (int) (this.mCreatedTime - another.getCreatedTime());
        } else {
            return (int) (this.mUpdatedTime - another.getUpdatedTime());
        }
    }


    /**
     * This represents a single Facebook inline tag.
     */
    public static class FacebookInlineTag implements Comparable<FacebookInlineTag> {
        /**
         * The fields are null until set; valueOf fills every one from the JSON.
         */
        private String mId;
        private String mName;
        private String mType;
        private int mOffset;
        private int mLength;

        // ===========================================================================
        // Getters
        // ===========================================================================

        /**
         * @return The tag id.
         */
        public String getId() {
            return mId;
        }
        /**
         * @return The tag name.
         */
        public String getName() {
            return mName;
        }
        /**
         * @return Indicates the type of object to which this tag links.
         */
        public String getType() {
            return mType;
        }
        /**
         * @return The position in the string where this tag starts.
         */
        public int getOffset() {
            return mOffset;
        }
        /**
         * @return Length of the string to linked.
         */
        public int getLength() {
            return mLength;
        }

        // ===========================================================================
        // Setters
        // ===========================================================================

        /**
         * Sets the id.
         *
         * @param id
         * The id to set.
         */
        public void setId(final String id) {
            this.mId = id;
        }

        /**
         * Sets the name.
         *
         * @param name
         * The name to set.
         */
        public void setName(final String name) {
            this.mName = name;
        }

        /**
         * Sets the type.
         *
         * @param type
         * The type to set.
         */
        public void setType(final String type) {
            this.mType = type;
        }

        /**
         * Sets the offset.
         *
         * @param offset
         * The offset to set.
         */
        public void setOffset(int offset) {
            this.mOffset = offset;
        }

        /**
         * Sets the length.
         *
         * @param length
         * The length to set.
         */
        public void setLength(int length) {
            this.mLength = length;
        }

        // ===========================================================================
        // Member Methods
        // ===========================================================================

        /**
         * Parses a tag from a JSON object.
         * 
         * @param tagAsJSON
         * The tag as a JSONObject.
         * @return The tag.
         */
        public static FacebookInlineTag valueOf(JSONObject tagAsJSON) {
            FacebookInlineTag tag = new FacebookInlineTag();
            tag.setId(JSONUtils.optStringWrapper(tagAsJSON, "id"));
            tag.setName(JSONUtils.optStringWrapper(tagAsJSON, "name"));
            tag.setType(JSONUtils.optStringWrapper(tagAsJSON, "type"));
            // Offset and length locate the tagged name inside the message or story text, and
            // compareTo orders tags by them.
            tag.setOffset(JSONUtils.optIntWrapper(tagAsJSON, "offset"));
            tag.setLength(JSONUtils.optIntWrapper(tagAsJSON, "length"));
            return tag;
        }


        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Id:");
            sb.append(mId);
            sb.append(", ");
            sb.append("Name:");
            sb.append(mName);
            sb.append(", ");
            sb.append("Type:");
            sb.append(mType);
            sb.append(", ");
            sb.append("Offset:");
            sb.append(mOffset);
            sb.append(", ");
            sb.append("Length:");
            sb.append(mLength);
            sb.append(";");

            return sb.toString();
        }

        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        @Override
        public int compareTo(FacebookInlineTag another) {
            // Tags sort by offset, lowest first, and tags at the same offset sort by length,
            // shortest first. Offsets 5 and 12 give -7, so the tag at 5 comes first. valueOf
            // relies on this order to list tags in text order.
            if (this.getOffset() - another.getOffset() == 0) {
                return this.getLength() - another.getLength();
            } else {
                return this.getOffset() - another.getOffset();
            }
        }

        /**
         * Checks if the tags are the same.
         *
         * @param obj The object to compare to this.
         * @return True if the tags match, else false.
         */
        @Override
        public boolean equals(Object obj) {
            // Starts true so that each field check below can only clear it. Two tags are equal
            // only when id, name, type, length and offset all match.
            boolean isEqual = true;
            if (obj == this) {
                isEqual = true;
            } else if (obj instanceof FacebookInlineTag) {
                FacebookInlineTag other = (FacebookInlineTag) obj;
                isEqual = isEqual && this.getId().equals(other.getId());
                isEqual = isEqual && this.getName().equals(other.getName());
                isEqual = isEqual && this.getType().equals(other.getType());
                isEqual = isEqual && (this.getLength() == other.getLength());
                isEqual = isEqual && (this.getOffset() == other.getOffset());
            } else {
                isEqual = false;
            }
            return isEqual;
        }

        /**
         * Hashes the fields that equals compares, so equal tags hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(mId, mName, mType, mLength, mOffset);
        }
    }
}
