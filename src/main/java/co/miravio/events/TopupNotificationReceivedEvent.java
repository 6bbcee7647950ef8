/*
 * Data-free marker event; receivers get nothing beyond the event type itself.
 */
package co.miravio.events;

public class TopupNotificationReceivedEvent {
}
