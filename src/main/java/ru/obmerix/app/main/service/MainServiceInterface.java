package ru.obmerix.app.main.service;

import o5.a_2;
import o5.f_2;

public interface MainServiceInterface {
    /**
     * Takes the same first two arguments as MainApiInterface.checkVersion, in the same order.
     */
    void checkVersion(String authorization, String version, a_2 onComplete, f_2<? super Throwable> onError);
}
