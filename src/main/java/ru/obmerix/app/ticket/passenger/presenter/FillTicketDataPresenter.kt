/*
 * Presenter for the passenger-data screen of one ticket: it loads document types and saved
 * personal-data templates through the model, fills the view with them, and turns the view's button
 * events into a completed Template handed back through returnResult. updateView is the entry
 * point: it installs the view callbacks first, then starts two requests whose success lambdas fill
 * documentTypes/docTypeNames and the template list. documentTypePosition is shared between the
 * type menu, template selection and the save handlers, which index documentTypes with it only
 * after isDataValid has passed and stored mask. Failed requests either start silent
 * re-authorization on HTTP 403 or error code 10, or show the server's message in a dialog.
 */
package ru.obmerix.app.ticket.passenger.presenter

import android.util.Log
import android.view.View
import android.widget.ListPopupWindow
import android.widget.TextView
import ru.obmerix.app.R
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.CometaErrorB
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.BasePresenter
import ru.obmerix.app.ticket.passenger.model.DocumentType
import ru.obmerix.app.ticket.passenger.model.DocumentTypesResponse
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplateBody
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplates
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.model.TemplateId
import ru.obmerix.app.ticket.passenger.model.completeTemplate
import ru.obmerix.app.ticket.passenger.service.PassengerServiceInterface
import ru.obmerix.app.ticket.passenger.view.FillTicketDataView

class FillTicketDataPresenter : BasePresenter<FillTicketDataView, PassengerServiceInterface>() {

    /**
     * ticketCount and ticketPosition feed the screen title, and ticketPosition also tells
     * returnResult which ticket the data belongs to.
     */
    var ticketCount = 0
    var ticketPosition = 0

    private val _tag = FillTicketDataPresenter::class.java.simpleName

    /**
     * Template being edited; built form data is merged with it by completeTemplate, and a clicked
     * template replaces it.
     */
    var personalData: Template? = null
    /**
     * Templates matching one of these by first name, surname and document type are removed from
     * the list shown to the user.
     */
    var unavailableTemplates = ArrayList<Template>()

    /**
     * Stays -1 until a template is saved, then holds the server's id, or 0 if the server returned
     * none.
     */
    var templateId = -1
    /**
     * -1 means no type is selected; indexOfFirst also yields -1 when personalData's docType is not
     * among the loaded types.
     */
    private var documentTypePosition = -1

    private var docTypeNames = listOf<String>()
    private var documentTypes = ArrayList<DocumentType>()

    /**
     * Assigned only inside isDataValid, so every save handler calls isDataValid before reading it;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mask: String

    /**
     * Shows progress and leaves hiding it to onSuccess on the success path. On 403 or error code
     * 10 the silent-auth callback retries with the new header it receives; otherwise the dialog's
     * action retries with the same header.
     */
    fun fetchDocumentTypes(authHeader: String?, onSuccess: (DocumentTypesResponse) -> Unit) {
        view()?.showProgress()

        model?.documentTypes(
            authHeader,
            onSuccess
        ) { error ->
            view()?.let { view ->
                val context = view.obtainContext()
                val callback: (Int, String) -> Unit = { _, newAuth -> fetchDocumentTypes(newAuth, onSuccess) }
                val errorHandlerHelper = ErrorHandlerHelper.instance

                view.hideProgress()

                val retrofitError = error as RetrofitException
                // Error body is parsed as CometaErrorA here, while handleError uses CometaErrorB.
                val cometaError = retrofitError.getErrorBodyAs(CometaErrorA::class.java)

                if (retrofitError.response?.code() == 403 || cometaError?.errorCode == 10) {
                    // invalid auth, re-authorize
                    errorHandlerHelper.startSilentAuth(context, ErrorHandlerHelper.REQUEST_CODE, callback)
                } else {
                    val errorMsg = cometaError?.message
                    view()?.showErrorDialog(errorMsg) {
                        fetchDocumentTypes(authHeader, onSuccess)
                    }
                    error.printStackTrace()
                }
            }
        }
    }

