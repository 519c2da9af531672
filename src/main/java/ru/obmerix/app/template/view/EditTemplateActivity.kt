/*
 * This screen creates or edits a saved passenger template (surname, initials, document type and
 * number) and serves as the passive view for EditTemplatePresenter. The top-level factory builds
 * the presenter from a Retrofit-backed PassengerService and the launching Intent's extras.
 * onCreate stores the presenter, onResume binds this view and onPause unbinds it. The presenter
 * drives the screen through the view methods, and the click listeners set in setupView forward
 * taps to the nullable callback properties. Dialogs share one field so onDestroy can close the
 * open one, and returnResult tells the caller whether to reload templates.
 */
package ru.obmerix.app.template.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_edit_template.*

import ru.obmerix.app.R
import ru.obmerix.app.common.base.BaseActivity
import ru.obmerix.app.common.base.InitialsTextWatcher
import ru.obmerix.app.template.presenter.EditTemplatePresenter
import ru.obmerix.app.ticket.passenger.model.DocumentType
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.getVisibility
import ru.obmerix.app.view.CometaEditText
import android.content.Context
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.passenger.service.PassengerApiInterface
import ru.obmerix.app.ticket.passenger.service.PassengerService
import io.reactivex.disposables.CompositeDisposable

/**
 * The Intent must carry the template list under EDIT_TEMPLATES_KEY, or the !! throws. The single
 * template under EDIT_TEMPLATE_KEY is optional; without it the presenter starts with a null
 * template.
 */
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
        EditTemplateActivity.EDIT_TEMPLATE_KEY)
    presenter.templates = intent.getParcelableArrayListExtra<Template>(
        EditTemplateActivity.EDIT_TEMPLATES_KEY)!!
    // -1 marks that no existing template is being edited, which also covers a template whose
    // templateId is null.
    presenter.templateId = presenter.template?.templateId ?: -1

    return presenter
}

