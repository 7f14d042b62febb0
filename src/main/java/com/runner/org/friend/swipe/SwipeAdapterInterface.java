/*
 * Lets a swipe adapter name the swipe container view id for each row position.
 */
package com.runner.org.friend.swipe;

public interface SwipeAdapterInterface {
    public int getSwipeLayoutResourceId(int position);
}
