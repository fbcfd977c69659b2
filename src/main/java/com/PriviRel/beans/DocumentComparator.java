package com.PriviRel.beans;

import java.util.Comparator;

/**
 * Puts the tender's NIT documents ahead of the others; the sort is stable, so each kind keeps its order.
 */
public class DocumentComparator implements Comparator<DocumentBean> {

    @Override
    public int compare(DocumentBean first, DocumentBean second) {
        return second.getIsNIT() - first.getIsNIT();
    }
}
