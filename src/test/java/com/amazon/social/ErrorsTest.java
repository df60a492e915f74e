/*
 * Drives SNDSClient into failure against the SNDS service held in `snds`, which SndsTestSupport
 * starts and signs in to before each test. Each test first switches on a fault in `snds` (an
 * unlinked network or a failing Graph path), or removes the access token. It then checks what the
 * client surfaces: exceptions carrying the service's error codes for posts,
 * SyncPageFailedException for friend pages, and null for places and albums.
 */
package com.amazon.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.net.Uri;

import com.amazon.social.exceptions.SNDSException;
import com.amazon.social.exceptions.SocialNetworkException;
import com.amazon.social.snds.exceptions.SyncPageFailedException;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/** The error paths the jobs rest on. */
public class ErrorsTest extends SndsTestSupport {

    @Test
    public void postToUnlinkedNetworkThrowsSndsErrorWithItsCodes() {
        // Only Twitter is unlinked. The expected error names the network in its message, and its
        // social network code differs from the Facebook case below (89 here, 190 there).
        snds.setLinked("twitter", false);
        SNDSException e = assertThrows(SNDSException.class, () -> client.makeSNDSTwitterTextPost("hello"));
        assertEquals("com.amazon.identity.socialnetworkdataimportservice#NotConnectedException", e.getType());
        assertEquals("NotConnectedException", e.getAmazonErrorCode());
        assertEquals("89", e.getSocialNetworkErrorCode());
        assertTrue(e.getMessage(), e.getMessage().contains("twitter"));
    }

    @Test
    public void mediaPostToUnlinkedNetworkThrowsSndsErrorWithItsCodes() throws Exception {
        snds.setLinked("facebook", false);
        // The three bytes only need to exist so the post can read the file; their content is never
        // checked.
        File photo = new File(context.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SocialNetworkException e = assertThrows(SocialNetworkException.class, () -> client.makeSNDSFacebookPhotoPost(
                context.getContentResolver(), "caption", "photo", Uri.fromFile(photo), null, null, null, null));
        assertEquals("NotConnectedException", e.getAmazonErrorCode());
        assertEquals("190", e.getSocialNetworkErrorCode());
    }

    @Test
    public void mediaPostWithoutAnAccessTokenFailsAndUploadsNothing() throws Exception {
        // The account stays signed in, so the post fails only because the token is missing. The
        // empty request list shows that nothing reached the stream upload.
        AccountManager.get(context).invalidateAuthToken("com.amazon.account", "token-TEST");
        File photo = new File(context.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        assertThrows(SocialNetworkException.class, () -> client.makeSNDSFacebookPhotoPost(
                context.getContentResolver(), "caption", "photo", Uri.fromFile(photo), null, null, null, null));
        assertEquals(List.of(), requests("publishSocialNetworkStream"));
    }

    @Test
    public void failedGraphReadsFailTheFriendPages() {
        // Both paths are failed because the paged friend read uses me/friends and the
        // updated-friend reads go through /fql.
        snds.failGraphReads("me/friends", true);
        snds.failGraphReads("/fql", true);
        assertThrows(SyncPageFailedException.class, () -> client.fetchFacebookFriends(0, 10));
        assertThrows(SyncPageFailedException.class,
                () -> client.fetchFacebookFriendsProfilePhoto(0, 10, new HashMap<>()));
        assertThrows(SyncPageFailedException.class, () -> client.fetchUpdatedFacebookFriends(0, 10, 0));
        assertThrows(SyncPageFailedException.class, () -> client.fetchUpdatedFacebookFriendsMinimal(0, 10, 0));
    }

    @Test
    public void failedGraphReadsGiveNoPlacesOrAlbums() throws Exception {
        snds.failGraphReads("search", true);
        snds.failGraphReads("me/albums", true);
        // Unlike the friend pages, these reads report a failed Graph call by returning null
        // instead of throwing.
        assertNull(client.getPlacesByName(null, "market"));
        assertNull(client.getAlbums());
    }
}
