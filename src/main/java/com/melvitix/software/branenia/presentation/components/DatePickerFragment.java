package com.melvitix.software.branenia.presentation.components;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.melvitix.software.branenia.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Writes the picked date into an EditText found in the hosting activity.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
  /**
   * Static, so one target id is shared by every instance. The last setCallbackEditText call wins.
   */
  private static int editTextResourceId;
  private Date selectedDate = null;

  public void setCallbackEditText(int resourceId) {
    editTextResourceId = resourceId;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = null;

    // Only a positive resource id gets a dialog. Otherwise this returns null.
    if (editTextResourceId > 0) {
      // Use the current date as the default date in the picker
      final Calendar c = Calendar.getInstance();
      int year = c.get(Calendar.YEAR);
      // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses.
      int month = c.get(Calendar.MONTH);
      int day = c.get(Calendar.DAY_OF_MONTH);

      // Create a new instance of DatePickerDialog and return it
      dialog = new DatePickerDialog(getActivity(), this, year, month, day);
    }

    return dialog;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    // call the static function to update the EditText field
    // Use the date from the DatePickerFragment

    // Create a new calendar instance for store the date
    Calendar calendar = Calendar.getInstance();

    // Set the calendar to the chosen date values
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    // The time is zeroed to local midnight so the Date carries only the chosen day.
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE,0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);

    selectedDate = calendar.getTime();

    setDate(selectedDate, getActivity());
  }

  private static void setDate(Date date, Activity owner) {
    // The EditText must live in the activity that hosts this fragment. It is looked up again on
    // every call.
    EditText field = owner.findViewById(editTextResourceId);
    // Create a new calendar instance for store the date
    Calendar calendar = Calendar.getInstance();

    calendar.setTime(date);

    // Update the EditText field with the calendar value (Date)
    field.setText(DateUtil.getDateFormatter().format(date));
  }
}
