/*
 * Contract for auto-assignment: one call turns an AutoAssignRequest plus a RequestContext into an
 * AutoAssignResponse.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.AutoAssignRequest;
import com.mivarex.irsch.bom.AutoAssignResponse;
import com.mivarex.irsch.services.context.RequestContext;

public interface AutoAssignService {

    AutoAssignResponse autoAssign(AutoAssignRequest request, RequestContext requestContext);
}
