package com.alvelia.sdk;

// SKELETON: to be written
public class QDAlveliaSdk {

    public void setSwitchListener(com.alvelia.sdk.utils.USListener l) {}
    public void setMessageListener(com.alvelia.sdk.utils.USListener l) {}
    public void init(android.app.Activity a, String p, String d) {}
    public void setParams(java.util.Map<String, String> m) {}
    public void setSingleParam(String k, String v) {}
    public void logout() {}
    public void setOn(boolean on) {}
    public void startQuesPage(android.app.Activity a, String logPath) {}
    public void startSVIPPage(android.app.Activity a) {}
    public void startChatView(android.app.Activity a, boolean show) {}
    public void enterServer(android.app.Activity a) {}
    public int getMsgNum() { return 0; }
    public void onDestory() {}
}
