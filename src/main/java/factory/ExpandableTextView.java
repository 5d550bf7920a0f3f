/*
 * Shows at most three lines until expanded. A one-shot pre-draw listener records getLineCount()
 * just before the first draw, and setExpandalbe(true) then sets the line limit to that count plus
 * one, while false returns to three.
 */
package factory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * auto show expand text
 */
public class ExpandableTextView extends TextView {
    private int lines;
    private final int MAX = 3;
    private boolean expandableStatus = false;
    private ExpandableTextView mExpandableTextView;
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mExpandableTextView=this;
        init();
    }
    private void init() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // 首次绘制前记录完整行数，之后不再监听
                mExpandableTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Until this runs lines is 0, so expanding before the first draw sets a one-line
                // limit.
                lines = getLineCount();
                return true;
            }
        });
        setExpandalbe(false);
    }

    public void setExpandalbe(boolean isExpand) {
        if(isExpand) {
            setMaxLines(lines+1);
        } else {
            setMaxLines(MAX);
        }
        expandableStatus = isExpand;
    }

    public boolean getExpandableStatus() {
        return expandableStatus;
    }
}
