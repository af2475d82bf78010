package com.quavaro.highsecurevideolocker;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
