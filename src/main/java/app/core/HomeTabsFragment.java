/*
 * Shows a ViewPager of app-list tabs for a category passed in through newInstance. The category
 * and page id are read back in onCreate and used in onViewCreated to build the TabsAdapter and
 * pick the first page. When the default locale's language is Urdu, tab order is mirrored:
 * getPageTitle and getItem reverse positions, selectTab mirrors its index, and onGlobalLayout
 * jumps once to the last position. Download progress reported to this fragment is passed on to
 * every tab that supplies its own listener.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zenreren.playstore.R;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.view.home.ApplicationListFragment;
import com.zenreren.playstore.view.home.NewApplicationListFragment;
import com.zenreren.playstore.view.home.RecommendedApplicationListFragment;
import com.zenreren.playstore.view.home.TopFreeApplicationListFragment;
import com.zenreren.playstore.view.home.TopPaidApplicationListFragment;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Displays selected application tabs based on user selected category.
 * 
 */
public final class HomeTabsFragment extends Fragment
	implements ViewTreeObserver.OnGlobalLayoutListener, DownloadService.DownloadListener
{
    private ViewPagerTabStrip tabStrip;
    private ViewPager viewPager = null;
    private String category = null;
    private String pageId = null;
    private TabsAdapter adapter = null;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = this;
    public DownloadService.DownloadListener downloadListener = this;

    /**
     * Tabs Creating Factory Method
     * 
     * @param category
     * @param pageId
     * @return HomeTabsFragment
     */
    public static HomeTabsFragment newInstance(String category, String pageId)
    {
	// Arguments go in a Bundle rather than fields so the framework can restore them when it
	// recreates the fragment.
	HomeTabsFragment fragment = new HomeTabsFragment();
	Bundle args = new Bundle();
	args.putString("category", category);
	args.putString("pageId", pageId);
	fragment.setArguments(args);
	return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	Bundle args = getArguments();
	category = args.getString("category");
	pageId = args.getString("pageId");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
    {
        AppUtils.applySavedLanguage(getActivity().getApplicationContext());
        return inflater.inflate(R.layout.fragment_pagerstrip, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
	AppUtils.applySavedLanguage(getActivity().getApplicationContext());
	viewPager = (ViewPager) view.findViewById(R.id.viewPager);
	// category must be non-null here, since TabsAdapter calls equals on it.
	adapter = new TabsAdapter(getChildFragmentManager(), category);
	viewPager.setAdapter(adapter);
	tabStrip = (ViewPagerTabStrip) view.findViewById(R.id.tabStrip);
	tabStrip.setViewPager(viewPager);
        AppUtils.setLtrLayout(tabStrip);
	int index = 0;
	// Only an optionally signed decimal string is parsed: "2" selects page 2, while null or "abc"
	// keep page 0. Digits beyond int range make parseInt throw NumberFormatException.
	if (pageId != null && pageId.matches("^-?\\d+$"))
	{
	    index = Integer.parseInt(pageId);
	}
	if (index < adapter.tabFragments.size())
	{
	    viewPager.setCurrentItem(index);
	}
	// onGlobalLayout removes this listener after its first call, so the Urdu jump runs only after
	// the first layout.
	viewPager.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
	super.onSaveInstanceState(outState);
	if (viewPager != null) 
	{
	    // The saved page is restored in onActivityCreated, which runs after onViewCreated and so
	    // overrides the page picked from pageId.
	    outState.putInt("selectedItem", viewPager.getCurrentItem());
	}
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
	super.onActivityCreated(savedInstanceState);
	if (savedInstanceState != null)
	{
	    viewPager.setCurrentItem(savedInstanceState.getInt("selectedItem"));
	}
    }

    @Override
    public final void onStart()
    {
	super.onStart();
    }
    
    /**
     * Select specified tab
     * @param pageIndex
     *            Index of tab to select
     */
    public final void selectTab(int pageIndex)
    {
	int index = pageIndex;
	String language =
		Locale.getDefault().getLanguage();
	// For Urdu the mirrored position is used, because getPageTitle mirrors the order and the last
	// position holds the first title. With 4 tabs, pageIndex 1 selects position 2.
	if (language.equals("ur"))
	{
	    index = adapter.tabFragments.size() - 1 - pageIndex;
	}
	// viewPager is null before onViewCreated; indexes out of range after mirroring are ignored.
	if (viewPager != null && index >= 0
		&& adapter.tabFragments.size() > index)
	{
	    viewPager.setCurrentItem(index);
	}
    }
    
    public final void refreshNearbyTabs()
    {
	int currentIndex = viewPager.getCurrentItem();
	int totalItems = adapter.tabFragments.size();
	// Needs onViewCreated to have run, since viewPager and adapter are read unchecked. The range
	// is the current page and its neighbours, clamped to the ends: with 4 tabs and current page 3
	// it covers 2 to 3, with current page 0 it covers 0 to 1.
	int beginIndex = currentIndex > 0 ? currentIndex - 1 : 0;
	int endIndex =  currentIndex == totalItems -1 ?
			currentIndex : currentIndex + 1;
	for (int index = beginIndex; index <= endIndex; ++index)
	{
	    // The lookup goes through the page title, so in Urdu it reaches the same fragment the
	    // pager shows at that position. Only list tabs show loading.
	    Fragment tab = adapter.tabFragments
		    .get(String.valueOf(adapter.getPageTitle(index)));
	    if (tab instanceof ApplicationListFragment)
	    {
		((ApplicationListFragment) tab).showLoading();
	    }
	}
    }

    public final class TabsAdapter extends PagerView.BasePagerAdapter
    {
	/**
	 * The insertion order of this LinkedHashMap is the tab order, keyed by localized title; a
	 * repeated title would replace the earlier fragment and keep its position.
	 */
	Map<String, Fragment> tabFragments = 
		new LinkedHashMap<String, Fragment>();	
	
	private HomeTabsFragment homeFragment = HomeTabsFragment.this;

	public TabsAdapter(FragmentManager supportFragmentManager,
		String category)
	{
	    super(supportFragmentManager);
	    // Category "50000" gets For You and Discover tabs in place of the Popular list; every
	    // category then gets Top Free and New.
	    if (category.equals("50000"))
	    {
		tabFragments.put(
			getActivity().getString(R.string.tab_foryou),
			ForYouFragment.newInstance());
		tabFragments.put(
			getActivity().getString(R.string.tab_discover),
			new CategoriesFragment());
	    }
	    else
	    {
		tabFragments.put(
			getActivity().getString(R.string.tab_popular),
			RecommendedApplicationListFragment.newInstance(category));
	    }
	    tabFragments.put(
		    getActivity().getString(R.string.tab_top_free),
		    TopFreeApplicationListFragment.newInstance(category));
	    tabFragments.put(
		    getActivity().getString(R.string.tab_new),
		    NewApplicationListFragment.newInstance(category));
	    
	    Bundle bundle = getActivity().getApplicationContext().getContentResolver().call(
			ProviderContract.ProviderUris.configurationUri, "isPaidTabVisible", null, null);
	    
	    // Top Paid is added last, and only when the provider call returns a bundle with isVisible
	    // true; a null bundle hides it.
	    if (bundle != null && bundle.getBoolean("isVisible")) 
	    {
		tabFragments.put(
			getActivity().getString(R.string.tab_top_paid),
			TopPaidApplicationListFragment.newInstance(category));
	    }
	    
	}

	@Override
	public final int getCount()
	{
	    return tabFragments.size();
	}
	
	@Override
	public final CharSequence getPageTitle(int pageItem)
	{
	    Set<String> titles = tabFragments.keySet();
	    int position = pageItem;
	    String language =
		    Locale.getDefault().getLanguage();
	    if (language.equals("ur"))
	    {
		// Mirrors the position: with 4 titles, position 0 returns the fourth title and position 3
		// the first.
		position = tabFragments.size() - position - 1;
	    }
	    return titles.toArray(
		    new String[titles.size()])[position];
	}

	@Override
	public final Fragment getItem(int position)
	{
	    // Looking up by title makes the fragment follow the same mirroring as its title.
	    return tabFragments.get(String.valueOf(getPageTitle(position)));
	}
    }
    
    @Override
    public final void onGlobalLayout()
    {
	String language =
		Locale.getDefault().getLanguage();
	if (language.equals("ur"))
	{
	    // In Urdu the last position holds the first title, so the pager starts there; false skips
	    // the scroll animation.
	    viewPager.setCurrentItem(adapter.tabFragments.size() - 1, false);
	}
	viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
    
    @Override
    public final void onDownloadProgress(ApplicationIdentity app,
	    		int downloadStatus, float downloadSpeed, long downloadProgress)
    {
	ViewUtils.trace();
	// Progress can arrive before onViewCreated builds the adapter; such updates are dropped.
	if (adapter == null || adapter.tabFragments == null)
	{
	   return;
	}
        for (Map.Entry<String, Fragment> tabFragment :
    	    adapter.tabFragments.entrySet())
        {
            if (tabFragment.getValue() instanceof DownloadListenerProvider)
            {
                ViewUtils.trace();
                DownloadService.DownloadListener listener =
                	((DownloadListenerProvider) tabFragment.getValue())
                	.getDownloadListener();
                // Tabs that implement DownloadListenerProvider but return no listener are skipped.
                if (listener != null)
                {
                    listener.onDownloadProgress(app, downloadStatus,
                	    downloadSpeed, downloadProgress);
                }
                else
                {
                    ViewUtils.trace();
                }
            }
        }
    }
}
