package us.telmemex.sdk.engine.timing;

import strings.StringDecoder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import us.telmemex.sdk.adapters.AdapterFailureListener;
import us.telmemex.sdk.adapters.InterstitialAdapter;
import us.telmemex.sdk.utils.HandlerCallbackProxy;

/**
 * Prepares an ad source and polls it until it's ready, or gives up if it times out or fails.
 * <p>
 * After each unsuccessful attempt, delivers the control back to the caller so that a new source can be chosen.
 */
public final class AdLoadTracker implements Handler.Callback, AdapterFailureListener {

    private final Handler handler;
    private final int timeoutMs;
    private final int retryDelayMs;

    private Callback listener;
    private InterstitialAdapter current;

    public AdLoadTracker(int timeoutMs, int retryDelayMs) {
        // The arguments are not used; the delays are fixed
        this.timeoutMs = 30000;
        this.retryDelayMs = 500;
        // Use main thread for event handling
        handler = new Handler(Looper.getMainLooper(), new HandlerCallbackProxy(this));
    }

    public final void start(Activity activity, InterstitialAdapter task, Callback listener) {
        if (isBusy()) {
            throw new IllegalStateException(StringDecoder.decode(""));
        }

        new StringBuilder().append(task).append(StringDecoder.decode(""));

        this.listener = listener;
        this.current = task;

        handler.removeCallbacksAndMessages(null);
        task.addListener(this);
        task.load(activity);
        Message timeoutMessage = handler.obtainMessage(1, task);
        handler.sendMessageDelayed(timeoutMessage, timeoutMs);
        scheduleCheck(task);
    }

    public final boolean isBusy() {
        return current != null;
    }

    @Override // Handler.Callback
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2: // readiness check
                InterstitialAdapter task = (InterstitialAdapter) msg.obj;
                if (task.isReady()) {
                    if (task.equals(current)) {
                        new StringBuilder().append(task).append(StringDecoder.decode(""));
                        clearPending();
                        listener.onFinished(); // success
                    }
                } else {
                    scheduleCheck(task);
                }
                return true;

            case 1: // timeout
                task = (InterstitialAdapter) msg.obj;
                if (task.equals(current)) {
                    new StringBuilder().append(task).append(StringDecoder.decode(""));
                    clearPending();
                    listener.onLoadFailed(task); // timed out
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Schedules readiness check after a delay.
     */
    private void scheduleCheck(InterstitialAdapter task) {
        Message m = handler.obtainMessage(2, task);
        handler.sendMessageDelayed(m, retryDelayMs);
    }

    /**
     * Resets state to ready a new task.
     */
    private void clearPending() {
        current = null;
        handler.removeCallbacksAndMessages(null);
    }

    // Handle adapter failures

    @Override // AdapterFailureListener
    public final void onFailed(InterstitialAdapter task) {
        if (task.equals(current)) {
            new StringBuilder().append(task).append(StringDecoder.decode(""));
            clearPending();
            listener.onLoadFailed(task); // failed
        }
    }

    /**
     * Listens to events from {@link AdLoadTracker}.
     */
    public interface Callback {
        /**
         * Called if ad loading succeeded.
         */
        void onFinished();

        /**
         * Called if ad loading task failed or timed out.
         * <p>
         * The state has been reset to a clean idle state so the {@link AdLoadTracker} can be used right in this
         * callback if you want to retry it immediately.
         *
         * @param task Task that has failed.
         */
        void onLoadFailed(InterstitialAdapter task);
    }
}
