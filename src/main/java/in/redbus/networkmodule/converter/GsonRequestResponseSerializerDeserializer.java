/*
 * Converts a response string into the caller's model type, but only for a JSON content type and a
 * non-void target. JSONObject and JSONArray targets are built with org.json. Any other class goes
 * through Gson, which uses the generic Type when one is given.
 */
package in.redbus.networkmodule.converter;

import com.google.gson.Gson;

import in.redbus.networkmodule.RequestResponseConverter;

import java.lang.reflect.Type;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GsonRequestResponseSerializerDeserializer implements RequestResponseConverter {

    private final static Charset CHARSET = Charset.forName("UTF-8");

    @Override
    public <E> E handleResponse(String contentType, String responseAsString, Class<E> responseModelClass, final Type type)
            throws Exception {
        if (contentType == null) return null;
        // The equality check ignores case, but the contains check does not, so a header passes
        // when it is a substring of the lowercased literal. For example, "application/json"
        // passes, while "application/json;charset=utf-8" (no space) and "Application/json" both
        // return null.
        if (!"application/json; charset=UTF-8".toLowerCase().equalsIgnoreCase(contentType)
                && !"application/json; charset=UTF-8".toLowerCase().contains(contentType)) {
            return null;
        }
        // A void or Void target means no body is expected, so nothing is parsed.
        if (!shouldParseData(responseModelClass)) return null;
        // A null here means the target is not an org.json type. Malformed JSON throws a
        // JSONException out of this method instead of reaching Gson.
        E parseResponse = parseStringToJSON(responseAsString, responseModelClass);
        if (parseResponse != null) return parseResponse;
        final Gson gson = new Gson();
        // The Type takes precedence so that generic targets such as lists keep their element type,
        // which the raw Class would lose.
        return type != null ? gson.fromJson(responseAsString, type) : gson.fromJson(responseAsString, responseModelClass);
    }

    private boolean shouldParseData(Class<?> responseHandler) {
        return responseHandler != void.class && responseHandler != Void.class;
    }

    /**
     * Parses the response string to a JSONObject or JSONArray when that is the requested type.
     *
     * @param responseAsString : Json string
     * @return json object, or null for any other requested type.
     */
    @SuppressWarnings("unchecked")
    private <ParseObjectT> ParseObjectT parseStringToJSON(String responseAsString, Class<ParseObjectT> responseBodyModelClass)
            throws JSONException {
        if (responseBodyModelClass == JSONObject.class) {
            return (ParseObjectT) new JSONObject(responseAsString);
        }
        if (responseBodyModelClass == JSONArray.class) {
            return (ParseObjectT) new JSONArray(responseAsString);
        }
        return null;
    }

}
