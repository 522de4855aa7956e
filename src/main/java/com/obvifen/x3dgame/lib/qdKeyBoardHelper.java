/*
 * Opens a soft-keyboard text dialog and tracks the keyboard's on-screen height through a layout
 * listener on the window's decor view. init must supply an Activity context before qdKeyBoardOpen,
 * which records the text and type, picks one of two dialog classes from the default input method,
 * shows the dialog on the UI thread and installs the listener. The listener records the height
 * while the keyboard covers over a fifth of the view and, once it vanishes, clears the active flag
 * and dismisses whichever dialog was open. Both dialogs and the active flag are static, so they
 * are shared beyond this singleton.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

public class qdKeyBoardHelper {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static qdKeyBoardHelper instance = null;
    private String mtext				 = "";
    private Context		  mContext		 = null;
    /**
     * 0 selects SoftInputDialog and any other value selects Cocos2dxEditBoxDialog; the listener
     * reads it again later to know which dialog to dismiss.
     */
    private int			  mkeybardType    = 0;
    public  int			  mkeyboardHeight = 0;
    public  static boolean mactive		  = false;
    /**
     * Matched by substring against the package part of the default input method; for example a
     * default of "com.a.ime" matches a list "com.a.ime,com.b.ime".
     */
    public  String inputmethod_list		  = "";
    public  static  Cocos2dxEditBoxDialog  cocosDialog	 = null;
    public  static  SoftInputDialog  mSoftInputDialog	 = null;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = null;


    /**
     * The constructor resets the static mactive, so building another instance clears the flag for
     * all users.
     */
    public  qdKeyBoardHelper()
    {
        mtext  = "";
        mactive = false;
    }
    
    public static qdKeyBoardHelper getInstance()
    {
        if( null == instance )
        {
            instance = new qdKeyBoardHelper();
        }
        return instance;
    }

    public void init(Context context)
    {
        mContext  = context;
    }
    
    public void qdKeyBoardOpen(final String initialText, final int inputType,
    	    final boolean inputFlag, final boolean delay,
    	    final boolean multiline, final boolean large, final String placeholder, int type )
    {
        mtext = initialText;
        mkeybardType = type;
    	mactive = true;
        
        // The cast requires the Context given to init to be an Activity.
        Activity  activity = (Activity)mContext;
        String defaultInputMethod = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting has the form package/service, and only the package part before the slash is
        // kept; "com.a.ime/.Service" becomes "com.a.ime".
        defaultInputMethod = defaultInputMethod.substring(0,defaultInputMethod.indexOf("/"));
        Log.e("qdKeyBoardOpen",inputmethod_list+"  "+defaultInputMethod);

        // input methods listed in inputmethod_list use the cocos edit box dialog
        if (inputmethod_list != null){
            if ( inputmethod_list.contains(defaultInputMethod)){
                mkeybardType = 1;
            }else{
                mkeybardType = type;
            }
        }else{
            mkeybardType = type;
        }

        activity.runOnUiThread(new Runnable()
        {
            public void run() 
            {
                if(mkeybardType==0)
                {
                    mSoftInputDialog = new SoftInputDialog(mContext, initialText, inputType, inputFlag, delay, multiline, large, placeholder);
                    mSoftInputDialog.show();
                }
                else
                {
                	// Unlike the other dialog, this one gets only initialText; inputType,
                	// multiline, placeholder and the other arguments go unused on this path.
                	cocosDialog = new Cocos2dxEditBoxDialog(mContext, "", initialText, 0, 4, 1, 1024);
                
                	cocosDialog.show();
                }
            }
        });

        // The listener is added right away, without waiting for the posted Runnable to show the
        // dialog.
        getkeyboardheight();
    }

    public void getkeyboardheight(){
        Activity  activity = (Activity)mContext;
        final View decorView = activity.getWindow().getDecorView();
        // The listener of an earlier opening is replaced, so only one runs on each layout pass.
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int visibleHeight = rect.bottom - rect.top;
                int viewHeight = decorView.getHeight();
                // coveredHeight is the part of the decor view outside the visible frame. For example,
                // a 2000 px view with a frame from 0 to 1200 gives visibleHeight = 1200 and
                // coveredHeight = 800.
                int coveredHeight = viewHeight - visibleHeight;
                // keyboard was shown and is now hidden: close the dialog
                if ((mkeyboardHeight != 0) && (coveredHeight == 0)) {
                    // Resetting the height to 0 makes later zero-cover passes skip this block, so
                    // the dialog is dismissed once per keyboard showing.
                    mkeyboardHeight = 0;
                    mactive = false;
                    if(mkeybardType==0)
                    {
                        if( mSoftInputDialog != null )
                        {
                            mSoftInputDialog.dismiss();
                            mSoftInputDialog = null;
                        }
                    }
                    else
                    {
                        if ( cocosDialog != null)
                        {
                            cocosDialog.dismiss();
                            cocosDialog = null;
                        }
                    }
                }
                // The ratio is taken in double because integer division would give 0 for every
                // cover smaller than the view.
                // only count it as a keyboard when it covers more than 20% of the view
                if ((double) coveredHeight / viewHeight <= 0.2)
                    return;
                // With a 2000 px view, a cover of 400 px or less returns early and leaves the last
                // height unchanged, while 800 px is stored.
                mkeyboardHeight = coveredHeight;
            }

        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Returns 0 until a layout pass sees a cover over 20%, and again after the keyboard is hidden.
     */
    public int GetHeight()
    {
        return mkeyboardHeight;
    }
    public void SetActive(boolean flag)
    {
        mactive = flag;
    }
    public boolean IsActive()
    {
        return mactive;
    }
    
    /**
     * Only the stored string changes; an open dialog is not updated.
     */
    public void SetText(String text)
    {
        mtext  = text;
    }
    
    public String GetText()
    {
        return mtext;
    }
}
