package in.redbus.networkmodule.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationUtil {

    /**
     * Returns a new mutable ArrayList holding the items.
     */
    @SafeVarargs
    public static <T> List<T> convertArrayToArrayList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * JSONObject and JSONArray are built by org.json; any other class is read by Gson, through
     * type when it is given.
     */
    public static <T> T stringToJsonModelConverter(String json, Class<T> modelClass, Type type) throws JSONException {
        if (modelClass == JSONObject.class) return modelClass.cast(new JSONObject(json));
        if (modelClass == JSONArray.class) return modelClass.cast(new JSONArray(json));
        return type != null ? new Gson().fromJson(json, type) : new Gson().fromJson(json, modelClass);
    }
}
