/*
 * Fieldless class whose instances are told apart from others solely by their type.
 */
package co.miravio.events;

public class PrepayReceivedEvent {
}
