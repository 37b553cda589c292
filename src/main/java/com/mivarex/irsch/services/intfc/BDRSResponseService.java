/*
 * Handles one BDRS answer, given with its event source ARN.
 */
package com.mivarex.irsch.services.intfc;

import com.mivarex.irsch.bom.bdrs.response.BDRSResponse;

public interface BDRSResponseService {

    void handleBDRSResponse(BDRSResponse bdrsResponse, String eventSourceArn);
}
