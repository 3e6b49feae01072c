/*
 * Adapts String and URL models for Glide by turning them into the model type an inner loader
 * accepts and handing it the same width and height. For a String, an empty value gives a null
 * fetcher. An absolute path, or any text that parses with no scheme, becomes a file Uri, and other
 * text stays a parsed Uri. The nested URL loader wraps each URL in a GlideUrl before it delegates.
 * Both loaders can fetch only when built with the constructor that takes a delegate; the nested
 * class also holds a set of drawable resource ids.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.net.URL;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;

/**
 * Loads data for a string. An empty string yields null. A string that starts with "/" or has no
 * scheme is treated as a file path and converted with {@link Uri#fromFile(File)}; any other
 * string is parsed as an {@link android.net.Uri}. The Uri is then passed to the given uriLoader.
 *
 * @param <T> The type of data that will be loaded.
 */
public class StringModelLoader<T> implements ModelLoader<String, T> {
  /**
   * Gets every Uri this loader builds; it is set only by the one-argument constructor and never
   * changed after.
   */
  private ModelLoader<Uri, T> uriLoader;

  /**
   * Leaves uriLoader null, so getResourceFetcher on an instance built this way reaches the
   * delegate call with no loader and throws a NullPointerException for any non-empty model.
   */
  public StringModelLoader() {}

  /**
   * The delegate decides how each Uri is read; this class only chooses which Uri to build.
   */
  public StringModelLoader(ModelLoader<Uri, T> uriLoader) {
    this.uriLoader = uriLoader;
  }

  /**
   * Declared final, so subclasses cannot change how strings become Uris.
   */
  @Override
  public final DataFetcher<T> getResourceFetcher(String model, int width, int height) {
    // TextUtils.isEmpty is true for both null and "", so neither one reaches the delegate and the
    // caller gets a null fetcher instead.
    if (TextUtils.isEmpty(model)) {
      return null;
    }

    Uri uri;
    // A leading slash marks an absolute path, so for example "/sdcard/a.png" becomes the file Uri
    // for that path without going through Uri.parse.
    if (model.startsWith("/")) {
      uri = Uri.fromFile(new File(model));
    } else {
      uri = Uri.parse(model);
      // Strings without a scheme are treated as file paths.
      if (uri.getScheme() == null) {
        // For a relative path such as "images/a.png" no scheme is found, so the text is wrapped in
        // a File and turned into a file Uri like an absolute path.
        uri = Uri.fromFile(new File(model));
      }
    }
    // Width and height are handed on unchanged; any sizing is left to the delegate.
    return uriLoader.getResourceFetcher(uri, width, height);
  }

