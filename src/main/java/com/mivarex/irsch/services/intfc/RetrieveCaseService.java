/*
 * Retrieves cases into a RetrieveCaseResponse. Besides the request it takes user ids, team and
 * country sets and three role flags, all of boxed types that may arrive null.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.RetrieveCaseRequest;
import com.mivarex.irsch.bom.RetrieveCaseResponse;

import java.util.Set;

public interface RetrieveCaseService {

    RetrieveCaseResponse retrieveCase(RetrieveCaseRequest request, Integer submitterUserId, Integer researcherUserId,
            Set<Integer> teamsList, Set<String> countryList, Boolean isOnlySubmitter, Boolean isRestrictedViewReviewer,
            Boolean isInternalReviewerOnly);
}
