// Stand-in for Fragmentation (me.yokeyword:fragmentation), not served here: loads and switches
// SupportFragments through the activity's AndroidX FragmentManager. Fragments are tagged with
// their class name; every transaction carries onCreateFragmentAnimator()'s animations and is
// committed with commitAllowingStateLoss. No back stack is kept.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {
    private FragmentAnimator fragmentAnimator;

    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator(0, 0, 0, 0);
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        FragmentTransaction ft = beginTransaction(getSupportFragmentManager());
        ft.add(containerId, toFragment, toFragment.getClass().getName());
        ft.commitAllowingStateLoss();
    }

    // Adds every fragment to the container, showing the one at showPosition and hiding the rest.
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... fragments) {
        FragmentTransaction ft = beginTransaction(getSupportFragmentManager());
        for (int i = 0; i < fragments.length; i++) {
            SupportFragment fragment = fragments[i];
            if (fragment == null) {
                continue;
            }
            ft.add(containerId, fragment, fragment.getClass().getName());
            if (i != showPosition) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
    }

    // Shows the fragment and hides every other fragment in its container.
    public void showHideFragment(SupportFragment showFragment) {
        if (showFragment == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = beginTransaction(fm);
        ft.show(showFragment);
        int containerId = showFragment.getId();
        if (containerId != 0) {
            for (Fragment fragment : fm.getFragments()) {
                if (fragment != showFragment && fragment.getId() == containerId && !fragment.isHidden()) {
                    ft.hide(fragment);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
        return fragmentClass.isInstance(fragment) ? fragmentClass.cast(fragment) : null;
    }

    FragmentTransaction beginTransaction(FragmentManager fm) {
        if (fragmentAnimator == null) {
            fragmentAnimator = onCreateFragmentAnimator();
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (fragmentAnimator != null) {
            ft.setCustomAnimations(fragmentAnimator.getEnter(), fragmentAnimator.getExit(),
                    fragmentAnimator.getPopEnter(), fragmentAnimator.getPopExit());
        }
        return ft;
    }
}
