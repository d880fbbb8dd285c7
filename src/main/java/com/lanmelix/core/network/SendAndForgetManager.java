package com.lanmelix.core.network;

import android.content.Context;
import android.content.Intent;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.io.BaseRestrictedFolder;
import com.lanmelix.core.io.IRestrictedFolder;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.GenericEventType;
import com.lanmelix.core.util.NetworkEventsReceiver;
import com.lanmelix.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 *
 * Class for sending JSON data to url in a SendAndForget manner.
 * The object has a persistent queue folder, so it can store the data that needs to be sent, and send it at an appropriate moment,
 * even if the app was killed before the queue was emptied.
 */

public class SendAndForgetManager {

    private static final String defaultUniqueIdentifier = "Default";
    private static final long defaultItemTimeout = 1000*60*60*24*7; // 1 week
    static final ILogger logger = new Logger();

    static private final Map<String, SendAndForgetManager> managersMap = new HashMap<String, SendAndForgetManager>();

    private static final String handlerThreadTag = "SendAndForgetManager";
    private static final String networkRequestTag = "SendAndForgetManager request tag";

    // Character table from which the encoded strings are read
    private static char[] encodedStrings;
    private static long stringKey;

    static {
        try {
            char[] chars = new char[680];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 680);
            encodedStrings = chars;
            stringKey = -5044824329310656830L;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private final ScheduledExecutorService threadExecutor = Executors.newScheduledThreadPool(1);

    private final Context context;
    private final INetworkManager networkManager;
    private final String uniqueKey;
    final IRestrictedFolder<JsonRequestItem> folder;
    private final NetworkEventsReceiver networkReceiver;


    private final SuccessCallback<Intent> networkConnectedCallback =  new SuccessCallback<Intent>(){
        @Override
        public void onFinished(Intent data) {
            haveNetwork.set(true);
            sendOneFromQueueIfIdle();
        }
    };

    private final SuccessCallback<Intent> networkDisconnectedCallback = new SuccessCallback<Intent>() {
        @Override
        public void onFinished(Intent data) {
            haveNetwork.set(false);
        }
    };



    /*
        These next two booleans (atomic) indicate if it is ok to send an item.
     */

    AtomicBoolean haveNetwork = new AtomicBoolean(false);   //  Do we currently have network?
    private AtomicBoolean started = new AtomicBoolean(false); //  Was the sender started and can it send items?

    AtomicBoolean sending = new AtomicBoolean(false);       // Is the sender idle and doesn't have any items
                                                            // that are in the process of being sent?


    private SendAndForgetManager(String uniqueKey, Context context, INetworkManager networkManager) throws IOException {
        this.context = context;
        this.uniqueKey = uniqueKey;
        this.folder = new BaseRestrictedFolder<JsonRequestItem>(
                new File(getSDKFilesDir(context), SecureUtility.md5(uniqueKey)), BaseRestrictedFolder.CAPACITY_10MB);
        this.networkManager = networkManager;
        this.networkReceiver = new NetworkEventsReceiver(context);
    }

    public static synchronized SendAndForgetManager createInstance(String uniqueKey, Context context, INetworkManager networkManager) throws IOException {
        if (uniqueKey == null) uniqueKey = decodeString(7, 81, '\0').intern();
        return createInstanceWithKey(uniqueKey, context, networkManager);
    }


    private static SendAndForgetManager createInstanceWithKey(String uniqueKey, Context context, INetworkManager networkManager) throws IOException {
        if (managersMap.containsKey(uniqueKey)) {
            return getInstance(uniqueKey);
        } else {
            SendAndForgetManager newInstance = new SendAndForgetManager(uniqueKey, context, networkManager);
            managersMap.put(uniqueKey, newInstance);
            return newInstance;
        }
    }

    private static String getFlavorName() {
        String packageName = SendAndForgetManager.class.getPackage().getName();
        String[] packageDividedName = packageName.split(decodeString(2, 0, '\0').intern());
        if (packageDividedName.length > 1) {
            return packageDividedName[1];
        } else {
            return decodeString(7, 2, '\0').intern();
        }
    }

    public static synchronized SendAndForgetManager getInstance(String uniqueKey) {
        if (uniqueKey == null) uniqueKey = decodeString(7, 81, '\0').intern();
        return managersMap.get(uniqueKey);
    }

    private INetworkManager getNetworkManager() {
        return networkManager;
    }

    private static String getSDKFilesDir(Context context) {
        return context.getFilesDir() + decodeString(1, 9, '\0').intern() + getFlavorName();
    }


    final void increaseRetriesCount(String key, JsonRequestItem item) {
        if (folder.contains(key)) {
            item.increaseNumberOfRetries();
            try {
                folder.replace(item, key);
            } catch (FileNotFoundException e) {
                CaughtExceptionManager.handleException(e);
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
                folder.remove(key);
            }
        }
    }

    private NetworkCallback<JSONObject> itemSendingCallback(final JsonRequestItem item, final String key) {
        return new NetworkCallback<JSONObject>() {
            @Override
            public void onFinished(JSONObject data) {
                // Delete item from folder, it was sent successfully
                folder.remove(key);
                sending.set(false);
                sendOneFromQueueIfIdle();
            }

            @Override
            public void onError(BaseNetworkError e) {
                try {
                    if (haveNetwork.get()) {
                        increaseRetriesCount(key, item);
                        scheduleRetry(1, TimeUnit.SECONDS);
                    } else {
                        sending.set(false);
                        // the network receiver will take care of resending this request when a network will be available
                    }
                } catch (Throwable t) {
                    // errors while handling the failure are ignored
                }
            }

            @Override
            public void onHeaders(Map<String, String> headers) {

            }
        };
    }

    // Decodes a string of the given length from the character table
    private static String decodeString(int length, int offset, char key) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (encodedStrings[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    final void scheduleRetry(long time, TimeUnit timeUnit){
        threadExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                sending.set(false);
                sendOneFromQueueIfIdleTask();
            }
        }, time, timeUnit);
    }

