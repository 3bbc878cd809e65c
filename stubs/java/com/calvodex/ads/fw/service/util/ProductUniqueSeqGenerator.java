// Stand-in for the host (ADSF framework): the installation's sequence number, from the host's product.properties.
package com.calvodex.ads.fw.service.util;

import com.calvodex.ads.fw.util.CommonUtil;

public class ProductUniqueSeqGenerator {
    public static Long getCurrentSeqNumber() throws Exception {
        return Long.valueOf(CommonUtil.getProductDetails().getProperty("product.seq_no"));
    }
}
