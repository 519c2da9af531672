/*
 * Screen operations the payment presenter calls. Progress showing and hiding come from
 * ProgressHolder, and the rest cover view setup, restarting, error dialogs, string lookup, the
 * ticket and the confirm page. getAccount supplies the credentials used for authentication.
 */
package ru.obmerix.app.ticket.payment.view;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import ru.obmerix.app.common.base.ProgressHolder;
import ru.obmerix.app.utils.Account;

public interface PaymentView extends ProgressHolder {
    void setupView();

    void startAgain();

    /**
     * configureDialog receives the AlertDialog before it is shown, so callers can add buttons, as
     * the presenter does with an OK button.
     */
    void showErrorDialog(String title, Function1<? super AlertDialog, Unit> configureDialog);

    String getString(int resId);

    void showTicket();

    /**
     * Shows the gateway's page (3-D Secure) the payment asks for.
     */
    void showConfirmPage(String url);

    /**
     * The account's login and password are used both for the Basic header and the authentication
     * body.
     */
    Account getAccount();
}
