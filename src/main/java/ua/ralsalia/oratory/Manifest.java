/*
 * Exposes the app's custom permission name as a string constant.
 */
package ua.ralsalia.oratory;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ua.ralsalia.oratory.permission.C2D_MESSAGE";
    }
}
