package com.runner.org.friend.swipe;

import java.util.List;

/**
 * This contract tracks open swipe rows in two ways. openItem, isOpen and getOpenItems work by
 * adapter position; getOpenLayouts, closeAllExcept and removeShownLayouts work by SwipeLayout
 * instance.
 */
public interface SwipeItemMangerInterface {

    /**
     * change the swipe mode
     *
     * @param mode
     */
    public void setMode(SwipeItemMangerImpl.Mode mode);

    /**
     * return the current mode.
     *
     * @return
     */
    public SwipeItemMangerImpl.Mode getMode();

    /**
     * open the item at the position
     *
     * @param position
     */
    public void openItem(int position);

    /**
     * close the item at the position.
     *
     * @param position
     */
    public void closeItem(int position);

    /**
     * remove shown layouts from the set
     */
    public void removeShownLayouts(SwipeLayout layout);

    /**
     * judge if the item at the position is open
     *
     * @return
     */
    public boolean isOpen(int position);

    /**
     * return all opened SwipeLayouts
     *
     * @return
     */
    public List<SwipeLayout> getOpenLayouts();

    /**
     * return all of opened items' position
     *
     * @return
     */
    public List<Integer> getOpenItems();

    /**
     * this interface can allow only one item can be opened at a time
     *
     * @param layout
     */
    public void closeAllExcept(SwipeLayout layout);
}
