/*
 * Feeds a list view with rows built from three parallel string lists. Each row shows a name and an
 * icon that Glide loads from the icon string at that position. The row count comes from the link
 * list alone, while names and icons are read at the same index, so both must be at least as long
 * as the link list. Rows reuse the holder type declared in Applist_Adapter but inflate the splash
 * layout and leave its card field unset.
 */
package telnomex.funnygifmaker.server_data;

import android.app.Activity;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telnomex.funnygifmaker.R;

public class AppList_Adapter_splash1 extends BaseAdapter {
    ArrayList<String> dLink = new ArrayList<>();
    ArrayList<String> dName = new ArrayList<>();
    ArrayList<String> dIcon = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater = null;
    SparseBooleanArray mSparseBooleanArray;
    int width;

    /**
     * Arguments arrive in link, icon, name order, which differs from the field order; the caller's
     * lists are stored as given, not copied.
     */
    public AppList_Adapter_splash1(final Activity a, final ArrayList<String> dLink, final ArrayList<String> dIcon, final ArrayList<String> dName) {
        this.activity = a;
        this.dLink = dLink;
        this.dName = dName;
        this.dIcon = dIcon;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSparseBooleanArray = new SparseBooleanArray(this.dLink.size());
    }

    @Override
    public int getCount() {
        return dLink.size();
    }

    @Override
    public Object getItem(final int i) {
        // Returns the position itself, not any of the stored strings.
        return i;
    }

    @Override
    public long getItemId(final int i) {
        return i;
    }

    @Override
    public View getView(final int i, View v, final ViewGroup vg) {

        Applist_Adapter.ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_appstore_splash, vg, false);
            holder = new Applist_Adapter.ViewHolder();
            holder.imgIcon = v.findViewById(R.id.imglogo);
            holder.txtname = v.findViewById(R.id.txtname);

            v.setTag(holder);
        } else {
            holder = (Applist_Adapter.ViewHolder) v.getTag();
        }

        holder.txtname.setText(dName.get(i));
        holder.txtname.setSelected(true);

        Glide.with(activity)
                .load(dIcon.get(i))
                .into(holder.imgIcon);

        // gestore memoria
        System.gc();
        return v;
    }

}
