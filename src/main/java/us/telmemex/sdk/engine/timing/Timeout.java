package us.telmemex.sdk.engine.timing;

import strings.StringDecoder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import us.telmemex.sdk.adapters.AdapterListener;
import us.telmemex.sdk.adapters.InterstitialAdapter;
import us.telmemex.sdk.utils.HandlerCallbackProxy;

/**
 * Handles a display timeout for a single ad instance.
 * <p>
 * Delivers an ad displayed event if the ad is displayed before the timeout, timeout event otherwise.
 */
public final class Timeout implements Handler.Callback, AdapterListener {

    private final Handler handler;
    private final int timeoutMs;

    private Timeout.Listener listener;
    private InterstitialAdapter pending;

    public Timeout(int timeoutMs) {
        // The argument is not used; the timeout is fixed
        this.timeoutMs = 10000;
        // Use main thread for event handling
        handler = new Handler(Looper.getMainLooper(), new HandlerCallbackProxy(this));
    }

    public final void start(Activity activity, InterstitialAdapter task, Timeout.Listener listener) {
        new StringBuilder().append(task).append(StringDecoder.decode(""));

        this.listener = listener;
        this.pending = task;

        handler.removeCallbacksAndMessages(null);
        task.addListener(this);
        Message message = handler.obtainMessage(1, task);
        handler.sendMessageDelayed(message, timeoutMs);

        task.show(activity);
    }

    @Override // AdapterListener
    public final void onDisplayed(InterstitialAdapter task) {
        if (!task.equals(pending)) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        listener.onDisplayed(task);
    }

    @Override // Handler.Callback
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // timeout
                InterstitialAdapter task = (InterstitialAdapter) msg.obj;
                if (task.equals(pending)) {
                    new StringBuilder().append(task).append(StringDecoder.decode(""));
                    listener.onTimeout();
                }
                return true;

            default:
                return false;
        }
    }

    public interface Listener {
        /**
         * Called if the ad was displayed before the timeout.
         */
        void onDisplayed(InterstitialAdapter task);

        /**
         * Called if the ad did not load before the timeout.
         */
        void onTimeout();
    }
}
