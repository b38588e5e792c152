/*
 * Holds one generated style resource ID as a constant for other code to look up.
 */
package com.google.android.play.corecommon;

public final class R_2 {
  private R_2() {}

  public static final class style {
    public static final int Theme_PlayCore_Transparent = 2131886752;

    private style() {}
  }
}
