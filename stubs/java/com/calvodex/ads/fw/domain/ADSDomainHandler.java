// Stand-in for the host (ADSF framework): the domains of ADSDomainConfiguration, found by name, DNS or flat name.
package com.calvodex.ads.fw.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import org.json.JSONObject;

public class ADSDomainHandler {
    private static Row getDomain(String name) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ADSDomainConfiguration", "DOMAIN_NAME"), name, 2)
                .or(new Criteria(Column.getColumn("ADSDomainConfiguration", "DOMAIN_DNS_NAME"), name, 2))
                .or(new Criteria(Column.getColumn("ADSDomainConfiguration", "DOMAIN_FLAT_NAME"), name, 2));
        return CommonUtil.getPersistence().get("ADSDomainConfiguration", criteria).getFirstRow("ADSDomainConfiguration");
    }

    /** The domain's columns, or {} for an unknown domain. */
    public static JSONObject getDomainDetails(String name) throws Exception {
        Row domain = getDomain(name);
        JSONObject details = new JSONObject();
        if (domain != null) {
            domain.getColumns().forEach(c -> details.put(c, domain.get(c)));
        }
        return details;
    }

    /** The flat name, null for an unknown domain. */
    public static String getDomainFlatName(String name) throws Exception {
        Row domain = getDomain(name);
        return domain == null ? null : domain.getString("DOMAIN_FLAT_NAME");
    }
}
