package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class WebViewHelper extends android.app.Activity {

}
