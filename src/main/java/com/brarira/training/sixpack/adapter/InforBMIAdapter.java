/*
 * Shows a table of BMI ranges, one row per position, built from three parallel arrays: a swatch
 * color, a label and a boundary value. The row count comes from the color array, so the label and
 * value arrays must be at least that long. The first value is prefixed "< " and the last "> ", so
 * values {"18.5","25","30"} read "< 18.5", "25", "> 30".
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

public class InforBMIAdapter extends RecyclerView.Adapter<InforBMIAdapter.ViewHolder> {
    private Context mContext;
    private int[] mListColor;
    private String[] mListValue,mListInfo;

    public InforBMIAdapter(Context context, int[] listColor, String[] listInfo, String[] listValue){
        mContext = context;
        mListColor = listColor;
        mListValue = listValue;
        mListInfo = listInfo;
    }

    @Override
    public int getItemCount() {
        // The color array sets the count; a shorter label or value array throws when its missing
        // position is bound.
        return mListColor.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.colorThumb.setBackgroundColor(mListColor[position]);
        holder.inforBMI.setText(mListInfo[position]);
        if(position == 0){
            holder.valueBMI.setText("< "+mListValue[position]);
        }else if(position == mListColor.length-1){
            holder.valueBMI.setText("> "+mListValue[position]);
        }else{
            holder.valueBMI.setText(mListValue[position]);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the item root's XML layout_ attributes are not applied.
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
