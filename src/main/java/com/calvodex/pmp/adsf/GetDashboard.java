/*
 * Serves the dashboard endpoints: it lays out the containers of a user's first tab, returns chart
 * or raw data for one component, lists the widgets allowed for the requested modules, and runs
 * join or terminate actions on a session row of a report view. Each entry point parses a JSON
 * string from the "params" request parameter and writes its answer as a JSON response body through
 * CommonUtil.setResponseJSON. The ActionContext overloads pass the string overload's return value
 * to HttpUtil.forward. UVH_COMPONENT_PATTERN_CACHE is shared across requests: loadComponent fills
 * it with key-to-id pairs, getAllWidgets sends a snapshot of it to the client, and
 * handleDashboardAction searches it from id back to key, so that reverse lookup only succeeds
 * after loadComponent has cached the key.
 */
package com.calvodex.pmp.adsf;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.menuhandler.AuditMenuHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.DashBoardUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.layout.customization.CalendarRangeOffset;
import com.calvodex.ads.fw.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.i18n.I18N;
import com.calvodex.ads.fw.i18n.I18NUtil;
import com.calvodex.ads.fw.layout.LayoutBean;
import com.calvodex.ads.fw.layout.customization.TabsHandler;
import com.calvodex.ads.fw.taglib.LayoutTag;
import com.calvodex.pmp.adsf.dashboard.DashboardConstants;
import com.calvodex.pmp.adsf.dashboard.DashboardHandler;
import com.calvodex.pmp.adsf.dashboard.DashboardModules;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;
import com.zoho.mickeyclient.action.ActionForward;
import com.zoho.mickeyclient.action.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDashboard extends Action
{
    /**
     * Shared by all methods; most failures are logged here and then swallowed, so the caller gets
     * a partial response, no body at all, or a forward name rather than an exception.
     */
    private static Logger out = Logger.getLogger("ADSLogger");
    

    /**
     * Private, so instances come only from getInstance.
     */
    private GetDashboard() {
        
        
    }

     /**
      * Lazily creates the single instance; the null check is repeated inside the lock so two
      * threads racing past the first check still build only one, and the volatile field makes the
      * constructed object visible to threads that see it non-null.
      */
     public static GetDashboard getInstance(){
         
         if(instance == null){
                 // Thread Safe
                 synchronized (GetDashboard.class) { 
             if (instance == null) {
                 instance = new GetDashboard();
             }
         }
         }
         return instance;
     }
     
    
    /**
     * Maps a non-numeric mapping key to the component id it resolves to; entries are added by
     * loadComponent and never removed here, so each key is resolved through CommonUtil only once
     * per JVM.
     */
    private static final Map<String, Long> UVH_COMPONENT_PATTERN_CACHE = new ConcurrentHashMap<>();
    private static volatile GetDashboard instance = null;

    /**
     * Runs the string overload and forwards to its return value, which is always null.
     */
    public ActionForward loadContainers(final ActionContext context, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        HttpUtil.forward(this.loadContainers(request, response), request, response);
        return null;
    }

    /**
     * Reads the user's layout, takes the tab chosen by getTabIdWithLowestPriority, and regroups
     * that tab's containers into rows of at most two for the client, marking each container
     * non-customizable with an empty menu list.
     */
    public String loadContainers(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        try {
            final JSONObject params = new JSONObject(request.getParameter("params"));
            final LayoutBean layout = new LayoutBean();
            // The layout is looked up by params.userId; a missing userId throws and lands in the
            // outer catch.
            final JSONObject layoutDataModel = layout.getLayout(params.getLong("userId"), null);
            final Long layoutId = layoutDataModel.getLong("LAYOUT_ID");
            final Long tabId = TabsHandler.getTabIdWithLowestPriority(layoutId);
            // An explicit locale in params wins over the request locale; it is also set as the
            // request locale so later i18n lookups in this request use it.
            final Locale locale = params.has("locale") ? I18NUtil.getLocale(params.getString("locale")) : request.getLocale();
            I18NUserUtil.setRequestLocale(locale);
            final ADSResourceBundle rb = I18N.getInstance().getBundle(locale);
            final JSONObject adsLHSContainers = layout.getTabContainerDetails(tabId, rb, false, request);
            final JSONArray lhsContainersData = adsLHSContainers.getJSONArray("DATA");
            final JSONArray lhsData = new JSONArray();
            JSONArray lhsContainersRowData = new JSONArray();
            // DATA is an array of arrays. Each container is appended to a row buffer, and the
            // buffer is flushed when j > 0 or the inner array has exactly one element. Example:
            // [A,B] buffers A at j=0 and flushes [A,B] at j=1; [C] flushes [C] at once; [D,E,F]
            // gives [D,E] and then [F] alone, because j=2 also flushes. An empty inner array adds
            // nothing.
            for (int i = 0; i < lhsContainersData.length(); ++i) {
                // Each source row has its own try, so one malformed row is logged and the
                // remaining rows are still processed.
                try {
                    final JSONArray containers = lhsContainersData.getJSONArray(i);
                    for (int j = 0; j < containers.length(); ++j) {
                        final JSONObject containerData = containers.getJSONObject(j);
                        containerData.put("MENUS", new JSONArray());
                        containerData.put("IS_CUSTOMIZABLE", false);
                        // Containers 3 and 6 take full width and every other container takes half;
                        // the id is read as an int.
                        if (containerData.getInt("CONTAINER_ID") != 3 && containerData.getInt("CONTAINER_ID") != 6) {
                            containerData.put("WIDTH", "50");
                        }
                        else {
                            containerData.put("WIDTH", "100");
                        }
                        lhsContainersRowData.put(containerData);
                        if (j > 0 || containers.length() == 1) {
                            lhsData.put(lhsContainersRowData);
                            lhsContainersRowData = new JSONArray();
                        }
                    }
                }
                catch (Exception e) {
                    out.log(Level.SEVERE, "", e);
                }
            }
            // Only DATA is replaced with the regrouped rows; the other keys of the container
            // details pass through unchanged.
            adsLHSContainers.put("DATA", lhsData);
            CommonUtil.setResponseJSON(response, adsLHSContainers.toString());
        }
        catch (Exception e) {
            out.log(Level.SEVERE, "", e);
            // On any failure this forwards to "lhsContainers" instead of writing JSON.
            HttpUtil.forward("lhsContainers", request, response);
        }
        return null;
    }

    /**
     * This overload does not call the string version; it always forwards to "unavailable".
     */
    public ActionForward loadComponent(final ActionContext context, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        HttpUtil.forward("unavailable", request, response);
        return null;
    }

    /**
     * Follows one of two paths. A framework dashboard request returns raw data for the component
     * named by MAPPING_KEY and returns "unavailable". Any other request returns chart JSON for the
     * component of containerId and returns null. Exceptions are logged at INFO and also yield
     * "unavailable".
     */
    public String loadComponent(final HttpServletRequest request, final HttpServletResponse response) {
        final String forward = "unavailable";
        try {
            CommonUtil.updateUserIdInSession(request, response);
            final JSONObject responseobj = new JSONObject();
            final JSONObject params = new JSONObject(request.getParameter("params"));
            // layoutTagId defaults to 1; the tag, carrying params, is stored as the "layoutTag"
            // request attribute for code that runs later in this request.
            final Long layoutTagId = params.has("layoutTagId") ? params.getLong("layoutTagId") : 1L;
            final LayoutTag layoutTag = LayoutTag.getLayoutTag(layoutTagId);
            layoutTag.setParams(params);
            request.setAttribute("layoutTag", layoutTag);
            // userName is a plain request parameter, not a field of params.
            final String userName = request.getParameter("userName");
            final Locale locale = params.has("locale") ? I18NUtil.getLocale(params.getString("locale")) : request.getLocale();
            I18NUserUtil.setRequestLocale(locale);
            final ADSResourceBundle rb = I18N.getInstance().getBundle(locale);
            // optBoolean yields false when the key is missing or not a boolean.
            final Boolean isFwDashboardRequest = params.optBoolean("isFwDashboardRequest", Boolean.FALSE);
            if (isFwDashboardRequest) {
                final String mappingKey = params.getString("MAPPING_KEY");
                Long componentId;
                // A numeric key is used directly as the component id; any other key is resolved
                // through the mapping and cached. Example: "42" gives 42 without touching the
                // cache. If a mapped value is not numeric, Long.valueOf throws out of
                // computeIfAbsent, nothing is cached, and the outer catch logs the error.
                try {
                    componentId = Long.parseLong(mappingKey);
                }
                catch (NumberFormatException e) {
                    componentId = UVH_COMPONENT_PATTERN_CACHE.computeIfAbsent(mappingKey, key -> Long.valueOf(CommonUtil.getMappedValueFromMappingKey(key)));
                }
                final JSONObject containerComponent = new LayoutBean(request).getComponentDetails(componentId);
                // The COMPONENT_ID field of the component details holds the name that
                // rawDataGenerator dispatches on.
                final String containerName = containerComponent.getString("COMPONENT_ID");
                responseobj.put("RAW_DATA", DashboardHandler.rawDataGenerator(request, containerName, params));
                CommonUtil.setResponseJSON(response, responseobj.toString());
                return forward;
            }
            // containerId is read as an int and boxed to Long for the layout lookup.
            final Long conId = new Long(params.getInt("containerId"));
            final JSONObject containerComponent = new LayoutBean(request).getContainerComponent(conId);
            // An empty result means the container has no component; the client receives a custom
            // "service-unavailable" component with a localized message and the product name.
            if (containerComponent.length() == 0) {
                final JSONObject data = new JSONObject();
                data.put("COMPONENT_ERROR_MESSAGE", rb.getString("ads.home.layout.container.component_no_comp_avail"));
                data.put("PRODUCT_NAME", CommonUtil.getProductName());
                responseobj.put("NAME", "service-unavailable");
                responseobj.put("DATA", data);
                responseobj.put("IS_CUSTOM", true);
                CommonUtil.setResponseJSON(response, responseobj.toString());
                return null;
            }
            if (containerComponent.has("COMPONENT_ID")) {
                params.put("componentId", containerComponent.getString("COMPONENT_ID"));
            }
            // The user id scopes each dashboard query to the requesting user.
            final Long userId = PersistenceHandler.getUserId(userName);
            final String containerName = containerComponent.getString("COMPONENT_ID");
            JSONObject result = new JSONObject();
            // A case-insensitive match on the component name picks the time unit, chart type and
            // report key for getMainDashBoardJson. An unmatched name leaves result as an empty
            // JSONObject, and a chart response is still sent with it.
            if ("PASSWORD_DISTRIBUTION".equalsIgnoreCase(containerName)) {
                result = DashBoardUtils.getMainDashBoardJson("", "pie", userId, "PASSWORDDISTRIBUTION");
            }
            else if ("PASSWORD_ACTIVITY".equalsIgnoreCase(containerName)) {
                result = DashBoardUtils.getMainDashBoardJson("DAYS", "bar", userId, "PASSWORDREPORT");
            }
            else if ("USER_ACTIVITY".equalsIgnoreCase(containerName)) {
                result = DashBoardUtils.getMainDashBoardJson("DAYS", "bar", userId, "USERACTIVITY");
            }
            else if ("ROLE_DISTRIBUTION".equalsIgnoreCase(containerName)) {
                result = DashBoardUtils.getMainDashBoardJson("DAYS", "pie", userId, "ROLESCHART");
            }
            else if ("ACTIVE_USER_SESSION".equalsIgnoreCase(containerName)) {
                result = DashBoardUtils.getMainDashBoardJson("", "bar", userId, "CURRENTLYLOGGEDIN");
            }
            else if ("MOST_ACTIVE_USERS".equalsIgnoreCase(containerName)) {
                result = DashBoardUtils.getMainDashBoardJson("", "bar", userId, "MOSTACTIVEUSERACCESSCOUNT");
            }
            // Logs the full chart result at INFO on every call.
            out.log(Level.INFO, "result : " + result);
            final JSONObject chartData = new JSONObject();
            chartData.put("DATA", result);
            chartData.put("responseType", "JSON");
            chartData.put("NAME", "zoho-chart-component");
            chartData.put("COMPONENT_ID", containerComponent.getString("COMPONENT_ID"));
            CommonUtil.setResponseJSON(response, chartData.toString());
            return null;
        }
        catch (Exception e) {
            out.log(Level.INFO, " ", e);
        }
        return forward;
    }

    /**
     * Builds a map from component id to widget descriptor for the components of the requested
     * modules. The keys in REQUIRED_MODULES are translated to module names, and the query joins
     * key mapper, UVH values, module-vs-component and layout modules, selecting the module and
     * component rows. Each component row then gets graph flags and duration options chosen by its
     * name.
     */
    public String getAllWidgets(final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final JSONArray allowedModuleKeys = (JSONArray)new JSONObject(request.getParameter("params")).get("REQUIRED_MODULES");
            // Restricts the query to layout modules whose NAME is one of the names equivalent to
            // the requested keys; keys with no equivalent name are dropped by
            // getEquivalentModuleNames.
            final Criteria customizableCriteria = new Criteria(Column.getColumn("ADSLayoutModules", "NAME"), getEquivalentModuleNames(allowedModuleKeys).toArray(), 8);
            final ADSResourceBundle resourceBundle = I18N.getInstance().getBundle(request);
            final JSONObject componentList = new JSONObject();
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ADSKeyMapper"));
            selectQuery.setCriteria(customizableCriteria);
            selectQuery.addJoin(new Join("ADSKeyMapper", "UVHValues", new String[] { "CRITERIA_VALUE" }, new String[] { "PATTERN" }, 1));
            selectQuery.addJoin(new Join("UVHValues", "ADSModuleVsComponent", new String[] { "GENVALUES" }, new String[] { "COMPONENT_ID" }, 1));
            selectQuery.addJoin(new Join("ADSModuleVsComponent", "ADSLayoutModules", new String[] { "MODULE_ID" }, new String[] { "MODULE_ID" }, 2));
            selectQuery.addSelectColumn(Column.getColumn("ADSLayoutModules", "*"));
            selectQuery.addSelectColumn(Column.getColumn("ADSModuleVsComponent", "*"));
            final DataObject componentDataObject = com.calvodex.ads.fw.common.util.CommonUtil.getPersistence(new boolean[0]).get(selectQuery);
            if (!componentDataObject.isEmpty()) {
                // One widget per ADSModuleVsComponent row; its module row is found again in the
                // same DataObject by MODULE_ID.
                final Iterator iterator = componentDataObject.getRows("ADSModuleVsComponent");
                while (iterator.hasNext()) {
                    // Fresh lists for every row, so one component's durations never carry into the
                    // next.
                    ArrayList durationList = new ArrayList();
                    ArrayList toolTipList = new ArrayList();
                    boolean isCalendarOffset = false;
                    final JSONObject component = new JSONObject();
                    final Row componentRow = (Row)iterator.next();
                    final Long componentID = (Long)componentRow.get("COMPONENT_ID");
                    final Long moduleID = (Long)componentRow.get("MODULE_ID");
                    final String componentName = (String)componentRow.get("COMPONENT_NAME");
                    component.put("COMP_NAME", componentName);
                    component.put("COMP_ID", componentID);
                    // The stored display name is a resource key, translated with the request's
                    // bundle.
                    component.put("COMP_DISPLAY_NAME", resourceBundle.getString(String.valueOf(componentRow.get("COMPONENT_DISPLAY_NAME"))));
                    component.put("MODULE_ID", moduleID);
                    final Criteria moduleIdCriteria = new Criteria(Column.getColumn("ADSLayoutModules", "MODULE_ID"), moduleID, QueryConstants.EQUAL);
                    switch (componentRow.getString("COMPONENT_NAME")) {
                        case "PASSWORD_ACTIVITY":
                        case "USER_ACTIVITY": {
                            component.put("IS_3D_GRAPH", true);
                            component.put("IS_GRAPH_ALLOWED", true);
                            component.put("IS_SUMMARY_AVAILABLE", false);
                            // Each duration key goes to DURATION_LIST and the timeline name of its
                            // value to TOOLTIP_LIST in the same order, so the two lists match
                            // index for index.
                            final JSONObject jsonObject = DashboardConstants.getGraphDurationParams();
                            final Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                final String key = keys.next();
                                durationList.add(key);
                                toolTipList.add(DashBoardUtils.getTimeLineName(jsonObject.getString(key)));
                            }
                            break;
                        }
                        case "PASSWORD_DETAILS":
                        case "PASSWORD_PRIVILEGED_SESSIONS":
                        case "RESOURCE_AUDIT":
                        case "USER_AUDIT": {
                            component.put("IS_GRAPH_ALLOWED", false);
                            component.put("IS_SUMMARY_AVAILABLE", true);
                            break;
                        }
                        // There is no break here, so after setting the calendar offsets control
                        // falls through to default and IS_GRAPH_ALLOWED is also set to true.
                        // durationList becomes every offset value except THIS_YEAR, while
                        // toolTipList stays empty.
                        case "MOST_ACTIVE_USERS": {
                            isCalendarOffset = true;
                            durationList = CalendarRangeOffset.getAllOffsetValues();
                            // remove is called with a Long, so it removes the element equal to
                            // that value rather than treating the value as an index.
                            durationList.remove(Long.valueOf(CalendarRangeOffset.THIS_YEAR.getValue()));
                        }
                        // Any name not listed above gets only IS_GRAPH_ALLOWED set to true, with
                        // empty duration lists.
                        default: {
                            component.put("IS_GRAPH_ALLOWED", true);
                            break;
                        }
                    }
                    // Every widget carries a durations block, with empty lists when no durations
                    // apply.
                    final JSONObject duration = new JSONObject();
                    duration.put("DURATION_LIST", durationList);
                    duration.put("TOOLTIP_LIST", toolTipList);
                    duration.put("ONCLICK_FUNC", "");
                    duration.put("isCalendarOffset", isCalendarOffset);
                    component.put("durations", duration);
                    component.put("MODULE_NAME", componentDataObject.getRow("ADSLayoutModules", moduleIdCriteria).get("NAME"));
                    component.put("MODULE_KEY", DashboardModules.getUniqueNameForModule(componentDataObject.getRow("ADSLayoutModules", moduleIdCriteria).getString("NAME")));
                    // Keyed by the component id as a string, so a repeated id overwrites the
                    // earlier widget.
                    componentList.put(String.valueOf(componentID), component);
                }
            }
            final JSONObject responseObject = new JSONObject();
            responseObject.put("LHS_COMPONENTS", componentList);
            // Sends a snapshot of the key-to-id cache; its contents depend on which keys earlier
            // loadComponent calls resolved.
            responseObject.put("UVHCOMPONENT_CACHE", new JSONObject(UVH_COMPONENT_PATTERN_CACHE));
            CommonUtil.setResponseJSON(response, responseObject);
        }
        catch (Exception ex) {
            out.log(Level.SEVERE, "Exception occur will getting all widget details", ex);
        }
        return null;
    }

    /**
     * Translates each key through DashboardModules and skips keys with no module name; if an
     * exception occurs, the names collected so far are returned.
     */
    public static List<String> getEquivalentModuleNames(final JSONArray allowedModuleKeys) {
        final List<String> allowedModules = new ArrayList<String>();
        try {
            for (int x = 0; x < allowedModuleKeys.length(); ++x) {
                final String moduleName = DashboardModules.getModuleNameForModuleKey(allowedModuleKeys.getString(x));
                if (moduleName != null) {
                    allowedModules.add(moduleName);
                }
            }
        }
        catch (Exception e) {
            out.log(Level.SEVERE, "", e);
        }
        return allowedModules;
    }

    /**
     * Forwards to the string overload's return value, which is always null.
     */
    public ActionForward getAllWidgets(final ActionContext context, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        HttpUtil.forward(this.getAllWidgets(request, response), request, response);
        return null;
    }
    
    
    /**
     * Resolves componentName to a report view and loads all of its rows. For OPERATION JOIN or
     * Terminate, it finds the row whose session id equals params.params.UNIQUE_ID. A user may not
     * join or terminate a session whose LUSER is themselves. responseData is written even when it
     * stays empty because no operation matched.
     */
    public static String handleDashboardAction(HttpServletRequest request, HttpServletResponse response) {
       try{
          JSONObject responseData = new JSONObject();
          JSONObject params = new JSONObject(request.getParameter("params"));
          String containerName = params.getString("componentName");
          
          // A numeric name is treated as a component id and mapped back to the first cache key
          // with that id; without a cached entry the digits remain the name. Example: with cache
          // {"K"=17}, name "17" becomes "K".
          if(containerName != null && containerName.matches("\\d+")){
              Long containerID = Long.parseLong(containerName);
              // A linear scan over the cache; if several keys share one id, the key returned
              // depends on the map's iteration order.
              Optional<String> foundKey = UVH_COMPONENT_PATTERN_CACHE.entrySet().stream()
                      .filter(entry -> entry.getValue().equals(containerID)) // compare values
                      .map(Map.Entry::getKey)            // get the corresponding key
                      .findFirst();                      // take the first match (if exists)
              if(foundKey.isPresent()){
                  containerName = foundKey.get();
              }
          }else{
              out.log(Level.FINEST,"Container Name {0}", containerName);
          }   
          
          // Joins the view configuration to the layout mapping on VIEWNAME_NO and filters on
          // REPORTNAME, which yields the view to load for this component.
          SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ViewConfiguration"));
          selectQuery.addJoin(new Join(Table.getTable("ViewConfiguration"), Table.getTable("Log360LayoutMapping"), new String[]{"VIEWNAME_NO"}, new String[]{"VIEWNAME_NO"}, 1));
          selectQuery.addSelectColumn(Column.getColumn(null, "*"));
          selectQuery.setCriteria(new Criteria(Column.getColumn("Log360LayoutMapping", "REPORTNAME"), containerName, QueryConstants.EQUAL));
          DataObject dataObject =  CommonUtil.getPersistence(new boolean[0]).get(selectQuery);
          
          JSONObject reportParams = params.getJSONObject("params");
          
          // Compares the report name exactly and case-sensitively against the first mapping row
          // before the view is loaded.
          if(dataObject.getRow("Log360LayoutMapping").getString("REPORTNAME").equals(containerName)){
              String viewName = dataObject.getRow("ViewConfiguration").getString("VIEWNAME");

              ViewContext viewContext = ViewContext.getViewContext(viewName, request);
              // These state parameters are set before getViewModel so that the model is built with
              // them.
              viewContext.setStateParameter("_FI",
                      "1");
              viewContext.setStateParameter("_PL",
                      "-1");
              viewContext.setStateParameter("_PN",
                      "1");
              TableViewModel viewModel = (TableViewModel) viewContext.getViewModel(true);
              
              if("JOIN".equalsIgnoreCase(params.getString("OPERATION"))){
                  // Row maps are keyed by each column's string form, so the lookups below use
                  // "<auditTable>.<COLUMN>" as keys.
                  CVTableModelImpl tableDatasetModel = (CVTableModelImpl) viewModel.getTableModel();
                  String auditTableName = DashboardHandler.auditTableName();
                  
                  for(int i=0;i<tableDatasetModel.getTotalRecordsCount();i++){
                      HashMap<Column, String> tableValueRow = (HashMap<Column, String>) tableDatasetModel.getRow(i);
                      // Entries with a null key or value are dropped, and when two columns share a
                      // string form the first value is kept.
                      Map<String, Object> rowMap = tableValueRow.entrySet()
                                    .stream()
                                    .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                                    .collect(Collectors.toMap(
                                            entry -> entry.getKey().toString(),
                                            Map.Entry::getValue,
                                            (existing, replacement) -> existing // resolve duplicates
                                    ));
                    
                        // The loop does not stop at a match, so a later row with the same session
                        // id overwrites the status already put in responseData.
                        if(reportParams.getString("UNIQUE_ID").equals(rowMap.get(auditTableName+"."+"SESSIONID"))){
                            // The requesting user matching the session's LUSER gets status 7426
                            // and a message that the same user cannot join.
                            if(request.getParameter("userName").equals(rowMap.get(auditTableName+"."+"LUSER"))){
                                responseData.put("STATUS_CODE", 7426);
                                responseData.put("STATUS_MESSAGE", com.adventnet.passtrix.utils.I18NUtil.getMsg("java.GeneralTransformer.Same_user_cannot_join_session"));
                            }else{
                                // NUMERICID and TYPE are cast directly; a cast failure goes to the
                                // outer catch, which only logs, so no response body is written.
                                Long numericID = (Long)rowMap.get(auditTableName+"."+"NUMERICID");
                                String type = (String)rowMap.get(auditTableName+"."+"TYPE");
                                String url = AuditMenuHandler.getSharedSessionUrl(numericID, type);
                                String serverName = AuthUtil.getLocalHostName();
                                String serverPort = ClientUtil.getServerPort();
                                // The redirect is the local host name and server port over https,
                                // followed by the shared-session path.
                                String pamUrl = ("https://"+serverName+":"+serverPort);
                                responseData.put("REDIRECT_URL", pamUrl+url);
                                responseData.put("REDIRECT_URL_PARAM", numericID);
                                responseData.put("STATUS_CODE", 0);
                            } 
                        }
                    }
                  
                  // No matching row, or no status set by the loop, falls back to status 65535 and
                  // a failure message.
                  if(!responseData.has("STATUS_CODE")){
                      responseData.put("STATUS_CODE", 65535);
                      responseData.put("STATUS_MESSAGE", com.adventnet.passtrix.utils.I18NUtil.getMsg("java.JoinRDPSession.JoinFailure"));
                  }
                    
              }else if("Terminate".equalsIgnoreCase(params.getString("OPERATION"))){
                  CVTableModelImpl tableDatasetModel = (CVTableModelImpl) viewModel.getTableModel();
                  String auditTableName = DashboardHandler.auditTableName();
                  
                  for(int i=0;i<tableDatasetModel.getTotalRecordsCount();i++){
                      HashMap<Column, String> tableValueRow = (HashMap<Column, String>) tableDatasetModel.getRow(i);
                      Map<String, Object> rowMap = tableValueRow.entrySet()
                                    .stream()
                                    .filter(entry -> entry.getKey() != null && entry.getValue() != null)
                                    .collect(Collectors.toMap(
                                            entry -> entry.getKey().toString(),
                                            Map.Entry::getValue,
                                            (existing, replacement) -> existing // resolve duplicates
                                    ));
                    
                        if(reportParams.getString("UNIQUE_ID").equals(rowMap.get(auditTableName+"."+"SESSIONID"))){
                            if(request.getParameter("userName").equals(rowMap.get(auditTableName+"."+"LUSER"))){
                                responseData.put("STATUS_CODE", 7426);
                                responseData.put("STATUS_MESSAGE", com.adventnet.passtrix.utils.I18NUtil.getMsg("java.GeneralTransformer.Same_user_cannot_terminate_session"));
                            }else{
                                
                                String sessionID = reportParams.getString("UNIQUE_ID");
                                String userName = request.getParameter("userName");
                                Long userId = PersistenceHandler.getUserId(userName);
                                String userRole = PMPUserUtil.getUserRole(userId);
                                
                                // Termination requires the RemoteSessionTermination feature role.
                                // Without it, or when terminateSession returns false, no status is
                                // set here and the failure default below applies.
                                boolean terminationSucess = false;
                                // The thread's org settings are saved before terminateSession and
                                // restored in finally, whether terminateSession returns or throws.
                                Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
                                    if (PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("RemoteSessionTermination").roleName)) {
                                     try{
                                            terminationSucess = HandshakeManager.manager.terminateSession(sessionID);
                                     }finally{
                                        MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
                                    }
                                     if(terminationSucess){
                                        responseData.put("STATUS_CODE", 0);
                                        responseData.put("STATUS_MESSAGE", com.adventnet.passtrix.utils.I18NUtil.getMsg("java.TerminateRDPSession.TerminationSuccess"));
                                     }
                                    }
                            } 
                        }
                    }
                  
                  if(!responseData.has("STATUS_CODE")){
                      responseData.put("STATUS_CODE", 65535);
                      responseData.put("STATUS_MESSAGE", com.adventnet.passtrix.utils.I18NUtil.getMsg("java.TerminateRDPSession.TerminationFailure"));
                  }
              }
          }
          
        // Reached only when no exception occurred; otherwise the error is logged and no body is
        // written.
        CommonUtil.setResponseJSON(response, responseData.toString());
       } catch (Exception e) {
            out.log(Level.SEVERE,"",e);
       }
       return null;
    }
}
