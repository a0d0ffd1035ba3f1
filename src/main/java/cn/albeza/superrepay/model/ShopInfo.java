/*
 * Both values are set in the constructor and exposed through getters only; img holds a drawable
 * resource id.
 */
package cn.albeza.superrepay.model;

/**
 * One shop entry of a grid: its icon drawable and name.
 */
public class ShopInfo {

    private int img;
    private String name;

    public ShopInfo(int img, String name) {
        this.img = img;
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
