/*
 * Shared helpers for the Robolectric UI tests. resetDatabase runs before an activity starts and
 * wipes cached singletons by reflection. awaitLoaded then polls the view model until seeding is
 * done. viewModelForTest fetches the activity-scoped view model that those checks and the tests
 * read.
 */
package com.example

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import com.example.data.local.TasbeehDatabase

/**
 * The database, the AndroidViewModelFactory and FileProvider's roots are process-wide singletons;
 * Robolectric gives each test a fresh app folder, so what the previous test cached (its database,
 * its Application, its cache folder) is dropped before the activity starts.
 */
fun resetDatabase() {
    // The old database is closed before its private static field is nulled, so its open connection
    // is released rather than simply dropped.
    TasbeehDatabase::class.java.getDeclaredField("INSTANCE").apply {
        isAccessible = true
        (get(null) as TasbeehDatabase?)?.close()
        set(null, null)
    }
    androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply {
        isAccessible = true
        set(null, null)
    }
    androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply {
        isAccessible = true
        (get(null) as HashMap<*, *>).clear()
    }
}

/** Waits (driving the main looper) until the view model has seeded and loaded the data. */
fun AndroidComposeTestRule<*, MainActivity>.awaitLoaded() {
    // Gives up after 10,000 ms, and any one of the three checks failing keeps it polling.
    waitUntil(10_000) {
        val state = activity.viewModelForTest().uiState.value
        state.dhikrList.isNotEmpty() && state.supplications.isNotEmpty() && state.activeDhikr != null
    }
}

/**
 * Going through the activity's ViewModelStore returns the one instance held for that activity, not
 * a fresh view model per call.
 */
fun MainActivity.viewModelForTest(): com.example.ui.viewmodel.TasbeehViewModel =
    androidx.lifecycle.ViewModelProvider(this)[com.example.ui.viewmodel.TasbeehViewModel::class.java]
