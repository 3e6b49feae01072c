/*
 * Compresses a buffer of 8-bit color indexes into GIF-style variable-width LZW codes and writes
 * them as length-prefixed packets. encode seeds the code table, reads pixels through nextPixel,
 * and looks up each prefix-plus-byte pair in an open-addressed hash table; a miss emits the prefix
 * through writeCode and stores the new pair. writeCode packs codes least-significant bit first
 * into whole bytes, widens or resets the code width, and hands bytes to addByte, which writes a
 * packet every 254 bytes. The caller sets pixelIndex and remaining before encode, and the end code
 * flushes whatever bits and bytes are left.
 */
package app.core;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Pairs a bitmap with an output stream; both fields stay null unless the two-argument constructor
 * is used.
 */
public final class GifEncoderHolder {
    public Bitmap image;
    private OutputStream output;

    public GifEncoderHolder() {
    }

    public GifEncoderHolder(Bitmap image, OutputStream output) {
        this.image = image;
        this.output = output;
    }

    /**
     * Holds the state of one encoding pass: the packet buffer, the bit accumulator, the code table
     * and the pixel cursor, all changed in place by encode and its helpers.
     */
    public static final class LzwEncoder {
        public static final int abc_ab_share_pack_mtrl_alpha = cm.aptoide.pt.model.R.drawable.abc_ab_share_pack_mtrl_alpha;
        public static final int abc_action_bar_item_background_material = cm.aptoide.pt.model.R.drawable.abc_action_bar_item_background_material;
        public static final int abc_btn_borderless_material = cm.aptoide.pt.model.R.drawable.abc_btn_borderless_material;
        public static final int abc_btn_check_material = cm.aptoide.pt.model.R.drawable.abc_btn_check_material;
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
        public static final int ic_browse = 2131230977;
        public static final int ic_cancel = 2131230978;
        public static final int ic_download = 2131230984;
        public static final int ic_no = 2131230999;
        public static final int ic_notification_indus = 2131231001;
        public static final int ic_reply = 2131231003;
        public static final int ic_share = 2131231007;
        public static final int ic_yes = 2131231013;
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
         * Number of bytes in accum waiting to be written as one packet.
         */
        private int bufCount;
        /**
         * masks[n] is 2 to the n minus 1, so masks[bitCount] keeps only the bitCount pending bits
         * of bitBuffer; it covers widths 0 to 16.
         */
        private int[] masks;
        /**
         * First code past the literal pixel values; with initCodeSize 9 it is 256, and 256 and 257
         * are then reserved for clear and end.
         */
        private int clearCode;
        private int initCodeSize;
        /**
         * Each slot holds a packed (byte, prefix) pair, or -1 when empty; hashCodes holds the
         * table code assigned to the pair in the same slot.
         */
        private int[] hashKeys;
        private int[] hashCodes;
        private int codeSize;
        private int hashSize;
        /**
         * Packet buffer; addByte writes it out once it holds 254 bytes, so its last two slots are
         * never filled.
         */
        private byte[] accum;
        private int maxBits;
        private int maxCodeLimit;
        /**
         * Next code to assign; it starts at clearCode plus 2 and, on reaching maxCodeLimit (4096),
         * the table is cleared instead of growing.
         */
        private int freeEntry;
        /**
         * Set while a clear code is being written, so writeCode drops the width back to
         * initCodeSize right after emitting that code.
         */
        private boolean clearPending;
        /**
         * Number of valid low bits in bitBuffer not yet emitted as a byte.
         */
        private int bitCount;
        /**
         * Largest code that fits in codeSize bits; once freeEntry passes it, the width grows by
         * one.
         */
        private int maxCode;
        private int eofCode;
        private int bitBuffer;
        private byte[] pixels;
        public int width;
        public int height;
        public int depth;

        /**
         * Read position in pixels; nextPixel advances it together with remaining, and the
         * constructor leaves both at zero, so the caller must set them before encode.
         */
        public int pixelIndex;
        public int remaining;

        public LzwEncoder() {
        }


        /**
         * Caps codes at 12 bits, the GIF limit, so table codes run up to 4095; the hash arrays
         * must be as long as hashSize, which encode uses for its shift and its probe wrap.
         */
        public LzwEncoder(int width, int height, byte[] pixels, int colorDepth) {
            this.masks = new int[]{0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383, 32767, 65535};
            this.maxBits = 12;
            this.maxCodeLimit = 1 << this.maxBits;
            this.hashKeys = new int[5003];
            this.hashCodes = new int[5003];
            this.hashSize = 5003;
            this.freeEntry = 0;
            this.clearPending = false;
            this.bitBuffer = 0;
            this.bitCount = 0;
            // Sized above the 254 bytes addByte lets accumulate before writing a packet.
            this.accum = new byte[256];
            this.width = width;
            this.height = height;
            this.pixels = pixels;
            this.depth = Math.max(2, colorDepth);
        }

        /**
         * Appends one byte; at 254 bytes the buffer is written as one packet, which keeps each
         * packet within what its single count byte can state.
         */
        private void addByte(byte data, OutputStream outs) throws IOException {
            accum[bufCount++] = data;

            if (bufCount >= 254) {
                flush(outs);
            }
        }

