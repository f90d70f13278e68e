/*
 * A pull-to-refresh header that inflates the header layout into itself at zero height and grows
 * from the bottom as its height is raised. setState moves between 0 (normal), 1 (ready to release)
 * and 2 (loading), turning the arrow with the two rotation animations and swapping the hint text;
 * the last state is kept so each animation plays only on a real change. The owning list drives it
 * through setVisiableHeight and setState.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordemex.mobile.isai.tommybear.R;

public class XListRefreshView extends LinearLayout {

    private LinearLayout headerView;

    private ImageView arrowImage;

    private ProgressBar progressBar;

    private TextView hintText;

    private Animation rotateUpAnimation;

    private Animation rotateDownAnimation;

    private final int rotateDuration = 180;

    /**
     * Starts at 0, the normal state, so the first setState(0) does nothing.
     */
    private int state = 0;

    public XListRefreshView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        initView(pContext, false);
    }

    public XListRefreshView(Context pContext, boolean isGrid) {
        super(pContext);
        initView(pContext, isGrid);
    }

    private void initView(Context pContext, boolean isGridHeader) {
        // Both kinds of header start with zero height, so the header stays hidden until
        // setVisiableHeight or showHeader enlarges it.
        LayoutParams params = isGridHeader ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0) : new LayoutParams(LayoutParams.MATCH_PARENT, 0);

        headerView = (LinearLayout) LayoutInflater.from(pContext).inflate(R.layout.xlistview_header, null);
        this.addView(headerView, params);

        // Bottom gravity keeps the content at the lower edge, so a small height shows the bottom
        // of the header first.
        this.setGravity(Gravity.BOTTOM);

        // These lookups go through this view and work only because the inflated header was added
        // above.
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // The pivot is relative to the arrow itself, so it turns about its centre. fillAfter holds
        // the end angle until the next animation or clear.
        rotateUpAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    public void hideHeader() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.headerView.getLayoutParams();
        layoutParams.height = 0;
        this.headerView.setLayoutParams(layoutParams);
    }

    public void showHeader() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.headerView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        this.headerView.setLayoutParams(layoutParams);
    }

    public void setBottomMargin(int pHeight) {
        if (pHeight < 0)
            return;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.headerView.getLayoutParams();
        lp.bottomMargin = pHeight;
        this.headerView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.headerView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Repeating the current state returns at once, so animations are not restarted while the user
     * keeps dragging.
     */
    public void setState(int pState) {
        if (pState == this.state)
            return;

        // Loading hides the arrow and shows the spinner; every other state, including unknown
        // values, shows the arrow and hides the spinner.
        if (pState == 2) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        } else {
            arrowImage.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }

        switch (pState) {
            case 0:
                // From ready, the arrow turns back down from -180 to 0 degrees. From loading, the
                // held rotation is simply cleared, leaving the arrow upright.
                if (state == 1) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (state == 2) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.xlistview_header_hint_normal);
                break;
            case 1:
                // The old animation is cleared before the arrow turns up to -180 degrees, where
                // fillAfter holds it until the next change.
                if (state != 1) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintText.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case 2:
                hintText.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                break;
        }
        // Unknown states are stored as well; they change only the arrow and spinner visibility and
        // keep the current hint text.
        state = pState;
    }

    /**
     * Negative heights are clamped to 0. The height goes into the inner header's layout params,
     * and bottom gravity makes it appear to grow downward from the top.
     */
    public void setVisiableHeight(int pHeight) {
        if (pHeight < 0)
            pHeight = 0;
        LayoutParams lp = (LayoutParams) this.headerView.getLayoutParams();
        lp.height = pHeight;
        this.headerView.setLayoutParams(lp);
    }


    /**
     * Measured height of the inner header, which is 0 before the first layout pass.
     */
    public int getVisiableHeight() {
        return headerView.getHeight();
    }
}
