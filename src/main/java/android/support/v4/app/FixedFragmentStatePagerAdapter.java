package android.support.v4.app;

/**
 * The pager adapter of the deal pages and of each deal's image gallery, which is nested in a deal
 * page's child fragment manager.
 */
public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
