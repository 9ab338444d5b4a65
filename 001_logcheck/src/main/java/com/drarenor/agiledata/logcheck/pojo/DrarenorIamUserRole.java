package com.drarenor.agiledata.logcheck.pojo;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A role of a user in a tenant, as IAM lists it.
 */
@Data
@NoArgsConstructor
public class DrarenorIamUserRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String roleId;

    private String roleName;
}
