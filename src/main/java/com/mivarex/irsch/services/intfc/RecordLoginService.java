/*
 * Records a login: turns a RecordLoginRequest and a RequestContext into a RecordLoginResponse.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.RecordLoginRequest;
import com.mivarex.irsch.bom.RecordLoginResponse;
import com.mivarex.irsch.services.context.RequestContext;

public interface RecordLoginService {

    RecordLoginResponse recordLogin(RecordLoginRequest request, RequestContext requestContext);
}