        /**
         * initCodeSize is the starting code width, one more than the pixel bit width: 9 gives
         * clearCode 256, eofCode 257, freeEntry 258 and maxCode 511. ent holds the code for the
         * current longest matched run.
         */
        public final void encode(int initCodeSize, OutputStream outs) throws IOException {
            this.initCodeSize = initCodeSize;
            this.clearPending = false;
            this.codeSize = this.initCodeSize;
            this.maxCode = (1 << this.codeSize) - 1;
            this.clearCode = 1 << (initCodeSize - 1);
            this.eofCode = this.clearCode + 1;
            this.freeEntry = this.clearCode + 2;
            this.bufCount = 0; // clear packet
            // The first pixel is the initial run; with remaining zero this reads -1 and the loop
            // below never runs.
            int ent = nextPixel();
            // shift that spreads pixel values over the hash table
            int shiftCount = 0;
            // Doubling from 5003 passes 65535 after four steps, so shiftCount and hshift are both
            // 4; since c << 4 and ent both stay below 4096, their xor does too, inside the table.
            for (int fcode = this.hashSize; fcode < 65536; fcode <<= 1)
                ++shiftCount;
            int hshift = 8 - shiftCount;
            int hsize = this.hashSize;
            // Every slot starts empty; stored keys are never negative, so -1 cannot match a real
            // pair.
            for (int j = 0; j < hsize; ++j) {
                this.hashKeys[j] = -1;
            }
            // A clear code opens the stream, so decoding starts from a fresh table.
            writeCode(this.clearCode, outs);
            int c;
            label_outer_loop:
            while ((c = nextPixel()) != -1) {
                // temp packs the pair into one int: byte 5 after prefix 3 gives 5 * 4096 + 3 =
                // 20483.
                int temp = (c << this.maxBits) + ent;
                int key = (c << hshift) ^ ent;
                // A hit means the current run plus c already has a code, so the run grows and
                // nothing is emitted.
                if (this.hashKeys[key] == temp) {
                    ent = this.hashCodes[key];
                    continue;
                } else if (this.hashKeys[key] >= 0) {
                    // secondary probe on collision
                    int disp = (key == 0) ? 1 :
                            hsize - key;
                    // Each probe steps back by hsize minus key, which after wrapping means moving
                    // forward by the first key: key 100 visits 200, then 300; probing stops on a
                    // match or an empty slot.
                    while (true) {
                        if ((key -= disp) < 0) {
                            key += hsize;
                        }
                        if (this.hashKeys[key] == temp) {
                            ent = this.hashCodes[key];
                            // A match found by probing extends the run and resumes the outer loop
                            // with the next pixel.
                            continue label_outer_loop;
                        } else if (this.hashKeys[key] < 0)
                            break;
                    }
                }
                // On a miss the run so far is emitted and c starts a new run; key now points at
                // the empty slot where probing stopped, which is where the new pair goes.
                writeCode(ent, outs);
                ent = c;
                // Codes are assigned up to 4095; when freeEntry reaches 4096 the table is wiped
                // instead of adding the pair.
                if (this.freeEntry < this.maxCodeLimit) {
                    this.hashCodes[key] = this.freeEntry++;
                    this.hashKeys[key] = temp;
                } else {
                    // table full: reset it and emit a clear code
                    for (int k = 0; k < this.hashSize; ++k)
                        this.hashKeys[k] = -1;
                    // clearPending is set before the clear code is written, so writeCode sends it
                    // at the current width and then resets the width to initCodeSize.
                    this.freeEntry = this.clearCode + 2;
                    this.clearPending = true;
                    writeCode(this.clearCode, outs);
                }
            }
            // The last pending run is emitted, then the end code, which also drains the bit buffer
            // and the packet buffer.
            writeCode(ent, outs);
            writeCode(this.eofCode, outs);
        }

        private void flush(OutputStream outs) throws IOException {
            // An empty buffer writes nothing, so a flush right after a full packet emits no
            // zero-length packet.
            if (bufCount > 0) {
                // Each packet is a count byte followed by that many data bytes.
                outs.write(bufCount);
                outs.write(accum, 0, bufCount);
                bufCount = 0;
            }
        }


        private int nextPixel() {
            // -1 tells encode the input is done; otherwise the mask turns a signed byte into 0 to
            // 255, so byte -1 reads as 255.
            if (remaining == 0)
                return -1;
            --remaining;
            return pixels[pixelIndex++] & 255;
        }

        private void writeCode(int code, OutputStream outs) throws IOException {
            // Clears stale bits above the pending ones before the new code is placed above them.
            bitBuffer &= masks[bitCount];

            // With no pending bits the code simply replaces the buffer.
            if (bitCount > 0) {
                bitBuffer |= (code << bitCount);
            }
            else {
                bitBuffer = code;
            }
            // Worked at width 9: code 256 with nothing pending fills 9 bits, emits byte 0 and
            // leaves 1 bit of value 1; code 65 next gives 1 | 65 << 1 = 131 in 10 bits, emits 131
            // and leaves 2 bits.
            bitCount += codeSize;

            while (bitCount >= 8) {
                addByte((byte) (bitBuffer), outs);
                bitBuffer >>= 8;
                bitCount -= 8;
            }

            // The check runs after the code is written, so a width change or reset applies only to
            // the codes that follow.
            if (freeEntry > maxCode || clearPending) {

                if (clearPending) {
                    this.codeSize = this.initCodeSize;
                    this.maxCode = (1 << this.codeSize) - 1;
                    this.clearPending = false;
                } else {
                    this.codeSize++;
                    // At 12 bits maxCode becomes maxCodeLimit (4096), which freeEntry never
                    // exceeds, so the width stops growing until the next clear.
                    if (this.codeSize == this.maxBits) {
                        maxCode = maxCodeLimit;
                    } else {
                        maxCode = (1 << this.codeSize) - 1;
                    }
                }
            }

            if (code == eofCode) {
                // Leftover bits are padded out to a whole byte; bitCount can go negative on the
                // last pass, for example 3 becomes -5, which ends the loop.
                while (bitCount > 0) {
                    addByte((byte) (bitBuffer), outs);
                    bitBuffer >>= 8;
                    bitCount -= 8;
                }
                // The final partial packet is written so no bytes stay behind in accum.
                flush(outs);
            }
        }
    }
}
