package galmerex.com.mixtapes.network;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The headers every backend request of SyncMixtapesService carries; RequestStack adds them.
 */
public class ApiSession {

    private static final Map<String, String> headers = new ConcurrentHashMap<>();

    /** Called before each request: the backend is asked for JSON. */
    public static void prepare() {
        headers.put("Accept", "application/json");
    }

    static Map<String, String> getHeaders() {
        return new HashMap<>(headers);
    }
}
