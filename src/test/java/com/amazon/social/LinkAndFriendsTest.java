/*
 * Checks how SNDSClient asks the service for link status and reads Facebook friends, looking at
 * both the results and the requests `snds` logged. Each fetch of link status sends one request,
 * and the is...Linked methods then read the recorded state per network. Friend reads are paged by
 * start index and count. The photo reads fill maps that the caller passes in.
 */
package com.amazon.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.social.operations.sinaweibo.BaseSinaWeiboOperation;
import com.amazon.social.operations.twitter.BaseTwitterOperation;
import com.amazon.social.types.fb.FacebookUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 6 and 7: link status and the friend reads, through SNDSClient. */
public class LinkAndFriendsTest extends SndsTestSupport {
    /**
     * requests() matches these as suffixes of each logged request's target, so the service prefix
     * need not be spelled out.
     */
    private static final String STATUS = "getConnectionStatus";
    private static final String GRAPH = "getSocialNetworkData";

    @Test
    public void facebookLinkStatusIsAskedAndRecorded() throws Exception {
        assertTrue(client.fetchFacebookLinkStatus());
        assertTrue(client.isFacebookLinked());
        snds.setLinked("facebook", false);
        assertFalse(client.fetchFacebookLinkStatus());
        assertFalse(client.isFacebookLinked());
        // Two fetches give two requests, so the is-linked reads in between sent none and only read
        // what the last fetch recorded.
        assertEquals(2, requests(STATUS).size());
        assertTrue(requests(STATUS).get(0).getJSONObject("body").getJSONObject("context")
                .getString("__type").endsWith("#FacebookFederationContext"));
    }

    @Test
    public void twitterAndWeiboLinkStatusIsRecordedPerNetwork() throws Exception {
        // Only Weibo is unlinked, so Twitter keeps the linked state the test data starts with.
        snds.setLinked("weibo", false);
        assertTrue(new BaseTwitterOperation(context).isSocialNetworkLinked());
        assertFalse(new BaseSinaWeiboOperation(context).isSocialNetworkLinked());
        assertTrue(client.isTwitterLinked());
        assertFalse(client.isSinaWeiboLinked());
        // Nothing in this test fetched Facebook's status, so it reads as unlinked.
        assertFalse(client.isFacebookLinked());
    }

    @Test
    public void friendsArePagedWithTheirProfiles() throws Exception {
        List<FacebookUser> first = client.fetchFacebookFriends(0, 2);
        // The test data holds three friends. Offset 0 with count 2 gives two, and offset 2 with
        // count 2 gives the one left; the offset is sent as the string "2".
        List<FacebookUser> rest = client.fetchFacebookFriends(2, 2);
        assertEquals(Arrays.asList("Alice B. Archer", "Bao Chen"), Arrays.asList(first.get(0).getName(), first.get(1).getName()));
        assertEquals("Carla Diaz", rest.get(0).getName());
        assertEquals(1, rest.size());
        FacebookUser alice = first.get(0);
        assertEquals("alice@example.com", alice.getEmail());
        assertEquals("Seattle, Washington", alice.getLocation());
        assertEquals("Contoso", alice.getWorkEmployer());
        assertEquals(1700000100L, alice.getUpdatedTime());
        JSONObject sent = lastSnRequest(GRAPH);
        assertEquals("me/friends", sent.getString("path"));
        assertEquals("2", sent.getJSONObject("parameters").getString("offset"));
    }

    @Test
    public void updatedFriendsComeFromFqlAfterTheGivenTime() throws Exception {
        // Only friends updated after 1700000150 come back; the first, at 1700000200, passes. The
        // time is placed verbatim in the FQL condition.
        List<FacebookUser> updated = client.fetchUpdatedFacebookFriends(0, 10, 1700000150L);
        assertEquals(2, updated.size());
        FacebookUser bao = updated.get(0);
        assertEquals("200000000000002", bao.getId());
        assertEquals("Shanghai, China", bao.getLocation());
        assertEquals(1700000200L, bao.getUpdatedTime());
        JSONObject sent = lastSnRequest(GRAPH);
        assertEquals("/fql", sent.getString("path"));
        String fullQuery = sent.getJSONObject("parameters").getString("q");
        assertTrue(fullQuery, fullQuery.contains("profile_update_time > 1700000150"));

        snds.putFriend(new JSONObject().put("id", "200000000000004").put("name", "Dev Patel")
                .put("updated_time", 1700000400L));
        // Adding a fourth friend at 1700000400 makes three matches, and start index 1 skips the
        // first, leaving two. The minimal query selects fewer columns, so it is shorter and has no
        // email.
        List<FacebookUser> minimal = client.fetchUpdatedFacebookFriendsMinimal(1, 10, 1700000150L);
        assertEquals(Arrays.asList("Carla Diaz", "Dev Patel"), Arrays.asList(minimal.get(0).getName(), minimal.get(1).getName()));
        String minimalQuery = lastSnRequest(GRAPH).getJSONObject("parameters").getString("q");
        assertTrue(minimalQuery.length() < fullQuery.length());
        assertFalse(minimalQuery, minimalQuery.contains("email"));
    }

    @Test
    public void photoMapsHoldEachFriendsPictureUrl() throws Exception {
        Map<String, String> photos = new HashMap<>();
        // Both calls fill their maps in place and return true. The same three ids map to a
        // 720-wide picture and a 200-wide thumbnail.
        assertTrue(client.fetchFacebookFriendsProfilePhoto(0, 10, photos));
        Map<String, String> thumbnails = new HashMap<>();
        assertTrue(client.fetchFacebookFriendsProfileThumbnailPhoto(0, 10, thumbnails));
        assertEquals(photos.keySet(), thumbnails.keySet());
        assertEquals(3, photos.size());
        assertTrue(photos.get("200000000000003"), photos.get("200000000000003").contains("width=720"));
        assertTrue(thumbnails.get("200000000000003").contains("width=200"));
    }
}
