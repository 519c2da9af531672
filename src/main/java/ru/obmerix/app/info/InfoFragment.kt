/*
 * Shows the info screen, where four buttons each open a locale-specific HTML page in a
 * WebViewFragment. setupView makes this fragment the click listener for all four buttons. onClick
 * picks the page by button id and builds the address with the current locale through
 * ServerAddress.of. It then replaces the container with a WebViewFragment titled with the button's
 * text, adding the transaction to the back stack so that Back returns to this screen.
 */
package ru.obmerix.app.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import ru.obmerix.app.R
import ru.obmerix.app.utils.getLocale
import ru.obmerix.app.utils.setTitle
import ru.obmerix.app.common.api.ServerAddress

class InfoFragment: Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.nav_info)

        setupView()
    }

    private fun setupView() {

        // requireView throws without a view, so this must run from onViewCreated or later.
        for (btn in arrayOf<Button>(
                requireView().findViewById(R.id.btnTravelRules),
                requireView().findViewById(R.id.btnAboutCompany),
                requireView().findViewById(R.id.btnContacts),
                requireView().findViewById(R.id.btnFaq)))

            btn.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        val locale = getLocale()

        // Any id other than the three listed, including the contacts button, opens the contacts
        // page. If getLocale returns "en", the FAQ button yields ".../faq_en.html" before
        // ServerAddress.of is applied.
        val url = when (view?.id) {
            R.id.btnTravelRules -> ServerAddress.of("https://api.coachline.example/mobi-app/rules_$locale.html")
            R.id.btnAboutCompany -> ServerAddress.of("https://api.coachline.example/mobi-app/company_${locale}.html")
            R.id.btnFaq -> ServerAddress.of("https://api.coachline.example/mobi-app/faq_${locale}.html")
            else -> ServerAddress.of("https://api.coachline.example/mobi-app/contacts_${locale}.html")
        }

        (view as Button).apply {

                // When the fragment is detached, fragmentManager is null and the click does
                // nothing.
                fragmentManager?.run {
                    beginTransaction()
                            .replace(R.id.container, WebViewFragment.newInstance(url, text.toString()))
                            .addToBackStack(null)
                            .commit()
                }
        }
    }

}
