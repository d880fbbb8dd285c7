/*
 * Handler that runs queued Requests on its Looper's thread and retries failed ones after a delay.
 * Each Message carries a Request in obj and a caller-chosen id in arg1. An IOException reschedules
 * the same request with numFailures incremented, for as long as RetryStrategy deems the delay
 * recoverable. A ServerException is logged and dropped. The listener receives the id once a
 * message ends without a retry being scheduled.
 */
package com.belbelix.sdk.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belbelix.sdk.logger.Logger;
import com.belbelix.sdk.network.http.HttpClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

public final class RequestHandler extends Handler {

    @NonNull
    private final WeakReference<Context> contextRef;
    @NonNull
    private final HttpClient httpClient;
    @Nullable
    private OnCompleteListener listener;

    public RequestHandler(@NonNull final Context context,
                          @NonNull final Looper looper,
                          @NonNull final HttpClient httpClient) {
        super(looper);
        this.contextRef = new WeakReference<>(context);
        this.httpClient = httpClient;
    }

    @Override
    public void handleMessage(@NonNull Message msg) {

        final Context context = contextRef.get();

        if (context == null) {
            Logger.error("Failed to send network request. Context reference is cleared");
            return;
        }

        // Becomes false only when a retry is scheduled, so the listener fires once per request,
        // after its final attempt.
        boolean idle = true;
        Request request = null;
        try {
            request = (Request) msg.obj;

            if (request != null) {
                if (request.numFailures > 0) {
                    Logger.debug(request.numFailures + " attempt to resend request");
                }
                request.execute(context, httpClient);
            }
        } catch (ServerException e) {
            // Don't resend request because API end point has returned an error.
            Logger.error(e.getMessage());
        } catch (IOException e) {
            Logger.error("Failed to send network request", e);

            // request can't be null here, since execute, the only call expected to throw
            // IOException, runs only for a non-null request.
            final long offsetTime = RetryStrategy.getOffsetMillis(request.numFailures);
            Logger.debug("Next attempt will be in " + offsetTime / 1000 + " seconds");
            if (RetryStrategy.isRecoverable(offsetTime)) {
                request.numFailures++;

                // Reuses arg1 so the listener later receives the same id as the original message.
                final Message nextMessage = obtainMessage(msg.arg1, request);
                sendMessageDelayed(nextMessage, offsetTime);
                idle = false;
            }
        } finally {
            if (idle && listener != null) {
                listener.onComplete(msg.arg1);
            }
        }
    }

    /**
     * Packs the id into arg1 and the request into obj, the layout handleMessage expects.
     */
    public Message obtainMessage(final int messageId, @NonNull final Request request) {
        final Message message = obtainMessage();
        message.arg1 = messageId;
        message.obj = request;
        return message;
    }

    public void setOnCompleteListener(@Nullable OnCompleteListener listener) {
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(int messageId);
    }
}
