/*
 * Static helpers for the app: rotating bitmaps, turning a content URI into a file path through the
 * media store, reading an asset file as text and parsing its JSON into exercise objects, checking
 * network state and keeping a rated flag in private preferences. getPath picks one of the two path
 * lookups by platform level and URI text. The other helpers stand alone and share no state.
 */
package com.brarira.training.sixpack.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.brarira.training.sixpack.model.Excericise;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * The rotation is about the origin, and createBitmap with this matrix returns a new filtered
     * bitmap sized to the rotated bounds, so 90 degrees on a 200x100 image gives 100x200.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Queries the DATA column for the URI and returns the first row's value, or null when the
     * query returns no rows.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        String fileNamePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
            fileNamePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return fileNamePath;
    }

    /**
     * On KitKat or later, a URI whose text contains the Android providers authority goes through
     * the document ID lookup. All other URIs, and every URI on older levels, use the direct DATA
     * query.
     */
    public static String getPath(Context context, Uri uri) {
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && String.valueOf(uri).contains("com.android.providers")) {
            return getDataPathFromDocument(context, uri);
        } else {
            return getRealPathFromUri(context, uri);
        }
    }

    /**
     * The buffer is sized from available() and filled by a single read call, then decoded as
     * UTF-8. Returns null if opening or reading throws.
     */
    public static String readAssetFile(Context context, String fileName) {
        String json = null;
        try {

            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(fileName);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Expects a top-level object with an "exercise" array whose entries hold Day and Ex1 to Ex4 as
     * numeric strings. A JSON error stops parsing and returns the entries added so far, so input
     * without the array yields an empty list. A non-numeric value throws NumberFormatException out
     * of the method.
     */
    public static ArrayList<Excericise> parseExercises(String json) {
        ArrayList<Excericise> exerciseList = new ArrayList<Excericise>();
        try {

            JSONObject jsonObject = new JSONObject(json);

            JSONArray jsonArray = jsonObject.getJSONArray("exercise");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject data = jsonArray.getJSONObject(i);

                Excericise excericise = new Excericise();

                excericise.setDay(Integer.valueOf(data.getString("Day")));
                excericise.setEx1(Integer.valueOf(data.getString("Ex1")));
                excericise.setEx2(Integer.valueOf(data.getString("Ex2")));
                excericise.setEx3(Integer.valueOf(data.getString("Ex3")));
                excericise.setEx4(Integer.valueOf(data.getString("Ex4")));

                // setReset(true) is called only when Rest is exactly the string "true". Otherwise
                // the flag stays as the new object holds it.
                if (data.getString("Rest").equals("true")) {
                    excericise.setReset(true);
                } else if (data.getString("Rest").equals("true")) {
                    excericise.setReset(false);
                }

                exerciseList.add(excericise);

            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return exerciseList;
    }

    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Returns false when there is no active network, and otherwise whether that network reports a
     * connection.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }
        return false;
    }

    /**
     * The document ID is split on ':' and its second part is used as the media store _ID, so
     * "image:42" queries the image row with _ID 42. An ID without a colon throws
     * ArrayIndexOutOfBoundsException. Unlike getRealPathFromUri, it returns an empty string when
     * no row matches.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getDataPathFromDocument(Context context, Uri uri) {
        String fileNamePath = "";
        final String wholeID = DocumentsContract.getDocumentId(uri);
        String id = wholeID.split(":")[1];
        String[] column = {MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media._ID + "=?";
        Cursor cursor = context.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, selection, new String[]{id}, null);
        int columnIndex = cursor.getColumnIndex(column[0]);
        if (cursor.moveToFirst()) {
            fileNamePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return fileNamePath;
    }

    /**
     * Reads the flag that setRated writes to the "six_pack" file. It stays false until setRated
     * has run.
     */
    public static boolean isRated(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("six_pack", Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean("isRated", false);
    }

    public static void setRated(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("six_pack", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("isRated", true);
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.commit();
    }
}
