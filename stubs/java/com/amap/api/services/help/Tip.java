// Stand-in for the AMap search SDK's Tip: one input suggestion (name and area code).
package com.amap.api.services.help;

public class Tip {
    private final String name;
    private final String adcode;

    Tip(String name, String adcode) {
        this.name = name;
        this.adcode = adcode;
    }

    public String getName() {
        return name;
    }

    public String getAdcode() {
        return adcode;
    }
}
