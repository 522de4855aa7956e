package com.obvifen.x3dgame.lib;

// SKELETON: to be written
public class ImagePicker extends android.app.Activity {

}
