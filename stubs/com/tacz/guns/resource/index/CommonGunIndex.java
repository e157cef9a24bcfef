// Stand-in for TACZ's CommonGunIndex: what a gun pack says of one gun.
package com.tacz.guns.resource.index;

public class CommonGunIndex {
    private final String type;

    public CommonGunIndex(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
