/*
 * Stores a user's login record in the userLogin table through LiteOrm, keyed by mobile number.
 * token must be present, while nickName, login and head are optional columns. theErrorMsg and ok
 * are marked @Ignore, so they exist only in memory.
 */
package com.ym.jitv.Model.User;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.ym.jitv.Model.ApiModel;

/**
 * 登录模型
 */

@Table("userLogin")
public class UserLogin extends ApiModel {

    /**
     * BY_MYSELF means the caller must assign mobile before saving, either directly or through
     * setMobile.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("_mobile")
    @NotNull
    public String mobile;

    @Column("_token")
    @NotNull
    public String token;

    @Column("_nickName")
    public String nickName;

    /**
     * COL_LOGIN holds this same column name, so renaming one means renaming the other.
     */
    @Column("_login")
    public boolean login;

    @Column("_head")
    public String head;

    @Ignore
    public String theErrorMsg;

    @Ignore
    public int ok;

    public static final String COL_LOGIN = "_login";

    @Override
    public String toString() {
        // Leaves out the @Ignore fields and anything inherited from ApiModel.
        return "UserLogin{" +
                "mobile='" + mobile + '\'' +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", login=" + login +
                ", head='" + head + '\'' +
                '}';
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
