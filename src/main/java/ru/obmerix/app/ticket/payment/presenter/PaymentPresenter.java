/*
 * Drives the payment screen. The caller sets amount, orderId, language and token, and updateView
 * then starts the flow. setupViewCallbacks builds a Basic header from the view's account and asks
 * the model to authenticate and create a transaction. When both succeed it requests the
 * transaction status with the csrf token from authentication. showStatus maps that status to a 3-D
 * Secure page, the ticket, or an error dialog whose OK restarts via the view. showError shows a
 * retry dialog whose OK runs setupViewCallbacks again.
 */
package ru.obmerix.app.ticket.payment.presenter;

import android.content.DialogInterface;
import android.util.Base64;

import java.util.ArrayList;

import kotlin.Unit;

import ru.obmerix.app.R;
import ru.obmerix.app.common.base.BasePresenter;
import ru.obmerix.app.ticket.payment.model.AuthRequestBody;
import ru.obmerix.app.ticket.payment.model.CreateTxnRequestBody;
import ru.obmerix.app.ticket.payment.model.GetTxnStatusRequestBody;
import ru.obmerix.app.ticket.payment.model.GetTxnStatusResponse;
import ru.obmerix.app.utils.Account;
import ru.obmerix.app.ticket.payment.service.PaymentServiceInterface;
import ru.obmerix.app.ticket.payment.view.PaymentView;

public final class PaymentPresenter extends BasePresenter<PaymentView, PaymentServiceInterface> {
    private final String _tag = PaymentPresenter.class.getSimpleName();

    /**
     * amount and orderId are boxed because they go straight into the request bodies built below.
     */
    private Integer amount;
    private String language;

    private Integer orderId;

    /**
     * reservedUntil is only stored and returned by this class.
     */
    private long reservedUntil;

    /**
     * token goes into the status request body, separate from the Basic credentials.
     */
    private String token;

    public final Integer getAmount() {
        return this.amount;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final Integer getOrderId() {
        return this.orderId;
    }

    public final long getReservedUntil() {
        return this.reservedUntil;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setAmount(Integer amount) {
        this.amount = amount;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public final void setReservedUntil(long reservedUntil) {
        this.reservedUntil = reservedUntil;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @Override
    protected void updateView() {
        // The network flow starts before view.setupView() runs, so the progress indicator is
        // requested first.
        setupViewCallbacks();
        PaymentView view = view();
        if (view != null) {
            view.setupView();
        }
    }

    /**
     * Opens a transaction with the gateway (authenticate, then create it) and polls its status.
     */
    private final void setupViewCallbacks() {
        PaymentView view = view();
        // When the presenter has no view or model attached, nothing is sent.
        if (view == null || getModel() == null) return;
        Account account = view.getAccount();
        // Credentials are joined as login:password and Base64-encoded. For example, "u" and "p"
        // become "Basic dTpw". NO_WRAP keeps line breaks out of the header value.
        String auth = "Basic " + Base64.encodeToString((account.getLogin() + ":" + account.getPassword()).getBytes(), Base64.NO_WRAP);
        view.showProgress();
        // The same login and password also travel in AuthRequestBody, along with language. The
        // transaction body carries orderId, amount, language and an empty list.
        getModel().processTransaction(auth, new AuthRequestBody(account.getLogin(), account.getPassword(), language),
                new CreateTxnRequestBody(orderId, amount, "mobile", new ArrayList<>(), language, "RURU", "TICKET", "https://site/widget/status", null),
                result -> {
                    // Runs only after both authenticate and createTransaction succeed. It takes
                    // the csrf token from the first half of the pair and reuses the same Basic
                    // header.
                    getModel().getTxnStatus(auth, new GetTxnStatusRequestBody(orderId, token, result.getFirst().getCsrfToken(), language, "RURU"),
                            this::showStatus, this::showError);
                    return Unit.INSTANCE;
                }, this::showError);
    }

    /**
     * While the payment runs the gateway may ask for its page (3-D Secure); a paid order shows its
     * tickets, any other final status is shown with a way to start again.
     */
    private Unit showStatus(GetTxnStatusResponse status) {
        PaymentView view = view();
        if (view == null) return Unit.INSTANCE;
        if ("INPROGRESS".equals(status.getStatus())) {
            // An INPROGRESS status without a confirmUrl changes nothing on screen, and the
            // progress indicator stays visible.
            if (status.getConfirmUrl() != null) {
                view.hideProgress();
                view.showConfirmPage(status.getConfirmUrl());
            }
        } else if ("PAID".equals(status.getStatus())) {
            // PAID is the only status that leads to the ticket screen.
            view.hideProgress();
            view.showTicket();
        } else {
            // Every other status, including unknown ones, shows statusText as the dialog title.
            // Pressing OK calls view.startAgain().
            view.hideProgress();
            view.showErrorDialog(status.getStatusText(), dialog -> {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, view.getString(R.string.dialog_btn_ok), (d, which) -> view.startAgain());
                return Unit.INSTANCE;
            });
        }
        return Unit.INSTANCE;
    }

    private Unit showError(Throwable error) {
        // The stack trace is printed before the view check, so errors are printed even when no
        // view is attached.
        error.printStackTrace();
        PaymentView view = view();
        if (view == null) return Unit.INSTANCE;
        view.hideProgress();
        view.showErrorDialog(view.getString(R.string.dialog_message_connection), dialog -> {
            // OK reruns the whole flow from authentication, not just the failed call.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, view.getString(R.string.dialog_btn_ok), (d, which) -> setupViewCallbacks());
            return Unit.INSTANCE;
        });
        return Unit.INSTANCE;
    }
}
