/*
 * Tracks which list positions are open and which SwipeLayout currently shows each position, so
 * open state survives row recycling. The adapter calls bind for every row it hands out. bind
 * records the row's position, then snaps the layout to the stored state without animation. Open
 * and close events from a layout update openPositions, finding the position through shownLayouts.
 * openItem and closeItem drive a shown layout directly, or only edit the set when the position has
 * no layout. In Single mode an open clears the set and closes every other shown layout, leaving
 * one position open.
 */
package com.runner.org.friend.swipe;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the open rows of a swipe list: by position, so a recycled row view shows the state of the
 * position it now shows, and by layout, so in Single mode opening one row closes the others.
 */
public class SwipeItemMangerImpl implements SwipeItemMangerInterface {

    public enum Mode {
        Single, Multiple
    }

    private Mode mode = Mode.Single;
    private SwipeAdapterInterface adapter;
    private Set<Integer> openPositions = new HashSet<Integer>();
    /** The layouts shown, with the position each one shows now. */
    private Map<SwipeLayout, Integer> shownLayouts = new HashMap<SwipeLayout, Integer>();

    public SwipeItemMangerImpl(SwipeAdapterInterface adapter) {
        this.adapter = adapter;
    }

    /**
     * Joins the row view to its position; called each time the adapter hands out a row.
     */
    public void bind(View row, int position) {
        SwipeLayout layout = (SwipeLayout) row.findViewById(adapter.getSwipeLayoutResourceId(position));
        // The listener is added only the first time a layout is seen, so a recycled row does not
        // collect duplicates. It looks the position up in shownLayouts when the event fires, so it
        // follows the row to whatever position it was last bound to.
        if (!shownLayouts.containsKey(layout)) {
            layout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    // Clearing first and then closing the others leaves the set empty before this
                    // row's position is added, so Single mode ends with exactly one entry.
                    if (mode == Mode.Single) {
                        openPositions.clear();
                        closeAllExcept(layout);
                    }
                    openPositions.add(shownLayouts.get(layout));
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    openPositions.remove(shownLayouts.get(layout));
                }
            });
        }
        // The put must come before open or close, because those calls fire the listener, and the
        // listener reads this position back from the map.
        shownLayouts.put(layout, position);
        // Passing false snaps the layout to the state of its new position, so a reused row does
        // not animate out of the previous position's state.
        if (isOpen(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    private SwipeLayout getLayout(int position) {
        for (Map.Entry<SwipeLayout, Integer> entry : shownLayouts.entrySet()) {
            // Returns the first layout mapped to the position, or null when no shown row displays
            // it.
            if (entry.getValue() == position) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public Mode getMode() {
        return mode;
    }

    @Override
    public void openItem(int position) {
        SwipeLayout layout = getLayout(position);
        // A shown layout is opened through its animation, and its onOpen updates the set.
        // Otherwise only the set changes, so the next bind of that position opens the row.
        if (layout != null) {
            layout.open();
        } else {
            if (mode == Mode.Single) {
                openPositions.clear();
            }
            openPositions.add(position);
        }
    }

    @Override
    public void closeItem(int position) {
        // The position is removed even when it is not shown. If the layout was open, its onClose
        // removes it again with no effect.
        openPositions.remove(position);
        SwipeLayout layout = getLayout(position);
        if (layout != null) {
            layout.close();
        }
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
        for (Map.Entry<SwipeLayout, Integer> entry : shownLayouts.entrySet()) {
            if (isOpen(entry.getValue())) {
                layouts.add(entry.getKey());
            }
        }
        return layouts;
    }

    @Override
    public List<Integer> getOpenItems() {
        // The caller gets a copy, so changing the returned list does not touch the stored set.
        return new ArrayList<Integer>(openPositions);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout shown : new ArrayList<SwipeLayout>(shownLayouts.keySet())) {
            if (shown != layout) {
                shown.close();
            }
        }
    }
}
