/*
 * Three handlers send the user on from here. The start button opens the menu and back opens the
 * exit screen, and both end with finish() so this screen does not stay under the next one. A grid
 * tap opens the entry's URL with ACTION_VIEW and leaves this screen in place. The grid reads its
 * entries from Back_Activity's static lists at the moment onCreate runs.
 */
package telnomex.funnygifmaker.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.server_data.AppList_Adapter_splash1;

/**
 * Start screen. It opens the menu, and lists the more-apps entries that the exit screen last
 * loaded into its static lists.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Menu_Activity.class));
                // finish() takes the start screen off the back stack, so leaving the menu does not
                // lead back here by itself.
                finish();
            }
        });

        GridView applist = findViewById(R.id.applist);
        // The adapter and the tap handler read the same static lists, so grid position n is taken
        // to mean listUrl1.get(n). The three lists must be filled in step, or names, icons and
        // links won't line up.
        applist.setAdapter(new AppList_Adapter_splash1(this, Back_Activity.listUrl1, Back_Activity.listIcon1, Back_Activity.listName1));
        applist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any URL is handed to whatever app claims it. When no app handles it,
                // ActivityNotFoundException is caught below and only a toast appears, so the
                // screen stays open either way.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(Back_Activity.listUrl1.get(position)));
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leads to the exit screen, which asks before leaving.
        super.onBackPressed();
        // The exit screen is started after super.onBackPressed(), so it takes this screen's place
        // instead of the app closing.
        startActivity(new Intent(MainActivity.this, Back_Activity.class));
        finish();
    }
}
