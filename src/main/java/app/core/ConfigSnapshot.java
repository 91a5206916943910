/*
 * Captures the application context, an optional install time and, when a zzcl config is given,
 * values copied from its fields and its bundle into named fields of this object.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzcl;

import util.ArgumentChecks;

public final class ConfigSnapshot {

    public final Context appContext;
    public final Long installTime;

    // Fields copied from the given zzcl
    public zzcl remoteConfig;
    public String appId;
    public String appInstanceId;
    public String gmpAppId;
    public boolean measurementEnabled;
    public long firstOpenTime;
    public String packageName;
    public Boolean dataCollectionEnabled;

    public ConfigSnapshot(Context context, zzcl config, Long installTime) {
        // Defaults to true and stays true when config is null; a non-null config overwrites it
        // with its own value.
        this.measurementEnabled = true;
        ArgumentChecks.checkNotNull(context);
        // The caller's context must be non-null, but only its application context is kept.
        Context applicationContext = context.getApplicationContext();
        ArgumentChecks.checkNotNull(applicationContext);
        this.appContext = applicationContext;
        this.installTime = installTime;
        if (config != null) {
            this.remoteConfig = config;
            this.appId = config.s;
            this.appInstanceId = config.r;
            this.gmpAppId = config.q;
            this.measurementEnabled = config.p;
            this.firstOpenTime = config.o;
            this.packageName = config.u;
            Bundle bundle = config.t;
            if (bundle != null) {
                // dataCollectionEnabled stays null unless the config carries a bundle. With a
                // bundle that lacks the key, getBoolean returns the default true.
                this.dataCollectionEnabled = bundle.getBoolean("dataCollectionDefaultEnabled", true);
            }
        }
    }
}
