/*
 * Applies a researcher's changes to a case. Both loadCache overloads fetch the case by
 * subjectResearchId through the inherited loadCase. updateGetNextCase changes the status and
 * sub-status, and updateResearchResults stores the research text. Each update method writes
 * through subjectResearchDao, then reads the case back and returns it in its response.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.UpdateGetNextRequest;
import com.mivarex.irsch.bom.UpdateGetNextResponse;
import com.mivarex.irsch.bom.UpdateResearchResultsRequest;
import com.mivarex.irsch.bom.UpdateResearchResultsResponse;
import com.mivarex.irsch.common.constants.ResearchInternalStatusCode;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.UpdateGetNextService;
import com.mivarex.irsch.services.intfc.UpdateResearchResultsService;

import org.apache.commons.lang3.StringUtils;

/**
 * Updates a researcher makes to his case: status and sub-status, and research results.
 */
public class UpdateCaseServiceImpl extends BaseServiceImpl implements UpdateGetNextService, UpdateResearchResultsService {

    @Override
    public void loadCache(UpdateGetNextRequest request, RequestContext requestContext) {
        loadCase(request.getSubjectResearchId(), requestContext);
    }

    @Override
    public void loadCache(UpdateResearchResultsRequest request, RequestContext requestContext) {
        loadCase(request.getSubjectResearchId(), requestContext);
    }

    @Override
    public UpdateGetNextResponse updateGetNextCase(UpdateGetNextRequest request, RequestContext requestContext) {
        Integer caseId = request.getSubjectResearchId();
        Integer statusCode = request.getResearchInternalStatusCode();
        ResearchInternalStatusCode status = ResearchInternalStatusCode.getStatus(statusCode);
        // A non-null code that getStatus maps to null is rejected. For example, an unrecognised
        // code such as 999 fails here, while a null code passes on to the sub-status-only branch.
        if (statusCode != null && status == null) {
            throw new LambdaValidationException("Unknown researchInternalStatusCode " + statusCode);
        }
        // CLOSED is not written through updateStatus. It goes through closeCase, followed by a
        // separate sub-status write.
        if (status == ResearchInternalStatusCode.CLOSED) {
            subjectResearchDao.closeCase(caseId);
            subjectResearchDao.updateSubStatus(caseId, request.getResearchInternalSubStatusCode());
        } else if (status != null) {
            subjectResearchDao.updateStatus(caseId, statusCode, request.getResearchInternalSubStatusCode());
        } else {
            // With no status code the status is left as it is and only the sub-status is written,
            // passed on as given even when null.
            subjectResearchDao.updateSubStatus(caseId, request.getResearchInternalSubStatusCode());
        }
        UpdateGetNextResponse response = new UpdateGetNextResponse();
        response.setSubjectResearch(subjectResearchDao.getCase(caseId));
        return response;
    }

    @Override
    public UpdateResearchResultsResponse updateResearchResults(UpdateResearchResultsRequest request,
            RequestContext requestContext) {
        // Null, empty or whitespace-only results are rejected before any write.
        if (StringUtils.isBlank(request.getResearchResults())) {
            throw new LambdaValidationException("researchResults is required");
        }
        subjectResearchDao.updateResearchResults(request.getSubjectResearchId(), request.getResearchResults());
        UpdateResearchResultsResponse response = new UpdateResearchResultsResponse();
        // The case is read again after the update, so the response carries the stored results.
        response.setSubjectResearch(subjectResearchDao.getCase(request.getSubjectResearchId()));
        return response;
    }
}
