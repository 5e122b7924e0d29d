/*
 * RecyclerView adapter for a timeline of User entries. An entry whose user_id equals "LOAD"
 * becomes a loading row; every other entry becomes a post with avatar, name, date, optional HTML
 * description and a full-width image scaled by its aspect ratio. Binding any of the last five
 * positions of a list longer than five calls OnLoadMoreListener. isLoading then blocks further
 * calls until notifyDataChanged clears it, and setMoreDataAvailable(false) stops them entirely.
 * The Context must be a MainActivity, because binding casts it to read the screen width.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.MainActivity;
import com.brarira.training.sixpack.model.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ImageUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns these values; onCreateViewHolder and onBindViewHolder test for TYPE_LOAD.
     */
    public final int TYPE_LOAD = 0;
    public final int TYPE_USER = 1;
    private Context context;
    private ArrayList<User> list;
    private boolean isDisplayPos;
    /**
     * Set when a load-more call fires; cleared only by notifyDataChanged.
     */
    boolean isLoading = false;
    /**
     * Starts true, so load-more can fire until the owner turns it off.
     */
    private boolean isMoreDataAvailable = true;
    private OnLoadMoreListener loadMoreListener;

    /**
     * The loading row binds nothing, so its holder only wraps the inflated view.
     */
    public class LoadHolder extends RecyclerView.ViewHolder {
        public LoadHolder(View view) {
            super(view);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Caches the views of a post row, looked up once when the row is created.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView circleImageView;
        private TextView name;
        private ImageView image;
        private TextView datePost;
        private TextView description;

        public UserViewHolder(View view) {
            super(view);
            this.circleImageView = (CircleImageView) view.findViewById(R.id.imageViewAvatar);
            this.name = (TextView) view.findViewById(R.id.name);
            this.datePost = (TextView) view.findViewById(R.id.datePost);
            this.image = (ImageView) view.findViewById(R.id.image);
            this.description = (TextView) view.findViewById(R.id.description);
        }

        public CircleImageView getCircleImageView() {
            return this.circleImageView;
        }

        public TextView getName() {
            return this.name;
        }

        public TextView getDatePost() {
            return this.datePost;
        }

        public TextView getDescription() {
            return this.description;
        }

        public ImageView getImage() {
            return this.image;
        }

        public void setCircleImageView(CircleImageView circleImageView) {
            this.circleImageView = circleImageView;
        }

        public void setName(TextView name) {
            this.name = name;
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
    }

    public ImageUserAdapter(Context context, ArrayList<User> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null user_id counts as a user row, not a loading row.
        return (this.list.get(position).getUser_id() != null && this.list.get(position).getUser_id().equals("LOAD")) ? TYPE_LOAD : TYPE_USER;
    }

    public OnLoadMoreListener getLoadMoreListener() {
        return this.loadMoreListener;
    }

    public boolean isMoreDataAvailable() {
        return this.isMoreDataAvailable;
    }

    /**
     * Refreshes every row and re-arms load-more, so the next bind near the end can request another
     * page.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        this.isLoading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Example: with 20 items, binding positions 15 to 19 triggers load-more once. With 5 items
        // or fewer it never triggers.
        if (getItemCount() > 5 && position >= getItemCount() - 5 && isMoreDataAvailable() && !this.isLoading && getLoadMoreListener() != null) {
            this.isLoading = true;
            getLoadMoreListener().onLoadMore();
        }
        // Loading rows get no data binding.
        if (getItemViewType(position) != TYPE_LOAD) {
            UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
            User user = this.list.get(position);
            userViewHolder.getDatePost().setText(user.getDate_post());
            userViewHolder.getName().setText(user.getUser_name());
            if (user.getDescription() == null || user.getDescription().isEmpty()) {
                // A null or empty description hides the view.
                userViewHolder.getDescription().setVisibility(View.GONE);
            } else {
                // Visibility is restored here because a recycled holder may still be GONE from an
                // earlier entry.
                userViewHolder.getDescription().setVisibility(View.VISIBLE);
                // API 24 and up use the variant that takes flags; in both branches the user's name
                // is shown in bold before the description.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    userViewHolder.getDescription().setText(Html.fromHtml("<b>" + user.getUser_name() + "</b> : " + user.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    userViewHolder.getDescription().setText(Html.fromHtml("<b>" + user.getUser_name() + "</b> : " + user.getDescription()));
                }
            }
            // The avatar URL is built from the user id, and the launcher icon is shown both while
            // it loads and if it fails.
            RequestCreator avatarRequest = Picasso.with(this.context).load("https://graph.facebook.com/" + user.getUser_id() + "/picture?width=200");
            avatarRequest.placeholder(R.mipmap.ic_launcher);
            avatarRequest.error(R.mipmap.ic_launcher);
            avatarRequest.into(userViewHolder.getCircleImageView());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainActivity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            // Scales the stored image height to the screen width using integer math. For example,
            // an 800x600 image on a 1080-pixel-wide screen gets 600 × 1080 / 800 = 810. A stored
            // width of 0 throws ArithmeticException.
            int heightImage = (user.getHeightImage() * widthPixels) / user.getWidthImage();
            // The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) userViewHolder.getImage().getLayoutParams();
            layoutParams.width = widthPixels;
            layoutParams.height = heightImage;
            userViewHolder.getImage().setLayoutParams(layoutParams);
            Picasso.with(this.context).load(user.getLink_image()).into(userViewHolder.getImage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        // TYPE_LOAD is the placeholder row. Any other type is a user row.
        if (viewType == TYPE_LOAD) {
            // Inflates with the parent for correct layout params, but passes false so RecyclerView
            // attaches the row itself.
            holder = new LoadHolder(LayoutInflater.from(this.context).inflate(R.layout.timeline_row_load, viewGroup, false));
        } else {
            holder = new UserViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_item_time_line, viewGroup, false));
        }
        return holder;
    }

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    /**
     * Passing false stops further load-more calls, whatever the scroll position.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        this.isMoreDataAvailable = moreDataAvailable;
    }
}
