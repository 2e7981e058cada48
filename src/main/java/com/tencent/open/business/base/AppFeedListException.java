/*
 * Checked exception built from a message alone; its statusCode starts at -1.
 */
package com.tencent.open.business.base;

/**
 * FeedList获取异常
 */
public class AppFeedListException extends Exception {

    private static final long serialVersionUID = -2623309261327598087L;

    private int statusCode = -1;
    
    public AppFeedListException(String str) {
        super(str);
    }
}
