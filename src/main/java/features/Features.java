package features;

import com.google.android.gms.common.Feature;

public abstract class Features {
	public static final Feature feature = new Feature();
	/**
	 * Holds the same instance as feature, so both refer to one object.
	 */
	public static final Feature[] featureArray = new Feature[] { feature };

}
