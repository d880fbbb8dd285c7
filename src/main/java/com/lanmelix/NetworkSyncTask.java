package com.lanmelix;

import android.os.Build;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.ExceptionManager;
import com.lanmelix.core.io.BaseRestrictedFolder;
import com.lanmelix.core.io.IRestrictedFolder;
import com.lanmelix.core.io.JsonRequestItem;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.network.INetworkManager;
import com.lanmelix.core.network.IRequest;
import com.lanmelix.core.network.NetworkManager;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.SerializeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class NetworkSyncTask extends BaseJob implements PersistentRequestQueue.QueueListener {
    static int sequenceIndex;
    static int sequenceValue;
    private static char[] encodedChars;
    private static long xorKey;
    static final ILogger logger;
    CountDownLatch readyLatch;
    private INetworkManager networkManager;
    private PersistentRequestQueue requestQueue;
    IRestrictedFolder<JsonRequestItem> folder;
    RequestBatch requestBatch;
    private SettingsStore settings;
    int taskState;

    NetworkSyncTask() {
        this.readyLatch = new CountDownLatch(1);
        this.taskState = TaskState.FAILURE;
    }

    @Override
    protected final int execute() {
        int step = sequenceIndex + 119;
        sequenceValue = step % 128;
        if (step % 2 == 0) {
            this.taskState = TaskState.FAILURE;
            try {
                INetworkManager manager = NetworkManager.createInstance(decodeString(5, 2, '\ue02f').intern());
                if (manager != null && !manager.isStarted()) {
                    // Give the network manager time to start before it is used
                    final CountDownLatch lock = new CountDownLatch(1);
                    manager.start(getContext(), new SyncStartListener(this, lock));
                    lock.await(10, TimeUnit.SECONDS);
                    int next = sequenceIndex + 43;
                    sequenceValue = next % 128;
                }

                this.networkManager = manager;
            } catch (Exception ex) {
                ExceptionManager.handleCaughtException(ex, SDKSection.J.getValue());
            }
        } else {
            this.taskState = TaskState.FAILURE;
            try {
                INetworkManager manager = NetworkManager.createInstance(decodeString(3, 99, '\ue02f').intern());
                if (manager != null && !manager.isStarted()) {
                    final CountDownLatch lock2 = new CountDownLatch(1);
                    manager.start(getContext(), new SyncStartListener(this, lock2));
                    lock2.await(10, TimeUnit.SECONDS);
                    int next = sequenceIndex + 43;
                    sequenceValue = next % 128;
                }
                this.networkManager = manager;
            } catch (Exception ex) {
                ExceptionManager.handleCaughtException(ex, SDKSection.J.getValue());
            }
        }

        if (this.networkManager != null) {
            if (this.settings == null) {
                int next = sequenceValue + 103;
                sequenceIndex = next % 128;
                try {
                    this.settings = SdkManager.loadSettings(getContext());
                } catch (Exception ex) {
                    ExceptionManager.handleCaughtException(ex, SDKSection.J.getValue());
                }
            }

            if (this.settings != null && this.settings.isConfigured()) {
                try {
                    this.folder = new BaseRestrictedFolder<JsonRequestItem>(new File(SdkManager.getSDKFilesDir(getContext()), SecureUtility.md5(decodeString(3, 99, '\ue02f').intern())), 10485760L);
                    this.requestBatch = this.buildRequestBatch();
                    if (this.requestBatch != null && !this.requestBatch.isEmpty()) {
                        this.networkManager.start(getContext());
                        IRequest request = RequestFactory.buildEncodedRequest(this.requestBatch.getUrl(), this.requestBatch.getJsonData(), new BatchUploadCallback(this));
                        this.networkManager.addToRequestQueue(request, decodeString(21, 102, '\u9891').intern());
                        this.awaitLatch();
                    } else {
                        this.taskState = TaskState.SUCCESS;
                    }
                } catch (Exception ex) {
                    ExceptionManager.handleCaughtException(ex, SDKSection.J.getValue());
                }
            } else {
                try {
                    this.readyLatch = new CountDownLatch(1);
                    this.requestQueue = new PersistentRequestQueue(decodeString(3, 99, '\ue02f').intern(), this.getContext(), this.networkManager, this);
                    this.requestQueue.start();
                    this.awaitLatch();
                    this.requestQueue.stop();
                } catch (Exception ex) {
                    ExceptionManager.handleCaughtException(ex, SDKSection.J.getValue());
                }
            }
        }
        Object[] args = new Object[1];
        String status;
        if (this.taskState == TaskState.SUCCESS) {
            status = decodeString(7, 47, '\ud4aa').intern();
        } else {
            status = decodeString(6, 54, '\u0000').intern();
            int next = sequenceIndex + 47;
            sequenceValue = next % 128;
        }
        args[0] = status;

        return this.taskState;
    }

    @Override
    public final void onRequestError() {
        int step = sequenceIndex + 75;
        sequenceValue = step % 128;
        this.taskState = TaskState.FAILURE;
        this.readyLatch.countDown();

        int next = sequenceValue + 13;
        sequenceIndex = next % 128;
    }

    @Override
    public final void setIdle(boolean idle) {
        int step = sequenceValue + 65;
        sequenceIndex = step % 128;
        (new Object[1])[0] = idle;
        if (idle) {
            this.taskState = TaskState.SUCCESS;
        }
        this.readyLatch.countDown();

        int next = sequenceIndex + 15;
        sequenceValue = next % 128;
        if (next % 2 == 0) {
            int i = 39 / 0;
        }
    }

    @Override
    public final boolean isBusy() {
        boolean busy = false;

        int step = sequenceValue + 93;
        sequenceIndex = step % 128;
        if (!isCanceled()) {

            int next = sequenceIndex + 115;
            sequenceValue = next % 128;
            boolean finished = isFinished();
            if (next % 2 == 0) {
                int i = 7 / 0;
            }
            if (finished) {
                return busy;
            }
            int i2 = sequenceIndex + 83;
            sequenceValue = i2 % 128;
            busy = true;
        }
        return busy;
    }

    // Waits until the request or the queue signals completion, longer on newer Android versions
    private void awaitLatch() throws InterruptedException {
        int step = sequenceValue + 107;
        sequenceIndex = step % 128;
        boolean longWait;
        if (step % 2 != 0) {
            longWait = Build.VERSION.SDK_INT >= 111;
        } else {
            longWait = Build.VERSION.SDK_INT >= 24;
        }
        if (longWait) {
            int next = sequenceIndex + 95;
            sequenceValue = next % 128;
            this.readyLatch.await(5, TimeUnit.MINUTES);
            if (next % 2 == 0) {
                ((NetworkSyncTask) null).superHashCode();
            }
        } else {
            this.readyLatch.await(2, TimeUnit.MINUTES);
        }
        this.readyLatch.getCount();

        int last = sequenceIndex + 123;
        sequenceValue = last % 128;
        if (last % 2 == 0) {
            ((NetworkSyncTask) null).superHashCode();
        }
    }

    private RequestBatch buildRequestBatch() {
        RequestBatch batch = new RequestBatch();
        for (String key : this.folder.keysSet()) {

            int step = sequenceIndex + 65;
            sequenceValue = step % 128;
            try {
                JsonRequestItem item = this.folder.peek(key);
                if (step % 2 == 0) {
                    int length = ((Object[]) null).length;
                }
                if (item == null) {
                    int next = sequenceIndex + 81;
                    sequenceValue = next % 128;
                    this.folder.silentRemove(key);
                    if (next % 2 == 0) {
                        int length = ((Object[]) null).length;
                    }
                    continue;
                }
                if (!item.isValid()) {
                    this.folder.silentRemove(key);
                    continue;
                }
                if (batch.matchesUrl(item) && !batch.addItem(item, key)) {
                    // The item did not fit into this batch: keep it for a later run and stop collecting
                    item.increaseNumberOfRetries();
                    try {
                        this.folder.replace(item, key);
                    } catch (FileNotFoundException ex) {
                        CaughtExceptionManager.handleException(ex);
                    }
                    break;
                }
            } catch (SerializeException ex) {
                ExceptionManager.handleCaughtException(ex, SDKSection.J.getValue());
            }
        }

        if (!batch.isEmpty()) {
            int step = sequenceIndex + 33;
            sequenceValue = step % 128;
            if (step % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        } else {
            batch = null;
        }
        return batch;
    }

    @Override
    public final void onFinishedError() {
        int step = sequenceValue + 121;
        sequenceIndex = step % 128;
        this.taskState = TaskState.FAILURE;
        this.readyLatch.countDown();
        if (step % 2 != 0) {
            ((NetworkSyncTask) null).superHashCode();
        }
    }

    static {
        sequenceIndex = 0;
        sequenceValue = 1; encodedChars = new char[]{}; xorKey = 5377093356369624794L;
        logger = new Logger();

        int i = sequenceValue + 113;
        sequenceIndex = i % 128;
        switch ((i % 2 == 0) ? 1 : 0) {
            case 0:
                int length = ((Object[]) null).length;
                break;
            case 1:
        }
    }

    // Decodes a string from the encoded character table
    private static String decodeString(int length, int sum, char xor) {

        int step = sequenceIndex + 83;
        sequenceValue = step % 128;
        char[] result = new char[length];

        int next = sequenceIndex + 47;
        sequenceValue = next % 128;
        for (int i = 0; i < length; i++) {
            result[i] = (char) (encodedChars[(sum + i)] ^ (xorKey * (long) i) ^ xor);
        }
        return new String(result);
    }

    static ILogger getLogger() {
        int step = sequenceIndex + 89;
        sequenceValue = step % 128;
        ILogger result = logger;
        int next = sequenceIndex + 17;
        sequenceValue = next % 128;
        return result;
    }

    static int setTaskState(NetworkSyncTask task, int state) {
        int step = sequenceIndex + 125;
        sequenceValue = step % 128;
        task.taskState = state;
        if (step % 2 == 0) {
            int i = 16 / 0;
        }
        int next = sequenceValue + 123;
        sequenceIndex = next % 128;
        return state;
    }

    static CountDownLatch getReadyLatch(NetworkSyncTask task) {
        int step = sequenceValue + 71;
        sequenceIndex = step % 128;
        CountDownLatch latch = task.readyLatch;
        if (step % 2 != 0) {
            ((NetworkSyncTask) null).superHashCode();
        }
        int next = sequenceIndex + 123;
        sequenceValue = next % 128;
        return latch;
    }

    static RequestBatch getRequestBatch(NetworkSyncTask task) {
        int step = sequenceValue + 85;
        sequenceIndex = step % 128;
        RequestBatch batch = task.requestBatch;
        if (step % 2 != 0) {
            int i = 0 / 0;
        }
        return batch;
    }

    static IRestrictedFolder getFolder(NetworkSyncTask task) {
        int step = sequenceValue + 71;
        sequenceIndex = step % 128;
        IRestrictedFolder<JsonRequestItem> result = task.folder;
        int next = sequenceValue + 47;
        sequenceIndex = next % 128;
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
