/*
 * A ViewGroup base class whose constructors all read the display density from the context's
 * resources into the protected density field, so subclasses can scale sizes.
 */
package com.tencent.open.agent.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.WindowManager;

public class BaseViewGroup extends ViewGroup {
    protected float density;
    private WindowManager windowManager;

    public BaseViewGroup(Context context) {
        super(context);
        init();
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        density = getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Positions no children, so a subclass must override this to lay any out.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
