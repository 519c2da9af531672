/*
 * Presenter behind a screen that edits, saves as new or deletes a passenger personal-data template
 * through the model service. updateView wires every view callback, fills the fields and loads
 * document types; the filtered documentTypes list and the docTypeNames list share indices, and
 * documentTypePosition selects into both. The save buttons first run isDataValid, which also
 * stores the input mask that buildPersonalData needs next. Each network call shows progress and
 * hides it on both success and failure; a 403 or error code 10 starts silent re-authentication,
 * and any other failure shows an error dialog that returns false to the caller.
 */
package ru.obmerix.app.template.presenter

import android.util.Log
import android.widget.TextView
import ru.obmerix.app.R
import ru.obmerix.app.auth.CometaError
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorA
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.BasePresenter
import ru.obmerix.app.template.view.EditTemplateView
import ru.obmerix.app.ticket.passenger.model.DocumentType
import ru.obmerix.app.ticket.passenger.model.DocumentTypesResponse
import ru.obmerix.app.ticket.passenger.model.EditTemplateBody
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplateBody
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.model.TemplateId
import ru.obmerix.app.ticket.passenger.model.completeTemplate
import ru.obmerix.app.ticket.passenger.presenter.FillTicketDataPresenter
import ru.obmerix.app.ticket.passenger.service.PassengerServiceInterface
import ru.obmerix.app.utils.hideKeyboard

class EditTemplatePresenter : BasePresenter<EditTemplateView, PassengerServiceInterface>() {

    /**
     * Log tag is the simple name of FillTicketDataPresenter, so log lines from here appear under
     * that tag.
     */
    private val _tag = FillTicketDataPresenter::class.java.simpleName

    var title: String? = null
    var template: Template? = null
    var templates = arrayListOf<Template>()
    /**
     * Edit and delete act only when this is above zero, so the default -1 limits the screen to
     * save-as.
     */
    var templateId = -1

    /**
     * Written only by isDataValid when it returns true, and read straight after that by the save
     * callbacks.
     */
    private lateinit var mask: String
    private var docTypeNames: List<String> = emptyList()
    private var documentTypes: ArrayList<DocumentType> = arrayListOf()
    /**
     * -1 means no type is selected, which is also what indexOfFirst returns when no type matches.
     */
    private var documentTypePosition = -1

    /**
     * Returns false while document types are still unloaded, when the view rejects the fields, or
     * when the view gives no mask. If view() is null, the comparison with false does not hold, so
     * the check passes and the null mask then returns false.
     */
    private fun isDataValid(): Boolean {
        if (documentTypes.isEmpty()) {
            Log.d(_tag, "isDataValid, documentTypes array is empty")
            return false
        }

        if (view()?.isFieldsValid(documentTypePosition) == false) {
            return false
        }

        val inputMask = view()?.getInputMask(documentTypes[documentTypePosition])
        if (inputMask != null) {
            mask = inputMask
            return true
        }

        return false
    }

    /**
     * Structural match on first name, surname, document type and number against every known
     * template; an empty templates list always yields false.
     */
    private fun isDuplicate(template: Template): Boolean {
        templates.forEach {
            if (it.firstName == template.firstName
                && it.surname == template.surname
                && it.docType == template.docType
                && it.docNumber == template.docNumber
            ) {
                return true
            }
        }
        return false
    }


