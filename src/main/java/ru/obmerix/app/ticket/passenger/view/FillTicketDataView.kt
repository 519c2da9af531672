/*
 * Declares the contract for the passenger-data form of one ticket among several, as setTitle takes
 * a position and a total count. Events leave the form through nullable callback properties for
 * clearing fields, the document-type button and popup, the save variants, the templates toggle and
 * template selection. The caller answers by calling methods back to show progress, dialogs, the
 * document-type menu and the templates list, to validate fields, build a Template and return the
 * result.
 */
package ru.obmerix.app.ticket.passenger.view

import android.content.Context
import android.view.View
import android.widget.ListPopupWindow
import androidx.appcompat.app.AlertDialog
import ru.obmerix.app.common.base.ProgressHolder
import ru.obmerix.app.ticket.passenger.model.DocumentType
import ru.obmerix.app.ticket.passenger.model.Template

interface FillTicketDataView : ProgressHolder {
    var onBtnClearFieldsClicked: (() -> Unit)?

    var onBtnDocumentTypesClicked: ((v: View) -> Unit)?

    var onDocumentTypeClicked:
            ((p: ListPopupWindow, v: View?, pos: Int) -> Unit)?

    var onBtnSaveClicked: (() -> Unit)?

    var onBtnSaveForAllClicked: (() -> Unit)?

    var onBtnSaveAsTemplateClicked: (() -> Unit)?

    var onPrefTemplatesClicked: ((isChecked: Boolean) -> Unit)?

    var onTemplateClicked: ((Template) -> Unit)?

    val authHeader: String?

    override fun showProgress()

    override fun hideProgress()

    /**
     * The OK handler receives the shown AlertDialog, which may be null.
     */
    fun showErrorDialog(msg: String?, btnOkClicked: (AlertDialog?) -> Unit)

    //Setup view
    fun setTitle(ticketPosition: Int, ticketCount: Int)

    fun getInputMask(selectedDocType: DocumentType): String?

    fun clearDocumentField()

    fun setupView(prefPersonalData: Template?)

    fun setBtnSaveAsTemplateEnabled(enabled: Boolean)

    fun setBtnDocumentTypesTitle(title: String?)

    fun setBtnDocumentEnabled(enabled: Boolean)

    fun showRecycler(show: Boolean)

    fun setupTemplatesRecycler(templates: List<Template>)

    fun setPrefTemplatesChecked(checked: Boolean)

    /**
     * titleResId defaults to null, so callers may pass only messageResId and onOk.
     */
    fun showDialog(messageResId: Int, titleResId: Int? = null,
                   onOk: () -> Unit)

    fun showDocTypesMenu(docTypeTitles: List<String>,
                         anchor: View)

    fun isFieldsValid(docPosition: Int): Boolean

    fun returnResult(
        ticketPosition: Int,
        selectedTemplate: Template?,
        isSaveForAll: Boolean,
        saveTemplate: Boolean = false
    )

    /**
     * getInputMask may return null but this method needs a non-null mask, so the caller must
     * resolve the null case before calling it.
     */
    fun buildPersonalData(selectedDocType: DocumentType, mask: String): Template?

    fun isDuplicate(personalData: Template?): Boolean

    fun obtainContext(): Context
}
