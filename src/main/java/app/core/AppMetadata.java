/*
 * Holds the per-app measurement record for one app id: identifiers, name, version, timestamps,
 * counters and an event list, all kept in public fields. Every getter and setter first takes the
 * runtime's data store, passes it to AppMeasurementRuntime.checkComponent and calls
 * ensureInitialized, so none of them is meant to be used before that store is ready. Setters
 * compare the new value with the stored one and raise the shared dirty flag only on a change.
 * Nothing in this class lowers the flag; it can only be cleared by assigning the public field.
 */
package app.core;

import android.text.TextUtils;

import util.ArgumentChecks;

import java.util.ArrayList;
import java.util.List;

public final class AppMetadata {
    public final AppMeasurementRuntime runtime;
    public final String appId;
    /**
     * Combined by OR in every setter, so an earlier true survives a later call that changes
     * nothing, and a pending change is never hidden by a no-op write.
     */
    public boolean dirty;
    public String appInstanceId;
    public String referrerUrl;
    public String adId;
    public String appName;
    public String pendingTag;
    public long creationTime;
    public long sessionStartTime;
    public long totalEvents;
    public long sessionCount;
    public long lastLoginTime;
    public long firstVisitTime;
    public long eventCount;
    public long lastEventTime;
    public long lastCleanupTime;
    public String appVersion;
    public long lastInstallTime;
    /**
     * setBundleIndex keeps this non-negative, and incrementBundleIndex wraps it back to 0 once it
     * would pass Integer.MAX_VALUE.
     */
    public long bundleIndex;
    public long firstOpenTime;
    public boolean analyticsEnabled;
    public String gmpAppId;
    public long lastSessionTime;
    public long lastUpdateTime;
    /**
     * Holds its own copy of the list last given to setEventList, or null.
     */
    public ArrayList eventList;
    public boolean consentGranted;
    public long lastEventTimestamp;
    public Boolean measurementEnabled;
    public String appSignature;
    public String deepLinkUrl;

    /**
     * A null runtime or an empty appId is rejected before any field is set. The same data store
     * check the accessors use runs here too, so an instance is only built after the store has been
     * checked.
     */
    public AppMetadata(AppMeasurementRuntime runtime, String appId) {
        ArgumentChecks.checkNotNull(runtime);
        ArgumentChecks.checkNotEmpty(appId);
        this.runtime = runtime;
        this.appId = appId;
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
    }

