/*
 * Checks, under Robolectric, that a SearchRequestBuilder keeps only the most recent query and that
 * each extras object reaches the built params as the very same object. Custom event and mediation
 * extras are looked up by the name of the class that registered them; network extras are collected
 * into a list.
 */
package com.google.android.gms.ads.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import unnamed.SearchRequestParams;

@RunWith(RobolectricTestRunner.class)
public class SearchRequestBuilderTest {
    /**
     * Empty implementations that serve only as class keys for the extras bundles.
     */
    static class Event implements CustomEvent {
    }

    static class Adapter implements MediationAdapter {
    }

    @Test
    public void theLastQueryAndEveryExtraReadBack() {
        Bundle eventExtras = new Bundle();
        Bundle adapterExtras = new Bundle();
        NetworkExtras networkExtras = new NetworkExtras() {
        };

        // setQuery is called twice so the check below can show that the second value replaces the
        // first.
        SearchRequestBuilder builder = new SearchRequestBuilder().setQuery("first").setQuery("coffee near me")
                .addCustomEventExtras(Event.class, eventExtras).addMediationAdapter(Adapter.class, adapterExtras).addNetworkExtras(networkExtras);

        assertEquals("coffee near me", SearchRequestBuilder.getQuery(builder));
        SearchRequestParams params = SearchRequestBuilder.getParams(builder);
        // assertSame rather than assertEquals: the stored bundle must be the exact object passed
        // in, not an equal copy.
        assertSame(eventExtras, params.customEventExtras.getBundle(Event.class.getName()));
        assertSame(adapterExtras, params.mediationExtras.getBundle(Adapter.class.getName()));
        assertEquals(Collections.singletonList(networkExtras), params.networkExtras);
    }
}
