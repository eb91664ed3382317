/*
 * Gathers static helpers that screens call from Java and Kotlin: a lazy wrapper, two ways to log a
 * Firebase Analytics event, Koin lookup of the global container and of view models, and link
 * styling for a TextView. Both logging overloads end in FirebaseAnalytics.logEvent; the
 * four-argument one goes through logEventWithParam, which packs its single key and value into a
 * new Bundle.
 */
package app.base.core.util.helper

import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.welvorix.amazfitbipwatchface.R
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.Koin
import org.koin.core.context.GlobalContext

/**
 * View, analytics and Koin helpers that the screens and dialogs share.
 */
object ViewHelper {
    @JvmStatic
    fun <T> lazy(initializer: () -> T): Lazy<T> = kotlin.lazy(initializer)

    @JvmStatic
    fun logEvent(analytics: FirebaseAnalytics, event: String) = analytics.logEvent(event, null)

    @JvmStatic
    fun logEvent(analytics: FirebaseAnalytics, event: String, key: String, value: String?) =
        analytics.logEventWithParam(event, key, value)

    fun FirebaseAnalytics.logEventWithParam(event: String, key: String, value: String?) =
        logEvent(event, Bundle().apply { putString(key, value) })

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getKoin(owner: LifecycleOwner): Koin = GlobalContext.get()

    @JvmStatic
    fun <T : ViewModel> getViewModel(koin: Koin, parameter: ViewModelParameter<T>): T =
        koin.getViewModel(parameter.qualifier, { ViewModelOwner(parameter.viewModelStore) }, parameter.clazz, parameter.parameters)

    fun underline(textView: TextView) {
        // Or-ing the flag keeps any paint flags the view already has.
        textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    fun applyLinkStyle(textView: TextView) {
        underline(textView)
        // The colour is resolved against the view's own context, so it follows that screen's
        // theme.
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.link))
    }
}
