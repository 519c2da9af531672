package ru.obmerix.app.main.service

import m5.a_2

import o5.f_2

class MainService(val apiService: MainApiInterface, val compositeDisposable: a_2) : MainServiceInterface {
    override fun checkVersion(token: String?, version: String, onSuccess: o5.a_2,
                              onError: f_2<in Throwable?>) {
        // The result of f is passed to the compositeDisposable handed in through the constructor.
        compositeDisposable.b(apiService.checkVersion(token, version)
            .h(v5.a_2.b())
            .d(l5.a_2.a())
            .f(onSuccess, onError)
        )
    }
}
