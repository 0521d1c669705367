package principle.suite.three;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "principle.suite.three";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 508;
  public static final String VERSION_NAME = "3.0.8";
  public static final boolean BETA = false;
}
