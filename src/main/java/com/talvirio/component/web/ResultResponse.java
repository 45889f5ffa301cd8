/*
 * Wraps a single payload object under a data property.
 */
package com.talvirio.component.web;

public class ResultResponse {

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
