/*
 * BaseAdapter that shows one row per EventOfDay, with day, month, a workout title, and working and
 * pause times formatted as HH:MM:SS. getView inflates a row only when no recycled view is given,
 * and caches its TextViews in a Holder stored as the view's tag. Tapping a row opens
 * InformationHistoryActivity with that event's time, pause, workout count and start time as
 * extras. getItem always returns null and getItemId always returns 0, so callers must read rows
 * from the list passed to the constructor.
 */
package com.brarira.training.sixpack.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarira.training.sixpack.R;
import com.brarira.training.sixpack.mainscreen.InformationHistoryActivity;
import com.brarira.training.sixpack.model.EventOfDay;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<EventOfDay> eventOfDays;

    class ItemClickListener implements View.OnClickListener {
        final int position;

        ItemClickListener(int i) {
            this.position = i;
        }

        @Override
        public void onClick(View view) {
            // Passes the extras under the keys "time", "pause", "countExercises" and "starTime";
            // the receiving activity must read these same keys.
            HistoryAdapter.this.context.startActivity(new Intent(HistoryAdapter.this.context, InformationHistoryActivity.class).putExtra("time", HistoryAdapter.this.eventOfDays.get(this.position).getTimeDo()).putExtra("pause", HistoryAdapter.this.eventOfDays.get(this.position).getTimePause()).putExtra("countExercises", HistoryAdapter.this.eventOfDays.get(this.position).getCountworkout()).putExtra("starTime", HistoryAdapter.this.eventOfDays.get(this.position).getTimeStart()));
        }
    }

    /**
     * Caches the row's TextViews so recycled rows skip findViewById.
     */
    class Holder {
        TextView date;
        TextView month;
        TextView title;
        TextView timeDo;
        TextView timePause;

        Holder() {
        }
    }

    public HistoryAdapter(Context context, ArrayList<EventOfDay> data) {
        this.context = context;
        this.eventOfDays = data;
    }

    @Override
    public int getCount() {
        return this.eventOfDays.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_history, null);
            holder = new Holder();
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.month = (TextView) view.findViewById(R.id.month);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.timeDo = (TextView) view.findViewById(R.id.timeDo);
            holder.timePause = (TextView) view.findViewById(R.id.timePause);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        // Concatenating with "" turns the int day into text.
        holder.date.setText("" + this.eventOfDays.get(position).getDay());
        holder.month.setText("THG" + this.eventOfDays.get(position).getMonth());
        // The workout count is used as an index into the title_ex string array, so it must lie
        // within that array's bounds.
        holder.title.setText(this.context.getResources().getStringArray(R.array.title_ex)[this.eventOfDays.get(position).getCountworkout()]);
        holder.timeDo.setText(convertTime(this.eventOfDays.get(position).getTimeDo()));
        holder.timePause.setText(convertTime(this.eventOfDays.get(position).getTimePause()));
        // A new listener is set on every bind because a recycled view may now show a different
        // position.
        view.setOnClickListener(new ItemClickListener(position));
        return view;
    }

    // Formats a number of seconds as HH:MM:SS.
    private String convertTime(int totalSeconds) {
        // Example: 3725 seconds gives hours 1, rest 125, minutes 2 and seconds 5, so the result is
        // "01:02:05". Only values of 9 or less get a leading zero, so 100 or more hours print in
        // full.
        int hours = totalSeconds / 3600;
        int rest = totalSeconds - hours * 3600;
        int minutes = rest / 60;
        int seconds = rest - minutes * 60;
        String hourText = (hours > 9 ? "" : "0") + hours;
        String minuteText = (minutes > 9 ? "" : "0") + minutes;
        return hourText + ":" + minuteText + ":" + (seconds > 9 ? "" + seconds : "0" + seconds);
    }
}
