/*
 * Screen where a passenger enters surname, initials and an identity document for one ticket, then
 * hands the result back to the screen that launched it. A Context extension builds a
 * FillTicketDataPresenter from a Retrofit-backed PassengerService and the launching Intent's
 * extras. The activity attaches itself to that presenter in onResume and detaches in onPause, so
 * presenter calls reach the widgets only while the screen is in the foreground. Click handling
 * goes through nullable lambda properties of the view interface, which setupView attaches to the
 * widgets; until they are assigned, clicks do nothing. Loaded templates live in one local list
 * that both the list adapter and the duplicate check read.
 */
package ru.obmerix.app.ticket.passenger.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.activity_fill_ticket_data.*

import ru.obmerix.app.R
import ru.obmerix.app.common.base.BaseActivity
import ru.obmerix.app.common.base.InitialsTextWatcher
import ru.obmerix.app.ticket.passenger.adapter.DataTemplateAdapter
import ru.obmerix.app.ticket.passenger.model.DocumentType
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.presenter.FillTicketDataPresenter
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.getVisibility
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration
import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.ticket.passenger.service.PassengerApiInterface
import ru.obmerix.app.ticket.passenger.service.PassengerService

/**
 * Reads the launch extras into a new presenter. Ticket count and position default to 0 when
 * absent. The unavailable-templates extra is unwrapped with !!, so callers must always supply it.
 * templateId falls back to -1 when there is no passenger data or it carries no templateId.
 */
fun Context.getFillTicketPresenter(
    compositeDisposable: CompositeDisposable,
    intent: Intent
): FillTicketDataPresenter {
    val api = RetrofitManager.createService(
        this,
        PassengerApiInterface::class.java
    )

    // The service receives the same CompositeDisposable that onCreate passes in, so its
    // subscriptions share that container's lifetime.
    val service = PassengerService(api, compositeDisposable)
    return FillTicketDataPresenter().apply {
        model = service
        ticketCount = intent.getIntExtra(FillTicketDataActivity.TICKET_COUNT_KEY, 0)
        ticketPosition = intent.getIntExtra(FillTicketDataActivity.TICKET_POSITION_KEY, 0)
        personalData = intent.getParcelableExtra(FillTicketDataActivity.DATA_PASSENGER_KEY)
        unavailableTemplates =
            intent.getParcelableArrayListExtra<Template>(FillTicketDataActivity.UNAVAILABLE_TEMPLATES)!!
        templateId = personalData?.templateId ?: -1
    }
}

class FillTicketDataActivity : BaseActivity(), FillTicketDataView {
    /**
     * Keys shared with the caller: the first four and the last name both launch extras and result
     * extras.
     */
    companion object {
        const val DATA_PASSENGER_KEY = "dataTemplate"
        const val TICKET_POSITION_KEY = "ticketPosition"
        const val TICKET_COUNT_KEY = "ticketCount"
        const val SHOULD_APPLY_FOR_ALL_KEY = "shouldApplyForAll"
        const val SHOULD_RELOAD_TEMPLATES = "shouldReloadTemplates"
        const val UNAVAILABLE_TEMPLATES = "template_ids"
    }

