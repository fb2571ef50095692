// Stand-in for the Flurry analytics SDK (not served here).
package com.flurry.android;

public enum FlurryEventRecordStatus {
    kFlurryEventRecorded, kFlurryEventFailed
}
