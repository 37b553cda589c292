/*
 * Handles a request to act on a research case once SecureHandler's session and role checks pass.
 * handlePostRequest turns the JSON body into a TakeCaseActionRequest, hands it with the context to
 * the lambda service, and serializes the service's response back to JSON. Any one of six roles
 * grants access. The static initializer registers a static context factory, and the instance
 * override returns the same set of configuration classes.
 */
package com.mivarex.irsch.lambdas.handlers;

import com.mivarex.irsch.awscommon.conf.S3Conf;
import com.mivarex.irsch.awscommon.conf.SNSConf;
import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.bom.TakeCaseActionRequest;
import com.mivarex.irsch.bom.TakeCaseActionResponse;
import com.mivarex.irsch.common.conf.AlertConf;
import com.mivarex.irsch.common.constants.IResearchRole;
import com.mivarex.irsch.database.conf.DBConfig;
import com.mivarex.irsch.lambdas.service.TakeCaseActionLambdaService;
import com.mivarex.irsch.refdata.conf.ApplicationDataConf;
import com.mivarex.irsch.services.conf.TakeCaseActionConf;
import com.mivarex.irsch.services.context.RequestContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Handler for the lambda function called when the user wants to take an
 * action on a research case.
 */

public class TakeCaseActionHandler extends SecureHandler {
    /**
     * Shadows SecureHandler.logger inside this class, so log lines here are attributed to
     * TakeCaseActionHandler.
     */
    protected final static Logger logger = LoggerFactory.getLogger(TakeCaseActionHandler.class);

    static {
        // Runs once when the class loads. A static block cannot refer to an instance method, so
        // the static factory is passed as a method reference.
        initializeInstanceHandler(TakeCaseActionHandler::createApplicationContextStatic);
    }

    /**
     * One service instance per handler instance, reused across the requests that instance serves.
     */
    private TakeCaseActionLambdaService service = new TakeCaseActionLambdaService();

    @Override
    public String handlePostRequest(RequestContext requestContext) throws Exception {

        String body = requestContext.getBody();
        final TakeCaseActionRequest request = jsonUtils.deserializeJson(body, TakeCaseActionRequest.class);
        // The full request context goes to the service along with the request. Any exception from
        // the service is not caught here and propagates to the caller.
        TakeCaseActionResponse response = service.doService(request, requestContext);

        return jsonUtils.serializeAsJsonString(response);
    }

    @Override
    public List<IResearchRole> getValidRolesForHandler() {
        // A new list is built on each call. checkRoles accepts the caller if their session holds
        // any one of these six roles.
        List<IResearchRole> roles = new ArrayList<>();
        roles.add(IResearchRole.IRESEARCH_SUBMITTER_US_SUPER7);
        roles.add(IResearchRole.IRESEARCH_RESEARCHER);
        roles.add(IResearchRole.IRESEARCH_RESEARCHER_LOCALADMIN);
        roles.add(IResearchRole.IRESEARCH_TECH_SUPPORT);
        roles.add(IResearchRole.IRESEARCH_SUPER_ADMIN);
        roles.add(IResearchRole.IRESEARCH_INTERNAL_REVIEWER);

        return roles;
    }

    /**
     * This is the callback to instantiate the Spring application context.
     * This method defines the set of configuration classes used by the Spring framework.
     */
    @Override
    protected AnnotationConfigApplicationContext createApplicationContext() {
        // Delegates to the static factory so the static registration and this override build the
        // same set of configuration classes.
        return createApplicationContextStatic();
    }

    private static AnnotationConfigApplicationContext createApplicationContextStatic() {
        // Registers seven configuration classes with a new Spring annotation context.
        return new AnnotationConfigApplicationContext(
                new Class[]{DBConfig.class, TakeCaseActionConf.class,
                        SNSConf.class, SQSConf.class, AlertConf.class,
                        ApplicationDataConf.class, S3Conf.class});
    }
}
