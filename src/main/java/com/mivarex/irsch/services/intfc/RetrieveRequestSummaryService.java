/*
 * Summarises requests into the same RetrieveCaseResponse shape that case retrieval uses, given a
 * submitter id and a restricted-view flag.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.RetrieveCaseResponse;
import com.mivarex.irsch.bom.RetrieveRequestSummaryRequest;

public interface RetrieveRequestSummaryService {

    RetrieveCaseResponse retrieveRequestSummary(RetrieveRequestSummaryRequest request, Integer submitterUserId,
            Boolean isRestrictedViewReviewer);
}
