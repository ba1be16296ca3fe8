/*
 * Carries an origin string and the zzdh start-up data that the runtime's constructor hands to its
 * first posted task.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzdh;

public final class InitParams {
    public final String origin;
    public final zzdh initData;

    public InitParams(String origin, zzdh initData) {
        this.origin = origin;
        this.initData = initData;
    }
}
