package com.draledex.lib.ui.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.studilib.R;

/**
 * The learner's evaluations. The drawer has no entry for it, as the planning leaves its
 * evaluations out; no request fetches them, so it tells that there is none.
 */
public class EvaluationListFragment extends MyAbstractFragment {

    public static EvaluationListFragment newInstance() {
        return new EvaluationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.simple_lone_text_view, container, false);
        view.setText(R.string.evaluation_none);
        return view;
    }

    @Override
    public void getAllViews(View rootView) {
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }

    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }
}
