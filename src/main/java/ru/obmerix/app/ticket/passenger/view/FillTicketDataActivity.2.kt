package ru.obmerix.app.ticket.passenger.view

import android.content.Context
import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.presenter.FillTicketDataPresenter
import ru.obmerix.app.ticket.passenger.service.PassengerApiInterface
import ru.obmerix.app.ticket.passenger.service.PassengerService

/**
 * Builds the presenter from launch extras. An absent int extra reads as 0, and an absent
 * dataTemplate leaves personalData null.
 */
fun Context.getFillTicketPresenter(
    compositeDisposable: CompositeDisposable,
    intent: Intent
): FillTicketDataPresenter {
    val pai = RetrofitManager.createService(
        this,
        PassengerApiInterface::class.java
    )

    val service = PassengerService(pai, compositeDisposable)
    return FillTicketDataPresenter().apply {
        model = service
        ticketCount = intent.getIntExtra("ticketCount", 0)
        ticketPosition = intent.getIntExtra("ticketPosition", 0)
        val pd: Template? = intent.getParcelableExtra("dataTemplate")
        personalData = pd
        // The template_ids extra is required. If it is missing, the !! throws a
        // NullPointerException before the presenter is returned.
        val tmpls =
            intent.getParcelableArrayListExtra<Template>("template_ids")!!
        unavailableTemplates = tmpls
        // -1 marks "no template" when no dataTemplate was passed.
        templateId = personalData?.templateId ?: -1
    }
}
