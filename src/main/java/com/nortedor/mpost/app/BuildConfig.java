package com.nortedor.mpost.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "as.android.mpost.guardtek";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "guardtekMarket";
  public static final int VERSION_CODE = 163;
  public static final String VERSION_NAME = "1.4.163";
  // Fields from the variant
  public static final String FLAVOR_deployment = "market";
  public static final String FLAVOR_branding = "guardtek";
}
