/*
 * Marker event without fields; the type alone is what subscribers receive.
 */
package co.miravio.events;

public class TopupRecordsChangeEvent {
}
