// Stand-in for the host (persistence framework): the in-memory store, filled from JSON files
// {"Table": [{"COLUMN": value, ...}, ...]}. Whole numbers are kept as Long; a text "now-<n><m|h|d>"
// is a time that many minutes, hours or days before the store was filled, in epoch milliseconds.
// update writes back the rows given to DataObject.updateRow, and adds those that are new.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Persistence {
    private static final Pattern TIME_OFFSET = Pattern.compile("now-(\\d+)([mhd])");
    private final Map<String, List<Row>> tables = new HashMap<>();

    public Persistence(String... resources) {
        long now = System.currentTimeMillis();
        for (String resource : resources) {
            try (InputStream in = Persistence.class.getClassLoader().getResourceAsStream(resource)) {
                JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (String table : data.keySet()) {
                    JSONArray rows = data.getJSONArray(table);
                    for (int i = 0; i < rows.length(); i++) {
                        Row row = new Row(table);
                        JSONObject values = rows.getJSONObject(i);
                        for (String column : values.keySet()) {
                            row.set(column, toValue(values.get(column), now));
                        }
                        rows(table).add(row);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot load " + resource, e);
            }
        }
    }

    private static Object toValue(Object value, long now) {
        if (value instanceof Integer || value instanceof Long) {
            return ((Number) value).longValue();
        }
        Matcher offset = TIME_OFFSET.matcher(String.valueOf(value));
        if (value instanceof String && offset.matches()) {
            TimeUnit unit = "m".equals(offset.group(2)) ? TimeUnit.MINUTES : "h".equals(offset.group(2)) ? TimeUnit.HOURS : TimeUnit.DAYS;
            return now - unit.toMillis(Long.parseLong(offset.group(1)));
        }
        return value == JSONObject.NULL ? null : value;
    }

    private List<Row> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    public synchronized DataObject get(String table, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        query.setCriteria(criteria);
        return get(query);
    }

    public synchronized DataObject get(SelectQuery query) throws DataAccessException {
        return ((SelectQueryImpl) query).execute(this::rows);
    }

    public synchronized DataObject update(DataObject dataObject) throws DataAccessException {
        for (Row row : dataObject.updatedRows) {
            if (row.stored == null) {
                row.stored = new Row(row.table);
                rows(row.table).add(row.stored);
            }
            row.stored.values.putAll(row.values);
        }
        return dataObject;
    }
}
