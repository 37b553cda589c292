/*
 * Stores a research request with all its subjects in one transaction. The request row is inserted
 * first, then one case per subject, with its team taken from the routing rules and its due date
 * from the country's due-day count. Validation and the JSON copy of the batch request happen
 * before the transaction opens. A DuplicateKeyException from any insert rolls the transaction back
 * and is rethrown as LambdaDuplicateRequestException.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.ResearchRequest;
import com.mivarex.irsch.bom.SubjectResearch;
import com.mivarex.irsch.bom.SubmitCaseRequest;
import com.mivarex.irsch.bom.SubmitCaseResponse;
import com.mivarex.irsch.common.exception.LambdaDuplicateRequestException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.refdata.conf.CountryDueDateConf;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.SubmitCaseService;
import com.mivarex.irsch.workflow.conf.RoutingRulesConf;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.transaction.support.TransactionTemplate;

public class SubmitCaseServiceImpl extends BaseServiceImpl implements SubmitCaseService {

    @Autowired
    private TransactionTemplate transactionTemplate;

    @Autowired
    private RoutingRulesConf routingRulesConf;

    @Autowired
    private CountryDueDateConf countryDueDateConf;

    private final JsonUtils jsonUtils = new JsonUtils();

    @Override
    public SubmitCaseResponse submitCase(SubmitCaseRequest request, RequestContext requestContext) throws IOException {
        ResearchRequest researchRequest = request.getResearchRequest();
        // Runs before any write, so a bad subject list leaves the database untouched.
        validate(researchRequest);
        // Serialized only when a batch request is present, otherwise null is stored. This happens
        // before the transaction, so a serialization failure writes nothing.
        String origRequestJson = request.getBatchResearchRequest() == null ? null
                : jsonUtils.serializeAsJsonString(request.getBatchResearchRequest());
        try {
            // execute returns the callback's response. A runtime exception inside it rolls back
            // the request and every case inserted so far.
            return transactionTemplate.execute(status -> {
                SubmitCaseResponse response = new SubmitCaseResponse();
                // The new request id is the key that every case insert below refers to.
                response.setResearchRequestId(researchRequestDao.insertRequest(researchRequest,
                        request.getBatchRequestId(), origRequestJson));
                response.setSubjectResearchIds(new ArrayList<>());
                for (SubjectResearch subject : researchRequest.getSubjects()) {
                    // The due date counts from the current instant. For example, 5 due days gives
                    // now plus 5 × 24 hours, not the end of a day.
                    Date dueDate = Date.from(Instant.now().plus(
                            countryDueDateConf.getDueDays(subject.getCountryCode()), ChronoUnit.DAYS));
                    // Case ids are added in the same order as the subjects.
                    response.getSubjectResearchIds().add(subjectResearchDao.insertCase(response.getResearchRequestId(),
                            subject, routingRulesConf.getResearchTeamId(subject.getCountryCode()), dueDate));
                }
                return response;
            });
        } catch (DuplicateKeyException e) {
            // Caught outside execute, so the transaction has already rolled back when this is
            // thrown.
            throw new LambdaDuplicateRequestException("Duplicate request: requestorOwnRequestKey "
                    + researchRequest.getRequestorOwnRequestKey() + " was already submitted");
        }
    }

    private static void validate(ResearchRequest researchRequest) {
        // A null or empty subject list is rejected.
        if (researchRequest.getSubjects() == null || researchRequest.getSubjects().isEmpty()) {
            throw new LambdaValidationException("A research request needs at least one subject");
        }
        for (SubjectResearch subject : researchRequest.getSubjects()) {
            // Checks every subject before anything is written, and the first one missing a duns or
            // countryCode throws.
            if (StringUtils.isBlank(subject.getDuns()) || StringUtils.isBlank(subject.getCountryCode())) {
                throw new LambdaValidationException("Each subject needs a duns and a countryCode");
            }
        }
    }
}