    public final String getAppName() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return appName;
    }

    /**
     * Returns the raw field, which may be null or empty because setAppInstanceId stores its
     * argument unchanged.
     */
    public final String getAppInstanceId() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return appInstanceId;
    }

    /**
     * Returns adId, the field written by setFirebaseInstanceId, so an empty id passed to that
     * setter reads back as null.
     */
    public final String getFirebaseInstanceId() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return adId;
    }

    /**
     * appId is final and set once in the constructor, yet the read still goes through the same
     * data store check as every other getter.
     */
    public final String getAppId() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return appId;
    }

    public final void setAppSignature(String str) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // TextUtils.isEmpty is true for both null and "", so both are stored as null; moving
        // between them then compares equal and does not raise dirty.
        if (true == TextUtils.isEmpty(str)) {
            str = null;
        }
        // The comparison uses the old value, so it has to run before the assignment on the next
        // line.
        dirty = (dirty | (!ObjectUtils.equal(appSignature, str)));
        appSignature = str;
    }

    public final long getLastEventTimestamp() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return lastEventTimestamp;
    }

    public final void setPendingTag(String str) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // Unlike setAppSignature, an empty string is stored as given, so "" and null count as
        // different values here.
        dirty = (dirty | (!ObjectUtils.equal(pendingTag, str)));
        pendingTag = str;
    }

    public final void setFirebaseInstanceId(String str) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // Same normalisation as setAppSignature: an empty or null id is stored as null.
        if (true == TextUtils.isEmpty(str)) {
            str = null;
        }
        dirty = (dirty | (!ObjectUtils.equal(adId, str)));
        adId = str;
    }

    public final void setAppName(String appName) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (!ObjectUtils.equal(this.appName, appName)));
        this.appName = appName;
    }

    public final String getAppVersion() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return appVersion;
    }

    public final void setAppInstanceId(String str) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (!ObjectUtils.equal(appInstanceId, str)));
        appInstanceId = str;
    }

    public final void setLastSessionTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // Example: calling this with 1000 while lastSessionTime is already 1000 leaves dirty as it
        // was; calling it with 1001 sets dirty to true.
        dirty = (dirty | (this.lastSessionTime != value));
        this.lastSessionTime = value;
    }

    public final void setAppSessionStart(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | sessionStartTime != value);
        sessionStartTime = value;
    }

    public final void setLastEventTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (lastEventTime != value));
        lastEventTime = value;
    }

    public final void setBundleIndex(long value) {
        // A negative index is rejected before the data store is checked or any state is touched.
        ArgumentChecks.checkArgument(value >= 0L);
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (bundleIndex != value));
        bundleIndex = value;
    }

    public final void incrementBundleIndex() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // Worked example: at 2147483646 the next index is 2147483647, which is kept. At 2147483647
        // the next index is 2147483648, which exceeds Integer.MAX_VALUE, so an error naming the
        // sanitized appId is logged and the index restarts at 0.
        long next = bundleIndex + 1L;
        long newIndex = next;
        if (next > 2147483647L) {
            RuntimeLogger logger = runtime.logger;
            AppMeasurementRuntime.checkComponent(logger);
            logger.error.logWithArg(RuntimeLogger.sanitize(appId), "Bundle index overflow. appId");
            newIndex = 0L;
        }

        // Here dirty is set without comparing old and new values, so every call marks the record
        // changed, including a wrap to 0.
        dirty = true;
        bundleIndex = newIndex;
    }

    public final void setFirstVisitTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (firstVisitTime != value));
        firstVisitTime = value;
    }

    public final void setLastInstallTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (lastInstallTime != value));
        lastInstallTime = value;
    }

    public final void setEventCount(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (eventCount != value));
        eventCount = value;
    }

    /**
     * The parameter shadows the field, so the comparison and the store both go through
     * this.appVersion. A null or empty version is kept as given.
     */
    public final void setAppVersion(String appVersion) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (!ObjectUtils.equal(this.appVersion, appVersion)));
        this.appVersion = appVersion;
    }

    public final void setAnalyticsEnabled(boolean analyticsEnabled) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // Primitive comparison: setting the current flag again leaves dirty unchanged.
        dirty = (dirty | (this.analyticsEnabled != analyticsEnabled));
        this.analyticsEnabled = analyticsEnabled;
    }

    public final void setLastUpdateTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (lastUpdateTime != value));
        lastUpdateTime = value;
    }

    /**
     * Stored as given, with no empty-to-null normalisation, so "" and null are distinct ids here.
     */
    public final void setGmpAppId(String gmpAppId) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (!ObjectUtils.equal(this.gmpAppId, gmpAppId)));
        this.gmpAppId = gmpAppId;
    }

    /**
     * No setter in this class writes consentGranted; the value comes only from direct writes to
     * the public field.
     */
    public final boolean isConsentGranted() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return consentGranted;
    }

    /**
     * The parameter shadows the field, hence the this qualifier on both sides of the change test.
     */
    public final void setTotalEvents(long totalEvents) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (this.totalEvents != totalEvents));
        this.totalEvents = totalEvents;
    }

    public final void setSessionCount(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (sessionCount != value));
        sessionCount = value;
    }

    public final void setLastCleanupTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (lastCleanupTime != value));
        lastCleanupTime = value;
    }

    public final void setCreationTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (creationTime != value));
        creationTime = value;
    }

    public final String consumePendingTag() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // The old tag is read before it is cleared, so the caller receives it exactly once.
        // Clearing goes through setPendingTag(null), so dirty follows the same change test as any
        // other call to that setter.
        String str = pendingTag;
        setPendingTag(null);
        return str;
    }

    public final void setEventList(List list) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        // The lists are compared before any copy is made, so an equal list costs no copy and
        // leaves dirty as it was. On a change, dirty is set and a fresh ArrayList holding the
        // caller's elements is stored, so later edits to the caller's list do not reach this
        // record. A null list clears the field.
        if (!ObjectUtils.equal(eventList, list)) {
            dirty = true;
            ArrayList copy;
            if (list != null) {
                copy = new ArrayList(list);
            } else {
                copy = null;
            }

            eventList = copy;
        }
    }

    /**
     * Never returns "", because setAppSignature stores an empty signature as null.
     */
    public final String getAppSignature() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return appSignature;
    }

    public final long getSessionStartTime() {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        return sessionStartTime;
    }

    /**
     * The change test and the store both use this.referrerUrl because the parameter shadows the
     * field. An empty string is kept as given.
     */
    public final void setReferrerUrl(String referrerUrl) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (!ObjectUtils.equal(this.referrerUrl, referrerUrl)));
        this.referrerUrl = referrerUrl;
    }

    /**
     * Separate from lastEventTime, which setLastEventTime writes. Only this field is read back by
     * getLastEventTimestamp.
     */
    public final void setLastEventTimestamp(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (lastEventTimestamp != value));
        lastEventTimestamp = value;
    }

    public final void setFirstOpenTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (firstOpenTime != value));
        firstOpenTime = value;
    }

    public final void setLastLoginTime(long value) {
        DataStore dataStore = runtime.dataStore;
        AppMeasurementRuntime.checkComponent(dataStore);
        dataStore.ensureInitialized();
        dirty = (dirty | (lastLoginTime != value));
        lastLoginTime = value;
    }
}
