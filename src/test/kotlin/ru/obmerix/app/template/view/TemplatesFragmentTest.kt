/*
 * Robolectric tests for the passenger templates screen, reached from the account screen after
 * logging in a new account. Adding, editing and deleting all go through EditTemplateActivity
 * started for a result; Robolectric records that start without running the activity, so edit
 * builds it from the recorded intent and finish hands its result back to MainActivity. Each step
 * therefore runs in the order edit, fill, press a button, finish, and only then waits for the list
 * rows to change.
 */
package ru.obmerix.app.template.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowListPopupWindow
import ru.obmerix.app.R
import ru.obmerix.app.account.AccountFragment
import ru.obmerix.app.cet
import ru.obmerix.app.current
import ru.obmerix.app.idle
import ru.obmerix.app.launchApp
import ru.obmerix.app.main.MainActivity
import ru.obmerix.app.message
import ru.obmerix.app.newAccount
import ru.obmerix.app.note
import ru.obmerix.app.pick
import ru.obmerix.app.storeLogin
import ru.obmerix.app.tap
import ru.obmerix.app.textsOf
import ru.obmerix.app.type
import ru.obmerix.app.waitForDialog
import ru.obmerix.app.waitUntil

@RunWith(RobolectricTestRunner::class)
class TemplatesFragmentTest {

    private fun openTemplates(): Pair<MainActivity, View> {
        // A fresh account is logged in, so the list starts empty and the later row checks can
        // compare the whole list.
        storeLogin(newAccount("tpl"), "Passw0rd1")
        val activity = launchApp()
        activity.pick(R.id.navAccount)
        (activity.current() as AccountFragment).requireView().findViewById<View>(R.id.btnMenageTemplates).performClick()
        idle()
        return activity to (activity.current() as TemplatesFragment).requireView()
    }

    /** Taps [view] and opens the EditTemplateActivity it starts; the request is handed back by [finish]. */
    private fun MainActivity.edit(view: View): Pair<Intent, EditTemplateActivity> {
        view.performClick()
        // Takes the intent recorded for the last startActivityForResult; the same intent is needed
        // to route the result back in finish.
        val request = shadowOf(this).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditTemplateActivity::class.java, request.intent).setup().get()
        // a template's own type enables the button at once: wait for the types themselves
        waitUntil("the document types") { editor.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        return request.intent to editor
    }

    private fun MainActivity.finish(request: Intent, editor: EditTemplateActivity) {
        // The editor finishes itself once the server has answered, so this polls instead of
        // checking at once.
        waitUntil("the editor to finish") { editor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        // Delivers the editor's result intent to MainActivity against the original request, as the
        // system would, so the templates fragment refreshes its list.
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).resultIntent)
    }

    private fun EditTemplateActivity.fill(surname: String, initials: String, docType: Int, number: String) {
        window.decorView.cet(R.id.etSurname).type(surname)
        window.decorView.cet(R.id.etInitials).type(initials)
        findViewById<Button>(R.id.btnDocumentType).performClick()
        // docType is a position in the document type popup, not a type code.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(docType)
        window.decorView.cet(R.id.etDocumentNumber).type(number)
    }

    private fun rows(list: View) = textsOf(list.findViewById(R.id.templatesRecycler))

    @Test
    fun aTemplateIsAddedEditedAndDeleted() {
        val (activity, view) = openTemplates()
        val newButton = view.findViewById<View>(R.id.btnNewTemplate)
        val (addRequest, adder) = activity.edit(newButton)
        adder.fill("Петров", "П.П.", 0, "4510123456")
        adder.findViewById<Button>(R.id.btnSaveAsTemplate).performClick()
        activity.finish(addRequest, adder)
        // A row shows surname and initials joined by one space.
        waitUntil("the new row") { rows(view) == listOf("Петров П.П.") }

        // A lambda, so each use finds the first row as bound at that moment, after the list has
        // been rebuilt.
        val row = { view.findViewById<View>(R.id.templatesRecycler).findViewById<View>(R.id.btnTemplate) }
        val (editRequest, editor) = activity.edit(row())
        // A stored 10-digit number comes back masked: the first two and last two digits stay and
        // the six between become asterisks.
        assertEquals("45******56", editor.window.decorView.cet(R.id.etDocumentNumber).editText.text.toString())
        assertEquals("Паспорт РФ", editor.findViewById<Button>(R.id.btnDocumentType).text.toString())
        editor.window.decorView.cet(R.id.etSurname).type("Сидоров")
        editor.findViewById<Button>(R.id.btnSave).performClick()
        // Saving an edit shows a confirmation dialog, and the editor finishes only after it is
        // tapped.
        val changed = waitForDialog()
        assertEquals(editor.getString(R.string.message_template_changed), changed.message)
        changed.tap()
        activity.finish(editRequest, editor)
        waitUntil("the changed row") { rows(view) == listOf("Сидоров П.П.") }

        val (deleteRequest, deleter) = activity.edit(row())
        deleter.findViewById<Button>(R.id.btnDelete).performClick()
        // Deleting asks for confirmation first; button1 is the positive button.
        waitForDialog().tap(android.R.id.button1) // Yes
        activity.finish(deleteRequest, deleter)
        waitUntil("the empty list") { rows(view).isEmpty() }
    }

    @Test
    fun fieldsDocumentNumberMasksAndDuplicatesAreChecked() {
        val (activity, view) = openTemplates()
        val (request, editor) = activity.edit(view.findViewById(R.id.btnNewTemplate))
        val root = editor.window.decorView
        val saveAsTemplate = editor.findViewById<Button>(R.id.btnSaveAsTemplate)
        saveAsTemplate.performClick()
        // An empty form is refused with the surname error, since that field is checked.
        assertEquals(editor.getString(R.string.error_empty_field), root.cet(R.id.etSurname).note)

        editor.fill("Smith", "J.", 0, "45101234") // a passport has 10 digits
        saveAsTemplate.performClick()
        assertEquals(editor.getString(R.string.error_doc_number_doesnt_match), root.cet(R.id.etDocumentNumber).note)
        // The mismatching number keeps the editor open, so no result is sent.
        assertFalse(editor.isFinishing)

        editor.fill("Smith", "J.", 3, "12345678") // a foreign document: the second of its "::" masks
        saveAsTemplate.performClick()
        activity.finish(request, editor)
        waitUntil("the new row") { rows(view) == listOf("Smith J.") }

        // The same person and number a second time raise the duplicate dialog, and the editor
        // stays open with no result.
        val (_, again) = activity.edit(view.findViewById(R.id.btnNewTemplate))
        again.fill("Smith", "J.", 3, "12345678")
        again.findViewById<Button>(R.id.btnSaveAsTemplate).performClick()
        assertEquals(again.getString(R.string.dialog_message_duplicate), waitForDialog().message)
        assertTrue(!again.isFinishing)
    }
}
