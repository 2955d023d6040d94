package com.draledex.lib.ui.blog;

import android.os.Bundle;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.suggestion.SuggestionFragment;
import com.studilib.R;

/**
 * The school's blog: the web page screen of the suggestions, on the blog's address.
 */
public class BlogWebViewFragment extends SuggestionFragment {

    public static BlogWebViewFragment newInstance(String url) {
        BlogWebViewFragment fragment = new BlogWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return MainActivity.MENU_NAME_BLOG;
    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_BLOG);
    }

    /** Back walks the page history first; true when there is no page left to go back to. */
    public boolean allowToGohome() {
        return allowToGoHome();
    }
}
