package com.drarenor.agiledata.logcheck.dto;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request to switch the signed-in user to another tenant.
 */
@Data
@NoArgsConstructor
public class UserChangeTenantIdDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String tenantId;
}
