/*
 * Servlet that answers POST with the product's name, version, build, database and
 * high-availability details as JSON. isUserAuthenticated gates the reply: it accepts either
 * super-admin credentials, or no user name on a request that comes from the same host and was not
 * forwarded by a proxy. A rejection is thrown with a serialized error object as its message.
 * Clients that sent both credentials get that whole object back as JSON; all other clients get
 * only its ERROR_CODE as text.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.restapi.utils.server.HAServerAPIUtils;
import com.adventnet.persistence.PersistenceInitializer;
import com.calvodex.ads.fw.authentication.ADSProductAuthenticator;
import com.calvodex.ads.fw.onpremise.util.ProxyUtil;
import com.calvodex.ads.fw.service.util.ProductUniqueSeqGenerator;
import com.calvodex.ads.fw.util.ADSErrorHandler;
import com.calvodex.ads.fw.util.CommonUtil;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class GetProductVersion extends HttpServlet {

    private static Logger out=Logger.getLogger("ADSLogger");

    @Override    
    public void doPost(final HttpServletRequest request,final HttpServletResponse response) throws ServletException, IOException {
        JSONObject versionDetails = new JSONObject();
        try{
            String userName = request.getParameter("USERNAME");
            String password = request.getParameter("PASSWORD");
            // This inner try separates an authentication rejection from a failure while collecting
            // details.
            try{
                isUserAuthenticated(request);
                // A failure partway through is only logged, so the keys filled before it are still
                // sent.
                try {
                    Properties productDetails = CommonUtil.getProductDetails();
                    versionDetails.put("PRODUCT_NAME",productDetails.getProperty("product.name"));
                    versionDetails.put("PRODUCT_VERSION",productDetails.getProperty("product.version"));
                    versionDetails.put("BUILD_NUMBER",productDetails.getProperty("product.build_number"));
                    versionDetails.put("BUILD_ARCHITECTURE",productDetails.getProperty("product.processor_architecture"));
                    versionDetails.put("ELASTICSEARCH_SUPPORTED",CommonUtil.getProductParamValue("ELASTICSEARCH_SUPPORTED"));
                    // HA support reads as "false" when the product properties do not define it.
                    versionDetails.put("HA_SUPPORTED",productDetails.getProperty("product.ha_support","false"));
                    versionDetails.put("DB_TYPE",PersistenceInitializer.getConfigurationValue("DBName"));
                    versionDetails.put("IS_BUNDLED_DB",PersistenceInitializer.getConfigurationValue("StartDBServer"));
                    versionDetails.put("PRODUCT_SEQ_NO", ProductUniqueSeqGenerator.getCurrentSeqNumber());

                    JSONObject haStatus = HAServerAPIUtils.getHAStatus();
                    // Uses isPrimaryServer when the HA status reports it; otherwise the value is
                    // true only when haStatus is "notConfigured". For example,
                    // {"haStatus":"notConfigured"} gives true. If neither key is present,
                    // getString throws and the key is left out.
                    versionDetails.put("IS_PRIMARY_SERVER",haStatus.has("isPrimaryServer")?haStatus.getBoolean("isPrimaryServer"):"notConfigured".equals(haStatus.getString("haStatus")));
                } catch (Exception e) {
                    out.log(Level.INFO,"Exception while getting version control :",e);
                }
                CommonUtil.setResponseJSON(response, versionDetails);

            } catch(Exception ex){                
                // The rejection message is parsed as JSON. A message that is not JSON throws
                // again, and the outer catch only logs it, so no body is written.
                if(userName != null &&  password != null){
                      JSONObject error = new JSONObject(ex.getMessage());
                      CommonUtil.setResponseJSON(response, error);
                }else{
                    JSONObject error = new JSONObject(ex.getMessage());
                    String errorCode = error.optString("ERROR_CODE", null);                    
                    CommonUtil.setResponseText(response,errorCode);
                }
            }
        }
        catch(Exception ex){
            out.log(Level.INFO," ",ex);
        }
    }
    
	/**
	 * Returns normally when the caller is accepted and throws an exception carrying the serialized
	 * error object otherwise.
	 */
	private static  void isUserAuthenticated(final HttpServletRequest request) throws Exception {
		String userName=request.getParameter("USERNAME");
		String clientHost=request.getRemoteAddr();
		// A non-empty USERNAME selects the credential check; a missing or empty one falls back to
		// the host check.
		if(userName!=null && !"".equalsIgnoreCase(userName)){
		String password=request.getParameter("PASSWORD");
		String domainName=CommonUtil.getApplicationDomainName();
		// The request's domainName replaces the application domain only when isProductUser is
		// present and parses as false.
		if(request.getParameter("isProductUser") !=null && !Boolean.parseBoolean(request.getParameter("isProductUser"))){				
			domainName=request.getParameter("domainName");
		}
            String authenticatorClass = CommonUtil.getProductParamValue("PRODUCT_AUTHENTICATION_CLASS");
            // The authenticator class can be configured through a product parameter; that class
            // must extend ADSProductAuthenticator and have a public no-argument constructor.
            ADSProductAuthenticator authenticator = authenticatorClass == null ? new ADSProductAuthenticator() : (ADSProductAuthenticator) Class.forName(authenticatorClass).newInstance();
			boolean isSuperAdmin = authenticator.isSuperAdmin(userName, password, domainName, false);
			if(!isSuperAdmin)
		        throw new Exception(ADSErrorHandler.getErrorObject("00004000").toString());
		}else
		if (!CommonUtil.isSameHost(clientHost) || ProxyUtil.isForwardedRequest(request)) {
            throw new Exception(ADSErrorHandler.getErrorObject("00007").toString());
		}
	}	
	
}
