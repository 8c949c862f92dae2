package kd.bos.entity.ctbotp.apiresponse;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.link.CtLinkItem;

/**
 * The answer of the GETCTENTRYLKUP API: the link rows of the asked entry rows.
 */
public class CtEntryLkUpRes {
    /**
     * Starts empty and has no setter, so link items are added through getCtLinkItems.
     */
    private List<CtLinkItem> ctLinkItems = new ArrayList<>();

    public List<CtLinkItem> getCtLinkItems() {
        return ctLinkItems;
    }
}
