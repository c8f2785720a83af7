package com.ralroza.applock;

/**
 * Resource arrays the widgets read their XML attributes with.
 */
public final class ResourceConstants {
  private ResourceConstants() {
  }

  public static final class Styleable {
    /**
     * DialpadView's attributes, indexed 0 text colour, 1 backspace, 2 numbered, 3 reset (attrs.xml
     * names them so that this is also their id order).
     */
    public static final int[] DialpadView = R.styleable.DialpadView;

    private Styleable() {
    }
  }
}
