/*
 * Fullscreen grid of the 20 GIF templates. On create it starts loading an interstitial ad and runs
 * an AsyncTask that builds parallel lists of preview drawables and captions behind a progress
 * dialog, then hands them to GridImageAdapter. A tap sends the 1-based template number as the
 * "value" extra to OptionActivity, shows the ad if it has already loaded, and finishes this
 * screen. Back returns to Menu_Activity. The ad reloads each time it closes, so a later visit can
 * show a fresh one.
 */
package telnomex.funnygifmaker.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.adapter.GridImageAdapter;

public class GifGridActivity extends Activity {

    GridView grid_gif;

    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_grid);

        // The ad object must exist before loadAdmobAd, which uses it without a null check.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        grid_gif = findViewById(R.id.gridView);
        // Grid content arrives asynchronously; the click listener below is attached at once but
        // has no items until onPostExecute sets the adapter.
        new LoadImgAsync().execute();

        grid_gif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Grid positions are 0-based while OptionActivity.loadArray expects "1" to "20",
                // so position 0 becomes "1".
                int num = position + 1;
                Intent i = new Intent(GifGridActivity.this, OptionActivity.class);
                i.putExtra("value", "" + num);
                startActivity(i);

                // The ad is shown after OptionActivity is started. finish() removes this grid from
                // the back stack, which is why OptionActivity's back handler starts it again.
                showAdmobInterstitial();

                finish();
            }
        });

        ImageButton back = findViewById(R.id.btn_bck);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, and Menu_Activity is started explicitly
        // because the menu finished itself when it opened this grid.
        super.onBackPressed();
        Intent intent = new Intent(GifGridActivity.this, Menu_Activity.class);
        startActivity(intent);
        finish();
    }

    private class LoadImgAsync extends AsyncTask<String, Void, String> {
        ProgressDialog pd;
        /**
         * Index i of intArray and index i of strArray describe the same cell. Both lists are
         * filled off the UI thread and read in onPostExecute.
         */
        ArrayList<Integer> intArray = new ArrayList<>();
        ArrayList<String> strArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {

            pd = new ProgressDialog(GifGridActivity.this);
            pd.setMessage(getResources().getString(R.string.plzwait));
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Each branch appends the i-th drawable and caption in order, so list index i is grid
            // position i and template number i+1.
            for (int i = 0; i < 20; i++) {
                if (i == 0) {
                    intArray.add(R.drawable.drawable1);
                    strArray.add(getString(R.string.dnc1));

                } else if (i == 1) {
                    intArray.add(R.drawable.drawable2);
                    strArray.add(getString(R.string.dnc2));

                } else if (i == 2) {
                    intArray.add(R.drawable.drawable3);
                    strArray.add(getString(R.string.dnc3));

                } else if (i == 3) {
                    intArray.add(R.drawable.drawable4);
                    strArray.add(getString(R.string.dnc4));

                } else if (i == 4) {
                    intArray.add(R.drawable.drawable5);
                    strArray.add(getString(R.string.dnc5));

                } else if (i == 5) {
                    intArray.add(R.drawable.drawable6);
                    strArray.add(getString(R.string.dnc6));

                } else if (i == 6) {
                    intArray.add(R.drawable.drawable7);
                    strArray.add(getString(R.string.dnc7));

                } else if (i == 7) {
                    intArray.add(R.drawable.drawable8);
                    strArray.add(getString(R.string.dnc8));

                } else if (i == 8) {
                    intArray.add(R.drawable.drawable9);
                    strArray.add(getString(R.string.dnc9));

                } else if (i == 9) {
                    intArray.add(R.drawable.drawable10);
                    strArray.add(getString(R.string.dnc10));

                } else if (i == 10) {
                    intArray.add(R.drawable.drawable11);
                    strArray.add(getString(R.string.dnc11));

                } else if (i == 11) {
                    intArray.add(R.drawable.drawable12);
                    strArray.add(getString(R.string.dnc12));

                } else if (i == 12) {
                    intArray.add(R.drawable.drawable13);
                    strArray.add(getString(R.string.dnc13));

                } else if (i == 13) {
                    intArray.add(R.drawable.drawable14);
                    strArray.add(getString(R.string.dnc14));
                } else if (i == 14) {
                    intArray.add(R.drawable.drawable15);
                    strArray.add(getString(R.string.dnc15));
                } else if (i == 15) {
                    intArray.add(R.drawable.drawable16);
                    strArray.add(getString(R.string.dnc16));
                } else if (i == 16) {
                    intArray.add(R.drawable.drawable17);
                    strArray.add(getString(R.string.dnc17));
                } else if (i == 17) {
                    intArray.add(R.drawable.drawable18);
                    strArray.add(getString(R.string.dnc18));
                } else if (i == 18) {
                    intArray.add(R.drawable.drawable19);
                    strArray.add(getString(R.string.dnc19));
                } else if (i == 19) {
                    intArray.add(R.drawable.drawable20);
                    strArray.add(getString(R.string.dnc20));
                }
            }
            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // An OutOfMemoryError while building the adapter is swallowed and leaves the grid
                // empty; the dialog is dismissed either way.
                grid_gif.setAdapter(new GridImageAdapter(GifGridActivity.this, intArray, strArray));
            } catch (OutOfMemoryError e) {

            }
            pd.dismiss();
        }
    }


    public InterstitialAd createAdmobFullAd() {

        // The listener reloads the ad after each close, so one InterstitialAd object serves
        // repeated shows.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        AdListener listener = new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        };
        interstitialAd.setAdListener(listener);
        return interstitialAd;
    }

    public void loadAdmobAd() {
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Begin loading your interstitial.
        mInterstitialAdMob.loadAd(adRequest);
    }

    private void showAdmobInterstitial() {
        // Show the ad if it's ready
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            // The ad is shown only if a load has finished; otherwise navigation goes ahead without
            // an ad.
            mInterstitialAdMob.show();
        }
    }
}
