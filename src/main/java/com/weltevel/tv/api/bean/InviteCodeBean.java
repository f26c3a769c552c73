/*
 * Carries an invitation code, possibly nested one level under a data object of this same type.
 */
package com.weltevel.tv.api.bean;

import com.google.gson.annotations.SerializedName;

public class InviteCodeBean  extends BaseBean{


    @SerializedName("data")
    public InviteCodeBean data;
    @SerializedName("invitation_code")
    public String invitation_code;
}
