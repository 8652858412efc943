/*
 * Base fragment that sends REST requests through DSServiceHelper and can load a local Cursor
 * through a LoaderManager loader. Each request's doRequest returns an id, which is kept in a map
 * until a "REQUEST_RESULT" broadcast carrying that id arrives; the result then goes to the
 * request's own callback. Receivers are registered in onResume and removed in onPause, and onPause
 * also forgets every tracked request. When a subclass supplies a ResourceLoaderBase, the first
 * load comes from the cursor, and the network request is sent only if that first cursor is empty.
 */
package com.ls.dailysteals.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.network.NetworkManager;
import com.ls.dailysteals.core.rest.RestStatusCode;
import com.ls.dailysteals.core.service.DSServiceHelper;
import com.ls.dailysteals.util.Logger;
import com.ls.dailysteals.util.observable.INotifyPropertyChanged;

import java.util.HashMap;

public abstract class RestfulFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected RestfulFragment() {

    }

    /**
     * Subclass hook for the default request. It is sent on resume, on pull-to-refresh, and when
     * the first cursor load is empty; returning null turns all of these into no-ops.
     */
    protected RestfulRequest getBaseResourceRequest() {
        return null;
    }

    /**
     * Subclass hook. A non-null handler makes onResume load the local cursor first, instead of
     * sending the base request straight away.
     */
    protected ResourceLoaderBase getResourceLoader() {
        return null;
    }

    /**
     * True while the service helper still reports any tracked request id as pending; onResume uses
     * this to set the refresh indicator.
     */
    private boolean isRequestPending() {
        for (Long requestId : requests.keySet()) {
            if (serviceHelper.isRequestPending(requestId)) {
                return true;
            }
        }
        return false;
    }

    private boolean fireBaseRequest() {
        RestfulRequest base = getBaseResourceRequest();
        if (base != null) fireRequest(base);
        // The boolean tells onLoadFinished whether a request actually went out, so it can skip
        // showing the empty cursor.
        return base != null;
    }

    protected void fireRequest(RestfulRequest request) {
        onRequest(request);
    }

    private void onRequest(RestfulRequest request) {
        // The same request object already in the map is not sent twice. It is stored under the id
        // that doRequest returns, and the result broadcast carries that id back.
        if (!requests.containsValue(request)) {
            uiEngine.onEvent(request.eventType(), getView(), request.getLabel(), true);
            long id = request.doRequest();
            requests.put(id, request);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment is being recreated, so the first forceResourceLoad
        // restarts the surviving loader instead of reusing its old result.
        if (savedInstanceState != null) state = State.REINITIALIZING;
        requests = new HashMap<Long, RestfulRequest>();
        resourceHandler = getResourceLoader();
    }

    @Override
    public void onResume() {
        super.onResume();

        serviceHelper = DSServiceHelper.getInstance();

        registerReceivers();

        // With nothing tracked, the loader path takes over when a handler exists; otherwise the
        // base request is sent at once.
        if (requests.isEmpty()) {
            if (!forceResourceLoad()) fireBaseRequest();
        } else {
            if (isRequestPending()) {
                uiEngine.setRefreshing(true);
            } else {
                uiEngine.setRefreshing(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceivers();

        // Each outstanding request gets its event closed with flag false before the map is
        // cleared. A result that arrives afterwards matches nothing, because the receiver is gone.
        for (Long requestId : requests.keySet()) {
            RestfulRequest restfulRequest = requests.get(requestId);
            uiEngine.onEvent(restfulRequest.eventType(), getView(), null, false);
        }
        requests.clear();
        uiEngine.setRefreshing(false);
    }

    private void registerReceivers() {
        registerConnectivityReceiver();
        registerRequestReceiver();
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new ConnectivityReceiver();
        NetworkManager.getInstance().registerPropertyChangedListener(connectivityReceiver, 1);
    }

    private void registerRequestReceiver() {
        IntentFilter filter = new IntentFilter("REQUEST_RESULT");
        requestReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are ignored while the fragment is detached, since the callbacks below
                // use getView and string resources.
                if (isRemoving() || !isAdded()) return;

                // A missing id defaults to 0, which matches no stored id and is only logged.
                long resultRequestId = intent.getLongExtra("EXTRA_REQUEST_ID", 0);

                if (requests.containsKey(resultRequestId)) {
                    RestfulRequest request = requests.get(resultRequestId);
                    // The entry is removed before the callback runs, so the callback can fire the
                    // same request object again without the containsValue check blocking it.
                    requests.remove(resultRequestId);

                    // A missing code defaults to -1, which handleCallback treats as an error.
                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", RestStatusCode.ERROR);
                    String resultMessage = intent.getStringExtra("EXTRA_RESULT_MESSAGE");
                    if (resultMessage == null) resultMessage = "";

                    // Reloads the cursor so that data the service has just stored becomes visible.
                    forceResourceLoad();

                    uiEngine.onEvent(request.eventType(), getView(), null, false);
                    request.handleCallback(resultCode, resultMessage);
                } else {
                    Logger.debug(TAG, "Result is NOT for our request ID: " + resultRequestId);
                }
            }
        };
        getActivity().registerReceiver(requestReceiver, filter);
    }

    private void unregisterReceivers() {
        unregisterRequestReceiver();
        unregisterConnectivityReceiver();
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            try {
                NetworkManager.getInstance().unregisterPropertyChangedListener(connectivityReceiver);
            } catch (IllegalArgumentException e) { /* ignoring */ }
        }
    }

    private void unregisterRequestReceiver() {
        if (requestReceiver != null) {
            try {
                getActivity().unregisterReceiver(requestReceiver);
            } catch (IllegalArgumentException e) { /* ignoring */ }
        }
    }

    /**
     * If no loader exists yet, it is created and the load is marked as first. A recreated fragment
     * restarts its loader once and then returns to PENDING; otherwise the existing loader is
     * forced to reload. Returns whether a handler exists.
     */
    private boolean forceResourceLoad() {
        if (resourceHandler != null) {
            Loader<Cursor> loader = getLoaderManager().getLoader(RESOURCE_LOADER_ID);
            // onLoadFinished reads this flag to decide whether an empty result should trigger the
            // base request.
            resourceHandler.firstLoad = loader == null;
            if (resourceHandler.firstLoad) {
                getLoaderManager().initLoader(RESOURCE_LOADER_ID, null, this);
            } else {
                if (state == State.REINITIALIZING) {
                    getLoaderManager().restartLoader(RESOURCE_LOADER_ID, null, this);
                    state = State.PENDING;
                } else {
                    loader.forceLoad();
                }
            }
        }
        return resourceHandler != null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        return resourceHandler.onCreateLoader(loaderId, bundle);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A result delivered while detached, or a null cursor, is dropped.
        if (getActivity() == null || cursor == null) {
            return;
        }

        uiEngine.setRefreshing(false);
        switch (cursorLoader.getId()) {
            case RESOURCE_LOADER_ID:
                boolean isEmpty;
                boolean firedRequest = false;

                // Example: the first load returns 0 rows, so the base request is fired and the
                // empty cursor is not handed to the handler. A later reload with 0 rows is handed
                // over as usual.
                if (resourceHandler.isFirstLoad()) {
                    isEmpty = cursor.getCount() == 0;
                    if (isEmpty) {
                        firedRequest = fireBaseRequest();
                    }
                }

                if (!firedRequest) {
                    resourceHandler.onLoadFinishedImpl(cursorLoader, cursor);
                }

                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        resourceHandler.onLoaderReset(cursorLoader);
        uiEngine.setRefreshing(false);
    }

    @Override
    public void onRefreshStarted(View view) {
        fireBaseRequest();
    }

    private boolean isOnline() {
        // Every state except OFFLINE counts as online, REINITIALIZING included.
        return state != State.OFFLINE;
    }

    private boolean isReinitializing() {
        return state == State.REINITIALIZING;
    }

    /**
     * Int constants for the state field.
     */
    private final class State {
        private static final int PENDING = 1, OFFLINE = 2, REINITIALIZING = 3;
    }

    protected final int RESOURCE_LOADER_ID = 977007015;
    private static final String TAG = RestfulFragment.class.getSimpleName();
    private HashMap<Long, RestfulRequest> requests;
    private BroadcastReceiver requestReceiver;
    private ConnectivityReceiver connectivityReceiver;
    protected DSServiceHelper serviceHelper;
    private ResourceLoaderBase resourceHandler;
    /**
     * Starts as PENDING. onCreate sets it to REINITIALIZING, forceResourceLoad resets it, and
     * ConnectivityReceiver sets OFFLINE, and PENDING again once the network is back.
     */
    private int state = State.PENDING;

    private class ConnectivityReceiver implements INotifyPropertyChanged.IProperyChangedListener<NetworkInfo> {

        @Override
        public void onPropertyChanged(NetworkInfo obj, int property) {
            switch (property) {
                // Property 1 is the one this listener was registered for in
                // registerConnectivityReceiver.
                case 1:
                    boolean isOnline = NetworkManager.isOnline();
                    if (!isOnline) {
                        state = State.OFFLINE;
                    } else if (state == State.OFFLINE) {
                        state = State.PENDING;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public abstract class RestfulRequest {

        protected String getLabel() {
            return null;
        }

        /**
         * Codes of 0 and above count as success. Example: 0 calls handleSuccess, while -1 (also
         * the missing-code default) calls handleError.
         */
        protected void handleCallback(int resultCode, String resultMessage) {
            if (resultCode > -1) {
                handleSuccess(resultCode, resultMessage);
            } else {
                handleError(resultCode, resultMessage);
            }
        }

        protected void handleSuccess(int resultCode, String resultMessage) {
        }

        protected void handleError(int resultCode, String resultMessage) {
            switch (resultCode) {
                // -4 appends the server message to the toast. -2 shows a toast only when the state
                // is not OFFLINE, and any other code shows the generic error.
                case RestStatusCode.INVALID_DATA:
                    showToast(getString(R.string.status_error_invalid_data) + ": " + resultMessage);
                    break;
                case RestStatusCode.SERVER_COMMUNITATION_ERROR:
                    if (isOnline()) {
                        showToast(getString(R.string.status_error_occurred));
                    }
                    break;
                default:
                    showToast(getString(R.string.status_error_occurred));
                    break;
            }
        }

        public int eventType() {
            return 0;
        }

        public abstract long doRequest();
    }

    public abstract class ResourceLoaderBase implements LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * Set by the outer forceResourceLoad, which can reach this private field because it is an
         * inner class.
         */
        private boolean firstLoad;

        private final boolean isFirstLoad() {
            return firstLoad;
        }

        /**
         * Final, so loader results always go through onLoadFinishedImpl. The outer fragment, which
         * is the registered callback, also calls onLoadFinishedImpl directly.
         */
        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onLoadFinishedImpl(loader, data);
        }

        public abstract boolean onLoadFinishedImpl(Loader<Cursor> loader, Cursor data);
    }
}
