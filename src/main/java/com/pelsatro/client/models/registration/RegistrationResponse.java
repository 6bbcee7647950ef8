/*
 * Declares an empty registration response class without fields or methods.
 */
package com.pelsatro.client.models.registration;

public class RegistrationResponse {

}
