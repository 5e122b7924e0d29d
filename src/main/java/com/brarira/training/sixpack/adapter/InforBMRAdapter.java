/*
 * Shows a table of body-fat ranges in the shared item_bmi row, built from parallel color, label
 * and value arrays indexed by position. Each value is given a " %" suffix, the first gets a "< "
 * prefix and the last a "> " prefix, so {"14","20","25"} reads "< 14 %", "20 %", "> 25 %".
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

public class InforBMRAdapter extends RecyclerView.Adapter<InforBMRAdapter.ViewHolder> {
    private Context mContext;
    private int[] mListColor;
    private String[] mListValue,mListInfo;

    public InforBMRAdapter(Context context, int[] listColor, String[] listInfo, String[] listValue){
        mContext = context;
        mListColor = listColor;
        mListValue = listValue;
        mListInfo = listInfo;
    }

    @Override
    public int getItemCount() {
        // The count comes from the value array, while the color array must cover the same
        // positions.
        return mListValue.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.colorThumb.setBackgroundColor(mListColor[position]);
        holder.inforBMI.setText(mListInfo[position]);
        if(position == 0){
            holder.valueBMI.setText("< "+mListValue[position]+" %");
        }else if(position == mListColor.length-1){
            holder.valueBMI.setText("> "+mListValue[position]+" %");
        }else{
            holder.valueBMI.setText(""+mListValue[position]+" %");
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout's root is inflated without a parent, so its XML layout_ attributes are
        // dropped.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_bmi, null);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView colorThumb;
        private TextView inforBMI,valueBMI;

        public ViewHolder(View itemView) {
            super(itemView);
            this.colorThumb = (ImageView) itemView.findViewById(R.id.colorThumb);
            this.inforBMI = (TextView) itemView.findViewById(R.id.inforBMI);
            this.valueBMI = (TextView) itemView.findViewById(R.id.valueBMI);
        }
    }
}
