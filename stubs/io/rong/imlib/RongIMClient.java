// Stand-in for RongCloud IMLib 5's RongIMClient: the callback, listener and code types the app uses.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus code);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /**
         * left: messages still to come in this batch; the two flags are always false here.
         */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public interface ConnectionStatusListener {
        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED("Connect success."),
            UNCONNECTED("Disconnected."),
            TOKEN_INCORRECT("Token incorrect.");

            private final String mMessage;

            ConnectionStatus(String message) {
                mMessage = message;
            }

            public String getMessage() {
                return mMessage;
            }
        }
    }

    public enum ConnectionErrorCode {
        /** The server knows no user for the token. */
        RC_CONN_TOKEN_EXPIRE,
        /** No server set, or it could not be reached. */
        RC_CONNECT_TIMEOUT
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum ErrorCode {
        /** A message could not be sent: no server set, not connected, or no answer. */
        RC_NET_UNAVAILABLE
    }
}
