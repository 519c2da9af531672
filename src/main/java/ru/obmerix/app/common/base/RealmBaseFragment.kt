/*
 * Opens the default Realm in onCreate and closes it in onDestroy, so subclasses can use realm only
 * between those two callbacks.
 */
package ru.obmerix.app.common.base

import android.os.Bundle
import io.realm.Realm

abstract class RealmBaseFragment : BaseFragment() {

	lateinit var realm: Realm

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		log("onCreate")
		realm = Realm.getDefaultInstance()
	}

	override fun onDestroy() {
		super.onDestroy()
		log("onDestroy")
		realm.close()
	}
}
