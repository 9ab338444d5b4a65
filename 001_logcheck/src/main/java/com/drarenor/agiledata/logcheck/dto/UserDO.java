/*
 * Holds the user record that sign-in and tenant switch produce, and builds the settings' super
 * user. buildSuperUser reads only the name and password hash from the "application" settings and
 * leaves every other field unset, so the user carries no token until a login fills one in.
 */
package com.drarenor.agiledata.logcheck.dto;

import com.drarenor.app.common.DWApplicationPropertiesUtils;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user as IAM signs it in.
 */
@Data
@NoArgsConstructor
public class UserDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String name;

    private String nickName;

    private String passwordHash;

    private String clientEncryptPublicKey;

    private String token;

    private String iamToken;

    private String tenantId;

    private String tenantName;

    /**
     * Primitive, so it reads false when the source leaves it out, unlike the boxed Boolean in
     * UserLoginDto.
     */
    private boolean agreeAgreement;

    /**
     * The super user of the settings, whose token reads every tenant's logs.
     */
    public static UserDO buildSuperUser() {
        UserDO user = new UserDO();
        user.setName(DWApplicationPropertiesUtils.getProperty("application", "superUser.name"));
        user.setPasswordHash(DWApplicationPropertiesUtils.getProperty("application", "superUser.passwordHash"));
        return user;
    }
}
