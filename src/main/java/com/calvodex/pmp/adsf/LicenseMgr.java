/*
 * Struts-style action for license handling. upgradeLicense validates and applies license content
 * from the request and answers with "Success" or the error text. The request form of
 * getLicenseDetails resolves the locale and hands its bundle to the static builder. That builder
 * merges product and licensee fields with a COMPONENT_DETAILS object whose keys are localized
 * labels and whose entries depend on the license kind and the licensed features.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.i18n.I18N;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.calvodex.ads.fw.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.i18n.I18NUtil;
import com.calvodex.ads.fw.license.LicenseManager;
import com.calvodex.ads.fw.util.CommonUtil;
import com.zoho.mickeyclient.action.Action;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class LicenseMgr extends Action 
{ 
	private static Logger logger = Logger.getLogger("ADSLogger");
    /**
     * Lazily created singleton, built under the class lock; volatile publishes it to threads that
     * read it outside the lock.
     */
    private static volatile LicenseMgr instance = null;
    
    public static LicenseMgr getInstance() 
    {
        if (instance == null) {
            synchronized (LicenseMgr.class) {
                if (instance == null) {
                    instance = new LicenseMgr();
                }
            }
        }
        return instance;
    }
        
    public String upgradeLicense(final HttpServletRequest request, final HttpServletResponse response) throws Exception 
    {

		try {

			String licenseContent = request.getParameter("license");
			
			LicenseManager licenseManager = new LicenseManager("PasswordManager", licenseContent);
			
			// Runs before applyLicense; if it throws, nothing is applied and the exception's
			// message becomes the response text.
			licenseManager.isValidateLicense();
			
			licenseManager.applyLicense();
			
			CommonUtil.setResponseText(response, "Success");
				
	 	} catch (Exception e) 
	 	{
	 		logger.log(Level.INFO,"",e);
	 		CommonUtil.setResponseText(response, e.getMessage());
		}	
        return null;
    }
    
   
	public String getLicenseDetails(final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {

		try {
			String localeString = request.getParameter("locale");
			// Uses the "locale" parameter when present, otherwise the locale resolved from the
			// request.
			Locale locale = (localeString != null) ? I18NUtil.getLocale(localeString)
					: I18NUtil.getLocale(request);
			I18N.setRequestLocale(locale);
			ADSResourceBundle rb = com.calvodex.ads.fw.i18n.I18N.getInstance().getBundle(locale);
			JSONObject licenseDetails = getLicenseDetails(rb);
			
			CommonUtil.setResponseText(response, licenseDetails.toString());
			
		} catch (Exception e) {
            logger.log(Level.INFO,"e : ",e);
			// On failure nothing is written to the response; the message is only stored as the
			// RESPONSE request attribute.
			request.setAttribute("RESPONSE", e.getMessage());
		}
		return null;
	}
	
	public static JSONObject getLicenseDetails(ADSResourceBundle rb)
	{ 
		
		JSONObject licenseDetails = new JSONObject();
		try{
		String licenseType = PMPLicenseUtil.getLicenseTypeDisplayName();
		String licenseCode = LicenseManager.getLicenseCode();;
		String licenseTo = com.calvodex.passtrix.framework.license.LicenseManager.getCompanyName();

		String productName = com.calvodex.passtrix.framework.license.LicenseManager.getCurrentProductName();
		String expiryDate = com.calvodex.passtrix.framework.license.LicenseManager.evalExpiryDate();
		// org.json drops a key whose value is null, so while this stays null LICENSE_MAIL_ID is
		// absent from the output.
		String licenseMailID = null;
		
		try{
			  // Rewrites an expiry date given as "yyyy MM dd" into the "MMM dd, yyyy" display
			  // form; if parsing fails, the raw string is kept.
			  Date date=new SimpleDateFormat("yyyy MM dd").parse(expiryDate);  
			  expiryDate= new SimpleDateFormat("MMM dd, yyyy").format(date.getTime()); 
		}catch (Exception ex){
			logger.log(Level.INFO,"In getLicenseDetails() method. Error occurred while parsing expiryDate: "+expiryDate);
		}

		
		licenseDetails.put("VERSION", CommonUtil.getProductVerion());
		licenseDetails.put("BUILD_NO", CommonUtil.getBuildNumber());
		licenseDetails.put("PRODUCT_NAME", productName);
		licenseDetails.put("LICENSE_TO", licenseTo);
		licenseDetails.put("LICENSE_TYPE", licenseType);
		licenseDetails.put("LICENSE_TYPE_CODE", licenseCode);
		licenseDetails.put("LICENSE_MAIL_ID", licenseMailID);
		
		JSONObject componentDetails = new JSONObject();
		boolean free = false;
		boolean isLicensePerpetual = PMPLicenseUtil.isPerpetual();
		boolean isTrial = PMPLicenseUtil.isTrialLicense(com.calvodex.passtrix.framework.license.LicenseManager.userType());
        long days = com.calvodex.passtrix.framework.license.LicenseManager.getEvaluationDays();
        String amsExpiryDays = PMPLicenseUtil.getAMSExpiryDays();
         // strip markup tags from the display text
         amsExpiryDays = amsExpiryDays.replaceAll("\\<.*?\\>","");
		// "NA" holds only when there are no license properties; if the properties lack "resource",
		// the value becomes null.
		String noOfResource = "NA";
		Properties prop = PMPLicenseUtil.getWeildProperties();
		if(prop !=null){
			noOfResource = prop.getProperty("resource");
		}
		// For a license that is not perpetual, the remaining days pick the text. With 5 days it
		// shows "5" and the localized word for days. With 1 day it shows "expires tomorrow", and
		// with 0 days "expires today", each worded for trial or subscription. With fewer days it
		// shows the expired message for the license type.
		if((!free && !isLicensePerpetual)){
			if(days > 1){
				componentDetails.put(rb.getString("jsp.admin.License.Days_to_Expire"), days+" "+I18N.getMsg("Days"));
			}else if(days == 1 && isTrial){
            	componentDetails.put(rb.getString("jsp.admin.License.Days_to_Expire"), MessageFormat.format(I18N.getMsg(".index.Trial_period_expires"),I18N.getMsg(".index.tomorrow")));
            }
            else if(days == 1){
            	componentDetails.put(rb.getString("jsp.admin.License.Days_to_Expire"), MessageFormat.format(I18N.getMsg(".index.Subscription_period_expires"),I18N.getMsg(".index.tomorrow")));
            }else if(days == 0 && isTrial){
            	componentDetails.put(rb.getString("jsp.admin.License.Days_to_Expire"), MessageFormat.format(I18N.getMsg(".index.Trial_period_expires"),I18N.getMsg(".index.today")));
            }
            else if(days == 0){
            	componentDetails.put(rb.getString("jsp.admin.License.Days_to_Expire"), MessageFormat.format(I18N.getMsg(".index.Subscription_period_expires"),I18N.getMsg(".index.today")));
            }
            else if(isTrial){
            	componentDetails.put(rb.getString("jsp.admin.License.Days_to_Expire"), I18N.getMsg("jsp.admin.License.Trial_Period_expired_Restart_the"));	
            }
            else{
            	 componentDetails.put(rb.getString("jsp.admin.License.Days_to_Expire"), I18N.getMsg("jsp.admin.License.Subscription_Period_expired_Restart_the"));	
            }
		}else if(free){
			componentDetails.put(rb.getString("jsp.admin.License.Allowed_number_of_Resources"), noOfResource);
		}else if(isLicensePerpetual){
			// A perpetual license shows the AMS expiry text, with tags stripped, instead of a day
			// count.
			componentDetails.put(rb.getString("jsp.admin.License.AMS_Expiry_Label"),amsExpiryDays);
		}
		// The organization count appears only with MSP enabled and an "organization" property
		// present.
		if(MSPUtil.isMSPEnabled && prop != null && prop.getProperty("organization") != null){
			componentDetails.put(rb.getString("jsp.admin.License.Number_of_Organizations"), prop.getProperty("organization"));
		}
		// The administrator count is always included.
		componentDetails.put(rb.getString("jsp.admin.License.Number_of_Administrators"), PMPLicenseUtil.getLicenseAdminCount()); 
		if(FeatureEditionMapper.isRAMLicensed() && prop != null && prop.getProperty("ConnectionUsers") != null){
			componentDetails.put(rb.getString("jsp.admin.License.Number_of_Connection_users"), prop.getProperty("ConnectionUsers"));
		}
		if(FeatureEditionMapper.isSSHLicensed()){							
			componentDetails.put(rb.getString("jsp.admin.License.Number_of_Keys"), PKIDataProcessor.getKeyMangagerTotalLicenseCount());
		}
		// SSL-only licenses report the same key-manager count, this time under the certificates
		// label.
		if(PKIDataProcessor.isSSLOnlyLicensed()){
			componentDetails.put(rb.getString("jsp.admin.License.Number_of_Certificates"), PKIDataProcessor.getKeyMangagerTotalLicenseCount());
		}

		licenseDetails.put("COMPONENT_DETAILS", componentDetails);
		}catch(Exception e){
			logger.log(Level.INFO," ",e);
		}
		return licenseDetails;
	
	}
    
}
