package ru.obmerix.app.ticket.payment.presenter;

import ru.obmerix.app.common.base.BasePresenter;
import ru.obmerix.app.ticket.payment.service.PaymentServiceInterface;
import ru.obmerix.app.ticket.payment.view.PaymentView;

/**
 * Holds order state for the payment screen. Fields stay null until set by the caller.
 * reservedUntil is a primitive, so an unset value reads as 0, not null.
 */
public final class PaymentPresenter extends BasePresenter<PaymentView, PaymentServiceInterface> {
    private final String _tag = PaymentPresenter.class.getSimpleName();

    private Integer amount;
    private String language;

    private Integer orderId;

    private long reservedUntil;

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

    /**
     * Callbacks are wired before setupView, so they exist when the view builds itself. If the view
     * is absent, only the callback step runs.
     */
    @Override // ru.obmerix.app.common.base.BasePresenter
    protected void updateView() {
        setupViewCallbacks();
        PaymentView view = view();
        if (view != null) {
            view.setupView();
        }
    }

    private final void setupViewCallbacks() {
    }
}