class EditTemplateActivity : BaseActivity(), EditTemplateView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_template)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The presenter is only created here; it gets this view in onResume, so view calls made
        // before then reach nothing.
        presenter = getEditTemplatePresenter(compositeDisposable, intent)
    }

    /**
     * Each of the three dialog methods overwrites this field, so onDestroy dismisses only the most
     * recently shown dialog.
     */
    private var dialog: AlertDialog? = null
    /**
     * Holds the exact watcher instance so onDestroy can detach it from the initials field.
     */
    private var initialsListener: TextWatcher? = null

    override val _tag: String = EditTemplateActivity::class.java.simpleName

    private var presenter: EditTemplatePresenter? = null

    override var onBtnClearFieldsClicked: (() -> Unit)? = null
    override var onBtnDeleteClicked: (() -> Unit)? = null
    override var onBtnDocumentTypesClicked: ((View) -> Unit)? = null
    override var onBtnSaveAsTemplateClicked: (() -> Unit)? = null
    override var onBtnSaveClicked: (() -> Unit)? = null
    override var onDocumentTypeClicked: ((ListPopupWindow, View, Int) -> Unit)? = null
    override var onPrefTemplatesClicked: ((Boolean) -> Unit)? = null

    private var initials: String = ""

    /**
     * A null template or a null templateId counts as new. New templates show Save-as-template and
     * Clear, and existing ones show Save and Delete.
     */
    private fun setupButtonsVisibility(template: Template?) {
        val isNewTemplate = template?.templateId == null
        btnSaveAsTemplate.visibility = getVisibility(isNewTemplate)
        btnClearFields.visibility = getVisibility(isNewTemplate)
        btnSave.visibility = getVisibility(!isNewTemplate)
        btnDelete.visibility = getVisibility(!isNewTemplate)
    }

    /**
     * With a non-empty mask, the regex must define at least three groups. The first and third
     * groups are kept, and each character of the second becomes "*". For example, a mask
     * "(\d{2})(\d{4})(\d{2})" turns "12345678" into "12****78". An empty mask, such as the "" that
     * getInputMask returns for an already masked number, keeps the text unchanged.
     */
    override fun buildPersonalData(docType: DocumentType, mask: String): Template {
        var docNumber: String? = etDocumentNumber.editText.text.toString()
        if (mask.isNotEmpty()) {
            // Hide the middle group of the document number behind asterisks
            val matchResult = Regex(mask).find(docNumber!!)
            // If the mask finds no match, the document number becomes null rather than the raw
            // text.
            docNumber = matchResult?.groupValues?.let { groupValues ->
                StringBuilder()
                        .append(groupValues[1])
                        .apply { groupValues[2].forEach { _ -> append("*") } }
                        .append(groupValues[3])
                        .toString()
            }
        }
        // Arguments are positional. The second one is passed as null, and the document type
        // contributes both its id and its name.
        return Template(
                etInitials.editText.text.toString(),
                null,
                etSurname.editText.text.toString(),
                docType.docTypeId,
                docNumber,
                docType.docTypeName
        )
    }

    /**
     * Returns "" for a number that is already masked, null with a field error when validation
     * fails, or the first matching alternative regex. For a masked value, only the length is
     * checked, against bounds that default to 5 and 10. For example, "12****78" has 8 characters,
     * so the method returns "".
     */
    override fun getInputMask(documentType: DocumentType): String? {
        val etValue = etDocumentNumber.editText.text.toString()
        return if (etValue.contains("*")) {
            val minLength = documentType.minLength ?: 5
            val maxLength = documentType.maxLength ?: 10
            if (etValue.length >= minLength && etValue.length <= maxLength) {
                ""
            } else {
                etDocumentNumber.setError(getString(R.string.error_doc_number_doesnt_match))
                null
            }
        } else {
            // inputMask can hold several alternative patterns joined by "::", and each one must
            // match the whole text. A null inputMask skips the loop and falls through to the
            // error.
            documentType.inputMask?.split("::")?.forEach { regex ->
                if (Regex(regex).matches(etValue)) {
                    etDocumentNumber.setError(null)
                    // This non-local return leaves getInputMask itself, not just the forEach
                    // lambda.
                    return regex
                }
            }
            etDocumentNumber.setError(getString(R.string.error_doc_number_doesnt_match))
            null
        }
    }

    /**
     * Fields are checked in order: surname, initials, then number. The method stops at the first
     * empty field, so error states on fields after it are left as they were. A negative position
     * means no document type has been chosen.
     */
    override fun isFieldsValid(documentTypePosition: Int): Boolean {
        val inputs: ArrayList<CometaEditText> = ArrayList<CometaEditText>().apply {
            this.add(etSurname)
            this.add(etInitials)
            this.add(etDocumentNumber)
        }
        inputs.forEach {
            if (it.editText.text.isEmpty()) {
                it.setError(getString(R.string.error_empty_field))
                return false
            } else {
                it.setError(null)
            }
        }
        if (documentTypePosition < 0) {
            btnDocumentType.error = getString(R.string.error_empty_doc_type)
            return false
        } else {
            btnDocumentType.error = null
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closed without its dismiss action, which belongs to the user's answer.
        dialog?.apply { setOnDismissListener(null); dismiss() }
        // Removing the watcher before dropping the reference stops the EditText from keeping this
        // activity's watcher alive.
        etInitials.editText.removeTextChangedListener(initialsListener)
        initialsListener = null
    }

    override fun onPause() {
        super.onPause()
        presenter?.unbindView()
    }

    override fun onResume() {
        super.onResume()
        presenter?.bindView(this)
    }

    /**
     * Always reports RESULT_OK. The boolean extra alone tells the caller whether its template list
     * changed.
     */
    override fun returnResult(shouldReload: Boolean) {
        val i = Intent()
        i.putExtra(SHOULD_RELOAD_TEMPLATES, shouldReload)
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    /**
     * A null template clears all three fields. The document type button is enabled and labelled
     * only when docTypeName is present; otherwise its enabled state is left unchanged.
     */
    override fun setupView(template: Template?) {
        etSurname.editText.setText(template?.surname, TextView.BufferType.EDITABLE)
        etInitials.editText.setText(template?.firstName, TextView.BufferType.EDITABLE)
        etDocumentNumber.editText.setText(template?.docNumber, TextView.BufferType.EDITABLE)
        btnDocumentType.apply {
            template?.docTypeName?.let {
                isEnabled = true
                text = it
            }
            setOnClickListener {
                onBtnDocumentTypesClicked?.invoke(it)
            }
        }
        // If docType is null or empty, the default label replaces any docTypeName set just above.
        if (template?.docType.isNullOrEmpty()) btnDocumentType.apply {
            text = getString(R.string.btn_document_type)
        }
        btnSaveAsTemplate.setOnClickListener {
            onBtnSaveAsTemplateClicked?.invoke()
        }
        btnClearFields.setOnClickListener {
            onBtnClearFieldsClicked?.invoke()
        }
        btnSave.setOnClickListener {
            onBtnSaveClicked?.invoke()
        }
        btnDelete.setOnClickListener {
            onBtnDeleteClicked?.invoke()
        }
        setupButtonsVisibility(template)
        // The title is set only when both surname and first name are non-empty; otherwise tvTitle
        // keeps its current text.
        if (!(template?.surname.isNullOrEmpty() || template?.firstName.isNullOrEmpty()))
            setTitle(getString(R.string.format_template_name, template?.surname, template?.firstName))
        // A new watcher is created each time setupView runs, and only the last one is kept in the
        // field.
        initialsListener = InitialsTextWatcher(etInitials.editText)
        etInitials.editText.addTextChangedListener(initialsListener)
    }

    /**
     * A null messageId falls back to the delete-confirmation text. noAction may be null, and then
     * No just closes the dialog.
     */
    override fun showConfirmationDialog(
        @StringRes messageId: Int?,
        okAction: () -> Unit,
        noAction: (() -> Unit)?
    ) {
        val actionName = getString(messageId ?: R.string.dialog_message_delete_confirmation)
        val alertDialog = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
            .setMessage(actionName)
            .setPositiveButton(R.string.dialog_btn_yes) { _, _ ->
                okAction.invoke()
            }
            .setNegativeButton(R.string.dialog_btn_no) { _, _ ->
                noAction?.invoke()
            }
            .create()
        // The buttons exist only once the dialog is shown, so the colour is applied in the show
        // listener.
        alertDialog.setOnShowListener {
            val btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        }
        this.dialog = alertDialog
        alertDialog.show()
    }

    override fun showDialog(
            @StringRes dialogMessage: Int,
            @StringRes title: Int?,
            okAction: () -> Unit
    ) {
        // A null title falls back to the congratulations title, while -1 means no title at all.
        val dialogTitle = title ?: R.string.dialog_title_congrats
        AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .apply {
                    if (dialogTitle != -1) setTitle(dialogTitle)
                }
                .setMessage(dialogMessage)
                // OK closes the dialog, and the dismissal runs okAction once.
                .setPositiveButton(R.string.dialog_btn_ok, null)
                .setOnDismissListener { okAction.invoke() }
                .create()
                .apply {
                    // The button is looked up after showing, because the dialog creates its
                    // buttons only then.
                    setOnShowListener {
                        val btn = getButton(AlertDialog.BUTTON_POSITIVE)
                        btn.setTextColor(ContextCompat.getColor(this@EditTemplateActivity, R.color.colorAccent))
                    }
                    show()
                    // Back or touching outside also dismisses the dialog and runs okAction.
                    // onDestroy removes the listener first, so destroying the screen does not run
                    // it.
                    dialog = this
                }
    }

    override fun showDocTypesMenu(docTypeNames: List<String>, anchor: View) {
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.anchorView = anchor
        val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, docTypeNames)
        listPopupWindow.setAdapter(arrayAdapter)
        listPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        listPopupWindow.isModal = true
        // Only the clicked position is passed on. The popup and anchor are handed over so the
        // handler can dismiss the popup or update the anchor.
        listPopupWindow.setOnItemClickListener { adapterView, view, i, l ->
            onDocumentTypeClicked?.invoke(listPopupWindow, anchor, i)
        }
        listPopupWindow.show()
    }

    override fun showErrorDialog(errorMessage: String?, action: () -> Unit) {
        // A null or empty message is replaced by the generic connection-error text.
        val message = if (errorMessage.isNullOrEmpty()) getString(R.string.dialog_message_connection)
        else errorMessage
        val alertDialog = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(R.string.dialog_title_connection)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_btn_ok, null)
                .setOnDismissListener { action.invoke() }
                .create()
        // The show listener colours the button after it exists.
        alertDialog.setOnShowListener {
            val btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        }
        this.dialog = alertDialog
        // The button's layout params exist only after show(). The cast assumes the button sits in
        // a LinearLayout, and it fails if the params are null.
        this.dialog?.show()
        (this.dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.layoutParams as LinearLayout.LayoutParams)
                .apply {
                    gravity = Gravity.CENTER
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    // The params are assigned back to the button, which makes the changed width
                    // and gravity take effect.
                    this@EditTemplateActivity.dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
                            ?.layoutParams = this
                }
    }

    override fun clearDocumentField() {
        etDocumentNumber.editText.setText(null)
    }

    override fun getAuthHeader(): String? = authHeader()

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun obtainContext(): EditTemplateActivity = this

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun setBtnDocumentEnabled(isEnabled: Boolean) {
        btnDocumentType.isEnabled = isEnabled
    }

    override fun setBtnDocumentTypesTitle(text: String?) {
        btnDocumentType.text = text
    }

    override fun setBtnSaveAsTemplateEnabled(isEnabled: Boolean) {
        btnSaveAsTemplate.isEnabled = isEnabled
    }

    /**
     * A null title shows the new-template label instead of an empty title.
     */
    override fun setTitle(title: String?) {
        tvTitle.text = title ?: getString(R.string.btn_new_template)
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    companion object {
        /**
         * The required template list extra, which getEditTemplatePresenter unwraps with !!.
         */
        const val EDIT_TEMPLATES_KEY = "editTemplatesKey"
        /**
         * The optional extra holding the template to edit; when absent, the screen works on a new
         * template.
         */
        const val EDIT_TEMPLATE_KEY = "editTemplateKey"
        /**
         * The result extra read by the caller to decide whether to reload its templates.
         */
        const val SHOULD_RELOAD_TEMPLATES = "shouldReloadTemplates"
    }

}
