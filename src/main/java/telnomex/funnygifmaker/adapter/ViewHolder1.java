/*
 * Holds a GridImageAdapter row's image and caption views for reuse across recycled rows.
 */
package telnomex.funnygifmaker.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder1 {
    ImageView imageview;
    TextView txt_view;
}
