/*
 * Turns media handles into pooled bitmap resources for the Glide image loader. BitmapResource owns
 * one decoded Bitmap and, on recycle, hands it back to a BitmapPool. FileDescriptorBitmapDecoder
 * opens a ParcelFileDescriptor with MediaMetadataRetriever, takes one frame, closes the descriptor
 * and wraps the frame in a BitmapResource bound to its pool. BitmapDecoderRegistry groups that
 * decoder with a file-cache decoder and two encoders under the DataLoadProvider roles.
 * ImageVideoBitmapDecoder decodes an ImageVideoWrapper, trying its stream first and then its
 * descriptor. A descriptor passed to FileDescriptorBitmapDecoder.decode belongs to that call from
 * then on.
 */
package app.core;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.NullEncoder;
import com.bumptech.glide.load.resource.bitmap.BitmapEncoder;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;
import com.bumptech.glide.load.resource.file.FileToStreamDecoder;
import com.bumptech.glide.provider.DataLoadProvider;
import com.bumptech.glide.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide Resource that owns one Bitmap until recycle. It implements the raw Resource type, so get
 * returns Object and callers cast it to Bitmap. The two-argument constructor is the only path that
 * sets both fields. A pooled decoder builds every instance here through that constructor, so the
 * bitmap and its pool stay paired.
 */
public final class BitmapResource implements Resource {
    /**
     * The decoded pixels this resource owns. getSize measures this same object and recycle gives
     * it away, so after recycle it must not be drawn or read through get.
     */
    private Bitmap bitmap;
    /**
     * Pool that recycle offers the bitmap to first. This lets a later decode reuse the allocation,
     * and it is the same pool the creating decoder was built with.
     */
    private BitmapPool bitmapPool;

    /**
     * Leaves both fields unset. getSize, recycle and get read the fields without checks, so they
     * need an instance from the two-argument constructor.
     */
    public BitmapResource() {}

