package com.pedro.library;

public final class R {
  private R() {}

  public static final class attr {
    public static int aspectRatioMode = 2130968629;

    public static int isFlipHorizontal = 2130968773;

    public static int isFlipVertical = 2130968774;

    private attr() {}
  }

  public static final class id {
    public static int adjust = 2131296318;

    public static int fill = 2131296379;

    public static int none = 2131296441;

    private id() {}
  }

  public static final class styleable {
    public static int OpenGlView_aspectRatioMode = 0;

    public static int[] OpenGlView = {2130968629, 2130968773, 2130968774};

    public static int OpenGlView_isFlipHorizontal = 1;

    public static int OpenGlView_isFlipVertical = 2;

    private styleable() {}
  }
}
