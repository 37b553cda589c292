/*
 * Loads a research request and applies one action to it on behalf of the session user.
 * loadResearchRequest looks the request up by id and stores it in the RequestContext, failing with
 * a not-found error when the id is null or has no row. takeRequestAction picks the action from the
 * request's action type code: mark the request reviewed, add a comment by the session user, or
 * cancel it inside a transaction. It then reads the request back and returns it. Both methods use
 * the researchRequestDao inherited from the base class.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bom.TakeRequestActionRequest;
import com.mivarex.irsch.bom.TakeRequestActionResponse;
import com.mivarex.irsch.common.constants.RequestActionTypeCode;
import com.mivarex.irsch.common.exception.LambdaNotFoundException;
import com.mivarex.irsch.common.exception.LambdaValidationException;
import com.mivarex.irsch.database.dto.ResearchRequestDto;
import com.mivarex.irsch.services.context.RequestContext;
import com.mivarex.irsch.services.intfc.TakeRequestActionService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.support.TransactionTemplate;

public class TakeRequestActionServiceImpl extends BaseServiceImpl implements TakeRequestActionService {

    @Autowired
    private TransactionTemplate transactionTemplate;

    @Override
    public void loadResearchRequest(TakeRequestActionRequest request, RequestContext requestContext) {
        // A null id short-circuits to null, so a missing id and an unknown id both end in the same
        // not-found exception.
        ResearchRequestDto requestDto = request.getResearchRequestId() == null ? null
                : researchRequestDao.getResearchRequest(request.getResearchRequestId());
        if (requestDto == null) {
            throw new LambdaNotFoundException("The specified request does not exist.");
        }
        requestContext.setResearchRequest(requestDto);
    }

    @Override
    public TakeRequestActionResponse takeRequestAction(TakeRequestActionRequest request, RequestContext requestContext) {
        Integer requestId = request.getResearchRequestId();
        Integer action = request.getRequestActionTypeCode();
        // Each branch calls equals on the constant's id, so a null action code matches no branch
        // and ends in the unsupported-action error instead of a NullPointerException.
        if (RequestActionTypeCode.REVIEW_REQUEST.getId().equals(action)) {
            researchRequestDao.markReviewed(requestId);
        } else if (RequestActionTypeCode.ADD_COMMUNICATION_COMMENT.getId().equals(action)) {
            // isBlank rejects null, empty and whitespace-only text such as "  " before anything is
            // written.
            if (StringUtils.isBlank(request.getComment())) {
                throw new LambdaValidationException("A comment is required");
            }
            researchRequestDao.insertComment(requestId,
                    requestContext.getUserSession().getResearchUser().getResearchUserId(), request.getComment());
        } else if (RequestActionTypeCode.CANCEL.getId().equals(action)) {
            // Only the cancel runs through the TransactionTemplate, so a failure inside
            // cancelRequest rolls its work back.
            transactionTemplate.executeWithoutResult(status -> researchRequestDao.cancelRequest(requestId));
        } else {
            throw new LambdaValidationException("Unsupported actionType.");
        }
        TakeRequestActionResponse response = new TakeRequestActionResponse();
        // The request is read again after the write, so the response reflects the action just
        // taken.
        response.setResearchRequest(researchRequestDao.getResearchRequest(requestId));
        return response;
    }
}
