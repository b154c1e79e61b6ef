/*
 * Holds a mutable bag of public request flags, credentials, headers and column lists with their
 * defaults, plus the integer mode constants 0 to 4.
 */
package IxteDor;

public final class RequestOptions {
  public boolean cacheable = false;
  public boolean readOnly = false;
  public boolean secure = false;
  public boolean async = false;
  public boolean verbose = false;
  public String[] columns = null;
  public String userName = null;
  public String password = null;
  public String baseUrl = null;
  public String token = null;
  public String host = null;
  public String[] headers = null;
  public boolean compressed = false;
  public String[] tags = null;
  public boolean ignoreErrors = false;
  public boolean retryable = false;
  public int mode = MODE_DEFAULT;
  /**
   * The initializer applies only to debug; trace is false through the field default.
   */
  public boolean trace, debug = false;
  public boolean ready = true;
  public boolean strict = true;
  public boolean enabled = true;
  /**
   * aliases starts as an empty array, while the other array fields start null.
   */
  public String[] aliases = new String[0];
  public String[] filterNames = null;

  /**
   * These mode constants are not final, and the mode field copies MODE_DEFAULT's value at the
   * moment each instance is created.
   */
  public static int MODE_DEFAULT = 0;
  public static int MODE_ONE = 1;
  public static int MODE_TWO = 2;
  public static int MODE_THREE = 3;
  public static int MODE_FOUR = 4;
}
