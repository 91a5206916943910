/*
 * Declares an interface of thirteen abstract methods that take strings, bundles and a flag and
 * return strings, a list, a map, an int, a long or nothing.
 */
package app.core;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/** Stands in for the measurement SDK's interface that analytics.MeasurementBridge implements. */
public interface c2_2 {
    String a();

    void b(String value);

    String c();

    void d(String origin, String name, Bundle args);

    List e(String origin, String appId);

    Map f(String origin, String name, boolean flag);

    void g(String name);

    int h(String origin);

    String i();

    void j(Bundle args);

    void k(String origin, String name, Bundle args);

    long l();

    String m();
}
