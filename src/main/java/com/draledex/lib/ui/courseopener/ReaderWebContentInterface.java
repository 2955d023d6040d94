package com.draledex.lib.ui.courseopener;

/**
 * A course reader with the forum of its page in a side drawer.
 */
public interface ReaderWebContentInterface {

    /** The address of the page read now. */
    String getCurrentPageUrl();

    /** The number of forum questions about the page, for the drawer's button. */
    void setNumberQuestions(int numberQuestions);

    void openDrawer();

    void setDrawer();
}
