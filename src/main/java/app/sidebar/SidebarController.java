package app.sidebar;

import android.view.MenuItem;
import android.view.SubMenu;

import java.util.List;

import app.device.Device;
import ralvarel.webasto.MainActivity;
import ralvarel.webasto.R;
import ralvarel.webasto.WebastoApplication;

/**
 * The drawer of MainActivity: one entry per stored device in group device_group of the
 * device_list submenu (its item id is the device's pager page), and the checked item that tells
 * what is shown.
 */
public final class SidebarController {
    public MainActivity activity;
    public MenuItem addThermoconnectItem;
    public MenuItem showInfoItem;
    public MenuItem deviceListItem;

    public void refreshMenu() {
        refreshList();
        refreshView();
    }

    /** Rebuilds the device entries from the stored devices. */
    public void refreshList() {
        SubMenu submenu = deviceListItem.getSubMenu();
        submenu.removeGroup(R.id.device_group);
        List<Device> devices = WebastoApplication.instance.getDeviceRepository().devices.getValue();
        if (devices == null) {
            return;
        }
        for (int i = 0; i < devices.size(); i++) {
            submenu.add(R.id.device_group, i, i, devices.get(i).name);
        }
        submenu.setGroupCheckable(R.id.device_group, true, false);
    }

    /** Checks the add page, the about page, or the selected device, as MainActivity shows it. */
    public void refreshView() {
        int menuId = activity.currentMenuId;
        addThermoconnectItem.setChecked(menuId == R.id.add_thermoconnect);
        showInfoItem.setChecked(menuId == R.id.show_info);
        SubMenu submenu = deviceListItem.getSubMenu();
        for (int i = 0; i < submenu.size(); i++) {
            MenuItem item = submenu.getItem(i);
            item.setChecked(menuId == R.id.device_list && item.getItemId() == activity.selectedPage);
        }
    }
}
