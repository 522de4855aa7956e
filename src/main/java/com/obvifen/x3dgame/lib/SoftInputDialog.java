package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class SoftInputDialog extends android.app.Dialog {

    public SoftInputDialog(android.content.Context c, String t, int it, boolean f, boolean d, boolean m, boolean l, String p) { super(c); }
}
