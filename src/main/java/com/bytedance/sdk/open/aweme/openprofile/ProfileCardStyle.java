/*
 * Card style types, each with a numeric code, a style name and a scope.
 */
package com.bytedance.sdk.open.aweme.openprofile;

/**
 * 名片样式类型
 */
public enum ProfileCardStyle {
    NONE(-1,"none","noee"),
    MLBB_GAME_A(1,"game_style_a","mlbb_only"),
    MLBB_GAME_B(2,"game_style_b","mlbb_only"),
    BASE(3,"base","base");

    public final int code;
    public final String styleName;
    public final String scope;

    ProfileCardStyle(int code, String styleName, String scope) {
        this.code = code;
        this.styleName = styleName;
        this.scope = scope;
    }

    /**
     * 根据code值返回ProfileCardStyle
     * @param code 样式code
     * @return ProfileCardStyle
     */
    public static ProfileCardStyle fromCode(int code){
        // The cases repeat the codes given to the constants, so a new constant needs its own case
        // here. Every unmatched code, including -1, returns NONE.
        switch (code){
            case 1:
                return MLBB_GAME_A;
            case 2:
                return MLBB_GAME_B;
            case 3:
                return BASE;
            default:
                return NONE;
        }
    }
}
