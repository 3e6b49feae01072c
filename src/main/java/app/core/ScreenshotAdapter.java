/*
 * Supplies an app's screenshots to a RecyclerView, plus one extra slot for the app's video when
 * the YouTube app is installed and the video value is not blank. Binding maps each adapter
 * position to a screenshot index, and it reverses the order when the device language is Urdu. The
 * video slot opens the YouTube standalone player through the adapter's own click handler. A tap on
 * a screenshot opens a preview screen with the whole list and the tapped index.
 */
package app.core;

import com.bumptech.glide.Glide;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenreren.playstore.provider.model.ApplicationDetails;
import com.zenreren.playstore.provider.model.ApplicationScreenshot;

import java.util.ArrayList;
import java.util.Locale;


public final class ScreenshotAdapter extends RecyclerView.Adapter implements View.OnClickListener
{
    /**
     * Kept as given. Preview screens receive this list as a Serializable extra.
     */
    public ArrayList<ApplicationScreenshot> screenshots;
    public ArrayList<Thread> threads = new ArrayList();
    final Activity activity;
    /**
     * The adapter itself handles taps on the video slot.
     */
    private View.OnClickListener clickListener = this;
    ApplicationDetails details;

    public ScreenshotAdapter(Activity activity, ArrayList<ApplicationScreenshot> screenshots, ApplicationDetails details)
    {
        this.activity = activity;
        this.screenshots = screenshots;
        this.details = details;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        return new ScreenshotViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_screenshot_item, viewGroup, false));
    }

    @Override
    public final int getItemCount()
    {
        // the video slot adds one position to the screenshots
        return screenshots.size() + (hasVideoSlot() ? 1 : 0);
    }

    /**
     * onBindViewHolder repeats this same test inline. A video value that is blank or only
     * whitespace gives no video slot.
     */
    private boolean hasVideoSlot()
    {
        return AppUtils.isPackageInstalled(activity, "com.google.android.youtube")
                && details.getVideoURL() != null
                && details.getVideoURL().trim().length() != 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        ScreenshotViewHolder holder = (ScreenshotViewHolder) viewHolder;
        // the list is shown mirrored for Urdu
        boolean mirrored = Locale.getDefault().getLanguage().equals("ur");
        if(mirrored)
        {
            // Without a video slot and with four screenshots, mirrored position 0 shows screenshot
            // 3 and position 3 shows screenshot 0.
            position = (screenshots.size() - position) - 1;
        }
        // With a video slot, adapter position 0 is the video in both orders: mirrored, position 0
        // maps to size - 1, which the check below catches.
        if(AppUtils.isPackageInstalled(activity, "com.google.android.youtube")
                && details.getVideoURL() != null
                && details.getVideoURL().trim().length() != 0)
        {
            // the video thumbnail takes the first slot
            if( (position == 0 && !mirrored) || (position == screenshots.size() - 1 && mirrored))
            {
                holder.screenshot.setVisibility(View.GONE);
                holder.videoOverlay.setVisibility(View.VISIBLE);
                holder.videoOverlay.setOnClickListener(clickListener);

                if(activity != null && !activity.isFinishing())
                {
                    // The thumbnail URL is built from the video value and passed through
                    // ServerUrls before loading.
                    Glide.with(activity).from(String.class).
                            load(ServerUrls.resolve((new StringBuilder("https://img.youtube.com/vi/")).
                                    append(details.getVideoURL())
                                    .append("/0.jpg").toString())).
                                    into(holder.videoThumbnail);
                }
                return;
            }

            // The remaining positions shift past the video slot. With four screenshots, unmirrored
            // position 3 becomes index 2. Mirrored, position 1 maps to 2 and then 3, and position
            // 4 maps to -1 and then 0.
            if(mirrored)
            {
                position++;
            }else
            {
                position--;
            }
        }

        holder.screenshot.setVisibility(View.VISIBLE);
        holder.videoOverlay.setVisibility(View.GONE);
        String imageUrl = screenshots.get(position).getImageUrl();

        // A screenshot with no URL stays visible, but no new image is loaded into it.
        holder.screenshot.setScaleType(ImageView.ScaleType.CENTER);

        if(imageUrl != null && activity != null && !activity.isFinishing())
        {
            Glide.with(activity).from(String.class)
                    .load(imageUrl)
                    .centerCrop()
                    .into(holder.screenshot);
        }
    }

    /**
     * Throws NullPointerException when the app has no video value, before any intent is built.
     */
    @Override
    public final void onClick(View view)
    {
        // starts the YouTube standalone player for the app's video
        Context context = activity;
        String videoURL = details.getVideoURL();
        if(videoURL == null)
        {
            throw new NullPointerException("The videoId cannot be null");
        }
        Intent intent = new Intent("com.google.android.youtube.api.StandalonePlayerActivity.START")
                .putExtra("video_id", videoURL);
        // client_library_version is built as 1 followed by ".2.2", which gives "1.2.2".
        intent.putExtra("app_package", activity.getPackageName())
                .putExtra("app_version", new AppInfo(activity, activity.getPackageName()).versionName)
                .putExtra("client_library_version", new StringBuilder(35).append(1).append(".2.2").toString());
        intent.putExtra("developer_key", "YOUR_YOUTUBE_DEVELOPER_KEY").putExtra("autoplay", true)
                .putExtra("lightbox_mode", false).putExtra("start_time_millis", 0)
                // the status bar is shown unless the window is fullscreen
                .putExtra("window_has_status_bar", (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        // Starts a copy of the built intent from the host activity.
        context.startActivity(new Intent(intent));
    }

    public final class ScreenshotViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener
    {

        private ScreenshotAdapter owner;
        public ImageView screenshot;
        public FrameLayout videoOverlay;
        public ImageView videoThumbnail;

        @Override
        public final void onClick(View v)
        {
            Intent intent;

            // Opens the preview only when the first screenshot has an image URL; otherwise the tap
            // does nothing.
            if(owner.screenshots.get(0).getImageUrl() != null)
            {
                    intent = new Intent(owner.activity, ScreenshotPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("preview_media", owner.screenshots);

                    int position;
                    // the video thumbnail takes the first slot
                    if(owner.hasVideoSlot())
                    {
                        // Undoes the video-slot offset, so layout position 3 opens screenshot 2.
                        position = getLayoutPosition() - 1;
                    }else
                    {
                        position = getLayoutPosition();
                    }

                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    owner.activity.startActivity(intent);
            }
        }

        public ScreenshotViewHolder(View view)
        {
            super(view);
            owner = ScreenshotAdapter.this;

            screenshot = (ImageView)view.findViewById(R.id.screenshot);
            // Only the screenshot image uses this holder as its click listener. onBindViewHolder
            // sets the video overlay's listener.
            screenshot.setOnClickListener(this);
            videoOverlay = (FrameLayout)view.findViewById(R.id.video_overlay);
            videoThumbnail = (ImageView)view.findViewById(R.id.thumbnail);
        }
    }
}
