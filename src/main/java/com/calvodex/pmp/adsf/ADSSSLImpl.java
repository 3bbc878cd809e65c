/*
 * Adapts the framework SSL handler to this product by reading and writing connector settings in
 * server.xml under the product's tag. setSSLConfiguration first copies server.xml to a timestamped
 * backup, then writes the keystore file, password, type and a false encryption flag, and saves the
 * file.
 */
package com.calvodex.pmp.adsf;

import com.calvodex.ads.fw.ssl.SSLImpl;
import com.calvodex.ads.fw.util.XMLHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ADSSSLImpl extends SSLImpl{
	
	private static Logger out = Logger.getLogger("ADSLogger");
	
	public ADSSSLImpl(){
		
	}

	public String getHTTPSPortConnectionSettings(){
		return new XMLHandler("server.xml").getConnectionSettings("server",
				com.calvodex.ads.fw.util.CommonUtil.getProductTagName(), "port");
	}
	public void setSSLConfiguration(){
		try {
			try {
				// The timestamp has minute resolution, so two runs within the same minute use the
				// same backup name and the later copy replaces the earlier one.
				String ts = new SimpleDateFormat("dd_MM_yyyy_HH_mm").format(new Date());
				FileUtils.copyFile(new File(keystoreDir + File.separator + "server.xml"), new File(keystoreDir
						+ File.separator + "server_backup_" + ts + ".xml"));
			} catch (IOException e) {
				// A failed backup is only logged, and the settings are rewritten anyway.
				out.log(Level.INFO, "Error occurred while taking backup of server.xml : " + e);
			}
			XMLHandler serverXML = new XMLHandler("server.xml");
			serverXML.updateConnectionSettings("server", com.calvodex.ads.fw.util.CommonUtil.getProductTagName(), "keystoreFile", keystoreFile);
			serverXML.updateConnectionSettings("server", com.calvodex.ads.fw.util.CommonUtil.getProductTagName(), "keystorePassEncrypted", "false");
			serverXML.updateConnectionSettings("server", com.calvodex.ads.fw.util.CommonUtil.getProductTagName(), "keystorePass", keystorePass);
			serverXML.updateConnectionSettings("server", com.calvodex.ads.fw.util.CommonUtil.getProductTagName(), "keystoreType", keystoreType);
			serverXML.writeToFile();
		} catch (Exception e) {
			out.log(Level.INFO, "Exception in getKeystorePass ", e);
		}
	}

	
}
