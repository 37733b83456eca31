/*
 * Builds and caches Retrofit-backed GenericNetworkInterface instances, one per client tag.
 * createNewGenericInterfaceInstance looks up the tag in a weak map. On a miss, or when the stored
 * properties differ, newGenericNetworkInterfaceProvider assembles the interceptor list, builds an
 * OkHttpClient with timeouts, pins and interceptors, wraps it in Retrofit and stores the result
 * under the tag. The process-wide instance comes from getInstance, and the public lookup is
 * synchronized so the shared map is not read and replaced at the same time.
 */
package in.redbus.networkmodule;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

import in.redbus.networkmodule.config.ConfigProvider;
import in.redbus.networkmodule.mrilogging.LoggerUtil;
import in.redbus.networkmodule.utils.ApplicationUtil;
import in.redbus.networkmodule.utils.GzipResponseInterceptor;
import in.redbus.networkmodule.utils.NetworkUtility;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkServiceInstanceProvider {
    private static NetworkServiceInstanceProvider sInstance;
    /**
     * Maps a client tag to the interface built for it and the properties used. WeakHashMap holds
     * keys weakly, so an entry can disappear and is then rebuilt on the next request.
     */
    private final Map<String, ClientMetadata> map;

    private NetworkServiceInstanceProvider() {
        //prevent direct instantiation
        map = new WeakHashMap<>();
    }

    /**
     * Lazy singleton: a check, a lock on the class, then a second check, so only the first caller
     * creates the instance.
     */
    public static NetworkServiceInstanceProvider getInstance() {
        if (sInstance == null) {
            synchronized (NetworkServiceInstanceProvider.class) {
                if (sInstance == null) {
                    sInstance = new NetworkServiceInstanceProvider();
                }
            }

        }
        return sInstance;
    }


    private OkHttpClient getClient(List<Interceptor> interceptorList, NetworkClientPropertyBuilder client_property) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        if (client_property != null) {
            // Timeouts are taken as seconds; the read and write getters return long, widened from
            // the int fields.
            client.connectTimeout(client_property.getNetworktimeoutInSec(), TimeUnit.SECONDS).
                    readTimeout(client_property.getReadtimeOutInsec(), TimeUnit.SECONDS).
                    writeTimeout(client_property.getWriteTimeOutinSec(), TimeUnit.SECONDS);
        }
        if (client_property.certificatePinMap != null) {
            client.certificatePinner(getCertificatePinner(client_property.certificatePinMap));
        }
        if (interceptorList != null) {
            // Added as application interceptors, in list order.
            for (Interceptor interceptor : interceptorList) {
                client.interceptors().add(interceptor);
            }
        }

        return client.build();
    }

    private List<Interceptor> getInterceptorList(Interceptor... interceptors) {
        return ApplicationUtil.convertArrayToArrayList(interceptors);
    }

    private Retrofit getNewRetrofitInstance(RequestPOJO requestPojo, NetworkClientPropertyBuilder client_property) {
        // Starts from an empty list built by ApplicationUtil. It is added to below, so it must be
        // mutable. The order is Chucker, then logging, then gzip.
        List<Interceptor> interceptors = getInterceptorList();
        // Chucker is added only when debug is on and the manager has an application context to
        // give it.
        if (ConfigProvider.INSTANCE.getNetworkConfig().isDebug() && ((NetworkManagerImpl) NetworkManagerImpl.Companion.getInstance()).provideApplicationContext() != null)
            interceptors.add(new ChuckerInterceptor(((NetworkManagerImpl) NetworkManagerImpl.Companion.getInstance()).provideApplicationContext()));
        if (ConfigProvider.INSTANCE.getLogConfig().isLoggingEnable()) {
            LoggerUtil.INSTANCE.addLoggingInterceptor(LoggerUtil.INSTANCE.isZipRequire(requestPojo), interceptors);
        }
        if (NetworkUtility.isZipRequest(requestPojo)) interceptors.add(new GzipResponseInterceptor());

        OkHttpClient okHttpClient = getClient(interceptors, client_property);
        // The scalars converter is registered before Gson. Retrofit asks factories in order, so
        // String and primitive bodies go to scalars and other types fall through to Gson.
        final Retrofit retrofit = new Retrofit.Builder().
                baseUrl(client_property.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;

    }


    public synchronized GenericNetworkInterface createNewGenericInterfaceInstance(RequestPOJO requestPojo, NetworkClientPropertyBuilder client_property) {
        if (client_property == null) {
            return null;
        }
        // Example: a second call with the same tag, base URL and timeouts returns the stored
        // interface without building a client; changing only the read timeout rebuilds the client
        // and overwrites the entry.
        ClientMetadata client_metadata = map.get(client_property.uniqueClientTag);
        if (client_metadata == null)
            return newGenericNetworkInterfaceProvider(requestPojo, client_property);

        if (client_metadata.arePropertiesSame(client_property)) {
            return client_metadata.networkInterface;
        } else {
            //create new and replace old, it is double check
            return newGenericNetworkInterfaceProvider(requestPojo, client_property);

        }
    }

    private GenericNetworkInterface newGenericNetworkInterfaceProvider(RequestPOJO requestPojo, NetworkClientPropertyBuilder client_property) {
        GenericNetworkInterface networkInterface = this.getNewRetrofitInstance(requestPojo, client_property).create(GenericNetworkInterface.class);
        ClientMetadata metadata = new ClientMetadata(networkInterface, client_property);
        // Overwrites any entry with the same tag, so the newest properties are the ones later
        // lookups compare against.
        map.put(client_property.uniqueClientTag, metadata);
        return networkInterface;
    }

    private CertificatePinner getCertificatePinner(Map<String, String[]> patternPinsMap) {

        CertificatePinner.Builder certificateBuilder = new CertificatePinner.Builder();
        // Each host pattern is added with all of its pins.
        for (String pt : patternPinsMap.keySet()) {
            certificateBuilder.add(pt, patternPinsMap.get(pt));

        }

        return certificateBuilder.build();
    }

    private
    class ClientMetadata {
        final NetworkClientPropertyBuilder clientProperty;
        final GenericNetworkInterface networkInterface;

        ClientMetadata(GenericNetworkInterface networkInterfaceMetadata, NetworkClientPropertyBuilder clientProperty) {
            this.clientProperty = clientProperty;
            this.networkInterface = networkInterfaceMetadata;

        }

        boolean arePropertiesSame(NetworkClientPropertyBuilder newclientProperty) {
            // Equal only if the base URL matches ignoring case and all three timeouts match
            // exactly.
            boolean baseurlSame = newclientProperty.baseUrl.equalsIgnoreCase(clientProperty.baseUrl);
            boolean networkTimeOutSame = newclientProperty.getNetworktimeoutInSec() == clientProperty.getNetworktimeoutInSec();
            boolean readtimeOutSame = newclientProperty.getReadtimeOutInsec() == clientProperty.getReadtimeOutInsec();
            boolean writeTimeOutinSame = newclientProperty.getWriteTimeOutinSec() == clientProperty.getWriteTimeOutinSec();
            return baseurlSame && networkTimeOutSame && readtimeOutSame && writeTimeOutinSame;
        }
    }

}
