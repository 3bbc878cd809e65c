/*
 * Reacts to integration changes. After an update, if the integrated product check passes and the
 * parent app locale (default en_US) is ja_JP, every user's language and the default user language
 * are set to ja. Updates and removals are never vetoed, and failures in postUpdate are only
 * printed.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.calvodex.ads.fw.integration.IntegrationChangeListener;
import com.calvodex.ads.fw.license.LicenseConstants;
import com.calvodex.ads.fw.util.CommonUtil;

public class PMPIntegrationChangeListenerImpl implements IntegrationChangeListener, LicenseConstants
{
	@Override
	public boolean preUpdate(){
		return true;
	}
	
	@Override
	public void postUpdate(){
		try{
			if (CommonUtil.isProductIntegrated("CalvoDex AD360")){
				String parentAppLocale = CommonUtil.getProductParamValue("PARENT_APP_LOCALE", "en_US");
				if ("ja_JP".equalsIgnoreCase(parentAppLocale)){
					ADSIntegrationUtil.updateAllUserLanguage("ja");
					PMPUtils.updateConfiguration("DEFAULTUSERLANGUAGE", "ja");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean preRemove(){return true;}
	
	@Override
	public void postRemove(){}
}
