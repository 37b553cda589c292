/*
 * Two lookups share the same inputs, a GetNextRequest and a RequestContext, and the same
 * GetNextResponse result type.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.GetNextRequest;
import com.mivarex.irsch.bom.GetNextResponse;
import com.mivarex.irsch.services.context.RequestContext;

public interface GetNextService {

    GetNextResponse doGetNext(GetNextRequest request, RequestContext requestContext);

    GetNextResponse doGetCustomerNames(GetNextRequest request, RequestContext requestContext);
}
