/*
 * Shows posts from the "sixpack_workout_raw" node of Firebase Realtime Database as a one-column
 * list that loads more pages as the user scrolls. onCreate inflates and keeps the layout, wires
 * the views and adapter, and initializes the Facebook and Firebase SDKs. It then either shows the
 * offline error panel or calls loadFirst, which appends the first ten children and records the
 * last key in lastToken. Each load-more request from the adapter calls loadMoreData, which asks
 * for children starting at that key, drops the repeated one and moves lastToken forward. The
 * callbacks check timeLineFragment, which is set in onCreate and cleared in onDestroy, so replies
 * that arrive after destruction are ignored.
 */
package com.brarira.training.sixpack.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.adapter.ImageUserAdapterAdmin;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.User;
import com.brarira.training.sixpack.util.AppUtils;
import com.brarira.training.sixpack.util.SpaceItemDecoration;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

public class TimeLineFragmentAdmin extends Fragment  {
    public static final int NUMBER_ITEM_PERPAGE = 10;
    /**
     * loadMoreData stops requesting pages once lastToken equals this key: the lastToken a page was
     * asked from, which a reply that brings nothing new leaves in place.
     */
    private String END_RESULT_CONSTANT = "";
    private View rootView;
    private static final int PICK_CAMERA = 4;
    private static final int PICK_IMAGE = 5;
    private static final int MY_PERMISSIONS_READERNAL = 100;
    private static final int MY_PERMISSIONS_WRITEERNAL = 101;
    /**
     * Self reference set in onCreate and nulled in onDestroy; the database callbacks use it only
     * to tell whether the fragment is still alive.
     */
    private TimeLineFragmentAdmin timeLineFragment;
    private CircularProgressBar circularProgressBar;
    private String imagePathStore = "";
    private CallbackManager callbackManager;
    private ArrayList<User> lstUserResult;
    private RecyclerView recyclerView;
    private ImageUserAdapterAdmin imageResultAdapter;

    //data from Firebase
    private DatabaseReference mDatabase;
    private FirebaseDatabase database;
    private FirebaseStorage storage;
    private StorageReference storageRef;
    private StorageReference imageRef;
    /**
     * Key of the last child received so far. loadMoreData pages on from it and does nothing while
     * it is null, so no further page is asked for until loadFirst has received a child.
     */
    private String lastToken;

    protected LinearLayout errorLayout;
    protected Button reConnect;

    private void setValue() {
        FacebookSdk.sdkInitialize(FacebookSdk.getApplicationContext());
        FirebaseApp.initializeApp(getContext());
        AppEventsLogger.activateApp(getContext());
        storage = FirebaseStorage.getInstance();
        storageRef = storage.getReference();
        callbackManager = CallbackManager.Factory.create();
        database = FirebaseDatabase.getInstance();
        mDatabase = this.database.getReference("sixpack_workout_raw");
    }

    private void setView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        database = FirebaseDatabase.getInstance();
        errorLayout = (LinearLayout) rootView.findViewById(R.id.ly_internet_error);
        reConnect = (Button) rootView.findViewById(R.id.retry_connect);
        circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.progressBarLoading);
        lstUserResult = new ArrayList<>();
        imageResultAdapter = new ImageUserAdapterAdmin(getContext(), lstUserResult);
        // postDelayed defers loadMoreData by 10 ms to a later message on the view's thread, so the
        // loading row is inserted outside the adapter's own callback.
        imageResultAdapter.setLoadMoreListener(new ImageUserAdapterAdmin.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreData();
                    }
                }, 10);
            }
        });
        // A grid with span count 1 lays the items out in a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(2));
        layoutManager.setSpanCount(1);
        recyclerView.setAdapter(imageResultAdapter);
    }

    public void loadFirst() {
        // show loading progress
        circularProgressBar.setVisibility(View.VISIBLE);
        // Results are appended to lstUserResult. On failure only the spinner is hidden, and
        // lastToken stays unset, so loadMoreData will not page.
        FirebaseDatabase.getInstance().getReference().child("sixpack_workout_raw").limitToFirst(NUMBER_ITEM_PERPAGE).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if (timeLineFragment == null) return;
                // hide loading progress
                circularProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (timeLineFragment == null) return;
                // hide loading progress
                circularProgressBar.setVisibility(View.GONE);
                List<User> lst = new ArrayList<>();
                // Children are read in reply order, so after the loop lastToken holds the key of
                // the last child in this page, which is where loadMoreData continues.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    lastToken = snapshot.getKey().toString();
                    lst.add(snapshot.getValue(User.class));
                }
                lstUserResult.addAll(lst);
                imageResultAdapter.notifyDataSetChanged();
            }
        });
    }

    public void loadMoreData() {
        // Paging stops once a reply leaves lastToken equal to the key it was requested from. The
        // null check also skips requests made before loadFirst has delivered anything.
        if (lastToken == null || lastToken.isEmpty() || lastToken.equals(END_RESULT_CONSTANT)) {
            // do nothing
        } else {
            // show loading item below the list
            lstUserResult.add(new User());
            imageResultAdapter.notifyItemInserted(lstUserResult.size() - 1);
            // One more than the page size is passed because the reply's first child is the post
            // already shown, dropped below, so a full reply adds 10 users (11 - 1).
            FirebaseDatabase.getInstance().getReference().child("sixpack_workout_raw").orderByKey().startAt(lastToken).limitToFirst(NUMBER_ITEM_PERPAGE + 1).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {

                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (timeLineFragment == null) return;
                    List<User> lst = new ArrayList<>();
                    // Example: lastToken is k10 and the reply holds k10 to k20, so k10 is skipped,
                    // ten users are added and lastToken becomes k20. A reply holding only k10 adds
                    // nothing and leaves lastToken equal to END_RESULT_CONSTANT, so later calls
                    // return at once.
                    END_RESULT_CONSTANT = lastToken;
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        lastToken = snapshot.getKey().toString();
                        // Only the post already shown is dropped: it is gone from the reply once
                        // accepted or rejected.
                        if (!lastToken.equals(END_RESULT_CONSTANT))
                            lst.add(snapshot.getValue(User.class));
                    }
                    // Drop the placeholder added before the request, then append the new page.
                    lstUserResult.remove(lstUserResult.size() - 1);
                    lstUserResult.addAll(lst);
                    imageResultAdapter.notifyDataChanged();
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the fragment as alive for the database callbacks before any query is started.
        timeLineFragment = this;
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.fragment_time_line_admin, null, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // setView runs before loadFirst because the spinner, list and adapter it creates are
            // used there. setValue also runs first, so the Facebook and Firebase SDKs are
            // initialized before the first query.
            setView();
            setValue();
            // When offline, only the error panel is shown. The retry button hides it and calls
            // loadFirst without checking the connection again.
            if (!AppUtils.isNetworkConnected(getContext())) {
                errorLayout.setVisibility(View.VISIBLE);
            }else{
                loadFirst();
            }

            // click reconnect internet
            reConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorLayout.setVisibility(View.GONE);
                    loadFirst();
                }
            });
        }
    }

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        // Returns the view built once in onCreate, so the list and the pages already loaded are
        // kept when the fragment's view is recreated.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, pending database replies see null and return without touching the views.
        timeLineFragment = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateActionBar(TimeLineFragmentAdmin.class.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
