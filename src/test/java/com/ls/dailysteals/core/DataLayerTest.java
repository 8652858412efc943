/*
 * Exercises the data layer against ShopServer inside Robolectric. It checks that REST results
 * report server error roots and non-XML bodies as failures. It checks that DSProcessor writes
 * fetched deals into the content provider and that the provider's collection URI updates and
 * deletes by selection. It also checks that a signed-in user survives a reset until sign-out, and
 * that a connectivity broadcast reaches NetworkManager listeners. tearDown stops the server and
 * calls Phone.reset after each test so no state carries into the next one.
 */
package com.ls.dailysteals.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ls.dailysteals.core.manager.network.NetworkManager;
import com.ls.dailysteals.core.processor.DSProcessor;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.RestMethodResult;
import com.ls.dailysteals.core.rest.RestService;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.rest.api.GetDeal;
import com.ls.dailysteals.core.rest.resource.ResourceType;
import com.ls.dailysteals.core.rest.resource.deal.Deal;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.login.LoginAction;
import com.ls.dailysteals.core.rest.resource.profile.AccountProfile;
import com.ls.dailysteals.core.service.Phone;
import com.ls.dailysteals.core.user.Account;
import com.ls.dailysteals.core.user.AccountType;
import com.ls.dailysteals.core.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.scribe.model.Request;
import org.scribe.model.Token;
import org.scribe.model.Verb;

import shopserver.ShopServer;

