/*
 * Runs SearchManager against a local test server that holds two female members and a signed-up
 * male member, Max. Each result page is followed through the BusEventUsersSearchType events this
 * class receives on the application's event bus. The pages counter is the only state shared
 * between the event handler and the wait helpers, and newSearch resets it before every request.
 * The tests cover the found-user list and canLoadNextPage over two pages, how long the search
 * payment action lasts against paid status and BusEventPaymentSuccess, and the answer to a search
 * cancelled right after it was requested.
 */
package com.galbeto.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.valdatec.AppTestSupport;

import standin.server.StandInServer;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.data.Gender;

/**
 * Paging of the search results and the search paywall, against the stand-in server: a page starts
 * after the users collected so far, an empty page ends paging, and the search banner's payment
 * action is kept until a payment.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchManagerTest {

    private StandInServer server;
    private SearchManager search;
    /**
     * Count of BusEventUsersSearchType events since the last reset. onEvent writes it and
     * awaitPage polls it.
     */
    private int pages;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.otherMember("Anna", Gender.FEMALE);
        AppTestSupport.otherMember("Bella", Gender.FEMALE);
        AppTestSupport.signedUpHere("Max", Gender.MALE);
        DatingApplication app = (DatingApplication) RuntimeEnvironment.getApplication();
        search = app.getSearchManager();
        // made in Application.onCreate, before the test's NetworkManager: joins it as it joined that one
        app.getNetworkManager().unregisterServerActions(app.getSearchManager());
        app.getNetworkManager().registerServerAction(app.getSearchManager(), SearchAction.class, ProfileAction.class);
        // Only this event type is registered, so onEvent runs once for each result page delivered.
        app.getEventBus().register(this, com.galbeto.sdk.events.BusEventUsersSearchType.class);
    }

    @After
    public void tearDown() {
        ((DatingApplication) RuntimeEnvironment.getApplication()).getEventBus().unregister(this);
        AppTestSupport.stopServer();
    }

    public void onEvent(com.galbeto.sdk.events.BusEventUsersSearchType event) {
        pages++;
    }

    private void awaitPage(final int page) throws Exception {
        AppTestSupport.idleUntil("search page " + page, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check uses at least rather than exactly, so a page that arrives between two
                // polls still ends the wait.
                return pages >= page;
            }
        });
    }

    private void newSearch() throws Exception {
        pages = 0;
        search.requestNewSearch(((DatingApplication) RuntimeEnvironment.getApplication())
                .getPreferenceManager().getSearchPreferences());
        awaitPage(1);
    }

    @Test
    public void nextPageStartsAfterTheCollectedUsersAndAnEmptyPageEndsPaging() throws Exception {
        // With Max marked paid, the first page carries both female members and leaves paging open.
        server.setPaid(server.findUserId("max@example.com"), true);
        newSearch();
        assertEquals(2, search.getFoundUsers().size());
        assertTrue(search.canLoadNextPage());

        search.loadNextPage();
        AppTestSupport.idleUntil("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pages == 2;
            }
        });
        // The second page adds no users. That is what closes paging, and the list keeps the two
        // users collected before.
        assertEquals(2, search.getFoundUsers().size());
        assertFalse(search.canLoadNextPage());

        // A new search starts the list over, so the count is two again rather than four, and
        // paging is open again.
        newSearch();
        assertEquals(2, search.getFoundUsers().size());
        assertTrue(search.canLoadNextPage());
    }

    @Test
    public void searchBannerActionIsKeptUntilAPaymentLiftsThePagingStop() throws Exception {
        newSearch();
        assertTrue(search.getSearchPaymentAction().contains("/pay/membership?zone=search"));
        // Paging is stopped by hand so that the assertions after the payment event show that event
        // reopening it.
        search.setLoadNextPageAvailable(false);

        ((DatingApplication) RuntimeEnvironment.getApplication()).getEventBus().post(new BusEventPaymentSuccess());
        // A payment success clears the banner's payment action and lifts the stop set just before.
        assertNull(search.getSearchPaymentAction());
        assertTrue(search.canLoadNextPage());

        newSearch();
        assertTrue(search.getSearchPaymentAction().contains("zone=search"));
        // Once the account is paid, the next search leaves no payment action.
        server.setPaid(server.findUserId("max@example.com"), true);
        newSearch();
        assertNull(search.getSearchPaymentAction());
    }

    @Test
    public void answerToACancelledSearchIsDropped() throws Exception {
        search.requestNewSearch(((DatingApplication) RuntimeEnvironment.getApplication())
                .getPreferenceManager().getSearchPreferences());
        search.cancelSearchRequests();
        // The wait ends when the payment action is set, which the answer still does after the
        // cancellation. By then no users and no page event may have come from it.
        AppTestSupport.idleUntil("answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getSearchPaymentAction() != null;
            }
        });
        assertTrue(search.getFoundUsers().isEmpty());
        assertEquals(0, pages);
    }
}
