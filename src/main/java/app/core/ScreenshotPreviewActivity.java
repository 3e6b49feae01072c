package app.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.zenreren.playstore.SplashScreen;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Full-screen pager over the screenshots passed in the intent, opening at the given position.
 */
public class ScreenshotPreviewActivity extends BaseActivity {
    private ArrayList<ApplicationScreenshot> screenshots;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_screenshot_preview);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.preview_toolbar);
        this.setActionBarToolbar(toolbar);
        this.getToolbarActionBar().setShowTitle(false);
        this.getToolbarActionBar().setHomeAsUpEnabled(true);
        final ScreenshotPagerAdapter viewPagerAdapter = new ScreenshotPagerAdapter(this.getSupportFragmentManager());
        // Both extras are required: getExtras() returns null when the intent has none, and this
        // list backs the adapter's getCount.
        this.screenshots = (ArrayList<ApplicationScreenshot>) this.getIntent().getExtras().getSerializable("preview_media");
        final int position = this.getIntent().getExtras().getInt("position");
        final ViewPager viewPager = (ViewPager) this.findViewById(R.id.preview_pager);
        viewPager.setAdapter(viewPagerAdapter);
        // For Urdu the layout runs right to left, so the start index is mirrored. For example, 5
        // screenshots with position 1 open page 3.
        if (Locale.getDefault().getLanguage().equals("ur")) {
            AppUtils.setRtlLayout(this.getWindow().getDecorView());
            toolbar.setNavigationIcon(R.drawable.ic_arrow_forward_white_24dp);
            viewPager.setCurrentItem(this.screenshots.size() - position - 1);
            return;
        }
        AppUtils.setLtrLayout(this.getWindow().getDecorView());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        viewPager.setCurrentItem(position);
    }

    public void onStart() {
        super.onStart();
        AppUtils.applySavedLanguage(this.getApplicationContext());
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final String language = newConfig.locale.getLanguage();
        // The saved language is reapplied only when the new locale differs from it.
        if (!language.equals(PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getString("selectedLanguage", Locale.getDefault().getLanguage()))) {
            AppUtils.applySavedLanguage(this.getApplicationContext());
        }
        // Every configuration change restarts from the splash screen in a new, cleared task.
        final Intent intent = new Intent(this.getApplicationContext(), SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public static final class PreviewPageFragment extends Fragment {
        private ArrayList<ApplicationScreenshot> screenshots;
        private RelativeLayout imageContainer;

        @Override
        public final void onCreate(final Bundle bundle) {
            super.onCreate(bundle);
            this.screenshots = (ArrayList<ApplicationScreenshot>) this.getArguments().getSerializable("screenshots");
        }

        @Override
        public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
            final View view = layoutInflater.inflate(R.layout.screenshot_preview_page, viewGroup, false);
            final ImageView imageView = (ImageView) view.findViewById(R.id.preview_image);
            this.imageContainer = (RelativeLayout) view.findViewById(R.id.preview_container);
            final int position = this.getArguments().getInt("position");
            // The image is loaded only for a non-null URL; otherwise the page shows no image.
            if (this.screenshots.get(position).getImageUrl() != null && this.getActivity() != null && !this.getActivity().isFinishing()) {
                Glide.with(this.getActivity()).from(String.class).load(this.screenshots.get(position).getImageUrl()).placeholder(R.drawable.screenshot_placeholder).crossFade().into(imageView);
            }
            return view;
        }
    }

    public final class ScreenshotPagerAdapter extends FragmentPagerAdapter {
        public ScreenshotPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final int getCount() {
            // Reads the activity's list, so it must be set before the pager asks for a count.
            // onCreate assigns it before setAdapter.
            return ScreenshotPreviewActivity.this.screenshots.size();
        }

        @Override
        public final Fragment getItem(final int n) {
            final ArrayList<ApplicationScreenshot> screenshots = ScreenshotPreviewActivity.this.screenshots;
            final PreviewPageFragment fragment = new PreviewPageFragment();
            // Each page receives the whole list plus its own index through its arguments.
            final Bundle arguments = new Bundle();
            arguments.putInt("position", n);
            arguments.putSerializable("screenshots", screenshots);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