/**
 * The data layer's own rules: server refusals, storing what was parsed, the signed-in user and the
 * connectivity watcher.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * This is Robolectric's application for the current test; the content resolver and the
     * connectivity service come from it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Stopping here also covers tests that start the server without their own finally block.
        ShopServer.stop();
        Phone.reset();
    }

    @Test
    public void errorRootBecomesInvalidDataWithTheServersText() throws Exception {
        ShopServer.start();
        try {
            // For this deal id the test expects INVALID_DATA carrying the server's own message and
            // no parsed resource.
            RestMethodResult<DealDetailsV1> result = new GetDeal("999").execute();

            assertEquals(RestStatusCode.INVALID_DATA, result.getStatusCode());
            assertEquals("This deal is no longer available", result.getStatusMsg());
            assertNull(result.getResource());
        } finally {
            ShopServer.stop();
        }
    }

    @Test
    public void bodyThatIsNoXmlIsAFailureNotAnEmptySuccess() throws Exception {
        ShopServer.start();
        // Overriding buildRequest points GetDeal's XML parsing at an image on the same host. The
        // PNG body must give UNKNOWN_ERROR and a null resource rather than a success with an empty
        // deal.
        RestMethodResult<DealDetailsV1> result = new GetDeal("101") {
            @Override
            protected Request buildRequest() {
                return new Request(Verb.GET, "https://www.shop.example/img/101.png");
            }
        }.execute();

        assertEquals(RestStatusCode.UNKNOWN_ERROR, result.getStatusCode());
        assertNull(result.getResource());
    }

    @Test
    public void socialSignInThatFailsIsAFailedResult() throws Exception {
        // The processor's callback is replies::add, so the list's size counts how often the
        // callback fired.
        List<RestMethodResult> replies = new ArrayList<RestMethodResult>();
        RestService.RequestParams params = new RestService.RequestParams();
        params.put("token", "fb-token");

        // This test starts no server. The expected outcome is SERVER_COMMUNITATION_ERROR, exactly
        // one callback, and a user that stays undefined.
        RestMethodResult<LoginAction> result = new DSProcessor(replies::add)
                .loginWithSocial(ResourceType.LoginFacebookAction, params);

        assertEquals(RestStatusCode.SERVER_COMMUNITATION_ERROR, result.getStatusCode());
        assertEquals(1, replies.size());
        assertTrue(UserManager.getInstance().isUndefined());
    }

    @Test
    public void processorStoresTheParsedDealsForTheStealsList() throws Exception {
        ShopServer.start();
        List<RestMethodResult> replies = new ArrayList<RestMethodResult>();

        RestMethodResult<DealCollection> result = new DSProcessor(replies::add).getDealCollection();

        // The status code is compared with the plain HTTP 200.
        assertEquals(200, result.getStatusCode());
        assertEquals(1, replies.size());
        List<Deal> deals = result.getResource().getEntries();
        // The cursor rows are walked in the same order as the parsed list. This expects the
        // provider to return the deals in that order, each with the same id, title and icon
        // preview src of its first image.
        Cursor cursor = context.getContentResolver().query(DealCollection.CONTENT_URI, null,
                DSProviderData.DealsQuery.SELECTION, null, null);
        try {
            assertTrue(deals.size() > 0);
            assertEquals(deals.size(), cursor.getCount());
            for (Deal deal : deals) {
                cursor.moveToNext();
                assertEquals(deal.getId(), cursor.getString(DSProviderData.DealsQuery.ID));
                assertEquals(deal.getTitle().getText(), cursor.getString(DSProviderData.DealsQuery.TITLE));
                assertEquals(deal.getImages().get(0).getPreview(Image.PreviewType.icon).getSrc(),
                        cursor.getString(DSProviderData.DealsQuery.IMAGE_SRC));
            }
        } finally {
            cursor.close();
        }
    }

    @Test
    public void collectionUrisUpdateAndDeleteByTheirSelection() {
        // A single image row with image_id 7 and an icon preview is inserted. The update and the
        // delete then go through the collection URI with an image_id selection, and each must
        // touch exactly one row.
        ContentValues image = new ContentValues();
        image.put("image_id", "7");
        image.put("is_main", 1);
        image.put("src", "a.png");
        image.put("type", Image.PreviewType.icon.name());
        context.getContentResolver().insert(Image.CONTENT_URI, image);
        ContentValues src = new ContentValues();
        src.put("src", "b.png");

        assertEquals(1, context.getContentResolver().update(Image.CONTENT_URI, src, "image_id=?", new String[] {"7"}));
        // readImageSrc returns an array, so the update shows as its first element and the delete
        // as an empty array.
        assertEquals("b.png", DSProvider.readImageSrc("7", Image.PreviewType.icon)[0]);
        assertEquals(1, context.getContentResolver().delete(Image.CONTENT_URI, "image_id=?", new String[] {"7"}));
        assertEquals(0, DSProvider.readImageSrc("7", Image.PreviewType.icon).length);
    }

    @Test
    public void signedInUserSurvivesARestartUntilSignOut() throws Exception {
        // The test begins with no user at all.
        UserManager user = UserManager.getInstance();
        assertTrue(user.isUndefined());
        Account account = new Account("jane@example.com", "", AccountType.DailySteals);
        AccountProfile profile = new AccountProfile();
        profile.setFirstName("Jane");
        account.setProfile(profile);
        user.activateUser(42);
        user.addAccount(account, new Token("TOKEN123", ""));
        user.saveCurrentUserToken("TOKEN123");

        // Phone.reset drops the in-memory singletons, so everything the rebuilt UserManager
        // reports was read back from storage.
        Phone.reset();
        user = UserManager.init(context);
        assertFalse(user.isUndefined());
        assertEquals(42, user.getUserId());
        assertEquals("TOKEN123", user.getAuthToken().getToken());
        assertEquals("Jane", user.getAccount().getProfile().getFirstName());
        // Only the DailySteals account was added, so asking for another account type gives null.
        assertNull(user.getAccount(AccountType.Twitter));

        // Activating user -1 acts as sign-out: after the next reset the user is undefined and has
        // no account.
        user.activateUser(-1);
        Phone.reset();
        user = UserManager.init(context);
        assertTrue(user.isUndefined());
        assertNull(user.getAccount());
    }

    @Test
    public void connectivityChangesReachListeners() {
        List<Integer> heard = new ArrayList<Integer>();
        // The listener is registered with mask 1 and records each mask it is called with.
        NetworkManager.getInstance().registerPropertyChangedListener((info, mask) -> heard.add(mask), 1);
        assertTrue(NetworkManager.isOnline());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes a disconnected Wi-Fi one. The broadcast's receiver runs only
        // when the main looper idles, so exactly one callback with mask 1 is expected afterwards,
        // and isOnline turns false.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals(1, (int) heard.get(0));
        assertFalse(NetworkManager.isOnline());
    }
}