    /**
     * Does nothing, not even showing progress, when there is no view or its authHeader is null.
     */
    private fun fetchTemplates(onSuccess: (PersonalDataTemplates) -> Unit) {
        view()?.let { view ->
            view.authHeader?.let {
                view()?.showProgress()
                model?.listPersonalDataTemplates(
                        authHeader = it,
                        onSuccess = onSuccess
                ) { error -> handleError(error) }
            }
        }
    }

    private fun addPersonalDataTemplate(
            authHeader: String,
            body: PersonalDataTemplateBody,
            onSuccess: (TemplateId) -> Unit
    ) {
            view()?.showProgress()
            model?.addPersonalDataTemplate(authHeader, body, onSuccess)
            { error -> handleError(error) }
    }

    /**
     * Types with a null name are left out of both lists, so a position in docTypeNames picks the
     * same type in documentTypes.
     */
    private fun setupDocumentTypes(documentTypes: ArrayList<DocumentType>) {
        val documentsNames = ArrayList<String>()
        this.documentTypes = ArrayList(documentTypes.filter { it.docTypeName != null })
        // Loops over the unfiltered argument; e.g. names ["Passport", null, "Visa"] give two
        // entries in each list, and position 1 picks "Visa" in both.
        for (documentType in documentTypes) {
            documentType.docTypeName?.let { documentsNames.add(it) }
        }
        this.docTypeNames = documentsNames
    }

    /**
     * Same decision as the error path of fetchDocumentTypes, but nothing is retried: the
     * silent-auth callback and the dialog action are both empty.
     */
    private fun handleError(e: Throwable) {
        view()?.let { view ->
            val context = view.obtainContext()
            val callback: (Int, String) -> Unit = { _, _ -> }
            val errorHandlerHelper = ErrorHandlerHelper.instance

            view.hideProgress()

            val retrofitError = e as RetrofitException
            val cometaError = retrofitError.getErrorBodyAs(CometaErrorB::class.java)

            if (retrofitError.response?.code() == 403 || cometaError?.errorCode == 10) {
                // invalid auth, re-authorize
                errorHandlerHelper.startSilentAuth(context, ErrorHandlerHelper.REQUEST_CODE, callback)
            } else {
                val errorMsg = cometaError?.message
                view()?.showErrorDialog(errorMsg) { }
                e.printStackTrace()
            }
        }
    }

    override fun updateView() {
        setupViewCallbacks()

        view()?.setTitle(ticketPosition, ticketCount)
        view()?.setupView(personalData)

        // btn document
        fetchDocumentTypes(view()?.authHeader) { documentTypesResponse ->
            view()?.hideProgress()
            view()?.setBtnDocumentEnabled(true)

            setupDocumentTypes(ArrayList(documentTypesResponse.documentType))

            // If personalData is null or its type is unknown, the position stays -1 and the button
            // title is left unchanged.
            documentTypePosition = documentTypes.indexOfFirst { it.docTypeId == this.personalData?.docType }
            if (docTypeNames.isNotEmpty() && documentTypePosition >= 0)
                view()?.setBtnDocumentTypesTitle(docTypeNames[documentTypePosition])
        }

        // templates recycler
        fetchTemplates { personalDataTemplates ->
            view()?.hideProgress()

            // Copied so the removal below changes only this list, not the response.
            val templateList = ArrayList(personalDataTemplates.templates)
            // E.g. if unavailableTemplates holds one template with the same name, surname and
            // docType as a fetched one, that fetched template is dropped.
            templateList.removeAll { t1 ->
                unavailableTemplates.any {
                    (t1.firstName == it.firstName) && (t1.surname == it.surname) && (t1.docType == it.docType) }
            }

            view()?.setupTemplatesRecycler(templateList)
        }
    }

