// Stand-in for the app store's billing service, which can't be had here: no store, no payment, so
// every purchase answers unpaid. Only a test's own call to answerPaidForTest(true) makes it answer paid.
package billing

import android.app.Activity

object ProBilling {
    private var paid = false

    fun answerPaidForTest(answer: Boolean) {
        paid = answer
    }

    fun purchasePro(activity: Activity, onResult: (Boolean) -> Unit) = onResult(paid)
}
