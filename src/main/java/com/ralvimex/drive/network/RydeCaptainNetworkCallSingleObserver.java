package com.ralvimex.drive.network;

import com.ralvimex.drive.network.NetworkError.ErrorParser;
import com.ralvimex.drive.network.NetworkError.NetworkErrorType;

import in.redbus.networkmodule.BaseDTO;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * This class handles the success/error case of {@link BaseDTO} from network call.
 *
 * @param <T> it's the type of response expected from network call and it will
 *            received with success case.
 */
public abstract class RydeCaptainNetworkCallSingleObserver<T> extends DisposableSingleObserver<BaseDTO<T>> {

    @Override
    public void onSuccess(final BaseDTO<T> res) {
        // A 2xx response with a parsed body goes to onCallSuccess with the typed value.
        boolean isSuccess = (200 <= res.httpStatusCode && res.httpStatusCode < 300);
        if (isSuccess && res.getResponse() != null) {
            onCallSuccess(res.getResponse());
        } else {
            // Any other status below 400 passes the raw string as T. The cast is unchecked, so
            // when T is not String the subscriber's cast fails, and that is a network error.
            if (res.httpStatusCode < 400) {
                try {
                    onCallSuccess((T) res.responseasString);
                } catch (ClassCastException e) {
                    onNetworkError(ErrorParser.getErrorType(res));
                }
            } else {
                NetworkErrorType errorType = ErrorParser.getErrorType(res);
                onNetworkError(errorType);
            }
        }
    }

    @Override
    public void onError(final Throwable throwable) {
        NetworkErrorType errorType = ErrorParser.getErrorType(throwable);

        // NO_INTERNET has its own hook. Every other error type goes to onNetworkError.
        if (errorType == NetworkErrorType.NO_INTERNET) {
            onNoInternet();
        } else {
            onNetworkError(errorType);
        }
    }

    abstract public void onCallSuccess(final T res);

    abstract public void onNetworkError(final NetworkErrorType error);

    abstract public void onNoInternet();

}
