/*
 * Shows one app as a banner in an auto-scrolling pager: a centred loading view first, then a
 * layout built by a background task that replaces it when the task finishes. bind stores the index
 * and app details, and the task, the click handler and the colour choice all read them, so a
 * rebind reuses the same view. A tap on the install button logs the event, starts the download and
 * any purchase step, and restarts the pager's auto-scroll. A tap anywhere else on the banner logs
 * the event and opens the app's details screen.
 */
package app.core;

import com.bumptech.glide.Glide;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.view.AppDetailsActivity;

import java.util.ArrayList;


public final class AppBannerView extends FrameLayout
    implements View.OnClickListener
{
    /**
     * Background colours picked by banner index. There are five, so index 7 takes 7 % 5 = 2, the
     * third colour.
     */
    final ArrayList<Integer> colors = new ArrayList();
    ApplicationDetails details;
    final BaseDownloadActivity host;
    TextView installButton;
    private final AutoScrollPager pager;
    /**
     * Index of this banner in the pager. It picks the background colour and is sent as the
     * position with every logged event.
     */
    int position;
    /**
     * Set only when the task finishes. It then holds the status view passed to the button updater,
     * not the price shown under the app name.
     */
    TextView priceText;

    public AppBannerView(BaseDownloadActivity hostActivity, AutoScrollPager pager, int index, ApplicationDetails details)
    {
        super(hostActivity);
        colors.add(Integer.valueOf(R.color.banner_bg_1));
        colors.add(Integer.valueOf(R.color.banner_bg_2));
        colors.add(Integer.valueOf(R.color.banner_bg_3));
        colors.add(Integer.valueOf(R.color.banner_bg_4));
        colors.add(Integer.valueOf(R.color.banner_bg_5));
        host = hostActivity;
        this.pager = pager;
        bind(index, details);
    }

    public final void bind(int index, ApplicationDetails details)
    {
        position = index;
        this.details = details;
        // The loading view is added only while the banner is empty. On a rebind the earlier banner
        // stays until the new layout replaces it.
        if(getChildCount() == 0)
        {
            View loadingView = new LoadingView(host);
            loadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(loadingView);
        }
        (new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params)
            {
                View gradientView = LayoutInflater.from(host).inflate(R.layout.banner_layout, AppBannerView.this, false);
                View gradient = gradientView.findViewById(R.id.gradient);
                Resources res = getResources();
                gradient.setBackgroundColor(res.getColor(colors.get(position % colors.size()).intValue()));

                ((TextView)gradientView.findViewById(R.id.app_name)).setText(AppBannerView.this.details.getItemName());
                TextView priceText = (TextView)gradientView.findViewById(R.id.price);
                // Free apps show the free-install text. Paid apps show the rupee sign and the
                // price, so a price of 49 reads "₹ 49".
                if(!AppBannerView.this.details.isPaid())
                {
                    priceText.setText(R.string.install_free);
                }else
                {
                    StringBuilder sb = new StringBuilder("\u20B9 ");
                    sb.append(AppBannerView.this.details.getPrice());
                    priceText.setText(sb.toString());
                }

                return gradientView;
            }

            @Override
            protected final void onPostExecute(Object result)
            {
                View gradientView = (View)result;
                super.onPostExecute(gradientView);
                // Removes the loading view or the previous banner, so only the new layout stays.
                removeAllViews();
                addView(gradientView);

                // The icon is requested only while the host screen is still running.
                if(host != null && !host.isFinishing())
                {
                    ImageView iconView = (ImageView)gradientView.findViewById(R.id.item_list_icon);

                    Glide.with(host).from(Uri.class)
                            .load(Uri.parse(AppBannerView.this.details.getItemIconUrl()))
                            .placeholder(2131231014)
                            .into(iconView);
                }
                installButton = (TextView)gradientView.findViewById(R.id.btn_status);
                priceText = (TextView)gradientView.findViewById(R.id.item_list_app_update_price);
                // Click listeners are attached only here, so onClick cannot run before
                // installButton is set.
                gradientView.setOnClickListener(AppBannerView.this);
                installButton.setOnClickListener(AppBannerView.this);

                // Sets the install button and status text from the app's current download or
                // install state.
                ButtonStateUpdater updater = new ButtonStateUpdater(host);
                updater.updateButtons(installButton, priceText, AppBannerView.this.details);
            }
        }).execute(new Void[0]);
    }

    /**
     * Both paths log fixed browse, for_you and banner labels, with this banner's index as the
     * position.
     */
    @Override
    public final void onClick(View view)
    {
        final Context context = host.getApplicationContext();

        if(view.getId() == R.id.btn_status)
        {
            // Disabled at once, so a second tap on the button cannot reach this path again.
            installButton.setEnabled(false);

            // The dialog is only shown; the download below is started either way.
            if(!AppUtils.isSystemApp(context) && !AppUtils.isUnknownSourcesEnabled(context))
            {
                AppUtils.showUnknownSourcesDialog(host);
            }

            StoreEventTracker.getInstance(context.getApplicationContext())
                    .logInstall(new ApplicationIdentity(details), "browse", "for_you", "banner", "query_not_defined", position);
            host.getDownloadService().startDownload(new ApplicationIdentity(details), new ContentValues());

            DownloadSessionStore.getInstance(context);
            DownloadSessionStore.SessionRecord session =
                    DownloadSessionStore.findSession(new ApplicationIdentity(details));

            // A purchase step starts only when a session record for this app is found.
            if(session != null)
            {
                ProcurementHelper.startProcurement(host.getApplicationContext(),
                        new ApplicationIdentity(details),
                        "install_clicked", session);
            }
            // Auto-scroll is restarted only on the install path.
            pager.restartAutoScroll();
        }else
        {
            // One fresh usage session id goes both into the logged event and into the details
            // screen's extras, so the two carry the same value.
            String usageSessionId = DeviceIdGenerator.createUniqueId(context);

            StoreEventTracker.getInstance(context);
            StoreEventTracker.logAppDetailsOpened(
                    new ApplicationIdentity(details), "browse", "for_you", "banner", "query_not_defined", position, usageSessionId);

            Intent intent = new Intent(host, AppDetailsActivity.class);

            intent.putExtra("com.zenreren.playstore.ITEM_ID", details.getItemId());
            intent.putExtra("com.zenreren.playstore.APP_SOURCE", details.getSource());
            intent.putExtra("com.zenreren.playstore.USAGE_SESSION_ID", usageSessionId);
            intent.putExtra("source", "browse");
            intent.putExtra("source_type", "for_you");
            intent.putExtra("sub_source_type", "banner");

            host.startActivity(intent);
        }
    }
}
