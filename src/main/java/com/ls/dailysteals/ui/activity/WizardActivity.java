/*
 * Runs a multi-step form: a subclass builds the model in createModel, the activity listens to it,
 * and a pager shows one fragment per page of the model's current sequence, with a step strip and
 * prev/next buttons. The adapter's page count stops at a cut-off page, which is the first required
 * page not yet completed, so the user cannot move past it. The cut-off, strip and buttons are
 * rebuilt whenever the page tree or a required page's data changes. Model state is saved under the
 * "model" key and reloaded in initViews before the first refresh.
 */
package com.ls.dailysteals.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.juliansuarez.libwizardpager.wizard.model.AbstractWizardModel;
import co.juliansuarez.libwizardpager.wizard.model.ModelCallbacks;
import co.juliansuarez.libwizardpager.wizard.model.Page;
import co.juliansuarez.libwizardpager.wizard.ui.PageFragmentCallbacks;
import co.juliansuarez.libwizardpager.wizard.ui.StepPagerStrip;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.manager.wizard.WizardCallbacks;
import com.ls.dailysteals.ui.fragment.BaseFragment;
import com.ls.dailysteals.ui.fragment.WizardFragment;
import com.ls.dailysteals.ui.view.BlockablePager;
import com.ls.dailysteals.ui.view.BlockableStepPagerStrip;
import com.ls.dailysteals.util.Utils;

import java.util.List;

