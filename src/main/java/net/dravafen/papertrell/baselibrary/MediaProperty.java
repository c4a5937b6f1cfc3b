/*
 * A name and value pair read from a content item's property element.
 */
package net.dravafen.papertrell.baselibrary;

public class MediaProperty {
    public String name;
    public String value;
}
