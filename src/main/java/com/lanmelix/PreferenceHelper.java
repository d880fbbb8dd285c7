package com.lanmelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class PreferenceHelper {
    private static volatile boolean enabled = false;
    private static final ILogger logger = new Logger();

    static IdResult fetchIdInfo(final Context context) throws Exception
    {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException(decodeString(0, '\udecf', 37).intern());
        // Reflective calls; a failure surfaces the underlying cause
        Object target;
        try {
            target = Class.forName(decodeString(37, '\u229c', 23).intern())
                    .getMethod(decodeString(60, '\0', 17).intern())
                    .invoke(context);
        } catch (Throwable error) {
            Throwable cause = error.getCause();
            throw sneakyThrow(cause != null ? cause : error);
        }
        String argument = decodeString(77, '\0', 19).intern();
        try {
            Class.forName(decodeString(96, '\u00fe', 33).intern())
                    .getMethod(decodeString(129, '\u7c18', 14).intern(), String.class, Integer.TYPE)
                    .invoke(target, argument, 0);
        } catch (Throwable error) {
            Throwable cause = error.getCause();
            throw sneakyThrow(cause != null ? cause : error);
        }
        IdServiceConnection connection = new IdServiceConnection();
        Intent intent = new Intent(decodeString(143,'\0','3').intern());
        intent.setPackage(decodeString(194,'\u26ef','\u0016').intern());
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            IdResult result;
            try {
                if (connection.binderRequested) {
                    throw new IllegalStateException();
                }
                connection.binderRequested = true;
                IBinder binder = connection.executor.submit(connection.new BinderTaker()).get(5L, TimeUnit.SECONDS);
                IdServiceProxy proxy = new IdServiceProxy(binder);
                String id = proxy.getId();
                boolean isTrackingLimited = proxy.isTrackingLimited();
                result = new IdResult(id, isTrackingLimited);
            } finally {
                context.unbindService(connection);
                connection.executor.shutdownNow();
            }
            return result;
        }
        throw new IOException(decodeString(300, '\ue75e','\u0011').intern());
    }

    private static  char[] encodedChars = new char[]{};
    private static long decodeKey = 277269068238899781L;

    private static String decodeString(int offset, char index, int length) {
        char[] res = new char[length];
        int pos = 0;
        while (pos<length) {
            res[pos] = (char) ((int) encodedChars[offset+pos] ^ pos * decodeKey ^ index);
            pos += 1;
        }
        return new String(res);
    }

    static void setEnabled(boolean enabled){
        PreferenceHelper.enabled = enabled;
    }

    final static class IdResult
    {
        final String deviceId;
        final boolean trackingLimited;

        IdResult(String deviceId, boolean trackingLimited)
        {
            this.deviceId = deviceId;
            this.trackingLimited = trackingLimited;
        }
    }
    static final class IdServiceConnection
            implements ServiceConnection
    {
        ExecutorService executor;
        private final LinkedBlockingQueue<IBinder> binderQueue;
        boolean binderRequested;

        private IdServiceConnection()
        {
            this.binderRequested = false;
            this.binderQueue = new LinkedBlockingQueue(1);
            this.executor = Executors.newSingleThreadExecutor();
        }

        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
                // Interrupted while handing over the binder; ignored
            }
        }

        public final void onServiceDisconnected(ComponentName name)
        {
        }

        final class BinderTaker
                implements Callable<IBinder>
        {
            public final IBinder call()
                    throws Exception
            {
                return PreferenceHelper.IdServiceConnection.this.binderQueue.take();
            }
        }
    }

    static final class IdServiceProxy
            implements IInterface
    {
        private static char[] cipherChars = {};
        private IBinder binder;

        public IdServiceProxy(IBinder binder)
        {
            this.binder = binder;
        }

        public final IBinder asBinder() {
            return binder;
        }

        final String getId() throws RemoteException {
            String descriptor = decodeString(new int[]{}, "").intern();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(descriptor);
                binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        final boolean isTrackingLimited()
                throws RemoteException
        {
            String descriptor = decodeString(new int[]{}, "").intern();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try
            {
                data.writeInterfaceToken(descriptor);
                data.writeInt(1);
                binder.transact(2, data, reply, 0);
                reply.readException();
                int i = reply.readInt();
                if (i != 0)
                    return true;
                return false;
            }
            finally
            {
                reply.recycle();
                data.recycle();
            }
        }

        private static String decodeString(int[] keys, String salt) {
        byte[] saltByte = null;
        try {
            saltByte = (byte[]) salt.getBytes("");
                int offset = keys[0];
                int length = keys[1];
                int salt_t = keys[2];
                int cmd = keys[3];
                char[] base = new char[length];
                System.arraycopy(cipherChars, offset, base, 0, length);
                char[] parts = new char[length];
                if (saltByte != null) {
                    char chain = '\u0000';
                    for (int i = 0; i < length; i += 1) {
                        if (saltByte[i] == 1)
                            parts[i] = (char) ((base[i] << 1) + 1 - chain);
                        else
                            parts[i] = (char) ((base[i] << 1) - chain);
                        chain = parts[i];
                    }
                } else
                    parts = base;

                // Rotate by cmd positions
                if (cmd > 0) {
                    char[] tmp = new char[length];
                    System.arraycopy(parts, 0, tmp, 0, length);
                    System.arraycopy(tmp, 0, parts, length - cmd, cmd);
                    System.arraycopy(tmp, cmd, parts, 0, length - cmd);
                }

                // Invert
                char[] res = new char[length];
                for (int i = 0; i < length; i++)
                    res[i] = parts[length - i - 1];

                if (salt_t > 0)
                    for (int i = 0; i < length; i += 1)
                        res[i] -= keys[2];

                return new String(res);
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
