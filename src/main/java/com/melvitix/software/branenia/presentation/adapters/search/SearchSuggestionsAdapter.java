package com.melvitix.software.branenia.presentation.adapters.search;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.melvitix.software.branenia.R;
import com.melvitix.software.branenia.presentation.listeners.DataContainerChangeListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Suggestions Adapter that can be used in the search suggestions for the application
 *
 */
public class SearchSuggestionsAdapter extends SimpleCursorAdapter implements DataContainerChangeListener {

  /**
   * Column names this cursor reports. "_id" is column 0 and "result" is column 1, which is why
   * getLong answers only column 0 and getString only column 1. CursorAdapter requires a column
   * named "_id".
   */
  private static final String[] mFields = new String[]{
      "_id", "result"
  };
  
  /**
   * mVisible and mViewIds pair up by position, so the "result" column is drawn into text1.
   */
  private static final String[] mVisible = new String[]{
      "result"
  };

  private static final int[] mViewIds = new int[]{
      android.R.id.text1
  };

  /**
   * Static, so every adapter instance shares one source list. The last constructor call,
   * setSuggestionData or onChange decides what all of them filter.
   */
  private static ArrayList<String> suggestionData = new ArrayList<>();

  /**
   * Create a new Search Suggestion Adapter with the given context
   *
   * @param context The application's context
   * @param suggestions the contents that can be suggested
   */
  public SearchSuggestionsAdapter(Context context, ArrayList<String> suggestions) {
    // Starts with no cursor. Flag 0 registers no content observer, so rows change only through a
    // new query.
    super(context, R.layout.simple_list_item_branenia, null, mVisible, mViewIds, 0);
    suggestionData = suggestions;
  }

  /**
   * Set the suggestions with the given data
   *
   * @param suggestions the new suggestions to set
   */
  public void setSuggestionData(ArrayList<String> suggestions){
    suggestionData = suggestions;
  }
  
  @Override
  public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
    // Each filter pass builds a fresh cursor with its own rows.
    return new SuggestionsCursor(constraint);
  }

  /**
   * Reads the shown cursor, so positions refer to the rows on screen. A negative position throws.
   * A position at or past the shown count throws IndexOutOfBoundsException from the list.
   */
  public String getStringFromPosition(int position) {
    if (position < 0) {
      throw new UnsupportedOperationException("unimplemented");
    }
    return ((SuggestionsCursor) getCursor()).mResults.get(position);
  }

  private static class SuggestionsCursor extends AbstractCursor {
    /**
     * This cursor's own rows. A later filter pass builds its own list on the filter thread, so the
     * shown cursor never reads a list that is being filled or shrunk.
     */
    private final ArrayList<String> mResults;

    SuggestionsCursor(CharSequence constraint) {
      int count = suggestionData.size();
      // The cursor works on a copy, so removing non-matches never shrinks suggestionData.
      mResults = new ArrayList<>(count);
      for ( int i = 0; i < suggestionData.size(); i++ ) {
        mResults.add(suggestionData.get(i));
      }

      // If the constraint is null or empty, the full result set is returned
      boolean constrained = !TextUtils.isEmpty(constraint);
      if (constrained) { // Reduce results to only include results starting with the constraint
        // Both sides are lowercased with Locale.ROOT, so the prefix match ignores case whatever
        // the device locale is, e.g. "te" keeps "Tent".
        String lc = constraint.toString().toLowerCase(Locale.ROOT);
        // Removing through the iterator avoids ConcurrentModificationException during the loop.
        for (Iterator<String> iter = mResults.iterator();iter.hasNext(); ) {
          String result = iter.next();
          String lc2 = result.toLowerCase(Locale.ROOT);
          if (!lc2.startsWith(lc)) {
            iter.remove();
          }
        }
      }
    }

    @Override
    public int getCount() {
      return mResults.size();
    }

    @Override
    public int getInt(int column) {
      throw new UnsupportedOperationException("unimplemented");
    }

    @Override
    public short getShort(int column) {
      throw new UnsupportedOperationException("unimplemented");
    }
  
    @Override
    public boolean isNull(int column) {
      return false;
    }
  
    @Override
    public long getLong(int column) {
      // The row id is the row's position in this filtered result, so ids run 0..count-1 and change
      // with every filter.
      if (column == 0) return mPos;
      throw new UnsupportedOperationException("unimplemented");
    }
  
    @Override
    public float getFloat(int column) {
      throw new UnsupportedOperationException("unimplemented");
    }
  
    @Override
    public double getDouble(int column) {
      throw new UnsupportedOperationException("unimplemented");
    }
  
    @Override
    public String[] getColumnNames() {
      return mFields;
    }
  
    @Override
    public String getString(int column) {
      if (column == 1) {
        return mResults.get(mPos);
      }
      throw new UnsupportedOperationException("unimplemented");
    }
  }

  @Override
  public void onChange(ArrayList<?> newData) {
    // Unchecked cast. A list holding anything other than Strings fails with ClassCastException
    // when the next cursor reads it.
    suggestionData = (ArrayList<String>) newData;
  }
}
