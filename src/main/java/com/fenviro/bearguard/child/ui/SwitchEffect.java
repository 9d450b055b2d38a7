/*
 * Describes one page-switch effect option (an effect code from the constants below, a display name
 * and an icon resource id) for the effect picker dialog to list.
 */
package com.fenviro.bearguard.child.ui;

public class SwitchEffect {
    public static final int NORMAL = 0;
    public static final int DEPTH = 1;
    public static final int PUSH = 2;
    public static final int REVERSAL = 3;
    public static final int ROTATION = 4;

    /**
     * Compared with the picker's current effect to decide which row is highlighted.
     */
    public int effect;
    public String name;
    public int icon;

    public SwitchEffect(int effect, String name, int icon){
        this.effect = effect;
        this.name = name;
        this.icon = icon;
    }
}