public abstract class WizardActivity extends BaseFragmentActivity implements
		PageFragmentCallbacks, WizardCallbacks, ModelCallbacks {

	protected BlockablePager pager;
	protected BlockableStepPagerStrip pagerStrip;
	protected Button nextButton;
	protected Button prevButton;
	protected View buttonBar;
	private WizardAdapter pagerAdapter;
	private List<Page> pages;
	protected AbstractWizardModel wizard;
	private boolean isEditingAfterReview;
	private boolean consumePageSelectedEvent;
	

	@Override
	protected int getContentView() {
		return R.layout.activity_wizard;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The model and page list are built before super.onCreate, so they are ready if fragments
		// restored during it call back into the activity.
		wizard = createModel();
		wizard.registerListener(this);
		pages = wizard.getCurrentPageSequence();

		super.onCreate(savedInstanceState);
		
		initViews(savedInstanceState);
	}
	
	


	@Override
	protected Class<? extends BaseFragment> getMainFragment() {
		return null;
	}
	
	private void initViews(Bundle savedInstanceState) {
		findViews();

		pagerAdapter = new WizardAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pagerStrip.setOnPageSelectedListener(new StepPagerStrip.OnPageSelectedListener() {
			@Override
			public void onPageStripSelected(int position) {
				// Strip taps are clamped to the last reachable page; with the cut-off at 2 (count
				// 3), tapping step 5 goes to page 2.
				position = Math.min(pagerAdapter.getCount() - 1, position);
				if (pager.getCurrentItem() != position) {
					pager.setCurrentItem(position);
				}
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Utils.hideKeyboard(WizardActivity.this);
				Page page = pages.get(position);
				pagerStrip.setCurrentPage(position, page.getTitle());
				
				// Set by onEditPageAfterReview, so the page change it causes keeps
				// isEditingAfterReview set; the strip is still updated above.
				if (consumePageSelectedEvent) {
					consumePageSelectedEvent = false;
					return;
				}

				// Any other page change (swipe, prev, strip tap) ends review-editing mode.
				isEditingAfterReview = false;
				updateBottomBar();
			}
		});

		nextButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Page page = pages.get(pager.getCurrentItem());
						
						if (isFinish()) {
							onFinish(page);                       }
						else {
							// Subclasses return true when they handle the move themselves; then
							// the pager is not advanced.
							boolean handled = dispatchMoveToNext(page);
							
							if(!handled){
								
								if (isEditingAfterReview) {
									// While editing after review, Next jumps to the last reachable
									// page instead of the next one.
									pager.setCurrentItem(pagerAdapter.getCount() - 1);
								} else {
									pager.setCurrentItem(pager.getCurrentItem() + 1);
								}
							}
						}
						
						
					}
				});

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// On page 0 the button is invisible, so it is only pressed where a previous page
				// exists.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				
			}
		});
		
		prevButton.setTextColor(getResources().getColor(R.color.orange));

		// Saved answers are loaded before onPageTreeChanged, so the sequence and cut-off reflect
		// them.
		if (savedInstanceState != null) {
			wizard.load(savedInstanceState.getBundle("model"));
		}
		
		// First build of the page list, cut-off, strip count and bottom bar.
		onPageTreeChanged();

	}

	/**
	 * Hook for the Next button; the default false lets the activity advance the pager.
	 */
	protected boolean dispatchMoveToNext(Page page){
		return false;
	}
	private void findViews() {
		pager = (BlockablePager) findViewById(R.id.pager);
        pagerStrip = (BlockableStepPagerStrip) findViewById(R.id.strip);
        nextButton = (Button) findViewById(R.id.next_button);
        prevButton = (Button) findViewById(R.id.prev_button);
        buttonBar =  findViewById(R.id.buttonBar);
	}
	
	

	protected abstract AbstractWizardModel createModel();

	/**
	 * Called by Next on the last page of the sequence; the default does nothing.
	 */
	protected void onFinish(Page page) {

	}
	
	
	@Override
	public void onPageTreeChanged() {
		// The sequence is reread because the tree change may have added or removed pages; the
		// cut-off is recalculated before notifyDataSetChanged so getCount already uses it.
		pages = wizard.getCurrentPageSequence();

		recalculateCutOffPage();
		
		Page page = pages.get(pager.getCurrentItem());
		pagerStrip.setPageCount(pages.size());
		pagerStrip.setCurrentPage(pager.getCurrentItem(), page.getTitle());
		
		pagerAdapter.notifyDataSetChanged();                                    
		updateBottomBar();
	}

	@Override
	public void onTreeDataChanged(Page page) {
		// Reruns the cut-off check for required pages, then refreshes the adapter in every case.
		onPageDataChanged(page);
		pagerAdapter.notifyDataSetChanged();
		
	}

	@Override
	public Page findByKey(String key) {
		return wizard.findByKey(key);
	}

	/**
	 * Hides Prev on the first page, hands the last page to updateFinish and the others to
	 * updateNext, then calls the onCurrentPageSelected hook.
	 */
	private void updateBottomBar() {
		int position = pager.getCurrentItem();

		prevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);

		if (isFinish()) {
			updateFinish(pages.get(position));
			} else {
			updateNext(position);
		}
		onCurrentPageSelected(pages.get(position));
	}
	
	

	private boolean isFinish() {
		// True on the last page of the whole sequence, not the last reachable one.
		return pager.getCurrentItem() == pages.size() - 1;
	}

	protected void updateFinish(Page page) {

	}

	protected void onCurrentPageSelected(Page page) {
		
	}
	
	private void updateNext(int position) {
		boolean enabled = true;
		// Next is disabled on the cut-off page, because the page after it is beyond the adapter's
		// count.
		if (position == pagerAdapter.getCutOffPage()) {
			enabled = false;
		}
		
		
		// Label reads "review" while editing after review, since Next then returns to the end.
		nextButton.setText(isEditingAfterReview ? R.string.review : R.string.next);
		nextButton.setBackgroundResource(R.drawable.selectable_item_background);
		nextButton.setEnabled(enabled);
		nextButton.setTextColor(enabled ? getResources().getColor(R.color.orange) : getResources().getColor(R.color.dark_grey));
	}
	
	@Override
	protected void onDestroy() {
		wizard.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("model", wizard.save());
	}

	@Override
	public AbstractWizardModel onGetModel() {
		return wizard;
	}

	@Override
	public void onEditPageAfterReview(String key) {
		// Searches from the end; an unknown key changes nothing.
		for (int i = pages.size() - 1; i >= 0; i--) {
			if (pages.get(i).getKey().equals(key)) {
				consumePageSelectedEvent = true;
				isEditingAfterReview = true; 
				// Flags are set before setCurrentItem so onPageSelected sees them.
				pager.setCurrentItem(i);
				updateBottomBar();
				break;
			}
		}
	}

	@Override
	public void onPageDataChanged(Page page) {
		// Only required pages can move the cut-off; the adapter is refreshed only when it actually
		// moved.
		if (page.isRequired()) {
			if (recalculateCutOffPage()) {
				pagerAdapter.notifyDataSetChanged();
			}
			updateBottomBar();
		}
	}

	@Override
	public Page onGetPage(String key) {
		return wizard.findByKey(key);
	}

	/**
	 * Returns whether the cut-off changed. With four pages where page 1 is required and
	 * incomplete, the cut-off is 1 and the pager shows two pages; with none incomplete it is the
	 * last index. An empty sequence leaves it at -1.
	 */
	private boolean recalculateCutOffPage() {
		
		int cutOffPage = -1;
		int size = pages.size();
		
		for(int i = 0; i < size ; i++){
			Page page = pages.get(i);
			
			if(page.isRequired() && !page.isCompleted()){
				cutOffPage = i;
				break;
			}
		}

		if (cutOffPage == -1) {
			cutOffPage = pages.size() - 1;
			}
		
		boolean isChanged = false;
		if (pagerAdapter.getCutOffPage() != cutOffPage) {
			pagerAdapter.setCutOffPage(cutOffPage);
			isChanged = true;
		}
		
		return isChanged;
	}


	/**
	 * Builds each page's fragment through Page.createFragment and limits the count to the cut-off.
	 */
	class WizardAdapter extends FragmentStatePagerAdapter {
		private int cutOffPage = -1;
		private BaseFragment primaryItem;

		public WizardAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return pages.get(i).createFragment();
		}

		@Override
		public int getItemPosition(Object object) {
			// fragments whose page left the sequence are dropped;
			// only the primary item keeps its position
			if (object instanceof WizardFragment) {
				Page page = ((WizardFragment) object).getData();
				if (!pages.contains(page)) {
					return POSITION_NONE;
				}
			}
			// POSITION_NONE makes the pager destroy that fragment and request a new one from
			// getItem.
			return object == primaryItem ? POSITION_UNCHANGED : POSITION_NONE;

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// Records the fragment on screen so getItemPosition can keep it.
			primaryItem = (BaseFragment) object;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (cutOffPage >= 0) {
				// Cut-off plus one, capped at the sequence size; with the cut-off at 2 and five
				// pages, 3 pages are shown. A cut-off of -1 shows every page.
				count = Math.min(cutOffPage + 1, pages.size());
			} else if(pages != null){
				count = pages.size();
			}
			return count;
		}

		public int getCutOffPage() {
			return cutOffPage;
		}

		public void setCutOffPage(int cutOffPage) {
			this.cutOffPage = cutOffPage;
		}
	}
	
	
}
