package ru.obmerix.app.template.view

import android.content.Context
import android.content.Intent


import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.template.presenter.EditTemplatePresenter
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.service.PassengerApiInterface
import ru.obmerix.app.ticket.passenger.service.PassengerService
import io.reactivex.disposables.CompositeDisposable

fun Context.getEditTemplatePresenter(
    compositeDisposable: CompositeDisposable,
    intent: Intent,
): EditTemplatePresenter {
    val api = RetrofitManager
        .createService(this, PassengerApiInterface::class.java)

    val service = PassengerService(api, compositeDisposable)

    val presenter = EditTemplatePresenter()

    presenter.model = service
    presenter.template = intent.getParcelableExtra(
        "editTemplateKey")
    // The list is required: openTemplate in TemplatesFragment always puts it under this key, and a
    // missing extra fails here.
    presenter.templates = intent.getParcelableArrayListExtra<Template>(
        "editTemplatesKey")!!
    // No template in the intent means a new one is being created, marked by id -1.
    presenter.templateId = presenter.template?.templateId ?: -1

    return presenter
}
