/*
 * Builds one shared Retrofit ApiService on first use, with a Gson that reads list responses in
 * either shape the backend sends. init stores the base URL from the string resource, and the first
 * getService call builds the service with it; later calls return that same instance, so a URL set
 * by init after the first getService has no effect. Every List-typed value, whether a whole
 * response or a field, passes through ResourceListAdapterFactory, which takes a bare JSON array or
 * an object carrying the array under "resource".
 */
package galmerex.com.mixtapes.network;

import android.content.Context;

import com.GalmeRex.Mixtapes.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit client of the screens. init must run before the first getService (BaseActivity
 * calls it), as the base URL is the string resource api_base_url.
 */
public class ApiClient {

    /**
     * Null until init runs; getService called before init hands null to Retrofit's baseUrl, which
     * Retrofit rejects.
     */
    private static String baseUrl;
    private static ApiService service;

    public static void init(Context context) {
        baseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * Synchronized so two threads calling at once can't each build a service.
     */
    public static synchronized ApiService getService() {
        if (service == null) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new ResourceListAdapterFactory())
                    .create();
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }

    /**
     * Reads a List from a bare array or from the backend's {"resource":[...]} wrapper.
     */
    private static class ResourceListAdapterFactory implements TypeAdapterFactory {
        @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for every other type lets Gson use its usual adapter for it.
            if (type.getRawType() != List.class) return null;
            // getDelegateAdapter skips this factory, so the delegate is Gson's normal list
            // adapter; asking gson.getAdapter here would return this adapter again.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override public T read(JsonReader in) throws IOException {
                    // Example: [a,b] goes straight to the delegate; {"resource":[a,b],"meta":{}}
                    // reads the list under "resource" and skips "meta".
                    if (in.peek() != JsonToken.BEGIN_OBJECT) return delegate.read(in);
                    T list = null;
                    in.beginObject();
                    while (in.hasNext()) {
                        if (in.nextName().equals("resource")) list = delegate.read(in);
                        else in.skipValue();
                    }
                    in.endObject();
                    // An object with no "resource" key gives null, not an empty list.
                    return list;
                }
            };
        }
    }
}
