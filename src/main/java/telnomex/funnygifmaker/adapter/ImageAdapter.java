/*
 * Fills a grid with one image per string in arrayList, which Glide loads as a path or URL into the
 * row's ImageView. getView recycles rows through a ViewHolder stored as the view's tag and passes
 * each entry to fillImage.
 */
package telnomex.funnygifmaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import telnomex.funnygifmaker.R;

public class ImageAdapter extends BaseAdapter {
    ArrayList<String> arrayList = new ArrayList<>();
    Context context;

    private LayoutInflater mInflater;

    public ImageAdapter(Context context,
                        ArrayList<String> artifactList) {
        super();

        this.context = context;
        this.arrayList = artifactList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrayList.size();

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;
        // With no recycled view a row is inflated and its ImageView looked up once; a recycled row
        // gets its holder back from the tag.
        if (vi == null) {
            holder = new ViewHolder();
            vi = mInflater.inflate(
                    R.layout.item_grid, null);
            holder.imageview = vi.findViewById(R.id.gif);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        fillImage(arrayList.get(position), holder.imageview);

        return vi;
    }

    void fillImage(String url,
                   ImageView imageview) {
        Glide.with(context)
                .load(url).thumbnail(0.1f)
                .into(imageview);
    }

    /**
     * The first decode, with inJustDecodeBounds set, reads only the image size into options and
     * returns no pixels; the second decodes the pixels with inSampleSize 6, which the decoder may
     * round down to a power of two.
     */
    private Bitmap decodeSampledBitmapFromResource(
            int position) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(arrayList.get(position), options);
        options.inSampleSize = 6;

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(arrayList.get(position), options);
    }


}
