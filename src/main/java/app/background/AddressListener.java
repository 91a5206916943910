/*
 * Callback that receives a geocoded address together with its request id and its coordinates.
 */
package app.background;

public interface AddressListener {
    void onAddressFound(int id, String coordinates, String address);
}
