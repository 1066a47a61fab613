// Stand-in for Fragmentation (me.yokeyword:fragmentation), not served here: an AndroidX Fragment
// that tracks its "support visibility" (resumed, not hidden and user-visible) and can replace
// itself in its container (startWithPop).
package me.yokeyword.fragmentation;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportFragment extends Fragment {
    public FragmentActivity _mActivity;

    private boolean supportResumed;
    private boolean supportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        supportResumed = true;
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        supportResumed = false;
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    // Puts toFragment in this fragment's container and removes this one.
    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = _mActivity instanceof SupportActivity
                ? ((SupportActivity) _mActivity).beginTransaction(fm)
                : fm.beginTransaction();
        // Nothing goes on the back stack here, unlike Fragmentation, whose startWithPop adds the
        // new fragment to it.
        ft.add(getId(), toFragment, toFragment.getClass().getName());
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    private void updateSupportVisible() {
        // Only this fragment's own state counts; Fragmentation also counts a fragment as invisible
        // while its parent is.
        boolean visible = supportResumed && !isHidden() && getUserVisibleHint();
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
    }
}