    private fun setupViewCallbacks() {
        // Overwrites the existing template. The view must still be attached, because the !! on
        // buildPersonalData throws if view() returns null.
        view()?.onBtnSaveClicked = {
            view()?.obtainContext()?.hideKeyboard()

            if (isDataValid() && templateId > 0) {
                val template = view()?.buildPersonalData(documentTypes[documentTypePosition], mask)!!
                    .completeTemplate(template)

                editTemplate(template, templateId) {
                    view()?.hideProgress()
                    // Success shows a confirmation dialog, and closing it returns true to the
                    // caller.
                    view()?.showDialog(R.string.message_template_changed) {
                        view()?.returnResult(true)
                    }
                }
            }
        }

        // Creates a new template whatever templateId is, but refuses one whose four key fields
        // match an entry in templates.
        view()?.onBtnSaveAsTemplateClicked = {
            view()?.obtainContext()?.hideKeyboard()

            if (isDataValid()) {
                val template = view()?.buildPersonalData(documentTypes[documentTypePosition], mask)!!
                    .completeTemplate(template)

                if (isDuplicate(template)) {
                    view()?.showDialog(R.string.dialog_message_duplicate, -1) {}
                } else {
                    saveTemplate(template) {
                        view()?.hideProgress()
                        view()?.returnResult(true)
                    }
                }

            }
        }

        // Resetting the position to -1 also rebuilds docTypeNames from the current documentTypes.
        view()?.onBtnClearFieldsClicked = {
            view()?.setupView(Template())
            setDocumentTypePosition(-1)
        }

        // Deletion runs only after the user confirms, and only for a template that has an id.
        view()?.onBtnDeleteClicked = {
            if (templateId > 0) {
                view()?.showConfirmationDialog(null, {
                    deleteTemplate(templateId) {
                        view()?.hideProgress()
                        view()?.returnResult(true)
                    }
                })
            }
        }

        view()?.onBtnDocumentTypesClicked = { anchorView ->
            view()?.showDocTypesMenu(docTypeNames, anchorView)
        }

        // index is a position in docTypeNames, and it is valid for documentTypes too because both
        // lists come from the same filtered data.
        view()?.onDocumentTypeClicked = { listPopupWindow, anchorView, index ->
            Log.d("menuItem", "Clicked: ${docTypeNames[index]}")

            when (anchorView) {
                is TextView -> {
                    anchorView.text = docTypeNames[index]
                    anchorView.error = null
                }
            }

            setDocumentTypePosition(index)
            view()?.clearDocumentField()

            listPopupWindow.dismiss()
        }
    }

    /**
     * Callbacks are reassigned on every call, replacing the previous lambdas instead of adding
     * more.
     */
    override fun updateView() {
        setupViewCallbacks()

        view()?.setTitle(title)
        view()?.setupView(template)

        fetchDocumentTypes(view()?.getAuthHeader()) { response ->
            view()?.hideProgress()
            view()?.setBtnDocumentEnabled(true)

            // Entries with a null name are dropped so that positions in the menu line up with this
            // list.
            documentTypes = ArrayList(response.documentType.filter { it.docTypeName != null })

            // Selects the type that matches the template's docType. For example, ids [1, 3, 5] and
            // docType 3 give position 1, and the button shows docTypeNames[1]; if nothing matches,
            // the position is -1 and the title stays unchanged.
            setDocumentTypePosition(documentTypes.indexOfFirst { it.docTypeId == template?.docType })

            if (docTypeNames.isNotEmpty() && documentTypePosition >= 0) {
                view()?.setBtnDocumentTypesTitle(docTypeNames[documentTypePosition])
            }
        }
    }

    /**
     * documentTypes holds no entry whose docTypeName is null, so an index in docTypeNames points
     * at the same entry in documentTypes.
     */
    private fun setDocumentTypePosition(documentTypePosition: Int) {
        // The names list is rebuilt here on every call, so it always reflects the latest
        // documentTypes.
        this.documentTypePosition = documentTypePosition
        val docTypeNames =  mutableListOf<String>()

        documentTypes.forEach {
            it.docTypeName?.let { docTypeName ->
                docTypeNames.add(docTypeName)
            }
        }
        this.docTypeNames = docTypeNames
    }

