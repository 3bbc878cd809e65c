/*
 * Builds the JSON payloads for dashboard widgets, and each payload is an object with COLUMNS
 * (header labels) and ROWS (an array of rows). rawDataGenerator picks one builder from the
 * container name. The count-based builders take data from DashBoardUtils and reshape it, often
 * through formatJSONRow. The two report builders, getAPSessionData and getCompleteViewData, look
 * up a report's layout metadata, load its configured client view with its state parameters set,
 * and copy every view row into per-column cells in COLUMN_ID order. The class has no fields, but
 * auditTableName depends on the organisation id held in thread-local state, so that state must be
 * set before it is called.
 */
package com.calvodex.pmp.adsf.dashboard;

import com.adventnet.client.components.table.web.TableDatasetModel;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.utils.AuditsFeedUtils;
import com.adventnet.passtrix.utils.DashBoardUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.dashboard.FwDashboardHandler;
import com.calvodex.pmp.adsf.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardHandler {

    /**
     * Uses the shared "Ptrx_UserAudit" table unless MSP is enabled, the thread is not on an MSP
     * org, and the org id is not "1". In that case it uses a per-org table: for example, org id
     * "7" gives "Ptrx_OrgUserAudit_7".
     */
    public static String auditTableName(){
        String tableName = "Ptrx_UserAudit";
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && !"1".equals(orgId)) {
            tableName = "Ptrx_OrgUserAudit_" + orgId;
        }
        return tableName;
    }

    /**
     * Any container name not matched below returns an empty JSON object. The request is read by
     * the audit and view-based builders; params is read only by the activity charts and
     * MOST_ACTIVE_USERS.
     */
    public static JSONObject rawDataGenerator(HttpServletRequest request,String containerName, JSONObject params ) throws Exception {
        JSONObject result = new JSONObject();

        switch (containerName){

            case "RESOURCE_AUDIT" :
            case "USER_AUDIT":{
                   // Both audit containers share one builder and differ only in the component
                   // passed, "ResourceAudit" or "UserAudit". The user id is resolved from the
                   // request's userName parameter.
                   result = getAuditDetails(PersistenceHandler.getUserId(request.getParameter("userName")), "RESOURCE_AUDIT".equals(containerName)?"ResourceAudit":"UserAudit");
                   break;
            }
            case "PASSWORD_PRIVILEGED_SESSIONS":{
                result = getAPSessionData(request, "PASSWORD_PRIVILEGED_SESSIONS");
                break;
            }
            case "PASSWORD_DETAILS": {
                result = getPasswordDetailsData(request);
                break;
            }
            case "PASSWORD_DISTRIBUTION": {
                result = getPasswordDistribution(containerName);
                break;
            }
            case "PASSWORD_ACTIVITY":
            case "USER_ACTIVITY": {
                result = getpasswordUserActivity(containerName, params);
                break;
            }
            case "ACTIVE_USER_SESSION": {
                // formatJSONRow reads only element 0 of this array, which must hold the [label,
                // count] pairs.
                JSONArray data = DashBoardUtils.constructDataJsonFromTableForLoggedInUserChart();
                result.put("COLUMNS", new JSONArray(new String[]{"Active User Session", "Number of Users"}));
                result.put("ROWS", formatJSONRow(data));
                break;
            }
            case "ROLE_DISTRIBUTION": {
                JSONArray data = DashBoardUtils.constructDataJsonFromTableForRolesChart();
                result.put("COLUMNS",  new JSONArray(new String[]{"", I18NUserUtil.getMsg("jsp.userdashboard.chart.role_distribution")}));
                result.put("ROWS", formatJSONRow(data));
                break;
            }
            case "MOST_ACTIVE_USERS": {
                // startDate and endDate are read from params after setDateInRequest runs; getLong
                // throws a JSONException if either is missing or not numeric.
                FwDashboardHandler.setDateInRequest(params);
                Date date[] = new Date[2];
                date[0] = new Date(params.getLong("startDate"));
                date[1] = new Date(params.getLong("endDate"));
                HashMap<String, Integer> mostActiveUsersMap = DashBoardUtils.getMostActiveUsers(I18NUtil.getMsg("java.ReportUtil.Retrieved"),date);
                // The map is replaced by its sorted form before the rows are built, so the row
                // order follows that sort.
                mostActiveUsersMap = SortUtil.sortHashMapByValuesIntegerDesc(mostActiveUsersMap);
                JSONArray data = DashBoardUtils.constructDataJsonFromTable(mostActiveUsersMap);
                result.put("COLUMNS", new JSONArray(new String[]{"Most Active User","Count"}));
                result.put("ROWS", formatJSONRow(data));
                break;
            }

        }

        return result;
    }

    /**
     * Turns the audit feed for a user and component into rows of [operation type, message,
     * indicator class]. If the feed has no "auditfeedjsonmsg" array, ROWS stays empty while
     * COLUMNS is still set.
     */
    public static JSONObject getAuditDetails(Long userId,String componentName){
        JSONObject result = new JSONObject();
        JSONObject jsonObject = AuditsFeedUtils.getAudits(userId,componentName,false);
        JSONArray rows = new JSONArray();
        if (jsonObject.has("auditfeedjsonmsg")){
            for (int i = 0; i < jsonObject.getJSONArray("auditfeedjsonmsg").length(); i++) {
                // optJSONObject gives null for an entry that is not an object, and the getString
                // calls below would then fail.
                JSONObject jsonMsg = jsonObject.getJSONArray("auditfeedjsonmsg").optJSONObject(i);
                // A non-greedy regex strips HTML tags before the timestamp is appended on a new
                // line. For example, "<b>admin</b> logged in" becomes "admin logged in\n" followed
                // by the TIMESTAMP value.
                String message = jsonMsg.getString("MSG").replaceAll("\\<.*?\\>", "") + "\n" + jsonMsg.getString("TIMESTAMP");
                String operationType = StringEscapeUtils.unescapeHtml4(jsonMsg.getString("OPERATIONTYPE"));
                // The check ignores case, and "failed" is tested first. "Login Failed" gives
                // "critical", "Request Rejected" gives "attention", anything else gives "info",
                // and a type containing both words counts as critical. "-alert" is then appended
                // to the class.
                String indicatorClass = operationType.toLowerCase().contains("failed") ? "critical" : (operationType.toLowerCase().contains("rejected") ? "attention" : "info");
                rows.put(new JSONArray(new String[]{operationType, message, indicatorClass + "-alert"}));
            }
        }
        result.put("COLUMNS", new JSONArray(new String[]{"MESSAGE", "SUB_MESSAGE","INDICATOR_CLASS"}));
        result.put("ROWS", rows);

        return result;
    }

    /**
     * Reads only data[0] and turns each pair into [label as string, count as long]. It throws if
     * data is empty, if an entry is not an array, or if a count is not numeric.
     */
    public static JSONArray formatJSONRow(JSONArray data) {
        JSONArray rows = new JSONArray();
        for(int i=0; i < data.getJSONArray(0).length(); i++) {
            JSONArray row = new JSONArray();
            row.put(data.getJSONArray(0).getJSONArray(i).getString(0)); // label
            row.put(data.getJSONArray(0).getJSONArray(i).getLong(1));  // count
            rows.put(row);
        }
        return rows;
    }

    /**
     * Produces one row per operation type that has a map in the activity data, shaped [time keys,
     * counts, operation name]. params must contain "duration" (getString throws otherwise), and a
     * duration missing from the constants table falls back to "MONTHS".
     */
    public static JSONObject getpasswordUserActivity(String containerName, JSONObject params) throws Exception {
        JSONObject result = new JSONObject();
        String duration = DashboardConstants.getGraphDurationParams().optString(params.getString("duration"), "MONTHS");
        String activity = "PASSWORD_ACTIVITY".equals(containerName) ? "PASSWORDREPORT" : "USERACTIVITY";
        HashMap<String, HashMap> populatedData = DashBoardUtils.getPasswordOrUserActivityData(duration, activity);
        int startingTimePoint = DashBoardUtils.getStartTimePoint(duration);
        ArrayList<Integer> keysList = DashBoardUtils.getKeysListForActivityChart(startingTimePoint, duration);
        JSONArray rows = new JSONArray();
        ArrayList operationsTypeList = DashBoardUtils.getOperationTypeForChart(activity);
        boolean isDataAvailable = false;
        for(int i=0; i < operationsTypeList.size(); i++) {
            String operation = (String) operationsTypeList.get(i);
            HashMap<Long,Integer> operationTypeHashMap = populatedData.get(operation);
            if(operationTypeHashMap != null){
                JSONArray timeKeys = new JSONArray();
                JSONArray counts = new JSONArray();
                for(int j=0; j < keysList.size(); j++){
                    timeKeys.put(keysList.get(j));
                    // The lookup key is converted to Long because the activity map is keyed by
                    // Long while keysList holds Integers; an Integer key would never equal a Long
                    // key.
                    counts.put(operationTypeHashMap.get(Long.valueOf(keysList.get(j))));
                    // The flag turns on at the first non-zero count in any operation and then
                    // stays set.
                    if(!isDataAvailable && operationTypeHashMap.get(Long.valueOf(keysList.get(j))) != 0){
                        isDataAvailable = true;
                    }
                }
                JSONArray operationRow = new JSONArray();
                operationRow.put(timeKeys);
                operationRow.put(counts);
                operationRow.put(operation);
                rows.put(operationRow);
            }
        }
        // if no data is available, clear the values of every row so an empty graph is shown
        if(!isDataAvailable){
            // Only index 1 (the counts) is replaced, so each row keeps its time keys and operation
            // name for the axis and legend.
            for(int i=0; i < rows.length(); i++){
                JSONArray row = rows.getJSONArray(i);
                row.put(1,new JSONArray());
            }
        }
        // The first header is the timeline label for the duration; the second is the localized
        // chart title for the chosen activity.
        result.put("COLUMNS", new JSONArray(new String[]{DashBoardUtils.getTimeLineName(duration),
         I18NUtil.getMsg("PASSWORD_ACTIVITY".equals(containerName)?"java.DashBoardUtils.PasswordActivity":"java.ReportUtil.User_Activity") }));
        result.put("ROWS", rows);

        return result;
    }

    public static JSONObject getPasswordDistribution(String componentName) throws Exception {
        JSONObject result = new JSONObject();
        HashMap<String, Integer> data = DashBoardUtils.getResourceCount();
        result.put("COLUMNS", new JSONArray(new String[]{"", I18NUserUtil.getMsg("java.ReportUtil.Password_Distribution_0")}));
        // The rows are element 0 of the resource-count JSON, used directly without formatJSONRow,
        // so each pair keeps the form DashBoardUtils gives it.
        result.put("ROWS", DashBoardUtils.constructDataJsonFromTable(data).getJSONArray(0));

        return result;
    }


    /**
     * Combines the recent and favourite report widgets. MULTI_CHART is added only when at least
     * one of them has rows; otherwise the key is absent. Both reports need layout metadata:
     * without it getCompleteViewData returns an object with no ROWS, and getJSONArray then throws.
     */
    public static JSONObject getPasswordDetailsData(HttpServletRequest request) throws Exception {
        JSONObject result = new JSONObject();

        JSONObject widgetData = new JSONObject();
        widgetData.put("RECENT", getCompleteViewData(request, "PASSWORD_RECENT"));
        widgetData.put("FAVOURITE", getCompleteViewData(request, "PASSWORD_FAVOURITE"));
        result.put("WIDGET_DATA", widgetData);
        if(widgetData.getJSONObject("RECENT").getJSONArray("ROWS").length() > 0 || widgetData.getJSONObject("FAVOURITE").getJSONArray("ROWS").length()>0){
            result.put("MULTI_CHART", true);
        }
        return result;
    }

    /**
     * Follows the same steps as getCompleteViewData, but reads each cell from a string-keyed copy
     * of the row under "<audit table>.<COLUMNNAME>" instead of by column index. When no layout
     * rows match reportName, it returns an empty object with no COLUMNS, ROWS or
     * DASHBOARD_ACTION_REQUIRED.
     */
    public static JSONObject getAPSessionData(HttpServletRequest request, String reportName) throws Exception {
        JSONObject result = new JSONObject();

        JSONArray columnHeader = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ViewConfiguration"));
        selectQuery.addJoin(new Join(Table.getTable("ViewConfiguration"), Table.getTable("Log360LayoutMapping"), new String[]{"VIEWNAME_NO"}, new String[]{"VIEWNAME_NO"}, 1));
        selectQuery.addJoin(new Join(Table.getTable("Log360LayoutMapping"), Table.getTable("Log360LayoutColumnDetails"), new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, 1));
        selectQuery.addJoin(new Join(Table.getTable("Log360LayoutMapping"), Table.getTable("Log360ReportQueryParams"), new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, 1));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("Log360LayoutMapping", "REPORTNAME"), reportName, QueryConstants.EQUAL));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Log360LayoutColumnDetails", "COLUMN_ID"), true));
        // A single query returns the view configuration, the layout mapping, the column details
        // and the query params for the report. It is sorted by COLUMN_ID so that the headers and
        // cells come out in the same order.
        DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row viewConfiguration = dataObject.getRow("ViewConfiguration");
            String viewName = viewConfiguration.getString("VIEWNAME");
            ViewContext viewContext = ViewContext.getViewContext(viewName, request);
            // The state parameters are set before getViewModel(true) so the model is built with
            // them.
            viewContext.setStateParameter("_FI", "1");
            viewContext.setStateParameter("_PL", "-1");
            viewContext.setStateParameter("_PN", "1");
            TableViewModel viewModel = (TableViewModel)viewContext.getViewModel(true);
            // The view must produce a CVTableModelImpl, or this cast throws ClassCastException.
            CVTableModelImpl tableDatasetModel = (CVTableModelImpl)viewModel.getTableModel();
            String auditTableName  = auditTableName();
            // Each alias is appended in COLUMN_ID order.
            Iterator reportDetails = dataObject.getRows("Log360LayoutColumnDetails");
            while (reportDetails.hasNext()) {
                columnHeader.put(((Row)reportDetails.next()).getString("COLUMNALIASNAME"));
            }
            JSONArray rows = new JSONArray();
            for(int i = 0; i < tableDatasetModel.getRowCount(); ++i) {
                JSONArray row = new JSONArray();
                HashMap<Column, String> tableValueRow = (HashMap<Column, String>) tableDatasetModel.getRow(i);
                // Entries with a null key or value are dropped, and keys become Column.toString();
                // when two columns share a string key, the first is kept. The lookups below hit
                // only when that string matches "<audit table>.<COLUMNNAME>", and a miss gives
                // null.
                Map<String, String> rowMap = tableValueRow.entrySet().stream().filter(entry ->  entry.getKey() != null && entry.getValue() != null).collect(Collectors.toMap(e -> e.getKey().toString(), Map.Entry::getValue,(existing, replacement) -> existing));
                // The iterator is fetched again for every row because the header loop, and each
                // earlier row, used it up.
                for (reportDetails = dataObject.getRows("Log360LayoutColumnDetails"); reportDetails.hasNext(); ) {
                    JSONObject rowDetail = new JSONObject();
                    Row reportDetail = (Row) reportDetails.next();
                    // A column aliased "Join" or "Terminate" becomes an ICON cell: KEY is
                    // SUMMARY_JOIN or SUMMARY_TERMINATE, and VALUE holds the row's id and the
                    // operation. In org.json, putting a null UNIQUE_ID leaves that key out.
                    if ("Join".equals(reportDetail.getString("COLUMNALIASNAME")) || "Terminate".equals(reportDetail.getString("COLUMNALIASNAME"))) {
                        rowDetail.put("KEY", "Join".equals(reportDetail.getString("COLUMNALIASNAME")) ? "SUMMARY_JOIN" : "SUMMARY_TERMINATE");
                        rowDetail.put("FORMAT", "ICON");
                        JSONObject values = new JSONObject();
                        String key = new StringBuilder(auditTableName).append(".").append(reportDetail.getString("COLUMNNAME")).toString();
                        Object value = rowMap.get(key);
                        values.put("PARAMS", new JSONObject().put("UNIQUE_ID", value));
                        values.put("OPERATION", reportDetail.getString("COLUMNALIASNAME"));
                        rowDetail.put("VALUE", values);
                    }
                    // Every other column becomes a text cell. A null PTRX_TIME shows the localized
                    // "not accessed" message, while other null values leave VALUE absent, because
                    // org.json drops keys set to null.
                    if (!rowDetail.has("FORMAT")) {
                        rowDetail.put("FORMAT", "text");
                            String key = new StringBuilder(auditTableName).append(".").append(reportDetail.getString("COLUMNNAME")).toString();
                            Object value = rowMap.get(key);
                            if ("PTRX_TIME".equals(reportDetail.getString("COLUMNNAME"))) {
                                rowDetail.put("VALUE", value == null ? I18NUserUtil.getMsg("java.GeneralTransformer.Not_Accessed") : value);
                            } else {
                                rowDetail.put("VALUE", value);
                            }
                    }
                    row.put(rowDetail);
                }
                rows.put(row);
            }
            result.put("ROWS", rows);
            result.put("COLUMNS", columnHeader);
            // This flag is present only when layout metadata was found.
            result.put("DASHBOARD_ACTION_REQUIRED", true);
        }
        return result;
    }

    /**
     * Uses the same metadata query and view loading as getAPSessionData, but reads each cell from
     * TableDatasetModel by the index of its COLUMNNAME, with no audit-table prefix. It returns an
     * empty object when no layout rows match reportName.
     */
    public static JSONObject getCompleteViewData(HttpServletRequest request,String reportName) throws Exception {
        JSONObject result = new JSONObject();

        JSONArray columnHeader = new JSONArray();
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ViewConfiguration"));
        selectQuery.addJoin(new Join(Table.getTable("ViewConfiguration"), Table.getTable("Log360LayoutMapping"), new String[]{"VIEWNAME_NO"}, new String[]{"VIEWNAME_NO"}, 1));
        selectQuery.addJoin(new Join(Table.getTable("Log360LayoutMapping"), Table.getTable("Log360LayoutColumnDetails"), new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, 1));
        selectQuery.addJoin(new Join(Table.getTable("Log360LayoutMapping"), Table.getTable("Log360ReportQueryParams"), new String[]{"REPORT_ID"}, new String[]{"REPORT_ID"}, 1));
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("Log360LayoutMapping", "REPORTNAME"), reportName, QueryConstants.EQUAL));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("Log360LayoutColumnDetails", "COLUMN_ID"), true));
        DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row viewConfiguration = dataObject.getRow("ViewConfiguration");
            String viewName = viewConfiguration.getString("VIEWNAME");
            ViewContext viewContext = ViewContext.getViewContext(viewName, request);
            viewContext.setStateParameter("_FI", "1");
            viewContext.setStateParameter("_PL", "-1");
            viewContext.setStateParameter("_PN", "1");
            TableViewModel viewModel = (TableViewModel)viewContext.getViewModel(true);
            TableDatasetModel tableDatasetModel = (TableDatasetModel)viewModel.getTableModel();
            Iterator reportDetails = dataObject.getRows("Log360LayoutColumnDetails");
            while (reportDetails.hasNext()) {
                columnHeader.put(((Row)reportDetails.next()).getString("COLUMNALIASNAME"));
            }
            JSONArray rows = new JSONArray();
            for(int i = 0; i < tableDatasetModel.getRowCount(); ++i) {
                JSONArray row = new JSONArray();
                // The iterator is fetched again per row because the header loop and earlier rows
                // used it up.
                for (reportDetails = dataObject.getRows("Log360LayoutColumnDetails"); reportDetails.hasNext(); ) {
                    JSONObject rowDetail = new JSONObject();
                    Row reportDetail = (Row) reportDetails.next();
                    if ("Join".equals(reportDetail.getString("COLUMNALIASNAME")) || "Terminate".equals(reportDetail.getString("COLUMNALIASNAME"))) {
                        rowDetail.put("KEY", "Join".equals(reportDetail.getString("COLUMNALIASNAME")) ? "SUMMARY_JOIN" : "SUMMARY_TERMINATE");
                        rowDetail.put("FORMAT", "ICON");
                        JSONObject values = new JSONObject();
                        // For Join/Terminate columns, the row's value in the named column becomes
                        // UNIQUE_ID; a null value leaves that key out.
                        values.put("PARAMS", new JSONObject().put("UNIQUE_ID", tableDatasetModel.getValueAt(i, tableDatasetModel.getColumnIndex(reportDetail.getString("COLUMNNAME")))));
                        values.put("OPERATION", reportDetail.getString("COLUMNALIASNAME"));
                        rowDetail.put("VALUE", values);
                    }
                    if (!rowDetail.has("FORMAT")) {
                        rowDetail.put("FORMAT", "text");
                            // A null PTRX_TIME is replaced with the localized "not accessed" text;
                            // for other columns a null leaves VALUE out of the cell.
                            Object value = tableDatasetModel.getValueAt(i, tableDatasetModel.getColumnIndex(reportDetail.getString("COLUMNNAME")));
                            if ("PTRX_TIME".equals(reportDetail.getString("COLUMNNAME"))) {
                                rowDetail.put("VALUE", value == null ? I18NUserUtil.getMsg("java.GeneralTransformer.Not_Accessed") : value);
                            } else {
                                rowDetail.put("VALUE", value);
                            }
                    }
                    row.put(rowDetail);
                }
                rows.put(row);
            }
            result.put("ROWS", rows);
            result.put("COLUMNS", columnHeader);
            result.put("DASHBOARD_ACTION_REQUIRED", true);
        }
        return result;
    }
}
