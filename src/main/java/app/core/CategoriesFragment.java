/*
 * Shows the store's categories as a grid of icon-and-name cells, with an offline layout and retry
 * button when there is no network. onViewCreated finds the views, registers this fragment as the
 * click listener and calls loadCategories, which starts a LoadCategoriesTask on the thread pool
 * with this fragment as its listener; onCategoriesLoaded then installs a CategoryAdapter on the
 * grid. Tapping a cell logs the choice and opens CategorizedAppsActivity with that category's id.
 * Every started task is kept in pendingTasks so onDestroyView can cancel it.
 */
package app.core;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.CategoryRepository.LoadCategoriesTask;

import com.zenreren.playstore.R;
import com.zenreren.playstore.provider.model.Category;
import com.zenreren.playstore.view.CategorizedAppsActivity;

import java.util.ArrayList;
import java.util.List;

public final class CategoriesFragment extends Fragment implements CategoryRepository.OnCategoriesLoadedListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Each load started by loadCategories is added here, so repeated retries can hold several
	 * tasks; onDestroyView cancels and clears them all.
	 */
	private ArrayList<AsyncTask> pendingTasks = new ArrayList<AsyncTask>();
	private GridView gridView;
	private View offlineView;
	private View retryButton;
	/**
	 * Both listener fields point at this fragment, which implements the click interfaces;
	 * onViewCreated registers them on the retry button and the grid.
	 */
	private View.OnClickListener clickListener = this;
	private AdapterView.OnItemClickListener itemClickListener = this;
	private LoadingView loadingView;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_categories, container, false);
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppUtils.applySavedLanguage(getActivity().getApplicationContext());
		offlineView = view.findViewById(R.id.offline_layout);
		retryButton = view.findViewById(R.id.retry);
		retryButton.setOnClickListener(clickListener);
		gridView = (GridView) view.findViewById(R.id.grid_view_frag);
		loadingView = (LoadingView) view.findViewById(R.id.loading_frag);
		gridView.setOnItemClickListener(itemClickListener);
		// Loading starts only after every view field is assigned, because loadCategories changes
		// the visibility of offlineView, gridView and loadingView.
		loadCategories();
	}

	@Override
	public void onDestroyView() {
		// Cancelling with interruption allowed stops background loads tied to this view before it
		// is torn down.
		for (AsyncTask pendingTask : pendingTasks) {
			pendingTask.cancel(true);
		}
		pendingTasks.clear();
		// Detaching the adapter drops the grid's hold on the adapter and its cells.
		gridView.setAdapter(null);
		super.onDestroyView();
	}

	/**
	 * Two states: when connected the grid and spinner are shown and a new repository and task are
	 * created; otherwise only the offline layout stays visible. THREAD_POOL_EXECUTOR lets the task
	 * run alongside other AsyncTasks instead of queueing on the serial default executor.
	 */
	private void loadCategories() {
		if (AppUtils.isNetworkConnected(getActivity())) {
			offlineView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			categoryLoader = new CategoryRepository(getActivity());
			pendingTasks.add(new LoadCategoriesTask(categoryLoader, CategoriesFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
		} else {
			offlineView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	}

	private CategoryRepository categoryLoader;

	@Override
	public void onCategoriesLoaded(final ArrayList<Category> categories) {
		// The result can arrive after the fragment has left its activity; getActivity is then null
		// and no adapter is built, since the adapter needs a context.
		if (getActivity() != null) {
			gridView.setAdapter(new CategoryAdapter(getActivity(), categories));
			loadingView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(final View view) {
		// Retry checks connectivity again; when connected, loadCategories starts a fresh task and
		// adds it to pendingTasks.
		if (AppUtils.isNetworkConnected(getActivity())) {
			offlineView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			loadCategories();
		} else {
			offlineView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
		StoreEventTracker.getInstance(getActivity().getApplicationContext());
		// The category id comes from the adapter item at the tapped position, and the position is
		// logged with it.
		StoreEventTracker.logCategoryLaunch(((CategoryAdapter) adapterView.getAdapter()).getItem(position).getCategoryId(), position);
		final Intent appsIntent = new Intent(getActivity(), CategorizedAppsActivity.class);
		appsIntent.putExtra("com.zenreren.playstore.CATEGORY_ID", ((CategoryAdapter) adapterView.getAdapter()).getItem(position).getCategoryId());
		startActivity(appsIntent);
	}

	/**
	 * Inflates category_grid_item only when the grid has no recycled cell to reuse, and keeps the
	 * cell's child lookups in a CategoryViewHolder stored as the view's tag.
	 */
	final class CategoryAdapter extends ArrayAdapter<Category> {

		private CategoriesFragment fragment = CategoriesFragment.this;

		public CategoryAdapter(final Context context, final List<Category> categories) {
			super(context, 0, categories);
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_grid_item, parent, false);
				convertView.setTag(new CategoryViewHolder(convertView));
			}
			final CategoryViewHolder viewHolder = (CategoryViewHolder) convertView.getTag();
			Category category = getItem(position);
			// Glide is only called while the activity exists and is not finishing; otherwise a
			// recycled cell keeps its previous icon while its name is still updated.
			if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
				Glide.with(fragment.getActivity()).from(Uri.class).load(Uri.parse(category.getCategoryIconUrl())).placeholder(R.drawable.icon_no_image).into(viewHolder.iconView);
			}
			viewHolder.nameView.setText(category.getCategoryName());

			return convertView;
		}

		/**
		 * Finds the icon and name views once per inflated cell so getView avoids repeated
		 * findViewById calls.
		 */
		final class CategoryViewHolder {
			ImageView iconView;
			TextView nameView;
			private View rowView;
			private CategoryAdapter adapter = CategoryAdapter.this;

			public CategoryViewHolder(final View rowView) {
				this.rowView = rowView;
				iconView = (ImageView) rowView.findViewById(R.id.category_icon);
				nameView = (TextView) rowView.findViewById(R.id.text);
			}
		}
	}

}
