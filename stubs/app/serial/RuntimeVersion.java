// Stands for Gson's internal com.google.gson.internal.JavaVersion and answers through it.
package app.serial;

import com.google.gson.internal.JavaVersion;

public final class RuntimeVersion {
  /**
   * The major Java version of the running VM, e.g. 8 or 17.
   */
  public static int getMajorVersion() {
    return JavaVersion.getMajorJavaVersion();
  }
}
