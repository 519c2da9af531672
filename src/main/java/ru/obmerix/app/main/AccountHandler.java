/*
 * Two account callbacks: one saves a login together with its token, and the other exits the
 * account.
 */
package ru.obmerix.app.main;

public interface AccountHandler {
    void exitAccount();

    void saveAccount(String login, String token);
}
