// Stand-in for the host (password manager): orders a map by its counts, highest first.
package com.adventnet.passtrix.client.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SortUtil {
    public static HashMap<String, Integer> sortHashMapByValuesIntegerDesc(HashMap<String, Integer> map) {
        LinkedHashMap<String, Integer> sorted = new LinkedHashMap<>();
        map.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).forEach(e -> sorted.put(e.getKey(), e.getValue()));
        return sorted;
    }
}
