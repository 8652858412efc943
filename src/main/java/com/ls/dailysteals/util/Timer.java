package com.ls.dailysteals.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.ls.dailysteals.R;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Simple timer implementation to produce tick callbacks regularly on UI thread<br/> <br/> An {@link Timer} instance
 * intercepts requests via {@code RequestBuilder}, schedules them on an internal dispatcher thread and fires callbacks
 * on UI thread.<br/> <br/>
 * <p>
 * Usage:<br/>
 * 
 * <pre>
 * {@code
 * 
 * YourActivity implements Timer.Listener {
 * 	 void onCreate(Bundle savedInstanceState) {
 * 		super.onCreate(savedInstanceState);
 * 		...
 * 		Timer.with(this).tick(10000).into(this);
 * 	 }
 * 
 * 	 public void onTick() {
 * 	     // handle tick on UI thread
 * 	 }
 * }
 * </pre>
 * 
 */
public class Timer {

    /**
     * Time split into days, hours, minutes and seconds.
     * 
     */
    public static class Time {
        public long timestamp;
        public long millis;
        int seconds;
        int minutes;
        int hours;
        int days;

        public static final int SECOND = 1000;
        public static final int MINUTE = 60 * SECOND;
        public static final int HOUR = 60 * MINUTE;
        public static final int DAY = 24 * HOUR;

        /**
         * Formatting type
         * <p>
         * {@link Type#FULL} days, hours and minutes with labels
         * <p>
         * {@link Type#FULL_SECONDARY} days, hours, minutes and seconds with labels
         * 
         */
        public static enum Type {
            FULL, FULL_SECONDARY, FULL_SECONDARY_SHORT, DEFAULT;
        }

        /**
         * Formatting method
         * 
         * @param context
         *            Context
         * @param millis
         *            time in milliseconds
         * @param type
         *            formatting {@link Type}
         */
        public static CharSequence valueOf(Context context, long millis, Type type) {
            Time time = valueOf(millis);
            SpannableString timeStr = new SpannableString("");

            // Each field is zero-padded to two digits, so 5 minutes shows as "05".
            String days = String.format("%02d", time.days);
            String hours = String.format("%02d", time.hours);
            String minutes = String.format("%02d", time.minutes);
            String seconds = String.format("%02d", time.seconds);

            switch (type) {
            case FULL: {
                SpannableString daysSpan = new SpannableString(days);
                SpannableString hoursSpan = new SpannableString(hours);
                SpannableString minutesSpan = new SpannableString(minutes);

                // Only the numbers are bold; the labels that follow are plain.
                daysSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, daysSpan.length(), 0);
                hoursSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, hoursSpan.length(), 0);
                minutesSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, minutesSpan.length(), 0);

                CharSequence daysLabel = context.getString(R.string.days);
                CharSequence hrsLabel = context.getString(R.string.hrs);
                CharSequence minsLabel = context.getString(R.string.mins);

                CharSequence value = TextUtils.concat(daysSpan, " ", daysLabel, " ", hoursSpan, " ", hrsLabel, " ",
                        minutesSpan, " ", minsLabel);
                timeStr = new SpannableString(value);
                break;
            }
            case FULL_SECONDARY: {
                SpannableString daysSpan = new SpannableString(days);
                SpannableString hoursSpan = new SpannableString(hours);
                SpannableString minutesSpan = new SpannableString(minutes);
                SpannableString secSpan = new SpannableString(seconds);

                daysSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, daysSpan.length(), 0);
                hoursSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, hoursSpan.length(), 0);
                minutesSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, minutesSpan.length(), 0);
                secSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, secSpan.length(), 0);

                CharSequence daysLabel = context.getString(R.string.days);
                CharSequence hrsLabel = context.getString(R.string.hrs);
                CharSequence minsLabel = context.getString(R.string.mins);
                CharSequence secLabel = context.getString(R.string.sec);

                CharSequence value = TextUtils.concat(daysSpan, " ", daysLabel, " ", hoursSpan, " ", hrsLabel, " ",
                        minutesSpan, " ", minsLabel, " ", secSpan, " ", secLabel);
                timeStr = new SpannableString(value);
                break;
            }
            // DEFAULT leaves out days, so hours wrap at 24.
            case DEFAULT:
                timeStr = new SpannableString(hours + ":" + minutes + ":" + seconds);
                break;
            case FULL_SECONDARY_SHORT:
                timeStr = new SpannableString(days + ":" + hours + ":" + minutes + ":" + seconds);
                break;
            default:
                break;
            }

            return timeStr;
        }

        /**
         * The quant cannot be less than one second
         * 
         * @param millis
         *            time in milliseconds
         * @return {@link Time} instance
         */
        public static Time valueOf(long millis) {
            Time time = new Time();
            time.millis = millis;
            // Seconds and minutes come from total seconds cast to int; for example, 90061000 ms
            // gives 1 day, 1 hour, 1 minute and 1 second.
            time.seconds = (int) (millis / Time.SECOND) % 60;
            time.minutes = (int) (millis / Time.SECOND) / 60 % 60;
            time.hours = (int) (millis / Time.HOUR) % 24;
            // Days are not wrapped, so the "%02d" fields can grow past two digits; sub-second
            // remainders are dropped.
            time.days = (int) (millis / Time.DAY);
            return time;
        }
    }

    /**
     * Callback for Request to be run on a timer.
     */
    public interface Listener {
        void onTick();
    }

    static class Request<Listener> {
        final long start;
        final long millis;
        final Timer timer;
        final WeakReference<Listener> target;
        Runnable callback;

        Request(Timer timer, long millis, Listener target) {
            // Uptime is the base for all ticks, so wall-clock changes do not move the schedule,
            // but time spent in deep sleep is not counted.
            start = SystemClock.uptimeMillis();
            this.timer = timer;
            this.millis = millis;
            // The listener is held weakly and registered with the timer's queue, so a pending
            // request does not keep an activity alive.
            this.target = new RequestWeakReference<Listener>(this, target, timer.referenceQueue);
        }

        Listener getTarget() {
            return target.get();
        }

        /**
         * All real cancellation happens through dispatchCancel on the dispatcher thread.
         */
        void cancel() {

        }

        static class RequestWeakReference<Listener> extends WeakReference<Listener> {
            final Request request;

            public RequestWeakReference(Request request, Listener referent, ReferenceQueue<? super Listener> q) {
                super(referent, q);
                this.request = request;
            }
        }
    }

    /**
     * Dispatcher -- handles processing of schedule requests on a background thread. Ticks are scheduled relative to
     * the start time of the request, so delays of the queue do not add up over time.
     */
    static class Dispatcher {
        private static final String DISPATCHER_THREAD_NAME = "Dispatcher";

        static final int REQUEST_SUBMIT = 1;
        static final int REQUEST_CANCEL = 2;
        static final int REQUEST_COMPLETE = 3;

        final DispatcherThread dispatcherThread;
        final Handler mainThreadHandler;

        final Handler handler;

        Dispatcher(Handler mainThreadHandler) {
            this.mainThreadHandler = mainThreadHandler;
            this.dispatcherThread = new DispatcherThread();
            dispatcherThread.start();
            // The looper is taken after start(); HandlerThread.getLooper blocks until the thread
            // has prepared it.
            handler = new DispatcherHandler(dispatcherThread.getLooper());
        }

        void dispatchSubmit(Request request) {
            handler.sendMessage(handler.obtainMessage(REQUEST_SUBMIT, request));
        }

        @SuppressWarnings("unchecked")
        void dispatchCancel(Request request) {
            handler.sendMessage(handler.obtainMessage(REQUEST_CANCEL, request));
        }

        void shutdown() {
            dispatcherThread.quit();
        }

        static class DispatcherThread extends HandlerThread {
            DispatcherThread() {
                super("Timer-Dispatcher", Process.THREAD_PRIORITY_BACKGROUND);
            }
        }

        private class DispatcherHandler extends Handler {
            public DispatcherHandler(Looper looper) {
                super(looper);
            }

            @SuppressWarnings({
                    "rawtypes"
            })
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                case REQUEST_SUBMIT: {
                    Request request = (Request) msg.obj;
                    performSubmit(request);
                    break;
                }
                case REQUEST_CANCEL: {
                    Request request = (Request) msg.obj;
                    performCancel(request);
                    break;
                }
                default:
                    throw new AssertionError("Unknown handler message received: " + msg.what);
                }
            }

            @SuppressWarnings("unchecked")
            void performSubmit(final Request request) {
                // A collected listener gets no more ticks, so its request is not scheduled again.
                if (request.getTarget() == null) {
                    return;
                }
                final long start = request.start;
                long currentTime = SystemClock.uptimeMillis();
                // Elapsed time is counted in whole intervals since start, and the next tick is
                // fixed to the end of the current interval, so drift does not add up.
                final long intervalsProcessed = (currentTime - start) / request.millis;

                Runnable callback = request.callback;
                // One Runnable is made per request and reused, so performCancel can remove it with
                // removeCallbacks.
                if (callback == null) {
                    request.callback = callback = new Runnable() {
                        public void run() {
                            performSubmit(request); // schedule to fire again
                        }
                    };
                }

                // For example, 10000 ms after 23 s elapsed schedules the next tick at start plus
                // 30 s, and 500 ms after 1.2 s at start plus 1.5 s.
                final long timeToFire = (intervalsProcessed + 1) * request.millis;
                postAtTime(callback, start + timeToFire);
                // The tick is posted to the main thread right away, so the first onTick arrives
                // immediately after submit.
                mainThreadHandler.sendMessage(mainThreadHandler.obtainMessage(REQUEST_COMPLETE, request));
            }

            void performCancel(final Request request) {
                if (request.callback != null) {
                    handler.removeCallbacks(request.callback);
                }
            }

        }

    }

    final Context context;
    final Dispatcher dispatcher;

    static final Handler HANDLER = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("rawtypes")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Dispatcher.REQUEST_COMPLETE: {
                Request request = (Request) msg.obj;
                Listener listener = (Listener) request.getTarget();
                // The target is weak; if the listener has been collected, getTarget returns null
                // and the tick is dropped.
                if (listener != null) {
                    listener.onTick();
                }
                break;
            }
            default:
                throw new AssertionError("Unknown handler message received: " + msg.what);
            }
        }
    };

    final ReferenceQueue<Object> referenceQueue;
    /**
     * The map keys are weak, so collected listeners drop out; it is used from the calling thread
     * only.
     */
    final Map<Object, Request> targetToRequest = new WeakHashMap<Object, Request>();

    boolean shutdown;

    Timer(Context context, Dispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
        referenceQueue = new ReferenceQueue<Object>();
    }

    private static Timer INSTANCE;

    /**
     * This lazy singleton is not synchronized, so it should be called from one thread, such as the
     * UI thread.
     */
    public static Timer with(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Builder(context).build();
        }
        return INSTANCE;
    }

    @SuppressWarnings({
            "rawtypes"
    })
    void enqueue(Request request) {
        Object target = request.getTarget();
        if (target != null) {
            // Each listener has at most one active request; a new one cancels the old one.
            cancelExistingRequest(target);
            targetToRequest.put(target, request);
        }
    }

    @SuppressWarnings({
            "rawtypes"
    })
    void enqueueAndSubmit(Request request) {
        enqueue(request);
        dispatcher.dispatchSubmit(request);
    }

    public void cancelRequest(Listener target) {
        cancelExistingRequest(target);
    }

    private void cancelExistingRequest(Object target) {
        cancelExistingRequest(targetToRequest.remove(target));
    }

    @SuppressWarnings("unchecked")
    private void cancelExistingRequest(Request existing) {
        if (existing != null) {
            existing.cancel();
            dispatcher.dispatchCancel(existing);
        }
    }

    /** Stops this instance from accepting new requests. */
    public void shutdown() {
        if (!shutdown) {
            dispatcher.shutdown();
            // Clearing INSTANCE lets with() build a new timer with a new dispatcher thread.
            if (this == INSTANCE) {
                INSTANCE = null;
            }
            shutdown = true;
        }
    }

    /**
     * Start an timer request with the specified millis
     * 
     * @param millis
     *            millis between tick callbacks
     * @return Builder instace, use its {@link RequestBuilder#into(Listener)} method to initiate timer
     */
    public RequestBuilder tick(long millis) {
        return new RequestBuilder(this, millis);
    }

    /**
     * Fluent API for building an timer request.
     */
    public static class RequestBuilder {
        private final Timer timer;
        private final long millis;

        public RequestBuilder(Timer timer, long millis) {
            if (timer.shutdown) {
                throw new IllegalStateException("Timer instance already shut down. Cannot submit new requests.");
            }
            this.timer = timer;
            this.millis = millis;
        }

        /** Asynchronously fulfills the request into the specified {@link Listener}. */
        public void into(Listener target) {
            if (target == null) {
                throw new IllegalArgumentException("Listener must not be null.");
            }

            // Any request already running for this listener is cancelled before the new one is
            // submitted.
            timer.cancelRequest(target);

            @SuppressWarnings({
                    "rawtypes", "unchecked"
            })
            Request request = new Request(timer, millis, target);
            timer.enqueueAndSubmit(request);
        }
    }

    static class Builder {
        private final Context context;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Only the application context is kept, so the static INSTANCE does not hold on to an
            // activity.
            this.context = context.getApplicationContext();
        }

        public Timer build() {
            return new Timer(context, new Dispatcher(HANDLER));
        }
    }

    /**
     * Object whose time changes can be watched by {@link Observer}s.
     */
    public interface Observable {
        /** Register a {@link Observer} to be notified when this observable mutates state. */
        public abstract void registerObserver(Observer observer);

        /** Unregister a {@link Observer} to no longer be notified when this observable mutates state. */
        public abstract void unregisterObserver(Observer observer);
    }

    /**
     * A class interested in time changes of an {@link Observable}
     */
    public interface Observer {
        /**
         * Invoked when the time has changed
         * 
         * @param millisWaiting
         *            time in milliseconds
         * */
        public void onTimeChanged(long millisWaiting);
    }
}
