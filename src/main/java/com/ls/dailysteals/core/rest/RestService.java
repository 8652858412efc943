package com.ls.dailysteals.core.rest;

import android.app.IntentService;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Base of the service that runs REST requests one intent at a time on its worker thread.
 */
public abstract class RestService extends IntentService {

    public RestService(String name) {
        super(name);
    }

    /**
     * Told the result of a request once its content has been stored.
     */
    public interface Callback {
        void handle(RestMethodResult result);
    }

    /**
     * Named string parameters of a request, carried in the service intent.
     */
    public static class RequestParams implements Parcelable {

        private final HashMap<String, String> params;

        public RequestParams() {
            params = new HashMap<String, String>();
        }

        private RequestParams(Parcel in) {
            params = new HashMap<String, String>();
            in.readMap(params, String.class.getClassLoader());
        }

        public void put(String key, String value) {
            params.put(key, value);
        }

        public String get(String key) {
            return params.get(key);
        }

        /**
         * The backing map itself, so changes made to it are changes of these params.
         */
        public HashMap<String, String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            return params.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeMap(params);
        }

        public static final Creator<RequestParams> CREATOR = new Creator<RequestParams>() {
            @Override
            public RequestParams createFromParcel(Parcel in) {
                return new RequestParams(in);
            }

            @Override
            public RequestParams[] newArray(int size) {
                return new RequestParams[size];
            }
        };
    }
}
