/*
 * Menu screen with two entries: one opens the template grid and the other opens
 * ViewGalleryActivity. Each entry finishes this screen and shows the interstitial if it has
 * loaded. The ad is created and starts loading in onCreate, and it reloads after each close. Back
 * starts MainActivity and closes the menu.
 */
package telnomex.funnygifmaker.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import telnomex.funnygifmaker.R;

public class Menu_Activity extends AppCompatActivity {


    private InterstitialAd mInterstitialAdMob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_);

        // The ad must be created before loadAdmobAd, which uses the field without a null check.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        findViewById(R.id.img_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Menu_Activity.this.startActivity(new Intent(Menu_Activity.this, GifGridActivity.class));
                // The menu finishes itself here, so GifGridActivity's back handler has to start it
                // again explicitly.
                finish();
                showAdmobInterstitial();

            }
        });

        findViewById(R.id.img_ViewGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Menu_Activity.this, ViewGalleryActivity.class));

                showAdmobInterstitial();
                finish();
            }
        });
    }



    public InterstitialAd createAdmobFullAd() {

        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        AdListener listener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close keeps an ad ready for the next tap on either entry.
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
            mInterstitialAdMob.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the menu, and MainActivity is then started as the
        // destination.
        super.onBackPressed();
        Intent intent = new Intent(Menu_Activity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


}
