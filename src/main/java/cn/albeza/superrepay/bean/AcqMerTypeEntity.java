/*
 * Holds one selectable choice: a system value, its display name, a drawable resource id and a
 * selected flag. The four-argument constructor fills all fields at once. The no-argument one
 * leaves the strings null, resId at 0 and isSelected false. setSelected lets a list toggle the
 * flag in place.
 */
package cn.albeza.superrepay.bean;

public class AcqMerTypeEntity {

    private String sys_value;
    private String sys_name;
    private int resId;
    private boolean isSelected;

    public AcqMerTypeEntity() {
        super();
    }

    public AcqMerTypeEntity(String sys_value, String sys_name, int resId, boolean isSelected) {
        this.sys_value = sys_value;
        this.sys_name = sys_name;
        this.resId = resId;
        this.isSelected = isSelected;
    }

    public String getSys_value() {
        return sys_value;
    }

    public void setSys_value(String sys_value) {
        this.sys_value = sys_value;
    }

    public String getSys_name() {
        return sys_name;
    }

    public void setSys_name(String sys_name) {
        this.sys_name = sys_name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
