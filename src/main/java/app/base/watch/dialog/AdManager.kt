package app.base.watch.dialog

import android.app.Activity
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import helper.pref.Prefs

/**
 * Holds the loaded interstitial ad and shows it before a free download.
 */
class AdManager {
    interface AdCloseListener {
        fun onAdClosed()
    }

    var interstitialAd: InterstitialAd? = null
    var analytics: FirebaseAnalytics? = null

    /** Shows the loaded ad, and calls [listener] when it closes, or at once when none is loaded. */
    fun showInterstitialAds(activity: Activity, listener: AdCloseListener) {
        val ad = interstitialAd ?: return listener.onAdClosed()
        interstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Prefs.getInstance().preferences.edit().putLong("LAST_SHOW_FULL__SCREEN_ADS", System.currentTimeMillis()).apply()
                listener.onAdClosed()
            }
        }
        analytics?.logEvent("show_interstitial_ad", null)
        ad.show(activity)
    }

    companion object {
        @JvmStatic
        var instance: AdManager? = null
    }
}

/** Keeps the interstitial that has loaded on the AdManager. */
class InterstitialLoadCallback(private val adManager: AdManager) : InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        adManager.interstitialAd = ad
    }
}
