/*
 * Marker event with no data; only its type tells subscribers anything.
 */
package co.miravio.events;

public class ProgressChangedEvent {
}
