// Stand-in for the host (password manager): the dashboard's figures, counted from the host's audits (Ptrx_Audit),
// resources, users and live sessions. Activity windows: the last 10 minutes, 24 hours, 7 days or 12 months,
// each point keyed by its minute, hour, day of month or month.
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.layout.customization.CalendarRangeOffset;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardUtils {
    private static List<Row> rows(String table, Criteria criteria) {
        List<Row> rows = new ArrayList<>();
        try {
            for (Iterator it = PersistenceHandler.persistence.get(table, criteria).getRows(table); it.hasNext(); ) {
                rows.add((Row) it.next());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private static List<Row> audits(String activity) {
        String category = "PASSWORDREPORT".equals(activity) ? "ResourceAudit" : "UserAudit";
        return rows("Ptrx_Audit", new Criteria(Column.getColumn("Ptrx_Audit", "CATEGORY"), category, QueryConstants.EQUAL));
    }

    private static HashMap<String, Integer> countBy(List<Row> rows, String column) {
        HashMap<String, Integer> counts = new HashMap<>();
        rows.forEach(row -> counts.merge(row.getString(column), 1, Integer::sum));
        return counts;
    }

    private static int points(String duration) {
        switch (duration) {
            case "MINUTES": return 10;
            case "HOURS": return 24;
            case "DAYS": return 7;
            default: return 12;
        }
    }

    private static int key(LocalDateTime time, String duration) {
        switch (duration) {
            case "MINUTES": return time.getMinute();
            case "HOURS": return time.getHour();
            case "DAYS": return time.getDayOfMonth();
            default: return time.getMonthValue();
        }
    }

    private static LocalDateTime firstPoint(String duration) {
        return LocalDateTime.now().minus(points(duration) - 1, ChronoUnit.valueOf(duration));
    }

    public static String getTimeLineName(String duration) {
        return I18N.getMsg("dashboard.timeline." + duration);
    }

    public static int getStartTimePoint(String duration) {
        return key(firstPoint(duration), duration);
    }

    public static ArrayList<Integer> getKeysListForActivityChart(int startingTimePoint, String duration) {
        boolean fromZero = "MINUTES".equals(duration) || "HOURS".equals(duration);
        int cycle = "MINUTES".equals(duration) ? 60 : "HOURS".equals(duration) ? 24 : "DAYS".equals(duration) ? firstPoint(duration).toLocalDate().lengthOfMonth() : 12;
        int first = fromZero ? 0 : 1;
        ArrayList<Integer> keys = new ArrayList<>();
        for (int i = 0; i < points(duration); i++) {
            keys.add(first + (startingTimePoint - first + i) % cycle);
        }
        return keys;
    }

    public static ArrayList getOperationTypeForChart(String activity) {
        TreeSet<String> operations = new TreeSet<>();
        audits(activity).forEach(audit -> operations.add(audit.getString("OPERATION")));
        return new ArrayList<>(operations);
    }

    /** For each operation type, the count of audits at every point of the window. */
    public static HashMap<String, HashMap> getPasswordOrUserActivityData(String duration, String activity) {
        ChronoUnit unit = ChronoUnit.valueOf(duration);
        LocalDateTime start = "MONTHS".equals(duration) ? firstPoint(duration).withDayOfMonth(1).truncatedTo(ChronoUnit.DAYS) : firstPoint(duration).truncatedTo(unit);
        ArrayList<Integer> keys = getKeysListForActivityChart(getStartTimePoint(duration), duration);
        HashMap<String, HashMap> data = new HashMap<>();
        for (Object operation : getOperationTypeForChart(activity)) {
            HashMap<Long, Integer> counts = new HashMap<>();
            keys.forEach(k -> counts.put(Long.valueOf(k), 0));
            data.put((String) operation, counts);
        }
        for (Row audit : audits(activity)) {
            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli((Long) audit.get("TIME")), ZoneId.systemDefault());
            if (!time.isBefore(start)) {
                ((HashMap<Long, Integer>) data.get(audit.getString("OPERATION"))).merge((long) key(time, duration), 1, Integer::sum);
            }
        }
        return data;
    }

    public static HashMap<String, Integer> getResourceCount() {
        return countBy(rows("Ptrx_Resources", null), "RESOURCETYPE");
    }

    /** [[[name, count], ...]] */
    public static JSONArray constructDataJsonFromTable(HashMap<String, Integer> data) {
        JSONArray pairs = new JSONArray();
        data.forEach((name, count) -> pairs.put(new JSONArray().put(name).put(count)));
        return new JSONArray().put(pairs);
    }

    public static JSONArray constructDataJsonFromTableForRolesChart() {
        return constructDataJsonFromTable(countBy(rows("AaaUser", null), "ROLE"));
    }

    /** Users with a live session, by the kind of client. */
    public static JSONArray constructDataJsonFromTableForLoggedInUserChart() {
        HashMap<String, TreeSet<Long>> users = new HashMap<>();
        rows("Ptrx_LiveSessions", null).forEach(s -> users.computeIfAbsent(s.getString("CLIENT_TYPE"), k -> new TreeSet<>()).add((Long) s.get("USER_ID")));
        HashMap<String, Integer> counts = new HashMap<>();
        users.forEach((client, ids) -> counts.put(client, ids.size()));
        return constructDataJsonFromTable(counts);
    }

    /** Audits of the operation in [dates[0], dates[1]), by user. */
    public static HashMap<String, Integer> getMostActiveUsers(String operation, Date[] dates) {
        List<Row> audits = rows("Ptrx_Audit", new Criteria(Column.getColumn("Ptrx_Audit", "OPERATION"), operation, QueryConstants.EQUAL));
        audits.removeIf(a -> (Long) a.get("TIME") < dates[0].getTime() || (Long) a.get("TIME") >= dates[1].getTime());
        return countBy(audits, "USERNAME");
    }

    public static JSONObject getMainDashBoardJson(String duration, String chartType, Long userId, String chartName) {
        JSONObject chart = new JSONObject().put("CHART_TYPE", chartType).put("CHART_NAME", chartName);
        switch (chartName) {
            case "PASSWORDDISTRIBUTION":
                return chart.put("DATA", constructDataJsonFromTable(getResourceCount()));
            case "PASSWORDREPORT":
            case "USERACTIVITY":
                return chart.put("DATA", new JSONObject((Map) getPasswordOrUserActivityData(duration, chartName))).put("TIMELINE", getTimeLineName(duration));
            case "ROLESCHART":
                return chart.put("DATA", constructDataJsonFromTableForRolesChart());
            case "CURRENTLYLOGGEDIN":
                return chart.put("DATA", constructDataJsonFromTableForLoggedInUserChart());
            default:
                long[] range = CalendarRangeOffset.getRange(CalendarRangeOffset.LAST_30_DAYS.getValue());
                HashMap<String, Integer> users = getMostActiveUsers(I18N.getMsg("java.ReportUtil.Retrieved"), new Date[]{new Date(range[0]), new Date(range[1])});
                return chart.put("DATA", constructDataJsonFromTable(SortUtil.sortHashMapByValuesIntegerDesc(users)));
        }
    }
}
