package com.oblatia.rp1.core.profile;

import com.oblatia.rp1.R;

/**
 * The profile types, used when creating new profiles.
 */
public enum ProfileType {

    /**
     * NONE has 0 for every resource id, so it has no string to pass to getString in
     * applyProfileType or createProfile.
     */
    NONE(0, 0, 0),
    WORK(R.string.profile_default_name_work, R.string.prefs_reply_msg_work,
            R.string.wizard_profile_list_detail_info_text_work),
    FAMILY(R.string.profile_default_name_family_time, R.string.prefs_reply_msg_family_time,
            R.string.wizard_profile_list_detail_info_text_family),
    TOTALOFFTIME(R.string.profile_default_name_total_offtime,
            R.string.prefs_reply_msg_total_offtime,
            R.string.wizard_profile_list_detail_info_text_total_offtime),
    /**
     * CUSTOM uses the same reply message resource as TOTALOFFTIME.
     */
    CUSTOM(R.string.profile_default_name_custom, R.string.prefs_reply_msg_total_offtime,
            R.string.wizard_profile_list_detail_info_text_custom);

    /** Resource id string to use when naming the profile. */
    public final int nameResId;
    /** Resource id string to use for the reply msg. */
    public final int replyMsgResId;
    /** Resource id for the short info text shown by the profile wizard. */
    public final int infoResId;

    /**
     * Basic constructor setting the id:s.
     * 
     * @param name string resource id for the name of the profile
     * @param replyMsg string resource id for the reply message
     * @param info string resource id for the info text
     */
    ProfileType(int name, int replyMsg, int info) {
        nameResId = name;
        replyMsgResId = replyMsg;
        infoResId = info;
    }
}