    /**
     * Progress is shown before the request, and both the success caller and the error branch hide
     * it.
     */
    private fun fetchDocumentTypes(authHeader: String?, onSuccess: (DocumentTypesResponse) -> Unit) {
        view()?.showProgress()
        model?.documentTypes(authHeader, onSuccess) { error ->
            view()?.let { currentView ->
                currentView.obtainContext().let { activity ->
                    val retry: (Int, String) -> Unit = { _: Int, newAuth: String -> fetchDocumentTypes(newAuth, onSuccess) }
                    currentView.hideProgress()
                    val retrofitError = error as RetrofitException
                    val errorBody: CometaError? = retrofitError.getErrorBodyAs(CometaErrorA::class.java)
                    // HTTP 403 or error code 10: re-authenticate silently
                    if (retrofitError.response?.code() == 403 || errorBody?.errorCode == 10) {
                        ErrorHandlerHelper.instance.startSilentAuth(activity, ErrorHandlerHelper.REQUEST_CODE, retry)
                    } else {
                        // Dismissing the error dialog closes the screen with a false result.
                        view()?.showErrorDialog(errorBody?.message) {
                            view()?.returnResult(false)
                        }
                        error.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Nothing happens, not even progress, when the view gives no auth header.
     */
    private fun saveTemplate(template: Template, onSaved: (TemplateId) -> Unit) {
        view()?.getAuthHeader()?.let { authHeader ->
            view()?.showProgress()

            model?.addPersonalDataTemplate(authHeader,
                PersonalDataTemplateBody(template),
                onSaved,
                { error ->
                    view()?.let { currentView ->
                        currentView.obtainContext().let { activity ->
                            currentView.hideProgress()
                            val retrofitError = error as RetrofitException
                            val errorBody: CometaError? = retrofitError.getErrorBodyAs(CometaErrorA::class.java)
                            if (retrofitError.response?.code() == 403 || errorBody?.errorCode == 10) {
                                // The re-authentication callback does nothing, so the save is not
                                // repeated after signing in again.
                                ErrorHandlerHelper.instance.startSilentAuth(activity, ErrorHandlerHelper.REQUEST_CODE) { _, _ -> }
                            } else {
                                view()?.showErrorDialog(errorBody?.message) {
                                    view()?.returnResult(false)
                                }
                                error.printStackTrace()
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Same flow as saveTemplate; onDeleted is called with no data.
     */
    private fun deleteTemplate(templateId: Int, onDeleted: () -> Unit) {
        view()?.getAuthHeader()?.let { authHeader ->
            view()?.showProgress()
            model?.deletePersonalDataTemplate(authHeader, templateId, onDeleted) { error ->
                view()?.let { currentView ->
                    currentView.obtainContext().let { activity ->
                        currentView.hideProgress()
                        val retrofitError = error as RetrofitException
                        val errorBody: CometaError? = retrofitError.getErrorBodyAs(CometaErrorA::class.java)
                        if (retrofitError.response?.code() == 403 || errorBody?.errorCode == 10) {
                            // As with saving, re-authentication does not repeat the delete.
                            ErrorHandlerHelper.instance.startSilentAuth(activity, ErrorHandlerHelper.REQUEST_CODE) { _, _ -> }
                        } else {
                            view()?.showErrorDialog(errorBody?.message) {
                                view()?.returnResult(false)
                            }
                            error.printStackTrace()
                        }
                    }
                }
            }
        }

    }

    /**
     * EditTemplateBody carries both the updated template and the id of the template it replaces.
     */
    private fun editTemplate(template: Template, templateId: Int, onEdited: () -> Unit) {
        view()?.getAuthHeader()?.let { authHeader ->
            view()?.showProgress()
            model?.editPersonalDataTemplate(authHeader,
                EditTemplateBody(template, templateId),
                onEdited,
                { error ->
                    view()?.let { currentView ->
                        currentView.obtainContext().let { activity ->
                            currentView.hideProgress()
                            val retrofitError = error as RetrofitException
                            val errorBody: CometaError? = retrofitError.getErrorBodyAs(CometaErrorA::class.java)
                            if (retrofitError.response?.code() == 403 || errorBody?.errorCode == 10) {
                                // Re-authentication here also uses an empty callback, so the edit
                                // is not resent.
                                ErrorHandlerHelper.instance.startSilentAuth(activity, ErrorHandlerHelper.REQUEST_CODE) { _, _ -> }
                            } else {
                                view()?.showErrorDialog(errorBody?.message) {
                                    view()?.returnResult(false)
                                }
                                error.printStackTrace()
                            }
                        }
                    }
                }
            )
        }
    }

}
