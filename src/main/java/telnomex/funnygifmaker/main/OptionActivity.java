/*
 * Preview and photo-source screen for one GIF template. The template number arrives as the "value"
 * extra. loadArray decodes that template's frames from a resource array and loops them in img_drb1
 * with a ValueAnimator whose cycle length depends on the template. The camera button asks the
 * camera app to write into a temp file and the gallery button asks for any image. onActivityResult
 * then forwards the resulting URI, plus the template number as "key", to CreateGifActivity and
 * finishes. Frame decoding uses the shared BitmapFactory options set up in onCreate, so loadArray
 * must run after them.
 */
package telnomex.funnygifmaker.main;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import telnomex.funnygifmaker.R;
import telnomex.funnygifmaker.util.ImageUtils;

public class OptionActivity extends Activity {
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062;
    private static final int SELECT_PICTURE_FROM_GALLERY = 9072;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy, so it can
     * be read from other classes while this screen exists.
     */
    static Activity activity;

    TypedArray arr_draId = null;
    ArrayList<Bitmap> bitmapArray = new ArrayList<>();
    float screenWidth;
    float screenHeight;
    BitmapFactory.Options options;
    ImageView img_drb1;
    String position;

    ValueAnimator animator;

    /**
     * Animation cycle length in milliseconds; it stays at 1000 for any template that loadArray
     * does not override, such as "9".
     */
    int time = 1000;

    ImageButton btn_share;
    String pathh;

    /**
     * Camera output file; it is kept across recreation through onSaveInstanceState.
     */
    File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file so that a result arriving after recreation still has a path.
        if (savedInstanceState != null)
            tempFile = (File) savedInstanceState.getSerializable("tempFile");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_option);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        img_drb1 = findViewById(R.id.drable1);


        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.a1, options1);

        float radio = screenWidth / options1.outWidth;

        OptionActivity.activity = OptionActivity.this;


        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),
                R.drawable.a1, dbo);


        // These decode options are shared by every frame in loadArray. inScaled false stops
        // density scaling. The first value of 4 is replaced by a sample size computed from the
        // bounds of R.drawable.a1 against the longer screen side, so every template's frames are
        // sampled by that same factor.
        options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inSampleSize = 4;

        /** for sample size **/
        options.inSampleSize = ImageUtils.getClosestResampleSize(dbo.outWidth, dbo.outHeight, screenWidth > screenHeight ? (int) screenWidth : (int) screenHeight);

        Bundle bundle = getIntent().getExtras();
        // loadArray runs only when the intent carries extras.
        if (bundle != null) {
            position = bundle.getString("value");
            arr_draId = null;
            loadArray(position);
        }


        ImageButton btn_camera = findViewById(R.id.btn_camera);
        btn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is fixed, so each capture overwrites the previous temp.jpg on
                // external storage. tempFile must be set before the result returns, because
                // onActivityResult builds the URI from it.
                tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                startActivityForResult(camera, SELECT_PICTURE_FROM_CAMERA);

            }
        });

        ImageButton btn_gallery = findViewById(R.id.btn_gallery);
        btn_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v1) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), SELECT_PICTURE_FROM_GALLERY);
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

    private void loadArray(String position) {

        // Maps template numbers "1" to "20" to resource arrays and cycle times. For example, "3"
        // and "5" use 1000 ms, while "9" keeps the current time.
        if (position.equals("1")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.a_imgs);
        } else if (position.equals("2")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.b_imgs);
        } else if (position.equals("3")) {
            time = 1000;
            arr_draId = getResources().obtainTypedArray(R.array.c_imgs);
        } else if (position.equals("4")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.d_imgs);
        } else if (position.equals("5")) {
            time = 1000;
            arr_draId = getResources().obtainTypedArray(R.array.e_imgs);
        } else if (position.equals("6")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.f_imgs);
        } else if (position.equals("7")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.g_imgs);
        } else if (position.equals("8")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.h_imgs);
        } else if (position.equals("9")) {
            arr_draId = getResources().obtainTypedArray(R.array.i_imgs);
        } else if (position.equals("10")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.j_imgs);
        } else if (position.equals("11")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.k_imgs);
        } else if (position.equals("12")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.l_imgs);
        } else if (position.equals("13")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.m_imgs);
        } else if (position.equals("14")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.n_imgs);
        } else if (position.equals("15")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.o_imgs);
        } else if (position.equals("16")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.p_imgs);
        } else if (position.equals("17")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.q_imgs);
        } else if (position.equals("18")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.r_imgs);
        } else if (position.equals("19")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.s_imgs);
        } else if (position.equals("20")) {
            time = 2000;
            arr_draId = getResources().obtainTypedArray(R.array.t_imgs);
        }


        // Every frame is decoded up front, one bitmap per array entry, so memory grows with the
        // frame count. The list is cleared first so that a repeat call does not append to it.
        if (arr_draId.length() != 0) {
            bitmapArray.clear();
            for (int i = 0; i < arr_draId.length(); i++) {
                Bitmap bit = BitmapFactory.decodeResource(getResources(),
                        arr_draId.getResourceId(i, -1), options);

                bitmapArray.add(bit);
            }


        }
        // The TypedArray is released once its resource ids have been read and must not be used
        // afterwards.
        arr_draId.recycle();


        animator = new ValueAnimator();
        // Integer values are interpolated as integers, so the animated value runs from 0 to size-1
        // as a frame index. For example, 10 frames over 2000 ms sweep indices 0 to 9 each cycle
        // and then restart, with the default ease-in-out interpolator spacing them unevenly.
        animator.setObjectValues(0, bitmapArray.size() - 1);
        animator.setDuration(time);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value stays within the range set above, so it is always a valid index into
                // bitmapArray.
                Integer animatedValue = (Integer) animation.getAnimatedValue();
                img_drb1.setImageBitmap(bitmapArray.get(animatedValue));
            }
        });
        animator.start();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return here, so both branches below only need to check the
        // request code.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == SELECT_PICTURE_FROM_GALLERY && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            try {
                Intent gif = new Intent(OptionActivity.this, CreateGifActivity.class);
                gif.setData(selectedImageUri);
                // The template number travels on as "key" so CreateGifActivity uses the same
                // template, and finish() drops this screen.
                gif.putExtra("key", position);
                startActivity(gif);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == SELECT_PICTURE_FROM_CAMERA) {

            // The camera wrote to tempFile, so the URI is rebuilt from that file; the data intent
            // from the camera is not read.
            Uri imageUri = Uri.fromFile(tempFile);

            try {
                Intent gif = new Intent(OptionActivity.this, CreateGifActivity.class);
                gif.setData(imageUri);
                gif.putExtra("key", position);
                startActivity(gif);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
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
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("call ", "now");
        // Clearing the static reference and cancelling the infinite animator stop the update
        // listener from touching the released views and bitmaps.
        activity = null;
        animator.cancel();
        animator = null;
        bitmapArray.clear();
        bitmapArray = null;
        img_drb1 = null;


    }

    @Override
    public void onBackPressed() {
        // Returns to the grid explicitly because GifGridActivity finished itself when it opened
        // this screen.
        super.onBackPressed();
        Intent intent = new Intent(OptionActivity.this, GifGridActivity.class);
        startActivity(intent);

        finish();

    }


}
