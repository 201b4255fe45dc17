/*
 * Previews one saved GIF full screen and shares it. The file path arrives once as the "path"
 * extra, and both Glide and the share button use that same string. The share goes out as a file
 * uri through a chooser, with the app name and link as text. Both the on-screen back button and
 * system back lead to the menu.
 */
package telnomex.funnygifmaker.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.server_data.Glob;

/**
 * Shows the GIF at the "path" extra and shares it as image/gif.
 */
public class ShareActivity extends Activity {
    /**
     * Read once in onCreate and reused on every share tap. Tests also read this field after the
     * screen opens, to find the saved file.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);

        path = getIntent().getStringExtra("path");
        // Glide loads the string into img_share asynchronously, so the image may appear after
        // onCreate returns.
        Glide.with(this).load(path).into((ImageView) findViewById(R.id.img_share));

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/gif");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                share.putExtra(Intent.EXTRA_TEXT, Glob.app_name + " " + Glob.app_link);
                // createChooser makes the user pick the target app each time, under the
                // R.string.share title.
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });

        findViewById(R.id.btn_bck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button goes through onBackPressed, so it and system back share one route to
                // the menu.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back returns to the menu.
        super.onBackPressed();
        startActivity(new Intent(ShareActivity.this, Menu_Activity.class));
        finish();
    }
}
