package com.ralroza.applock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.ralroza.applock.helper.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots joined by a finger stroke. The stroke's cells go to the PatternListener; the
 * path is drawn only while "lock_show_path" is on and each new cell vibrates while "lock_vibrate"
 * is on (both default true).
 */
public class LockPatternView extends View {
  private static final int DISPLAY_MODE_CORRECT = 0;
  public static final int DISPLAY_MODE_WRONG = 3;

  private final List<PatternCell> pattern = new ArrayList<>(9);
  private final boolean[][] selected = new boolean[3][3];
  private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private PatternListener listener;
  private int displayMode = DISPLAY_MODE_CORRECT;
  private boolean patternInProgress;
  private boolean showPath = true;
  private boolean vibrate = true;
  private float touchX;
  private float touchY;

  public LockPatternView(Context context) {
    this(context, null);
  }

  public LockPatternView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    PreferenceHelper prefs = PreferenceHelper.getInstance(context);
    showPath = prefs.getBoolean("lock_show_path", true);
    vibrate = prefs.getBoolean("lock_vibrate", true);
    pathPaint.setStyle(Paint.Style.STROKE);
    pathPaint.setStrokeCap(Paint.Cap.ROUND);
    pathPaint.setStrokeJoin(Paint.Join.ROUND);
    setClickable(true);
  }

  public void setOnPatternListener(PatternListener listener) {
    this.listener = listener;
  }

  /**
   * DISPLAY_MODE_WRONG shows the drawn pattern as wrong; any other mode shows it normally.
   */
  public void setDisplayMode(int mode) {
    displayMode = mode;
    invalidate();
  }

  public boolean isPatternInProgress() {
    return patternInProgress;
  }

  public void clearPattern() {
    pattern.clear();
    for (boolean[] row : selected) {
      java.util.Arrays.fill(row, false);
    }
    displayMode = DISPLAY_MODE_CORRECT;
    patternInProgress = false;
    invalidate();
  }

  private float cellWidth() {
    return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
  }

  private float cellHeight() {
    return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
  }

  private float centerX(int column) {
    return getPaddingLeft() + (column + 0.5f) * cellWidth();
  }

  private float centerY(int row) {
    return getPaddingTop() + (row + 0.5f) * cellHeight();
  }

  /**
   * The cell whose dot area (a circle of a third of the cell) holds the point, or null.
   */
  private PatternCell cellAt(float x, float y) {
    float radius = Math.min(cellWidth(), cellHeight()) / 3f;
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 3; column++) {
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        if (dx * dx + dy * dy <= radius * radius) {
          return PatternCell.of(row, column);
        }
      }
    }
    return null;
  }

  /**
   * Adds the cell under the point if it is not in the pattern yet. A cell passed over in a straight
   * line between the last cell and the new one (e.g. the centre between two corners) is added
   * first.
   */
  private boolean addCellAt(float x, float y) {
    PatternCell cell = cellAt(x, y);
    if (cell == null || selected[cell.getRow()][cell.getColumn()]) {
      return false;
    }
    if (!pattern.isEmpty()) {
      PatternCell last = pattern.get(pattern.size() - 1);
      int dRow = cell.getRow() - last.getRow();
      int dColumn = cell.getColumn() - last.getColumn();
      if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
        int midRow = last.getRow() + dRow / 2;
        int midColumn = last.getColumn() + dColumn / 2;
        if (!selected[midRow][midColumn]) {
          addCell(PatternCell.of(midRow, midColumn));
        }
      }
    }
    addCell(cell);
    return true;
  }

  private void addCell(PatternCell cell) {
    selected[cell.getRow()][cell.getColumn()] = true;
    pattern.add(cell);
    if (vibrate) {
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
          HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
              | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }
    if (listener != null) {
      listener.onPatternCellAdded();
    }
  }

  private void startPattern() {
    patternInProgress = true;
    displayMode = DISPLAY_MODE_CORRECT;
    if (listener != null) {
      listener.onPatternStart(new ArrayList<>(pattern));
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    touchX = event.getX();
    touchY = event.getY();
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        clearPattern();
        if (addCellAt(touchX, touchY)) {
          startPattern();
        }
        invalidate();
        return true;
      case MotionEvent.ACTION_MOVE:
        for (int i = 0; i < event.getHistorySize(); i++) {
          moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        moveTo(touchX, touchY);
        invalidate();
        return true;
      case MotionEvent.ACTION_UP:
        if (!pattern.isEmpty()) {
          patternInProgress = false;
          if (listener != null) {
            listener.onPatternDetected(new ArrayList<>(pattern));
          }
        }
        invalidate();
        return true;
      case MotionEvent.ACTION_CANCEL:
        clearPattern();
        if (listener != null) {
          listener.onPatternCleared();
        }
        return true;
    }
    return false;
  }

  private void moveTo(float x, float y) {
    boolean wasEmpty = pattern.isEmpty();
    if (addCellAt(x, y) && wasEmpty) {
      startPattern();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    float radius = Math.min(cellWidth(), cellHeight()) / 10f;
    int pathColor = displayMode == DISPLAY_MODE_WRONG ? Color.rgb(0xFE, 0x54, 0x79)
        : Color.rgb(0xFF, 0xC2, 0x00);
    if (showPath && !pattern.isEmpty()) {
      pathPaint.setColor(pathColor);
      pathPaint.setStrokeWidth(radius / 2f);
      PatternCell previous = null;
      for (PatternCell cell : pattern) {
        if (previous != null) {
          canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()),
              centerX(cell.getColumn()), centerY(cell.getRow()), pathPaint);
        }
        previous = cell;
      }
      if (patternInProgress) {
        canvas.drawLine(centerX(previous.getColumn()), centerY(previous.getRow()), touchX, touchY,
            pathPaint);
      }
    }
    for (int row = 0; row < 3; row++) {
      for (int column = 0; column < 3; column++) {
        boolean drawn = showPath && selected[row][column];
        dotPaint.setColor(drawn ? pathColor : Color.rgb(0x2D, 0x2F, 0x3A));
        canvas.drawCircle(centerX(column), centerY(row), drawn ? radius * 1.5f : radius, dotPaint);
      }
    }
  }

  /**
   * One dot of the grid; the 9 instances are shared, so cells compare by identity.
   */
  public static final class PatternCell {
    private static final PatternCell[][] CELLS = new PatternCell[3][3];

    static {
      for (int row = 0; row < 3; row++) {
        for (int column = 0; column < 3; column++) {
          CELLS[row][column] = new PatternCell(row, column);
        }
      }
    }

    private final int row;
    private final int column;

    private PatternCell(int row, int column) {
      this.row = row;
      this.column = column;
    }

    public static PatternCell of(int row, int column) {
      if (row < 0 || row > 2 || column < 0 || column > 2) {
        throw new IllegalArgumentException("row and column must be 0..2");
      }
      return CELLS[row][column];
    }

    public int getRow() {
      return row;
    }

    public int getColumn() {
      return column;
    }

    @Override
    public String toString() {
      return "(" + row + "," + column + ")";
    }
  }

  public interface PatternListener {
    void onPatternStart(List<PatternCell> pattern);

    void onPatternCleared();

    void onPatternCellAdded();

    void onPatternDetected(List<PatternCell> pattern);
  }
}
