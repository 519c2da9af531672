/*
 * Shows the user's saved passenger templates in a list and opens an editing screen for an existing
 * or new one. After the view is created, it builds a passenger service, wires the adapter and the
 * new-template button, and then fetches templates with the activity's auth header. A fetch error
 * either shows a dialog whose dismissal retries with the same header, or, for an expired token,
 * runs a silent re-authentication and retries with the new token. When the editing screen returns
 * OK with the reload flag set, the list is fetched again.
 */
package ru.obmerix.app.template.view

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.android.synthetic.main.fragment_templates.*

import ru.obmerix.app.R
import ru.obmerix.app.auth.CometaError
import ru.obmerix.app.auth.ErrorHandlerHelper
import ru.obmerix.app.common.CometaErrorB
import ru.obmerix.app.common.api.RetrofitException
import ru.obmerix.app.common.base.BaseFragment
import ru.obmerix.app.common.api.RetrofitManager
import ru.obmerix.app.template.adapter.TemplateAdapter
import ru.obmerix.app.ticket.passenger.model.PersonalDataTemplates
import ru.obmerix.app.ticket.passenger.model.Template
import ru.obmerix.app.ticket.passenger.service.PassengerApiInterface
import ru.obmerix.app.ticket.passenger.service.PassengerService
import ru.obmerix.app.ticket.passenger.service.PassengerServiceInterface
import ru.obmerix.app.utils.authHeader
import ru.obmerix.app.utils.hideProgressInActivity
import ru.obmerix.app.utils.showErrorDialog
import ru.obmerix.app.utils.showProgressInActivity
import ru.obmerix.app.view.decoration.VerticalSpaceItemDecoration
import io.reactivex.disposables.CompositeDisposable

/**
 * Builds the Retrofit API for PassengerApiInterface from this context and wraps it in a
 * PassengerService that receives the caller's CompositeDisposable.
 */
fun Context.getPassengerService(
    compositeDisposable: CompositeDisposable,
): PassengerService {
    val api = RetrofitManager
        .createService(this, PassengerApiInterface::class.java)

    return PassengerService(api, compositeDisposable)
}

class TemplatesFragment : BaseFragment() {
    override val _tag = TemplatesFragment::class.java.simpleName
    /**
     * Null until onViewCreated; getTemplates uses a safe call, so a request made before then is
     * skipped.
     */
    private var service: PassengerServiceInterface? = null
    private val templates = arrayListOf<Template>()
    private lateinit var templateAdapter: TemplateAdapter
    /**
     * Tags the editing screen's launch so onActivityResult reacts only to its result.
     */
    private val editTemplateRequestCode = 302

    private fun openTemplate(template: Template? = null) {
        val intent = Intent(activity, EditTemplateActivity::class.java)

        // A null template, which the new-template button passes by default, opens an empty editor;
        // the full current list is passed along in both cases.
        intent.putExtra(EditTemplateActivity.EDIT_TEMPLATE_KEY, template)
        intent.putExtra(EditTemplateActivity.EDIT_TEMPLATES_KEY, templates)

        startActivityForResult(intent, editTemplateRequestCode)
    }

    private fun setupAdapter() {
        templateAdapter = TemplateAdapter(templates) { template ->
            openTemplate(template)
        }

        with(templatesRecycler) {
            adapter = templateAdapter
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(VerticalSpaceItemDecoration(resources, 1, bottomSpace = 0))
        }
    }

    private fun setupView() {
        setupAdapter()

        btnNewTemplate.setOnClickListener { openTemplate() }
    }

    private fun fetchTemplates(authHeader: String) {
        showProgress()

        getTemplates(authHeader) { templates ->
            hideProgress()
            // The val list is cleared and refilled in place, and then the adapter is told to
            // redraw everything.
            this.templates.clear()
            this.templates.addAll(templates.templates)
            templateAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int, data:
        Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reload only when the request code matches, the result is OK and the
        // SHOULD_RELOAD_TEMPLATES extra is true; a missing extra counts as false.
        if (requestCode == editTemplateRequestCode && resultCode == RESULT_OK) {
            if (data?.getBooleanExtra(EditTemplateActivity.SHOULD_RELOAD_TEMPLATES, false) == true) {
                activity?.authHeader()?.let { authHeader ->
                    fetchTemplates(authHeader)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_templates,
                container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before fetchTemplates so that the service exists; activity!! throws if the
        // fragment is not attached.
        service = activity!!.getPassengerService(compositeDisposable)

        setupView()

        // No fetch happens when authHeader() yields null.
        activity?.authHeader()?.let { authHeader ->
            fetchTemplates(authHeader)
        }
    }

    fun getTemplates(authHeader: String, result: (PersonalDataTemplates) -> Unit) {
        service
            ?.listPersonalDataTemplates(
                authHeader,
                result,
            ) { error ->
                activity?.let { activity ->
                    ErrorHandlerHelper.instance.run {
                        // Progress is hidden on every error path, before either the dialog or the
                        // silent auth.
                        hideProgress()
                        val retrofitError = error as RetrofitException
                        val errorBody: CometaError? =
                            retrofitError.getErrorBodyAs(CometaErrorB::class.java)
                        // HTTP 403 or error code 10: the token has expired, re-authenticate silently
                        var errTokenExp =
                            retrofitError.response?.code() == 403 ||
                            errorBody?.errorCode == 10

                        if (!errTokenExp) {
                            this@TemplatesFragment.showErrorDialog(
                                errorBody?.message
                            ) {
                                // Retries with the original header and the same result callback,
                                // so a later success still reaches the caller.
                                getTemplates(authHeader, result)
                            }
                            error.printStackTrace()
                            // Leaves the error lambda so that silent auth is not started for
                            // errors other than token expiry.
                            return@listPersonalDataTemplates
                        }

                        // The token obtained from silent auth replaces the old header for the
                        // retry.
                        startSilentAuth(
                            activity,
                            ErrorHandlerHelper.REQUEST_CODE
                        ) { _, silentToken ->
                            getTemplates(silentToken, result)
                        }
                    }
                }
            }
    }

    override fun hideProgress() {
        hideProgressInActivity()
    }

    override fun showProgress() {
        showProgressInActivity()
    }
}
