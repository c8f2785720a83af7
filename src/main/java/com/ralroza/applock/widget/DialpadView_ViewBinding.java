/*
 * Connects DialpadView's annotated fields and click handler to the views inside a source view, and
 * undoes this in unbind. The constructor finds each required id, throwing if one is missing or has
 * the wrong type. It stores backspace and reset in their fields and attaches a
 * DebouncingOnClickListener to all twelve buttons that forwards to onButtonClicked. Last, it
 * builds btnNumbers in 0 to 9 order. The clicked views are kept in fields only so unbind can
 * detach their listeners. unbind clears the target's fields and may run once per binding.
 */
package com.ralroza.applock.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralroza.applock.R;

public class DialpadView_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are active; unbind sets it to null to mark them cleared.
   */
  private DialpadView target;

  /**
   * These view references exist so unbind can remove each click listener; the digit fields on the
   * target are set separately through the list.
   */
  private View btn0View;
  private View btn1View;
  private View btn2View;
  private View btn3View;
  private View btn4View;
  private View btn5View;
  private View btn6View;
  private View btn7View;
  private View btn8View;
  private View btn9View;
  private View btnBackspaceView;
  private View btnResetView;

  @UiThread public DialpadView_ViewBinding(DialpadView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, with a message naming the field and method that
    // needed it.
    view =
        Utils.findRequiredView(source, R.id.btn_backspace, "field 'btnBackspace' and method 'onButtonClicked'");
    // castView throws if the view found is not an ImageButton, so the layout must use that type
    // for this id.
    target.btnBackspace = Utils.castView(view, R.id.btn_backspace, "field 'btnBackspace'", ImageButton.class);
    btnBackspaceView = view;
    // DebouncingOnClickListener ignores further clicks on any of these listeners until the main
    // thread re-enables clicking, so a rapid double tap calls onButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reset, "field 'btnReset' and method 'onButtonClicked'");
    target.btnReset = Utils.castView(view, R.id.btn_reset, "field 'btnReset'", ImageButton.class);
    btnResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    // Digit buttons only get a listener here; their typed references reach the target through
    // btnNumbers below.
    view = Utils.findRequiredView(source, R.id.btn_1, "method 'onButtonClicked'");
    btn1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_2, "method 'onButtonClicked'");
    btn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_3, "method 'onButtonClicked'");
    btn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_4, "method 'onButtonClicked'");
    btn4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_5, "method 'onButtonClicked'");
    btn5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_6, "method 'onButtonClicked'");
    btn6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_7, "method 'onButtonClicked'");
    btn7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_8, "method 'onButtonClicked'");
    btn8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_9, "method 'onButtonClicked'");
    btn9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });
    // btn_0 is wired last here but placed first in btnNumbers, since its list index must equal its
    // digit.
    view = Utils.findRequiredView(source, R.id.btn_0, "method 'onButtonClicked'");
    btn0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonClicked(v);
      }
    });

    // Each digit view is looked up again with a Button type check, and the argument order fixes
    // index n as digit n, which DialpadView's loops rely on.
    target.btnNumbers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.btn_0, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_1, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_2, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_3, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_4, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_5, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_6, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_7, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_8, "field 'btnNumbers'", Button.class),
        Utils.findRequiredViewAsType(source, R.id.btn_9, "field 'btnNumbers'", Button.class));
  }

  @Override @CallSuper public void unbind() {
    DialpadView target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is nulled before anything else, so even a call that fails partway counts as unbound.
    this.target = null;

    // Nulling the target's fields drops its references to the buttons; setters such as
    // setBackspaceVisible would then throw NullPointerException.
    target.btnBackspace = null;
    target.btnReset = null;
    target.btnNumbers = null;

    // Clearing each listener stops the views from calling onButtonClicked on a target that has
    // been unbound.
    btnBackspaceView.setOnClickListener(null);
    btnBackspaceView = null;
    btnResetView.setOnClickListener(null);
    btnResetView = null;
    btn1View.setOnClickListener(null);
    btn1View = null;
    btn2View.setOnClickListener(null);
    btn2View = null;
    btn3View.setOnClickListener(null);
    btn3View = null;
    btn4View.setOnClickListener(null);
    btn4View = null;
    btn5View.setOnClickListener(null);
    btn5View = null;
    btn6View.setOnClickListener(null);
    btn6View = null;
    btn7View.setOnClickListener(null);
    btn7View = null;
    btn8View.setOnClickListener(null);
    btn8View = null;
    btn9View.setOnClickListener(null);
    btn9View = null;
    btn0View.setOnClickListener(null);
    btn0View = null;
  }
}
