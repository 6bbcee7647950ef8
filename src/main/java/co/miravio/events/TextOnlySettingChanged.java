package co.miravio.events;

/**
 * Event thrown when text only setting is changed.
 */
public class TextOnlySettingChanged {
}