    private void sendActualRequest(final JsonRequestItem item, final String key) {
        byte[] jsonData = null;
        String jsonString = item.getJsonData();
        if (jsonString != null) {
            jsonData = jsonString.getBytes();
        }
        PostRequestWithJsonResponse itemToSend = new PostRequestWithJsonResponse(item.getUrl(), jsonData, true, false, itemSendingCallback(item, key));
        networkManager.addToRequestQueue(itemToSend, decodeString(32, 535, '\0').intern());
    }

    private void sendOneFromQueue() {
        String key;
        JsonRequestItem firstItem = null;
        // Trying to get first item that is not corrupt
        while (firstItem == null) {
            try {
                firstItem = folder.peek();
                if (firstItem == null) {
                    // folder is empty, nothing to do
                    break;
                }
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
                folder.remove(); //Removing corrupt entry
            }
        }


        if (firstItem != null) {
            key = String.valueOf(firstItem.getItemTimestamp());
            sendActualRequest(firstItem, key);
        } else {
            sending.set(false);
        }
    }


    final void sendOneFromQueueIfIdle() {
        threadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendOneFromQueueIfIdleTask();
            }
        });
    }

    private void sendOneFromQueueIfIdleTask(){
        if (!started.get()) {  // Task sending was stopped until calling start()
            return;
        }
        if (!haveNetwork.get()) {
            return;
        }
        // If not sending an item currently, send an item
        if (sending.compareAndSet(false, true)) {
            sendOneFromQueue();
        }
    }


    /**
     * Posts an item to be sent to the jsonUrl given, with the jsonData as the string to send in the body.
     * The item will be posted only after a network was available.
     * In any case, the request is saved in the Folder, so it will be sent even if killed/stopped in the meanwhile.
     * If there is currently no network, the item will be sent later.
     *
     * @param jsonData JSON data to send. if null, no data is sent
     * @param url      URL where the JSON will be sent
     */
    public void postJsonStringToUrl(String jsonData, String url) {
        JsonRequestItem item = new JsonRequestItem(url, jsonData, System.currentTimeMillis() + defaultItemTimeout);
        folder.put(item);
        sendOneFromQueueIfIdle();
    }

    /**
     * Starts the network manager and the tracking of network state, and starts sending queued requests.
     */
    public void start() {
        getNetworkManager().start(context);
        networkReceiver.registerReceiver(context);
        networkReceiver.registerCallback(GenericEventType.ConnectedByWiFi, decodeString(20, 39, '\ubd55').intern(), networkConnectedCallback);
        networkReceiver.registerCallback(GenericEventType.ConnectedByMobile, decodeString(20, 39, '\ubd55').intern(), networkConnectedCallback);
        networkReceiver.registerCallback(GenericEventType.NotConnected, decodeString(20, 39, '\ubd55').intern(), networkDisconnectedCallback);
        started.set(true);
        sendOneFromQueueIfIdle();
    }

    /**
     * Stops the network manager and the tracking of network state.
     */
    public void stop() {
        getNetworkManager().stop();
        started.set(false);
        networkReceiver.unregisterCallback(GenericEventType.ConnectedByWiFi, decodeString(20, 39, '\ubd55').intern());
        networkReceiver.unregisterCallback(GenericEventType.ConnectedByMobile, decodeString(20, 39, '\ubd55').intern());
        networkReceiver.unregisterCallback(GenericEventType.NotConnected, decodeString(20, 39, '\ubd55').intern());
        networkReceiver.unregisterReceiver(context);
    }

}
