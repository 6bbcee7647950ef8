/*
 * Unchecked error naming a database and the version number for which no migration step exists.
 */
package com.ralvonix.ewallet.sdk.exception;

public class MissingMigrationException extends RuntimeException {
    public MissingMigrationException(String name, int version) {
        super("Missing migration for DB '" + name + "' version #" + version);
    }
}
