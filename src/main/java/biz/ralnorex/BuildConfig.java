package biz.ralnorex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "biz.ralnorex";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "product";
  public final static int VERSION_CODE = 46;
  public final static String VERSION_NAME = "2.1.0";
  public final static boolean IN_DEV = false;
  public final static boolean IN_TEST_SITE = false;
  public final static boolean IN_RELEASE_MODE = true;
  public static final String BROADCAST_ACTION = "biz.ralnorex.provider.task.GetNotificationAsyncTask";
}
