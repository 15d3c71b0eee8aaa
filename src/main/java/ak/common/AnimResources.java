/*
 * Gives 88 named int constants that other code reads by field name, with no methods. The values
 * run without a gap from 2130771968 to 2130772055, in the same order as the field names, which are
 * sorted alphabetically, so no two names share a number. Every field is a static final int set
 * from a literal, which makes it a compile-time constant. The compiler copies the number into each
 * class that reads it, so changing a value here has no effect on those classes until they are
 * recompiled too. Such fields can also serve as switch case labels.
 */
package ak.common;

/**
 * Final, so it cannot be subclassed, and every member is static, so a field is read through the
 * class name without an instance.
 */
public final class AnimResources {
    /**
     * Start of the run: each later field is exactly one more than the field above it. abc_fade_out
     * is 2130771969, and abc_tooltip_exit, the twelfth field, is 2130771968 plus 11, or
     * 2130771979.
     */
    public static final int abc_fade_in = 2130771968;
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;
    /**
     * After the twelve abc_ fields the numbering goes on unbroken, so this field takes 2130771980,
     * the next free value.
     */
    public static final int abkey_loading_animation = 2130771980;
    public static final int activity_alpha_action_in = 2130771981;
    public static final int alerter_pulse = 2130771982;
    public static final int alerter_slide_in_from_bottom = 2130771983;
    public static final int alerter_slide_in_from_left = 2130771984;
    public static final int alerter_slide_in_from_top = 2130771985;
    public static final int alerter_slide_out_to_bottom = 2130771986;
    public static final int alerter_slide_out_to_right = 2130771987;
    public static final int alerter_slide_out_to_top = 2130771988;
    public static final int alpha_change = 2130771989;
    public static final int base_slide_remain = 2130771990;
    public static final int base_slide_right_in = 2130771991;
    public static final int base_slide_right_out = 2130771992;
    /**
     * cancel_rc and cancel_rc2 are separate fields with neighbouring values, 2130771993 and
     * 2130771994; only the names link them.
     */
    public static final int cancel_rc = 2130771993;
    public static final int cancel_rc2 = 2130771994;
    public static final int custom_item_anim = 2130771995;
    public static final int design_bottom_sheet_slide_in = 2130771996;
    public static final int design_bottom_sheet_slide_out = 2130771997;
    public static final int design_snackbar_in = 2130771998;
    public static final int design_snackbar_out = 2130771999;
    public static final int disappear = 2130772000;
    public static final int enter_avatar_anim = 2130772001;
    public static final int enter_avatar_auxiliary_ainm = 2130772002;
    public static final int exit_avatar_anim = 2130772003;
    public static final int exit_avatar_auxiliary_ainm = 2130772004;
    public static final int grow_from_bottom = 2130772005;
    public static final int grow_from_bottomleft_to_topright = 2130772006;
    public static final int grow_from_bottomright_to_topleft = 2130772007;
    public static final int grow_from_top = 2130772008;
    public static final int grow_from_topleft_to_bottomright = 2130772009;
    public static final int grow_from_topright_to_bottomleft = 2130772010;
    public static final int guide_welcome_fade_in_scale = 2130772011;
    public static final int in_from_bottom = 2130772012;
    public static final int in_from_down = 2130772013;
    public static final int in_from_up = 2130772014;
    /**
     * The two interpolator_ fields sit in the same single run as the rest, with no separate range,
     * so a switch over these values cannot tell groups apart by range.
     */
    public static final int interpolator_slight_anticipate = 2130772015;
    public static final int interpolator_slight_overshoot = 2130772016;
    public static final int layout_animation = 2130772017;
    public static final int left_enter_anim = 2130772018;
    public static final int left_exit_anim = 2130772019;
    public static final int out_from_up = 2130772020;
    public static final int out_to_up = 2130772021;
    public static final int pophidden_anim = 2130772022;
    public static final int popshow_anim = 2130772023;
    public static final int pump_bottom = 2130772024;
    public static final int pump_top = 2130772025;
    public static final int rail = 2130772026;
    public static final int record_delay_anim = 2130772027;
    public static final int right_enter_anim = 2130772028;
    public static final int right_exit_anim = 2130772029;
    public static final int shrink_from_bottom = 2130772030;
    public static final int shrink_from_bottomleft_to_topright = 2130772031;
    public static final int shrink_from_bottomright_to_topleft = 2130772032;
    public static final int shrink_from_top = 2130772033;
    public static final int shrink_from_topleft_to_bottomright = 2130772034;
    public static final int shrink_from_topright_to_bottomleft = 2130772035;
    public static final int slide_in = 2130772036;
    public static final int slide_in_bottom = 2130772037;
    public static final int slide_left_in = 2130772038;
    public static final int slide_left_out = 2130772039;
    public static final int slide_out = 2130772040;
    public static final int slide_out_bottom = 2130772041;
    public static final int slide_right_in = 2130772042;
    public static final int slide_right_out = 2130772043;
    public static final int translate_down = 2130772044;
    public static final int translate_down_btn = 2130772045;
    public static final int translate_down_current = 2130772046;
    public static final int translate_up = 2130772047;
    public static final int translate_up_current = 2130772048;
    public static final int translate_up_current_btn = 2130772049;
    /**
     * The last six fields share one prefix and hold the six highest values, 2130772050 through
     * 2130772055.
     */
    public static final int umeng_socialize_fade_in = 2130772050;
    public static final int umeng_socialize_fade_out = 2130772051;
    public static final int umeng_socialize_shareboard_animation_in = 2130772052;
    public static final int umeng_socialize_shareboard_animation_out = 2130772053;
    public static final int umeng_socialize_slide_in_from_bottom = 2130772054;
    /**
     * Highest value in the class: 2130771968 plus the 87 fields before it.
     */
    public static final int umeng_socialize_slide_out_from_bottom = 2130772055;
}
