/*
 * Pairs an int icon resource id with an option label for a menu entry. The constructor sets both,
 * and both can be changed later; there is no no-argument constructor.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;

public class MenuOptionItem implements Serializable {


    int iconResource;
    String optionStr;

    public MenuOptionItem(int iconResource, String optionStr) {
        this.iconResource = iconResource;
        this.optionStr = optionStr;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public String getOptionStr() {
        return optionStr;
    }

    public void setOptionStr(String optionStr) {
        this.optionStr = optionStr;
    }
}
