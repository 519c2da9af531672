/*
 * Hosts the auth fragment in the OnResult section and serves as its result listener and account
 * handler. When the fragment reports a result, the activity returns RESULT_OK to its caller and
 * finishes. Saving wraps the e-mail and token into an Account, and exiting clears the stored
 * account and wipes the default Realm.
 */
package ru.obmerix.app.auth

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import io.realm.Realm
import ru.obmerix.app.R
import ru.obmerix.app.main.AccountHandler
import ru.obmerix.app.main.Section
import ru.obmerix.app.utils.Account
import ru.obmerix.app.utils.exitAccount
import ru.obmerix.app.utils.saveAccount

class SocAuthActivity: AppCompatActivity(), OnResultReadyListener, AccountHandler {
    private val cMenuItemHamburger = 627

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soc_auth)


        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // A recreated activity keeps the auth fragment it restores.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.container, AuthFragment.newInstance(Section.OnResult))
        }.commit()
    }

    override fun onResultReady() {
        Log.d("SocAuthActivity", "onResultReady")
        // The result is set before finish so the calling activity receives RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    override fun saveAccount(email: String?, token: String?) {
        // A null e-mail or token is stored as an empty string.
        Account(email ?: "", token ?: "").apply {
            this@SocAuthActivity.saveAccount(this)
        }
    }


    override fun exitAccount() {
        applicationContext.exitAccount()
        // use closes the Realm instance after the transaction, and deleteAll removes every object
        // in the default Realm, not just account data.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction{it.deleteAll()} }
    }
}
