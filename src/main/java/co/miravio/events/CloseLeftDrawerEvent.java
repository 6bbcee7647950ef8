/*
 * Marker event with no fields; its type alone carries the signal.
 */
package co.miravio.events;

public class CloseLeftDrawerEvent {
}
