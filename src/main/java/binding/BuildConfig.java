package binding;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.swbindingsdk";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 195;
  public static final String VERSION_NAME = "1.9.5";

  public static final Boolean USE_DEV_GATEWAY = false;
}
