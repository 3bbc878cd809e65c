/*
 * Serves a small JSON object describing the product to the integration client. It is reached
 * through a lazily built singleton. The object holds a GUID only on Windows when the product name
 * matches, and the GUID chosen depends on whether MSP mode is on.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.MSPUtil;
import com.calvodex.ads.fw.util.CommonUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PMPProductDetails extends Action {
    private static Logger logger = Logger.getLogger("ADSLogger");
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PMPProductDetails instance = null;
    
    private PMPProductDetails(){        
    }
    
    public static PMPProductDetails getInstance(){
        if(instance == null){
            synchronized(PMPProductDetails.class){
                if(instance == null){
                    instance = new PMPProductDetails();
                }
            }
        }
        return instance;
    }
    
    public ActionForward getProductDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
        JSONObject productDetails = new JSONObject();
        try{
            // Works only if the OS is Windows and the product name is CalvoDex PasswordManager Pro.
            if(CommonUtil.isWindows() && "CalvoDex PasswordManager Pro".equalsIgnoreCase(CommonUtil.getProductName())){
                if(MSPUtil.isMSPEnabled){
                    // MSPUtil.isMSPEnabled is read as a static flag on each call, so the GUID
                    // follows the current MSP mode.
                    productDetails.put("GUID", "{ED5FAA20-1979-4C73-B145-7E62B0F31010}");
                }else{
                    productDetails.put("GUID", "{DE85D3A9-A050-4925-A612-80D1C017F669}");
                }
            }
        CommonUtil.setResponseJSON(response, productDetails.toString());
        } catch(Exception e){
            // Exceptions are only logged, and nothing is written if they occur before
            // setResponseJSON.
            logger.log(Level.INFO,"Exception in getProductDetails", e);
        }
        // A null forward means the response body written above is the whole reply.
        return null;
    }      
}
