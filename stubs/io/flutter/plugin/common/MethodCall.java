// Stand-in for Flutter's MethodCall, which no registry here serves: a method name and a map of
// arguments.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall {
  public final String method;
  /**
   * Flutter keeps arguments as a public Object of any type; here they are always a map or null.
   */
  private final Map<String, Object> arguments;

  public MethodCall(String method, Map<String, Object> arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The named argument, or null where there are no arguments or none of that name. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    return arguments == null ? null : (T) arguments.get(key);
  }
}
