package com.ralvimex.drive.network;

import in.redbus.networkmodule.BaseDTO;
import in.redbus.networkmodule.HttpRequestFactory;
import in.redbus.networkmodule.RequestPOJO;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class RbNetworkRxAdapter {

    /**
     * This method convert redbus network library call back api to reactive single type
     *
     * @param requestPOJO redbus request object
     * @param <T>         type of response in success response object
     * @return single object of BaseDTO, Error or success both returned BaseDTO object
     */
    public static <T> Single<BaseDTO<T>> getResponseAsSingle(final RequestPOJO<T> requestPOJO) {
        // Each subscription issues a new request and emits exactly once.
        return Single.create(new SingleOnSubscribe<BaseDTO<T>>() {
            @Override
            public void subscribe(final SingleEmitter<BaseDTO<T>> emitter) throws Exception {
                HttpRequestFactory.request(requestPOJO, baseDTO -> {
                    // The callback may arrive after disposal, in which case nothing is emitted. A
                    // non-null error always goes to onError.
                    if (emitter != null && !emitter.isDisposed()) {
                        if (baseDTO.error == null)
                            emitter.onSuccess(baseDTO);
                        else
                            emitter.onError(baseDTO.error);
                    }
                });
            }
        });
    }
}