  /**
   * Wraps each URL in a GlideUrl and delegates to urlLoader. Also holds drawable resource ids as int
   * constants.
   */
  public static class UrlModelLoader<T> implements ModelLoader<URL, T> {
    /**
     * Each constant from here through abc_vector_test copies the drawable id of the same name from
     * the R class of the model module, so this class holds the same int as that field.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_ab_share_pack_mtrl_alpha;
    public static final int abc_action_bar_item_background_material = cm.aptoide.pt.model.R.drawable.abc_action_bar_item_background_material;
    public static final int abc_btn_borderless_material = cm.aptoide.pt.model.R.drawable.abc_btn_borderless_material;
    public static final int abc_btn_check_material = cm.aptoide.pt.model.R.drawable.abc_btn_check_material;
    /**
     * The _000 and _015 pairs here and below are separate drawables, and each one gets its own id
     * from that R class.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = cm.aptoide.pt.model.R.drawable.abc_btn_check_to_on_mtrl_000;
    public static final int abc_btn_check_to_on_mtrl_015 = cm.aptoide.pt.model.R.drawable.abc_btn_check_to_on_mtrl_015;
    public static final int abc_btn_colored_material = cm.aptoide.pt.model.R.drawable.abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape = cm.aptoide.pt.model.R.drawable.abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material = cm.aptoide.pt.model.R.drawable.abc_btn_radio_material;
    public static final int abc_btn_radio_to_on_mtrl_000 = cm.aptoide.pt.model.R.drawable.abc_btn_radio_to_on_mtrl_000;
    public static final int abc_btn_radio_to_on_mtrl_015 = cm.aptoide.pt.model.R.drawable.abc_btn_radio_to_on_mtrl_015;
    public static final int abc_btn_switch_to_on_mtrl_00001 = cm.aptoide.pt.model.R.drawable.abc_btn_switch_to_on_mtrl_00001;
    public static final int abc_btn_switch_to_on_mtrl_00012 = cm.aptoide.pt.model.R.drawable.abc_btn_switch_to_on_mtrl_00012;
    public static final int abc_cab_background_internal_bg = cm.aptoide.pt.model.R.drawable.abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material = cm.aptoide.pt.model.R.drawable.abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_cab_background_top_mtrl_alpha;
    public static final int abc_control_background_material = cm.aptoide.pt.model.R.drawable.abc_control_background_material;
    public static final int abc_dialog_material_background = cm.aptoide.pt.model.R.drawable.abc_dialog_material_background;
    public static final int abc_edit_text_material = cm.aptoide.pt.model.R.drawable.abc_edit_text_material;
    public static final int abc_ic_ab_back_material = cm.aptoide.pt.model.R.drawable.abc_ic_ab_back_material;
    public static final int abc_ic_arrow_drop_right_black_24dp = cm.aptoide.pt.model.R.drawable.abc_ic_arrow_drop_right_black_24dp;
    public static final int abc_ic_clear_material = cm.aptoide.pt.model.R.drawable.abc_ic_clear_material;
    public static final int abc_ic_commit_search_api_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_go_search_api_material = cm.aptoide.pt.model.R.drawable.abc_ic_go_search_api_material;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = cm.aptoide.pt.model.R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_overflow_material = cm.aptoide.pt.model.R.drawable.abc_ic_menu_overflow_material;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = cm.aptoide.pt.model.R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_ic_menu_share_mtrl_alpha;
    public static final int abc_ic_search_api_material = cm.aptoide.pt.model.R.drawable.abc_ic_search_api_material;
    public static final int abc_ic_star_black_16dp = cm.aptoide.pt.model.R.drawable.abc_ic_star_black_16dp;
    public static final int abc_ic_star_black_36dp = cm.aptoide.pt.model.R.drawable.abc_ic_star_black_36dp;
    public static final int abc_ic_star_black_48dp = cm.aptoide.pt.model.R.drawable.abc_ic_star_black_48dp;
    public static final int abc_ic_star_half_black_16dp = cm.aptoide.pt.model.R.drawable.abc_ic_star_half_black_16dp;
    public static final int abc_ic_star_half_black_36dp = cm.aptoide.pt.model.R.drawable.abc_ic_star_half_black_36dp;
    public static final int abc_ic_star_half_black_48dp = cm.aptoide.pt.model.R.drawable.abc_ic_star_half_black_48dp;
    public static final int abc_ic_voice_search_api_material = cm.aptoide.pt.model.R.drawable.abc_ic_voice_search_api_material;
    public static final int abc_item_background_holo_dark = cm.aptoide.pt.model.R.drawable.abc_item_background_holo_dark;
    public static final int abc_item_background_holo_light = cm.aptoide.pt.model.R.drawable.abc_item_background_holo_light;
    public static final int abc_list_divider_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_list_divider_mtrl_alpha;
    public static final int abc_list_focused_holo = cm.aptoide.pt.model.R.drawable.abc_list_focused_holo;
    public static final int abc_list_longpressed_holo = cm.aptoide.pt.model.R.drawable.abc_list_longpressed_holo;
    public static final int abc_list_pressed_holo_dark = cm.aptoide.pt.model.R.drawable.abc_list_pressed_holo_dark;
    public static final int abc_list_pressed_holo_light = cm.aptoide.pt.model.R.drawable.abc_list_pressed_holo_light;
    /**
     * The dark and light variants are distinct resources, so each needs its own constant.
     */
    public static final int abc_list_selector_background_transition_holo_dark = cm.aptoide.pt.model.R.drawable.abc_list_selector_background_transition_holo_dark;
    public static final int abc_list_selector_background_transition_holo_light = cm.aptoide.pt.model.R.drawable.abc_list_selector_background_transition_holo_light;
    public static final int abc_list_selector_disabled_holo_dark = cm.aptoide.pt.model.R.drawable.abc_list_selector_disabled_holo_dark;
    public static final int abc_list_selector_disabled_holo_light = cm.aptoide.pt.model.R.drawable.abc_list_selector_disabled_holo_light;
    public static final int abc_list_selector_holo_dark = cm.aptoide.pt.model.R.drawable.abc_list_selector_holo_dark;
    public static final int abc_list_selector_holo_light = cm.aptoide.pt.model.R.drawable.abc_list_selector_holo_light;
    public static final int abc_menu_hardkey_panel_mtrl_mult = cm.aptoide.pt.model.R.drawable.abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult = cm.aptoide.pt.model.R.drawable.abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material = cm.aptoide.pt.model.R.drawable.abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material = cm.aptoide.pt.model.R.drawable.abc_ratingbar_material;
    public static final int abc_ratingbar_small_material = cm.aptoide.pt.model.R.drawable.abc_ratingbar_small_material;
    public static final int abc_scrubber_control_off_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_scrubber_control_off_mtrl_alpha;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = cm.aptoide.pt.model.R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = cm.aptoide.pt.model.R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
    public static final int abc_scrubber_primary_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_scrubber_primary_mtrl_alpha;
    public static final int abc_scrubber_track_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_scrubber_track_mtrl_alpha;
    public static final int abc_seekbar_thumb_material = cm.aptoide.pt.model.R.drawable.abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material = cm.aptoide.pt.model.R.drawable.abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material = cm.aptoide.pt.model.R.drawable.abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha = cm.aptoide.pt.model.R.drawable.abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material = cm.aptoide.pt.model.R.drawable.abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material = cm.aptoide.pt.model.R.drawable.abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material = cm.aptoide.pt.model.R.drawable.abc_tab_indicator_material;
    public static final int abc_tab_indicator_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_tab_indicator_mtrl_alpha;
    public static final int abc_text_cursor_material = cm.aptoide.pt.model.R.drawable.abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark = cm.aptoide.pt.model.R.drawable.abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light = cm.aptoide.pt.model.R.drawable.abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark = cm.aptoide.pt.model.R.drawable.abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light = cm.aptoide.pt.model.R.drawable.abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark = cm.aptoide.pt.model.R.drawable.abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light = cm.aptoide.pt.model.R.drawable.abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material = cm.aptoide.pt.model.R.drawable.abc_textfield_search_material;
    public static final int abc_vector_test = cm.aptoide.pt.model.R.drawable.abc_vector_test;
    /**
     * Unqualified R is the R class in this package, since no other R is imported; these two ids
     * come from there and not from a module R class.
     */
    public static final int avd_hide_password = R.drawable.avd_hide_password;
    public static final int avd_show_password = R.drawable.avd_show_password;
    /**
     * This run of constants, down to the last light pressed variant, reads its ids from the R
     * class of the dataprovider module.
     */
    public static final int common_full_open_on_phone = cm.aptoide.pt.dataprovider.R.drawable.common_full_open_on_phone;
    public static final int common_google_signin_btn_icon_dark = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark;
    public static final int common_google_signin_btn_icon_dark_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_disabled;
    public static final int common_google_signin_btn_icon_dark_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_focused;
    public static final int common_google_signin_btn_icon_dark_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_normal;
    public static final int common_google_signin_btn_icon_dark_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_dark_pressed;
    public static final int common_google_signin_btn_icon_light = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light;
    public static final int common_google_signin_btn_icon_light_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_disabled;
    public static final int common_google_signin_btn_icon_light_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_focused;
    public static final int common_google_signin_btn_icon_light_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_normal;
    public static final int common_google_signin_btn_icon_light_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_icon_light_pressed;
    /**
     * The text button drawables follow the same pattern as the icon ones above: one base id plus
     * disabled, focused, normal and pressed variants, for dark and for light.
     */
    public static final int common_google_signin_btn_text_dark = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark;
    public static final int common_google_signin_btn_text_dark_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_disabled;
    public static final int common_google_signin_btn_text_dark_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_focused;
    public static final int common_google_signin_btn_text_dark_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_normal;
    public static final int common_google_signin_btn_text_dark_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_dark_pressed;
    public static final int common_google_signin_btn_text_light = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light;
    public static final int common_google_signin_btn_text_light_disabled = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_disabled;
    public static final int common_google_signin_btn_text_light_focused = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_focused;
    public static final int common_google_signin_btn_text_light_normal = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_normal;
    public static final int common_google_signin_btn_text_light_pressed = cm.aptoide.pt.dataprovider.R.drawable.common_google_signin_btn_text_light_pressed;
    /**
     * These design ids also come from this package's R class.
     */
    public static final int design_bottom_navigation_item_background = R.drawable.design_bottom_navigation_item_background;
    public static final int design_fab_background = R.drawable.design_fab_background;
    public static final int design_ic_visibility = R.drawable.design_ic_visibility;
    public static final int design_ic_visibility_off = R.drawable.design_ic_visibility_off;
    public static final int design_password_eye = R.drawable.design_password_eye;
    public static final int design_snackbar_background = R.drawable.design_snackbar_background;
    /**
     * This group of ic_ ids reads from the R class of the top-level app package, which differs
     * from both module R classes above.
     */
    public static final int ic_browse = cm.aptoide.pt.R.drawable.ic_browse;
    public static final int ic_cancel = cm.aptoide.pt.R.drawable.ic_cancel;
    public static final int ic_download = cm.aptoide.pt.R.drawable.ic_download;
    public static final int ic_indus = cm.aptoide.pt.R.drawable.ic_indus;
    public static final int ic_no = cm.aptoide.pt.R.drawable.ic_no;
    public static final int ic_reply = cm.aptoide.pt.R.drawable.ic_reply;
    public static final int ic_share = cm.aptoide.pt.R.drawable.ic_share;
    public static final int ic_yes = cm.aptoide.pt.R.drawable.ic_yes;
    /**
     * The notification drawables go back to the model module's R class.
     */
    public static final int notification_action_background = cm.aptoide.pt.model.R.drawable.notification_action_background;
    public static final int notification_bg = cm.aptoide.pt.model.R.drawable.notification_bg;
    public static final int notification_bg_low = cm.aptoide.pt.model.R.drawable.notification_bg_low;
    public static final int notification_bg_low_normal = cm.aptoide.pt.model.R.drawable.notification_bg_low_normal;
    public static final int notification_bg_low_pressed = cm.aptoide.pt.model.R.drawable.notification_bg_low_pressed;
    public static final int notification_bg_normal = cm.aptoide.pt.model.R.drawable.notification_bg_normal;
    public static final int notification_bg_normal_pressed = cm.aptoide.pt.model.R.drawable.notification_bg_normal_pressed;
    public static final int notification_icon_background = cm.aptoide.pt.model.R.drawable.notification_icon_background;
    public static final int notification_template_icon_bg = cm.aptoide.pt.model.R.drawable.notification_template_icon_bg;
    public static final int notification_template_icon_low_bg = cm.aptoide.pt.model.R.drawable.notification_template_icon_low_bg;
    public static final int notification_tile_bg = cm.aptoide.pt.model.R.drawable.notification_tile_bg;
    public static final int notify_panel_notification_icon_bg = cm.aptoide.pt.model.R.drawable.notify_panel_notification_icon_bg;
    /**
     * The last four ids come from this package's R class, the same one used for the design and
     * password entries.
     */
    public static final int camera_icon_old = R.drawable.camera_icon_old;
    public static final int ic_digiperfect = R.drawable.ic_digiperfect;
    public static final int ic_notification_indus = R.drawable.ic_notification_indus;
    public static final int navigation_empty_icon = R.drawable.navigation_empty_icon;

    /**
     * Gets a new GlideUrl for each request; it is set only by the one-argument constructor.
     */
    private ModelLoader<GlideUrl, T> urlLoader;

    /**
     * As with the outer class, this leaves urlLoader null, so a fetch on such an instance throws a
     * NullPointerException when it reaches the delegate.
     */
    public UrlModelLoader() {}

    /**
     * The delegate must accept GlideUrl models, because that is the only type this loader passes
     * to it.
     */
    public UrlModelLoader(ModelLoader<GlideUrl, T> urlLoader) {
      this.urlLoader = urlLoader;
    }

    /**
     * Declared final, so the wrapping in GlideUrl cannot be changed by a subclass.
     */
    @Override
    public final DataFetcher<T> getResourceFetcher(URL model, int width, int height) {
      // A new GlideUrl is created on every call, and width and height pass through unchanged.
      return urlLoader.getResourceFetcher(new GlideUrl(model), width, height);
    }

  }
}
