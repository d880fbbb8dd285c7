/*
 * Keeps a static registry of network managers keyed by an identifier, each wrapping a Volley
 * request queue with its own disk cache, HTTP stack and callback thread. Callers create or look up
 * an instance, call start with a context, then submit requests through addToRequestQueue; requests
 * submitted while the manager is not started are discarded. start builds a background
 * HandlerThread whose looper delivers responses, creates and starts the queue, and registers a
 * local message receiver; stop closes the HTTP client, stops the queue and quits the thread.
 * Static methods lock the class and instance start and stop lock the instance, while the volatile
 * flags let addToRequestQueue read state without locking.
 */
package com.lanmelix.core.network;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.messaging.LocalMessageReceiver;
import com.lanmelix.core.messaging.LocalMessagesManager;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkManager implements INetworkManager {
    private static final String DEFAULT_REQUEST_TAG = "default_tag";
    protected static final String USER_AGENT = "CoreUtils/0";
    protected static final String defaultUniqueIdentifier = "Default";
    public static final String CERTIFICATE_CHANGE_KEY = "";

    /**
     * Per-attempt timeout for DefaultRetryPolicy; with one retry and a backoff multiplier of 1.0,
     * a retry's timeout grows by 30000 * 1.0, giving 30000 ms and then 60000 ms.
     */
    private static final int REQUEST_TIMEOUT_MS = 30000;

    // encoded string data and key used by decodeString
    private static char[] encodedChars;
    private static long decodeKey;

    static {
        // Each pair of ISO-8859-1 bytes becomes one char in big-endian order, so filling 535 chars
        // needs 1070 bytes; any failure is rethrown unchecked and class initialization fails.
        try {
            char[] chars = new char[535];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 535);
            encodedChars = chars;
            decodeKey = 3937241944892687586L;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Serves as the registry key and as the suffix of the callback thread's name.
     */
    protected final String uniqueKey;

    protected static final ILogger logger = new Logger();

    /**
     * Volatile so that addToRequestQueue, which does not lock, sees changes made by start and stop
     * on other threads.
     */
    private volatile boolean mIsStarted = false;
    private volatile boolean mIsStarting = false;
    protected Context ctx;
    private RequestQueue mRequestQueue;

    private AndroidHttpClient httpClient;

    private Handler callbackHandler;

    private HandlerThread handlerThread;

    /**
     * A null identifier maps to the same decoded default key that getInstance and removeInstance
     * use, so all three resolve null to one entry.
     */
    public static synchronized INetworkManager createInstance(
            String uniqueIdentifier
    ) {
        return createInstanceWithKey(uniqueIdentifier == null ? decodeString(7, 16, '\u8df6').intern() : uniqueIdentifier);
    }


    /**
     * Returns the registered manager when the key is present, so repeated calls with the same key
     * share one instance; only reached under the class lock held by createInstance.
     */
    private static INetworkManager createInstanceWithKey(String uniqueKey) {
        INetworkManager networkManager;
        if (managersMap.containsKey(uniqueKey)) {
            networkManager = getInstance(uniqueKey);
        } else {
            // create new instance
            networkManager = new NetworkManager(uniqueKey);
            managersMap.put(uniqueKey, networkManager);
        }
        return networkManager;
    }

    /**
     * Responses are delivered on callbackHandler when start managed to create one, otherwise on
     * the main looper; the queue runs 4 network dispatcher threads.
     */
    private RequestQueue createRequestQueue(Context ctx) {
        // configure the cache
        File cacheDir = new File(ctx.getCacheDir(), decodeString(9, 372, '\u41f1').intern());
        BasicNetwork network = new BasicNetwork(createHttpStack(ctx));
        Handler handler;
        if (callbackHandler != null) {
            handler = callbackHandler;
        } else {
            handler = new Handler(Looper.getMainLooper());
        }
        return new RequestQueue(new DiskBasedCache(cacheDir), network, 4, new
                    ExecutorDelivery(handler));
    }

    /**
     * Returns null when no manager was created under this key or it has been removed.
     */
    public static synchronized INetworkManager getInstance(String uniqueIdentifier) {
        INetworkManager networkManager;
        if (uniqueIdentifier == null) {
            uniqueIdentifier = decodeString(7, 16, '\u8df6').intern();
        }
        networkManager = managersMap.get(uniqueIdentifier);
        return networkManager;
    }

    // decodes a string from the encoded data
    private static String decodeString(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
        }
        return new String(chars);
    }

    /**
     * Only unregisters the manager; it is not stopped here, so callers wanting teardown must call
     * stop themselves.
     */
    public static synchronized INetworkManager removeInstance(String uniqueIdentifier) {
        if (uniqueIdentifier == null) {
            uniqueIdentifier = decodeString(7, 16, '\u8df6').intern();
        }
        return managersMap.remove(uniqueIdentifier);
    }

    /**
     * A plain HashMap, so every access goes through a class-synchronized method.
     */
    private static final Map<String, INetworkManager> managersMap = new HashMap<String, INetworkManager>();

    protected NetworkManager(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /**
     * Uses one context for every manager; start returns early for managers that are already
     * started.
     */
    public static synchronized void startAll(Context ctx) {
        Iterator<INetworkManager> iterator = managersMap.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().start(ctx);
        }
    }

    public static synchronized void stopAll() {
        Iterator<INetworkManager> iterator = managersMap.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().stop();
        }
    }

    /**
     * Adds the specified request to the global queue, if tag is specified
     * then it is used else Default TAG is used.
     */

    @Override
    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req) {
        addToRequestQueue(req, decodeString(11, 333, '\0').intern());
    }

    @Override
    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req,
            String tag) {
        if (!mIsStarted) {
            // not started: the request is dropped
        } else {
            // set the default tag if tag is empty
            try {
                tag = TextUtils.isEmpty(tag) ? decodeString(11, 333, '\0').intern() : tag;

                req.setRequestTag(tag);
                // Disabling caching means the DiskBasedCache never answers these requests, so each
                // one goes to the network.
                req.setRequestShouldCache(false);

                req.setRequestRetryPolicy(
                        new RetryRequestPolicy<>(new DefaultRetryPolicy(
                                REQUEST_TIMEOUT_MS,
                                1,
                                1.0F))
                );
                // The base class returns null here; subclasses can override
                // getNetworkErrorCallback to supply a handler.
                req.setErrorCallback(getNetworkErrorCallback());
                mRequestQueue.add(req.getRequest());
            } catch (Exception e) {
                // Failures while configuring or enqueueing are reported rather than thrown to the
                // caller.
                CaughtExceptionManager.handleException(e);
            }
        }
    }

    protected ICallback<Exception> getNetworkErrorCallback() {
        return null;
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    @Override
    public void cancelPendingRequests(String tag) {
        // Before start or after stop the queue is null, so cancelling is then a no-op.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    // Update the user-agent header for application
    // context requests
    protected HttpStack createHttpStack(Context ctx) {
        // Begins with a decoded default agent; if every reflective lookup succeeds it is replaced
        // by packageName, a one-char decoded separator and an int field read from packageInfo.
        String userAgent = decodeString(11, 381, '\u249a').intern();
        try {
            String packageName;
            Object packageInfo;
            try {
                packageName = (String) Class.forName(decodeString(23, 392, '\0').intern())
                        .getMethod(decodeString(14, 415, '\u2bc4').intern()).invoke(ctx);

                Object packageManager = Class.forName(decodeString(23, 392, '\0').intern())
                        .getMethod(decodeString(17, 429, '\0').intern()).invoke(ctx);
                packageInfo = Class.forName(decodeString(33, 446, '\u76d8').intern())
                        .getMethod(decodeString(14, 479, '\0').intern(),
                        String.class,
                        int.class).invoke(packageManager, packageName, 0);
            } catch (Throwable t) {
                // reflective calls wrap the real failure; rethrow the underlying cause
                Throwable cause = t.getCause();
                // Unwrapping the cause lets a PackageManager.NameNotFoundException reach its
                // handler below, which keeps the default agent.
                throw cause != null ? cause : t;
            }

            userAgent = packageName + decodeString(1, 493, '\uaad1').intern()
                    + Class.forName(decodeString(30, 494, '\0').intern())
                    .getField(decodeString(11, 524, '\u30c5').intern()).getInt(packageInfo);

        } catch (PackageManager.NameNotFoundException e) {
            // keep the default user agent
        } catch (Throwable t) {
            // Any other failure escapes unchecked, so createRequestQueue and therefore start fail.
            throw sneakyThrow(t);
        }

        // The client is kept in a field so stop can close it.
        httpClient = AndroidHttpClient.newInstance(userAgent);

        return new HttpClientStack(httpClient);
    }

    /**
     * The receiver holds this manager; start registers it with LocalMessagesManager.
     */
    private LocalMessageReceiver mMessageReceiver = new NetworkRestartReceiver(this);

    protected LocalMessageReceiver getReceiver() {
        return mMessageReceiver;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public boolean isRunning() {
        return mIsStarted;
    }

    @Override
    public boolean isStarted() {
        return mIsStarted;
    }

    @Override
    public synchronized void start(Context ctx) throws NullPointerException {
        start(ctx, null);
    }

    /**
     * A null context throws; an already started manager reports true at once; if a start is marked
     * in progress, it returns without calling startFinished.
     */
    @Override
    public synchronized void start(Context ctx, SuccessCallback<Boolean> startFinished)
            throws NullPointerException {
        if (ctx == null) {
            throw new NullPointerException(decodeString(21, 77, '\0').intern());
        }
        if (mIsStarted) {
            if (startFinished != null) startFinished.onFinished(true);
            return;
        }
        if (mIsStarting) {
            return;
        }
        mIsStarting = true;
        this.ctx = ctx;
        try {
            // If this fails, the failure is only reported and callbackHandler keeps its earlier
            // value, null on a first start, so the queue then falls back to the main looper.
            handlerThread = new HandlerThread(decodeString(12, 145, '\0').intern() + uniqueKey);
            handlerThread.start();
            callbackHandler = new Handler(handlerThread.getLooper());
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
        }
        try {

            mRequestQueue = createRequestQueue(ctx);

            mRequestQueue.start();
            // The flags are set before the receiver is registered, so a failure during
            // registration leaves the manager started, skips stop and never calls startFinished.
            mIsStarted = true;
            mIsStarting = false;

            LocalMessagesManager.getInstance(ctx).registerReceiver(getReceiver(),
                    new IntentFilter(decodeString(36, 210, '\0').intern()));
            if (startFinished != null) startFinished.onFinished(true);
        } catch (Throwable t) {
            CaughtExceptionManager.handleException(t);
            // Releases whatever parts the failed attempt created and clears both flags.
            if (!mIsStarted) {
                stop();
            }
        }


    }

    @Override
    public synchronized void stop() {
        // Clearing the flag first makes addToRequestQueue drop new requests while teardown runs.
        mIsStarted = false;
        if (httpClient != null) {
            httpClient.close();
            httpClient = null;
        }
        if (mRequestQueue != null) {
            mRequestQueue.stop();

            mRequestQueue = null;
        }
        if(handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        mIsStarting = false;
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
