package ru.lorvimex.tds.sdk.transaction;

/**
 * Параметры проверки (challenge)
 */
public class ChallengeParameters implements spec.ChallengeParameters {
}
