package net.jalravan.traderbarmodel;

import java.util.ArrayList;

/**
 * The indexes and currencies, in the order of CClient.INDEX_ARRAY.
 */
public class IndexList {

    private ArrayList<Index> list;

    public IndexList(ArrayList<Index> list) {
        this.list = list;
    }

    public ArrayList<Index> getList() {
        return list;
    }
}
