// Stand-in for the host (ADSF framework): stores product settings and tells the product's configured
// IntegrationChangeListener (product parameter INTEGRATION_CHANGE_LISTENER_CLASS).
package com.calvodex.ads.fw.integration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class IntegrationHandler {
    public static void updateProductSettings(HttpServletRequest request, Properties params) throws Exception {
        IntegrationChangeListener listener = (IntegrationChangeListener) Class.forName(CommonUtil.getProductParamValue("INTEGRATION_CHANGE_LISTENER_CLASS")).getDeclaredConstructor().newInstance();
        if (!listener.preUpdate()) {
            return;
        }
        for (String name : params.stringPropertyNames()) {
            DataObject dataObject = CommonUtil.getPersistence().get("ADSProductParams", new Criteria(Column.getColumn("ADSProductParams", "PARAM_NAME"), name, QueryConstants.EQUAL));
            Row row = dataObject.getFirstRow("ADSProductParams");
            if (row == null) {
                row = new Row("ADSProductParams");
                row.set("PARAM_NAME", name);
            }
            row.set("PARAM_VALUE", params.getProperty(name));
            dataObject.updateRow(row);
            CommonUtil.getPersistence().update(dataObject);
        }
        listener.postUpdate();
    }
}
