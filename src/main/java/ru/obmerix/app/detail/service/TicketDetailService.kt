/*
 * Builds ticket URLs and runs the two ticket API calls through RxJava. Each call subscribes on the
 * IO scheduler and delivers its callback on the Android main thread. Each subscription is added to
 * the shared CompositeDisposable, so disposing it cancels calls still in flight.
 */
package ru.obmerix.app.detail.service

import android.net.Uri

import okhttp3.ResponseBody

import ru.obmerix.app.history.model.OrderTicketsResponse
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.obmerix.app.common.api.ServerAddress

class TicketDetailService(
  private val apiService: TicketDetailApiInterface,
  private val compositeDisposable: CompositeDisposable
) : TicketDetailServiceInterface {

  /**
   * Shortcut for buildQRCodeUrl with type fixed to qr.
   */
  override fun buildQRCodePicUrl(orderId: Int, token: String, guId: String): String {
    return buildQRCodeUrl("qr", orderId, token, guId)
  }

  /**
   * Uri.Builder appends ticket to the base path and encodes each query value, so a token with
   * reserved characters stays a single parameter.
   */
  override fun buildQRCodeUrl(type: String, orderId: Int, token: String, guId: String): String {
    val uriBuilder = Uri.parse(ServerAddress.of("https://api.ferry.example/rocket-api-mps/client/service/")).buildUpon()
      .appendPath("ticket")
      .appendQueryParameter("type", type)
      .appendQueryParameter("oid", orderId.toString())
      .appendQueryParameter("token", token)
      .appendQueryParameter("guid", guId)

    return uriBuilder.build().toString()
  }

  override fun getTicketPage(
    type: String,
    orderId: Int,
    token: String,
    guId: String,
    onSuccess: (response: ResponseBody) -> Unit,
    onError: (error: Throwable) -> Unit
  ) {

    val disposable = apiService
      .getTicketPage(type, orderId, token, guId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ onSuccess(it) }, { onError(it) })

    // Without this add, the subscription could outlive the owner of compositeDisposable and still
    // call back into it.
    compositeDisposable.add(disposable)
  }

  override fun orderTickets(
    auth: String,
    orderId: Int,
    onSuccess: (result: OrderTicketsResponse) -> Unit,
    onError: (error: Throwable) -> Unit
  ) {

    val disposable = apiService
      .orderTickets(auth, orderId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ onSuccess(it) }, { onError(it) })

    compositeDisposable.add(disposable)
  }

}
