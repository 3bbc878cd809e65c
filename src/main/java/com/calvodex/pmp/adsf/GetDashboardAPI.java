/*
 * Serves two dashboard requests and writes their JSON straight to the response. loadContainers
 * reads the JSON "params" request parameter, finds the user's layout and its lowest-priority tab,
 * then regroups that tab's containers into rows of at most two. loadComponent finds the component
 * bound to one container and writes chart data from DashBoardUtils, or a "service-unavailable"
 * payload when the container has none. Both set the request locale before loading the resource
 * bundle. Both return null once the response is written, and on failure they forward to a named
 * view instead.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.DashBoardUtils;
import com.calvodex.ads.fw.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.i18n.I18N;
import com.calvodex.ads.fw.i18n.I18NUtil;
import com.calvodex.ads.fw.layout.LayoutBean;
import com.calvodex.ads.fw.layout.customization.TabsHandler;
import com.calvodex.ads.fw.taglib.LayoutTag;
import com.zoho.mickeyclient.action.ActionForward;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDashboardAPI {

	 Logger out= Logger.getLogger("ADSLogger");

	 /**
	  * Lazily created singleton; volatile makes the instance built inside the synchronized block
	  * visible to threads that read it outside the lock.
	  */
	 private static volatile GetDashboardAPI INSTANCE=null;

	 public static GetDashboardAPI getInstance(){
		 if(INSTANCE==null){
			 synchronized (GetDashboardAPI.class) {
				 if(INSTANCE==null)
					 INSTANCE=new GetDashboardAPI();
			}
		 }	
		 return INSTANCE;		
	 }
	 
	 public ActionForward loadContainers(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		try {
            // A missing or non-JSON "params" value throws here, and the outer catch then forwards
            // to "lhsContainers".
            JSONObject params = new JSONObject(request.getParameter("params"));
            LayoutBean layout = new LayoutBean();
            JSONObject layoutDataModel = layout.getLayout(params.getLong("userId"), null);
            Long layoutId = layoutDataModel.getLong("LAYOUT_ID");
            Long tabId = TabsHandler.getTabIdWithLowestPriority(layoutId);
            // An explicit "locale" in params wins over the locale the request itself carries.
            Locale locale = params.has("locale") ? I18NUtil.getLocale(params.getString("locale")) : request.getLocale();
            // Set before the bundle lookup so later localized lookups on this request use the same
            // locale.
            I18NUserUtil.setRequestLocale(locale);
            ADSResourceBundle adsrb = I18N.getInstance().getBundle(locale);
            JSONObject adsLHSContainers = layout.getTabContainerDetails(tabId, adsrb, false ,request);
            JSONArray lhsContainersData = adsLHSContainers.getJSONArray("DATA");
            JSONArray lhsData = new JSONArray();
            JSONArray lhsContainersRowData = new JSONArray();
			// DATA is an array of container groups; a group that fails is logged and skipped while
			// the others are still processed.
			for (int i = 0; i < lhsContainersData.length(); i++) {
				try {
                    JSONArray containers = lhsContainersData.getJSONArray(i);

                    for (int j = 0; j < containers.length(); j++) {
                        JSONObject containerData = containers.getJSONObject(j);
						// Every container goes out with no menus and marked as not customizable,
						// whatever the layout stored.
						containerData.put("MENUS", new JSONArray());
						containerData.put("IS_CUSTOMIZABLE", false);

						// containers 3 and 6 take the full row width, the others half of it
						if(containerData.getInt("CONTAINER_ID")==3 || containerData.getInt("CONTAINER_ID")==6){
							containerData.put("WIDTH", "100");
						} else {
							containerData.put("WIDTH", "50");
						}
                        lhsContainersRowData.put(containerData);
                        // A row is flushed on the second container of a group, or on the only
                        // container of a one-element group. Trace: group [a] gives row [a]; group
                        // [a, b] gives row [a, b]; group [a, b, c] gives row [a, b] and leaves c
                        // pending, so c opens the row built from the next group.
                        if (j > 0 || containers.length() == 1) {
                            lhsData.put(lhsContainersRowData);
                            lhsContainersRowData = new JSONArray();
                        }
                    }

				} catch (Exception e) {
                    out.log(Level.INFO, " ", e);
				}
			}

            // Only DATA is replaced with the regrouped rows; every other key from
            // getTabContainerDetails passes through unchanged.
            adsLHSContainers.put("DATA", lhsData);
            response.getWriter().write(adsLHSContainers.toString());
			return null;

		} catch (Exception e) {
            out.log(Level.INFO, " ", e);
            // Any failure, including a bad userId or a missing LAYOUT_ID, ends in this forward
            // rather than a JSON body.
            HttpUtil.forward("lhsContainers", request, response);
			return null;
		}
		
    }

	public ActionForward loadComponent(final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {
		try {
			JSONObject responseobj = new JSONObject();
			JSONObject params = new JSONObject(request.getParameter("params"));
			// containerId is read as an int and widened to Long for the layout lookup.
			Long conId = new Long(params.getInt("containerId"));
			// The layout tag id defaults to 1 when params does not name one.
			Long layoutTagId = params.has("layoutTagId") ? params
					.getLong("layoutTagId") : new Long(1);
			LayoutTag layoutTag = LayoutTag.getLayoutTag(layoutTagId);
			// The tag keeps the request params and is exposed as a request attribute for whatever
			// renders during this request.
			layoutTag.setParams(params);
			request.setAttribute("layoutTag", layoutTag);

			// The user name comes from a plain request parameter, not from params.
			String userName = request.getParameter("userName");
			Locale locale = params.has("locale") ? I18NUtil.getLocale(params
					.getString("locale")) : request.getLocale();
			I18NUserUtil.setRequestLocale(locale);
			ADSResourceBundle adsrb = I18N.getInstance().getBundle(locale);
			JSONObject containerComponent = new LayoutBean(request)
					.getContainerComponent(conId);
			// An empty object means no component is bound to this container, which selects the
			// localized no-component message below.
			if (containerComponent.length() != 0) {
				if (containerComponent.has("COMPONENT_ID"))
					params.put("componentId",
							containerComponent.getString("COMPONENT_ID"));
				// getUserId is given the name from the request; a missing name reaches it as null.
				Long userId = PersistenceHandler.getUserId(userName);
				String containerName = containerComponent
						.getString("COMPONENT_ID");
				JSONObject result = new JSONObject();
				// The component id picks the DashBoardUtils query, ignoring case; for example
				// "user_activity" calls it with ("DAYS", "bar", userId, "USERACTIVITY"). Any id
				// not listed leaves result as an empty object, which is still sent.
				if ("PASSWORD_DISTRIBUTION".equalsIgnoreCase(containerName)) {
					result = DashBoardUtils.getMainDashBoardJson("", "pie",
							userId, "PASSWORDDISTRIBUTION");
				} else if ("PASSWORD_ACTIVITY".equalsIgnoreCase(containerName)) {
					result = DashBoardUtils.getMainDashBoardJson("DAYS", "bar",
							userId, "PASSWORDREPORT");
				} else if ("USER_ACTIVITY".equalsIgnoreCase(containerName)) {
					result = DashBoardUtils.getMainDashBoardJson("DAYS", "bar",
							userId, "USERACTIVITY");
				} else if ("ROLE_DISTRIBUTION".equalsIgnoreCase(containerName)) {
					result = DashBoardUtils.getMainDashBoardJson("DAYS", "pie",
							userId, "ROLESCHART");
				} else if ("ACTIVE_USER_SESSION".equalsIgnoreCase(containerName)) {
					result = DashBoardUtils.getMainDashBoardJson("", "bar",
							userId, "CURRENTLYLOGGEDIN");
				} else if ("MOST_ACTIVE_USERS".equalsIgnoreCase(containerName)) {
					result = DashBoardUtils.getMainDashBoardJson("", "bar",
							userId, "MOSTACTIVEUSERACCESSCOUNT");
				}

                out.log(Level.INFO, "result : ", result);
				// The chart payload wraps the result under DATA, together with the component name
				// and id the client renders it with.
				JSONObject chartData = new JSONObject();
				chartData.put("DATA", result);
				chartData.put("responseType", "JSON");
				chartData.put("NAME", "zoho-chart-component");
				chartData.put("COMPONENT_ID",
						containerComponent.getString("COMPONENT_ID"));
				response.getWriter().write(chartData.toString());

			} else {
				// The fallback payload sets IS_CUSTOM so the client shows this message and product
				// name instead of a chart.
				JSONObject data = new JSONObject();
				data.put("COMPONENT_ERROR_MESSAGE",
						adsrb.getString("ads.home.layout.container.component_no_comp_avail"));
				data.put("PRODUCT_NAME",
						com.calvodex.ads.fw.util.CommonUtil.getProductName());
				responseobj.put("NAME", "service-unavailable");
				responseobj.put("DATA", data);
				responseobj.put("IS_CUSTOM", true);
				response.getWriter().write(responseobj.toString());
			}
			return null;
		} catch (Exception e) {
            out.log(Level.INFO, " ", e);
			// Errors before or during the write forward to "unavailable".
			HttpUtil.forward("unavailable", request, response);
			return null;
		}

	}

}
