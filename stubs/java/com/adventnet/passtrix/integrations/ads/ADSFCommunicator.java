// Stand-in for the host (password manager): what the password manager asks of its ADSF integration.
package com.adventnet.passtrix.integrations.ads;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public interface ADSFCommunicator {
    String getADSFhashValue(String loginName, String domainName, HttpServletRequest request);

    JSONObject getProdDetails();

    String getBrowserName(HttpServletRequest request);

    String getParentAppName();

    boolean isProductIntegrated(String parentAppName);

    ArrayList<HttpSession> getSession(String hashValue);

    void updateProdSettings(HttpServletRequest request, Properties params);

    Long getParentprodID();

    String getProdURL();

    String getProductURL(String productName);

    String constructURL(String protocol, String host, int port);

    String getTagName();

    Iterator getRows(String tableName, Criteria criteria);

    String getProdName();

    String getlicenseLoc(String licenseFile);

    Long getProdID(String productName);

    void updateDo(boolean[] flags, DataObject dataObject);

    void updateDoflagLess(DataObject dataObject);

    String getRESTAPIresponse(Long productId, String apiName, Properties params);

    String getMEProd(boolean isAD360);

    boolean testConnection(String url);

    void updateADSFSSSOenabled();
}
