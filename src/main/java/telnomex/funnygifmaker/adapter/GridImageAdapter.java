/*
 * Feeds a grid with one cell per drawable resource id in arrayList, showing the drawable through
 * Glide with a caption from strList at the same position. Rows are recycled through a ViewHolder1
 * kept as each row view's tag, so an inflated layout is searched for its children only once.
 */
package telnomex.funnygifmaker.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telnomex.funnygifmaker.R;

/**
 * Grid of animated drawables with captions. Both lists are read by the same position, and the
 * count comes from arrayList, so strList must be at least as long.
 */
public class GridImageAdapter extends BaseAdapter {
    ArrayList<Integer> arrayList = new ArrayList<>();
    Context context;
    ArrayList<String> strList = new ArrayList<>();

    private LayoutInflater mInflater;

    public GridImageAdapter(Context context,
                            ArrayList<Integer> arrayList, ArrayList<String> string) {
        super();
        this.context = context;
        this.arrayList = arrayList;
        this.strList = string;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list entry, so callers that need the resource id
        // must read arrayList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder;
        View vi = convertView;
        // A null convertView means there is no recycled row, so a fresh one is inflated and its
        // holder attached as the tag; otherwise the holder stored earlier is reused.
        if (vi == null) {
            holder = new ViewHolder1();
            vi = mInflater.inflate(
                    R.layout.item_grid2, null);
            holder.imageview = vi.findViewById(R.id.gif);
            holder.txt_view = vi.findViewById(R.id.txt_view);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder1) vi.getTag();
        }

        // The result is cast to AnimationDrawable, so every id in arrayList must name an
        // animation-list drawable; any other type throws ClassCastException here.
        AnimationDrawable progressDrawable = (AnimationDrawable) ResourcesCompat.getDrawable(context.getResources(), arrayList.get(position), null);

        // Starting the animation before handing it to Glide lets the placeholder and error image
        // animate while loading or after a failed load.
        progressDrawable.start();

        Glide.with(context)
                .load(arrayList.get(position)).thumbnail(0.1f)
                .dontAnimate()
                .centerCrop()
                .placeholder(progressDrawable)
                .error(progressDrawable)
                .into(holder.imageview);
        holder.txt_view.setText(strList.get(position));
        return vi;
    }


}
