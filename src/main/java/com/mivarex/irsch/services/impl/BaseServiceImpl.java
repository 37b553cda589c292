package com.mivarex.irsch.services.impl;

import com.mivarex.irsch.awscommon.conf.SQSConf;
import com.mivarex.irsch.database.dao.ResearchRequestDao;
import com.mivarex.irsch.database.dao.SubjectResearchDao;
import com.mivarex.irsch.database.dto.SubjectResearchDto;
import com.mivarex.irsch.services.context.RequestContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import software.amazon.awssdk.services.sqs.SqsClient;

/**
 * Steps the services share: loading a case and its request, and marking a queue message done.
 */
public abstract class BaseServiceImpl {

    protected static final Logger logger = LoggerFactory.getLogger(BaseServiceImpl.class);

    @Autowired
    protected SubjectResearchDao subjectResearchDao;

    @Autowired
    protected ResearchRequestDao researchRequestDao;

    @Autowired(required = false)
    private SQSConf sqsConf;

    @Autowired(required = false)
    private SqsClient sqsClient;

    /**
     * Puts the case in cacheObj, null when there is none.
     */
    protected void loadCase(Integer subjectResearchId, RequestContext requestContext) {
        requestContext.setCacheObj(subjectResearchId == null ? null : subjectResearchDao.getCase(subjectResearchId));
    }

    /**
     * Puts the request of the case in cacheObj in researchRequest.
     */
    public void loadResearchRequest(RequestContext requestContext) {
        SubjectResearchDto caseDto = (SubjectResearchDto) requestContext.getCacheObj();
        requestContext.setResearchRequest(caseDto == null ? null
                : researchRequestDao.getResearchRequest(caseDto.getRschReqsId()));
    }

    /**
     * Deletes the message of the request from the queue this function consumes.
     */
    public void markEventComplete(RequestContext requestContext) {
        logger.info("Deleting message " + requestContext.getMessageId() + " from " + sqsConf.getEventQueueUrl());
        sqsClient.deleteMessage(builder -> builder.queueUrl(sqsConf.getEventQueueUrl())
                .receiptHandle(requestContext.getMessageReceiptHandle()));
    }
}
