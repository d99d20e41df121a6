/*
 * Wraps a single package-private list of SmallRole entries with a getter and setter.
 */
package com.dorvenor.plugin.simo.wan91.data;

import java.util.List;

public class SmallLists {

    List<SmallRole> lists;

    public List<SmallRole> getLists() {
        return lists;
    }

    public void setLists(List<SmallRole> lists) {
        this.lists = lists;
    }
}
