/*
 * Accumulates request extras in three containers; the final fields fix which containers are used,
 * but their contents stay mutable. Both bundles key each entry by the class's full name, so adding
 * again for the same class replaces its bundle. networkExtras keeps every call in order,
 * duplicates included.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The extras of a search ad request: bundles under their adapter's class name, and network extras.
 */
public final class SearchRequestParams {
    public final Bundle customEventExtras = new Bundle();
    public final Bundle mediationExtras = new Bundle();
    public final List<NetworkExtras> networkExtras = new ArrayList<>();

    public void addCustomEventExtras(Class<? extends CustomEvent> eventClass, Bundle extras) {
        customEventExtras.putBundle(eventClass.getName(), extras);
    }

    public void addMediationAdapter(Class<? extends MediationAdapter> adapterClass, Bundle extras) {
        mediationExtras.putBundle(adapterClass.getName(), extras);
    }

    public void addNetworkExtras(NetworkExtras extras) {
        networkExtras.add(extras);
    }
}
