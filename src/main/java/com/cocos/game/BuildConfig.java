package com.cocos.game;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "game.smskjwdtn.ddqszxfp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "P92889_main";
  public static final int VERSION_CODE = 400;
  public static final String VERSION_NAME = "4.0.0";
  public static final Boolean OBFUSCATION = true;
  public static final String CHANEL = "1000";
}
