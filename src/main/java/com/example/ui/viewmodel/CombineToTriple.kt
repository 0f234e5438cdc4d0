/*
 * Packs dhikrs, supplications and settings into one Triple, the value type StartupCollector
 * receives.
 */
package com.example.ui.viewmodel

import com.example.data.model.AppSettings
import com.example.data.model.DhikrEntity
import com.example.data.model.SupplicationEntity

internal fun combineToTriple(
    dhikrs: List<DhikrEntity>,
    supps: List<SupplicationEntity>,
    st: AppSettings
) = Triple(dhikrs, supps, st)
