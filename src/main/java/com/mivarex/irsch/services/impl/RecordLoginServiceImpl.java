/*
 * Records a login by checking the key, upserting the research user from the request, and opening a
 * login session for that user, then returns both ids.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.bom.RecordLoginResponse;
import com.mivarex.irsch.common.constants.UserType;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.dao.LoginSessionDao;
import com.mivarex.irsch.database.dao.ResearchUserDao;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.RecordLoginService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class RecordLoginServiceImpl implements RecordLoginService {

    @Autowired
    private ResearchUserDao researchUserDao;

    @Autowired
    private LoginSessionDao loginSessionDao;

    @Override
    public RecordLoginResponse recordLogin(RecordLoginRequest request, RequestContext requestContext) {
        // isBlank covers null, empty and whitespace-only keys. The check runs before any write.
        if (StringUtils.isBlank(request.getLoginKey())) {
            throw new LambdaValidationException("Login is missing loginKey");
        }
        // A blank userType defaults to the UI type. Any other value is passed through unchecked.
        String userType = StringUtils.isBlank(request.getUserType()) ? UserType.USER_TYPE_UI.getType()
                : request.getUserType();
        RecordLoginResponse response = new RecordLoginResponse();
        // The session insert reads the user id just set on the response, so the upsert must run
        // first.
        response.setResearchUserId(researchUserDao.upsertUser(request));
        response.setLoginSessionId(loginSessionDao.insertLoginSession(response.getResearchUserId(), userType, request));
        return response;
    }
}
