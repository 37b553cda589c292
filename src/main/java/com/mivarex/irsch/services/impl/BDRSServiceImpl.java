/*
 * Records BDRS results on their cases and, on each scheduled run, sends a BDRS request for every
 * case the DAO reports as due. handleBDRSResponse writes the result code through the inherited
 * subjectResearchDao and throws when no case row was updated. doBDRSSchedCheck builds a small JSON
 * message for each due case, sends it through bdrsConf, and marks that case as requested.
 */
package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.bdrs.conf.BDRSConf;
import com.mivarex.irsch.bom.bdrs.response.BDRSResponse;
import com.mivarex.irsch.common.alert.Alert;
import com.mivarex.irsch.common.exception.LambdaNotFoundException;
import com.mivarex.irsch.common.util.json.JsonUtils;
import com.mivarex.irsch.database.dto.SubjectResearchDto;
import com.mivarex.irsch.services.intfc.BDRSResponseService;
import com.mivarex.irsch.services.intfc.SchedBDRSCheckService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * BDRS checks of the cases: sending the requests on schedule and storing the answers.
 */
public class BDRSServiceImpl extends BaseServiceImpl implements BDRSResponseService, SchedBDRSCheckService {

    /**
     * Fixed at construction and passed unchanged to queryCasesDueForBdrsRequest on every scheduled
     * run.
     */
    private final int resendMinutes;

    @Autowired(required = false)
    private BDRSConf bdrsConf;

    @Autowired(required = false)
    private Alert alert;

    private final JsonUtils jsonUtils = new JsonUtils();

    public BDRSServiceImpl(int resendMinutes) {
        this.resendMinutes = resendMinutes;
    }

    @Override
    public void handleBDRSResponse(BDRSResponse bdrsResponse, String eventSourceArn) {
        Integer caseId = bdrsResponse.getSubjectResearchId();
        // A null id and an update count of 0 both end in LambdaNotFoundException. Because ||
        // short-circuits, the DAO is not called when the id is null. For example, id 57 updating 0
        // rows throws with the event source ARN in the message.
        if (caseId == null || subjectResearchDao.updateBdrsResult(caseId, bdrsResponse.getResultCode()) == 0) {
            throw new LambdaNotFoundException("BDRS answered for an unknown case " + caseId + " from " + eventSourceArn);
        }
    }

    @Override
    public void doBDRSSchedCheck() {
        // Each case gets its own try block, so one failure is logged and alerted and the loop goes
        // on to the next due case.
        for (SubjectResearchDto caseDto : subjectResearchDao.queryCasesDueForBdrsRequest(resendMinutes)) {
            try {
                // LinkedHashMap keeps the three keys in insertion order in the serialized JSON.
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("subjectResearchId", caseDto.getSubjRschId());
                message.put("duns", caseDto.getDuns());
                message.put("countryCode", caseDto.getCtryCd());
                bdrsConf.sendBDRSRequest(jsonUtils.serializeAsJsonString(message));
                // Runs only after sendBDRSRequest returns without throwing, so a failed send
                // leaves the case unmarked.
                subjectResearchDao.markBdrsRequested(caseDto.getSubjRschId());
            } catch (Exception e) {
                logger.error("Sending the BDRS request of case " + caseDto.getSubjRschId() + " failed", e);
                alert.raiseAlert("BDRS Scheduled Check Component", "Error while sending a request to BDRS.",
                        "Sending the BDRS request of case " + caseDto.getSubjRschId() + " failed: " + e);
            }
        }
    }
}
