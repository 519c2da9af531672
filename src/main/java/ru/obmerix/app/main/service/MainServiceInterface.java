/*
 * Callback form of the version check. It uses an RxJava Action for completion and a Consumer for
 * errors.
 */
package ru.obmerix.app.main.service;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public interface MainServiceInterface {
    void checkVersion(String authorization, String version, Action onComplete, Consumer<? super Throwable> onError);
}
