/*
 * Lists the .gif files lying directly in the "Gif Animated Maker" folder on external storage, as
 * absolute paths. It shows them through ImageAdapter and hands a tapped path to ShareActivity in
 * its "path" extra. gifList is filled once in onCreate and read by both the adapter and the tap
 * handler, so a grid position is also an index into that list.
 */
package telnomex.funnygifmaker.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.adapter.ImageAdapter;

/**
 * The GIFs saved in "Gif Animated Maker" in a grid; a tap opens the share screen for that file.
 */
public class ViewGalleryActivity extends Activity {
    /**
     * Not refreshed after onCreate, so a GIF saved later appears only when this screen is created
     * again.
     */
    ArrayList<String> gifList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_gallery);

        // A missing folder lists nothing, so the grid stays empty.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Gif Animated Maker").listFiles();
        if (files != null) {
            // listFiles promises no order, so the grid follows whatever order the file system
            // returns.
            for (File file : files) {
                // The match is by suffix only and case-sensitive: "x.GIF" is left out, while a
                // folder named "y.gif" would be listed.
                if (file.getName().endsWith(".gif")) {
                    gifList.add(file.getAbsolutePath());
                }
            }
        }

        GridView grid = findViewById(R.id.gridView);
        grid.setAdapter(new ImageAdapter(this, gifList));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ViewGalleryActivity.this, ShareActivity.class);
                i.putExtra("path", gifList.get(position));
                startActivity(i);
                // The gallery closes here, and back from the share screen goes to the menu rather
                // than here.
                finish();
            }
        });

        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button and system back both end at the menu.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the menu.
        super.onBackPressed();
        startActivity(new Intent(ViewGalleryActivity.this, Menu_Activity.class));
        finish();
    }
}
