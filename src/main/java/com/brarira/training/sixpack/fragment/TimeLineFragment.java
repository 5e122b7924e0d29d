/*
 * Shows a feed of posted workout photos read from the Firebase Realtime Database node
 * "sixpack_workout" and lets a Facebook-logged-in user pick a photo from the gallery or camera and
 * post it. onCreate builds the view once through setView, setValue and setAction in that order.
 * loadFirst then fills the list, and loadMoreData pages backward by key, using lastToken and
 * END_RESULT_CONSTANT as shared cursors. A pick first checks the Facebook token; without one the
 * login panel slides in and the chosen action waits in CHOOSE_ACTIONMENU until login succeeds.
 * Permission, camera and gallery answers come back through onRequestPermissionsResult and
 * onActivityResult, which decode, downscale and rotate the picture into bitmap and hand it to
 * showDialogUpload. Posting uploads JPEG bytes to Firebase Storage, then writes a User record with
 * the download URL and shows a result banner for three seconds.
 */
package com.brarira.training.sixpack.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.adapter.ImageUserAdapter;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.User;
import com.brarira.training.sixpack.util.AppUtils;
import com.brarira.training.sixpack.util.SpaceItemDecoration;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rengwuxian.materialedittext.MaterialEditText;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeLineFragment extends Fragment {
    /**
     * Request code for the camera intent; onActivityResult matches it and reads the picture back
     * from imagePathStore.
     */
    private static final int PICK_CAMERA = 4;
    /**
     * Request code for the gallery chooser; its result carries the picked image's Uri.
     */
    private static final int PICK_IMAGE = 5;
    /**
     * Request codes for the two storage permission dialogs; onRequestPermissionsResult uses them
     * to decide whether to open the gallery or the camera.
     */
    private static final int MY_PERMISSIONS_READERNAL = 100;
    private static final int MY_PERMISSIONS_WRITEERNAL = 101;
    /**
     * Holds the most recently decoded picture. onActivityResult recycles the previous one before
     * decoding a new one, and the upload's completion listener recycles the bitmap it was handed.
     */
    private Bitmap bitmap;
    private ImageView imgIcon;
    private TextView txtInfoUpload;
    private RelativeLayout rltLayoutUpload;
    private ProgressBar progressBar;
    private CircularProgressBar circularProgressBar;
    private LinearLayout lblFaceLogin;

    private FirebaseStorage storage;
    private StorageReference storageRef;
    private FloatingActionsMenu multipleActions;
    private FloatingActionButton btnImage;
    private FloatingActionButton btnCamera;
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    private Profile currentProfile;
    private RecyclerView recyclerView;
    private ArrayList<User> lstUserResult;
    private ImageUserAdapter imageResultAdapter;
    /**
     * Page size for loadMoreData, which asks for one more than this because the boundary row comes
     * back again.
     */
    public static final int NUMBER_ITEM_PERPAGE = 10;
    /**
     * Pick deferred across login: -1 means none, 0 the gallery, 1 the camera. A pick button sets
     * it when it finds no access token, and the login success handler runs it and resets it.
     */
    private int CHOOSE_ACTIONMENU =-1;
    /**
     * Absolute file path the camera is told to write to; openCamera sets it and the PICK_CAMERA
     * branch of onActivityResult reads it back.
     */
    private String imagePathStore = "";
    private View rootView;
    /**
     * Points to this instance from onCreate until onDestroy. Async callbacks check it for null and
     * return, so they stop touching views once the fragment is destroyed.
     */
    private TimeLineFragment timeLineFragment;
    private DatabaseReference mDatabase;
    private FirebaseDatabase database;
    protected Button reConnect;
    protected LinearLayout errorLayout;
    /**
     * Key of the oldest row loaded so far, used as the inclusive endAt bound of the next page
     * query.
     */
    private String lastToken;
    /**
     * Key of the last child of the most recent page. Once it equals lastToken, loadMoreData stops
     * querying.
     */
    private String END_RESULT_CONSTANT = "";

    /**
     * Storage location of the current upload, kept in a field so the continuation can ask it for
     * the download URL.
     */
    private StorageReference imageRef;

    /**
     * Picks a power-of-two subsample from the bounds in options, comparing only the shorter side
     * with minSideLength. It doubles roundedSize until the shorter side divided by it no longer
     * exceeds minSideLength, then steps back one doubling, so a short side that starts above
     * minSideLength stays above it. For a 4000 by 3000 picture and 1080, the loop tries 3000, 1500
     * and 750, stopping at 4, which halves to 2 for a 2000 by 1500 decode. A shorter side at or
     * below minSideLength returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = Math.min(options.outHeight, options.outWidth);
        int roundedSize = 1;
        while (initialSize / roundedSize > minSideLength) {
            roundedSize *= 2;
        }
        if (roundedSize > 1) {
            roundedSize /= 2;
        }
        return roundedSize;
    }

    /**
     * The camera path needs WRITE_EXTERNAL_STORAGE because openCamera puts the photo in the public
     * Pictures directory. Below Android 6.0 permissions are granted at install, so the camera
     * opens directly. Otherwise a missing grant starts a request whose answer arrives in
     * onRequestPermissionsResult under MY_PERMISSIONS_WRITEERNAL, and openCamera runs from there.
     */
    private void requestPermissionCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_WRITEERNAL);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_WRITEERNAL);
                }
            } else {
                openCamera();
            }
        } else {
            openCamera();
        }
    }

    /**
     * Same flow for the gallery with READ_EXTERNAL_STORAGE, since the picked image is later
     * decoded from a file path. A granted answer under MY_PERMISSIONS_READERNAL opens the chooser.
     */
    private void requestPermissionGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_READERNAL);
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_READERNAL);
                }
            } else {
                openGalleyry();
            }
        } else {
            openGalleyry();
        }

    }

    /**
     * Wires the Facebook login button and the two pick buttons. It registers with callbackManager,
     * so setValue must have run first.
     */
    private void setAction(){

        // Binding the button to this fragment sends the login activity's result to this fragment's
        // onActivityResult, which forwards it to callbackManager so the callbacks below fire.
        loginButton.setFragment(this);
        loginButton.setPermissions(Arrays.asList("user_friends"));
        // "rerequest" makes the login dialog ask again for permissions the user declined before.
        loginButton.setAuthType("rerequest");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // On success the login panel slides out and the list slides back in; the deferred
                // pick runs only after the list's enter animation ends.
                lblFaceLogin.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_exit);
                lblFaceLogin.startAnimation(animation);

                Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_left_enter);
                recyclerView.startAnimation(slideIn);
                slideIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        multipleActions.setVisibility(View.VISIBLE);
                        lblFaceLogin.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Runs the pick chosen before login, if any, then clears it so a later
                        // login does not repeat it. With -1 nothing opens.
                        switch (CHOOSE_ACTIONMENU){
                            case 0:
                                requestPermissionGallery();
                                break;
                            case 1:
                                requestPermissionCamera();
                                break;
                        }
                        CHOOSE_ACTIONMENU = -1;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.login_falied), Toast.LENGTH_SHORT).show();
            }
        });

        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null from AccessToken.getCurrentAccessToken() defers the pick. The login panel slides in, the list slides
                // out, and the menu stays hidden until login succeeds.
                if (AccessToken.getCurrentAccessToken()==null)
                {
                    lblFaceLogin.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    multipleActions.collapse();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_enter);
                    lblFaceLogin.startAnimation(animation);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            recyclerView.setVisibility(View.GONE);
                            lblFaceLogin.setVisibility(View.VISIBLE);
                            // Records the camera as the pick to run once login succeeds. Hiding
                            // the menu leaves the login button as the only way forward from this
                            // panel.
                            CHOOSE_ACTIONMENU = 1;
                            multipleActions.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_left_exit);
                    recyclerView.startAnimation(slideOut);
                }
                else {
                    // With a token present the menu closes and the permission check leads straight
                    // to the camera.
                    multipleActions.collapse();
                    requestPermissionCamera();
                }

            }
        });

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same deferral as the camera button, except it records 0 so that login success
                // opens the gallery instead.
                if (AccessToken.getCurrentAccessToken()==null)
                {
                    lblFaceLogin.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    multipleActions.collapse();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_right_enter);
                    lblFaceLogin.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            recyclerView.setVisibility(View.GONE);
                            lblFaceLogin.setVisibility(View.VISIBLE);
                            CHOOSE_ACTIONMENU = 0;
                            multipleActions.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_slide_left_exit);
                    recyclerView.startAnimation(slideOut);
                }
                else {
                    multipleActions.collapse();
                    requestPermissionGallery();
                }
            }
        });

    }

    /**
     * Starts the Facebook and Firebase SDKs and builds the Storage root reference and the
     * callbackManager used later. It reads lblFaceLogin, so setView must run first. mDatabase
     * points at "sixpack_workout", while the list queries build their own reference to the same
     * node.
     */
    private void setValue(){
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        FirebaseApp.initializeApp(getContext());
        AppEventsLogger.activateApp(getContext());
        storage = FirebaseStorage.getInstance();

        storageRef = storage.getReference();

        callbackManager = CallbackManager.Factory.create();
        database = FirebaseDatabase.getInstance();
        mDatabase = database.getReference("sixpack_workout");

        lblFaceLogin.setVisibility(View.GONE);
    }
    /**
     * Looks up each view from the already inflated rootView and sets up the list with an adapter
     * over lstUserResult. The load methods change that list in place and then notify the adapter.
     */
    private void setView(){
        multipleActions = (FloatingActionsMenu) rootView.findViewById(R.id.multipleActions);
        btnCamera = (FloatingActionButton) rootView.findViewById(R.id.btnCamera);
        btnImage = (FloatingActionButton) rootView.findViewById(R.id.btnImage);
        loginButton = (LoginButton) rootView.findViewById(R.id.loginButton);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        rltLayoutUpload = (RelativeLayout) rootView.findViewById(R.id.rltLayoutUpload);
        imgIcon = (ImageView) rootView.findViewById(R.id.imgIcon);
        txtInfoUpload = (TextView) rootView.findViewById(R.id.txtInfoUpload);
        database = FirebaseDatabase.getInstance();
        errorLayout = (LinearLayout) rootView.findViewById(R.id.ly_internet_error);
        reConnect = (Button) rootView.findViewById(R.id.retry_connect);
        circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBarLoading);

        lblFaceLogin = (LinearLayout) rootView.findViewById(R.id.lblFaceLogin);

        lstUserResult = new ArrayList<>();
        imageResultAdapter = new ImageUserAdapter(getContext(), lstUserResult);

        imageResultAdapter.setLoadMoreListener(new ImageUserAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Defers loadMoreData by 10 ms through the RecyclerView's message queue, so the
                // list changes after the adapter's callback has returned rather than inside it.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData();
                    }
                },10);
            }
        });

        // One span makes the grid a single column of items.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));

        gridLayoutManager.setSpanCount(1);
        recyclerView.setAdapter(imageResultAdapter);
    }

    /**
     * Shows the spinner and reads the last 10 children of "sixpack_workout" once. The literal 10
     * matches NUMBER_ITEM_PERPAGE. Because the listener is single-shot, later database changes
     * don't update the list.
     */
    public void loadFirst() {
        circularProgressBar.setVisibility(View.VISIBLE);
        FirebaseDatabase.getInstance().getReference().child("sixpack_workout").limitToLast(10).addListenerForSingleValueEvent(new ValueEventListener() {
                         @Override
                         public void onDataChange(DataSnapshot dataSnapshot) {
                             // onDestroy clears timeLineFragment, so a reply that arrives after
                             // the fragment is gone returns before touching views; onCancelled
                             // does the same.
                             if (timeLineFragment==null) return;
                             circularProgressBar.setVisibility(View.GONE);

                             Log.e("Count ", "" + dataSnapshot.getChildrenCount());
                             List<User> users = new ArrayList<>();
                             int count = 0;
                             for (DataSnapshot data : dataSnapshot.getChildren()) {
                                 if (count == 0) {
                                     // Only the first child's getKey() value is kept, as the cursor
                                     // loadMoreData starts from.
                                     lastToken = data.getKey().toString();
                                     count++;
                                 }
                                 User user = data.getValue(User.class);
                                 users.add(user);
                             }

                             // Reversing shows the snapshot's last child first. Children k1 to k5
                             // become k5, k4, k3, k2, k1, and lastToken holds k1, the bottom row,
                             // where the next page continues.
                             List<User> reversedUsers = new ArrayList<>();
                             for (int j = users.size(); j > 0; j--) {
                                 reversedUsers.add(users.get(j - 1));
                             }
                             // Rows are appended to whatever lstUserResult already holds, then the
                             // whole adapter is refreshed.
                             lstUserResult.addAll(reversedUsers);
                             imageResultAdapter.notifyDataSetChanged();
                         }
        @Override
        public void onCancelled(DatabaseError databaseError) {
            if (timeLineFragment==null) return;
            circularProgressBar.setVisibility(View.GONE);
        }
    });
}
    /**
     * Appends the next page to the list. Nothing is requested until loadFirst has set lastToken.
     * Paging stops once lastToken equals END_RESULT_CONSTANT, which happens when a page's snapshot
     * held a single child, so its first and last getKey() values match.
     */
    public void loadMoreData(){

        // Nothing happens until loadFirst has set lastToken, and nothing happens once the last
        // page has been reached.
        if (lastToken != null && !lastToken.isEmpty() && !lastToken.equals(END_RESULT_CONSTANT)) {
            // An empty User is added as a placeholder row while the query runs. The reply removes
            // the list's last entry again before adding the page.
            lstUserResult.add(new User());
            imageResultAdapter.notifyItemInserted(lstUserResult.size() - 1);
            // endAt includes lastToken itself. Ordering by key and keeping the last
            // NUMBER_ITEM_PERPAGE + 1, that is 11, children returns the already shown lastToken
            // row plus up to 10 older ones.
            FirebaseDatabase.getInstance().getReference().child("sixpack_workout").orderByKey().endAt(lastToken).limitToLast(NUMBER_ITEM_PERPAGE + 1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (timeLineFragment==null) return;
                    List<User> users = new ArrayList<>();
                    int count = 0;
                    for (DataSnapshot data : dataSnapshot.getChildren()) {
                        // The first child's getKey() value becomes the cursor for the next call. Every
                        // child overwrites END_RESULT_CONSTANT, so it ends up holding the last
                        // child's value.
                        if (count == 0) {
                            lastToken = data.getKey().toString();
                            count++;
                        }
                        END_RESULT_CONSTANT =data.getKey().toString();
                        User user = data.getValue(User.class);
                        users.add(user);
                    }

                    // Suppose lastToken is k3 and only k1 to k3 lie at or below it. The snapshot
                    // holds k1, k2, k3, so lastToken becomes k1 and END_RESULT_CONSTANT k3. The
                    // reversed list k3, k2, k1 loses k3, and k2, k1 are added. On the next call
                    // the snapshot holds only k1, both cursors become k1, the single row is
                    // dropped, and the guard blocks further calls.
                    List<User> reversedUsers = new ArrayList<>();
                    for (int i = users.size(); i > 0; i--) {
                        reversedUsers.add(users.get(i - 1));
                    }
                    // After reversing, index 0 is the snapshot's last child, the one whose getKey()
                    // value is in END_RESULT_CONSTANT, and that row is dropped.
                    reversedUsers.remove(0);

                    //Remove loading item
                    lstUserResult.remove(lstUserResult.size() - 1);
                    // The page goes below the rows already shown, so the list keeps growing toward
                    // older keys.
                    lstUserResult.addAll(reversedUsers);
                    imageResultAdapter.notifyDataChanged();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }
    }

    /**
     * Handles three kinds of result: Facebook login through callbackManager, the gallery pick and
     * the camera capture. The forward to callbackManager comes first and runs for every request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // The gallery result must be OK and carry a Uri; otherwise nothing is decoded.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                // Frees the previous picture before another is decoded into the field.
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                        bitmap = null;
                    } catch (Exception e) {
                    }
                }
                // AppUtils.getPath turns the content Uri into a file path, which both
                // BitmapFactory and ExifInterface then read.
                String path = AppUtils.getPath(getActivity(), uri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass with inJustDecodeBounds fills only the size into options.
                // calculateInSampleSize then picks the subsample for the second, real decode, with
                // 1080 as the short-side bound.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path,options);
                final int REQUIRED_SIZE_W = 1080;
                final int REQUIRED_SIZE_H = 1920;
                options.inSampleSize = calculateInSampleSize(options, REQUIRED_SIZE_W, REQUIRED_SIZE_H);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
                // If the EXIF data can't be read, orientation stays 0. That value matches no case
                // below, so the picture is used as decoded.
                ExifInterface ei = null;
                try {
                    File pictureFile = new File(path);
                    ei = new ExifInterface(pictureFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int orientation = 0;
                if (ei != null) {
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                }

                // Turns the picture upright by the EXIF rotation. Other orientation values, such
                // as the mirrored ones, leave it unchanged.
                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = AppUtils.rotateBitmap(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = AppUtils.rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = AppUtils.rotateBitmap(bitmap, 270);
                        break;
                }
                //show upload
                showDialogUpload(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == PICK_CAMERA && resultCode == Activity.RESULT_OK) {
            // With EXTRA_OUTPUT set, the camera result may carry no data, so the picture is read
            // from imagePathStore instead. If that file does not exist, nothing is shown.
            File imgFile = new File(imagePathStore);
            if (imgFile.exists()) {
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                        bitmap = null;
                    } catch (Exception e) {
                    }
                }
                // Same two-pass decode and EXIF rotation as the gallery branch, applied to the
                // camera file.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(),options);
                final int REQUIRED_SIZE_W = 1080;
                final int REQUIRED_SIZE_H = 1920;
                options.inSampleSize = calculateInSampleSize(options, REQUIRED_SIZE_W, REQUIRED_SIZE_H);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                ExifInterface ei = null;
                try {
                    File pictureFile = new File(imagePathStore);
                    ei = new ExifInterface(pictureFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                int orientation = 0;
                if (ei != null) {
                    orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
                }

                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = AppUtils.rotateBitmap(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = AppUtils.rotateBitmap(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = AppUtils.rotateBitmap(bitmap, 270);
                        break;
                }

                //show upload
                showDialogUpload(bitmap);
            }
        }

    }

    /**
     * Builds rootView only once per instance and keeps it, so later onCreateView calls return the
     * same view with its list intact. The order setView, setValue, setAction matters: setValue
     * reads a view that setView looks up, and setAction uses both the views and callbackManager.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeLineFragment = this;
        if (rootView == null){
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent gives the view no layout params from the layout file,
            // so MATCH_PARENT params are set by hand.
            rootView = inflater.inflate(R.layout.fragment_time_line, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            setView();
            setValue();
            setAction();
            // Without a connection the error panel shows instead of loading. The retry button
            // hides it and calls loadFirst.
            if (!AppUtils.isNetworkConnected(getContext())){
                errorLayout.setVisibility(View.VISIBLE);
            }else {
                loadFirst();
            }

            reConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorLayout.setVisibility(View.GONE);
                    loadFirst();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Callbacks that check timeLineFragment stop touching views once this is null.
        timeLineFragment = null;
    }

    /**
     * Routes the storage permission answers. A grant opens the gallery or the camera. A denial or
     * an empty result calls the matching request method again, which asks once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_READERNAL: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleyry();
                } else {
                   requestPermissionGallery();
                }
                return;
            }
            case MY_PERMISSIONS_WRITEERNAL: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                else {
                    requestPermissionCamera();
                }
            }
        }
    }

    /**
     * Tells the hosting MainActivity to update its action bar for this screen, keyed by this
     * class's toString(). The cast requires the host to be a MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateActionBar(TimeLineFragment.class.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The camera writes the full-size picture to a file in the public Pictures directory. The file
     * is named from the current time to the second, so two captures in one second share a name.
     * The path is kept in imagePathStore for onActivityResult. The camera gets the file as a
     * FileProvider content Uri: a file Uri in an intent throws on Android 7 and later.
     */
    public void openCamera() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        java.util.Date currentTime = new java.util.Date();
        String imgName = simpleDateFormat.format(currentTime) + ".jpg";
        String pathtoImage = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/" + imgName;
        imagePathStore = pathtoImage;
        // FileProvider.getUriForFile throws IllegalArgumentException when no provider with this
        // authority covers the path.
        Uri uriImage = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(pathtoImage));
        Intent cameraPictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        // EXTRA_OUTPUT makes the camera write the full picture to this Uri instead of returning a
        // small thumbnail in the result.
        cameraPictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);
        startActivityForResult(cameraPictureIntent, PICK_CAMERA);
    }

    /**
     * Opens a chooser over any image type. The selection returns with PICK_IMAGE and is decoded in
     * onActivityResult.
     */
    public void openGalleyry() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, "Select Image"),
                PICK_IMAGE);
    }

    /**
     * Shows a preview with a description field. Post uploads the bitmap and, once the download URL
     * arrives, stores the record; Cancel closes the dialog without uploading.
     */
    public void showDialogUpload(final Bitmap bitmap) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_up_image, null);
        ((ImageView) dialogView.findViewById(R.id.image)).setImageBitmap(bitmap);
        final MaterialEditText descriptionInput = (MaterialEditText) dialogView.findViewById(R.id.description);

        builder.setView(dialogView)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Resets the progress bar and hides any earlier result banner before the
                        // upload starts.
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        progressBar.setSecondaryProgress(0);
                        rltLayoutUpload.setVisibility(View.GONE);
                        // A single Date feeds all three formats, so the storage path and the
                        // stored post time agree. The path becomes "sixpack_workout/images/" plus
                        // the dd-MM-yyyy date and the HH:mm:ss time, so two posts in the same
                        // second map to the same path.
                        final java.util.Date currentTime = new java.util.Date();
                        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        final SimpleDateFormat fullFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
                        final String timeCurrent = timeFormat.format(currentTime);
                        final String dateCurrent = dateFormat.format(currentTime);
                        final String dateTime = fullFormat.format(currentTime);

                        imageRef = storageRef.child("sixpack_workout/images/" + dateCurrent + "/" + timeCurrent);

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Re-encodes the in-memory bitmap as JPEG at quality 100. sizeFile is the
                        // byte count that the progress math divides by.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] data = baos.toByteArray();
                        final long sizeFile = data.length;


                        UploadTask uploadTask = imageRef.putBytes(data);

                        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                                // Scales getBytesTransferred() against sizeFile into 0 to 100. 250000
                                // bytes with a sizeFile of 1000000 gives 25.
                                final int per = (int) (taskSnapshot.getBytesTransferred() * 100 / sizeFile);

                                new Handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setProgress(per);
                                        // Secondary progress runs at twice the primary, capped at
                                        // 100: 30 gives 60, and 50 or more gives 100.
                                        progressBar.setSecondaryProgress(per * 2 <= 100 ? per * 2 : 100);
                                    }
                                });
                            }
                        });

                        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            @Override
                            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                                // Rethrowing makes the chained task fail with the upload's own
                                // exception. No download URL is requested, and the failure
                                // listener below shows the failure banner.
                                if (!task.isSuccessful()) {
                                    throw task.getException();
                                }

                                // Continue with the task to get the download URL
                                return imageRef.getDownloadUrl();
                            }
                        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(@NonNull Task<Uri> task) {
                                bitmap.recycle();
                                if (task.isSuccessful()) {
                                    Uri downloadUri = task.getResult();
                                    // On success the progress bar hides, the success banner shows
                                    // and the record is written. The record reads
                                    // Profile.getCurrentProfile(), so it needs a logged-in
                                    // Facebook profile. push() creates a new child key under
                                    // "sixpack_workout_raw", a node that neither feed query reads.
                                    progressBar.setVisibility(View.GONE);
                                    showInfoUpload(true);
                                    // The record goes under "sixpack_workout_raw" with the URI,
                                    // the dialog text, the profile's name and id, the post time and the
                                    // bitmap size.
                                    FirebaseDatabase.getInstance().getReference().child("sixpack_workout_raw").push()
                                            .setValue(new User(downloadUri.toString(), descriptionInput.getText().toString(), Profile.getCurrentProfile().getName(),
                                                    dateTime, Profile.getCurrentProfile().getId(), bitmap.getWidth(), bitmap.getHeight()));
                                    bitmap.recycle();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // A failure anywhere in the chain, whether in the upload or in the
                                // URL fetch, hides the progress bar and shows the failure banner.
                                progressBar.setVisibility(View.GONE);
                                showInfoUpload(false);
                            }
                        });

                        uploadTask.addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                            }
                        });
                        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            }
                        });


                        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            }
                        });

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // Create the AlertDialog object and show it
        builder.create().show();

    }

    /**
     * Shows the result banner, then after 3000 ms fades it out and hides it when the fade ends.
     * The icon, text and colour are set only while the fragment is attached and not yet destroyed.
     */
    public void showInfoUpload(boolean status) {
        // Cancels a fade still running from an earlier banner, so the new one is visible at once.
        stopAnimation(rltLayoutUpload);
        rltLayoutUpload.setVisibility(View.VISIBLE);
        if (status) {
            if (getActivity()!=null && timeLineFragment!=null){
                imgIcon.setImageResource(R.drawable.ic_success);
                txtInfoUpload.setText(getActivity().getResources().getString(R.string.up_load_success));
                txtInfoUpload.setTextColor(Color.parseColor("#32B337"));
            }
        } else {
            if (getActivity()!=null && timeLineFragment!=null){
                imgIcon.setImageResource(R.drawable.ic_faile);
                txtInfoUpload.setText(getActivity().getResources().getString(R.string.up_load_faile));
                txtInfoUpload.setTextColor(Color.parseColor("#F44336"));
            }
        }
        // The delayed runnable checks timeLineFragment again, since the fragment may have been
        // destroyed during the three seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rltLayoutUpload!=null && timeLineFragment!=null){
                    Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                    rltLayoutUpload.startAnimation(fadeOut);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            rltLayoutUpload.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

            }
        }, 3000);
    }

    /**
     * Stops both a view Animation and a ViewPropertyAnimator, the second only when
     * AppUtils.isIcsOrLater() allows it.
     */
    public void stopAnimation(View view) {
        view.clearAnimation();
        if (AppUtils.isIcsOrLater())
            view.animate().cancel();
    }
}
