package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class Cocos2dxEditBoxDialog extends android.app.Dialog {

    public Cocos2dxEditBoxDialog(android.content.Context c, String t, String m, int im, int f, int r, int ml) { super(c); }
}
