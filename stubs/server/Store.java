/*
 * Stand-in for the app's server (see Server.java): its store. Loaded at start from the data files
 * of store/ beside this file (one file a part of the app; each an array of records per kind, a
 * kind in two files joined), kept in memory while it runs; writes change it, so the next read
 * shows them.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    private final Map<String, List<Map<String, Object>>> kinds = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public Store(List<String> files) {
        for (String json : files) {
            Map<String, Object> all = (Map<String, Object>) Json.parse(json);
            for (Map.Entry<String, Object> e : all.entrySet()) {
                for (Object o : (List<Object>) e.getValue()) all(e.getKey()).add((Map<String, Object>) o);
            }
        }
    }

    /** The records of a kind, live: callers hold the store's lock while they change them. */
    public synchronized List<Map<String, Object>> all(String kind) {
        return kinds.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The records of a kind whose field equals value (compared as text). */
    public synchronized List<Map<String, Object>> where(String kind, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : all(kind)) {
            if (String.valueOf(r.get(field)).equals(String.valueOf(value))) out.add(r);
        }
        return out;
    }

    /** The first record of a kind whose field equals value, or null. */
    public synchronized Map<String, Object> find(String kind, String field, Object value) {
        List<Map<String, Object>> found = where(kind, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The records of a kind with the keyword in any of the given fields (case ignored). */
    public synchronized List<Map<String, Object>> search(String kind, String keyword, String... fields) {
        List<Map<String, Object>> out = new ArrayList<>();
        String key = keyword.toLowerCase();
        for (Map<String, Object> r : all(kind)) {
            for (String f : fields) {
                Object v = r.get(f);
                if (v != null && v.toString().toLowerCase().contains(key)) {
                    out.add(r);
                    break;
                }
            }
        }
        return out;
    }

    /** Adds a record with the next free numeric id (field "id") and returns it. */
    public synchronized Map<String, Object> add(String kind, Map<String, Object> record) {
        long max = 0;
        for (Map<String, Object> r : all(kind)) max = Math.max(max, number(r.get("id")));
        record.put("id", max + 1);
        all(kind).add(record);
        return record;
    }

    public synchronized boolean remove(String kind, String field, Object value) {
        return all(kind).removeIf(r -> String.valueOf(r.get(field)).equals(String.valueOf(value)));
    }

    /** Page pg (counted from startPage) of size ps of a list. */
    public static <T> List<T> page(List<T> list, int pg, int ps, int startPage) {
        int from = Math.max(0, (pg - startPage) * ps);
        if (ps <= 0 || from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + ps)));
    }

    public static long number(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : Long.parseLong(v.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
