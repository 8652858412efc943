/*
 * Shows one deal's details: it requests the deal from the service, reads the stored record for
 * this id back through a cursor loader, deserializes it and fills in prices, text, an image pager,
 * feature rows, an option spinner and the buy button. A countdown is driven by the hosting
 * activity's timer, which calls onTimeChanged; the remaining time comes from a stored millisecond
 * value minus the time elapsed since its timestamp. Buying either goes straight to the cart or
 * first asks for an option in a dialog whose choice returns through onButtonClicked, then opens
 * the shopping cart. The spinner selection is saved across recreation and reapplied once options
 * are bound after a load.
 */
package com.ls.dailysteals.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ls.dailysteals.R;
import com.ls.dailysteals.core.app.DSApplication;
import com.ls.dailysteals.core.provider.DSProvider;
import com.ls.dailysteals.core.provider.DSProviderData;
import com.ls.dailysteals.core.rest.resource.ResourceParser;
import com.ls.dailysteals.core.rest.resource.deal.DealCollection;
import com.ls.dailysteals.core.rest.resource.deal.DealDetailsV1;
import com.ls.dailysteals.core.rest.resource.deal.DealType;
import com.ls.dailysteals.core.rest.resource.element.Feature;
import com.ls.dailysteals.core.rest.resource.element.Image;
import com.ls.dailysteals.core.rest.resource.element.Included;
import com.ls.dailysteals.core.rest.resource.element.Option;
import com.ls.dailysteals.core.rest.resource.element.TimerElement;
import com.ls.dailysteals.ui.activity.ShoppingCartActivity;
import com.ls.dailysteals.ui.adapter.OptionsAdapter;
import com.ls.dailysteals.ui.view.spinner.HintBaseSpinner;
import com.ls.dailysteals.util.BulletListBuilder;
import com.ls.dailysteals.util.DoubleClickFilter;
import com.ls.dailysteals.util.Logger;
import com.ls.dailysteals.util.Timer;
import com.ls.dailysteals.util.UiEngine;
import com.ls.dailysteals.util.Utils;
import com.ls.dailysteals.util.ga.GAUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DealDetailsFragment extends DetailsFragment implements ImagePagerFragment.ScaleUpAnimator, Timer.Observer {
	private static final String TAG = DealDetailsFragment.class.getName();
	/**
	 * Bundle key under which the option list is handed to the options dialog as a serialized
	 * ArrayList.
	 */
	private static final String OPTIONS_LIST = "options.list";
	protected DealDetailsV1 details;
	/**
	 * Spinner position restored from saved state; -1 means nothing to restore, and initOptions
	 * applies it when options are bound.
	 */
	private int optionPosition;
	protected DealType dealType;
	/**
	 * Remaining milliseconds plus the timestamp they were read at, both taken from the cursor in
	 * initTimer; read by onTimeChanged and addToCart.
	 */
	protected Timer.Time time;
	/**
	 * Display format for the countdown; it stays null for Ice_Monkey and Undefined deals, so
	 * onTimeChanged never writes the label for them.
	 */
	protected Timer.Time.Type timerType;

	public DealDetailsFragment() {
	}

	/**
	 * The id and position are stored as arguments and read back by DetailsFragment.readArgs.
	 */
	public static DealDetailsFragment newInstance(String id, int position) {
		Bundle args = new Bundle();
		args.putString("id", id);
		args.putInt("position", position);
		DealDetailsFragment fragment = new DealDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The data container stays hidden until initView shows it once a deal has been parsed.
        View view = inflater.inflate(R.layout.fragment_deal_details, container, false);
        // Make data container invisible
        view.findViewById(R.id.container).setVisibility(View.INVISIBLE);
        return view;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The deal type comes from the hosting activity's intent, not from the fragment arguments;
		// valueOf throws IllegalArgumentException for a name that is not a DealType constant.
		String typeName = getActivity().getIntent().getStringExtra("type");

		if (!TextUtils.isEmpty(typeName)) {
			dealType = DealType.valueOf(typeName);
		}
		// -1 marks "no saved selection" for initOptions.
		optionPosition = -1;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveOptionState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// The restored position is not applied here; initOptions uses it after the loader delivers
		// data.
		restoreOptionState(savedInstanceState);
	}

	@Override
	public void onTimeChanged(long uptimeMillis) {
		// Ticks arriving before a deal is parsed, or for deal types without a format, change
		// nothing.
		if ((details != null) && (timerType != null)) {
			TextView tvTimer = (TextView) findViewById(R.id.timer);
			if (tvTimer != null) {
				// Remaining time is the stored value minus the time elapsed since the timestamp:
				// millis 60000, timestamp 1000 and a tick at 11000 give 60000 - 10000 = 50000 ms.
				// At or below zero it is clamped to 0 and the timer panel is swapped for the
				// sold-out marker.
				long timeTick = time.millis - (uptimeMillis - time.timestamp);
				if (timeTick <= 0 ) {
					timeTick = 0;
					getView().findViewById(R.id.timerPanel).setVisibility(View.GONE);
					getView().findViewById(R.id.sold_out).setVisibility(View.VISIBLE);
				}
				CharSequence value = Timer.Time.valueOf(getBaseActivity(), timeTick, timerType);
				tvTimer.setText(value);
			}
		}
	}

	private void saveOptionState(Bundle outState) {
		// Needs the view to exist, since the position is read straight from the spinner.
		outState.putInt("position.option.spinner", ((HintBaseSpinner)(getView().findViewById(R.id.spinner))).getSelectedItemPosition());
	}

	private void restoreOptionState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			optionPosition = savedInstanceState.getInt("position.option.spinner", -1);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registering with the activity's timer is what makes onTimeChanged tick; onDetach removes
		// the registration again.
		if (activity instanceof Timer.Observable) {
			((Timer.Observable)activity).registerObserver(this);
		}
	}

	@Override
	public void onDetach() {
		if (getBaseActivity() instanceof Timer.Observable) {
			((Timer.Observable)getActivity()).unregisterObserver(this);
		}
		super.onDetach();
	}

	@Override
	protected void initViews(View view, Bundle savedInstanceState) {
		// Tabs are set up every time the view is created; content is filled here only when a deal
		// was already parsed before this view existed, otherwise the loader callback calls
		// initView.
		initTabhost();

		if (details != null) {
			initView();
		}
	}

	protected void initView() {
		// Make data container visible again
		findViewById(R.id.container).setVisibility(View.VISIBLE);
		setListPrice();
		setPrice(R.id.tvListPrice, details.getRetailPrice());
		TextView tvRetailPrice = (TextView) findViewById(R.id.tvListPrice);
		// Strike-through marks the retail price as the old price next to the deal price.
		tvRetailPrice.setPaintFlags(tvRetailPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		setPrice(R.id.tvYourSave, details.getDiscount().getValue());
		// The deal price is the only one drawn in green.
		setPrice(R.id.tvYourPrice, details.getPrice()).setTextColor(Color.parseColor("#72BB44"));
		setText(R.id.tvDiscount, details.getDiscount().getPercentage() + "%");
		setText(R.id.tvDesc, details.getTitle().getText());
		setText(R.id.tvOverview, details.getDescription());
		initGalleryViewPager();
		initFeatures();
		initOptions();
		initGetItNow();
		// Sold-out state is set from the parsed deal last, after the other sections are filled.
		initSoldOut();
	}

	private void initSoldOut() {
		boolean isSoldOut = details.isSoldout();
		getView().findViewById(R.id.sold_out).setVisibility(isSoldOut ? View.VISIBLE : View.GONE);
	}

	private void setListPrice() {
		TextView tvListPrice = setPrice(R.id.tvListPrice, details.getRetailPrice());
		tvListPrice.setPaintFlags(tvListPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private TextView setPrice(int id, float price) {
		// Prices are floored to whole dollars, so 19.99 shows as "$19".
		return setText(id, "$" + (int) Math.floor(price));
	}

	private void initGalleryViewPager() {
		ViewPager imagePager = (ViewPager) getView().findViewById(R.id.pager);
		String[] urls = getImageUrls();
		// With no images, one empty URL keeps the pager at one page and the indicator at one dot.
		if (urls.length == 0) {
		   urls = new String[] { "" };
		}
		ImageGalleryAdapter adapter = new ImageGalleryAdapter(getChildFragmentManager(), urls);
		imagePager.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator)getView().findViewById(R.id.indicator);
		indicator.setViewPager(imagePager);
		indicator.setRadius(8.0F);
		indicator.setStrokeColor(0xFFCCCCCC);
		indicator.setStrokeWidth(1.0F);
		indicator.setFillColor(DSApplication.getAppResources().getColor(R.color.orange));
		indicator.setPageColor(0xFFCCCCCC);
		indicator.setSnap(true);
		// Keep the scroll view from stealing horizontal swipes on the pager
		imagePager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scroll);
				// Returning false lets the pager still handle the swipe itself.
				scrollView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	private void initTabhost() {
		TabHost tabHost = (TabHost) getView().findViewById(android.R.id.tabhost);
		tabHost.setFocusable(false);
		tabHost.setup();
		// Each tab gets an upper-cased label view, a tag from the same string resource and a
		// layout view as its content.
		View overviewIndicator = Utils.inflateIndicator(getView().getContext(), tabHost, getText(R.string.overview).toString().toUpperCase());
		TabHost.TabSpec overviewSpec = tabHost.newTabSpec(getView().getContext().getString(R.string.overview));
		overviewSpec.setIndicator(overviewIndicator);
		overviewSpec.setContent(R.id.overview);
		View featuresIndicator = Utils.inflateIndicator(getView().getContext(), tabHost, getText(R.string.features).toString().toUpperCase());
		TabHost.TabSpec featuresSpec = tabHost.newTabSpec(getView().getContext().getString(R.string.features));
		featuresSpec.setIndicator(featuresIndicator);
		featuresSpec.setContent(R.id.features);
		tabHost.addTab(overviewSpec);
		tabHost.addTab(featuresSpec);
	}

	private void initFeatures() {
		((ViewGroup) getView().findViewById(R.id.features)).removeAllViews();
		String condition = details.getCondition();
		if (hasFeature(condition)) {
			addFeature(getString(R.string.condition), condition);
		}
		String packaging = details.getPackaging();
		if (hasFeature(packaging)) {
			addFeature(getString(R.string.packaging), packaging);
		}
		String warranty = details.getWarranty();
		if (hasFeature(warranty)) {

			addFeature(getString(R.string.warranty), warranty);
		}
		String brand = details.getBrand();
		if (hasFeature(brand)) {
			addFeature(getString(R.string.brand), brand);
		}
		String model = details.getModel();
		if (hasFeature(model)) {
			addFeature(getString(R.string.model), model);
		}
		// The bulleted features text only gets a row when it has non-blank content.
		String features = getFeatures().toString();
		if (hasFeature(features)) {
			addFeature(getString(R.string.features).toUpperCase(), getFeatures().toString());
		}
		String whatYouGet = getWhatYouGet().toString();
		if (hasFeature(whatYouGet)) {
			addFeature(getString(R.string.what_you_get), whatYouGet);
		}
	}

	private void addFeature(String header, String body) {
		LayoutInflater inflater = getActivity().getLayoutInflater();

		ViewGroup container = (ViewGroup)getView().findViewById(R.id.features);

		View view = inflater.inflate(R.layout.list_item_features, null);
		container.addView(view);
		TextView tvHeader = (TextView) view.findViewById(R.id.header);
		TextView tvBody = (TextView) view.findViewById(R.id.body);
		tvHeader.setText(header);
		tvBody.setText(body);
	}

	private boolean hasFeature(String feature) {
		// A lone "-" counts as empty, the same placeholder that setText writes for empty text.
		return feature != null && TextUtils.getTrimmedLength(feature) > 0 && !TextUtils.equals("-", feature);
	}
	protected void initOptions() {
		HintBaseSpinner spinner = (HintBaseSpinner) getView().findViewById(R.id.spinner);
		// The spinner is shown only when the deal has options and is not sold out.
		if (hasOptions() && !details.isSoldout()) {
			List<Option> options = details.getOptions();
			spinner.setVisibility(View.VISIBLE);
			spinner.setAdapter(new OptionsAdapter(getActivity(), options));
			spinner.setHint(getString(R.string.select_option));
			// The saved position indexes the same option list, so it is valid only while that list
			// keeps its order.
			if (optionPosition != -1) {
				spinner.setSelection(optionPosition);
			}
		} else {
			spinner.setVisibility(View.GONE);
		}
	}

	private boolean hasOptions() {
		List<Option> options = details.getOptions();
		return !options.isEmpty();
	}

	protected void initGetItNow() {
		final View rootContainer = getView();
		if (!details.isSoldout()) {
			Button btnGetItNow = (Button) rootContainer.findViewById(R.id.btnGetItNow);
			btnGetItNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HintBaseSpinner spinner = (HintBaseSpinner) rootContainer.findViewById(R.id.spinner);
					// Three cases: no options adds to the cart with no option; a real selection
					// looks the option up by the adapter's item id; a still-visible hint opens the
					// options dialog, whose choice comes back through onButtonClicked.
					if (!hasOptions()) {
						addToCart(null);
					} else if (!spinner.isHintVisible()) {
						// The adapter's item id is turned into text and matched against each
						// Option's id in getOption.
						String optionId = String.valueOf(spinner.getSelectedItemId());
						addToCart(getOption(optionId));
					} else {
						showOptions();
					}// end if
					// The analytics event is pushed on every press, whichever branch ran.
					GAUtils.pushUiActionEvent("buttonPress", "GET IT NOW");
				}
			});
			// The DoubleClickFilter touch listener sits in front of the click listener.
			btnGetItNow.setOnTouchListener(new DoubleClickFilter());
		}

		View timerPanel = rootContainer.findViewById(R.id.timerPanel);
		// The countdown panel is hidden for sold-out deals.
		timerPanel.setVisibility(details.isSoldout() ? View.GONE : View.VISIBLE);
	}

	private void initGetItNowMode() {
		Button btnGetItNow = (Button) getView().findViewById(R.id.btnGetItNow);
		// The label switches to "add more" when the cart already holds an item with this deal id.
		btnGetItNow.setText(getString(DSProvider.containsShoppingCartItem(id) ? R.string.add_more : R.string.get_it_now));
	}

	private void addToCart(Option option) {
		// The option is null for deals without options.
		details.setOption(option);

		// Store the remaining time (days:hours:minutes:seconds) with the cart item
		long timeTick = time.millis - (SystemClock.elapsedRealtime() - time.timestamp);
		// The formatted text is split on ':' into four fields, so "1:02:03:04" gives 1 day, 2
		// hours, 3 minutes and 4 seconds; any other shape makes the indexing or Long.valueOf
		// throw.
		String[] timeElements = Timer.Time.valueOf(getActivity(), timeTick, Timer.Time.Type.FULL_SECONDARY_SHORT).toString().split(":");
		TimerElement timerElement = details.getTimer();
		timerElement.setDaysLeft(Long.valueOf(timeElements[0]));
		timerElement.setHoursLeft(Long.valueOf(timeElements[1]));
		timerElement.setMinutesLeft(Long.valueOf(timeElements[2]));
		timerElement.setSecondsLeft(Long.valueOf(timeElements[3]));
		// One unit is added, then the cart screen is opened.
		DSProvider.addToShoppingCart(details, 1);

		goToShoppingCart();
	}

	private Option getOption(String id) {
		// Returns null for a null id or when no option matches; the first matching option wins.
		Option option = null;
		if (id != null) {
			for (Option op : details.getOptions()) {
				if (TextUtils.equals(op.getId(), id)) {
					option = op;
					break;
				}// end if
			}// end for
		}// end if
		return option;
	}

    private void goToShoppingCart() {
        Intent intent = new Intent(getBaseActivity(), ShoppingCartActivity.class);
        startActivity(intent);
    }

	private Spanned getFeatures() {
		ArrayList<Feature> features = details.getFeatures();
		BulletListBuilder builder = new BulletListBuilder();
		// Bullets follow the order of the deal's feature list.
		for (int i = 0, size = features.size(); i < size; ++i) {
			builder.add(features.get(i).getText());
		}
		return builder.getList();
	}

	private Spanned getWhatYouGet() {
		ArrayList<Included> includes = details.getWhatYouGet().getIncludes();
		BulletListBuilder builder = new BulletListBuilder();
		for (int i = 0, size = includes.size(); i < size; ++i) {
			builder.add(includes.get(i).getText());
		}
		return builder.getList();
	}

	private String[] getImageUrls() {
		ArrayList<Image> images = details.getImages();
		int size = images.size();
		ArrayList<String> list = new ArrayList<String>(size);
		Image main = null;
		// The main image is left out of the gallery; it is used only when no other image exists,
		// and if several are marked main the last one is kept.
		for (int i = 0; i < size; ++i) {
			Image image = images.get(i);
			if (!image.isMain()) {
				list.add(image.getPreview(Image.PreviewType.medium).getSrc());
			} else {
				main = image;
			}
		}
		if (list.isEmpty() && (main != null)) {
			list.add(main.getPreview(Image.PreviewType.medium).getSrc());
		}
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}

	@Override
	protected RestfulRequest getBaseResourceRequest() {
		return new RestfulRequest() {
			@Override
			public long doRequest() {
				// The service call's return value is handed back as the request's result, and the
				// refresh is reported as a REFRESH event.
				return serviceHelper.getDeal(id);
			}

			@Override
			public int eventType() {
				return UiEngine.UiEventType.REFRESH;
			}
		};
	}

	@Override
	protected ResourceLoaderBase getResourceLoader() {
		return new ResourceLoader();
	}

	private class ResourceLoader extends ResourceLoaderBase {
		@Override
		public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
			// Queries the deal collection for the single row matching this fragment's id.
			return new CursorLoader(getActivity(), DealCollection.CONTENT_URI, DSProviderData.DealDetailsQuery.PROJECTION, DSProviderData.DealDetailsQuery.SELECTION(id), null, null);
		}

		@Override
		public boolean onLoadFinishedImpl(Loader<Cursor> cursorLoader, Cursor cursor) {
			boolean result = false;
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					byte[] data = cursor.getBlob(DSProviderData.DealDetailsQuery.DETAILS);
					// readResource returns null when parsing fails; the view is then left as it is.
					if (data != null && (details = readResource(data)) != null) {
						// The type read from the intent is attached to the parsed deal.
						details.setDealType(dealType);
						// The timer is configured and labelled before initView fills the rest of
						// the screen.
						initTimerPanel(cursor);
						initView();
					}// end if
				}// end if

				// The button label is updated whenever the cursor has rows, even when parsing
				// failed.
				initGetItNowMode();
			}// end if

			// Reports success for any non-empty cursor, whether or not the blob could be parsed.
			return cursor.getCount() > 0 ? true : result;
		}

		private void initTimerPanel(Cursor cursor) {
			// Steals and Heists pick a countdown format; Ice_Monkey only changes the panel title;
			// Undefined does nothing. initTimer still runs for each of these.
			switch (dealType) {
				case Steals:
					timerType = Timer.Time.Type.DEFAULT;
					break;
				case Heists:
					timerType = Timer.Time.Type.FULL_SECONDARY_SHORT;
					break;
				case Ice_Monkey:
					TextView textView = (TextView) getView().findViewById(R.id.timer_title);
					textView.setText(getString(R.string.deals_till_sold_out));
					break;
				case Undefined:
					break;
				default:
					// Any other constant is rejected with an exception.
					throw new IllegalArgumentException("Wrong DealType");
			}// end switch
			initTimer(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> cursorLoader) {

		}

		private DealDetailsV1 readResource(byte[] data) {
			DealDetailsV1 resource = null;
			try {
				// Parse failures are caught and logged, so the method then returns null and the
				// caller leaves the view unchanged.
				resource = (DealDetailsV1) ResourceParser.deserialize(data);
			} catch (IOException e) {
				Logger.warn(TAG, "readDealDetails", e);
			} catch (ClassNotFoundException e) {
				Logger.warn(TAG, "readDealDetails", e);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resource;
		}
	}

	private class ImageGalleryAdapter extends FixedFragmentStatePagerAdapter {
		/**
		 * Every page fragment receives this whole URL array.
		 */
		private String[] list;

		public ImageGalleryAdapter(FragmentManager fm, String[] list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(final int position) {
			// Each page gets the full list plus its own index.
			return ImagePagerFragment.newInstance(list, position);
		}

		@Override
		public int getCount() {
			return list.length;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showImageWithScaleUp(Intent intent) {
		ViewPager pager = (ViewPager)getView().findViewById(R.id.pager);
		// The enlarged image animates up from the pager's full bounds, starting at its top-left
		// corner.
		ActivityOptions options = ActivityOptions.makeScaleUpAnimation(pager, 0, 0, pager.getWidth(), pager.getHeight());
		getActivity().startActivity(intent, options.toBundle());
	}

	private void showOptions() {
		// The dialog is shown in the child fragment manager.
		DialogFactory newFragment = createDialog(DialogFactory.OPTION_DIALOG, details.getOptions());
		newFragment.show(getChildFragmentManager(), "dialog");
	}

	private DialogFactory createDialog(int dialogType, ArrayList<Option> options) {
		DialogFactory dialog = new DialogFactory();
		Bundle args = new Bundle();
		args.putInt("type", dialogType);
		args.putSerializable(OPTIONS_LIST, options);
		dialog.setArguments(args);
		return dialog;
	}

	public static class DialogFactory extends BaseDialogFragment {
		private static final int OPTION_DIALOG = 1123;
		private static final String OPTION_ID = "option.id";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			// Any type other than OPTION_DIALOG throws.
			int type = args.getInt("type");
			switch (type) {
				case OPTION_DIALOG:
					List<Option> options = (ArrayList) args.getSerializable(OPTIONS_LIST);
					return createOptionDialog(options);
				default:
					throw new IllegalArgumentException("Wrong dialog type!");
			}// end switch
		}

		private Dialog createOptionDialog(List<Option> options) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			ListView optionListView = new ListView(getActivity());
			optionListView.setLayoutParams(layoutParams);
			optionListView.setBackgroundColor(getResources().getColor(android.R.color.white));
			optionListView.setAdapter(new DialogOptionsAdapter(getActivity(), options));
			optionListView.setOnItemClickListener(new OnOptionItemClickListener());
			// The dialog cannot be cancelled, so it closes only when an option is tapped.
			return new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.select_option))
					.setView(optionListView)
					.setCancelable(false)
					.create();
		}

		private class DialogOptionsAdapter extends OptionsAdapter {
			public DialogOptionsAdapter(Context context, List<Option> options) {
				super(context, options);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup viewGroup) {
				// Rows reuse the drop-down layout, so the dialog list looks like the spinner's
				// drop-down.
				return super.getDropDownView(position, convertView, viewGroup);
			}
		}

		private class OnOptionItemClickListener implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The adapter item id is sent back; onButtonClicked turns it into text to find the
				// Option.
				bundle.putLong(OPTION_ID, id);
				// Reported with LIST_FLAG, the flag onButtonClicked handles.
				dialogCallbacks.notifySetButtonClicked(bundle, LIST_FLAG);
				dismiss();
			}
		}

	}

	@Override
	public void onButtonClicked(Bundle bundle, int flag) {
		switch (flag) {
			case BaseDialogFragment.LIST_FLAG:
				// A pick arriving while this fragment is not visible to the user is dropped.
				if (isVisibleToUser()) {
					long optionId = bundle.getLong(DialogFactory.OPTION_ID);
					addToCart(getOption(String.valueOf(optionId)));
				}
				break;
		}
	}

	private void initTimer(Cursor cursor) {
		// The TIMER column holds the remaining time as text and TIMESTAMP the timestamp. The update
		// runs immediately so the label is correct before the first tick.
		long timer = Long.parseLong(cursor.getString(DSProviderData.DealDetailsQuery.TIMER));
		// parseLong throws NumberFormatException if the column is not a plain integer.
		time = Timer.Time.valueOf(timer);
		time.timestamp = cursor.getLong(DSProviderData.DealDetailsQuery.TIMESTAMP);
		onTimeChanged(SystemClock.elapsedRealtime());
	}
}
