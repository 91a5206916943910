/*
 * Holds one shared Feature named "feature" with version 1, and a one-element array of it.
 */
package features;

import com.google.android.gms.common.Feature;

public abstract class Features {
	public static final Feature feature = new Feature("feature", 1L);
	public static final Feature[] featureArray = new Feature[] { feature };

}