    private fun setupViewCallbacks() {
        // btn save
        view()?.onBtnSaveClicked = {
            if (isDataValid()) {
                // Identical to the save-for-all handler except for the third returnResult
                // argument, false here and true there.
                val documentType = documentTypes[documentTypePosition]
                val data = view()?.buildPersonalData(documentType, mask)
                val pd: Template? = data?.completeTemplate(personalData)

                view()?.returnResult(ticketPosition, pd, false)
            }
        }

        // btn save for all
        view()?.onBtnSaveForAllClicked = {
            if (isDataValid()) {
                val documentType = documentTypes[documentTypePosition]
                val data = view()?.buildPersonalData(documentType, mask)
                val pd: Template? = data?.completeTemplate(personalData)

                view()?.returnResult(ticketPosition, pd, true)
            }
        }

        // btn save template
        view()?.onBtnSaveAsTemplateClicked = {
            val view = view()
            val authHeader = view?.authHeader
            var pd: Template? = null

            if (isDataValid() && authHeader != null) {
                val documentType = documentTypes[documentTypePosition]
                val data = view()?.buildPersonalData(documentType, mask)
                pd = data?.completeTemplate(personalData)

                // isDuplicate returns a nullable result; null, as when there is no view, falls
                // into else and the template is still added.
                when (view()?.isDuplicate(pd)) {
                    true -> view()?.showDialog(R.string.dialog_message_duplicate, -1) { }
                    else -> addPersonalDataTemplate(authHeader, PersonalDataTemplateBody(pd)) {
                        view()?.hideProgress()
                        // Stored both on the presenter and on the returned template; a missing
                        // server id becomes 0.
                        templateId = it.templateId ?: 0
                        pd?.templateId = templateId
                        // Only this path passes the fourth returnResult argument as true.
                        view()?.returnResult(ticketPosition, pd, false, true)
                    }
                    }
            }
        }

        // btn clear
        view()?.onBtnClearFieldsClicked = {
            view()?.setupView(Template())
        }

        // document types menu click
        view()?.onBtnDocumentTypesClicked = { view ->
            view()?.showDocTypesMenu(docTypeNames, view)
        }

        // selected document type click
        view()?.onDocumentTypeClicked = { popupWindow, view, position ->
            Log.d("menuItem", "Clicked: ${docTypeNames[position]}")

            (view as? TextView)?.apply {
                // The clicked item's name becomes the button text, and any error shown on the
                // button is cleared.
                text = docTypeNames[position]
                error = null
            }

            documentTypePosition = position
            view()?.clearDocumentField()
            popupWindow.dismiss()
        }

        // templates
        view()?.onPrefTemplatesClicked = { checked ->
            view()?.showRecycler(checked)
        }

        // Choosing a template replaces personalData, recalculates the selected type from its
        // docType, fills the form and unchecks the templates switch.
        view()?.onTemplateClicked = { template ->
            personalData = template

            documentTypePosition = documentTypes.indexOfFirst { it.docTypeId == personalData?.docType }

            view()?.setupView(template)
            view()?.setPrefTemplatesChecked(false)

            docTypeNames
                .takeIf { it.isNotEmpty() && documentTypePosition >= 0 }
                ?.let { view()?.setBtnDocumentTypesTitle(it[documentTypePosition]) }
        }
    }

    /**
     * Returns false when no document types have been loaded, when the view reports the fields
     * invalid, or when no input mask is returned; with no view attached the mask check yields
     * null, so the result is false. On success the mask from getInputMask is saved through also.
     */
    private fun isDataValid(): Boolean {
        if (documentTypes.isEmpty()) {
            Log.d(_tag, "isDataValid, documentTypes array is empty")
            return false
        } else if ((view()?.isFieldsValid(documentTypePosition) == false) ||
                view()?.getInputMask(documentTypes[documentTypePosition])?.also { mask = it } == null)  // получаем маску данных и проверяем
            return false

        return true
    }
}
