/*
 * Carries a login request to the Soma app and its answer back, each flattened into a Parcel so it
 * can ride in an intent. Request holds only the application id. Result holds the outcome code, the
 * token, an error message, the originating request and the API host. getLoginRequestCode gives the
 * code under which the login activity is started and its result is later matched.
 */
package com.braranor.somasdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.braranor.somasdk.AccessToken;
import com.braranor.somasdk.internal.CallbackManagerImpl;

/**
 * The login request an app sends to the Soma app, and the result the Soma app sends back. Both
 * travel as parcelable intent extras ("com.soma.Login:Request" and "com.soma.Login:Result").
 */
public class LoginClient {

    /**
     * Adds Login's own offset of 0 to SomaSdk's offset, so with an offset of 100 the login request
     * code is 100.
     */
    public static int getLoginRequestCode() {
        return CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    public static class Request implements Parcelable {
        private final String applicationId;

        Request(String applicationId) {
            this.applicationId = applicationId;
        }

        Request(Parcel parcel) {
            // Reads back the single string that writeToParcel writes.
            this.applicationId = parcel.readString();
        }

        public String getApplicationId() {
            return applicationId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(applicationId);
        }

        /**
         * Android rebuilds a Request from a parcel through this field, which is why it must be
         * public, static and named CREATOR.
         */
        public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            public Request[] newArray(int size) {
                return new Request[size];
            }
        };
    }

    public static class Result implements Parcelable {
        public enum Code {
            SUCCESS,
            CANCEL,
            ERROR
        }

        final Request request;
        final Code code;
        final AccessToken token;
        final String errorMessage;
        /** The API base the app's later requests go to. */
        final String host;

        Result(Request request, Code code, AccessToken token, String errorMessage, String host) {
            this.request = request;
            this.code = code;
            this.token = token;
            this.errorMessage = errorMessage;
            this.host = host;
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them: code name, token,
         * error message, request, host; swapping any two misreads every field after them.
         */
        Result(Parcel parcel) {
            // The code travels by name, so valueOf throws IllegalArgumentException for a name this
            // enum lacks, and NullPointerException if the name read is null.
            this.code = Code.valueOf(parcel.readString());
            // Each nested parcelable is read with its own class's loader so that its CREATOR can
            // be found.
            this.token = parcel.readParcelable(AccessToken.class.getClassLoader());
            this.errorMessage = parcel.readString();
            this.request = parcel.readParcelable(Request.class.getClassLoader());
            this.host = parcel.readString();
        }

        public static Result createTokenResult(Request request, AccessToken token, String host) {
            // A success result carries no error message.
            return new Result(request, Code.SUCCESS, token, null, host);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Writing code.name() needs a non-null code; a Result built with a null code throws
            // here.
            out.writeString(code.name());
            out.writeParcelable(token, flags);
            out.writeString(errorMessage);
            out.writeParcelable(request, flags);
            out.writeString(host);
        }

        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            public Result createFromParcel(Parcel in) {
                return new Result(in);
            }

            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
    }
}
