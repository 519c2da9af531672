/*
 * Jackson-bound CRes fields, public and mutable for direct binding; unknown JSON keys are skipped
 * instead of failing the parse.
 */
package ru.lorvimex.tds.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Сообщение CRes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChallengeResponse {
    public String messageType;
    public String messageVersion;
    public String threeDSServerTransID;
    public String acsTransID;
    public String sdkTransID;
    /**
     * The counter is kept as its raw string and is not parsed to a number.
     */
    public String acsCounterAtoS;
    public String acsUiType;
    public YesNoIndicator challengeCompletionInd;
    public TransactionStatus transStatus;
    public String challengeInfoText;
    public List<MessageExtension> messageExtension;
}
