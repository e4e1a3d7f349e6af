/*
 * Holds strings in first-seen order, with duplicates dropped when the list is built. get returns
 * null for an out-of-range index instead of throwing.
 */
package com.nortedor.shared;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NoDuplicateStringList {
    private List<String> m_strings = new ArrayList<>();

    public NoDuplicateStringList() {}

    /**
     * The contains check makes building quadratic in the input size, and a null element is kept at
     * most once.
     */
    public NoDuplicateStringList(Collection<String> values){
        if(values != null)
            for(String value : values)
                if(!m_strings.contains(value))
                    m_strings.add(value);
    }

    public String get(int index){
        return index >= 0 && index < m_strings.size() ? m_strings.get(index) : null;
    }
}
