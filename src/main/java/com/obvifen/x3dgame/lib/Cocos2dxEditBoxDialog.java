package com.obvifen.x3dgame.lib;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Edit-box dialog in the Cocos2d-x manner, for the input methods the scripts list: the message
 * is the text to edit, and the input mode, input flag and return type are Cocos2d-x edit-box
 * values. It opens the soft keyboard, sends each change of the text to qdKeyBoardHelper, and Done
 * closes it and marks the keyboard inactive.
 */
public class Cocos2dxEditBoxDialog extends Dialog {
    /** By input mode: any (several lines), e-mail, numeric, phone, URL, decimal, single line. */
    private static final int[] INPUT_MODES = {
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
            InputType.TYPE_CLASS_TEXT,
    };
    /** By input flag: password, sensitive, capital words, capital sentences, all capitals. */
    private static final int[] INPUT_FLAGS = {
            InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
            InputType.TYPE_TEXT_FLAG_CAP_WORDS,
            InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
            InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
    };
    /** By return type: default, done, send, search, go. */
    private static final int[] IME_ACTIONS = {
            EditorInfo.IME_ACTION_NONE,
            EditorInfo.IME_ACTION_DONE,
            EditorInfo.IME_ACTION_SEND,
            EditorInfo.IME_ACTION_SEARCH,
            EditorInfo.IME_ACTION_GO,
    };

    public Cocos2dxEditBoxDialog(Context context, String title, String message, int inputMode, int inputFlag,
                                 int returnType, int maxLength) {
        super(context);
        if (TextUtils.isEmpty(title)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(title);
        }
        EditText edit = SoftInputDialog.buildInput(this, message, INPUT_MODES[inputMode] | INPUT_FLAGS[inputFlag],
                IME_ACTIONS[returnType], 0);
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
