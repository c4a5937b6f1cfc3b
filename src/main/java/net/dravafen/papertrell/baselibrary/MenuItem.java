package net.dravafen.papertrell.baselibrary;

import java.util.ArrayList;

/**
 * A folder (group) of a gallery with its items.
 */
public class MenuItem {
    public ArrayList<ContentData> contentlist = new ArrayList<>();
}
