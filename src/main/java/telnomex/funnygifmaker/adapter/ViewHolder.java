/*
 * Holds a grid row's ImageView so ImageAdapter can reuse it without looking it up.
 */
package telnomex.funnygifmaker.adapter;

import android.widget.ImageView;

class ViewHolder {
    ImageView imageview;
}
