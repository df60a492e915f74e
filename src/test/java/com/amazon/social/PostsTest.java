/*
 * Publishes through SNDSClient's Facebook, Twitter and Weibo post methods and checks the returned
 * URL and what `snds` stored and received. Text and Open Graph posts are checked through
 * lastSnRequest(PUBLISH). Photos and videos are read from a content Uri and sent as stream
 * uploads, checked through lastStream(). The post id taken from the end of the URL looks up the
 * stored post and its media in `snds`.
 */
package com.amazon.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.amazon.social.types.fb.BaseFacebookUser;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 11 to 13: the Facebook, Twitter and Weibo posts, through SNDSClient. */
public class PostsTest extends SndsTestSupport {
    private static final String PUBLISH = "publishSocialNetworkData";
    private static final String STREAM = "publishSocialNetworkStream";
    /**
     * These bytes are only compared byte for byte. getBytes uses the default charset, so the first
     * character may take more than one byte; the size check therefore uses MEDIA.length.
     */
    private static final byte[] MEDIA = "\u0089PNG fake media bytes, long enough to matter".getBytes();

    /**
     * Returns the last path segment; for example, "/user/status/42" gives "42".
     */
    private static String postId(URL url) {
        return url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
    }

    /**
     * Writes MEDIA to the cache and returns a file Uri for the media posts to read through the
     * content resolver. Reusing a name overwrites the file.
     */
    private Uri mediaFile(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), MEDIA);
        return Uri.fromFile(file);
    }

    private JSONObject lastStream() throws Exception {
        List<JSONObject> streams = requests(STREAM);
        return streams.get(streams.size() - 1);
    }

    @Test
    public void facebookTextPostIsStoredAndReadBack() throws Exception {
        BaseFacebookUser alice = new BaseFacebookUser();
        alice.setId("200000000000001");
        // The tag carries only an id, yet the stored post is expected to hold the friend's name
        // and the place's name, filled in from the ids. Reading one post back returns this post.
        URL url = client.makeSNDSFacebookTextPost("Reading by the water", "https://books.example.com/dune",
                "ALL_FRIENDS", "300000000000002", Collections.singletonList(alice));
        String id = postId(url);
        assertEquals("http://www.facebook.com/" + id, url.toString());
        JSONObject post = snds.post(id);
        assertEquals("Pike Place Market", post.getJSONObject("place").getString("name"));
        assertEquals("Alice B. Archer", post.getJSONObject("with_tags").getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("ALL_FRIENDS", post.getJSONObject("privacy").getString("value"));
        assertEquals("me/feed", lastSnRequest(PUBLISH).getString("path"));
        assertEquals(id, client.fetchFacebookUserPosts("me", 0, 1).get(0).getId());
    }

    @Test
    public void facebookPhotoIsStreamedToTheAlbum() throws Exception {
        URL url = client.makeSNDSFacebookPhotoPost(context.getContentResolver(), "Our club", "club",
                mediaFile("club.png"), "SELF", null, "400000000000002", null);
        String id = postId(url);
        assertArrayEquals(MEDIA, snds.media(id));
        assertEquals("Our club", snds.post(id).getString("message"));
        JSONObject query = lastStream().getJSONObject("query");
        assertEquals("400000000000002/photos", query.getString("path"));
        assertEquals(String.valueOf(MEDIA.length), query.getString("fileSize"));
        assertEquals("token-TEST", lastStream().getString("accessToken"));
    }

    @Test
    public void facebookVideoIsStreamedToTheTimeline() throws Exception {
        URL url = client.makeSNDSFacebookVideoPost(context.getContentResolver(), "Reading nook tour",
                "tour", mediaFile("tour.mp4"), null, "300000000000001", null);
        String id = postId(url);
        assertArrayEquals(MEDIA, snds.media(id));
        assertEquals("video", snds.post(id).getString("type"));
        assertEquals("Central Library", snds.post(id).getJSONObject("place").getString("name"));
        assertEquals("me/videos", lastStream().getJSONObject("query").getString("path"));
        assertEquals("video", client.fetchFacebookNewsfeedPosts(0, 1).get(0).getType());
    }

    @Test
    public void openGraphPostPublishesTheAction() throws Exception {
        // A null action with object type "book" publishes to a default action in the app's
        // namespace, and the image list becomes indexed image[n][url] parameters. An explicit
        // action such as books:read becomes me/books:read.
        URL url = client.makeSNDSFacebookOpenGraphPost("https://books.example.com/dune", null, "book",
                "Loved it", null, null, null, Collections.singletonList("https://photos.example.com/1.jpg"));
        assertEquals("https://books.example.com/dune", snds.post(postId(url)).getString("link"));
        JSONObject sent = lastSnRequest(PUBLISH);
        assertEquals("me/amazon_social:post", sent.getString("path"));
        assertEquals("https://photos.example.com/1.jpg", sent.getJSONObject("parameters").getString("image[0][url]"));
        client.makeSNDSFacebookOpenGraphPost("https://books.example.com/dune", "books:read", null, null,
                null, null, null, null);
        assertEquals("me/books:read", lastSnRequest(PUBLISH).getString("path"));
    }

    @Test
    public void twitterPostsCarryTextAndDecodedPhoto() throws Exception {
        URL text = client.makeSNDSTwitterTextPost("Reading Dune");
        assertEquals("http://www.twitter.com/robinreads/status/" + postId(text), text.toString());
        assertEquals("Reading Dune", snds.post(postId(text)).getString("text"));
        // This takes raw bytes instead of a Uri and uses the update_with_media resource.
        URL photo = client.makeSNDSTwitterPhotoPost("A page", "page.png", MEDIA);
        assertArrayEquals(MEDIA, snds.media(postId(photo)));
        assertEquals("statuses/update_with_media", lastSnRequest(PUBLISH).getString("resource"));
    }

    @Test
    public void weiboPostsGoToTheServiceAndTheFixedStreamHost() throws Exception {
        // Both Weibo posts return the same fixed URL whatever was posted, and the text goes out
        // unchanged as the status parameter.
        assertEquals(new URL("http://weibo.com/"), client.makeSNDSSinaWeiboTextPost("读书"));
        assertEquals("读书", lastSnRequest(PUBLISH).getJSONObject("parameters").getString("status"));
        assertEquals(new URL("http://weibo.com/"), client.makeSNDSSinaWeiboPhotoPost(
                context.getContentResolver(), "一页", "page", mediaFile("page.png")));
        // The photo goes to a fixed stream host on port 443 as type "pic", with its bytes
        // Base64-encoded in the body.
        JSONObject upload = lastStream();
        assertEquals(443, upload.getInt("port"));
        assertEquals("/snds/networks/weibo/stream", upload.getString("path"));
        assertEquals("pic", upload.getJSONObject("query").getString("type"));
        assertArrayEquals(MEDIA, Base64.getDecoder().decode(upload.getString("body")));
    }
}
