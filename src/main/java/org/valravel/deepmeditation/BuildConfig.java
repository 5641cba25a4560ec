package org.valravel.deepmeditation;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "org.valravel.deepmeditation";

  public static final String BUILD_TYPE = "release";

  public static final String REVENUECAT_API_KEY = "YOUR_REVENUECAT_API_KEY";

  public static final String DORNETIA_API_KEY = "YOUR_DORNETIA_API_KEY";

  public static final String TYPE_OF_BUILD = "release";

  public static final int VERSION_CODE = 193;

  public static final String VERSION_NAME = "2026.11.193";
}
