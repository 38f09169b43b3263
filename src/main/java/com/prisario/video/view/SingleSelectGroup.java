package com.prisario.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row (or column) of choices of which one is selected: tapping a child selects it, unless the
 * listener intercepts the tap, and tells the listener the index chosen. The selected child and
 * everything in it show the selected state.
 */
public class SingleSelectGroup extends LinearLayout implements View.OnClickListener {

    /**
     * Told about the taps on the group's children.
     */
    public interface SingleSelectListener {

        /**
         * The child at newSelectIndex was tapped and is now selected.
         */
        void onSingleSelectChanged(ViewGroup group, View view, int newSelectIndex);

        /**
         * Called first on a tap; true keeps the selection as it is (the listener handles the tap
         * itself), false lets the child be selected.
         */
        boolean onSelectIntercept(ViewGroup group, View view, int newSelectIndex);
    }

    private SingleSelectListener listener;
    private int selectIndex = -1;

    public SingleSelectGroup(Context context) {
        super(context);
    }

    public SingleSelectGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
        child.setSelected(indexOfChild(child) == selectIndex);
    }

    public void setOnSingleSelectListener(SingleSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Selects the child at the index (none for an index outside the children) without telling
     * the listener.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onClick(View v) {
        int index = indexOfChild(v);
        if (index < 0) {
            return;
        }
        if (listener != null && listener.onSelectIntercept(this, v, index)) {
            return;
        }
        setSelectIndex(index);
        if (listener != null) {
            listener.onSingleSelectChanged(this, v, index);
        }
    }
}
