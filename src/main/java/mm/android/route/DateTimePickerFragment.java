/*
 * Shows either a date picker or a 24-hour time picker, chosen by the EXTRA_MODE argument and
 * preset from the EXTRA_DATE timestamp. The picked fields are written into that starting
 * timestamp, and the result is passed as a Date to the listener given to newInstance. Callers must
 * set an arguments bundle before the dialog is created.
 */
package mm.android.route;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    public interface OnDateSetListener {
        void onDateSet(Date date);
    }

    public static final String EXTRA_DATE = "extra_date";
    public static final String EXTRA_MODE = "extra_mode";
    /**
     * Any mode other than DIALOG_MODE_DATE, including a missing one that reads as 0, produces the
     * time picker.
     */
    public static final int DIALOG_MODE_DATE = 101;
    public static final int DIALOG_MODE_TIME = 102;

    /**
     * Base timestamp read from the arguments; each callback overwrites only the picked fields on
     * it.
     */
    private long mCurrentDate;

    private OnDateSetListener mListener;

    public static DateTimePickerFragment newInstance(OnDateSetListener listener) {
        DateTimePickerFragment fragment = new DateTimePickerFragment();
        fragment.setOnDateSetListener(listener);
        return fragment;
    }

    private void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must be non-null; a missing EXTRA_DATE falls back to the current time.
        mCurrentDate = getArguments().getLong(EXTRA_DATE, System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentDate);
        int mode = getArguments().getInt(EXTRA_MODE);
        if (mode == DIALOG_MODE_DATE) {
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH); // month starts from 0
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, currentYear, currentMonth, currentDay);
        } else {
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            // The final true selects the 24-hour view.
            return new TimePickerDialog(getActivity(), this, currentHour, currentMinute, true);
        }
    }

    /**
     * Keeps the base time of day and replaces year, month and day; the zero-based month from the
     * picker matches Calendar.MONTH, so a base at 14:30 yields 14:30 on the picked day.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentDate);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        notifyListener(calendar.getTimeInMillis());
    }

    /**
     * Called when the user is done setting a new time and the dialog has
     * closed.
     *
     * @param view      the view associated with this listener
     * @param hourOfDay the hour that was set
     * @param minute    the minute that was set
     */
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Keeps the base date, seconds and milliseconds; a base of 08:15:42 with 17:05 picked
        // gives 17:05:42 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentDate);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        notifyListener(calendar.getTimeInMillis());
    }

    private void notifyListener(long date) {
        // Without a listener, the pick is dropped.
        if (mListener != null) {
            mListener.onDateSet(new Date(date));
        }
    }
}
