/*
 * Returns a random UUID as a 36-character hyphenated lowercase string.
 */
package com.talvirio.component.utils;

import java.util.UUID;

public class IdGenerator {

    public static String uuid() {
        return UUID.randomUUID().toString();
    }
}
