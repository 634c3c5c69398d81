/*
 * Holds one custom permission name as a string constant.
 */
package np.com.rts.nepalfloodalert;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="np.com.rts.hydrology.ews.MAPS_RECEIVE";
    }
}
