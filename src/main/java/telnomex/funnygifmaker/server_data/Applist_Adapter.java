/*
 * Turns three parallel string lists into card rows, each with a name and an icon loaded by Glide.
 * The row count follows the link list, and names and icons are read at the same index. The nested
 * holder type is also used by the splash variant of this adapter.
 */
package telnomex.funnygifmaker.server_data;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telnomex.funnygifmaker.R;

public class Applist_Adapter extends BaseAdapter {
    ArrayList<String> dLink = new ArrayList<>();
    ArrayList<String> dName = new ArrayList<>();
    ArrayList<String> dIcon = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater = null;
    SparseBooleanArray mSparseBooleanArray;
    int width;

    /**
     * Cached on each row through setTag so that recycled rows skip findViewById; only this adapter
     * fills card_1.
     */
    static class ViewHolder {
        TextView txtname;
        CardView card_1;
        ImageView imgIcon;
    }

    public Applist_Adapter(final Activity a, final ArrayList<String> dLink, final ArrayList<String> dIcon, final ArrayList<String> dName) {
        this.activity = a;
        this.dLink = dLink;
        this.dName = dName;
        this.dIcon = dIcon;
        inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSparseBooleanArray = new SparseBooleanArray(this.dLink.size());
    }

    public int getCount() {
        return dLink.size();
    }

    public Object getItem(final int i) {
        return i;
    }

    public long getItemId(final int i) {
        return i;
    }

    public View getView(final int i, View v, final ViewGroup vg) {

        ViewHolder holder;
        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // attached; otherwise the holder stored earlier is read back.
        if (v == null) {
            v = LayoutInflater.from(activity).inflate(R.layout.list_appstore, vg, false);
            holder = new ViewHolder();
            holder.card_1 = v.findViewById(R.id.card_1);
            holder.imgIcon = v.findViewById(R.id.imglogo);
            holder.txtname = v.findViewById(R.id.txtname);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        holder.txtname.setText(dName.get(i));
        holder.txtname.setSelected(true);

        // Glide cancels any pending load on a reused ImageView, so a late icon from the row's
        // earlier position does not replace this one.
        Glide.with(activity)
                .load(dIcon.get(i))
                .into(holder.imgIcon);

            // gestore memoria
        System.gc();
        return v;
    }

}
