/*
 * Stand-in for the push SDK's message: a title and text, and the icon the notification shows.
 */
package com.netease.push.utils;

public class NotifyMessage {
    private final String mTitle;
    private final String mText;
    private int mIcon;

    public NotifyMessage(String title, String text) {
        mTitle = title;
        mText = text;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }
}
