/*
 * Shows pending user photo posts for an admin to accept or reject, plus a loading row for any item
 * whose user id is "LOAD". Binding a post row fills in its text, avatar and screen-wide photo, and
 * binding one of the last five rows asks the OnLoadMoreListener for another page. Accept and
 * reject look up the matching sixpack_workout_raw record by image link and delete it. Accept then
 * copies it into sixpack_workout, and reject deletes its stored image. The isLoading flag is set
 * before onLoadMore and is cleared only by notifyDataChanged, so the caller must call that once it
 * has appended a page.
 */
package com.brarira.training.sixpack.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.User;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Both row types share the one list, so getItemViewType decides per position which holder
 * onCreateViewHolder builds and onBindViewHolder receives.
 */
public class ImageUserAdapterAdmin extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the views of one post row from row_item_time_line_admin, including the accept and
     * reject buttons that onBindViewHolder wires up.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView circleImageView;
        private TextView name;
        private TextView datePost;
        private ImageView image;
        private TextView description;
        private com.rey.material.widget.RelativeLayout rltAccept;
        private com.rey.material.widget.RelativeLayout rltCancel;


        /**
         * Every id looked up here must exist in the inflated row, or the matching getter returns
         * null and binding fails on first use.
         */
        public UserViewHolder(View view) {
            super(view);

            this.circleImageView = (CircleImageView) view.findViewById(R.id.imageViewAvatar);
            this.name = (TextView) view.findViewById(R.id.name);
            this.datePost = (TextView) view.findViewById(R.id.datePost);
            this.image = (ImageView) view.findViewById(R.id.image);
            this.description = (TextView) view.findViewById(R.id.description);
            setRltAccept((com.rey.material.widget.RelativeLayout) view.findViewById(R.id.rlt_accept_icon));
            setRltCancel((com.rey.material.widget.RelativeLayout) view.findViewById(R.id.rlt_cancel_icon));
        }

        public CircleImageView getCircleImageView() {
            return circleImageView;
        }

        public TextView getDatePost() {
            return datePost;
        }

        public TextView getDescription() {
            return description;
        }

        public ImageView getImage() {
            return image;
        }


        public TextView getName() {
            return name;
        }



        public void setCircleImageView(CircleImageView circleImageView) {
            this.circleImageView = circleImageView;
        }

        public void setDatePost(TextView datePost) {
            this.datePost = datePost;
        }

        public void setDescription(TextView description) {
            this.description = description;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public com.rey.material.widget.RelativeLayout getRltAccept() {
            return rltAccept;
        }

        public void setRltAccept(com.rey.material.widget.RelativeLayout rltAccept) {
            this.rltAccept = rltAccept;
        }

        public com.rey.material.widget.RelativeLayout getRltCancel() {
            return rltCancel;
        }

        public void setRltCancel(com.rey.material.widget.RelativeLayout rltCancel) {
            this.rltCancel = rltCancel;
        }
    }

    /**
     * The loading row binds nothing; onBindViewHolder skips TYPE_LOAD positions.
     */
    public class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called at most once per page, because onBindViewHolder checks and sets isLoading before
     * calling it.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private Context context;
    private ArrayList<User> list;
    /**
     * These values are what getItemViewType returns and onCreateViewHolder switches on.
     */
    public final int TYPE_LOAD = 0;
    public final int TYPE_USER = 1;
    private OnLoadMoreListener loadMoreListener;

    /**
     * True from the moment onLoadMore is fired until notifyDataChanged runs; while true, no
     * further page is requested.
     */
    boolean isLoading = false;
    /**
     * The caller sets this false through setMoreDataAvailable when no pages remain, which stops
     * the load-more trigger.
     */
    private boolean isMoreDataAvailable = true;

    private boolean isDisplayPos;

    /**
     * The list is kept by reference, not copied, so the caller's list shrinks when a post is
     * accepted or rejected here.
     */
    public ImageUserAdapterAdmin(Context context, ArrayList<User> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items whose user id is "LOAD" act as the loading row
        return list.get(position).getUser_id()!=null && list.get(position).getUser_id().equals("LOAD") ? TYPE_LOAD:TYPE_USER;
    }

    public OnLoadMoreListener getLoadMoreListener() {
        return this.loadMoreListener;
    }

    public boolean isMoreDataAvailable() {
        return this.isMoreDataAvailable;
    }

    /**
     * Besides redrawing, this re-arms the load-more trigger. Both the caller, after a page
     * arrives, and the accept/reject handlers go through it.
     */
    public void notifyDataChanged(){
        notifyDataSetChanged();
        isLoading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Request the next page when binding one of the last five items
        if (getItemCount() > 5 && position >= getItemCount()-5) {
            // Lists of five items or fewer never trigger a load. With 20 items, binding positions
            // 15 to 19 fires the request once.
            if (isMoreDataAvailable() && !isLoading) {
                if (getLoadMoreListener() != null) {
                    // The flag is set before the callback so that a bind which happens during
                    // onLoadMore cannot start a second request.
                    isLoading=true;
                    getLoadMoreListener().onLoadMore();
                }
            }
        }

        // Loading rows carry no post data, so every field below is bound only for TYPE_USER rows.
        if (getItemViewType(position) != TYPE_LOAD) {

            UserViewHolder viewHolder = (UserViewHolder) holder;
            final User bean = list.get(position);
            viewHolder.getDatePost().setText(bean.getDate_post());
            viewHolder.getName().setText(bean.getUser_name());
            // The description view is hidden when the text is null or empty, so a recycled row
            // never shows the previous post's text.
            if(bean.getDescription() != null && !bean.getDescription().isEmpty()) {
                viewHolder.getDescription().setVisibility(View.VISIBLE);

                // From API 24 fromHtml needs a mode flag; older devices use the one-argument form.
                // In both, the user name is bolded before the description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    viewHolder.getDescription().setText(Html.fromHtml("<b>" + bean.getUser_name() + "</b>" + " : " + bean.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    viewHolder.getDescription().setText(Html.fromHtml("<b>" + bean.getUser_name() + "</b>" + " : " + bean.getDescription()));
                }
            } else {
                viewHolder.getDescription().setVisibility(View.GONE);
            }


            // The avatar URL is built from the post's user id as a Graph API picture path with a
            // width of 200.
            String profilePictureUrl = "https://graph.facebook.com/" + bean.getUser_id()  + "/picture?width=200"  ;
            RequestCreator avatarRequest= Picasso.with(context).load(profilePictureUrl) ;
            avatarRequest.priority(Picasso.Priority.HIGH);
            avatarRequest.placeholder(R.mipmap.ic_launcher);
            // The launcher icon is shown while the avatar loads and also if it fails to load.
            avatarRequest.error(R.mipmap.ic_launcher);
            avatarRequest.into(viewHolder.getCircleImageView());


            // Scale the image to the screen width, keeping its aspect ratio
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The width is read from the window of the MainActivity, so this adapter needs a
            // MainActivity as its context or the cast above throws.
            int width  = displaymetrics.widthPixels;

            // The stored aspect ratio is applied to the screen width. For example, a 1080-wide,
            // 720-high image on a 1440-pixel screen gives 720*1440/1080 = 960. Multiplying before
            // dividing keeps the integer result exact. A stored width of 0 throws
            // ArithmeticException.
            int heightImg = (bean.getHeightImage()*width)/bean.getWidthImage();

            // The cast requires the image's parent in the row layout to be an
            // android.widget.RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.getImage().getLayoutParams();
            params.width = width;
            params.height = heightImg;
            viewHolder.getImage().setLayoutParams(params);

            // The main photo has no placeholder or error image, unlike the avatar.
            RequestCreator imageRequest= Picasso.with(context).load(bean.getLink_image()) ;
            imageRequest.priority(Picasso.Priority.NORMAL);

            imageRequest.into(viewHolder.getImage());

            // Accept: move the pending post to the published list
            viewHolder.getRltAccept().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The pending record is found by its image link, so every record
                            // sharing that link is handled by the loop below.
                            FirebaseDatabase.getInstance().getReference().child("sixpack_workout_raw").orderByChild("link_image").equalTo(bean.getLink_image()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    try {
                                        for (DataSnapshot item : dataSnapshot.getChildren()) {

                                            // The snapshot already holds the record's data, so it
                                            // can still be read after the delete is issued.
                                            item.getRef().removeValue();

                                            User user = item.getValue(User.class);
                                            // push() creates a new child key under
                                            // sixpack_workout, so the published copy does not keep
                                            // the raw record's key.
                                            FirebaseDatabase.getInstance().getReference().child("sixpack_workout").push().setValue(user);

                                            // By the post, not its bound position, which earlier removals shift.
                                            list.remove(bean);

                                            // This also clears isLoading, which lets a pending
                                            // load-more fire again.
                                            notifyDataChanged();

                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    });

            // Reject: remove the pending post and delete its stored image
            viewHolder.getRltCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same lookup as accept. Here the matching record is deleted outright instead
                    // of being copied.
                    FirebaseDatabase.getInstance().getReference().child("sixpack_workout_raw").orderByChild("link_image").equalTo(bean.getLink_image()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                for (DataSnapshot item : dataSnapshot.getChildren()) {

                                    item.getRef().removeValue();

                                    // The stored image is resolved from the post's download link,
                                    // which must point into Firebase Storage; any exception in
                                    // this block is caught below.
                                    StorageReference photoRef = FirebaseStorage.getInstance().getReferenceFromUrl(bean.getLink_image());

                                    // The row is dropped right away, before the storage delete
                                    // finishes, so the list updates whatever the delete's outcome.
                                    list.remove(bean);

                                    notifyDataChanged();

                                    // The delete runs asynchronously, and its success and failure
                                    // callbacks do nothing.
                                    photoRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                        }
                                    });

                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The loading row uses its own layout. Every other type gets the admin post row with its
        // accept and cancel buttons.
        if (viewType == TYPE_LOAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.timeline_row_load, parent, false);
            return new LoadHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_time_line_admin, parent, false);
        return new UserViewHolder(view);

    }

    /**
     * The listener can be null, in which case the load-more trigger in onBindViewHolder does
     * nothing.
     */
    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Setting this false stops further onLoadMore calls, even while the last five rows are being
     * bound.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }
}
