package com.belbelix.sdk.vast;

public final class R {
  public static final class bool {
    public static final int avo_core_isTablet = 0x7f0c0002;
  }
  public static final class raw {
    public static final int avo_vast_vpaid_player = 0x7f060000;
  }
}
