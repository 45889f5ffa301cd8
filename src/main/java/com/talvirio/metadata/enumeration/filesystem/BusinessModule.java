/*
 * Maps business-module codes to their names in both directions, by a linear scan over the three
 * constants.
 */
package com.talvirio.metadata.enumeration.filesystem;

/**
 * 业务模块：编码与名称
 */
public enum BusinessModule {

    COMMON(1, "common"),
    CONTRACT(2, "contract"),
    PROJECT(3, "project");

    private final Integer code;
    private final String name;

    BusinessModule(Integer code, String name) {
        this.code = code;
        this.name = name;
    }

    public static Integer getCode(String name) {
        for (BusinessModule item : values()) {
            // Matching is case-sensitive, so 'Contract' finds nothing; a null name also ends in
            // -1.
            if (item.name.equals(name)) {
                return item.code;
            }
        }
        // An unknown name gives -1 rather than null.
        return -1;
    }

    public static String getName(Integer code) {
        for (BusinessModule item : values()) {
            // equals is called on the constant's boxed code, so a null argument matches nothing
            // and the method returns null.
            if (item.code.equals(code)) {
                return item.name;
            }
        }
        return null;
    }
}
