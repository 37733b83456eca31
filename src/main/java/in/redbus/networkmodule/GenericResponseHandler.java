package in.redbus.networkmodule;

import in.redbus.networkmodule.config.ConfigProvider;
import in.redbus.networkmodule.mapper.ResponseMapper;
import in.redbus.networkmodule.mrilogging.LogDataProcessor;
import in.redbus.networkmodule.threadpool.AppExecutors;
import in.redbus.networkmodule.utils.ResponseHandlerUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A handler to dispatch all the success or error response back to {@link OnResponseListener} as well as handle the retry logic for retryable calls in case of specific failure.
 */
public class GenericResponseHandler<T> implements Callback {

    /**
     * implementation instance of retryHandler
     */
    private final RetryHandler<T> retryHandler;

    /**
     * input pojo instance which to be used for the response tracing and cache.
     */
    private final RequestPOJO<T> requestpojo;

    /**
     * instance of mapper who is used for converting the response to caller data type.
     */
    private final ResponseMapper responseMapper;

    /**
     * implementation instance of responseHandler
     */
    private final OnResponseListener<T> responseHandler;

    /**
     * @param requestPOJO     input pojo instance which to be used for the response tracing and cache.
     * @param responseHandler implementation instance of responseHandler
     * @param retryHandler    implementation instance of retryHandler ( don't pass it null).
     */

    public GenericResponseHandler(RequestPOJO<T> requestPOJO, OnResponseListener<T> responseHandler, RetryHandler<T> retryHandler, ResponseMapper mapper) {
        this.retryHandler = retryHandler;
        this.requestpojo = requestPOJO;
        this.responseHandler = responseHandler;
        this.responseMapper = mapper;
    }

    /**
     * method to dispatch the success response to caller.
     *
     * @param call     retrofit call object used for the network api
     * @param response retrofit response object comes from network api
     */

    @Override
    public void onResponse(Call call, Response response) {

        // A cancelled call is dropped silently, and the listener gets no callback.
        if (call.isCanceled())
            return;

        // The mapper receives the response before the dispatch task reads it on the network IO
        // executor.
        responseMapper.setResponseCallback(response);

        dispatchResponseToCaller(responseMapper, requestpojo, responseHandler);

        // Dispatch is asynchronous, so caching and logging here may run before the listener is
        // called.
        ResponseHandlerUtil.cacheResponseInDisk(response, requestpojo);

        ResponseHandlerUtil.printLogState(call, response);
    }

    /**
     * Formatting and posting run on the network IO executor. An exception during formatting
     * reaches the listener as an error instead of a success.
     */
    private void dispatchResponseToCaller(ResponseMapper responseMapper, RequestPOJO<T> requestpojo, OnResponseListener<T> responseHandler) {
        AppExecutors.get().networkIO().execute(() -> {
            try {
                ResponseHandlerUtil.postSuccessOnRequestedThread(requestpojo, ResponseHandlerUtil.formatSuccessResponseData(responseMapper, requestpojo), responseHandler);

            } catch (Exception e) {
                e.printStackTrace();
                ResponseHandlerUtil.postErrorOnRequestedThread(responseHandler, requestpojo, e);
            }
        });

    }

    /**
     * method to dispatch the error response to caller.
     *
     * @param call retrofit call object used for the network api
     * @param t    error object comes from network api
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        if (call.isCanceled())
            return;

        // A retry happens only when the policy accepts the error and retryCount is above zero.
        // Otherwise the error goes straight to the listener.
        if (NetworkRetryPolicy.isRetryApplicableForThisError(t) && requestpojo.retryCount > 0) {
            postForRetry(requestpojo, retryHandler);
        } else {
            ResponseHandlerUtil.postErrorOnRequestedThread(responseHandler, requestpojo, t);
            ResponseHandlerUtil.printLogState(call, t);

        }
        // The network log is parsed for every failure that was not cancelled, whether it is
        // retried or not.
        if (ConfigProvider.INSTANCE.getLogConfig().isLoggingEnable())
            LogDataProcessor.INSTANCE.parseNetworkLog(call.request());
    }

    /**
     * Method to retry and attempt if the error call is eligible to retry the api call.
     *
     * @param requestpojo  input pojo instance which to be used for the response tracing and cache.
     * @param retryhandler implementation instance of retryHandler ( don't pass it null).
     */
    private void postForRetry(RequestPOJO requestpojo, RetryHandler<T> retryhandler) {
        try {
            // The decrement changes the shared request. For example, if MAX_RETRY_AVAILABLE is 3
            // and retryCount is 3, the first retry is step 1. With a step size of 2 the delay is
            // 2; the next retry is step 2, with a delay of 4.
            int remainingRetryCount = requestpojo.retryCount;

            if (remainingRetryCount > 0) {
                requestpojo.retryCount = --remainingRetryCount;

                int stepNo = RequestPOJO.MAX_RETRY_AVAILABLE - remainingRetryCount;

                long delay = (long) (stepNo * requestpojo.getRetryStepSize());

                // When the delay is zero or below, the retry is scheduled without a delay.
                if (delay > 0)
                    AppExecutors.get().schedularThread().schedule(() -> retryhandler.handleRetry(requestpojo), delay, requestpojo.getRetryTimeUnit());
                else
                    AppExecutors.get().schedularThread().schedule(() -> retryhandler.handleRetry(requestpojo), 0, requestpojo.getRetryTimeUnit());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler receives the request after its retryCount has already been decremented.
     */
    public interface RetryHandler<T> {
        void handleRetry(RequestPOJO<T> cloneRequestpojo);
    }

}
