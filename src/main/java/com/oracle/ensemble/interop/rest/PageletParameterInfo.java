/*
 * Holds one pagelet parameter's name, description, type and mandatory flag as filled in by
 * EnsembleRestClient. It has no setters, so the values never change after construction.
 */
package com.oracle.ensemble.interop.rest;

public class PageletParameterInfo {
    private String m_name;
    private String m_description;
    private String m_type;
    private boolean m_mandatory;

    public PageletParameterInfo(String name, String description, String type, boolean isMandatory) {
        m_name = name;
        m_description = description;
        m_type = type;
        m_mandatory = isMandatory;
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    public String getType() {
        return m_type;
    }

    public boolean isMandatory() {
        return m_mandatory;
    }

    @Override
    public String toString() {
        // Only the name is returned, so printed parameter lists show names alone.
        return m_name;
    }
}
