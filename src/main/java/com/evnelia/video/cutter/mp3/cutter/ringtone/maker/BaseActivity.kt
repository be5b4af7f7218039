package com.evnelia.video.cutter.mp3.cutter.ringtone.maker

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.disposables.CompositeDisposable

/**
 * The common base of the app's screens.
 */
open class BaseActivity : AppCompatActivity() {
    // A screen's storage queries. Disposed in onDestroy, so a query still running lets the
    // destroyed screen go.
    protected val disposables = CompositeDisposable()

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }
}
