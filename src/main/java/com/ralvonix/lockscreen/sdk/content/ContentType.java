/*
 * Enumerates the three kinds of lockscreen content; each content class returns one from type().
 */
package com.ralvonix.lockscreen.sdk.content;

public enum ContentType {
  AD, NEWS, CHARGING
}
