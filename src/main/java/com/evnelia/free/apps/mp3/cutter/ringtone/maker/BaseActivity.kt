package com.evnelia.free.apps.mp3.cutter.ringtone.maker

import androidx.appcompat.app.AppCompatActivity

/**
 * Common parent of the app's list and editor screens.
 */
open class BaseActivity : AppCompatActivity()
