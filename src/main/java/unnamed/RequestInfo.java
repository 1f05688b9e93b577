package unnamed;

import org.json.JSONObject;

/**
 * Information about a request, backed by client-side settings.
 */
public class RequestInfo {
    // The client-side settings this request info reads from.
    public final ClientSettings settings;

    /**
     * Construct a request info instance with the given client-side settings.
     *
     * @param settings the client-side settings.
     */
    public RequestInfo(ClientSettings settings) {
        // The settings argument is stored without a null check. A null here makes isGranted,
        // isOptedOut and isTracking throw NullPointerException on their first call.
        this.settings = settings;
    }

    /**
     * Convert this request info into the JSON format.
     */
    public JSONObject toJson() {
        throw new NullPointerException();
    }

    /**
     * Whether this request should be retried; always false here.
     */
    public boolean shouldRetry() {
        return false;
    }

    /**
     * @return the granted flag of the client-side settings.
     */
    public boolean isGranted() {
        // The flag is read from settings on every call, not cached at construction.
        return this.settings.granted;
    }

    /**
     * @return the opted-out flag of the client-side settings.
     */
    public boolean isOptedOut() {
        return this.settings.optedOut;
    }

    /**
     * @return the tracking flag of the client-side settings.
     */
    public boolean isTracking() {
        return this.settings.tracking;
    }

    /**
     * @return the tag of this request info; always empty here.
     */
    public String getTag() {
        return "";
    }
}
