package com.draledex.module_presentation_base.components.pageViewComponent;

/**
 * A kind of page; its id is also the page's view type in the pager.
 */
public interface PageTypes {
    int getId();
}
