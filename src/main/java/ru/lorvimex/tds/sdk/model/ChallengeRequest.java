/*
 * Carries the fields of a CReq message for Jackson. messageType and messageVersion default to
 * "CReq" and "2.1.0" through their enums' toString().
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Сообщение CReq
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ChallengeRequest {
    public String messageType = MessageType.CREQ.toString();
    public String messageVersion = MessageVersion.V2_1_0.toString();
    /**
     * Class-level NON_EMPTY omits null fields, empty strings and empty lists from the JSON, so
     * unset fields do not appear at all.
     */
    public String threeDSServerTransID;
    public String acsTransID;
    public ChallengeCancelReason challengeCancel;
    public String challengeDataEntry;
    public String challengeHTMLDataEntry;
    public String challengeNoEntry;
    public String sdkCounterStoA;
    public String sdkTransID;
    public YesNoOption whitelistingDataEntry;
    public YesNoFlag resendChallenge;
    public Boolean oobContinue;
    public List<MessageExtension> messageExtension;
}
