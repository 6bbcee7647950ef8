/*
 * An empty user data type with no fields or methods.
 */
package co.miravio.models.registration;

public class UserData {
}
