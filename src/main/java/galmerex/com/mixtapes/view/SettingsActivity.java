package galmerex.com.mixtapes.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.Setting;
import galmerex.com.mixtapes.model.StorageLocation;
import galmerex.com.mixtapes.util.AppPreferences;
import galmerex.com.mixtapes.util.AppUtils;
import galmerex.com.mixtapes.view.adapter.SettingsAdapter;
import galmerex.com.mixtapes.view.adapter.StorageLocationAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the app settings as a list; storage choice, cache clearing and the notification screen are
 * reached from here.
 */
public class SettingsActivity extends BaseActivity {

    SettingsAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new SettingsAdapter(this, buildSettings());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SettingsItemClickListener(this));
    }

    /**
     * Build a list of settings
     * -- image quality
     * -- storage location
     * -- notifications
     * -- clear cache
     */
    private List<Setting> buildSettings() {
        // Insertion order fixes each row's position: image quality 0, storage 1, notifications 2,
        // clear cache 3.
        List<Setting> settings = new ArrayList<>();
        settings.add(buildImageResolutionSetting());
        settings.add(buildStorageSetting());
        settings.add(buildNotificationSetting());
        settings.add(buildClearCacheSetting());

        return settings;
    }

    /** Build the high res setting - will either be true or false */
    private Setting buildImageResolutionSetting() {
        AppPreferences prefs = new AppPreferences(this);
        // A stored image quality of 1 gives true; any other stored value gives false.
        return new Setting(getString(R.string.image_resolution_title),
                getString(R.string.image_resolution_summary),
                true,
                prefs.getImageQuality() == 1,
                true);
    }

    /** Build the storage setting - will either be external or internal storage */
    final Setting buildStorageSetting() {
        AppPreferences prefs = new AppPreferences(this);
        // A stored location of 1 shows the external summary; any other value shows internal.
        return new Setting(getString(R.string.storage_location_title),
                prefs.getStorageLocation() == 1 ?
                        getString(R.string.storage_location_summary_external) :
                        getString(R.string.storage_location_summary_internal),
                false,
                false,
                isSecondaryStorageAvailable());
    }

    private Setting buildNotificationSetting() {
        AppPreferences prefs = new AppPreferences(this);
        return new Setting(getString(R.string.notification_title),
                getString(R.string.notification_summary),
                false,
                false,
                true);
    }

    /** Build the clear cache setting - will display how much cache we have stored */
    final Setting buildClearCacheSetting() {
        // Cache size is measured when the list is built, so the summary reflects that moment.
        return new Setting(getString(R.string.clear_cache_title),
                AppUtils.formatSize(getCacheSize(), true),
                false,
                false,
                true);
    }

    private boolean isSecondaryStorageAvailable() {
        File[] storageDirs = ContextCompat.getExternalFilesDirs(this, null);
        // Only SDK versions above KITKAT count. getExternalFilesDirs gives null entries for
        // volumes that aren't currently available, so both the length and index 1 are checked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (storageDirs.length > 1) {
                if (storageDirs[1] != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Get storage location for internal storage directory */
    private File getInternalStorageDir() {
        // Index 0 is the primary storage volume.
        return ContextCompat.getExternalFilesDirs(this, null)[0];
    }

    /** Get storage location for external storage directory */
    private File getExternalStorageDir() {
        // Only valid when isSecondaryStorageAvailable returns true; otherwise index 1 may be
        // missing or null.
        return ContextCompat.getExternalFilesDirs(this, null)[1];
    }


    /**
     *  Display a dialog showing all available locations for storage e.g internal and external
     */
    final void showStorageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.storage_location_dialog_title));

        StorageLocationAdapter adapter = new StorageLocationAdapter(this, buildStorageLocations());
        builder.setAdapter(adapter, new StorageDialogClickListener(this));

        builder.create().show();

    }

    /**
     * Build a list of storage locations: internal and external storage
     */
    private List<StorageLocation> buildStorageLocations() {
        // The stored location picks the current entry: 0 marks internal, 1 marks external. Total
        // and free space are read each time the dialog opens.
        AppPreferences appPreferences = new AppPreferences(this);

        //Internal phone storage
        StorageLocation internalLocation = new StorageLocation(
                getString(R.string.storage_location_dialog_internal_title,
                        AppUtils.formatSize(getInternalStorageDir().getTotalSpace(), true)),
                getString(R.string.storage_location_dialog_internal_summary,
                        AppUtils.formatSize(getInternalStorageDir().getFreeSpace(), true)),
                appPreferences.getStorageLocation() == 0
        );

        //External storage (May be your phone sdcard external storage)
        StorageLocation externalLocation = new StorageLocation(
                getString(R.string.storage_location_dialog_external_title,
                        AppUtils.formatSize(getExternalStorageDir().getTotalSpace(), true)),
                getString(R.string.storage_location_dialog_external_summary,
                        AppUtils.formatSize(getExternalStorageDir().getFreeSpace(), true)),
                appPreferences.getStorageLocation() == 1
        );

        // Internal is always position 0 and external position 1.
        List<StorageLocation> locations = new ArrayList<>();
        locations.add(internalLocation);
        locations.add(externalLocation);

        return locations;
    }
    /**
     * Get the size of this app's cache directory
     */
    private Long getCacheSize() {
        return getDirSize(getCacheDir());
    }

    /** Recursively get the size of the directory which is passed as an argument to this method */
    public long getDirSize(File dir) {
        long size = 0;
        // dir must be a readable directory, since listFiles returns null otherwise. Example: a
        // 1,000 byte file plus a subfolder holding 500 bytes gives 1,500.
        for (File file : dir.listFiles()) {
            if (file != null && file.isDirectory()) {
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Delete everything in this app's cache directory, except a lib folder
     */
    public void clearCache() {
        File cacheDir = getCacheDir();
        if (cacheDir.exists()) {
            String[] children = cacheDir.list();
            for (String child : children) {
                // Only the entry named lib is kept; every other entry in the cache directory is
                // removed.
                if (!child.equals("lib")) {
                    deleteRecursive(new File(cacheDir, child));
                }
            }
        }
    }

    /**
     * Delete a file or a directory with all of its contents. Stops and returns false as soon as
     * a child can't be deleted.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        boolean deleteSuccessful = false;

        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i=0; i < children.length; i++) {
                boolean childDeleted = deleteRecursive(new File(fileOrDirectory,
                        children[i]));

                // At the first child that can't be deleted it returns false, leaving the remaining
                // siblings and this directory in place.
                if (!childDeleted) return deleteSuccessful;
            }
        }

        // Runs after the children are gone, since File.delete removes only empty directories.
        deleteSuccessful = fileOrDirectory.delete();
        return deleteSuccessful;
    }

    /**
     * Open the notification settings screen
     */
    final void openNotificationSettings() {
        // Opens the separate screen that lists the per-type notification switches.
        Intent notificationSettings = new Intent(this, SettingsNotificationsActivity.class);
        startActivity(notificationSettings);
    }

    /**
     * Row 0 switches the image quality, 1 opens the storage dialog, 2 the notification screen, 3 clears the cache
     * (its size shown again).
     */
    static class SettingsItemClickListener implements AdapterView.OnItemClickListener {

        private final SettingsActivity activity;

        SettingsItemClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    AppPreferences prefs = new AppPreferences(activity);
                    prefs.setImageQuality(prefs.getImageQuality() == 1 ? 0 : 1);
                    activity.adapter.updateSetting(0, activity.buildImageResolutionSetting());
                    break;
                case 1:
                    activity.showStorageDialog();
                    break;
                case 2:
                    activity.openNotificationSettings();
                    break;
                case 3:
                    activity.clearCache();
                    activity.adapter.updateSetting(3, activity.buildClearCacheSetting());
                    break;
            }
        }
    }

    /** Stores the chosen location (0 internal, 1 external) and shows it on the storage row. */
    static class StorageDialogClickListener implements DialogInterface.OnClickListener {

        private final SettingsActivity activity;

        StorageDialogClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            new AppPreferences(activity).setStorageLocation(which);
            activity.adapter.updateSetting(1, activity.buildStorageSetting());
        }
    }
}
