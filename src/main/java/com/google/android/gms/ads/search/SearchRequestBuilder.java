package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import unnamed.SearchRequestParams;

/**
 * Builder whose setters return this so calls chain; the static a and b read back the query and the
 * collected request extras.
 */
public final class SearchRequestBuilder {
    public String b;
    public final SearchRequestParams a = new SearchRequestParams();

    public final SearchRequestBuilder zzc(Class<? extends CustomEvent> adapterClass, Bundle bundle) {
        this.a.addCustomEventExtras(adapterClass, bundle);
        return this;
    }

    public final SearchRequestBuilder zzb(Class<? extends MediationAdapter> adapterClass, Bundle bundle) {
        this.a.addMediationAdapter(adapterClass, bundle);
        return this;
    }

    public final SearchRequestBuilder zza(NetworkExtras networkExtras) {
        this.a.addNetworkExtras(networkExtras);
        return this;
    }

    public static String a(SearchRequestBuilder builder) {
        return builder.b;
    }

    public static SearchRequestParams b(SearchRequestBuilder builder) {
        return builder.a;
    }

    /**
     * A later call replaces an earlier query, and null is stored as given.
     */
    public final SearchRequestBuilder zzd(String query) {
        this.b = query;
        return this;
    }
}
