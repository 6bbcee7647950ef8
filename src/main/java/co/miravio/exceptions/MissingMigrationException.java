/*
 * Unchecked exception whose message names the database and the version number that has no
 * migration.
 */
package co.miravio.exceptions;

public class MissingMigrationException extends RuntimeException
{
    public MissingMigrationException(String dbName, int version)
    {
        super("Missing migration for DB '" + dbName + "' version #" + version);
    }
}
