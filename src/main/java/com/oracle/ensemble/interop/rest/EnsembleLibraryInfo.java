/*
 * Names one pagelet library as reported by the pagelet REST API. Libraries are equal by name, and
 * ordered by name without regard to case, as EnsemblePageletInfo orders pagelets.
 */
package com.oracle.ensemble.interop.rest;

public class EnsembleLibraryInfo implements Comparable {
    private final String m_name;

    public EnsembleLibraryInfo(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    @Override
    public String toString() {
        return m_name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EnsembleLibraryInfo && m_name.equals(((EnsembleLibraryInfo) o).m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }

    @Override
    public int compareTo(Object o) {
        return toString().toLowerCase().compareTo(o.toString().toLowerCase());
    }
}
