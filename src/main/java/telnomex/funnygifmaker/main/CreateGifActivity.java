/*
 * Lets the user cut a face out of a photo and turns it into an animated GIF built from a fixed set
 * of frame images. The photo comes from the launching intent, the camera or the gallery. The face
 * is cut either with a draggable shape mask ("template" mode) or with a free-hand outline drawn on
 * the DrawerView ("path" mode), and cropString records which mode is active. The "key" extra
 * selects both the frame drawables and the matching face rectangles, and tempValue in shared
 * preferences selects one of five shapes. The crop button runs cropfaceSetOnImag, then
 * CreateGifAsync composes the frames, createGIF writes and registers the file, and ShareActivity
 * opens with its path.
 */
package telnomex.funnygifmaker.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.touchlistiner.MultiTouchListener;

/**
 * Implements GetRectPointListener so onGetPoints can receive the mask's size and position, and
 * OnClickListener for the five shape buttons handled in onClick.
 */
public class CreateGifActivity extends Activity implements GetRectPointListener, View.OnClickListener {
    /**
     * Request codes used only to tell the camera and gallery results apart in onActivityResult.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    private static final int SELECT_PICTURE_FROM_GALLERY = 9072;
    private static int mTemplateWidth;
    private static int mTemplateHeight;
    /**
     * Path mode snapshots this container and cuts it with the drawn path; addFrame declares a
     * local of the same name, which does not touch this field.
     */
    static RelativeLayout imag_layout;
    /**
     * Size and position of the face area passed to makeMaskImage; the defaults 215 by 296 equal
     * the shape's layout size in addFrame, and onGetPoints overwrites them. Being static, they
     * carry over from one instance of this screen to the next.
     */
    private static int finalWidth0 = 215;
    private static int finalHeight0 = 296;
    private static int x0, y0;
    /**
     * Snapshot of lay_hide taken once the first layout has run; see init.
     */
    static Bitmap orignal_btm;
    private InterstitialAd mInterstitialAdMob;
    /**
     * The "key" extra, "1" to "20", kept so the background task loads the face rectangles of the
     * same set whose frames were decoded in onCreate.
     */
    String number;
    int screenWidth, screenHeight;
    ImageView img_setbackImg, mImg;
    File cameraFile;
    DrawerView myDrawView;
    TextView headertext;
    RelativeLayout screen;
    LinearLayout lay_template;
    RelativeLayout lout_template, lay_add, lay_camera, lay_gallery, lay_drowpath, lay_hide;
    ImageView btn_clear;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private String tempValue;
    /**
     * The photo the face is cut from; it is replaced whenever a new camera or gallery image loads,
     * and it is both shown behind the result and masked in template mode.
     */
    Bitmap original;
    /**
     * One entry per frame in the form "left-top-right-bottom" in frame pixels; for example
     * "10-20-110-150" becomes Rect(10, 20, 110, 150), a box 100 wide and 130 high.
     */
    String[] mFaceRects;
    TypedArray arr_draId;
    /**
     * Frame images decoded in onCreate, in the order of the selected typed array.
     */
    ArrayList<Bitmap> bitmapArray = new ArrayList<>();
    /**
     * The cut-out face from the current crop; null means nothing was cut, and both addTemplate and
     * onDrawPath reset it.
     */
    Bitmap btmAsync = null;
    /**
     * btmAsync with its transparent border trimmed, drawn into every frame.
     */
    Bitmap btmStkr = null;
    /**
     * The literal text "null" until a mode is chosen, so the crop button falls to its "choose an
     * option" message; onCreate switches it to "template" through addTemplate.
     */
    String cropString = "null";
    /**
     * Path of the saved GIF; onPostExecute reads null as a failed save.
     */
    String filename;
    /**
     * Finished frames, each a template frame with the face drawn on it, encoded in this order.
     */
    ArrayList<Bitmap> finalbtmpArray = new ArrayList<>();
    /**
     * True while no template shape is on screen; addTemplate only builds one when it is set, so
     * repeated taps never stack shapes, and onDrawPath sets it again after removing the shape.
     */
    boolean frameflag = true;
    /**
     * The four mode buttons and the five shape buttons, highlighted by setSelected and
     * setShapSelected.
     */
    private View[] layArr = new View[4];
    private View[] shapArr = new View[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target saved in onSaveInstanceState, so a photo taken while this
        // screen was recreated can still be read.
        if (savedInstanceState != null)
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_creategif);

