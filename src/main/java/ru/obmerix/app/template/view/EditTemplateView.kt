/*
 * Declares the contract for the template editing screen: nullable callback properties that the
 * screen invokes on user actions and that whoever drives it assigns, plus methods for filling and
 * validating fields, showing menus, progress and dialogs, and returning a result.
 */
package ru.obmerix.app.template.view

import android.app.Activity
import android.view.View
import android.widget.ListPopupWindow

import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.ticket.passenger.model.DocumentType
import ru.obmerix.app.ticket.passenger.model.Template

interface EditTemplateView : ProgressHolder {
    var onBtnDocumentTypesClicked: ((View) -> Unit)?
    var onDocumentTypeClicked:
        ((ListPopupWindow, View, Int) -> Unit)?
    var onPrefTemplatesClicked: ((Boolean) -> Unit)?
    var onBtnDeleteClicked: (() -> Unit)?
    var onBtnClearFieldsClicked: (() -> Unit)?
    var onBtnSaveAsTemplateClicked: (() -> Unit)?
    var onBtnSaveClicked: (() -> Unit)?
    fun getInputMask(documentType: DocumentType): String?
    fun isFieldsValid(documentTypePosition: Int): Boolean
    fun obtainContext(): Activity
    fun setupView(template: Template?)
    fun showDocTypesMenu(docTypes: List<String>, anchor: View)
    fun setBtnDocumentTypesTitle(title: String?)
    fun buildPersonalData(
        documentType: DocumentType,
        mask: String): Template?
    fun setBtnDocumentEnabled(enabled: Boolean)
    fun setBtnSaveAsTemplateEnabled(enabled: Boolean)
    fun clearDocumentField()
    fun setTitle(title: String?)
    fun returnResult(shouldReloadTemplates: Boolean)
    /**
     * title defaults to null, so callers may pass only the message resource and the dismiss
     * action.
     */
    fun showDialog(messageResourceId: Int, title: Int? = null, dismiss: () -> Unit)
    /**
     * onConfirm is required, while onCancel is optional and defaults to null, so callers may pass
     * only the confirm action.
     */
    fun showConfirmationDialog(messageResourceId: Int?,
                               onConfirm: () -> Unit,
                               onCancel: (() -> Unit)? = null)
    /**
     * onDismiss runs when the dialog is dismissed.
     */
    fun showErrorDialog(message: String?, onDismiss : () -> Unit)
    fun getAuthHeader(): String?
    override fun showProgress()
    override fun hideProgress()
}
