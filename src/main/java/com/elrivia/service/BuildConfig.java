package com.elrivia.service;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "union_patient.uniontifatpt.com";
  public static final String BUILD_TYPE = "debug";
  public static final String FIREBASE_ORDER_CHAT = "OrderChat";
  public static final String BASEURL = "https://api.example/service/api/";
  public static final String ISLIVE = "1";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.7";
}
