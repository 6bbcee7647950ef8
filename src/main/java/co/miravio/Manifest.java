/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package co.miravio;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "co.miravio.permission.C2D_MESSAGE";
    }
}
