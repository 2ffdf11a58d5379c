/*
 * Callbacks a swipe list view reports to its host: open, close and their start, move offsets,
 * front and back view clicks, dismissals, choice changes and reaching the first or last item.
 */
package com.galbeto.sdk.ui.widget.swipelistview;

public interface SwipeListViewListener {
    void onOpened(int position, boolean toRight);
    void onClosed(int position, boolean fromRight);

    void onStartClose(int position, boolean right);
    void onStartOpen(int position, int action, boolean right);

    void onListChanged();

    void onMove(int position, float x);
    void onClickFrontView(int position);
    void onDismiss(int[] reverseSortedPositions);
    
    /**
     * The returned int is the swipe mode used for that position.
     */
    int onChangeSwipeMode(int position);
    void onChoiceChanged(int position, boolean selected);
    void onChoiceStarted();
    void onChoiceEnded();
    void onFirstListItem();
    void onLastListItem();
    void onClickBackView(int position);

}
