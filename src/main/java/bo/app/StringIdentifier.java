/*
 * Wraps a string that getValue, toString and b all return unchanged; equals is not overridden, so
 * instances compare by identity.
 */
package bo.app;

import com.appboy.d.d;

public class StringIdentifier implements d {

  private final String value;

  @Override
  public Object b() {
    return getValue();
  }

  public StringIdentifier(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }

  public String getValue() {
    return value;
  }
}
