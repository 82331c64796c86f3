/*
 * Feeds storage locations to a list view. Each row shows the location's title and summary and a
 * radio button that is checked when the location reports itself selected. A recycled row view is
 * reused when one is given, and each item's id is its position.
 */
package galmerex.com.mixtapes.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.StorageLocation;

import java.util.List;

/**
 * The storage location dialog's choices: title (total size), summary (free space) and a radio button marking the one
 * in use.
 */
public class StorageLocationAdapter extends BaseAdapter {

    private final Context context;
    private final List<StorageLocation> locations;

    public StorageLocationAdapter(Context context, List<StorageLocation> locations) {
        this.context = context;
        this.locations = locations;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public StorageLocation getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row has its title, summary and check state all rebound, so nothing from its
        // previous location remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_storage_location, parent, false);
        StorageLocation location = locations.get(position);
        ((TextView) view.findViewById(R.id.tv_title)).setText(location.getTitle());
        ((TextView) view.findViewById(R.id.tv_summary)).setText(location.getSummary());
        ((RadioButton) view.findViewById(R.id.rb_selected)).setChecked(location.isSelected());
        return view;
    }
}
