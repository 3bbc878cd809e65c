// Stand-in for the host (ADSF framework): the store, as the framework's common code reaches it.
package com.calvodex.ads.fw.common.util;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.Persistence;

public class CommonUtil {
    public static Persistence getPersistence(boolean[] flags) {
        return PersistenceHandler.persistence;
    }
}
