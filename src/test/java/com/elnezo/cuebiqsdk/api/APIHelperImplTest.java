/*
 * Tests APIHelperImpl and CoverageHelper against a local CoverageServer stub that setUp starts and
 * tearDown stops. It covers synchronous coverage calls, the status they store and the GDPR reading
 * of that status, the disclaimer text fetch, and asynchronous coverage. Callbacks are expected on
 * the main looper, so await pumps that looper until the callback has stored a result. Tests that
 * stop the server early expect later calls to fail to connect.
 */
package com.elnezo.cuebiqsdk.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.elnezo.cuebiqsdk.gdpr.GDPRStatusProvider;
import com.elnezo.cuebiqsdk.gdpr.GDPRStatusProvider.CountryGDPRStatus;
import com.elnezo.cuebiqsdk.gdpr.GDPRText;
import com.elnezo.cuebiqsdk.model.ElnezoException;
import com.elnezo.cuebiqsdk.model.helper.CoverageHelper;
import com.elnezo.cuebiqsdk.model.helper.CoverageHelper.CoverageStatus;
import com.elnezo.cuebiqsdk.model.persistence.PersistenceManager;
import com.elnezo.cuebiqsdk.model.wrapper.GeoLocationStats;
import com.elnezo.stub.CoverageServer;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIHelperImplTest {
    private CoverageServer server;
    /**
     * Points at the stub server's base URL and is new for each test.
     */
    private APIHelperImpl api;

    @Before
    public void setUp() throws Exception {
        server = CoverageServer.start();
        api = new APIHelperImpl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the value arrives from an HTTP thread. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // Polls at most 250 times, 20 ms apart, for about five seconds, idling the main looper
        // each time so posted callbacks can run; it returns null if nothing arrived.
        for (int i = 0; i < 250 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    private static CoverageRequest request(CoverageHelper helper, String mcc) {
        // Only the mcc changes between calls, and the stub server's answer depends on it, as the
        // tests show.
        return helper.prepareCoverageRequest("key", "com.app", new GeoLocationStats(true, false, true, true, false, "aid", mcc, "01"));
    }

    @Test
    public void coverageCheckStoresStatusThatGDPRStatusProviderReads() throws Exception {
        // The persistence manager and each GDPRStatusProvider share the preferences named q, so
        // what one stores the other reads.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("q", 0);
        PersistenceManager persistence = new PersistenceManager(prefs);
        CoverageHelper helper = new CoverageHelper(api, persistence);
        // With nothing stored yet, the helper asks for a coverage call.
        assertTrue(helper.shouldCallCoverage(persistence.retrieveCoverageStatus()));

        CoverageRequest italy = request(helper, "222");
        // The five leading booleans of the stats, true false true true false, match the f value
        // digit by digit.
        assertEquals("10110", italy.getQuery().get("f"));
        assertEquals("a", italy.getQuery().get("os"));
        assertEquals("com.app", italy.getHeaders().get("x-elnezo-package"));
        long before = System.currentTimeMillis();
        // The Italian mcc yields false and a PENDING status, with the next call due 30 minutes
        // (1800000 ms) after the call.
        assertFalse(helper.doCoverageCall(italy));
        assertEquals(CoverageStatus.PENDING, persistence.retrieveCoverageStatus());
        long next = persistence.retrieveNextCoverageCallMills();
        assertTrue(next >= before + 1800000 && next <= System.currentTimeMillis() + 1800000);
        // While the status is pending and the next call is not yet due, no new call is wanted.
        assertFalse(helper.shouldCallCoverage(CoverageStatus.PENDING));
        // A fresh provider over the same preferences reads what the coverage call stored.
        assertEquals(CountryGDPRStatus.APPLICABLE, new GDPRStatusProvider(prefs).GDPRCountryStatus());
        assertTrue(new GDPRStatusProvider(prefs).isCoverageVerified());

        // The 310 mcc yields true and CHECKED, which the provider reads as not applicable.
        assertTrue(helper.doCoverageCall(request(helper, "310")));
        assertEquals(CoverageStatus.CHECKED, persistence.retrieveCoverageStatus());
        assertFalse(helper.shouldCallCoverage(CoverageStatus.CHECKED));
        assertEquals(CountryGDPRStatus.NOT_APPLICABLE, new GDPRStatusProvider(prefs).GDPRCountryStatus());

        // no credentials: the server refuses (401), no stats: no query
        assertNull(helper.prepareCoverageRequest("key", "com.app", null).getQuery());
        // A request with no headers fails and resets the stored status to UNCHECKED.
        assertFalse(helper.doCoverageCall(new CoverageRequest(new HashMap<>(), null)));
        assertEquals(CoverageStatus.UNCHECKED, persistence.retrieveCoverageStatus());
        persistence.setCoverageStatus(CoverageStatus.PENDING);
        // Moving the due time one millisecond into the past makes a pending status callable again.
        persistence.saveNextCoverageCallsMills(System.currentTimeMillis() - 1);
        assertTrue(helper.shouldCallCoverage(persistence.retrieveCoverageStatus()));
    }

    @Test
    public void coverageErrorsThrow() {
        // Both an error answer for mcc 999 and a refused connection after the server stops must
        // throw the helper's exception type.
        CoverageHelper helper = new CoverageHelper(api, null);
        assertThrows(ElnezoException.class, () -> helper.doCoverageCall(request(helper, "999")));
        server.stop();
        assertThrows(ElnezoException.class, () -> helper.doCoverageCall(request(helper, "222")));
    }

    private static Object[] texts(APIHelperImpl api) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback records the text, the fallback flag and the looper it ran on.
        api.fetchDisclaimerText((text, isFallback) -> result.set(new Object[] {text, isFallback, Looper.myLooper()}));
        return await(result::get);
    }

    @Test
    public void gdprTextsFromServerElseFallback() throws Exception {
        Object[] result = texts(api);
        assertTrue(((GDPRText) result[0]).getAllOrNothingConsent().contains(server.url().substring(7) + "/privacy"));
        assertEquals(false, result[1]);
        assertSame(Looper.getMainLooper(), result[2]);

        // A base URL the server does not know returns the built-in fallback text with the flag
        // set.
        result = texts(new APIHelperImpl(server.url() + "/missing"));
        assertEquals(GDPRText.fallback().getAllOrNothingConsent(), ((GDPRText) result[0]).getAllOrNothingConsent());
        assertEquals(true, result[1]);
        server.stop();
        // With the server down, the fetch also ends in the fallback.
        assertEquals(true, texts(api)[1]);
    }

    private Object[] asyncCoverage(CoverageRequest request) throws InterruptedException {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback records success, the response, the fallback flag and the calling looper.
        api.coverageAsync(request, (success, response, isFallback) -> result.set(new Object[] {success, response, isFallback, Looper.myLooper()}));
        return await(result::get);
    }

    @Test
    public void asyncCoverageReachesCallbackOnMainThread() throws Exception {
        CoverageHelper helper = new CoverageHelper(api, null);
        Object[] result = asyncCoverage(request(helper, "222"));
        CoverageResponse response = (CoverageResponse) result[1];
        assertEquals(true, result[0]);
        assertEquals(false, result[2]);
        assertSame(Looper.getMainLooper(), result[3]);
        // The Italian answer is successful, marks a GDPR country that is not open, has country
        // code IT and a 30 minute delay.
        assertTrue(response.isSuccessful() && response.isGDPRCountry() && !response.isCountryOpen());
        assertEquals("IT", response.getCountry());
        assertEquals(30, response.getDelayInMinutes());

        result = asyncCoverage(request(helper, "999"));
        // The 999 mcc still reports success, but with no response and with the fallback flag set.
        assertArrayEquals(new Object[] {true, null, true}, new Object[] {result[0], result[1], result[2]});
        result = asyncCoverage(new CoverageRequest(new HashMap<>(), null));
        // A request without headers reports failure, no response and the fallback flag.
        assertArrayEquals(new Object[] {false, null, true}, new Object[] {result[0], result[1], result[2]});
    }
}
