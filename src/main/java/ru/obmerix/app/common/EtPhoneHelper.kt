/*
 * Drives a phone number field: a MaskedTextChangedListener formats typed digits and stores the
 * extracted value and whether the mask is complete, while the flag icon opens a popup of countries
 * whose mask and flag replace the current ones. setupEtPhone has to run first to attach the
 * listener; fetchPhoneMask then loads the country list for the locale, may switch to the default
 * country and applies any number passed to setNumber. Until the list arrives a number is only
 * stored. setNewCountry rebuilds the listener and empties the field, so applyNumber writes the
 * text after any switch.
 */
package ru.obmerix.app.common

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
import android.view.ViewGroup
import android.widget.ListPopupWindow
import com.redmadrobot.inputmask.MaskedTextChangedListener
import io.reactivex.disposables.CompositeDisposable
import ru.obmerix.app.R
import ru.obmerix.app.ticket.address.getAddressService
import ru.obmerix.app.ticket.address.model.Country
import ru.obmerix.app.ticket.address.model.CountryCodes
import ru.obmerix.app.ticket.address.view.CountryCodesAdapter
import ru.obmerix.app.utils.locale
import ru.obmerix.app.utils.setImage
import ru.obmerix.app.view.CometaEditText
import ru.obmerix.app.common.api.ServerAddress

class EtPhoneHelper(context: Context, cet: CometaEditText, compositeDisposable: CompositeDisposable) {
    /**
     * Written only by the value listener, so it reflects the latest edit under the current mask.
     */
    private var maskFilled = false
    fun isMaskFilled() = maskFilled
    var extractedNumber: String? = null
    private val _tag = EtPhoneHelper::class.java.simpleName
    /**
     * The !! throws NullPointerException at construction when no service is returned.
     */
    private val addressService = context.getAddressService(compositeDisposable)!!
    private var cet: CometaEditText? = cet
    private var phoneListener: MaskedTextChangedListener? = null
    private var textWatcher: TextWatcher? = null

    private var countries = ArrayList<Country>()
    /**
     * Country in use before the list loads; its mask matches the fixed format given in
     * setupEtPhone.
     */
    private var country = Country("Россия", "+7", 10, 10, "ru_1.png", "+7 XXX XXX XX XX", true, true)
    private var number: String? = null

    /**
     * After this, applyNumber and setNewCountry find no field and leave the text alone.
     */
    fun clear() {
        cet?.editText?.removeTextChangedListener(phoneListener)
        textWatcher = null
        cet = null
    }

    fun setNumber(number: String?) {
        this.number = number
        Log.d(_tag, "setNumber, number: ${this.number}")

        // An empty list means loading has not finished; fetchPhoneMask calls applyNumber once it
        // has.
        if (countries.isNotEmpty()) {
            applyNumber()
        }
    }

    private fun applyNumber() {
        Log.d(_tag, "applyNumber, number: ${this.number}")

        number?.let { number ->
            val isCountrySets = isMatch(country, number)
            if (!isCountrySets) {
                // When several countries fit, the first in list order wins.
                val matchedCountry = countries.firstOrNull { country -> isMatch(country, number) }
                if (matchedCountry != null) {
                    this.country = matchedCountry
                    setNewCountry()
                } else {
                    // No country fits, so the number is not shown and the field keeps its text.
                    return
                }
            }

            // Runs after setNewCountry, which empties the field, so the number survives the
            // switch.
            cet?.editText?.setText(SpannableStringBuilder(number))
        }
    }

    fun setupEtPhone(context: Context, cet: CometaEditText, textWatcher: TextWatcher? = null) {
        this.textWatcher = textWatcher
        // Same result as getMask applied to the starting country's mask.
        phoneListener = buildListener(cet, "{+7} [000] [000] [00] [00]")
        cet.editText.addTextChangedListener(phoneListener)
        cet.editText.onFocusChangeListener = phoneListener
        cet.editText.hint = phoneListener?.placeholder()

        cet.ivIcon2.setImage(ServerAddress.of("https://api.parcel-service.example/mobi-app/sms/flags/ru_1.png"))
        cet.ivIcon2.setOnClickListener { showCodesMenu(context, countries) }
    }

