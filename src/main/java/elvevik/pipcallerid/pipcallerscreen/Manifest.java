/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package elvevik.pipcallerid.pipcallerscreen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "elvevik.pipcallerid.pipcallerscreen.permission.C2D_MESSAGE";
    }
}
