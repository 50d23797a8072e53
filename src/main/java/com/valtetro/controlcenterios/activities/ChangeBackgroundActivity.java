/*
 * Lets the user pick an image through the system content picker and shows it as the Control Center
 * background. The image is decoded off the main thread, turned upright from its EXIF orientation
 * and capped at 1920 pixels high. The result is kept as a Base64 JPEG string in encodedImage.
 * onCreate restores the string stored in WallpaperPaths under the false flag, or opens the picker
 * at once when that string is empty. applyBackground writes encodedImage back under the same flag,
 * can render a blurred copy into backgroundView, and posts a BlurTaskStarter 200 ms later.
 * SaveWallpaperTask encodes whatever bitmap backgroundView shows at that moment and stores it
 * under the true flag.
 */
package com.valtetro.controlcenterios.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtetro.controlcenterios.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.wasabeef.blurry.Blurry;
import app.controlcenter.AppPreferences;
import app.controlcenter.WallpaperPaths;
import dialogs.ExitConfirmDialog;
import utils.PermissionHelper;
import utils.ToastHelper;

/**
 * Allow the user to change the background of the ControlCenter.
 */

public class ChangeBackgroundActivity extends Activity {

    /**
     * Overlay that LoadImageTask shows while an image is decoded and hides once it is displayed.
     */
    private RelativeLayout loadingLayout;
    ImageView backgroundView;
    /**
     * Read once in onCreate from "is_blur", defaulting to false, and only used there to decide
     * whether the restored image gets the blur animation.
     */
    private boolean blurEnabled;

    /**
     * Ties the picker request from launchImagePicker to the check in onActivityResult.
     */
    private int requestCode = 1;
    /* decides whether applyBackground blurs the image */
    boolean blurApplied;

    /* the selected image encoded as a Base64 string, "" when none */
    private String encodedImage;
    /*current Bitmap*/
    private Bitmap currentBitmap;

    /**
     * A picked image clears blurApplied and is decoded off the main thread by LoadImageTask. A
     * cancelled pick closes the screen only when no image was loaded before.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == requestCode) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {

                // Removes any blur layer Blurry added to wallpaper_view before the new image
                // replaces the old one.
                Blurry.delete(findViewById(R.id.wallpaper_view));
                blurApplied = false;
                // The whole result Intent is passed on, and doInBackground reads its data Uri as
                // intent[0].
                new LoadImageTask().execute(data);
            } else if (encodedImage == "") {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through ExitConfirmDialog instead of finishing directly.
        new ExitConfirmDialog(this).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);
        // Must be read before the restore step below, which uses it to choose whether to post the
        // blur animation.
        blurEnabled = AppPreferences.getInstance(this).getBoolean("is_blur", false);

        loadingLayout = findViewById(R.id.loading_view);
        ProgressBar loadingProgress = findViewById(R.id.power_progress);
        // Tints the indeterminate spinner white.
        loadingProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        backgroundView = findViewById(R.id.background_view);

        // The false flag selects the slot that applyBackground also writes; SaveWallpaperTask
        // writes the slot with flag true.
        encodedImage = WallpaperPaths.getImagePath(this,false);
        Log.e("BACKGROUND", "Image get: " + encodedImage);

        if (encodedImage != "") {
            currentBitmap = decodeBitmap(encodedImage);
            backgroundView.setImageBitmap(currentBitmap);
            if (blurEnabled) {
                // Posted to the view's queue so the blur animation runs after onCreate has
                // finished rather than during it.
                backgroundView.post(new BlurAnimationRunnable(this));
            }
        } else {
            // With nothing stored, the default dark drawable shows behind the picker, which opens
            // immediately.
            backgroundView.setImageResource(R.drawable.bg_dark);
            launchImagePicker();
        }

        Log.d("BACKGROUND", "new " + blurEnabled);

        // All four controls share the single BackgroundClickListener, which tells them apart by
        // view.
        findViewById(R.id.button_image).setOnClickListener(clickListener);
        findViewById(R.id.nav_back).setOnClickListener(clickListener);
        findViewById(R.id.button_save).setOnClickListener(clickListener);
        findViewById(R.id.check_blur).setOnClickListener(clickListener);

    }


    /**
     * A field initializer runs during construction, before onCreate, so the listener already
     * exists when the buttons are bound.
     */
    View.OnClickListener clickListener = new BackgroundClickListener(this);



