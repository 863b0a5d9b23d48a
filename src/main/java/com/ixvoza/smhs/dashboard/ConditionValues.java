package com.ixvoza.smhs.dashboard;

import java.util.ArrayList;

/**
 * The accepted values of one widget condition, under the condition's name; the new-generation
 * twin of data/ModuleConditionsItem.
 */
public class ConditionValues extends ArrayList<String> {

    /**
     * Kept outside the list, so list equality ignores the name.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
