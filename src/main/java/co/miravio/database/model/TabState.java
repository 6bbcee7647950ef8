/*
 * Holds the state of one browser tab: its id, address, title, position, private and desktop flags,
 * an optional parent tab and an optional saved WebView bundle. It can be written to a Parcel and
 * rebuilt from one through CREATOR. A missing parent or WebView state is an empty Optional in
 * memory. It is written to the parcel as null and wrapped back with Optional.ofNullable on read.
 */
package co.miravio.database.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Optional;

import com.ralvonix.apiclient.util.Strings;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Getter
public class TabState implements Parcelable {

  private String uuid;
  @Setter private String url;
  @Setter private String title;
  private Optional<String> parentTabUUID;
  @Setter private int index;
  @Setter private boolean isPrivate;
  /**
   * The getter is suppressed; isInDesktopMode reads this field instead.
   */
  @Getter(AccessLevel.NONE) @Setter private boolean desktopMode;

  private Optional<Bundle> webviewState = Optional.empty();

  /**
   * Creates a fresh tab with a random UUID at index 0, with no URL, title or parent, and with
   * desktop mode off.
   */
  public TabState(boolean isPrivate) {
    this(
      UUID.randomUUID().toString(),
      isPrivate,
      0,
      null,
      null,
      false,
      Optional.empty()
    );
  }

  public TabState(
    String uuid,
    boolean isPrivate,
    int index,
    String url,
    String title,
    boolean desktopMode,
    Optional<String> parentTabUUID) {
    this(
      uuid,
      isPrivate,
      index,
      url,
      title,
      desktopMode,
      parentTabUUID,
      Optional.empty()
    );
  }

  public TabState(
    String uuid,
    boolean isPrivate,
    int index,
    String url,
    String title,
    boolean desktopMode,
    Optional<String> parentTabUUID,
    Optional<Bundle> webviewState) {
    this.uuid = uuid;
    this.isPrivate = isPrivate;
    this.index = index;
    this.url = url;
    this.title = title;
    this.desktopMode = desktopMode;
    this.parentTabUUID = parentTabUUID;
    this.webviewState = webviewState;
  }

  /**
   * Optional.of throws on null, so this cannot be used to clear the saved state.
   */
  public void setWebviewState(Bundle webviewStateBundle) {
    this.webviewState = Optional.of(webviewStateBundle);
  }

  /**
   * The same rule applies here: passing null throws instead of clearing the parent.
   */
  public void setParentTabUUID(String parentTabUUID) {
    this.parentTabUUID = Optional.of(parentTabUUID);
  }

  public boolean isInDesktopMode() {
    return desktopMode;
  }

  /**
   * Treats an address that Strings.isEmpty accepts, or exactly about:blank, as the home page.
   */
  public boolean isOnHomePage() {
    return Strings.isEmpty(getUrl()) || "about:blank".equals(getUrl());
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one order without the
   * other corrupts every field after it.
   */
  protected TabState(Parcel in) {
    uuid = in.readString();
    url = in.readString();
    title = in.readString();
    index = in.readInt();
    // Each boolean travels as one byte, 1 for true and 0 for false.
    isPrivate = in.readByte() != 0;
    desktopMode = in.readByte() != 0;
    // A null written for a missing parent comes back as Optional.empty().
    parentTabUUID = Optional.ofNullable(in.readString());
    // Passes this class's loader for rebuilding the bundle's contents; a null bundle becomes
    // Optional.empty().
    webviewState = Optional.ofNullable(
      in.readBundle(getClass().getClassLoader())
    );
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(uuid);
    dest.writeString(url);
    dest.writeString(title);
    dest.writeInt(index);
    dest.writeByte((byte) (isPrivate ? 1 : 0));
    dest.writeByte((byte) (desktopMode ? 1 : 0));
    // Unwraps the Optionals to null because Parcel has no Optional type; the reading constructor
    // maps those nulls back.
    dest.writeString(parentTabUUID.orElse(null));
    dest.writeBundle(webviewState.orElse(null));
  }

  public static final Parcelable.Creator<TabState> CREATOR = new Parcelable.Creator<TabState>() {
    @Override
    public TabState createFromParcel(Parcel in) {
      return new TabState(in);
    }

    @Override
    public TabState[] newArray(int size) {
      return new TabState[size];
    }
  };
}
