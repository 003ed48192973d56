/*
 * Pairs a local row id with a registration id string, as WpDeviceRegsRepository stores and lists
 * them; toString prints both fields.
 */
package com.alvovo.app.models;

public class WpDeviceReg {
    private int id;
    private String regId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    @Override
    public String toString() {
        return "WpDeviceReg [id=" + id + ", regId=" + regId + "]";
    }
}
