/*
 * Maps feature keys from their string form to enum constants, falling back to IDLE for anything it
 * does not recognise.
 */
package com.galbeto.sdk.model;

public enum Microfeature {

    VIP_IN_SEARCH,FREE_TO_COMMUNICATE,HIGHLIGHT_PROFILE,MAIL_THEMES,PREMIUM_SMILES,
    QUICK_MESSAGES,IDLE;

    /**
     * Matching is exact and case-sensitive, so null, upper-case or any other key yields IDLE
     * rather than an exception.
     */
    public static Microfeature parse(String str){
        if("vip_in_search".equals(str)){
            return VIP_IN_SEARCH;
        } else if("free_to_communicate".equals(str)){
            return FREE_TO_COMMUNICATE;
        } else if("highlight_profile".equals(str)){
            return HIGHLIGHT_PROFILE;
        } else if("mail_themes".equals(str)){
            return MAIL_THEMES;
        } else if("premium_smilies".equals(str)){
            return PREMIUM_SMILES;
        } else if("quick_messages".equals(str)){
            return QUICK_MESSAGES;
        } else {
            return IDLE;
        }
    }

}