    // Launch Image Picker
    public void launchImagePicker() {
        // GET_CONTENT with CATEGORY_OPENABLE asks only for content that can be opened as a stream,
        // which LoadImageTask needs for openInputStream.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * save a Bitmap as String using a Byte Array  Stream
     */

    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // JPEG at quality 100, so any transparency in the bitmap is not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
        byte[] bytes = byteArrayBitmapStream.toByteArray();

        // decodeBitmap decodes with the same DEFAULT flag, so the two methods round-trip.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }


    /**
     * get a Bitmap from a string saved by encodeBitmap
     */

    public static Bitmap decodeBitmap(String encoded) {
        byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * load image and return a Bitmap
     */
    class LoadImageTask extends AsyncTask<Intent, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground; onPostExecute hides the overlay again.
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Intent... intent) {
            // Starts as null, and every exit path returns whatever has been decoded and
            // transformed so far.
            Bitmap bitmap = null;
            try {
                InputStream stream = getContentResolver().openInputStream(intent[0].getData());
                // If the stream is not an image this is null, and the calls below then throw
                // NullPointerException, which the inner catch handles by returning null.
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                try {
                    bitmap = fixOrientation(bitmap, intent[0].getData());

                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    int maxHeight = 1920;
                    // Only height is capped and the width keeps the aspect ratio; for example
                    // 3000x4000 becomes 1920*3000/4000 = 1440 wide by 1920 high. Multiplying
                    // before dividing keeps integer precision.
                    if (height > maxHeight) {

                        width = maxHeight * width / height;
                        height = maxHeight;
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                } catch (NullPointerException | IOException e) {
                    e.printStackTrace();
                    if (bitmap != null) {
                        encodedImage = encodeBitmap(bitmap);
                    }
                    return bitmap;
                }
                // On the normal path, encodedImage is updated here from the background thread
                // before the bitmap reaches onPostExecute.
                if (bitmap != null) {
                    encodedImage = encodeBitmap(bitmap);
                    return bitmap;
                }

            } catch (IOException e) {
                e.printStackTrace();
                return bitmap;
            } catch (NullPointerException e) {
                e.printStackTrace();

                if (bitmap != null) {
                    encodedImage = encodeBitmap(bitmap);
                }
                return bitmap;
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // On the UI thread; a null result leaves the previously shown image in place.
            loadingLayout.setVisibility(View.GONE);
            if (bitmap != null) {
                backgroundView.setImageBitmap(bitmap);
                backgroundView.refreshDrawableState();
            }


            // Each newly loaded image resets the stored "is_blur" to false, so the next onCreate
            // starts unblurred.
            AppPreferences.getInstance(ChangeBackgroundActivity.this).setBoolean("is_blur", false);
        }
    }

    /**
     * store the selected image as background, blurring it when required.
     */

    public void applyBackground() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Stores 2 under "wallpaper_type" before the image string is written.
        AppPreferences.getInstance(this).setInt("wallpaper_type", 2);

        // Written even when encodedImage is empty; only the decode and blur steps below are
        // skipped in that case.
        WallpaperPaths.setImagePath(this,encodedImage,false);

        if (!encodedImage.equals("")) {
            Bitmap bitmap = decodeBitmap(encodedImage);

            // blurApplied is cleared on every new pick in onActivityResult. When it is set, Blurry
            // renders a blurred copy (radius 20, sampling 7) into backgroundView, which
            // SaveWallpaperTask later encodes.
            if (blurApplied) {
                Blurry.Composer blurBuilder = Blurry.with(this);
                blurBuilder.radius(20);
                blurBuilder.sampling(7);
                blurBuilder.from(bitmap).into(backgroundView);
            }

            // new Handler() binds to this thread's looper, so BlurTaskStarter runs on the UI
            // thread 200 ms later.
            new Handler().postDelayed(new BlurTaskStarter(this), 200);
        }
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * called after choice  a image to rotate correctly
     */
    public Bitmap fixOrientation(Bitmap bitmap, Uri uri) throws IOException {

        // Two lookups are tried in turn: a MediaStore query by document id, then the Uri's own
        // _data column. If both give "", no EXIF data is read and the bitmap is returned
        // unchanged.
        String path = getImagePathFromUri(uri);
        if (path == "")
            path = getDataColumnPath(uri);

        if (path == "") {

            return bitmap;
        }

        Log.d("BACKGROUND", "URI PATH " + uri.getPath() + " " + path);

        ExifInterface exif = null;
        try {
            // If the file cannot be read for EXIF data, the bitmap is returned unrotated.
            exif = new ExifInterface(new File(path).getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }


        // A missing tag counts as ORIENTATION_NORMAL.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        // Any orientation value not listed leaves the bitmap as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateBitmap(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateBitmap(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateBitmap(bitmap, 270);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                bitmap = flipBitmap(bitmap, true, false);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                bitmap = flipBitmap(bitmap, false, true);
                break;
        }
        return bitmap;
    }

    /**
     * get PATH a image selected from a URI
     */
    private String getImagePathFromUri(Uri uri) {
        Cursor cursor = null;

        try {
            // Throws for Uris that are not document Uris; the catch below then makes the method
            // return "".
            String wholeID = DocumentsContract.getDocumentId(uri);

            // Split at colon, use second item in the array
            String id = wholeID.split(":")[1];

            // Asks only for the file-path column.
            String[] column = {MediaStore.Images.Media.DATA};

            // where id is equal to
            String sel = MediaStore.Images.Media._ID + "=?";

            // Matches the single MediaStore row whose _ID equals the numeric part; for "image:42"
            // that is "42".
            cursor = this.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{id}, null);

            String imagePath = "";
            int columnIndex = cursor.getColumnIndex(column[0]);

            // With no matching row, the result stays "".
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(columnIndex);
            }

            cursor.close();
            return imagePath;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return "";
    }

    private String getDataColumnPath(Uri uri) {
        String path = "";
        Cursor cursor = null;
        try {
            // With no cursor, the raw Uri path is used as a fallback.
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                path = uri.getPath();
            } else {
                // Reads the first row's "_data" column; an exception here (for example when the
                // column is absent) leaves path as "".
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("_data");
                path = cursor.getString(index);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }

    /**
     * rotate a bitmap of a angle degree
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        // createBitmap fits the rotated bounds, so 90 and 270 swap the sides; for example 400x300
        // becomes 300x400.
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

/**
 * flip a bitmap, specifying what to flip
 */
    public static Bitmap flipBitmap(Bitmap source, boolean flipHorizontally, boolean  flipVertically){
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors along the chosen axis, and createBitmap shifts the result back
        // into positive coordinates.
        matrix.preScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Async task to save the background image without blocking the user interface.
     */
    class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {

            // Runs off the UI thread. It stores the bitmap currently in backgroundView, which may
            // be the blurred copy from applyBackground, under the true flag. The view must be
            // holding a BitmapDrawable for the cast to succeed.
            WallpaperPaths.setImagePath(ChangeBackgroundActivity.this,encodeBitmap(((BitmapDrawable) backgroundView.getDrawable()).getBitmap()),true);

            // Notification is sent only after the new image string has been stored.
            PermissionHelper.notifyWallpaperChanged(ChangeBackgroundActivity.this);

            Log.d("BACKGROUND", "save " + blurApplied);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the UI thread once the background save has returned.
            ToastHelper.show(ChangeBackgroundActivity.this,getString(R.string.apply_background),Toast.LENGTH_SHORT);

        }
    }
}
