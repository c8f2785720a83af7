package com.ralroza.applock.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Four dots for a four-digit PIN; the first setSelectedCount dots are filled (selected).
 */
public class PasscodeView extends LinearLayout {
  private static final int DOTS = 4;

  public PasscodeView(Context context) {
    this(context, null);
  }

  public PasscodeView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);
    int size = (int) (16 * getResources().getDisplayMetrics().density);
    for (int i = 0; i < DOTS; i++) {
      View dot = new View(context);
      dot.setBackground(dotDrawable(size));
      LayoutParams params = new LayoutParams(size, size);
      params.setMargins(size / 2, 0, size / 2, 0);
      addView(dot, params);
    }
  }

  private static StateListDrawable dotDrawable(int size) {
    GradientDrawable filled = new GradientDrawable();
    filled.setShape(GradientDrawable.OVAL);
    filled.setColor(Color.rgb(0x2D, 0x2F, 0x3A));
    GradientDrawable empty = new GradientDrawable();
    empty.setShape(GradientDrawable.OVAL);
    empty.setStroke(Math.max(1, size / 8), Color.rgb(0x2D, 0x2F, 0x3A));
    StateListDrawable drawable = new StateListDrawable();
    drawable.addState(new int[] {android.R.attr.state_selected}, filled);
    drawable.addState(new int[0], empty);
    return drawable;
  }

  public void setSelectedCount(int count) {
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setSelected(i < count);
    }
  }
}
