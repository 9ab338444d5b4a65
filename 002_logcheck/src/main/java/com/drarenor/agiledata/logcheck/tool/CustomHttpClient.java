package com.drarenor.agiledata.logcheck.tool;

import com.drarenor.agiledata.logcheck.dto.UserDO;
import com.drarenor.agiledata.logcheck.service.IamService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Tokens for calls that no user makes, such as the scheduled sync.
 */
@Component
public class CustomHttpClient {

    @Autowired
    private IamService iamService;

    /**
     * A token of the super user switched into the tenant.
     */
    public String getRealTimeTenantToken(String tenantId) {
        UserDO superUser = iamService.login(UserDO.buildSuperUser());
        if (superUser == null) {
            throw new IllegalStateException("super user login failed");
        }
        return iamService.switchTenant(superUser.getIamToken(), tenantId).getIamToken();
    }
}
