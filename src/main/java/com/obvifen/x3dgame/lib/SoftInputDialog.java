package com.obvifen.x3dgame.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Text-input dialog at the bottom of the screen that opens the soft keyboard. Each change of the
 * text goes to qdKeyBoardHelper; Done (the keyboard's action, or Enter on a one-line field)
 * closes it and marks the keyboard inactive, as does cancelling it.
 */
public class SoftInputDialog extends Dialog {
    private static final long KEYBOARD_DELAY_MS = 300;
    private static final int MULTILINE_MAX_LINES = 5;
    private static final float LARGE_TEXT_SP = 24;

    /**
     * @param inputType   an android.text.InputType value; 0 means plain text
     * @param inputFlag   the text is a password
     * @param delay       the keyboard opens a moment after the dialog
     * @param multiline   the text may have several lines, and Enter starts a new one
     * @param large       large text
     * @param placeholder hint shown while the field is empty
     */
    public SoftInputDialog(Context context, String initialText, int inputType, boolean inputFlag, boolean delay,
                           boolean multiline, boolean large, String placeholder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int type = inputType != 0 ? inputType : InputType.TYPE_CLASS_TEXT;
        if (inputFlag) {
            type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        if (multiline) {
            type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        EditText edit = buildInput(this, initialText, type, EditorInfo.IME_ACTION_DONE, delay ? KEYBOARD_DELAY_MS : 0);
        edit.setHint(placeholder);
        if (multiline) {
            edit.setMaxLines(MULTILINE_MAX_LINES);
        }
        if (large) {
            edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, LARGE_TEXT_SP);
        }
    }

    /**
     * Puts a full-width input field with the text at the bottom of the dialog, sends its changes
     * to qdKeyBoardHelper, closes the dialog on Done and opens the keyboard keyboardDelayMs after
     * the dialog shows.
     */
    static EditText buildInput(final Dialog dialog, String text, int inputType, int imeAction, final long keyboardDelayMs) {
        final EditText edit = new EditText(dialog.getContext());
        edit.setInputType(inputType);
        edit.setImeOptions(imeAction);
        edit.setText(text);
        edit.setSelection(edit.length());
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                qdKeyBoardHelper.getInstance().SetText(s.toString());
            }
        });
        final InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter on a one-line field comes as IME_NULL, once pressed and once
                // released; it is acted on when pressed.
                boolean enterPressed = event != null && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId != EditorInfo.IME_NULL || enterPressed) {
                    imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                    dialog.dismiss();
                    qdKeyBoardHelper.getInstance().SetActive(false);
                }
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                qdKeyBoardHelper.getInstance().SetActive(false);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                edit.requestFocus();
                edit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, keyboardDelayMs);
            }
        });
        dialog.setContentView(edit);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return edit;
    }
}
