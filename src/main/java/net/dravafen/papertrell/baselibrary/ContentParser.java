package net.dravafen.papertrell.baselibrary;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.ArrayList;

import net.dravafen.papertrell.utils.XMLUtils;

/**
 * Reads a gallery's groups from its component XML: under the groups element each &lt;group
 * name&gt; holds &lt;content&gt; items (attributes url, downloadUrl, caption, subcaption,
 * thumbnail, duration) with &lt;subtitle src label srclang/&gt; and &lt;property name
 * value/&gt; children.
 */
public class ContentParser {

    /**
     * One folder per group, with its items; null when there is no document.
     */
    public ArrayList<MenuItem> parseImageGallery(String xpath, Document document) {
        if (document == null)
            return null;
        ArrayList<MenuItem> folders = new ArrayList<>();
        for (Element group : XMLUtils.getElements(xpath + "/group", document)) {
            MenuItem folder = new MenuItem();
            folder.contentlist = parseItems(group, false);
            folders.add(folder);
        }
        return folders;
    }

    /**
     * The items of all groups in document order; with setGroupName each item carries its
     * group's name. Null when there is no document.
     */
    public ArrayList<ContentData> parseContent(String xpath, Document document, boolean setGroupName) {
        if (document == null)
            return null;
        ArrayList<ContentData> contents = new ArrayList<>();
        for (Element group : XMLUtils.getElements(xpath + "/group", document)) {
            contents.addAll(parseItems(group, setGroupName));
        }
        return contents;
    }

    private static ArrayList<ContentData> parseItems(Element group, boolean setGroupName) {
        ArrayList<ContentData> items = new ArrayList<>();
        for (Element content : XMLUtils.getElements("content", group)) {
            ContentData item = new ContentData();
            item.url = content.getAttribute("url");
            item.downloadUrl = content.getAttribute("downloadUrl");
            item.caption = content.getAttribute("caption");
            item.subcaption = content.getAttribute("subcaption");
            item.thumbnail = content.getAttribute("thumbnail");
            item.duration = content.getAttribute("duration");
            if (setGroupName)
                item.groupName = group.getAttribute("name");
            for (Element subtitle : XMLUtils.getElements("subtitle", content)) {
                SubTitleTracks track = new SubTitleTracks();
                track.src = subtitle.getAttribute("src");
                track.label = subtitle.getAttribute("label");
                track.srclang = subtitle.getAttribute("srclang");
                item.subTitleTracks.add(track);
            }
            for (Element property : XMLUtils.getElements("property", content)) {
                MediaProperty mediaProperty = new MediaProperty();
                mediaProperty.name = property.getAttribute("name");
                mediaProperty.value = property.getAttribute("value");
                item.mediaPropertyList.add(mediaProperty);
            }
            items.add(item);
        }
        return items;
    }
}