    /**
     * The bitmap is checked before the pool. When both arguments are null, the
     * NullPointerException therefore reports the bitmap, and no field is assigned in either
     * failure case.
     */
    public BitmapResource(Bitmap bitmap, BitmapPool bitmapPool) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        if (bitmapPool == null) {
            throw new NullPointerException("BitmapPool must not be null");
        }
        this.bitmap = bitmap;
        this.bitmapPool = bitmapPool;
    }

    /**
     * Glide's memory and bitmap-pool accounting read this byte count to decide what fits and what
     * to evict.
     */
    @Override
    public final int getSize() {
        // Util.getBitmapByteSize measures the bitmap's pixel storage in bytes. For example, a 100
        // by 100 ARGB_8888 bitmap uses 4 bytes per pixel, so the result is 100 * 100 * 4 = 40000.
        return Util.getBitmapByteSize(this.bitmap);
    }

    /**
     * Glide calls this when no holder still needs the resource. The bitmap then goes either to the
     * pool for reuse or to Bitmap.recycle, never to both.
     */
    @Override
    public final void recycle() {
        // BitmapPool.put returns true when the pool accepts the bitmap, and the pool then owns it.
        // A false result means the pool refused it, for example because it would exceed the pool's
        // size limit, and the bitmap is not kept anywhere.
        if (!this.bitmapPool.put(this.bitmap)) {
            // A refused bitmap frees its native pixel memory here at once instead of waiting for
            // garbage collection. Any later draw of this bitmap fails, because a recycled Bitmap
            // cannot be used again.
            this.bitmap.recycle();
        }
    }

    /**
     * Returns the stored Bitmap object itself rather than a copy, so changes made by a caller are
     * visible through every later get until recycle.
     */
    @Override
    public final Object get() {
        return this.bitmap;
    }

    /**
     * DataLoadProvider for loading a Bitmap from a ParcelFileDescriptor. Glide asks it for four
     * parts: a decoder for files already in the disk cache, a decoder for the original descriptor,
     * an encoder that writes the original data to the cache, and an encoder that writes the
     * decoded bitmap. The resource-id constants declared here sit beside those four parts, and
     * none of the four getters reads them.
     */
    public static final class BitmapDecoderRegistry implements DataLoadProvider<ParcelFileDescriptor, Bitmap> {
        /**
         * Public int constants named after view ids. Some take their value from another module's
         * R.id class and the rest are given as literal integers. The numeric values are not
         * interpreted here.
         */
        public static final int ScrollView01 = 2131296256;
        public static final int ScrollView02 = 2131296257;
        public static final int ackresponse = 2131296259;
        public static final int acktext = 2131296260;
        public static final int action0 = cm.aptoide.pt.model.R.id.action0;
        public static final int action_bar = cm.aptoide.pt.model.R.id.action_bar;
        public static final int action_bar_activity_content = cm.aptoide.pt.model.R.id.action_bar_activity_content;
        public static final int action_bar_container = cm.aptoide.pt.model.R.id.action_bar_container;
        public static final int action_bar_root = cm.aptoide.pt.model.R.id.action_bar_root;
        public static final int action_bar_spinner = cm.aptoide.pt.model.R.id.action_bar_spinner;
        public static final int action_bar_subtitle = cm.aptoide.pt.model.R.id.action_bar_subtitle;
        public static final int action_bar_title = cm.aptoide.pt.model.R.id.action_bar_title;
        public static final int action_container = cm.aptoide.pt.model.R.id.action_container;
        public static final int action_context_bar = cm.aptoide.pt.model.R.id.action_context_bar;
        public static final int action_divider = cm.aptoide.pt.model.R.id.action_divider;
        public static final int action_image = cm.aptoide.pt.model.R.id.action_image;
        public static final int action_menu_divider = cm.aptoide.pt.model.R.id.action_menu_divider;
        public static final int action_menu_presenter = cm.aptoide.pt.model.R.id.action_menu_presenter;
        public static final int action_mode_bar = cm.aptoide.pt.model.R.id.action_mode_bar;
        public static final int action_mode_bar_stub = cm.aptoide.pt.model.R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = cm.aptoide.pt.model.R.id.action_mode_close_button;
        public static final int action_settings = 2131296278;
        public static final int action_text = cm.aptoide.pt.model.R.id.action_text;
        public static final int actions = cm.aptoide.pt.model.R.id.actions;
        public static final int activity_chooser_view_content = cm.aptoide.pt.model.R.id.activity_chooser_view_content;
        public static final int add = cm.aptoide.pt.model.R.id.add;
        public static final int adjust_height = cm.aptoide.pt.dataprovider.R.id.adjust_height;
        public static final int adjust_width = cm.aptoide.pt.dataprovider.R.id.adjust_width;
        public static final int alertTitle = cm.aptoide.pt.model.R.id.alertTitle;
        public static final int all = 2131296289;
        public static final int always = cm.aptoide.pt.model.R.id.always;
        public static final int auto = cm.aptoide.pt.dataprovider.R.id.auto;
        public static final int beginning = cm.aptoide.pt.model.R.id.beginning;
        public static final int bottom = cm.aptoide.pt.model.R.id.bottom;
        public static final int btnCancel = 2131296323;
        public static final int btnCancelOperator = 2131296324;
        public static final int btnConfirm = 2131296325;
        public static final int btnFinish = 2131296326;
        public static final int btnOK = 2131296327;
        public static final int btn_close_popup = 2131296329;
        public static final int buttonPanel = cm.aptoide.pt.model.R.id.buttonPanel;
        public static final int cancel_action = cm.aptoide.pt.model.R.id.cancel_action;
        public static final int center = 2131296342;
        public static final int center_horizontal = 2131296343;
        public static final int center_vertical = 2131296344;
        public static final int checkbox = cm.aptoide.pt.model.R.id.checkbox;
        public static final int chronometer = cm.aptoide.pt.model.R.id.chronometer;
        public static final int clip_horizontal = 2131296348;
        public static final int clip_vertical = 2131296349;
        public static final int collapseActionView = cm.aptoide.pt.model.R.id.collapseActionView;
        public static final int contentPanel = cm.aptoide.pt.model.R.id.contentPanel;
        public static final int custom = cm.aptoide.pt.model.R.id.custom;
        public static final int customPanel = cm.aptoide.pt.model.R.id.customPanel;
        public static final int dark = cm.aptoide.pt.dataprovider.R.id.dark;
        public static final int decor_content_parent = cm.aptoide.pt.model.R.id.decor_content_parent;
        public static final int default_activity_button = cm.aptoide.pt.model.R.id.default_activity_button;
        public static final int design_bottom_sheet = 2131296366;
        public static final int design_menu_item_action_area = 2131296367;
        public static final int design_menu_item_action_area_stub = 2131296368;
        public static final int design_menu_item_text = 2131296369;
        public static final int design_navigation_view = 2131296370;
        public static final int disableHome = cm.aptoide.pt.model.R.id.disableHome;
        public static final int editOTP = 2131296373;
        public static final int editPhone = 2131296374;
        public static final int edit_query = cm.aptoide.pt.model.R.id.edit_query;
        public static final int end = cm.aptoide.pt.model.R.id.end;
        public static final int end_padder = cm.aptoide.pt.model.R.id.end_padder;
        public static final int enterAlways = 2131296378;
        public static final int enterAlwaysCollapsed = 2131296379;
        public static final int exitUntilCollapsed = 2131296380;
        public static final int expand_activities_button = cm.aptoide.pt.model.R.id.expand_activities_button;
        public static final int expanded_menu = cm.aptoide.pt.model.R.id.expanded_menu;
        public static final int fill = 2131296388;
        public static final int fill_horizontal = 2131296389;
        public static final int fill_vertical = 2131296390;
        public static final int fixed = 2131296391;
        public static final int home = cm.aptoide.pt.model.R.id.home;
        public static final int homeAsUp = cm.aptoide.pt.model.R.id.homeAsUp;
        public static final int home_screen = 2131296405;
        public static final int icon = cm.aptoide.pt.model.R.id.icon;
        public static final int icon_group = cm.aptoide.pt.model.R.id.icon_group;
        public static final int icon_only = cm.aptoide.pt.dataprovider.R.id.icon_only;
        public static final int ifRoom = cm.aptoide.pt.model.R.id.ifRoom;
        public static final int image = cm.aptoide.pt.model.R.id.image;
        public static final int imageView1 = 2131296415;
        public static final int info = cm.aptoide.pt.model.R.id.info;
        public static final int item_touch_helper_previous_elevation = 2131296426;
        public static final int keyinOTP = 2131296430;
        public static final int largeLabel = 2131296436;
        public static final int left = 2131296464;
        public static final int light = cm.aptoide.pt.dataprovider.R.id.light;
        public static final int line1 = cm.aptoide.pt.model.R.id.line1;
        public static final int line3 = cm.aptoide.pt.model.R.id.line3;
        public static final int listMode = cm.aptoide.pt.model.R.id.listMode;
        public static final int list_item = cm.aptoide.pt.model.R.id.list_item;
        public static final int masked = 2131296477;
        public static final int media_actions = cm.aptoide.pt.model.R.id.media_actions;
        public static final int middle = cm.aptoide.pt.model.R.id.middle;
        public static final int mini = 2131296480;
        public static final int multiply = cm.aptoide.pt.model.R.id.multiply;
        public static final int navigation_header_container = 2131296484;
        public static final int never = cm.aptoide.pt.model.R.id.never;
        public static final int none = cm.aptoide.pt.model.R.id.none;
        public static final int normal = cm.aptoide.pt.model.R.id.normal;
        public static final int notification_background = cm.aptoide.pt.model.R.id.notification_background;
        public static final int notification_main_column = cm.aptoide.pt.model.R.id.notification_main_column;
        public static final int notification_main_column_container = cm.aptoide.pt.model.R.id.notification_main_column_container;
        public static final int operator_screen = 2131296491;
        public static final int otpHint = 2131296492;
        public static final int otp_layout = 2131296493;
        public static final int otp_screen = 2131296494;
        public static final int parallax = 2131296495;
        public static final int parentPanel = cm.aptoide.pt.model.R.id.parentPanel;
        public static final int pin = 2131296498;
        public static final int progressBar1 = 2131296500;
        public static final int progress_circular = cm.aptoide.pt.model.R.id.progress_circular;
        public static final int progress_dialog_circle = 2131296504;
        public static final int progress_horizontal = cm.aptoide.pt.model.R.id.progress_horizontal;
        public static final int radio = cm.aptoide.pt.model.R.id.radio;
        public static final int radio0 = 2131296509;
        public static final int radio1 = 2131296510;
        public static final int radio2 = 2131296511;
        public static final int radioGroup1 = 2131296512;
        public static final int right = 2131296520;
        public static final int right_icon = cm.aptoide.pt.model.R.id.right_icon;
        public static final int right_side = cm.aptoide.pt.model.R.id.right_side;
        public static final int screen = cm.aptoide.pt.model.R.id.screen;
        public static final int scroll = 2131296531;
        public static final int scrollIndicatorDown = cm.aptoide.pt.model.R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = cm.aptoide.pt.model.R.id.scrollIndicatorUp;
        public static final int scrollView = cm.aptoide.pt.model.R.id.scrollView;
        public static final int scrollable = 2131296535;
        public static final int search_badge = cm.aptoide.pt.model.R.id.search_badge;
        public static final int search_bar = cm.aptoide.pt.model.R.id.search_bar;
        public static final int search_button = cm.aptoide.pt.model.R.id.search_button;
        public static final int search_close_btn = cm.aptoide.pt.model.R.id.search_close_btn;
        public static final int search_edit_frame = cm.aptoide.pt.model.R.id.search_edit_frame;
        public static final int search_go_btn = cm.aptoide.pt.model.R.id.search_go_btn;
        public static final int search_mag_icon = cm.aptoide.pt.model.R.id.search_mag_icon;
        public static final int search_plate = cm.aptoide.pt.model.R.id.search_plate;
        public static final int search_src_text = cm.aptoide.pt.model.R.id.search_src_text;
        public static final int search_voice_btn = cm.aptoide.pt.model.R.id.search_voice_btn;
        public static final int select_dialog_listview = cm.aptoide.pt.model.R.id.select_dialog_listview;
        public static final int shortcut = cm.aptoide.pt.model.R.id.shortcut;
        public static final int showCustom = cm.aptoide.pt.model.R.id.showCustom;
        public static final int showHome = cm.aptoide.pt.model.R.id.showHome;
        public static final int showTitle = cm.aptoide.pt.model.R.id.showTitle;
        public static final int smallLabel = 2131296556;
        public static final int snackbar_action = 2131296557;
        public static final int snackbar_text = 2131296558;
        public static final int snap = 2131296559;
        public static final int spacer = cm.aptoide.pt.model.R.id.spacer;
        public static final int split_action_bar = cm.aptoide.pt.model.R.id.split_action_bar;
        public static final int src_atop = cm.aptoide.pt.model.R.id.src_atop;
        public static final int src_in = cm.aptoide.pt.model.R.id.src_in;
        public static final int src_over = cm.aptoide.pt.model.R.id.src_over;
        public static final int standard = cm.aptoide.pt.dataprovider.R.id.standard;
        public static final int start = 2131296566;
        public static final int status_bar_latest_event_content = cm.aptoide.pt.model.R.id.status_bar_latest_event_content;
        public static final int submenuarrow = cm.aptoide.pt.model.R.id.submenuarrow;
        public static final int submit_area = cm.aptoide.pt.model.R.id.submit_area;
        public static final int tabMode = cm.aptoide.pt.model.R.id.tabMode;
        public static final int tableRow1 = 2131296572;
        public static final int tableRow2 = 2131296573;
        public static final int tableRow3 = 2131296574;
        public static final int text = cm.aptoide.pt.model.R.id.text;
        public static final int text2 = cm.aptoide.pt.model.R.id.text2;
        public static final int textSpacerNoButtons = cm.aptoide.pt.model.R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = 2131296582;
        public static final int text_input_password_toggle = 2131296583;
        public static final int textinput_counter = 2131296584;
        public static final int textinput_error = 2131296585;
        public static final int time = cm.aptoide.pt.model.R.id.time;
        public static final int title = cm.aptoide.pt.model.R.id.title;
        public static final int titleDividerNoCustom = 2131296589;
        public static final int title_template = cm.aptoide.pt.model.R.id.title_template;
        public static final int toolbar = 2131296591;
        public static final int top = cm.aptoide.pt.model.R.id.top;
        public static final int topPanel = cm.aptoide.pt.model.R.id.topPanel;
        public static final int touch_outside = 2131296595;
        public static final int transaction_screen = 2131296596;
        public static final int transactionend_screen = 2131296597;
        public static final int transition_current_scene = 2131296598;
        public static final int transition_scene_layoutid_cache = 2131296599;
        public static final int txtEntermobile = 2131296601;
        public static final int txtOtpnotentered = 2131296602;
        public static final int txtViewSelectoperator = 2131296603;
        public static final int txtphonenotentered = 2131296609;
        public static final int txttransactionStatus = 2131296610;
        public static final int txttransactionremark = 2131296611;
        public static final int txttrnAmount = 2131296612;
        public static final int up = cm.aptoide.pt.model.R.id.up;
        public static final int useLogo = cm.aptoide.pt.model.R.id.useLogo;
        public static final int view_offset_helper = 2131296617;
        public static final int visible = 2131296619;
        public static final int wide = cm.aptoide.pt.dataprovider.R.id.wide;
        public static final int withText = cm.aptoide.pt.model.R.id.withText;
        public static final int wrap_content = cm.aptoide.pt.model.R.id.wrap_content;
        /**
         * Reads a cached file back into a Bitmap. The constructor builds it by wrapping a
         * StreamBitmapDecoder in FileToStreamDecoder, which opens the file as a stream.
         */
        private ResourceDecoder<File, Bitmap> fileDecoder;
        /**
         * Source decoder for descriptors. It is built with the same pool as the cache decoder, so
         * frames and cached images return to one pool.
         */
        private FileDescriptorBitmapDecoder fileDescriptorDecoder;
        /**
         * Glide's BitmapEncoder, which compresses a decoded bitmap to image bytes when the result
         * is written to the disk cache.
         */
        private BitmapEncoder bitmapEncoder;
        /**
         * Encoder Glide uses for the raw descriptor data. The constructor sets it to NullEncoder's
         * instance, which writes nothing, so the original media bytes are not copied into the disk
         * cache.
         */
        private Encoder<ParcelFileDescriptor> sourceEncoder;

        /**
         * Leaves all four parts unset. Each getter returns its field as it is, so an instance
         * built here hands null to Glide for every role.
         */
        public BitmapDecoderRegistry() {}

        /**
         * The pool and decodeFormat are passed to both decoders, so a bitmap decoded from the
         * cache and a frame decoded from a descriptor follow the same reuse and pixel-format
         * settings.
         */
        public BitmapDecoderRegistry(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
            // File sources go through a StreamBitmapDecoder wrapped in FileToStreamDecoder. Descriptor sources
            // go directly to FileDescriptorBitmapDecoder and use neither.
            this.fileDecoder = new FileToStreamDecoder<>(new StreamBitmapDecoder(bitmapPool, decodeFormat));
            // Each registry builds its own FileDescriptorBitmapDecoder. That decoder in turn
            // creates its own VideoDecoder, which holds the frame time read during decode.
            this.fileDescriptorDecoder = new FileDescriptorBitmapDecoder(bitmapPool, decodeFormat);
            // Needs no pool or format, because it only reads an existing bitmap when writing it
            // out.
            this.bitmapEncoder = new BitmapEncoder();
            // The source encoder is obtained from NullEncoder instead of being constructed
            // here.
            this.sourceEncoder = NullEncoder.get();
        }

        /**
         * Used when Glide finds the result in its disk cache. The data arrives as a File, not as a
         * descriptor, which is why this decoder differs from the source decoder.
         */
        @Override
        public final ResourceDecoder<File, Bitmap> getCacheDecoder() {
            // Returns the same instance on every call. The decoder is shared by every load that
            // uses this registry.
            return this.fileDecoder;
        }

        /**
         * Used when no cached copy exists and Glide must decode the original ParcelFileDescriptor.
         */
        @Override
        public final ResourceDecoder<ParcelFileDescriptor, Bitmap> getSourceDecoder() {
            // The declared return type is generic while the field is the raw
            // FileDescriptorBitmapDecoder, so the conversion is unchecked. Its decode returns a
            // BitmapResource, or null when no frame was found.
            return this.fileDescriptorDecoder;
        }

        /**
         * Glide calls this to store the untouched source in the disk cache before decoding it.
         */
        @Override
        public final Encoder<ParcelFileDescriptor> getSourceEncoder() {
            // Hands out the NullEncoder instance set in the constructor, or null for a registry
            // built with the no-argument constructor.
            return this.sourceEncoder;
        }

        /**
         * Glide calls this to store the decoded and possibly transformed bitmap in the disk cache.
         * getCacheDecoder later reads those bytes back.
         */
        @Override
        public final ResourceEncoder<Bitmap> getEncoder() {
            // The same BitmapEncoder instance is shared by all loads that use this registry.
            return this.bitmapEncoder;
        }

    }

    /**
     * Decodes a ParcelFileDescriptor into a single frame, using MediaMetadataRetriever, which
     * reads video and other media files. It implements the raw ResourceDecoder type, so decode
     * receives Object and casts it. The width and height arguments are not read, and the frame
     * keeps the size the retriever produces. The layout-id constants below share this class but
     * play no part in decoding.
     */
    public static final class FileDescriptorBitmapDecoder implements ResourceDecoder {
        /**
         * Public int constants named after layouts. Most take their value from other modules'
         * R.layout classes, and some are literal integers whose values are not interpreted here.
         */
        public static final int abc_action_bar_title_item = cm.aptoide.pt.model.R.layout.abc_action_bar_title_item;
        public static final int abc_action_bar_up_container = cm.aptoide.pt.model.R.layout.abc_action_bar_up_container;
        public static final int abc_action_bar_view_list_nav_layout = cm.aptoide.pt.model.R.layout.abc_action_bar_view_list_nav_layout;
        public static final int abc_action_menu_item_layout = cm.aptoide.pt.model.R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = cm.aptoide.pt.model.R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = cm.aptoide.pt.model.R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = cm.aptoide.pt.model.R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = cm.aptoide.pt.model.R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = cm.aptoide.pt.model.R.layout.abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_button_bar_material = cm.aptoide.pt.model.R.layout.abc_alert_dialog_button_bar_material;
        public static final int abc_alert_dialog_material = cm.aptoide.pt.model.R.layout.abc_alert_dialog_material;
        public static final int abc_alert_dialog_title_material = android.support.v7.appcompat.R.layout.abc_alert_dialog_title_material;
        public static final int abc_dialog_title_material = cm.aptoide.pt.model.R.layout.abc_dialog_title_material;
        public static final int abc_expanded_menu_layout = cm.aptoide.pt.model.R.layout.abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox = cm.aptoide.pt.model.R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = cm.aptoide.pt.model.R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = cm.aptoide.pt.model.R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = cm.aptoide.pt.model.R.layout.abc_list_menu_item_radio;
        public static final int abc_popup_menu_header_item_layout = cm.aptoide.pt.model.R.layout.abc_popup_menu_header_item_layout;
        public static final int abc_popup_menu_item_layout = cm.aptoide.pt.model.R.layout.abc_popup_menu_item_layout;
        public static final int abc_screen_content_include = cm.aptoide.pt.model.R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = cm.aptoide.pt.model.R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = cm.aptoide.pt.model.R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = cm.aptoide.pt.model.R.layout.abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line = cm.aptoide.pt.model.R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = cm.aptoide.pt.model.R.layout.abc_search_view;
        public static final int abc_select_dialog_material = cm.aptoide.pt.model.R.layout.abc_select_dialog_material;
        public static final int acknowledgeactivity = 2131427355;
        public static final int activity_payment_main = 2131427365;
        public static final int design_bottom_navigation_item = 2131427389;
        public static final int design_bottom_sheet_dialog = 2131427390;
        public static final int design_layout_snackbar = 2131427391;
        public static final int design_layout_snackbar_include = 2131427392;
        public static final int design_layout_tab_icon = 2131427393;
        public static final int design_layout_tab_text = 2131427394;
        public static final int design_menu_item_action_area = 2131427395;
        public static final int design_navigation_item = 2131427396;
        public static final int design_navigation_item_header = 2131427397;
        public static final int design_navigation_item_separator = 2131427398;
        public static final int design_navigation_item_subheader = 2131427399;
        public static final int design_navigation_menu = 2131427400;
        public static final int design_navigation_menu_item = 2131427401;
        public static final int design_text_input_password_icon = 2131427402;
        public static final int notification_action = cm.aptoide.pt.model.R.layout.notification_action;
        public static final int notification_action_tombstone = cm.aptoide.pt.model.R.layout.notification_action_tombstone;
        public static final int notification_media_action = cm.aptoide.pt.model.R.layout.notification_media_action;
        public static final int notification_media_cancel_action = cm.aptoide.pt.model.R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = cm.aptoide.pt.model.R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = cm.aptoide.pt.model.R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow = cm.aptoide.pt.model.R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = cm.aptoide.pt.model.R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = cm.aptoide.pt.model.R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = cm.aptoide.pt.model.R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = cm.aptoide.pt.model.R.layout.notification_template_lines_media;
        public static final int notification_template_media = cm.aptoide.pt.model.R.layout.notification_template_media;
        public static final int notification_template_media_custom = cm.aptoide.pt.model.R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = cm.aptoide.pt.model.R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = cm.aptoide.pt.model.R.layout.notification_template_part_time;
        public static final int otplayout = 2131427430;
        public static final int progress_dialog_layout = 2131427432;
        public static final int screen_popup = 2131427433;
        public static final int screen_popuptranstatus = 2131427434;
        public static final int select_dialog_item_material = cm.aptoide.pt.model.R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = cm.aptoide.pt.model.R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = cm.aptoide.pt.model.R.layout.select_dialog_singlechoice_material;
        public static final int selectoperatorlayout = 2131427439;
        public static final int support_simple_spinner_dropdown_item = cm.aptoide.pt.model.R.layout.support_simple_spinner_dropdown_item;
        /**
         * Supplies frameTimeMicros, the only member of this object that decode reads. It decides
         * which point in the media the frame is taken from.
         */
        private VideoDecoder frameExtractor;
        /**
         * Not used to allocate the frame, which comes from the retriever. It is stored only so
         * that each BitmapResource built by decode can return its frame to this pool on recycle.
         */
        private BitmapPool bitmapPool;
        private DecodeFormat decodeFormat;

        /**
         * Leaves every field unset. decode reads frameExtractor.frameTimeMicros, so an instance
         * built here fails in decode with NullPointerException.
         */
        public FileDescriptorBitmapDecoder() {}

        /**
         * Creates a fresh VideoDecoder for each decoder instance, so the frame time is never
         * shared between two decoders.
         */
        public FileDescriptorBitmapDecoder(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
            this(new VideoDecoder(), bitmapPool, decodeFormat);
        }

        /**
         * Takes the frame-time holder as an argument, so a decoder can be built with a
         * VideoDecoder other than the fresh one the public constructor creates.
         */
        private FileDescriptorBitmapDecoder(VideoDecoder videoDecoder, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
            this.frameExtractor = videoDecoder;
            this.bitmapPool = bitmapPool;
            this.decodeFormat = decodeFormat;
        }

        /**
         * Glide mixes this id into the cache key of results from this decoder. Changing the string
         * gives new cache keys, so entries cached under the old id are no longer found.
         */
        @Override
        public final String getId() {
            // A fixed string, so every instance of this class produces the same cache-key part
            // whatever its pool or frame time.
            return "FileDescriptorBitmapDecoder.com.bumptech.glide.load.data.bitmap";
        }

        /**
         * Takes a ParcelFileDescriptor and returns a BitmapResource holding one frame, or null
         * when the retriever finds none. A retriever is created, used and released inside this one
         * call, so concurrent decodes do not share retriever state.
         */
        @Override
        public final Resource decode(Object source, int width, int height) throws IOException {
            // A source that is not a ParcelFileDescriptor throws ClassCastException here, before
            // the try block, so the finally clause below does not run for it.
            ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) source;
            // Read into a local once, so both the frame-time check and the getFrameAtTime argument
            // use the same object.
            VideoDecoder videoDecoder = this.frameExtractor;
            // A new retriever is created for every call. Reusing one across calls would need a
            // release after each data source, and the finally block already releases this one.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            Bitmap frameAtTime;
            try {
                // The retriever reads through the descriptor's underlying FileDescriptor, so the
                // descriptor must stay open until the frame has been taken. That is why the close
                // sits in finally, after getFrameAtTime.
                mediaMetadataRetriever.setDataSource(parcelFileDescriptor.getFileDescriptor());
                // A negative frame time means the retriever picks the frame itself
                frameAtTime = videoDecoder.frameTimeMicros >= 0 ? mediaMetadataRetriever.getFrameAtTime(videoDecoder.frameTimeMicros) : mediaMetadataRetriever.getFrameAtTime();
            } finally {
                // The retriever is released only after the frame has been taken, and the returned
                // bitmap stays usable after release. If setDataSource or getFrameAtTime throws,
                // the release and the close below still run before the exception goes on.
                mediaMetadataRetriever.release();
                // The descriptor is closed on the frame path, the null-frame path and the failure
                // path. Passing a descriptor into decode hands it over, and the caller must not
                // read from it afterwards.
                parcelFileDescriptor.close();
            }
            // getFrameAtTime returns null when no frame can be produced, for example from a file
            // without video. A null result is passed back to the caller unwrapped, and no
            // BitmapResource is created.
            if (frameAtTime == null) {
                return null;
            }
            // Binds the frame to this decoder's pool, so a later recycle of the resource offers
            // the frame's memory to the same pool the registry gave the decoder.
            return new BitmapResource(frameAtTime, this.bitmapPool);
        }
    }

    /**
     * Decodes an ImageVideoWrapper into a bitmap resource. It prefers the model's stream and falls back
     * to its file descriptor. Width and height are passed unchanged to whichever decoder runs.
     */
    public static final class ImageVideoBitmapDecoder implements ResourceDecoder {
        /**
         * Public int constants named after strings. Most take their value from other modules'
         * R.string classes, and some are literal integers whose values are not interpreted here.
         */
        public static final int WidgetProvider_timestamp_days_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_days_ago;
        public static final int WidgetProvider_timestamp_hour_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_hour_ago;
        public static final int WidgetProvider_timestamp_hours_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_hours_ago;
        public static final int WidgetProvider_timestamp_just_now = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_just_now;
        public static final int WidgetProvider_timestamp_minutes_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_minutes_ago;
        public static final int WidgetProvider_timestamp_month_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_month_ago;
        public static final int WidgetProvider_timestamp_months_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_months_ago;
        public static final int WidgetProvider_timestamp_today = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_today;
        public static final int WidgetProvider_timestamp_week_ago2 = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_week_ago2;
        public static final int WidgetProvider_timestamp_weeks_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_weeks_ago;
        public static final int WidgetProvider_timestamp_year_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_year_ago;
        public static final int WidgetProvider_timestamp_years_ago = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_years_ago;
        public static final int WidgetProvider_timestamp_yesterday = cm.aptoide.pt.model.R.string.WidgetProvider_timestamp_yesterday;
        public static final int X_download_number = cm.aptoide.pt.model.R.string.X_download_number;
        public static final int _downloads = cm.aptoide.pt.model.R.string._downloads;
        public static final int abTest1_label_1 = cm.aptoide.pt.model.R.string.abTest1_label_1;
        public static final int abTest1_label_2 = cm.aptoide.pt.model.R.string.abTest1_label_2;
        public static final int abTest1_label_3 = cm.aptoide.pt.model.R.string.abTest1_label_3;
        public static final int abc_action_bar_home_description = cm.aptoide.pt.model.R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_home_description_format = cm.aptoide.pt.model.R.string.abc_action_bar_home_description_format;
        public static final int abc_action_bar_home_subtitle_description_format = cm.aptoide.pt.model.R.string.abc_action_bar_home_subtitle_description_format;
        public static final int abc_action_bar_up_description = cm.aptoide.pt.model.R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = cm.aptoide.pt.model.R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = cm.aptoide.pt.model.R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = cm.aptoide.pt.model.R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = cm.aptoide.pt.model.R.string.abc_activitychooserview_choose_application;
        public static final int abc_capital_off = cm.aptoide.pt.model.R.string.abc_capital_off;
        public static final int abc_capital_on = cm.aptoide.pt.model.R.string.abc_capital_on;
        public static final int abc_font_family_body_1_material = cm.aptoide.pt.model.R.string.abc_font_family_body_1_material;
        public static final int abc_font_family_body_2_material = cm.aptoide.pt.model.R.string.abc_font_family_body_2_material;
        public static final int abc_font_family_button_material = cm.aptoide.pt.model.R.string.abc_font_family_button_material;
        public static final int abc_font_family_caption_material = cm.aptoide.pt.model.R.string.abc_font_family_caption_material;
        public static final int abc_font_family_display_1_material = cm.aptoide.pt.model.R.string.abc_font_family_display_1_material;
        public static final int abc_font_family_display_2_material = cm.aptoide.pt.model.R.string.abc_font_family_display_2_material;
        public static final int abc_font_family_display_3_material = cm.aptoide.pt.model.R.string.abc_font_family_display_3_material;
        public static final int abc_font_family_display_4_material = cm.aptoide.pt.model.R.string.abc_font_family_display_4_material;
        public static final int abc_font_family_headline_material = cm.aptoide.pt.model.R.string.abc_font_family_headline_material;
        public static final int abc_font_family_menu_material = cm.aptoide.pt.model.R.string.abc_font_family_menu_material;
        public static final int abc_font_family_subhead_material = cm.aptoide.pt.model.R.string.abc_font_family_subhead_material;
        public static final int abc_font_family_title_material = cm.aptoide.pt.model.R.string.abc_font_family_title_material;
        public static final int abc_search_hint = cm.aptoide.pt.model.R.string.abc_search_hint;
        public static final int abc_searchview_description_clear = cm.aptoide.pt.model.R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = cm.aptoide.pt.model.R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = cm.aptoide.pt.model.R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = cm.aptoide.pt.model.R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = cm.aptoide.pt.model.R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = cm.aptoide.pt.model.R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = cm.aptoide.pt.model.R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description = cm.aptoide.pt.model.R.string.abc_toolbar_collapse_description;
        public static final int about_mail = cm.aptoide.pt.model.R.string.about_mail;
        public static final int about_site = cm.aptoide.pt.model.R.string.about_site;
        public static final int about_us = cm.aptoide.pt.model.R.string.about_us;
        public static final int accept = 2131558503;
        public static final int account = cm.aptoide.pt.model.R.string.account;
        public static final int ackResponse = 2131558505;
        public static final int acknowledge = 2131558506;
        public static final int action_settings = 2131558508;
        public static final int active = cm.aptoide.pt.model.R.string.active;
        public static final int additional_permissions = cm.aptoide.pt.model.R.string.additional_permissions;
        public static final int adult_pin_wrong = cm.aptoide.pt.model.R.string.adult_pin_wrong;
        public static final int all_stores = cm.aptoide.pt.model.R.string.all_stores;
        public static final int allow_root = cm.aptoide.pt.model.R.string.allow_root;
        public static final int and = cm.aptoide.pt.model.R.string.and;
        public static final int apk_not_found = cm.aptoide.pt.model.R.string.apk_not_found;
        public static final int app_download_completed = 2131558524;
        public static final int app_downloding = 2131558527;
        public static final int app_name = 2131558530;
        public static final int app_trusted = cm.aptoide.pt.model.R.string.app_trusted;
        public static final int app_warning = cm.aptoide.pt.model.R.string.app_warning;
        public static final int appbar_scrolling_view_behavior = 2131558544;
        public static final int application_signature_analysis = cm.aptoide.pt.model.R.string.application_signature_analysis;
        public static final int application_signature_blacklisted = cm.aptoide.pt.model.R.string.application_signature_blacklisted;
        public static final int application_signature_matched = cm.aptoide.pt.model.R.string.application_signature_matched;
        public static final int application_signature_not_matched = cm.aptoide.pt.model.R.string.application_signature_not_matched;
        public static final int appview_additional_information_title = cm.aptoide.pt.model.R.string.appview_additional_information_title;
        public static final int appview_comment_reply_button_text = cm.aptoide.pt.model.R.string.appview_comment_reply_button_text;
        public static final int appview_header_trusted_text = cm.aptoide.pt.model.R.string.appview_header_trusted_text;
        public static final int appview_other_versions_in_others_stores = cm.aptoide.pt.model.R.string.appview_other_versions_in_others_stores;
        public static final int appview_rate_Success = cm.aptoide.pt.model.R.string.appview_rate_Success;
        public static final int appview_rate_this_app_text = cm.aptoide.pt.model.R.string.appview_rate_this_app_text;
        public static final int appview_rating_card_text = cm.aptoide.pt.model.R.string.appview_rating_card_text;
        public static final int appview_recommended_for_you_title = cm.aptoide.pt.model.R.string.appview_recommended_for_you_title;
        public static final int appview_subscribe_store_button_text = cm.aptoide.pt.model.R.string.appview_subscribe_store_button_text;
        public static final int appview_subscribed_store_button_text = cm.aptoide.pt.model.R.string.appview_subscribed_store_button_text;
        public static final int aptoide_downloading = cm.aptoide.pt.model.R.string.aptoide_downloading;
        public static final int aptoide_timeline = cm.aptoide.pt.model.R.string.aptoide_timeline;
        public static final int are_you_adult = cm.aptoide.pt.model.R.string.are_you_adult;
        public static final int asksetadultpinmessage = cm.aptoide.pt.model.R.string.asksetadultpinmessage;
        public static final int async_task_error = 2131558566;
        public static final int async_task_no_internet = 2131558567;
        public static final int async_task_request = 2131558568;
        public static final int at_time = cm.aptoide.pt.model.R.string.at_time;
        public static final int backup_apps = cm.aptoide.pt.model.R.string.backup_apps;
        public static final int billing_result = cm.aptoide.pt.model.R.string.billing_result;
        public static final int bottom_sheet_behavior = 2131558577;
        public static final int btnCancel = 2131558578;
        public static final int btnClose = 2131558579;
        public static final int btnConfirm = 2131558580;
        public static final int btnOk = 2131558581;
        public static final int btnWait = 2131558582;
        public static final int button_more = cm.aptoide.pt.model.R.string.button_more;
        public static final int buy = cm.aptoide.pt.model.R.string.buy;
        public static final int cache_using_X_mb = cm.aptoide.pt.model.R.string.cache_using_X_mb;
        public static final int cancel = cm.aptoide.pt.model.R.string.cancel;
        public static final int cancelpurchase = 2131558588;
        public static final int cancelpurchaseproceeddownload = 2131558589;
        public static final int cannot_uninstall_self = cm.aptoide.pt.model.R.string.cannot_uninstall_self;
        public static final int casting_vote = cm.aptoide.pt.model.R.string.casting_vote;
        public static final int change_payment = cm.aptoide.pt.model.R.string.change_payment;
        public static final int change_theme = cm.aptoide.pt.model.R.string.change_theme;
        public static final int change_theme_soon = cm.aptoide.pt.model.R.string.change_theme_soon;
        public static final int character_counter_pattern = 2131558598;
        public static final int clear_cache_sucess = cm.aptoide.pt.model.R.string.clear_cache_sucess;
        public static final int clearcache_sum = cm.aptoide.pt.model.R.string.clearcache_sum;
        public static final int clearcache_sum_jolla = cm.aptoide.pt.model.R.string.clearcache_sum_jolla;
        public static final int clearcontent_sum = cm.aptoide.pt.model.R.string.clearcontent_sum;
        public static final int clearcontent_sum_jolla = cm.aptoide.pt.model.R.string.clearcontent_sum_jolla;
        public static final int clearcontent_title = cm.aptoide.pt.model.R.string.clearcontent_title;
        public static final int click_remove_notification = 2131558605;
        public static final int clickhere = 2131558606;
        public static final int comment = cm.aptoide.pt.model.R.string.comment;
        public static final int comment_submitted = cm.aptoide.pt.model.R.string.comment_submitted;
        public static final int comments = cm.aptoide.pt.model.R.string.comments;
        public static final int common_google_play_services_enable_button = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_install_text;
        public static final int common_google_play_services_install_title = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_notification_ticker = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unknown_issue = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text = cm.aptoide.pt.dataprovider.R.string.common_google_play_services_wear_update_text;
        public static final int common_open_on_phone = cm.aptoide.pt.dataprovider.R.string.common_open_on_phone;
        public static final int common_signin_button_text = cm.aptoide.pt.dataprovider.R.string.common_signin_button_text;
        public static final int common_signin_button_text_long = cm.aptoide.pt.dataprovider.R.string.common_signin_button_text_long;
        public static final int compared_with_another_marketplace = cm.aptoide.pt.model.R.string.compared_with_another_marketplace;
        public static final int completed = cm.aptoide.pt.model.R.string.completed;
        public static final int confirm_carrier_payment = cm.aptoide.pt.model.R.string.confirm_carrier_payment;
        public static final int connection_error = cm.aptoide.pt.model.R.string.connection_error;
        public static final int continue_option = cm.aptoide.pt.model.R.string.continue_option;
        public static final int cpuAbi = cm.aptoide.pt.model.R.string.cpuAbi;
        public static final int createReviewButtonText = cm.aptoide.pt.model.R.string.createReviewButtonText;
        public static final int create_calendar_message = 2131558637;
        public static final int create_calendar_title = 2131558638;
        public static final int create_review = cm.aptoide.pt.model.R.string.create_review;
        public static final int critical = cm.aptoide.pt.model.R.string.critical;
        public static final int data_usage_constraint = cm.aptoide.pt.model.R.string.data_usage_constraint;
        public static final int debug_menu_ad_information = 2131558643;
        public static final int debug_menu_creative_preview = 2131558644;
        public static final int debug_menu_title = 2131558645;
        public static final int debug_menu_troubleshooting = 2131558646;
        public static final int decline = 2131558647;
        public static final int defaultText = 2131558648;
        public static final int default_banner_text = 2131558649;
        public static final int description = cm.aptoide.pt.model.R.string.description;
        public static final int developer = cm.aptoide.pt.model.R.string.developer;
        public static final int dialog_version_size = cm.aptoide.pt.model.R.string.dialog_version_size;
        public static final int disable_social_timeline = cm.aptoide.pt.model.R.string.disable_social_timeline;
        public static final int dont_show_again = cm.aptoide.pt.model.R.string.dont_show_again;
        public static final int downgrade_requires_uninstall = cm.aptoide.pt.model.R.string.downgrade_requires_uninstall;
        public static final int download_pending = cm.aptoide.pt.model.R.string.download_pending;
        public static final int download_retry = cm.aptoide.pt.model.R.string.download_retry;
        public static final int drawer_social_media_title = cm.aptoide.pt.model.R.string.drawer_social_media_title;
        public static final int email = cm.aptoide.pt.model.R.string.email;
        public static final int email_copied = cm.aptoide.pt.model.R.string.email_copied;
        public static final int empty_search = cm.aptoide.pt.model.R.string.empty_search;
        public static final int enter_mobile = 2131558680;
        public static final int error503 = cm.aptoide.pt.model.R.string.error503;
        public static final int errorOtpnotentered = 2131558684;
        public static final int error_410 = cm.aptoide.pt.model.R.string.error_410;
        public static final int error_APK_1 = cm.aptoide.pt.model.R.string.error_APK_1;
        public static final int error_APK_4 = cm.aptoide.pt.model.R.string.error_APK_4;
        public static final int error_APK_Description = cm.aptoide.pt.model.R.string.error_APK_Description;
        public static final int error_AUTH_1 = cm.aptoide.pt.model.R.string.error_AUTH_1;
        public static final int error_AUTH_100 = cm.aptoide.pt.model.R.string.error_AUTH_100;
        public static final int error_AUTH_101 = cm.aptoide.pt.model.R.string.error_AUTH_101;
        public static final int error_AUTH_102 = cm.aptoide.pt.model.R.string.error_AUTH_102;
        public static final int error_AUTH_103 = cm.aptoide.pt.model.R.string.error_AUTH_103;
        public static final int error_AUTH_2 = cm.aptoide.pt.model.R.string.error_AUTH_2;
        public static final int error_AUTH_3 = cm.aptoide.pt.model.R.string.error_AUTH_3;
        public static final int error_AUTH_4 = cm.aptoide.pt.model.R.string.error_AUTH_4;
        public static final int error_IARG_1 = cm.aptoide.pt.model.R.string.error_IARG_1;
        public static final int error_IARG_100 = cm.aptoide.pt.model.R.string.error_IARG_100;
        public static final int error_IARG_101 = cm.aptoide.pt.model.R.string.error_IARG_101;
        public static final int error_IARG_102 = cm.aptoide.pt.model.R.string.error_IARG_102;
        public static final int error_IARG_103 = cm.aptoide.pt.model.R.string.error_IARG_103;
        public static final int error_IARG_104 = cm.aptoide.pt.model.R.string.error_IARG_104;
        public static final int error_IARG_105 = cm.aptoide.pt.model.R.string.error_IARG_105;
        public static final int error_IARG_106 = cm.aptoide.pt.model.R.string.error_IARG_106;
        public static final int error_IARG_107 = cm.aptoide.pt.model.R.string.error_IARG_107;
        public static final int error_IARG_108 = cm.aptoide.pt.model.R.string.error_IARG_108;
        public static final int error_IARG_109 = cm.aptoide.pt.model.R.string.error_IARG_109;
        public static final int error_IARG_110 = cm.aptoide.pt.model.R.string.error_IARG_110;
        public static final int error_IARG_2 = cm.aptoide.pt.model.R.string.error_IARG_2;
        public static final int error_IARG_200 = cm.aptoide.pt.model.R.string.error_IARG_200;
        public static final int error_IARG_201 = cm.aptoide.pt.model.R.string.error_IARG_201;
        public static final int error_IARG_3 = cm.aptoide.pt.model.R.string.error_IARG_3;
        public static final int error_IARG_300 = cm.aptoide.pt.model.R.string.error_IARG_300;
        public static final int error_IARG_301 = cm.aptoide.pt.model.R.string.error_IARG_301;
        public static final int error_IARG_302 = cm.aptoide.pt.model.R.string.error_IARG_302;
        public static final int error_IARG_4 = cm.aptoide.pt.model.R.string.error_IARG_4;
        public static final int error_IARG_5 = cm.aptoide.pt.model.R.string.error_IARG_5;
        public static final int error_IARG_6 = cm.aptoide.pt.model.R.string.error_IARG_6;
        public static final int error_MARG_1 = cm.aptoide.pt.model.R.string.error_MARG_1;
        public static final int error_MARG_10 = cm.aptoide.pt.model.R.string.error_MARG_10;
        public static final int error_MARG_100 = cm.aptoide.pt.model.R.string.error_MARG_100;
        public static final int error_MARG_101 = cm.aptoide.pt.model.R.string.error_MARG_101;
        public static final int error_MARG_102 = cm.aptoide.pt.model.R.string.error_MARG_102;
        public static final int error_MARG_103 = cm.aptoide.pt.model.R.string.error_MARG_103;
        public static final int error_MARG_104 = cm.aptoide.pt.model.R.string.error_MARG_104;
        public static final int error_MARG_105 = cm.aptoide.pt.model.R.string.error_MARG_105;
        public static final int error_MARG_106 = cm.aptoide.pt.model.R.string.error_MARG_106;
        public static final int error_MARG_107 = cm.aptoide.pt.model.R.string.error_MARG_107;
        public static final int error_MARG_108 = cm.aptoide.pt.model.R.string.error_MARG_108;
        public static final int error_MARG_109 = cm.aptoide.pt.model.R.string.error_MARG_109;
        public static final int error_MARG_11 = cm.aptoide.pt.model.R.string.error_MARG_11;
        public static final int error_MARG_110 = cm.aptoide.pt.model.R.string.error_MARG_110;
        public static final int error_MARG_111 = cm.aptoide.pt.model.R.string.error_MARG_111;
        public static final int error_MARG_112 = cm.aptoide.pt.model.R.string.error_MARG_112;
        public static final int error_MARG_113 = cm.aptoide.pt.model.R.string.error_MARG_113;
        public static final int error_MARG_2 = cm.aptoide.pt.model.R.string.error_MARG_2;
        public static final int error_MARG_200 = cm.aptoide.pt.model.R.string.error_MARG_200;
        public static final int error_MARG_201 = cm.aptoide.pt.model.R.string.error_MARG_201;
        public static final int error_MARG_202 = cm.aptoide.pt.model.R.string.error_MARG_202;
        public static final int error_MARG_3 = cm.aptoide.pt.model.R.string.error_MARG_3;
        public static final int error_MARG_4 = cm.aptoide.pt.model.R.string.error_MARG_4;
        public static final int error_MARG_5 = cm.aptoide.pt.model.R.string.error_MARG_5;
        public static final int error_MARG_6 = cm.aptoide.pt.model.R.string.error_MARG_6;
        public static final int error_MARG_7 = cm.aptoide.pt.model.R.string.error_MARG_7;
        public static final int error_MARG_8 = cm.aptoide.pt.model.R.string.error_MARG_8;
        public static final int error_MARG_9 = cm.aptoide.pt.model.R.string.error_MARG_9;
        public static final int error_REPO_1 = cm.aptoide.pt.model.R.string.error_REPO_1;
        public static final int error_REPO_2 = cm.aptoide.pt.model.R.string.error_REPO_2;
        public static final int error_REPO_3 = cm.aptoide.pt.model.R.string.error_REPO_3;
        public static final int error_REPO_4_no_store = cm.aptoide.pt.model.R.string.error_REPO_4_no_store;
        public static final int error_REPO_7 = cm.aptoide.pt.model.R.string.error_REPO_7;
        public static final int error_SYS_1 = cm.aptoide.pt.model.R.string.error_SYS_1;
        public static final int error_SYS_2 = cm.aptoide.pt.model.R.string.error_SYS_2;
        public static final int error_SYS_3 = cm.aptoide.pt.model.R.string.error_SYS_3;
        public static final int error_SYS_4 = cm.aptoide.pt.model.R.string.error_SYS_4;
        public static final int error_SYS_Billing = cm.aptoide.pt.model.R.string.error_SYS_Billing;
        public static final int error_WOP_10 = cm.aptoide.pt.model.R.string.error_WOP_10;
        public static final int error_WOP_11 = cm.aptoide.pt.model.R.string.error_WOP_11;
        public static final int error_WOP_6 = cm.aptoide.pt.model.R.string.error_WOP_6;
        public static final int error_WOP_7 = cm.aptoide.pt.model.R.string.error_WOP_7;
        public static final int error_WOP_8 = cm.aptoide.pt.model.R.string.error_WOP_8;
        public static final int error_WOP_9 = cm.aptoide.pt.model.R.string.error_WOP_9;
        public static final int error_occured_paying = cm.aptoide.pt.model.R.string.error_occured_paying;
        public static final int error_occured_retry_later = cm.aptoide.pt.model.R.string.error_occured_retry_later;
        public static final int error_occured_uploading = cm.aptoide.pt.model.R.string.error_occured_uploading;
        public static final int exclude_update = cm.aptoide.pt.model.R.string.exclude_update;
        public static final int facebook = cm.aptoide.pt.model.R.string.facebook;
        public static final int facebook_friends_list_using_timeline = cm.aptoide.pt.model.R.string.facebook_friends_list_using_timeline;
        public static final int facebook_friends_list_using_timeline_empty = cm.aptoide.pt.model.R.string.facebook_friends_list_using_timeline_empty;
        public static final int facebook_join_friends = cm.aptoide.pt.model.R.string.facebook_join_friends;
        public static final int facebook_logout_and_login = cm.aptoide.pt.model.R.string.facebook_logout_and_login;
        public static final int facebook_start_timeline = cm.aptoide.pt.model.R.string.facebook_start_timeline;
        public static final int facebook_timeline_friends_invited = cm.aptoide.pt.model.R.string.facebook_timeline_friends_invited;
        public static final int failed_auth_code = cm.aptoide.pt.model.R.string.failed_auth_code;
        public static final int feedback_include_logs = cm.aptoide.pt.model.R.string.feedback_include_logs;
        public static final int feedback_no_email = cm.aptoide.pt.model.R.string.feedback_no_email;
        public static final int feedback_send_button = cm.aptoide.pt.model.R.string.feedback_send_button;
        public static final int feedback_subject = cm.aptoide.pt.model.R.string.feedback_subject;
        public static final int feedback_to_write2 = cm.aptoide.pt.model.R.string.feedback_to_write2;
        public static final int finished_install = cm.aptoide.pt.model.R.string.finished_install;
        public static final int flag_added = cm.aptoide.pt.model.R.string.flag_added;
        public static final int flag_fake = cm.aptoide.pt.model.R.string.flag_fake;
        public static final int flag_freeze = cm.aptoide.pt.model.R.string.flag_freeze;
        public static final int flag_good = cm.aptoide.pt.model.R.string.flag_good;
        public static final int flag_license = cm.aptoide.pt.model.R.string.flag_license;
        public static final int flag_this_app = cm.aptoide.pt.model.R.string.flag_this_app;
        public static final int flag_this_app_button_text = cm.aptoide.pt.model.R.string.flag_this_app_button_text;
        public static final int flag_this_app_fake = cm.aptoide.pt.model.R.string.flag_this_app_fake;
        public static final int flag_this_app_freeze = cm.aptoide.pt.model.R.string.flag_this_app_freeze;
        public static final int flag_this_app_good = cm.aptoide.pt.model.R.string.flag_this_app_good;
        public static final int flag_this_app_need_licence = cm.aptoide.pt.model.R.string.flag_this_app_need_licence;
        public static final int flag_this_app_virus = cm.aptoide.pt.model.R.string.flag_this_app_virus;
        public static final int flag_virus = cm.aptoide.pt.model.R.string.flag_virus;
        public static final int followed_stores = cm.aptoide.pt.model.R.string.followed_stores;
        public static final int friends_installs = cm.aptoide.pt.model.R.string.friends_installs;
        public static final int friends_to_invite = cm.aptoide.pt.model.R.string.friends_to_invite;
        public static final int get_latest = cm.aptoide.pt.model.R.string.get_latest;
        public static final int has_an_update = 2131558824;
        public static final int has_updates = cm.aptoide.pt.model.R.string.has_updates;
        public static final int having_some_trouble = cm.aptoide.pt.model.R.string.having_some_trouble;
        public static final int hidden_adult = cm.aptoide.pt.model.R.string.hidden_adult;
        public static final int hide_post = cm.aptoide.pt.model.R.string.hide_post;
        public static final int hide_post_info = cm.aptoide.pt.model.R.string.hide_post_info;
        public static final int highlighted_apps = cm.aptoide.pt.model.R.string.highlighted_apps;
        public static final int id_apps = 2131558835;
        public static final int id_description = 2131558837;
        public static final int id_free = 2131558838;
        public static final int id_games = 2131558839;
        public static final int id_install = 2131558841;
        public static final int id_music = 2131558843;
        public static final int id_news = 2131558844;
        public static final int id_open = 2131558845;
        public static final int id_rating = 2131558846;
        public static final int id_uninstall = 2131558848;
        public static final int id_update = 2131558849;
        public static final int ignoreUpdateText = cm.aptoide.pt.model.R.string.ignoreUpdateText;
        public static final int ignored = cm.aptoide.pt.model.R.string.ignored;
        public static final int insert_store_name = cm.aptoide.pt.model.R.string.insert_store_name;
        public static final int install = cm.aptoide.pt.model.R.string.install;
        public static final int install_update = cm.aptoide.pt.model.R.string.install_update;
        public static final int installapp_alrt = cm.aptoide.pt.model.R.string.installapp_alrt;
        public static final int installed_on_device = 2131558859;
        public static final int installed_tab = cm.aptoide.pt.model.R.string.installed_tab;
        public static final int installed_this = cm.aptoide.pt.model.R.string.installed_this;
        public static final int installing = cm.aptoide.pt.model.R.string.installing;
        public static final int insufficient_memory_error = 2131558863;
        public static final int internetFailure = 2131558864;
        public static final int invalid_apk = cm.aptoide.pt.model.R.string.invalid_apk;
        public static final int invite_friends = cm.aptoide.pt.model.R.string.invite_friends;
        public static final int ip_blacklisted = cm.aptoide.pt.model.R.string.ip_blacklisted;
        public static final int key_in_otp = 2131558870;
        public static final int label_name = 2131558871;
        public static final int like = cm.aptoide.pt.model.R.string.like;
        public static final int likes = cm.aptoide.pt.model.R.string.likes;
        public static final int loading = 2131558888;
        public static final int make_review_title = cm.aptoide.pt.model.R.string.make_review_title;
        public static final int manually_reviewed = cm.aptoide.pt.model.R.string.manually_reviewed;
        public static final int menu_context_remove = cm.aptoide.pt.model.R.string.menu_context_remove;
        public static final int menu_context_reparse = cm.aptoide.pt.model.R.string.menu_context_reparse;
        public static final int menu_search_item_go_to_store = cm.aptoide.pt.model.R.string.menu_search_item_go_to_store;
        public static final int more_editors_choice = cm.aptoide.pt.model.R.string.more_editors_choice;
        public static final int more_friends = cm.aptoide.pt.model.R.string.more_friends;
        public static final int more_info = cm.aptoide.pt.model.R.string.more_info;
        public static final int more_reviews = cm.aptoide.pt.model.R.string.more_reviews;
        public static final int more_versions = cm.aptoide.pt.model.R.string.more_versions;
        public static final int my_account = cm.aptoide.pt.model.R.string.my_account;
        public static final int na = cm.aptoide.pt.model.R.string.na;
        public static final int navigation_drawer_signup_login = cm.aptoide.pt.model.R.string.navigation_drawer_signup_login;
        public static final int network_error = 2131558913;
        public static final int new_updates = cm.aptoide.pt.model.R.string.new_updates;
        public static final int no = cm.aptoide.pt.model.R.string.no;
        public static final int noIgnoreUpdateText = cm.aptoide.pt.model.R.string.noIgnoreUpdateText;
        public static final int no_app_id_found_error = 2131558917;
        public static final int no_apps_found = cm.aptoide.pt.model.R.string.no_apps_found;
        public static final int no_comment_be_the_first = cm.aptoide.pt.model.R.string.no_comment_be_the_first;
        public static final int no_description = cm.aptoide.pt.model.R.string.no_description;
        public static final int no_email_and_pass_error_message = cm.aptoide.pt.model.R.string.no_email_and_pass_error_message;
        public static final int no_email_error_message = cm.aptoide.pt.model.R.string.no_email_error_message;
        public static final int no_excluded_updates = cm.aptoide.pt.model.R.string.no_excluded_updates;
        public static final int no_excluded_updates_selected = cm.aptoide.pt.model.R.string.no_excluded_updates_selected;
        public static final int no_new_updates_available = cm.aptoide.pt.model.R.string.no_new_updates_available;
        public static final int no_pass_error_message = cm.aptoide.pt.model.R.string.no_pass_error_message;
        public static final int no_payments_available = cm.aptoide.pt.model.R.string.no_payments_available;
        public static final int no_permissions_required = cm.aptoide.pt.model.R.string.no_permissions_required;
        public static final int no_sch_downloads = cm.aptoide.pt.model.R.string.no_sch_downloads;
        public static final int no_search_results_message = cm.aptoide.pt.model.R.string.no_search_results_message;
        public static final int no_updates_available_retoric = cm.aptoide.pt.model.R.string.no_updates_available_retoric;
        public static final int notification_social_timeline = cm.aptoide.pt.model.R.string.notification_social_timeline;
        public static final int notification_timeline_activity = cm.aptoide.pt.model.R.string.notification_timeline_activity;
        public static final int notification_timeline_new_comments = cm.aptoide.pt.model.R.string.notification_timeline_new_comments;
        public static final int notification_timeline_new_likes = cm.aptoide.pt.model.R.string.notification_timeline_new_likes;
        public static final int notification_timeline_posts = cm.aptoide.pt.model.R.string.notification_timeline_posts;
        public static final int one_new_update = cm.aptoide.pt.model.R.string.one_new_update;
        public static final int order_popup_title3 = cm.aptoide.pt.model.R.string.order_popup_title3;
        public static final int other_stores = cm.aptoide.pt.model.R.string.other_stores;
        public static final int otphint = 2131558951;
        public static final int otpnotentered = 2131558952;
        public static final int paidapp_not_found = cm.aptoide.pt.model.R.string.paidapp_not_found;
        public static final int password_toggle_content_description = 2131558956;
        public static final int path_password_eye = 2131558957;
        public static final int path_password_eye_mask_strike_through = 2131558958;
        public static final int path_password_eye_mask_visible = 2131558959;
        public static final int path_password_strike_through = 2131558960;
        public static final int payment_methods = cm.aptoide.pt.model.R.string.payment_methods;
        public static final int permission_denied_button = 2131558969;
        public static final int permission_denied_message = 2131558970;
        public static final int permission_denied_title = 2131558971;
        public static final int permissions = cm.aptoide.pt.model.R.string.permissions;
        public static final int permissions_na = cm.aptoide.pt.model.R.string.permissions_na;
        public static final int phoneno = 2131558975;
        public static final int please_wait = cm.aptoide.pt.model.R.string.please_wait;
        public static final int popupOperator = 2131558980;
        public static final int privacy_copied = cm.aptoide.pt.model.R.string.privacy_copied;
        public static final int privacy_policy = cm.aptoide.pt.model.R.string.privacy_policy;
        public static final int private_key = cm.aptoide.pt.model.R.string.private_key;
        public static final int public_key = cm.aptoide.pt.model.R.string.public_key;
        public static final int radioOperator1 = 2131558989;
        public static final int radioOperator2 = 2131558990;
        public static final int radioOperator3 = 2131558991;
        public static final int read_less = cm.aptoide.pt.model.R.string.read_less;
        public static final int read_more = cm.aptoide.pt.model.R.string.read_more;
        public static final int reason_failed = cm.aptoide.pt.model.R.string.reason_failed;
        public static final int reason_manual = cm.aptoide.pt.model.R.string.reason_manual;
        public static final int reason_scanned = cm.aptoide.pt.model.R.string.reason_scanned;
        public static final int reason_signature = cm.aptoide.pt.model.R.string.reason_signature;
        public static final int reason_third_party = cm.aptoide.pt.model.R.string.reason_third_party;
        public static final int reason_unknown = cm.aptoide.pt.model.R.string.reason_unknown;
        public static final int recommended_for_you = cm.aptoide.pt.model.R.string.recommended_for_you;
        public static final int remaining_time = cm.aptoide.pt.model.R.string.remaining_time;
        public static final int remote_in_nospace = cm.aptoide.pt.model.R.string.remote_in_nospace;
        public static final int remove_mature_pin_summary = cm.aptoide.pt.model.R.string.remove_mature_pin_summary;
        public static final int remove_mature_pin_title = cm.aptoide.pt.model.R.string.remove_mature_pin_title;
        public static final int reply = cm.aptoide.pt.model.R.string.reply;
        public static final int reply_to = cm.aptoide.pt.model.R.string.reply_to;
        public static final int request_adult_pin = cm.aptoide.pt.model.R.string.request_adult_pin;
        public static final int restart_aptoide = cm.aptoide.pt.model.R.string.restart_aptoide;
        public static final int restore = cm.aptoide.pt.model.R.string.restore;
        public static final int results_in_store = cm.aptoide.pt.model.R.string.results_in_store;
        public static final int results_subscribed = cm.aptoide.pt.model.R.string.results_subscribed;
        public static final int retrieving_update = cm.aptoide.pt.model.R.string.retrieving_update;
        public static final int review_addictive = cm.aptoide.pt.model.R.string.review_addictive;
        public static final int review_bad = cm.aptoide.pt.model.R.string.review_bad;
        public static final int review_by = cm.aptoide.pt.model.R.string.review_by;
        public static final int review_final_score = cm.aptoide.pt.model.R.string.review_final_score;
        public static final int review_final_verdict = cm.aptoide.pt.model.R.string.review_final_verdict;
        public static final int review_finish = cm.aptoide.pt.model.R.string.review_finish;
        public static final int review_get_app = cm.aptoide.pt.model.R.string.review_get_app;
        public static final int review_good = cm.aptoide.pt.model.R.string.review_good;
        public static final int review_speed = cm.aptoide.pt.model.R.string.review_speed;
        public static final int review_stability = cm.aptoide.pt.model.R.string.review_stability;
        public static final int review_success = cm.aptoide.pt.model.R.string.review_success;
        public static final int review_title = cm.aptoide.pt.model.R.string.review_title;
        public static final int review_usability = cm.aptoide.pt.model.R.string.review_usability;
        public static final int reviewed_by = cm.aptoide.pt.model.R.string.reviewed_by;
        public static final int reviews = cm.aptoide.pt.model.R.string.reviews;
        public static final int rollback_downgraded = cm.aptoide.pt.model.R.string.rollback_downgraded;
        public static final int rollback_empty = cm.aptoide.pt.model.R.string.rollback_empty;
        public static final int rollback_installed = cm.aptoide.pt.model.R.string.rollback_installed;
        public static final int rollback_uninstalled = cm.aptoide.pt.model.R.string.rollback_uninstalled;
        public static final int rollback_updated = cm.aptoide.pt.model.R.string.rollback_updated;
        public static final int rollback_updated_at = cm.aptoide.pt.model.R.string.rollback_updated_at;
        public static final int root = cm.aptoide.pt.model.R.string.root;
        public static final int root_access_dialog = cm.aptoide.pt.model.R.string.root_access_dialog;
        public static final int rupee = 2131559044;
        public static final int scanned_manually_by_aptoide_team = cm.aptoide.pt.model.R.string.scanned_manually_by_aptoide_team;
        public static final int scanned_verified_by_tester = cm.aptoide.pt.model.R.string.scanned_verified_by_tester;
        public static final int scanned_with_av = cm.aptoide.pt.model.R.string.scanned_with_av;
        public static final int schDown_install = cm.aptoide.pt.model.R.string.schDown_install;
        public static final int schDown_installselected = cm.aptoide.pt.model.R.string.schDown_installselected;
        public static final int schDown_invertselection = cm.aptoide.pt.model.R.string.schDown_invertselection;
        public static final int schDown_nodownloadselect = cm.aptoide.pt.model.R.string.schDown_nodownloadselect;
        public static final int schDown_removeselected = cm.aptoide.pt.model.R.string.schDown_removeselected;
        public static final int schDwnBtn = cm.aptoide.pt.model.R.string.schDwnBtn;
        public static final int screenCode = cm.aptoide.pt.model.R.string.screenCode;
        public static final int sd_error = cm.aptoide.pt.model.R.string.sd_error;
        public static final int sd_error_jolla = cm.aptoide.pt.model.R.string.sd_error_jolla;
        public static final int search_activity_title = cm.aptoide.pt.model.R.string.search_activity_title;
        public static final int search_for_apps = cm.aptoide.pt.model.R.string.search_for_apps;
        public static final int search_menu_title = cm.aptoide.pt.model.R.string.search_menu_title;
        public static final int search_minimum_chars = cm.aptoide.pt.model.R.string.search_minimum_chars;
        public static final int search_other_stores = cm.aptoide.pt.model.R.string.search_other_stores;
        public static final int search_text_here = 2131559063;
        public static final int see_less = cm.aptoide.pt.model.R.string.see_less;
        public static final int see_more = cm.aptoide.pt.model.R.string.see_more;
        public static final int see_top_stores = cm.aptoide.pt.model.R.string.see_top_stores;
        public static final int select_friends_to_invite = cm.aptoide.pt.model.R.string.select_friends_to_invite;
        public static final int select_operator = 2131559071;
        public static final int send_broadcast = 2131559074;
        public static final int server_error = cm.aptoide.pt.model.R.string.server_error;
        public static final int servfailed = 2131559076;
        public static final int set_mature_pin_summary = cm.aptoide.pt.model.R.string.set_mature_pin_summary;
        public static final int set_mature_pin_title = cm.aptoide.pt.model.R.string.set_mature_pin_title;
        public static final int set_sliders = cm.aptoide.pt.model.R.string.set_sliders;
        public static final int setpin = cm.aptoide.pt.model.R.string.setpin;
        public static final int setting_3g = cm.aptoide.pt.model.R.string.setting_3g;
        public static final int setting_4g = cm.aptoide.pt.model.R.string.setting_4g;
        public static final int setting_allUpdates_filtering = cm.aptoide.pt.model.R.string.setting_allUpdates_filtering;
        public static final int setting_appfiltersum = cm.aptoide.pt.model.R.string.setting_appfiltersum;
        public static final int setting_appfiltertitle = cm.aptoide.pt.model.R.string.setting_appfiltertitle;
        public static final int setting_auto_update_sum = cm.aptoide.pt.model.R.string.setting_auto_update_sum;
        public static final int setting_auto_update_title = cm.aptoide.pt.model.R.string.setting_auto_update_title;
        public static final int setting_category_autoupdate = cm.aptoide.pt.model.R.string.setting_category_autoupdate;
        public static final int setting_category_autoupdate_title = cm.aptoide.pt.model.R.string.setting_category_autoupdate_title;
        public static final int setting_clear_memory = cm.aptoide.pt.model.R.string.setting_clear_memory;
        public static final int setting_dont_show_mature_content = cm.aptoide.pt.model.R.string.setting_dont_show_mature_content;
        public static final int setting_esgl_version = cm.aptoide.pt.model.R.string.setting_esgl_version;
        public static final int setting_ethernet = cm.aptoide.pt.model.R.string.setting_ethernet;
        public static final int setting_general_download_rules = cm.aptoide.pt.model.R.string.setting_general_download_rules;
        public static final int setting_hwspecssum = cm.aptoide.pt.model.R.string.setting_hwspecssum;
        public static final int setting_hwspecstitle = cm.aptoide.pt.model.R.string.setting_hwspecstitle;
        public static final int setting_icon_download_rules = cm.aptoide.pt.model.R.string.setting_icon_download_rules;
        public static final int setting_mature_filtering = cm.aptoide.pt.model.R.string.setting_mature_filtering;
        public static final int setting_mobile = cm.aptoide.pt.model.R.string.setting_mobile;
        public static final int setting_schdwninstallsum = cm.aptoide.pt.model.R.string.setting_schdwninstallsum;
        public static final int setting_schdwninstalltitle = cm.aptoide.pt.model.R.string.setting_schdwninstalltitle;
        public static final int setting_schdwntitle = cm.aptoide.pt.model.R.string.setting_schdwntitle;
        public static final int setting_screen_size = cm.aptoide.pt.model.R.string.setting_screen_size;
        public static final int setting_sdk_version = cm.aptoide.pt.model.R.string.setting_sdk_version;
        public static final int setting_sum_general_download_rules = cm.aptoide.pt.model.R.string.setting_sum_general_download_rules;
        public static final int setting_sum_icon_download_rules = cm.aptoide.pt.model.R.string.setting_sum_icon_download_rules;
        public static final int setting_updates = cm.aptoide.pt.model.R.string.setting_updates;
        public static final int setting_updates_notification_sum = cm.aptoide.pt.model.R.string.setting_updates_notification_sum;
        public static final int setting_updates_notification_title = cm.aptoide.pt.model.R.string.setting_updates_notification_title;
        public static final int setting_wifi = cm.aptoide.pt.model.R.string.setting_wifi;
        public static final int settings = cm.aptoide.pt.model.R.string.settings;
        public static final int settings_dwn_network_rules = cm.aptoide.pt.model.R.string.settings_dwn_network_rules;
        public static final int settings_maxFileCache_sum = cm.aptoide.pt.model.R.string.settings_maxFileCache_sum;
        public static final int settings_maxFileCache_title = cm.aptoide.pt.model.R.string.settings_maxFileCache_title;
        public static final int settings_title_bar = cm.aptoide.pt.model.R.string.settings_title_bar;
        public static final int share = cm.aptoide.pt.model.R.string.share;
        public static final int share_on_timeline = cm.aptoide.pt.model.R.string.share_on_timeline;
        public static final int show_all_updates = cm.aptoide.pt.model.R.string.show_all_updates;
        public static final int simple_error_occured = cm.aptoide.pt.model.R.string.simple_error_occured;
        public static final int size = cm.aptoide.pt.model.R.string.size;
        public static final int skip = cm.aptoide.pt.model.R.string.skip;
        public static final int social_timeline_notifications = cm.aptoide.pt.model.R.string.social_timeline_notifications;
        public static final int social_timeline_notifications_sum2 = cm.aptoide.pt.model.R.string.social_timeline_notifications_sum2;
        public static final int sponsored = cm.aptoide.pt.model.R.string.sponsored;
        public static final int srch_hint = cm.aptoide.pt.model.R.string.srch_hint;
        public static final int starting_download = cm.aptoide.pt.model.R.string.starting_download;
        public static final int status_bar_notification_info_overflow = cm.aptoide.pt.model.R.string.status_bar_notification_info_overflow;
        public static final int store = cm.aptoide.pt.model.R.string.store;
        public static final int store_already_added = cm.aptoide.pt.model.R.string.store_already_added;
        public static final int store_name = cm.aptoide.pt.model.R.string.store_name;
        public static final int store_password = cm.aptoide.pt.model.R.string.store_password;
        public static final int store_picture_message = 2131559137;
        public static final int store_picture_title = 2131559138;
        public static final int store_privacy = cm.aptoide.pt.model.R.string.store_privacy;
        public static final int store_username = cm.aptoide.pt.model.R.string.store_username;
        public static final int subscribe_apps_official_store = cm.aptoide.pt.model.R.string.subscribe_apps_official_store;
        public static final int subscribe_pvt_store = cm.aptoide.pt.model.R.string.subscribe_pvt_store;
        public static final int subscribe_store = cm.aptoide.pt.model.R.string.subscribe_store;
        public static final int suggested_app = cm.aptoide.pt.model.R.string.suggested_app;
        public static final int theme = cm.aptoide.pt.model.R.string.theme;
        public static final int timeline_ad = cm.aptoide.pt.model.R.string.timeline_ad;
        public static final int timeline_email_how_to_join = cm.aptoide.pt.model.R.string.timeline_email_how_to_join;
        public static final int timeline_email_invitation = cm.aptoide.pt.model.R.string.timeline_email_invitation;
        public static final int timeline_email_step1 = cm.aptoide.pt.model.R.string.timeline_email_step1;
        public static final int timeline_email_step2 = cm.aptoide.pt.model.R.string.timeline_email_step2;
        public static final int timeline_empty_no_friends_send_email = cm.aptoide.pt.model.R.string.timeline_empty_no_friends_send_email;
        public static final int timeline_empty_send_email_to_friends = cm.aptoide.pt.model.R.string.timeline_empty_send_email_to_friends;
        public static final int timeline_is_empty_no_friends = cm.aptoide.pt.model.R.string.timeline_is_empty_no_friends;
        public static final int timeline_is_empty_send_email = cm.aptoide.pt.model.R.string.timeline_is_empty_send_email;
        public static final int timeline_is_empty_start_invite = cm.aptoide.pt.model.R.string.timeline_is_empty_start_invite;
        public static final int timeline_like = cm.aptoide.pt.model.R.string.timeline_like;
        public static final int timeline_not_compatible = cm.aptoide.pt.model.R.string.timeline_not_compatible;
        public static final int timeout = cm.aptoide.pt.model.R.string.timeout;
        public static final int title_caps = cm.aptoide.pt.model.R.string.title_caps;
        public static final int touch_updates = 2131559183;
        public static final int trancancelled = 2131559184;
        public static final int tranfailed = 2131559185;
        public static final int tranfailedOTP = 2131559186;
        public static final int transactionremark = 2131559187;
        public static final int transactionstatus = 2131559188;
        public static final int transuccess = 2131559189;
        public static final int tranwrongpassEntered = 2131559190;
        public static final int trusted_app = cm.aptoide.pt.model.R.string.trusted_app;
        public static final int twitter = cm.aptoide.pt.model.R.string.twitter;
        public static final int unhide_post = cm.aptoide.pt.model.R.string.unhide_post;
        public static final int unknown = cm.aptoide.pt.model.R.string.unknown;
        public static final int unlike = cm.aptoide.pt.model.R.string.unlike;
        public static final int unsubscribe = cm.aptoide.pt.model.R.string.unsubscribe;
        public static final int unsubscribe_yes_no = cm.aptoide.pt.model.R.string.unsubscribe_yes_no;
        public static final int unsubscribed_ = cm.aptoide.pt.model.R.string.unsubscribed_;
        public static final int unsubscribing_store_message = cm.aptoide.pt.model.R.string.unsubscribing_store_message;
        public static final int update_all = cm.aptoide.pt.model.R.string.update_all;
        public static final int update_available_notification = 2131559203;
        public static final int update_self_msg = cm.aptoide.pt.model.R.string.update_self_msg;
        public static final int update_self_title = cm.aptoide.pt.model.R.string.update_self_title;
        public static final int updatesTabAdapterUninstall = cm.aptoide.pt.model.R.string.updatesTabAdapterUninstall;
        public static final int updates_tab = cm.aptoide.pt.model.R.string.updates_tab;
        public static final int updates_tab_adapter_uninstalled = cm.aptoide.pt.model.R.string.updates_tab_adapter_uninstalled;
        public static final int upload_app = cm.aptoide.pt.model.R.string.upload_app;
        public static final int upload_app_backup_apps_installed = cm.aptoide.pt.model.R.string.upload_app_backup_apps_installed;
        public static final int upload_app_backup_apps_not_installed = cm.aptoide.pt.model.R.string.upload_app_backup_apps_not_installed;
        public static final int username_tip = cm.aptoide.pt.model.R.string.username_tip;
        public static final int version = cm.aptoide.pt.model.R.string.version;
        public static final int version_placeholder = cm.aptoide.pt.model.R.string.version_placeholder;
        public static final int vote_down = cm.aptoide.pt.model.R.string.vote_down;
        public static final int vote_submitted = cm.aptoide.pt.model.R.string.vote_submitted;
        public static final int vote_up = cm.aptoide.pt.model.R.string.vote_up;
        public static final int votes = cm.aptoide.pt.model.R.string.votes;
        public static final int warning = cm.aptoide.pt.model.R.string.warning;
        public static final int website = cm.aptoide.pt.model.R.string.website;
        public static final int website_copied = cm.aptoide.pt.model.R.string.website_copied;
        public static final int welcome_application_details_json = 2131559226;
        public static final int whats_new = cm.aptoide.pt.model.R.string.whats_new;
        public static final int wizard_description_01 = cm.aptoide.pt.model.R.string.wizard_description_01;
        public static final int wizard_description_02 = cm.aptoide.pt.model.R.string.wizard_description_02;
        public static final int wizard_description_03_1 = cm.aptoide.pt.model.R.string.wizard_description_03_1;
        public static final int wizard_description_03_2 = cm.aptoide.pt.model.R.string.wizard_description_03_2;
        public static final int wizard_new_and_improved = cm.aptoide.pt.model.R.string.wizard_new_and_improved;
        public static final int wizard_new_and_improved_bullet_1 = cm.aptoide.pt.model.R.string.wizard_new_and_improved_bullet_1;
        public static final int wizard_new_and_improved_bullet_2 = cm.aptoide.pt.model.R.string.wizard_new_and_improved_bullet_2;
        public static final int wizard_new_and_improved_bullet_3 = cm.aptoide.pt.model.R.string.wizard_new_and_improved_bullet_3;
        public static final int wizard_new_and_improved_bullet_4 = cm.aptoide.pt.model.R.string.wizard_new_and_improved_bullet_4;
        public static final int wizard_new_homepage = cm.aptoide.pt.model.R.string.wizard_new_homepage;
        public static final int wizard_new_top = cm.aptoide.pt.model.R.string.wizard_new_top;
        public static final int wizard_next = cm.aptoide.pt.model.R.string.wizard_next;
        public static final int wizard_prev = cm.aptoide.pt.model.R.string.wizard_prev;
        public static final int wizard_reviews = cm.aptoide.pt.model.R.string.wizard_reviews;
        public static final int wizard_reviews_title = cm.aptoide.pt.model.R.string.wizard_reviews_title;
        public static final int wizard_subtitle_03_1 = cm.aptoide.pt.model.R.string.wizard_subtitle_03_1;
        public static final int wizard_subtitle_03_2 = cm.aptoide.pt.model.R.string.wizard_subtitle_03_2;
        public static final int wizard_title_01 = cm.aptoide.pt.model.R.string.wizard_title_01;
        public static final int wizard_title_02 = cm.aptoide.pt.model.R.string.wizard_title_02;
        public static final int wizard_title_03 = cm.aptoide.pt.model.R.string.wizard_title_03;
        public static final int write_a_comment = cm.aptoide.pt.model.R.string.write_a_comment;
        public static final int write_one_con = cm.aptoide.pt.model.R.string.write_one_con;
        public static final int write_one_pro = cm.aptoide.pt.model.R.string.write_one_pro;
        public static final int write_your_comment = cm.aptoide.pt.model.R.string.write_your_comment;
        public static final int write_your_final_verdict = cm.aptoide.pt.model.R.string.write_your_final_verdict;
        public static final int yes = cm.aptoide.pt.model.R.string.yes;
        /**
         * Decoder tried first. It receives the wrapper's InputStream together with the requested
         * width and height.
         */
        private ResourceDecoder<InputStream, Bitmap> streamDecoder;
        /**
         * Fallback decoder for the wrapper's descriptor. When it is a FileDescriptorBitmapDecoder,
         * it ignores width and height and closes the descriptor.
         */
        private ResourceDecoder<ParcelFileDescriptor, Bitmap> fileDescriptorDecoder;

        /**
         * Leaves both decoders unset, so decode throws NullPointerException as soon as it reaches
         * either decoder with data present.
         */
        public ImageVideoBitmapDecoder() {}

        /**
         * Neither decoder is null-checked. A null stream decoder fails only when an ImageVideoWrapper
         * carries a stream. A null descriptor decoder fails only when the fallback is reached with
         * a descriptor present.
         */
        public ImageVideoBitmapDecoder(ResourceDecoder<InputStream, Bitmap> streamDecoder, ResourceDecoder<ParcelFileDescriptor, Bitmap> fileDescriptorDecoder) {
            // Stored as given, so the same decoder objects may also be in use by other holders at
            // the same time.
            this.streamDecoder = streamDecoder;
            this.fileDescriptorDecoder = fileDescriptorDecoder;
        }

        // Tries the stream first and falls back to the file descriptor when that yields nothing
        private Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) throws IOException {
            // Stays null until a decoder produces a resource. A null value here is also the signal
            // that sends control to the descriptor fallback.
            Resource<Bitmap> result = null;
            // The wrapper may hold only a descriptor, in which case getStream returns null and the
            // stream decoder is not called.
            InputStream stream = source.getStream();
            // When the wrapper holds both a stream and a descriptor, the stream always goes first.
            // The descriptor is read only if that attempt gives no resource.
            if (stream != null) {
                // Only IOException is caught, so a RuntimeException from the stream decoder
                // propagates and skips the descriptor fallback.
                try {
                    // The stream is handed over as it is. This method neither resets nor closes
                    // it, before or after the call.
                    result = this.streamDecoder.decode(stream, width, height);
                } catch (IOException e) {
                }
            }
            // Reached with null in three cases: there was no stream, the stream decoder returned
            // null, or it threw IOException. For example, a wrapper whose stream throws and whose
            // descriptor holds a video gets its result from the fallback.
            if (result == null) {
                // Read only when the stream path failed, so a wrapper whose stream decodes
                // successfully keeps its descriptor untouched.
                ParcelFileDescriptor descriptor = source.getFileDescriptor();
                // Without a descriptor there is nothing to fall back to, so result stays null and
                // this method returns null.
                if (descriptor != null) {
                    // An IOException from this call reaches the caller, because there is no
                    // further fallback. When this field holds a FileDescriptorBitmapDecoder, that
                    // decoder closes the descriptor, so the same ImageVideoWrapper cannot be decoded from
                    // its descriptor a second time.
                    result = this.fileDescriptorDecoder.decode(descriptor, width, height);
                }
            }
            // Null when neither source produced a bitmap, for example when the wrapper has no
            // stream and no descriptor. Otherwise this is the resource from whichever decoder
            // succeeded.
            return result;
        }

        /**
         * This id forms part of Glide's cache key for results from this decoder. It does not
         * include the ids of the two inner decoders.
         */
        @Override
        public final String getId() {
            // A fixed string shared by every instance, whatever stream and descriptor decoders it
            // wraps.
            return "ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap";
        }

        /**
         * Public entry point that Glide calls through the raw ResourceDecoder interface, with the
         * same width and height it would pass to any decoder.
         */
        @Override
        public final Resource decode(Object source, int width, int height) throws IOException {
            // The cast selects the private ImageVideoWrapper overload, because ImageVideoWrapper is more
            // specific than Object. Without the cast, this call would resolve back to this same
            // method and recurse until the stack overflows. A source that is not an ImageVideoWrapper
            // throws ClassCastException here. A null source passes the cast and then throws
            // NullPointerException when the overload reads its first field.
            return decode((ImageVideoWrapper) source, width, height);
        }
    }
}
