/*
 * Turns XML property lists into maps: each element that an XPath selects from a component's parsed
 * XML becomes one name-to-value map.
 */
package net.dravafen.papertrell.utils;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;

import net.dravafen.papertrell.baselibrary.ComponentData;

public class DataProcessor {

    /**
     * One map per element that xpath selects, from its &lt;property name="..." value="..."/&gt;
     * children; null when xpath selects nothing.
     */
    public static ArrayList<HashMap<String, String>> parseProperties(String xpath, ComponentData componentData) {
        // An empty result is swapped for null, so callers must test for null, not for an empty
        // list.
        ArrayList<HashMap<String, String>> propertySets = new ArrayList<>();
        for (Element properties : XMLUtils.getElements(xpath, componentData.getXmlParser())) {
            HashMap<String, String> map = new HashMap<>();
            for (Element property : XMLUtils.getElements("property", properties)) {
                // A repeated name keeps its last value. DOM getAttribute gives "" for a missing
                // value attribute.
                map.put(property.getAttribute("name"), property.getAttribute("value"));
            }
            propertySets.add(map);
        }
        return propertySets.isEmpty() ? null : propertySets;
    }
}
