/*
 * Collects one search query and a set of request extras, then hands both back through the static
 * getters. Each adder passes its arguments to the single SearchRequestParams the builder owns, so
 * extras from every call gather in that one object.
 */
package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import unnamed.SearchRequestParams;

/**
 * Builder whose setters return this so calls chain; the static getQuery and getParams read back
 * the query and the collected request extras.
 */
public final class SearchRequestBuilder {
    /**
     * Stays null until setQuery runs, and getQuery returns whatever is here.
     */
    public String query;
    /**
     * Made once with the builder and never replaced, so getParams returns this same instance every
     * time.
     */
    public final SearchRequestParams params = new SearchRequestParams();

    public final SearchRequestBuilder addCustomEventExtras(Class<? extends CustomEvent> adapterClass, Bundle bundle) {
        this.params.addCustomEventExtras(adapterClass, bundle);
        return this;
    }

    public final SearchRequestBuilder addMediationAdapter(Class<? extends MediationAdapter> adapterClass, Bundle bundle) {
        this.params.addMediationAdapter(adapterClass, bundle);
        return this;
    }

    public final SearchRequestBuilder addNetworkExtras(NetworkExtras networkExtras) {
        this.params.addNetworkExtras(networkExtras);
        return this;
    }

    public static String getQuery(SearchRequestBuilder builder) {
        // A null builder throws NullPointerException here.
        return builder.query;
    }

    public static SearchRequestParams getParams(SearchRequestBuilder builder) {
        return builder.params;
    }

    /**
     * A later call replaces an earlier query, and null is stored as given.
     */
    public final SearchRequestBuilder setQuery(String query) {
        this.query = query;
        return this;
    }
}
