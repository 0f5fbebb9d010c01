/*
 * Wraps LocalBroadcastManager to pass a Serializable payload within the process. sendBroadcast
 * uses the enum constant's name as the intent action and puts the payload under the "seri" extra.
 * bindRegistReciever registers a receiver for one action that reads that extra back and hands it
 * to an OnDataChanged listener. init must run before sendBroadcast, which uses the static manager,
 * while registration gets its own instance from the context passed in.
 */
package com.github.lanmetor.justdoit.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

public class BroadcastHelper {

    private static LocalBroadcastManager localBroadcastManager;

    public static void init(Context context) {
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * The enum is package-private, so only code in this package can name an Action to send or
     * register for.
     */
    enum Action {
        HABIT_INSERT,
        HABIT_UPDATE,
        HABIT_DELETE,
        RECORD_INSERT,
        RECORD_UPDATE,
        RECORD_DELETE
    }

    public static void sendBroadcast(Action action, Serializable seri) {
        Intent intent = new Intent(action.name());
        intent.putExtra("seri", seri);
        localBroadcastManager.sendBroadcast(intent);
    }

    public static <T> void bindRegistReciever(Context context, final OnDataChanged<T> listener, Action action) {
        IntentFilter filter = new IntentFilter(action.name());
        BroadcastReceiver reciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The cast is unchecked, so a payload of another type only fails with
                // ClassCastException where the listener uses it as T.
                T seri = (T) intent.getSerializableExtra("seri");
                listener.onDataChanged(seri);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(reciever, filter);
    }

    public interface OnDataChanged<T> {
        void onDataChanged(T data);
    }
}