        /*Admob Full Add*/
        mInterstitialAdMob = createAdmobFullAd();
        // Needs mInterstitialAdMob to be assigned first, which the line above does.
        loadAdmobAd();

        myDrawView = findViewById(R.id.draw);
        // The drawing surface stays hidden until path mode is chosen.
        myDrawView.setVisibility(View.GONE);

        // The screen size read here is needed by setImageOrigenalBitmap below and by addFrame, so
        // it must come before both.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;

        mImg = findViewById(R.id.cp_img);

        // Loads the photo the screen was opened with; mImg and the screen size must already be
        // set.
        setImageOrigenalBitmap(getIntent().getData());

        // init finds btn_clear, lay_template and the other views that the listeners below use, so
        // it must run before them.
        init();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With scaling off, frames decode at their stored pixel size instead of being resized for
        // screen density, so the coordinates in the rectangle strings match frame pixels.
        options.inScaled = false;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "1" to "20" map to a_imgs through t_imgs in order; the background task maps the same
            // value to a_strArr through t_strArr, so entry i of one belongs to entry i of the
            // other.
            String key = bundle.getString("key");
            number = key;
            if (key.equals("1")) {
                arr_draId = getResources().obtainTypedArray(R.array.a_imgs);
            } else if (key.equals("2")) {
                arr_draId = getResources().obtainTypedArray(R.array.b_imgs);
            } else if (key.equals("3")) {
                arr_draId = getResources().obtainTypedArray(R.array.c_imgs);
            } else if (key.equals("4")) {
                arr_draId = getResources().obtainTypedArray(R.array.d_imgs);
            } else if (key.equals("5")) {
                arr_draId = getResources().obtainTypedArray(R.array.e_imgs);
            } else if (key.equals("6")) {
                arr_draId = getResources().obtainTypedArray(R.array.f_imgs);
            } else if (key.equals("7")) {
                arr_draId = getResources().obtainTypedArray(R.array.g_imgs);
            } else if (key.equals("8")) {
                arr_draId = getResources().obtainTypedArray(R.array.h_imgs);
            } else if (key.equals("9")) {
                arr_draId = getResources().obtainTypedArray(R.array.i_imgs);
            } else if (key.equals("10")) {
                arr_draId = getResources().obtainTypedArray(R.array.j_imgs);
            } else if (key.equals("11")) {
                arr_draId = getResources().obtainTypedArray(R.array.k_imgs);
            } else if (key.equals("12")) {
                arr_draId = getResources().obtainTypedArray(R.array.l_imgs);
            } else if (key.equals("13")) {
                arr_draId = getResources().obtainTypedArray(R.array.m_imgs);
            } else if (key.equals("14")) {
                arr_draId = getResources().obtainTypedArray(R.array.n_imgs);
            } else if (key.equals("15")) {
                arr_draId = getResources().obtainTypedArray(R.array.o_imgs);
            } else if (key.equals("16")) {
                arr_draId = getResources().obtainTypedArray(R.array.p_imgs);
            } else if (key.equals("17")) {
                arr_draId = getResources().obtainTypedArray(R.array.q_imgs);
            } else if (key.equals("18")) {
                arr_draId = getResources().obtainTypedArray(R.array.r_imgs);
            } else if (key.equals("19")) {
                arr_draId = getResources().obtainTypedArray(R.array.s_imgs);
            } else if (key.equals("20")) {
                arr_draId = getResources().obtainTypedArray(R.array.t_imgs);
            }

