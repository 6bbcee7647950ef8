/*
 * Wraps a UUID; b, toString and asString all return its canonical string form. equals and hashCode
 * compare the wrapped UUID, so two instances holding the same value match in sets and maps.
 * fromString throws IllegalArgumentException for a malformed string.
 */
package bo.app;

import com.appboy.d.d;

import java.util.UUID;

public final class UuidIdentifier implements d {

  private final UUID uuid;

  @Override
  public Object b() {
    return asString();
  }

  public UuidIdentifier(final UUID uuid) {
    this.uuid = uuid;
  }

  public static UuidIdentifier createRandom() {
    return new UuidIdentifier(UUID.randomUUID());
  }

  public static UuidIdentifier fromString(final String uid) {
    return new UuidIdentifier(UUID.fromString(uid));
  }

  public String toString() {
    return uuid.toString();
  }

  public String asString() {
    return uuid.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UuidIdentifier that = (UuidIdentifier) o;
    return uuid.equals(that.uuid);
  }

  @Override
  public int hashCode() {
    return uuid.hashCode();
  }
}