    private var presenter: FillTicketDataPresenter? = null
    /**
     * Built on first access, and it keeps the onTemplateClicked value current at that moment, so
     * that lambda must be set before setupView or setupTemplatesRecycler first touches the
     * adapter.
     */
    private val templateAdapter by lazy { DataTemplateAdapter(templates, onTemplateClicked) }
    private val decoration by lazy {
        VerticalSpaceItemDecoration(resources, 1, bottomSpace = 0)
    }
    /**
     * The adapter holds this exact list instance, so its contents are replaced in place rather
     * than reassigning the field.
     */
    private val templates = arrayListOf<Template>()
    override var onTemplateClicked: ((Template) -> Unit)? = null
    override var onBtnSaveClicked: (() -> Unit)? = null
    override var onBtnSaveAsTemplateClicked: (() -> Unit)? = null
    override var onBtnClearFieldsClicked: (() -> Unit)? = null
    override var onBtnDocumentTypesClicked: ((View) -> Unit)? = null
    override var onBtnSaveForAllClicked: (() -> Unit)? = null
    override var onPrefTemplatesClicked: ((Boolean) -> Unit)? = null
    private var initialsListener: InitialsTextWatcher? = null
    override val _tag: String = FillTicketDataActivity::class.java.simpleName
    override var onDocumentTypeClicked: ((ListPopupWindow, View?, Int) -> Unit)? = null
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fill_ticket_data)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Only creates the presenter; binding waits for onResume, which runs after onCreate.
        presenter = getFillTicketPresenter(compositeDisposable, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        etInitials.editText.removeTextChangedListener(initialsListener)
        initialsListener?.clear()
    }

    override fun onPause() {
        super.onPause()
        // Detaching here keeps the presenter from updating views while the activity is paused or
        // being destroyed.
        presenter?.unbindView()
    }

    override fun onResume() {
        super.onResume()
        presenter?.bindView(this)
    }

    override fun clearDocumentField() {
        etDocumentNumber.editText.setText(null)
    }

    /**
     * Packs the ticket position, the filled template and the two flags under the companion keys,
     * marks the result OK and closes the screen so the caller receives them.
     */
    override fun returnResult(
        position: Int,
        template: Template?,
        shouldApplyForAll: Boolean,
        shouldReloadTemplates: Boolean
    ) {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .apply {
                    putExtra(TICKET_POSITION_KEY, position)
                    putExtra(DATA_PASSENGER_KEY, template)
                    putExtra(SHOULD_APPLY_FOR_ALL_KEY, shouldApplyForAll)
                    putExtra(SHOULD_RELOAD_TEMPLATES, shouldReloadTemplates)
                }
        )
        finish()
    }

    /**
     * One watcher per activity, reused across setupView calls so repeated setup never attaches two
     * watchers to the initials field.
     */
    private fun getInitialsListener(): InitialsTextWatcher {
        if (initialsListener == null) {
            initialsListener = InitialsTextWatcher(etInitials.editText)
        }
        return initialsListener!!
    }

    /**
     * docNumber is the raw text when mask is empty, which getInputMask returns for numbers that
     * are already masked. Otherwise it is rebuilt from the first regex match, and becomes null if
     * the mask does not match at all.
     */
    override fun buildPersonalData(selectedDocumentType: DocumentType, mask: String): Template {
        val text = etDocumentNumber.editText.text.toString()
        return Template(
            etInitials.editText.text.toString(),
            null,
            surname = etSurname.editText.text.toString(),
            docType = selectedDocumentType.docTypeId,
            docNumber = if (mask.isNotEmpty()) {
                // With mask (\d{2})(\d{4})(\d{4}) and text 1234567890, the groups are 12, 3456 and
                // 7890, so the result is 12****7890. A mask without groups keeps the whole match,
                // and groups past the third are dropped.
                mask.toRegex().find(text)?.let { result ->
                    val maskBuilder = StringBuilder()

                    if (result.groupValues.size == 1)
                        maskBuilder.append(result.groupValues[0])

                    if (result.groupValues.size > 1)
                        maskBuilder.append(result.groupValues[1])

                    // the third group is hidden behind asterisks
                    if (result.groupValues.size > 2) {
                        // One asterisk per character, so the masked number keeps the original
                        // length.
                        result.groupValues[2]
                            .forEach { _ ->
                                maskBuilder.append("*")
                            }
                    }

                    if (result.groupValues.size > 3)
                        maskBuilder.append(result.groupValues[3])

                    maskBuilder.toString()
                }
            } else text,
            docTypeName = selectedDocumentType.docTypeName
        )
    }

    override fun setBtnDocumentEnabled(isEnabled: Boolean) {
        btnDocumentType.isEnabled = isEnabled
    }

    override fun setBtnSaveAsTemplateEnabled(isEnabled: Boolean) {
        btnSaveAsTemplate.isEnabled = isEnabled
    }

    override fun setBtnDocumentTypesTitle(title: String?) {
        btnDocumentType.text = title
    }

    override val authHeader: String? get() {
        return authHeader()
    }

    override fun setPrefTemplatesChecked(isChecked: Boolean) {
        prefTemplates.isChecked = isChecked
    }

    /**
     * Returns the first input-mask pattern that the whole entered number matches, clearing the
     * field error. It returns null and sets the error when nothing matches, including when the
     * type has no inputMask.
     */
    override fun getInputMask(documentType: DocumentType): String? {

        val documentNumber = etDocumentNumber.editText.text
            .toString()

        // an already masked number is only checked by its length
        if (documentNumber.contains("*")) {
            // Length bounds default to 5 and 10 when the type gives none; for example, 12****7890
            // has length 10 and passes with an empty mask.
            return if (documentNumber.length >= (documentType.minLength
                    ?: 5) && documentNumber.length <= (documentType.maxLength
                    ?: 10)
            ) ""
            else {
                etDocumentNumber.setError(getString(R.string.error_doc_number_doesnt_match))
                null
            }
        }

        // Alternatives are joined with "::" and tried in order, so the earliest matching pattern
        // wins and decides how buildPersonalData hides digits.
        val patterns: List<String>? = documentType.inputMask?.split("::")

        patterns?.forEach { pattern ->
            if (documentNumber.matches(pattern.toRegex())) {
                etDocumentNumber.setError(null)
                return pattern
            }
        }

        etDocumentNumber.setError(getString(R.string.error_doc_number_doesnt_match))
        return null
    }

    /**
     * Checks surname, initials and document number in that order and stops at the first empty one.
     * Only that field shows an error, while the fields before it get their errors cleared. A
     * negative document position means no type has been chosen.
     */
    override fun isFieldsValid(selectedDocPosition: Int): Boolean {
        listOf(
            etSurname,
            etInitials,
            etDocumentNumber
        ).forEach { editText ->
            if (editText.editText.text.isEmpty()) {
                editText.setError(getString(R.string.error_empty_field))
                return false
            } else {
                editText.setError(null)
            }
        }

        if (selectedDocPosition < 0) {
            btnDocumentType.setError(getString(R.string.error_empty_doc_type))
            return false
        } else {
            btnDocumentType.setError(null)
        }

        return true
    }

    /**
     * Matches on first name, surname, document type and number only, so a template differing just
     * in docTypeName still counts as a duplicate. With a null argument, every field is compared
     * against null.
     */
    override fun isDuplicate(newTemplate: Template?): Boolean {
        return templates.find { template: Template ->
            template.firstName == newTemplate?.firstName
                    && template.surname == newTemplate?.surname
                    && template.docType == newTemplate?.docType
                    && template.docNumber == newTemplate?.docNumber
        } != null
    }

    override fun setupView(template: Template?) {
        etSurname.editText.setText(template?.surname, TextView.BufferType.EDITABLE)
        etInitials.editText.setText(template?.firstName, TextView.BufferType.EDITABLE)
        etDocumentNumber.editText.setText(template?.docNumber, TextView.BufferType.EDITABLE)
        // A stored type name also enables the button, which otherwise may stay disabled until the
        // presenter enables it.
        template?.docTypeName?.let {
            btnDocumentType.isEnabled = true
            btnDocumentType.text = it
        }
        btnDocumentType.setOnClickListener { onBtnDocumentTypesClicked?.invoke(it) }
        // Runs after the name assignment, so a template with a name but an empty docType still
        // shows the default title.
        if (template?.docType.isNullOrEmpty()) {
            btnDocumentType.text = getString(R.string.btn_document_type)
        }
        btnSave.setOnClickListener { onBtnSaveClicked?.invoke() }
        btnSaveForAll.setOnClickListener { onBtnSaveForAllClicked?.invoke() }
        btnSaveAsTemplate.setOnClickListener { onBtnSaveAsTemplateClicked?.invoke() }
        btnClearFields.setOnClickListener { onBtnClearFieldsClicked?.invoke() }

        prefTemplates.setOnCheckedChangeListener { _, isChecked ->
            onPrefTemplatesClicked?.invoke(isChecked)
        }

        templateRecycler.apply {
            adapter = templateAdapter
            layoutManager = LinearLayoutManager(this@FillTicketDataActivity)
            // Removing first keeps repeated setupView calls from stacking the same spacing
            // decoration.
            removeItemDecoration(decoration)
            addItemDecoration(decoration)
        }

        initialsListener = getInitialsListener()
        // Same reasoning as the decoration: detach before attaching so the shared watcher is
        // registered once.
        etInitials.editText.removeTextChangedListener(initialsListener)
        etInitials.editText.addTextChangedListener(initialsListener)
    }

    /**
     * The templates toggle is usable only when at least one template exists.
     */
    override fun setupTemplatesRecycler(templates: List<Template>) {
        prefTemplates.isEnabled = templates.isNotEmpty()
        this.templates.apply {
            clear()
            addAll(templates)
        }
        templateAdapter.notifyDataSetChanged()
    }

    /**
     * currentTicket is zero-based; position 0 of 3 is shown as 1 and 3.
     */
    override fun setTitle(currentTicket: Int, ticketCount: Int) {
        tvTicketCount.text = getString(
            R.string.format_ticket_count,
            currentTicket + 1,
            ticketCount
        )
    }

    override fun showRecycler(isVisible: Boolean) {
        templateRecycler.visibility = getVisibility(isVisible)
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * A null or empty message falls back to the generic connection message. errorLambda gets the
     * stored dialog, which is assigned before any button click can happen.
     */
    override fun showErrorDialog(message: String?, errorLambda: (AlertDialog?) -> Unit) {
        val messageString =
            if (message.isNullOrEmpty()) getString(R.string.dialog_message_connection) else message
        dialog = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
            .setTitle(R.string.dialog_title_connection)
            .setMessage(messageString)
            .setPositiveButton(R.string.dialog_btn_ok) { _, _ ->
                errorLambda(dialog)
            }.create()
            .apply {
                setCancelable(true)
                setOnShowListener {
                    getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this@FillTicketDataActivity, R.color.colorAccent))
                }
            }

        // Buttons are only available after show, so the layout changes below must follow it.
        dialog?.show()

        val positiveButton = dialog?.getButton(DialogInterface.BUTTON_POSITIVE)

        // The positive button is stretched to full width and centred inside its LinearLayout
        // parent.
        val layoutParams = positiveButton?.layoutParams as LinearLayout.LayoutParams

        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        positiveButton?.layoutParams = layoutParams
    }

    /**
     * Opens a modal list of type names under the anchor. The handler gets the popup, the anchor
     * and the tapped index into docTypeNames; this method does not dismiss the popup itself.
     */
    override fun showDocTypesMenu(docTypeNames: List<String>, anchor: View) {
        val popup = ListPopupWindow(this)

        popup.apply {
            anchorView = anchor
            setAdapter(
                ArrayAdapter(
                    this@FillTicketDataActivity,
                    android.R.layout.simple_list_item_1,
                    docTypeNames
                )
            )
            width = ListPopupWindow.MATCH_PARENT
            height = ListPopupWindow.WRAP_CONTENT
            isModal = true
            setOnItemClickListener { _, _, position, _ ->
                onDocumentTypeClicked?.invoke(popup, anchor, position)
            }
        }

        popup.show()
    }

    override fun showDialog(
        @StringRes messageResId: Int,
        @StringRes titleResId: Int?,
        okAction: () -> Unit
    ) {
        // A null title means the congratulations title, and -1 means no title at all. okAction
        // runs on OK and also on cancel, so callers treat both the same way.
        val displayTitleId = titleResId ?: R.string.dialog_title_congrats
        AlertDialog.Builder(obtainContext(), R.style.MyAlertDialogStyle)
            .apply {
                // -1 means the dialog has no title
                if (displayTitleId != -1) {
                    setTitle(displayTitleId)
                }
            }
            .setMessage(messageResId)
            .setPositiveButton(R.string.dialog_btn_ok) { _, _ -> okAction() }
            .setOnCancelListener { okAction() }
            .create()
            .apply {
                setOnShowListener {
                    getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(this@FillTicketDataActivity, R.color.colorAccent))
                }
            }
            .show()

    }

    /**
     * Closes without calling setResult, so unless returnResult already ran, the caller receives
     * the default cancelled result.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish();return true
    }

    override fun obtainContext(): FillTicketDataActivity {
        return this
    }
}