            if (arr_draId.length() != 0) {
                for (int i = 0; i < arr_draId.length(); i++) {
                    Log.e("iiiiiii", "" + arr_draId.getResourceId(i, -1));
                    // getResourceId falls back to -1 for an entry that holds no resource.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), arr_draId.getResourceId(i, -1), options);
                    bitmapArray.add(bitmap);
                }
            }
            // A typed array must be recycled after use; all its entries were read in the loop
            // above.
            arr_draId.recycle();
        }

        headertext = findViewById(R.id.headertext);

        findViewById(R.id.img_crop).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Template mode can crop straight away; path mode first needs the draw view to
                // report a closed outline through cropClick.
                if (cropString.equals("template")) {

                    cropfaceSetOnImag();
                } else if (cropString.equals("path")) {

                    if (myDrawView.cropClick)
                        cropfaceSetOnImag();
                    else
                        Toast.makeText(CreateGifActivity.this, R.string.draw_path, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreateGifActivity.this, R.string.choose_optn, Toast.LENGTH_SHORT).show();
                }
            }
        });

        lay_add = findViewById(R.id.lay_add);
        lay_drowpath = findViewById(R.id.lay_drowpath);
        lay_camera = findViewById(R.id.lay_camera);
        lay_gallery = findViewById(R.id.lay_gallery);
        layArr[0] = findViewById(R.id.lay_add);
        layArr[1] = findViewById(R.id.lay_drowpath);
        layArr[2] = findViewById(R.id.lay_camera);
        layArr[3] = findViewById(R.id.lay_gallery);
        shapArr[0] = findViewById(R.id.lay_shap1);
        shapArr[1] = findViewById(R.id.lay_shap2);
        shapArr[2] = findViewById(R.id.lay_shap3);
        shapArr[3] = findViewById(R.id.lay_shap4);
        shapArr[4] = findViewById(R.id.lay_shap5);

        lay_camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each mode button hides the shape panel, highlights itself and then does its
                // work.
                lay_template.setVisibility(View.GONE);
                setSelected(R.id.lay_camera);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes into temp.jpg at the root of external storage; every capture
                // overwrites it, and onActivityResult reads this same file.
                cameraFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(intent, SELECT_PICTURE_FROM_CAMERA);
            }
        });
        lay_gallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                lay_template.setVisibility(View.GONE);
                setSelected(R.id.lay_gallery);
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // A chooser lets the user pick which app supplies the image; the result arrives
                // with SELECT_PICTURE_FROM_GALLERY.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), SELECT_PICTURE_FROM_GALLERY);
            }
        });
        lay_add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Template mode has no path to clear, so the clear button is hidden.
                btn_clear.setVisibility(View.GONE);
                btn_clear.setImageResource(R.drawable.refreshl);
                lay_template.setVisibility(View.VISIBLE);
                setSelected(R.id.lay_add);
                addTemplate();
            }
        });
        lay_drowpath.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Path mode shows the clear button so the outline can be redrawn.
                btn_clear.setVisibility(View.VISIBLE);
                lay_template.setVisibility(View.GONE);
                setSelected(R.id.lay_drowpath);
                onDrawPath();
            }
        });
        btn_clear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing reruns onDrawPath, which resets the outline when it is closed.
                btn_clear.setImageResource(R.drawable.refreshd);
                onDrawPath();
            }
        });
        findViewById(R.id.btn_bck).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        findViewById(R.id.lay_shap1).setOnClickListener(this);
        findViewById(R.id.lay_shap2).setOnClickListener(this);
        findViewById(R.id.lay_shap3).setOnClickListener(this);
        findViewById(R.id.lay_shap4).setOnClickListener(this);
        findViewById(R.id.lay_shap5).setOnClickListener(this);

        // The screen opens in template mode with the shape panel showing.
        setSelected(R.id.lay_add);
        addTemplate();
        lay_template.setVisibility(View.VISIBLE);
    }

    private void setImageOrigenalBitmap(Uri uri) {

        try {

            // On an IOException the previous photo stays on screen and in original.
            original = GifConstant.getBitmapFromUri(this, screenWidth, screenHeight, uri);
            mImg.setImageBitmap(original);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void init() {

        // editor and prefs point at the same preferences file, so values committed through editor
        // can be read back at once through prefs.
        editor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // On first run tempValue is stored as "1", so a shape is always selected; values "1" to
        // "5" pick oval, oblong, round, square and triangular.
        if (prefs.getString("tempValue", null) != null) {
            tempValue = prefs.getString("tempValue", "No name defined");
        } else {
            editor.putString("tempValue", "1");
            editor.commit();
            tempValue = prefs.getString("tempValue", "No name defined");
        }

        btn_clear = findViewById(R.id.btn_clear);
        lay_template = findViewById(R.id.lay_template);
        lout_template = findViewById(R.id.lout_template);

        imag_layout = findViewById(R.id.imag_layout);
        img_setbackImg = findViewById(R.id.img_setbackImg);
        screen = findViewById(R.id.screen);

        lay_hide = findViewById(R.id.lay_hide);
        // Posting waits until the views have been laid out, so the drawing cache has a real size;
        // before that it may be empty.
        myDrawView.post(new Runnable() {
            public void run() {

                // The drawing cache exists only while enabled, so the snapshot is taken between
                // enabling and disabling it.
                lay_hide.setDrawingCacheEnabled(true);
                orignal_btm = Bitmap.createBitmap(lay_hide.getDrawingCache());
                lay_hide.setDrawingCacheEnabled(false);
            }
        });
    }

    /**
     * Highlights the mode button whose id matches and clears the other three; an id outside the
     * array clears all four.
     */
    public void setSelected(int id) {

        for (int i = 0; i < layArr.length; i++) {

            if (layArr[i].getId() == id) {
                layArr[i].setBackgroundColor(getResources().getColor(R.color.darkTheme));
            } else {
                layArr[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Highlights one of the five shape buttons in the same way.
     */
    public void setShapSelected(int id) {

        for (int i = 0; i < shapArr.length; i++) {

            if (shapArr[i].getId() == id) {
                shapArr[i].setBackgroundColor(getResources().getColor(R.color.darekGray));
            } else {
                shapArr[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Hides the editing views, shows the result screen with the photo behind it, cuts the face for
     * the current mode and starts the GIF task only when a cut-out was produced.
     */
    private void cropfaceSetOnImag() {

        lay_hide.setVisibility(View.INVISIBLE);
        screen.setVisibility(View.VISIBLE);
        img_setbackImg.setImageBitmap(original);

        if (cropString.equals("template")) {

            btmAsync = onCropImageButton();
            if (btmAsync != null)
                new CreateGifAsync().execute("");

        } else if (cropString.equals("path")) {
            // The snapshot holds the container as currently drawn, and crop keeps only the part
            // inside the draw view's path p.
            imag_layout.setDrawingCacheEnabled(true);
            btmAsync = crop(Bitmap.createBitmap(imag_layout.getDrawingCache()), myDrawView.p);
            imag_layout.setDrawingCacheEnabled(false);
            // The drawing surface is hidden only after the snapshot, so the path is available
            // while cropping.
            myDrawView.setVisibility(View.GONE);
            if (btmAsync != null)
                new CreateGifAsync().execute("");
        }
    }

    /**
     * Shows a progress dialog, then off the main thread it trims the face, composes every frame
     * and writes the GIF, and back on the main thread it opens the share screen.
     */
    private class CreateGifAsync extends AsyncTask<String, Void, Bitmap> {
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            // Not cancellable, so the dialog stays up until onPostExecute dismisses it.
            pd = new ProgressDialog(CreateGifActivity.this);
            pd.setMessage(getResources().getString(R.string.plzwait));
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Trimming the transparent border lets the face fill the whole target rectangle
            // instead of a box with empty margins.
            btmStkr = GifConstant.CropBitmapTransparency(btmAsync);

            // Same key-to-set mapping as in onCreate, so rectangle i matches frame i.
            if (number.equals("1"))
                mFaceRects = getResources().getStringArray(R.array.a_strArr);
            else if (number.equals("2"))
                mFaceRects = getResources().getStringArray(R.array.b_strArr);
            else if (number.equals("3"))
                mFaceRects = getResources().getStringArray(R.array.c_strArr);
            else if (number.equals("4"))
                mFaceRects = getResources().getStringArray(R.array.d_strArr);
            else if (number.equals("5"))
                mFaceRects = getResources().getStringArray(R.array.e_strArr);
            else if (number.equals("6"))
                mFaceRects = getResources().getStringArray(R.array.f_strArr);
            else if (number.equals("7"))
                mFaceRects = getResources().getStringArray(R.array.g_strArr);
            else if (number.equals("8"))
                mFaceRects = getResources().getStringArray(R.array.h_strArr);
            else if (number.equals("9"))
                mFaceRects = getResources().getStringArray(R.array.i_strArr);
            else if (number.equals("10"))
                mFaceRects = getResources().getStringArray(R.array.j_strArr);
            else if (number.equals("11"))
                mFaceRects = getResources().getStringArray(R.array.k_strArr);
            else if (number.equals("12"))
                mFaceRects = getResources().getStringArray(R.array.l_strArr);
            else if (number.equals("13"))
                mFaceRects = getResources().getStringArray(R.array.m_strArr);
            else if (number.equals("14"))
                mFaceRects = getResources().getStringArray(R.array.n_strArr);
            else if (number.equals("15"))
                mFaceRects = getResources().getStringArray(R.array.o_strArr);
            else if (number.equals("16"))
                mFaceRects = getResources().getStringArray(R.array.p_strArr);
            else if (number.equals("17"))
                mFaceRects = getResources().getStringArray(R.array.q_strArr);
            else if (number.equals("18"))
                mFaceRects = getResources().getStringArray(R.array.r_strArr);
            else if (number.equals("19"))
                mFaceRects = getResources().getStringArray(R.array.s_strArr);
            else if (number.equals("20"))
                mFaceRects = getResources().getStringArray(R.array.t_strArr);

            // One output frame per template frame, in the order of the typed array. The face is
            // drawn into frame i using entry i of mFaceRects. Only indices 0 to 21 have a branch,
            // so any frame from index 22 on is added without a face.
            for (int i = 0; i < bitmapArray.size(); i++) {
                // A new ARGB_8888 canvas the size of the frame; the frame is drawn first and the
                // face on top of it.
                Bitmap bmOverlay = Bitmap.createBitmap(bitmapArray.get(i).getWidth(), bitmapArray.get(i).getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmOverlay);
                canvas.drawBitmap(bitmapArray.get(i), null, new Rect(0, 0, bitmapArray.get(i).getWidth(), bitmapArray.get(i).getHeight()), null);
                String[] values;
                if (i == 0) {
                    values = mFaceRects[0].split("-");
                    // A null source rectangle draws the whole face scaled into the target; with
                    // "10-20-110-150" the face is stretched to 100 by 130 pixels whatever its own
                    // size.
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 1) {
                    values = mFaceRects[1].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 2) {
                    values = mFaceRects[2].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 3) {
                    values = mFaceRects[3].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 4) {
                    values = mFaceRects[4].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 5) {
                    values = mFaceRects[5].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 6) {
                    values = mFaceRects[6].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 7) {
                    values = mFaceRects[7].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 8) {
                    values = mFaceRects[8].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 9) {
                    values = mFaceRects[9].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 10) {
                    values = mFaceRects[10].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 11) {
                    values = mFaceRects[11].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 12) {
                    values = mFaceRects[12].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 13) {
                    values = mFaceRects[13].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 14) {
                    values = mFaceRects[14].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 15) {
                    values = mFaceRects[15].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 16) {
                    values = mFaceRects[16].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 17) {
                    values = mFaceRects[17].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 18) {
                    values = mFaceRects[18].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 19) {
                    values = mFaceRects[19].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 20) {
                    values = mFaceRects[20].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                } else if (i == 21) {
                    values = mFaceRects[21].split("-");
                    canvas.drawBitmap(btmStkr, null, new Rect(Integer.parseInt(values[0]), Integer.parseInt(values[1]), Integer.parseInt(values[2]), Integer.parseInt(values[3])), null);
                }
                // Every frame is added, with or without a face, so the GIF has as many frames as
                // the template set.
                finalbtmpArray.add(bmOverlay);
            }

            // The file is written only when a trimmed face exists; otherwise filename is not set
            // here.
            if (btmStkr != null)
                createGIF();

            return btmStkr;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // The dialog is dismissed before any early return, so it never stays on screen.
            pd.dismiss();
            if (filename == null) {
                Toast.makeText(getApplicationContext(), "Can't save image.", Toast.LENGTH_LONG).show();
                return;
            }

            Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
            // ShareActivity gets the absolute path of the saved file in the "path" extra.
            String imagePath = new File(filename).getAbsolutePath();
            Intent shareIntent = new Intent(CreateGifActivity.this, ShareActivity.class);
            shareIntent.putExtra("path", imagePath);
            startActivity(shareIntent);

            // The ad is shown only if one has loaded, and this screen then closes.
            showAdmobInterstitial();
            finish();
        }

    }

    /**
     * Saves the encoded GIF in a "Gif Animated Maker" folder at the root of external storage under
     * the name GIF_ followed by the current time in milliseconds, then registers it with the media
     * store.
     */
    public void createGIF() {
        DateFormat.format("dd-MM-yy h:mm:ss aa", new Date().getTime());
        File path = new File(Environment.getExternalStorageDirectory(), "/Gif Animated Maker");
        Log.i("path is2", "" + path);
        // The folder is created with any missing parents; if that fails the method returns before
        // filename is set.
        if (!path.exists()) {
            if (!path.mkdirs()) {
                Log.d("", "Can't create directory to save image.");
                // This runs on the task's worker thread, which can't show a Toast itself.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
        }
        // Using the time in milliseconds keeps names distinct for saves made at different moments.
        filename = path.getPath() + File.separator + "GIF_" + System.currentTimeMillis() + ".gif";
        try {
            FileOutputStream fo = new FileOutputStream(filename);
            // The finally block closes the stream even when encoding or writing throws.
            try {
                fo.write(generateGIF());
            } finally {
                fo.close();
            }
            // The file is registered only after it has been fully written and closed.
            addImageGallery(new File(filename));
        } catch (IOException e) {
            // Not saved: what was written goes, and onPostExecute says so instead of sharing.
            e.printStackTrace();
            new File(filename).delete();
            filename = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one full-screen, transparent container holding the selected face shape at 215 by 296
     * and adds it to lout_template; the loop runs once, so the tag is always "imageCropFace0".
     */
    private void addFrame() {
        for (int i = 0; i < 1; i++) {
            RelativeLayout imag_layout = new RelativeLayout(CreateGifActivity.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            imag_layout.setLayoutParams(params);
            imag_layout.setGravity(Gravity.CENTER);
            imag_layout.setBackgroundColor(Color.TRANSPARENT);
            LinearLayout.LayoutParams param;
            ImageView img = new ImageView(this);

            // Shows the shape stored in tempValue and highlights its button, using the same
            // mapping as onClick.
            if (tempValue.equals("1")) {
                setShapSelected(R.id.lay_shap1);
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_oval));
            } else if (tempValue.equals("2")) {
                setShapSelected(R.id.lay_shap2);
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_oblong));
            } else if (tempValue.equals("3")) {
                setShapSelected(R.id.lay_shap3);
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_round));
            } else if (tempValue.equals("4")) {
                setShapSelected(R.id.lay_shap4);
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_square));
            } else if (tempValue.equals("5")) {
                setShapSelected(R.id.lay_shap5);
                img.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_triangular));
            }

            // 215 by 296 equals the defaults of finalWidth0 and finalHeight0.
            param = new LinearLayout.LayoutParams(215, 296);
            param.gravity = Gravity.CENTER;
            img.setLayoutParams(param);
            img.setAdjustViewBounds(true);
            // FIT_XY stretches the shape to fill the view exactly.
            img.setScaleType(ScaleType.FIT_XY);
            imag_layout.addView(img);
            lout_template.addView(imag_layout);

            mTemplateWidth = img.getWidth();
            mTemplateHeight = img.getHeight();

            img.setTag("imageCropFace" + i);
            // MultiTouchListener handles the touch gestures on the shape.
            img.setOnTouchListener(new MultiTouchListener());
        }
    }

    /**
     * For each template container it swaps the shape for its mask image, snapshots the container
     * and masks the photo with it through makeMaskImage, using the size and position from
     * onGetPoints. It returns the result of the last container, or null when there is none, as
     * after onDrawPath removed them.
     */
    public Bitmap onCropImageButton() {
        int count_s = lout_template.getChildCount();
        RelativeLayout rl1;
        ImageView imgTem;
        Bitmap bitmap1 = null;
        for (int i = 0; i < count_s; i++) {

            rl1 = (RelativeLayout) lout_template.getChildAt(i);
            imgTem = (ImageView) rl1.getChildAt(0);
            imgTem.setVisibility(View.VISIBLE);
            // Re-reads the stored shape so the mask matches the shape button chosen last.
            if (prefs.getString("tempValue", null) != null) {
                tempValue = prefs.getString("tempValue", "No name defined");
            }

            if (tempValue.equals("1")) {
                imgTem.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_oval_mask));
            } else if (tempValue.equals("2")) {
                imgTem.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_oblong_mask));
            } else if (tempValue.equals("3")) {
                imgTem.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_round_mask));
            } else if (tempValue.equals("4")) {
                imgTem.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_square_mask));
            } else if (tempValue.equals("5")) {
                imgTem.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.face_triangular_mask));
            }

            // The snapshot includes the mask at the position the user dragged it to.
            rl1.setDrawingCacheEnabled(true);
            Bitmap bitmap2 = Bitmap.createBitmap(rl1.getDrawingCache());
            rl1.setDrawingCacheEnabled(false);
            // The mask size and position come from the static fields set by onGetPoints, or their
            // defaults.
            bitmap1 = GifConstant.makeMaskImage(original, bitmap2, finalWidth0, finalHeight0, x0, y0);

        }
        return bitmap1;
    }

    /**
     * Switches to template mode; the shape is built only when frameflag says none is on screen, so
     * later taps only clear the old cut-out and hide the drawing surface.
     */
    public void addTemplate() {
        btmAsync = null;
        myDrawView.setVisibility(View.GONE);
        if (frameflag) {
            addFrame();
            cropString = "template";
            frameflag = false;
        }
    }

    /**
     * Switches to free-hand mode. The template is removed and any stored cut-out is dropped. If
     * the draw view's outline is closed, its previous and current paths are cleared so drawing
     * starts fresh.
     */
    public void onDrawPath() {
        btmAsync = null;
        // Removing the shape means the next addTemplate must rebuild it, which is why frameflag is
        // set again.
        lout_template.removeAllViews();
        frameflag = true;
        cropString = "path";
        myDrawView.setVisibility(View.VISIBLE);

        if (myDrawView.outlineClosed) {

            myDrawView.pre_arX.clear();
            myDrawView.pre_arY.clear();
            myDrawView.pre_path.reset();
            myDrawView.path.reset();
            myDrawView.setFlag(CreateGifActivity.this);
            myDrawView.invalidate();
        }
    }

    /**
     * Any result other than RESULT_OK is ignored, so a cancelled pick keeps the current photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_PICTURE_FROM_GALLERY) {
            try {
                // The gallery returns the picked image's URI in the result data.
                setImageOrigenalBitmap(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
            try {
                // The camera result carries no image; the photo is read from the file passed as
                // EXTRA_OUTPUT.
                setImageOrigenalBitmap(Uri.fromFile(cameraFile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GifConstant.TEMPLATE_SELECTION) {

            Bitmap bitmap = null;
            Bundle bundle = data.getExtras();
            // POSITION 0 to 4 stores tempValue "1" to "5" and loads the matching shape, as the
            // shape buttons do.
            switch (bundle.getInt("POSITION")) {
                case 0:
                    editor.putString("tempValue", "1");
                    editor.commit();
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_oval);
                    break;
                case 1:
                    editor.putString("tempValue", "2");
                    editor.commit();
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_oblong);
                    break;
                case 2:
                    editor.putString("tempValue", "3");
                    editor.commit();
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_round);
                    break;
                case 3:
                    editor.putString("tempValue", "4");
                    editor.commit();
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_square);
                    break;
                case 4:
                    editor.putString("tempValue", "5");
                    editor.commit();
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_triangular);
                    break;
            }

            mTemplateWidth = bitmap.getWidth();
            mTemplateHeight = bitmap.getHeight();

            // On a 320 by 480 screen the shape is scaled to 218 by 300 pixels.
            if (screenWidth == 320 && screenHeight == 480) {
                mTemplateWidth = 218;
                mTemplateHeight = 300;
                bitmap = Bitmap.createScaledBitmap(bitmap, mTemplateWidth, mTemplateHeight, true);
            }

            // The new shape is applied to every template image currently on screen.
            int count_s = lout_template.getChildCount();
            for (int i = 0; i < count_s; i++) {

                RelativeLayout rl1 = (RelativeLayout) lout_template.getChildAt(i);
                ImageView imgTem = (ImageView) rl1.getChildAt(0);
                imgTem.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * The system may close this screen while the camera app is in front; the camera's file is
     * kept so that its result still finds the photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
    }

    /**
     * Stores the mask size and position reported by the listener; a width or height of 0 falls
     * back to the defaults 215 and 296.
     */
    @Override
    public void onGetPoints(int w, int h, float x, float y) {

        if (w == 0)
            finalWidth0 = 215;
        else
            finalWidth0 = w;

        if (h == 0)
            finalHeight0 = 296;
        else
            finalHeight0 = h;

        // Math.round rounds halves up, so 12.5 becomes 13 and -0.5 becomes 0.
        x0 = Math.round(x);
        y0 = Math.round(y);
    }

    /**
     * Encodes finalbtmpArray into an in-memory GIF; start must come before the frames are added
     * and finish writes the end of the file, after which the stream holds the complete bytes.
     */
    public byte[] generateGIF() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();

        encoder.start(bos);
        for (Bitmap bm : finalbtmpArray) {
            encoder.addFrame(bm);
        }
        encoder.finish();

        return bos.toByteArray();
    }

    /**
     * Adds a media store row with the file's path and the image/gif type, so gallery apps can list
     * the file; the file itself is not copied.
     */
    private void addImageGallery(File file) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Returns a bitmap the size of the input in which only pixels inside the path are kept and all
     * others are transparent.
     */
    Bitmap crop(Bitmap bitmap, Path path) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A default Paint fills the path with opaque colour, giving the shape the next step keeps.
        canvas.drawPath(path, paint);
        // SRC_IN draws the bitmap only where the canvas already has alpha, so its pixels show
        // inside the path and stay transparent outside it; antialiasing softens the edge.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * Handles the five shape buttons: it highlights the one tapped, stores its number "1" to "5"
     * so the mask in onCropImageButton matches, and shows the shape on every template image.
     */
    @Override
    public void onClick(View v) {

        Bitmap bitmap = null;
        switch (v.getId()) {

            case R.id.lay_shap1:
                setShapSelected(R.id.lay_shap1);
                editor.putString("tempValue", "1");
                editor.commit();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_oval);
                break;

            case R.id.lay_shap2:
                setShapSelected(R.id.lay_shap2);
                editor.putString("tempValue", "2");
                editor.commit();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_oblong);
                break;

            case R.id.lay_shap3:
                setShapSelected(R.id.lay_shap3);
                editor.putString("tempValue", "3");
                editor.commit();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_round);
                break;

            case R.id.lay_shap4:
                setShapSelected(R.id.lay_shap4);
                editor.putString("tempValue", "4");
                editor.commit();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_square);
                break;

            case R.id.lay_shap5:
                setShapSelected(R.id.lay_shap5);
                editor.putString("tempValue", "5");
                editor.commit();
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.face_triangular);
                break;
        }

        mTemplateWidth = bitmap.getWidth();
        mTemplateHeight = bitmap.getHeight();

        // Same 320 by 480 special case as in onActivityResult.
        if (screenWidth == 320 && screenHeight == 480) {
            mTemplateWidth = 218;
            mTemplateHeight = 300;
            bitmap = Bitmap.createScaledBitmap(bitmap, mTemplateWidth, mTemplateHeight, true);
        }

        int count_s = lout_template.getChildCount();
        for (int i = 0; i < count_s; i++) {

            RelativeLayout rl1 = (RelativeLayout) lout_template.getChildAt(i);
            ImageView imgTem = (ImageView) rl1.getChildAt(0);
            imgTem.setImageBitmap(bitmap);
        }
    }

    /**
     * Converts with the system display density, truncating toward zero; at density 2.0, 10 dp
     * gives 20 px, and at 1.5, 3 dp gives 4.5, which becomes 4.
     */
    public static int dpToPx(Context context, int dp) {

        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The first back press only closes the shape panel; a later one clears the frames, opens
     * GifGridActivity and closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (lay_template.getVisibility() == View.VISIBLE) {
            lay_template.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            bitmapArray.clear();
            startActivity(new Intent(CreateGifActivity.this, GifGridActivity.class));
            finish();
        }
    }

    /**
     * This only creates and configures the ad; nothing is shown here. Closing an ad triggers
     * loading the next one.
     */
    public InterstitialAd createAdmobFullAd() {

        final InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_InterstitialAd));
        mInterstitialAd.setAdListener(new AdListener() {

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
        });
        return mInterstitialAd;
    }

    public void loadAdmobAd() {

        // Needs mInterstitialAdMob to be assigned, which onCreate does before calling this.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
    }

    /**
     * Shows the ad only once it has loaded; otherwise this does nothing.
     */
    private void showAdmobInterstitial() {

        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}
