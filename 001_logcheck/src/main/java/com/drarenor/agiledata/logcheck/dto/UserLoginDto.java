/*
 * Carries a login's credentials and, in the same object, the answer sent back: the tokens, a
 * state, the user and the default tenant.
 */
package com.drarenor.agiledata.logcheck.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Login request and its answer.
 */
@Data
@NoArgsConstructor
public class UserLoginDto implements Serializable {

    private static final long serialVersionUID = 1L;

    //============ request ============
    private String name;

    private String password;

    private String passwordHash;

    private String clientEncryptPublicKey;

    //============ answer ============
    private String token;

    private String iamToken;

    private Integer state;

    private String userId;

    private String userName;

    private String defaultTenantId;

    private String defaultTenantName;

    /**
     * Boxed, so an answer can leave it null instead of false.
     */
    private Boolean agreeAgreement;
}
