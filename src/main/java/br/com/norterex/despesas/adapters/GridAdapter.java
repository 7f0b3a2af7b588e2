/*
 * Fills a calendar grid with one cell per date in monthlyDates, each showing its day of the month.
 * Cells whose month and year match currentDate get one background colour; cells spilling over from
 * neighbouring months get another. Count, item lookup and position all come from monthlyDates
 * rather than the ArrayAdapter's own storage, which the super constructor leaves empty.
 */
package br.com.norterex.despesas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.norterex.despesas.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GridAdapter extends ArrayAdapter {
    private LayoutInflater mInflater;
    private List<Date> monthlyDates;
    private Calendar currentDate;
    private static final String TAG = "GridAdapter";

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate) {
        // No list reaches ArrayAdapter, which is why getCount, getItem and getPosition are
        // overridden.
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.currentDate = currentDate;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        return monthlyDates.indexOf(item);
    }

    @NonNull
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Date mDate = monthlyDates.get(position);
        // A Calendar built per call turns the Date into fields. MONTH is zero-based, hence the +1
        // on both sides. For example, 31 January in a February grid gives month 1 against 2 and
        // takes the second colour.
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);

        // A recycled cell is reused as is; inflation happens only when none is passed in.
        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }

        // Both month and year must match, so the same month in another year is not highlighted.
        if (displayMonth == currentMonth && displayYear == currentYear) {
            view.setBackgroundColor(Color.parseColor("#FF5733"));
        } else {
            view.setBackgroundColor(Color.parseColor("#cccccc"));
        }

        TextView dayText = view.findViewById(R.id.calendar_date_id);
        dayText.setText(String.valueOf(dayValue));

        return view;
    }
}
