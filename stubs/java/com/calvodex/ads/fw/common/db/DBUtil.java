// Stand-in for the host (ADSF framework): the rows of a table that meet a criteria.
package com.calvodex.ads.fw.common.db;

import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Iterator;

public class DBUtil {
    public static Iterator getRows(String tableName, Criteria criteria) {
        try {
            return CommonUtil.getPersistence().get(tableName, criteria).getRows(tableName);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
