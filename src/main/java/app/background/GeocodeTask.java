/*
 * Reverse-geocodes a latitude and longitude on a background thread. It hands the first matching
 * address to an AddressListener on the main thread, together with the caller's id and the
 * coordinates as given.
 */
package app.background;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GeocodeTask extends AsyncTask<Object, Void, List<String>> {
    public final AddressListener listener;
    public final Geocoder geocoder;

    public GeocodeTask(Activity activity, AddressListener listener) {
        this.geocoder = new Geocoder(activity);
        this.listener = listener;
    }

    @Override // android.os.AsyncTask
    public final List<String> doInBackground(Object[] objArr) {
        List<String> arrayList = new ArrayList();
        if (objArr != null) {
            // The parameters are latitude and longitude strings plus an optional Integer id. With
            // only two parameters, the id is -1.
            int intValue = objArr.length == 3 ? ((Integer) objArr[2]).intValue() : -1;
            String str = (String) objArr[0];
            String str2 = (String) objArr[1];
            double parseDouble = Double.parseDouble(str);
            double parseDouble2 = Double.parseDouble(str2);
            List<Address> list = null;
            try {
                // Only one result is requested. A lookup error is logged and treated as no result.
                list = this.geocoder.getFromLocation(parseDouble, parseDouble2, 1);
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (list != null && list.size() > 0) {
                Address address = list.get(0);
                ArrayList arrayList2 = new ArrayList();
                int i = 0;
                // At most six lines are kept: after the sixth line is added, i becomes 6 and the
                // loop stops.
                while (address.getAddressLine(i) != null) {
                    arrayList2.add(address.getAddressLine(i));
                    i++;
                    if (i > 5) {
                        break;
                    }
                }
                String str3 = str + ", " + str2;
                // The result list is [id, "lat, lon", joined address], for example ["7", "40.4,
                // -3.7", "line one, line two"].
                arrayList.add(String.valueOf(intValue));
                arrayList.add(str3);
                arrayList.add(TextUtils.join(", ", arrayList2));
                return arrayList;
            }
        }
        return null;
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(List<String> list) {
        List<String> list2 = list;
        // Nothing reaches the listener when no address was found, or when the address had no lines
        // and so joined to an empty string.
        if (list2 != null && list2.get(2).length() > 0) {
            int parseInt = Integer.parseInt(list2.get(0));
            String str = list2.get(1);
            String str2 = list2.get(2);
            this.listener.onAddressFound(parseInt, str, str2);
        }
    }
}
