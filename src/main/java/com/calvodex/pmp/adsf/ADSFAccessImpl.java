/*
 * Implements ADSFCommunicator as one shared instance that mostly forwards each call to static
 * helpers in CommonUtil, SSOutHandler, DBUtil, IntegrationHandler and JumpToHandler. It adds its
 * own logic in a few places: building an SSO session hash from user, domain, host and browser;
 * pulling this product's license out of a bundled license file; running a REST API call and
 * returning its text; and syncing the CUSTOM_SSO row of ADSFeatures with a system property. Some
 * methods wrap failures in RuntimeException, while others log them and return an empty or
 * unchanged result.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.integrations.ads.ADSFCommunicator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.api.RestAPI;
import com.calvodex.ads.fw.common.db.DBUtil;
import com.calvodex.ads.fw.integration.IntegrationHandler;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.license.LicenseXMLParser;
import com.calvodex.ads.fw.sso.cookie.SSOutHandler;
import com.calvodex.ads.fw.util.jumpto.JumpToHandler;
import com.calvodex.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

public class ADSFAccessImpl implements ADSFCommunicator{
	/**
	 * Created lazily by getInstance; the class has no instance fields, so the object carries no
	 * state of its own.
	 */
	private static ADSFAccessImpl instance = null;
    private static Logger logger = Logger.getLogger(ADSFAccessImpl.class.getName());
	public static ADSFAccessImpl getInstance(){
		// The first call creates the object and every later call returns that same object.
		if(instance == null){
			instance = new ADSFAccessImpl();
		}
		return instance;
		
	}
	@Override
	public String getADSFhashValue(String loginName, String dName, HttpServletRequest request) {
		String domainName = SSOutHandler.getDomainName(dName);
		String hostName = SSOutHandler.getHostName(request);
		// The hash input joins login name, resolved domain name, request host name and browser
		// name with no separator, so the same user on another host or browser gives a different
		// input string.
		return SSOutHandler.getHashValue(loginName+domainName+hostName+getBrowserName(request));
	}

	@Override
	public JSONObject getProdDetails() {
		return CommonUtil.getADSProductDetails(getParentAppName());
	}

	@Override
	public String getBrowserName(HttpServletRequest request) {
		return CommonUtil.getBrowserName(request);
	}

	@Override
	public String getParentAppName() {
		return CommonUtil.getParentAppName();
	}

	@Override
	public boolean isProductIntegrated(String parentAppNAME) {
		return CommonUtil.isProductIntegrated(parentAppNAME);
	}

	@Override
	public ArrayList<HttpSession> getSession(String hashVal) {
		return SSOutHandler.getSession(hashVal);
	}

	@Override
	public void updateProdSettings(HttpServletRequest request,Properties params) {
		try{
			IntegrationHandler.updateProductSettings(request, params);
		}catch(Exception exception){
			// Any failure is rethrown unchecked, so callers see a RuntimeException with the
			// original cause attached.
			throw new RuntimeException("Exception while updating Product Settings ",exception);
		}
	}

	@Override
	public Long getParentprodID() {
		return CommonUtil.getParentProductId();
	}

	@Override
	public String getProdURL() {
		// Resolves the URL through the parent product ID, not through a product name.
		return CommonUtil.getProductURL(this.getParentprodID());
	}

	@Override
	public String getProductURL(String prodName) {
		return CommonUtil.getProductURL(prodName);
	}

	@Override
	public String constructURL(String protocol, String host, int port) {
		return CommonUtil.constructURL(protocol, host, port).toString();
	}

	@Override
	public String getTagName() {
		return CommonUtil.getProductTagName();
	}

	@Override
	public Iterator getRows(String tableName, Criteria crit) {
		return DBUtil.getRows(tableName, crit);
	}

	@Override
	public String getProdName() {
		return CommonUtil.getProductName();
	}
	
    @Override
    public String getlicenseLoc(String lic_loc){
    	// Stays empty when the license file has no component for this product or when parsing
    	// fails, so callers must treat an empty string as no license found.
    	String new_lic ="";
    	try{
    		LicenseXMLParser xmlParser = new LicenseXMLParser(lic_loc);
    		String pmpCompName = this.getProdName();
    		// The component looked up is this product's own name, taken from getProdName.
    		if (xmlParser.isComponentPresent(pmpCompName)) {
                logger.log(Level.INFO, "Parent License : PMP License is available! Going to upgrade PMP");
                String pmpLicense = xmlParser.getComponentLicense(pmpCompName);
                LicenseManager licenseManager = new LicenseManager(pmpCompName, pmpLicense);
               new_lic= licenseManager.getLicenseFileLocation();
            }
    	}catch(Exception excp){
    		// Any exception is logged at INFO and swallowed, and the empty default is returned.
    		logger.log(Level.INFO, "Error while parsing PMP license from Integrated Soultion bundled license :  ", excp);
    	}
    	return new_lic;
    }
    
    @Override
    public Long getProdID(String prodName){
    	return CommonUtil.getProductId(prodName);
    }
    @Override
    public void updateDo(boolean[] flag,DataObject dObj){
    	try{
    		// Writes through the persistence object that CommonUtil picks for the given flags; a
    		// DataAccessException becomes a RuntimeException.
    		CommonUtil.getPersistence(flag).update(dObj); 
    	}catch(DataAccessException excp){
    		throw new RuntimeException("Exception while updating table",excp);
    	}
    	
    }
    @Override 
    public void updateDoflagLess(DataObject dObj){
    	try{
    		// An empty flag array is passed, so the choice of persistence rests on how CommonUtil
    		// handles no flags.
    		boolean[] flag ={};
    		CommonUtil.getPersistence(flag).update(dObj); 
    	}catch(DataAccessException excp){
    		throw new RuntimeException("Exception while updating table",excp);
    	}
    }
    
    @Override
    public String getRESTAPIresponse(Long prod_ID,String apiName,Properties params){
    	// Stays empty if creating the client, executing the call or reading the response throws,
    	// because the error is only logged.
    	String response ="";
    	try{
    		RestAPI restAPI = new RestAPI();
    		restAPI.execute(prod_ID, apiName, params);
    		response = restAPI.getResponseText();
    	}catch(Exception excp){
    		logger.log(Level.INFO, "Exception in API call", excp);
    	}
    	return response;
    }
    @Override 
    public String getMEProd(boolean isAD360){
    	// Picks one of two fixed product labels from the flag alone, with no lookup.
    	return isAD360?"CalvoDex AD360":"CalvoDex Log360";
    }
    
    @Override
    public boolean testConnection(String url){
    	return JumpToHandler.testConnection(url);
    }
    
    @Override
    public void updateADSFSSSOenabled(){
    	try{
    		// A missing property defaults to false, and any value other than true, ignoring case,
    		// also counts as disabled.
    		boolean isSSOEnabled = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("adsf.integration.custom.sso.enabled", "false"));
			String tableName = "ADSFeatures";
			Criteria cri = new Criteria(Column.getColumn(tableName,"FEATURE_NAME"), "CUSTOM_SSO", QueryConstants.EQUAL);
			DataObject dObj = PersistenceHandler.persistence.get(tableName, cri);
			// When no CUSTOM_SSO row exists, nothing is inserted and the setting stays absent.
			if (!dObj.isEmpty()) {
				Row row = dObj.getFirstRow(tableName);
				if ((Boolean)row.get("IS_ENABLED") != isSSOEnabled) {
					row.set("IS_ENABLED", isSSOEnabled);
				}
				// The row is marked updated and written back even when IS_ENABLED already matched.
				dObj.updateRow(row);
				PersistenceHandler.persistence.update(dObj);
			}
    	}catch(Exception excp){
    		// Failures are logged and the method returns normally, so callers cannot tell whether
    		// the sync happened.
    		logger.log(Level.INFO,"Exception in updateADSFSSSOenabled",excp);
    	}
    }
    
}
