package galmerex.com.mixtapes.view.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.GalmeRex.Mixtapes.R;

import galmerex.com.mixtapes.model.Setting;

import java.util.List;

/**
 * Rows of a settings list: title, summary and, for a toggle, a switch showing its state. The row click is the
 * screen's (the switch takes no touches); a row that is not enabled is greyed out and can't be clicked.
 */
public class SettingsAdapter extends BaseAdapter {

    private final Context context;
    private final List<Setting> settings;

    public SettingsAdapter(Context context, List<Setting> settings) {
        this.context = context;
        this.settings = settings;
    }

    /** Shows setting in place of the row at position. */
    public void updateSetting(int position, Setting setting) {
        settings.set(position, setting);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    @Override
    public Setting getItem(int position) {
        return settings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return settings.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
        Setting setting = settings.get(position);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvSummary = (TextView) view.findViewById(R.id.tv_summary);
        SwitchCompat swToggle = (SwitchCompat) view.findViewById(R.id.sw_toggle);
        tvTitle.setText(setting.getTitle());
        tvSummary.setText(setting.getSummary());
        tvTitle.setEnabled(setting.isEnabled());
        tvSummary.setEnabled(setting.isEnabled());
        swToggle.setVisibility(setting.hasToggle() ? View.VISIBLE : View.GONE);
        swToggle.setChecked(setting.isChecked());
        return view;
    }
}
