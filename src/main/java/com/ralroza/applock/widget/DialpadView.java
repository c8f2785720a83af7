/*
 * Lays out a vertical numeric keypad inflated from dialpad_view, with ten digit buttons and
 * backspace and reset image buttons, and reports presses to one OnButtonClickListener. Every
 * constructor runs init, which reads XML attributes, inflates, binds views with ButterKnife, then
 * applies labels, colors and visibility. Each digit button's content description supplies both its
 * label and the value passed to onNumberClicked. Setters called after construction change
 * visibility, colors and the button backgrounds for a theme.
 */
package com.ralroza.applock.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralroza.applock.R;
import com.ralroza.applock.helper.PreferenceHelper;

import java.util.List;

public class DialpadView extends LinearLayout {
  /**
   * ButterKnife fills this list in the order the ids are listed, so btnNumbers.get(n) is the
   * button for digit n.
   */
  @BindViews(
      value = {
          R.id.btn_0,
          R.id.btn_1,
          R.id.btn_2,
          R.id.btn_3,
          R.id.btn_4,
          R.id.btn_5,
          R.id.btn_6,
          R.id.btn_7,
          R.id.btn_8,
          R.id.btn_9
      }) List<Button> btnNumbers;
  @BindView(R.id.btn_backspace) ImageButton btnBackspace;
  @BindView(R.id.btn_reset) ImageButton btnReset;
  /**
   * If this is null, clicks still give haptic feedback but nothing is reported.
   */
  private OnButtonClickListener buttonListener;
  /**
   * Starts true and is replaced in init by the "lock_vibrate" preference; it stays true if that
   * read throws.
   */
  private boolean hapticEnabled = true;

  public DialpadView(Context context) {
    super(context);
    init(context, null);
  }

  public DialpadView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public DialpadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public DialpadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    setOrientation(LinearLayout.VERTICAL);
    // When attrs is null, as in code-only construction, these defaults are used unchanged.
    boolean isNumbered = true;
    boolean hasBackspace = false;
    boolean hasReset = false;
    int textColor = Color.WHITE;
    if (attrs != null) {
      TypedArray typedArray =
          context.obtainStyledAttributes(attrs, R.styleable.DialpadView);
      // Defaults: numbered, no backspace, no reset, white text.
      isNumbered = typedArray.getBoolean(R.styleable.DialpadView_isNumbered, true);
      hasReset = typedArray.getBoolean(R.styleable.DialpadView_showReset, false);
      hasBackspace = typedArray.getBoolean(R.styleable.DialpadView_hasBackspace, false);
      textColor = typedArray.getColor(R.styleable.DialpadView_dialpadTextColor, Color.WHITE);
      // The TypedArray must not be read after recycle, so all values are copied out first.
      typedArray.recycle();
    }

    // This must come before ButterKnife.bind, which looks up the inflated children by id and
    // throws if a required one is missing.
    inflate(context, R.layout.dialpad_view, this);

    try {
      hapticEnabled =
          PreferenceHelper.getInstance(context).getBoolean("lock_vibrate", hapticEnabled);
    } catch (Exception e) {
      e.printStackTrace();
    }
    ButterKnife.bind(this);
    for (Button btn : btnNumbers) {
      // With isNumbered false the labels are blank, but the content description stays, so clicks
      // still report the right digit.
      btn.setText(isNumbered ? btn.getContentDescription() : "");
      btn.setTextColor(textColor);
    }
    // INVISIBLE rather than GONE keeps the button's space in the layout.
    btnBackspace.setVisibility(hasBackspace ? VISIBLE : INVISIBLE);
    btnBackspace.setColorFilter(textColor);
    btnReset.setVisibility(hasReset ? VISIBLE : INVISIBLE);
    btnReset.setColorFilter(textColor);
  }

  public void setBackspaceVisible(boolean visible) {
    btnBackspace.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  public void setResetVisible(boolean visible) {
    btnReset.setVisibility(visible ? VISIBLE : INVISIBLE);
  }

  @OnClick({
      R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7,
      R.id.btn_8, R.id.btn_9, R.id.btn_backspace, R.id.btn_reset
  }) void onButtonClicked(View v) {
    if (hapticEnabled) {
      // Both ignore flags make the "lock_vibrate" preference the only switch, regardless of system
      // or view haptic settings.
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
          HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
              | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }
    switch (v.getId()) {
      case R.id.btn_0:
      case R.id.btn_1:
      case R.id.btn_2:
      case R.id.btn_3:
      case R.id.btn_4:
      case R.id.btn_5:
      case R.id.btn_6:
      case R.id.btn_7:
      case R.id.btn_8:
      case R.id.btn_9:
        if (buttonListener != null) {
          // The content description is parsed as the digit, so "7" gives 7; a non-numeric
          // description would throw NumberFormatException.
          buttonListener.onNumberClicked(
              Integer.parseInt(String.valueOf(v.getContentDescription())));
        }
        break;
      case R.id.btn_backspace:
        if (buttonListener != null) {
          buttonListener.onBackspaceClicked();
        }
        break;
      case R.id.btn_reset:
        if (buttonListener != null) {
          buttonListener.onResetClicked();
        }
        break;
    }
  }

  public void setBackspaceColor(int color) {
    btnBackspace.setColorFilter(color);
  }

  public void setNumberTextColor(int textColor) {
    for (Button btn : btnNumbers) {
      btn.setTextColor(textColor);
    }
  }

  public void setOnButtonClickListener(OnButtonClickListener listener) {
    this.buttonListener = listener;
  }

  public void setResetColor(int color) {
    btnReset.setColorFilter(color);
  }

  public void setTheme(int theme) {
    // Only theme 1 shows digits; every other value leaves the labels blank.
    boolean isNumbered = theme == 1;
    int resId;
    try {
      // The name is built from the theme number, so theme 3 looks up gesture_pin_3. getIdentifier
      // returns 0 when no such drawable exists, which is handled below.
      resId =
          getResources().getIdentifier("gesture_pin_" + theme, "drawable", getContext()
              .getPackageName());
    } catch (Exception e) {
      e.printStackTrace();
      // Use default theme instead
      resId = R.drawable.gesture_pin_1;
    }
    if (resId == 0) {
      // getIdentifier finds no such drawable: use the default theme as well
      resId = R.drawable.gesture_pin_1;
    }

    for (Button btn : btnNumbers) {
      btn.setText(isNumbered ? btn.getContentDescription() : "");
      // Only the digit buttons change background; backspace and reset keep theirs.
      btn.setBackgroundResource(resId);
    }
  }

  /**
   * The number argument is the value parsed from the pressed button's content description, from 0
   * to 9.
   */
  public interface OnButtonClickListener {
    void onNumberClicked(int number);

    void onBackspaceClicked();

    void onResetClicked();
  }
}
