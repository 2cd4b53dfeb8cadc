// Stand-in for Google Analytics v2's Tracker (not served as a package): it records each hit it is
// given, in order, in HITS, and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    /** Every hit of every tracker, as "trackingId view name" or "trackingId event c/a/l/v". */
    public static final List<String> HITS = Collections.synchronizedList(new ArrayList<String>());

    private final String mTrackingId;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void sendView(String appScreen) {
        HITS.add(mTrackingId + " view " + appScreen);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        HITS.add(mTrackingId + " event " + category + "/" + action + "/" + label + "/" + value);
    }
}
