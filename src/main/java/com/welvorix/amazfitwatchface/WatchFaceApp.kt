package com.welvorix.amazfitwatchface

import android.app.Application
import app.base.ui.home.HomeViewModel
import com.welvorix.amazfitbipwatchface.R
import helper.pref.Prefs
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Gives Prefs its context and starts Koin with the home screen's view model, which reads the face
 * server's address from the FACE_SERVER_URL setting, else from the face_server_url resource.
 */
class WatchFaceApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Prefs.init(this)
        startKoin {
            androidContext(this@WatchFaceApp)
            modules(module {
                viewModel { HomeViewModel(Prefs.getString("FACE_SERVER_URL", getString(R.string.face_server_url))) }
            })
        }
    }
}
