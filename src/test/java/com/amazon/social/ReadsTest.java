/*
 * Reads posts, places and albums through SNDSClient and checks the parsed objects and the last
 * Graph request, taken from lastSnRequest(GRAPH). User posts use "<user>/posts", the newsfeed
 * me/home, and albums me/albums. Place search uses search, with or without a center and distance.
 */
package com.amazon.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.amazon.social.types.fb.Album;
import com.amazon.social.types.fb.FacebookPlace;
import com.amazon.social.types.fb.FacebookPost;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 8 to 10: posts, places and albums read through SNDSClient. */
public class ReadsTest extends SndsTestSupport {
    private static final String GRAPH = "getSocialNetworkData";

    @Test
    public void userPostsAreThoseTheUserWrote() throws Exception {
        // "me" returns only the signed-in user's own post, while another user's id reads that
        // user's posts.
        List<FacebookPost> mine = client.fetchFacebookUserPosts("me", 0, 10);
        assertEquals(1, mine.size());
        assertEquals("Finished reading Dune", mine.get(0).getMessage());
        List<FacebookPost> alices = client.fetchFacebookUserPosts("200000000000001", 0, 10);
        assertEquals("https://books.example.com/club", alices.get(0).getLink());
        assertEquals("200000000000001/posts", lastSnRequest(GRAPH).getString("path"));
    }

    @Test
    public void newsfeedIsPagedNewestFirst() throws Exception {
        // The feed holds three items, newest first. Offset 0 with count 2 gives the two newest,
        // and offset 2 gives the one left.
        List<FacebookPost> first = client.fetchFacebookNewsfeedPosts(0, 2);
        List<FacebookPost> second = client.fetchFacebookNewsfeedPosts(2, 2);
        assertEquals("200000000000001_601", first.get(0).getId());
        assertEquals("100000000000001_501", first.get(1).getId());
        assertEquals("Bao Chen shared a photo.", second.get(0).getStory());
        assertEquals(1, second.size());
        JSONObject sent = lastSnRequest(GRAPH);
        assertEquals("me/home", sent.getString("path"));
        assertTrue(sent.getJSONObject("parameters").getString("fields").contains("created_time"));
    }

    @Test
    public void placesNearALocationAreWithinTheRadius() throws Exception {
        Location library = new Location("test");
        library.setLatitude(47.6067);
        library.setLongitude(-122.3325);
        // The location is sent as "lat,lng" with a fixed distance of 1000. Both places inside it
        // come back in the order checked.
        List<FacebookPlace> near = client.getPlacesNearLocation(library);
        assertEquals(2, near.size());
        assertEquals("Central Library", near.get(0).getName());
        assertEquals("Pike Place Market", near.get(1).getName());
        JSONObject parameters = lastSnRequest(GRAPH).getJSONObject("parameters");
        assertEquals("47.6067,-122.3325", parameters.getString("center"));
        assertEquals("1000", parameters.getString("distance"));
    }

    @Test
    public void placesByNameMatchPartOfTheName() throws Exception {
        // With a null location the name alone is matched, as part of a place name, and no distance
        // is sent.
        List<FacebookPlace> found = client.getPlacesByName(null, "needle");
        assertEquals(1, found.size());
        assertEquals("300000000000003", found.get(0).getId());
        assertEquals("search", lastSnRequest(GRAPH).getString("path"));
        assertFalse(lastSnRequest(GRAPH).getJSONObject("parameters").has("distance"));
    }

    @Test
    public void albumsCarryWhetherTheyTakeUploads() throws Exception {
        List<Album> albums = client.getAlbums();
        assertEquals(2, albums.size());
        assertEquals("Timeline Photos", albums.get(0).getName());
        // getWritable reports that the first album takes no uploads and the second does.
        assertFalse(albums.get(0).getWritable());
        assertTrue(albums.get(1).getWritable());
        assertEquals("me/albums", lastSnRequest(GRAPH).getString("path"));
    }
}
