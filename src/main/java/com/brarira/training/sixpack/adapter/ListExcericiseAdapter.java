/*
 * Lists a workout plan in which position 0 is a header row and every later position shows one day
 * from the exercise list. Day rows show the day number, either a "reset" label or the four
 * exercise counts with their labels, and a check mark for positions up to currentDay. Tapping a
 * day row reports its adapter position to the registered OnItemClickListener. The header row has
 * no click handling.
 */
package com.brarira.training.sixpack.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.model.Excericise;

import java.util.ArrayList;

/**
 * The list element at index 0 fills the header slot and none of its data is shown.
 */
public class ListExcericiseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface OnItemClickListener{
        /**
         * Receives the adapter position of the tapped day row, which can be
         * RecyclerView.NO_POSITION if the row is tapped mid-layout.
         */
        void setItemClickListener(int position);
    }
    private final int VIEW_TYPE1 =1;
    private final int VIEW_TYPE2 =2;
    private Context mContext;
    private ArrayList<Excericise> mExcericises;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The last position that shows a check mark; it is compared directly with adapter positions.
     */
    private int currentDay;

    public ListExcericiseAdapter(Context context,ArrayList<Excericise> excericises,int currentDay){
        mContext = context;
        mExcericises = excericises;
        this.currentDay = currentDay;
    }

    /**
     * Joins the four counts, each followed by its label string resource, with " / " between them,
     * for example "10 <sit-ups label> / 15 <crunches label> / ...".
     */
    private String getInfoExericise(Excericise exercise) {

        return exercise.getEx1()+" " + mContext.getResources().getString(R.string.title_sit_ups)+" / "+
                exercise.getEx2()+" "+mContext.getResources().getString(R.string.title_crunches)+" / "+exercise.getEx3()+" " +
                mContext.getResources().getString(R.string.title_leg_raises)+" / "+exercise.getEx4()+" "+ mContext.getResources().getString(R.string.seconds_pank);
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty view rather than an exception.
        if(mExcericises!= null)
            return mExcericises.size();
        else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header type, whatever the data at that index.
        if(position ==0)
            return VIEW_TYPE1;
        else return VIEW_TYPE2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is taken from the holder, which matches what onCreateViewHolder built for this
        // position.
        int viewTypeX = holder.getItemViewType();
        switch (viewTypeX){
            case VIEW_TYPE1:
                ViewHolderType1 viewHolderType1 = (ViewHolderType1) holder;
                break;
            case VIEW_TYPE2:
                ViewHolderType2 viewHolderType2 = (ViewHolderType2) holder;
                // The stored day is zero-based, so day 0 is shown as "1".
                viewHolderType2.indexDay.setText((mExcericises.get(position).getDay()+1)+"");
                if(mExcericises.get(position).isReset()) {
                    viewHolderType2.infoExericise.setText(mContext.getResources().getString(R.string.reset));
                }else {
                    viewHolderType2.infoExericise.setText(getInfoExericise(mExcericises.get(position)));
                }

                // With currentDay 3, positions 1 to 3 show the check and 4 onward hide it.
                // INVISIBLE keeps the icon's space, so rows stay aligned.
                if(position<=currentDay){
                    viewHolderType2.checkSucces.setVisibility(View.VISIBLE);
                }else{
                    viewHolderType2.checkSucces.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two returned by getItemViewType.
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;
        switch (viewType) {
            case VIEW_TYPE1:
                // Both layouts are inflated with a null root, so their root layout_ attributes
                // from XML are not applied.
                v = LayoutInflater.from(mContext).inflate(R.layout.item_exericise_type1, null);
                viewHolder = new ViewHolderType1(v);
                break;
            case VIEW_TYPE2:
                v = LayoutInflater.from(mContext).inflate(R.layout.item_exericise_type2, null);
                viewHolder = new ViewHolderType2(v);
                break;
        }
        return viewHolder;
    }

    class ViewHolderType1 extends RecyclerView.ViewHolder{

        public ViewHolderType1(View itemView) {
            super(itemView);
        }
    }

    class ViewHolderType2 extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView indexDay,infoExericise;
        ImageView checkSucces;
        public ViewHolderType2(View itemView) {
            super(itemView);
            indexDay = (TextView) itemView.findViewById(R.id.indexDay);
            infoExericise = (TextView) itemView.findViewById(R.id.infoExericise);
            checkSucces = (ImageView)itemView.findViewById(R.id.checkSucces);

            // Each holder is its own click listener, registered once here, so rebinding does not
            // attach new listeners.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is read at click time, so one set after the rows were created still
            // gets the clicks.
            if(mOnItemClickListener != null)
                mOnItemClickListener.setItemClickListener(getAdapterPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }
}
