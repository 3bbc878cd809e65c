/*
 * Extends the framework CommonUtil with two helpers: one parses a date string, and the other binds
 * the request's named user to the session before building a ClientRequestHandler.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommonUtil extends com.calvodex.ads.fw.util.CommonUtil{
	public static Date getDateFromString(String date) throws Exception{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The input must begin with text that matches yyyy-MM-dd HH:mm:ss, or parse throws
			// ParseException.
			return dateFormat.parse(date);
	}
	public static ClientRequestHandler updateUserIdInSession(HttpServletRequest request,HttpServletResponse response) throws Exception{
			String userName = request.getParameter("userName");
			Long userId = PersistenceHandler.getUserId(userName);
			// A user ID of zero means the user was not found, and the session is then left
			// untouched.
			if(userId==0L){
				throw new Exception(userName+" - User Not found");
			}
			PMPUtils.setUserIdFromSession(request, userId);
			return new ClientRequestHandler(request, response);
	}
}
