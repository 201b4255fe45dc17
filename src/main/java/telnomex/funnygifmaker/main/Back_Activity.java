/*
 * Shows a fullscreen grid of other apps read from a JSON array cached in preferences, and asks for
 * confirmation on back press. setAppInList compares the saved fetch time with now; within six
 * hours, or offline, it shows the cache, otherwise callApiForApplist fetches on a background
 * thread, stores the response and the time, and calls setAppInList again. showMoreApps parses the
 * cache into three static parallel lists, sets the adapter on the UI thread and opens a tapped
 * item's URL. The back dialog either returns to MainActivity or finishes and ends the process.
 */
package telnomex.funnygifmaker.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.server_data.Applist_Adapter;
import telnomex.funnygifmaker.server_data.CallAPI;
import telnomex.funnygifmaker.server_data.Glob;
import telnomex.funnygifmaker.server_data.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Back_Activity extends AppCompatActivity {
    GridView applist3;
    /**
     * Static parallel lists filled by showMoreApps with one entry per JSON object at the same
     * index; being static they outlive this activity instance.
     */
    public static ArrayList<String> listUrl1 = new ArrayList<>();
    public static ArrayList<String> listName1 = new ArrayList<>();
    public static ArrayList<String> listIcon1 = new ArrayList<>();

    private Dialog dialog;
    private PreferencesUtils pref;
    /**
     * Whole hours since the last saved fetch, recomputed by setAppInList; it is 0 when no time can
     * be parsed.
     */
    private int totalHours;
    /**
     * A failed fetch leaves this false, so a later showMoreApps with an empty cache may request
     * again.
     */
    private boolean isAlreadyCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = PreferencesUtils.getInstance(this);
        bindview();
        setAppInList();

    }

    private void bindview() {
        applist3 = findViewById(R.id.applist3);
    }

    /**
     * With no active network getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) Back_Activity.this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // A new dialog is built on each back press; as it is not cancelable, only its two buttons
        // close it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        AdView mAdView1 = dialog.findViewById(R.id.adView);
        // The ad is loaded only when online; offline it is INVISIBLE, so it still keeps its space
        // in the layout.
        if (isOnline()) {
            mAdView1.setVisibility(View.VISIBLE);
            mAdView1.loadAd(new AdRequest.Builder().build());
        } else {
            mAdView1.setVisibility(View.INVISIBLE);
        }

        Button cancel = dialog.findViewById(R.id.btn_no);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "No" opens MainActivity and finishes this activity rather than only closing the
                // dialog.
                Intent intent = new Intent(Back_Activity.this, MainActivity.class);
                startActivity(intent);
                finish();
                dialog.dismiss();

            }
        });

        Button ok = dialog.findViewById(R.id.btn_yes);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // System.exit ends the whole process, not only this activity.
                System.exit(0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void callApiForApplist() {
        // The request runs on a new background thread; showMoreApps posts its adapter change
        // through runOnUiThread so it works when reached from here.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = getString(R.string.app_list_url);
                String params = "app_id=" + Glob.appID + "&category=exit";
                CallAPI.callGet(url, params, false, new CallAPI.ResultCallBack() {

                    @Override
                    public void onSuccess(int code, String response) {
                        // This is set first so that an empty response or one holding an empty
                        // array does not make showMoreApps request again.
                        isAlreadyCall = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);

                        // The raw response is stored as-is; showMoreApps parses it later and only
                        // logs a JSONException if it is not a JSON array.
                        pref.setPrefString("exit_json", response);
                        // Saving the time before setAppInList makes its age check give 0 hours, so
                        // it shows the new data instead of fetching again.
                        setTimeForApp();
                        setAppInList();
                    }

                    // Failures do nothing: no time is saved, so the next setAppInList check treats
                    // the cache as before.
                    @Override
                    public void onFailure(int code, String response) {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });
            }
        }).start();
    }

    private void setAppInList() {

        // Both times go through the same pattern, so the difference is in whole seconds; a missing
        // or malformed saved time makes parse throw and lands in the catch.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String presentDate = sdf.format(cal.getTime());
        String lastdate = pref.getPrefString("time_of_get_app_EXIT");

        try {
            Date presentTime = sdf.parse(presentDate);
            Date lastTimee = sdf.parse(lastdate);

            long different = presentTime.getTime() - lastTimee.getTime();

            // Integer division truncates: 5 h 59 min gives 5 and the cache is used, 6 h 0 min
            // gives 6 and a fetch starts when online.
            totalHours = (int) (different / (1000 * 60 * 60));
        } catch (Exception e) {
            e.printStackTrace();
            // With no usable saved time the cache counts as fresh, so the first launch shows it,
            // and showMoreApps fetches if it is empty.
            totalHours = 0;
        }

        // A negative age, such as after the clock moved back, fails the first test and is treated
        // as a stale cache.
        if (totalHours >= 0 && totalHours < 6) {
            showMoreApps();
        } else if (isOnline()) {
            callApiForApplist();
        } else {
            showMoreApps();
        }
    }

    private void showMoreApps() {
        String applist = pref.getPrefString("exit_json");
        if (!TextUtils.isEmpty(applist)) {
            try {
                JSONArray array = new JSONArray(applist);
                // The lists are cleared only when the new array has items, so an empty array keeps
                // the previous entries.
                if (array.length() > 0) {
                    listName1.clear();
                    listUrl1.clear();
                    listIcon1.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String appName = obj.getString("app_name");
                        String url = obj.getString("url");
                        String iconUrl = obj.getString("app_img");
                        listIcon1.add(iconUrl);
                        listName1.add(appName);
                        listUrl1.add(url);
                    }
                    final Applist_Adapter appAdapter = new Applist_Adapter(
                            Back_Activity.this, listUrl1, listIcon1, listName1);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            applist3.setAdapter(appAdapter);

                        }
                    });
                } else {
                    if (!isAlreadyCall) {
                        callApiForApplist();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!isAlreadyCall) {
            callApiForApplist();
        }

        // Set on every call, replacing any earlier listener; the tapped position indexes listUrl1,
        // which lines up with the adapter rows because all three lists are filled in one loop.
        applist3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Uri uri = Uri.parse(listUrl1.get(position));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If no app can handle the URL, a toast is shown instead of the activity
                    // crashing.
                    startActivity(goToMarket);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Back_Activity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    /**
     * Must use the same pattern setAppInList parses; if the two differ, every age check fails and
     * falls back to 0 hours.
     */
    void setTimeForApp() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String presentDate = sdf.format(cal.getTime());
        pref.setPrefString("time_of_get_app_EXIT", presentDate);

    }
}
