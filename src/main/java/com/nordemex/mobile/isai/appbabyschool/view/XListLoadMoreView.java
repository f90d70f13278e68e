/*
 * A list footer that inflates the footer layout into itself and shows a hint text or a progress
 * bar according to a numeric state. Its height and bottom margin are set through the inner view's
 * layout params, so the owning list can grow, shrink or hide the footer while the user drags.
 */
package com.nordemex.mobile.isai.appbabyschool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.mobile.isai.tommybear.R;

public class XListLoadMoreView extends LinearLayout {

    private Context context;

    private LinearLayout footerView;

    private View progressBar;

    private TextView hintText;

    public XListLoadMoreView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        initView(pContext, false);
    }

    public XListLoadMoreView(Context pContext, boolean isGridFooter) {
        super(pContext);
        initView(pContext, isGridFooter);
    }

    private void initView(Context pContext, boolean isGridFooter) {
        context = pContext;

        // A grid footer starts at height 0 and stays hidden until its height is set; a list footer
        // wraps its content.
        LayoutParams params = isGridFooter ? new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0) : new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        footerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        this.addView(footerView, params);
        progressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
        hintText = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * This is the measured height of the inner view, which is 0 until a layout pass has run, not
     * the height held in its layout params.
     */
    public int getVisiableHeight() {
        return footerView.getHeight();
    }


    /**
     * Every call first shows the footer and hides both children, so no state carries over. 0 shows
     * the normal hint, 1 the ready hint, 2 only the progress bar, 3 removes the footer from
     * layout, and any other value hides the footer but keeps its space.
     */
    public void setState(int pState) {
        footerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);

        if (pState == 1) {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_ready);
        } else if (pState == 2) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (pState != 0) {
            if (pState == 3) {
                this.footerView.setVisibility(GONE);
            } else {
                this.footerView.setVisibility(INVISIBLE);
            }
        } else {
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xlistview_footer_hint_normal);
        }
    }

    /**
     * Negative margins are ignored and the old margin is kept.
     */
    public void setBottomMargin(int pHeight) {
        if (pHeight < 0)
            return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.footerView.getLayoutParams();
        lp.bottomMargin = pHeight;
        this.footerView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.footerView.getLayoutParams();
        return lp.bottomMargin;
    }


    public void hideFooter() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.footerView.getLayoutParams();
        layoutParams.height = 0;
        this.footerView.setLayoutParams(layoutParams);
    }

    public void showFooter() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.footerView.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        this.footerView.setLayoutParams(layoutParams);
    }

    /**
     * Negative heights are clamped to 0, which collapses the footer like hideFooter.
     */
    public void setVisiableHeight(int pHeight) {
        if (pHeight < 0) {
            pHeight = 0;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.footerView.getLayoutParams();
        layoutParams.height = pHeight;
        this.footerView.setLayoutParams(layoutParams);
    }
}
