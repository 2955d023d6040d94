/*
 * Base fragment that attaches each instance to a FragmentInheritanceHelper and a
 * MonthlyFormComponent. onCreate picks an application context, creates the helper and registers
 * this fragment so that the helper's connection callbacks reach the subclass's isConnected or
 * notConnected, then builds, initialises and starts the monthly form component. Later lifecycle
 * calls forward to the component, onResume sends the page name through the helper, and onDestroy
 * releases the component.
 */
package com.draledex.lib.abstracts;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draledex.lib.ui.monthlyForm.MonthlyFormComponent;
import com.draledex.lib.ui.monthlyForm.MonthlyFormFragmentComponent;

public abstract class MyAbstractFragment extends Fragment implements FragmentInheritanceHelper.OnUserConnectionListener {
    /**
     * Application context taken from the host activity in onCreate, or from onAttach when still
     * unset; onAttach runs first, so onCreate usually overwrites it with the same application
     * context.
     */
    public Context mContext;
    protected FragmentInheritanceHelper mFragmentInheritanceHelper;
    private MonthlyFormComponent mMonthlyFormComponent = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
            mContext = getActivity().getApplicationContext();
        }

        mFragmentInheritanceHelper = new FragmentInheritanceHelper();
        // The helper is given the context and saved state before this fragment registers as its
        // listener.
        mFragmentInheritanceHelper.onCreate(mContext, savedInstanceState);
        mFragmentInheritanceHelper.registerListener(this);
        setHasOptionsMenu(true);

        // requireContext throws if the fragment is not attached; in onCreate it always is.
        mMonthlyFormComponent = new MonthlyFormFragmentComponent(requireContext(), getParentFragmentManager());
        mMonthlyFormComponent.initialize();
        mMonthlyFormComponent.startAsync();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The host activity is cast to AppCompatActivity, so this fragment only works inside one;
        // getTitle is called at this point.
        mFragmentInheritanceHelper.onActivityCreated(getTitle(), savedInstanceState, ((AppCompatActivity) getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        mMonthlyFormComponent.onResume();
        // The subclass's page name and the current activity go to the helper on every resume.
        mFragmentInheritanceHelper.sendScreenViewAnalytics(getPageNameForAnalytics(), getActivity());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }
    }

    @Override
    public void onPause() {
        // The component is paused before the fragment's own pause, and destroyed then cleared
        // before super.onDestroy.
        mMonthlyFormComponent.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy(){
        mMonthlyFormComponent.onDestroy();
        mMonthlyFormComponent = null;
        super.onDestroy();
    }

    //----------------
    // Callback methods
    //----------------

    protected boolean isSomeoneConnected() {
        return mFragmentInheritanceHelper.isUserConnected();
    }

    @Override
    public void onUserConnected() {
        // Helper callbacks are routed to the subclass's abstract handlers.
        isConnected();
    }

    @Override
    public void onUserNotConnected() {
        notConnected();
    }

    // -----------------
    // Abstract methods
    // ----------------

    protected abstract String getTitle();

    protected abstract String getPageNameForAnalytics();

    protected abstract void isConnected();

    protected abstract void notConnected();

    public abstract void getAllViews(View rootView);

}