    private fun buildListener(text: CometaEditText, mask: String) : MaskedTextChangedListener {
        // Also stores the listener in phoneListener, which setNewCountry reads for the new hint
        // right after calling this.
        phoneListener =  MaskedTextChangedListener(mask, false, text.editText, textWatcher, object : MaskedTextChangedListener.ValueListener {
            override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {
                this@EtPhoneHelper.extractedNumber = extractedValue
                this@EtPhoneHelper.maskFilled = maskFilled
            }
        })
        return phoneListener!!
    }

    private fun fetchPhoneMaskInternal(fileName: String, callback: (CountryCodes) -> Unit) {
        // Without the list a stored number is still shown when it fits the current country.
        addressService.getPhoneMasks(fileName, callback, { it.printStackTrace(); applyNumber() })
    }

    fun fetchPhoneMask() {
        fetchPhoneMaskInternal("countries_${locale}.json") { countryCodes ->
            this@EtPhoneHelper.countries = ArrayList(countryCodes.countries)
            Log.d(_tag, "countries: $countries")
            countryCodes.countries?.firstOrNull { country -> country.isDefault == true }?.let { defaultCountry ->
                val shown = country
                country = defaultCountry
                // A default with another mask or flag than the shown one takes over the field.
                if (defaultCountry.mask != shown.mask || defaultCountry.flag != shown.flag) setNewCountry()
            }
            applyNumber()
        }
    }

    // A number matches a country when it starts with its prefix and has as many digits as the mask has 'X'.
    private fun isMatch(country: Country, number: String): Boolean {
        return if (number.startsWith(country.prefix)) {
            val clearedMask = country.mask.filter { char -> char == 'X' }
            val clearedNumber = number.removePrefix(country.prefix)
            clearedNumber.length == clearedMask.length
        } else false
    }

    // Converts a mask like "+7 XXX XXX XX XX" into the "{+7} [000] [000] [00] [00]" format.
    private fun getMask(mask: String?): String {
        // For "+7 XXX XXX XX XX" the text before the first 'X' is "+7 ", trimmed to "+7".
        val prefix = mask?.substringBefore("X")?.trim() ?: ""
        // Here the rest is "XXX XXX XX XX". With a null mask the prefix is empty and no groups are
        // added.
        val suffix = mask?.substringAfter(prefix)?.trimStart()
        val stringBuilder = StringBuilder()
        stringBuilder.append("{$prefix} ")
        suffix?.let {
            var isRow = false
            it.forEachIndexed { index, c ->
                if (c == 'X') {
                    if (!isRow) {
                        stringBuilder.append('[')
                        isRow = true
                    }
                    stringBuilder.append('0')
                    // A run of 'X' at the very end gets no following separator, so it is closed
                    // here.
                    if (index == it.length - 1) {
                        stringBuilder.append(']')
                    }
                } else {
                    if (isRow) {
                        stringBuilder.append(']')
                        isRow = false
                    }
                    stringBuilder.append(c)
                }
            }
        }
        return stringBuilder.toString()
    }

    private fun showCodesMenu(context: Context, list: List<Country>) {
        val listPopupWindow = ListPopupWindow(context)
        listPopupWindow.anchorView = cet
        listPopupWindow.setAdapter(CountryCodesAdapter(context, R.layout.item_country_codes, R.id.tvCountry, list.toTypedArray()))
        listPopupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        listPopupWindow.isModal = true
        listPopupWindow.setOnItemClickListener { _, _, position, _ -> onCodeClicked(listPopupWindow, position) }
        listPopupWindow.show()
    }

    private fun onCodeClicked(listPopupWindow: ListPopupWindow, position: Int) {
        // Position indexes countries, which is the same list the popup was built from.
        country = countries[position]
        setNewCountry()

        listPopupWindow.dismiss()
    }

    private fun setNewCountry() {
        cet?.let { text ->
            text.editText.run {
                removeTextChangedListener(phoneListener)
                addTextChangedListener(buildListener(text, getMask(country.mask)))
                hint = phoneListener?.placeholder()
                setText(null)
            }
            // The flag file name is appended to the common flags address.
            text.ivIcon2.setImage(ServerAddress.of("https://api.parcel-service.example/mobi-app/sms/flags/") + country.flag)
        }
    }
}
