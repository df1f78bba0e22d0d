package com.dalsarix.demo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import a1.ColorRes;
import p0.DensityUtils;

/**
 * A horizontally scrolling row of text tabs. A tap reports the tab to the click listener; the
 * caller marks the selected tab (its text takes the tabSelected colour) with setTabSelected.
 */
public class TabHost extends HorizontalScrollView {

    /** Told which tab was tapped. */
    public interface TabClickListener {
        void onTabClick(int index, String label);
    }

    private final LinearLayout tabRow;
    private TabClickListener tabClickListener;

    public TabHost(Context context) {
        this(context, null);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Appends a tab; its index is the number of tabs added before it. */
    public void addTab(final String label) {
        final int index = tabRow.getChildCount();
        int padding = DensityUtils.dpToPx(getContext(), 12);
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(padding, 0, padding, 0);
        tab.setTextColor(ContextCompat.getColor(getContext(), ColorRes.tabNormal));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(index, label);
                }
            }
        });
        tabRow.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Colours the tab at index as selected and every other tab as normal. */
    public void setTabSelected(int index) {
        int selected = ContextCompat.getColor(getContext(), ColorRes.tabSelected);
        int normal = ContextCompat.getColor(getContext(), ColorRes.tabNormal);
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            ((TextView) tabRow.getChildAt(i)).setTextColor(i == index ? selected : normal);
        }
    }

    public void setOnTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }
}
