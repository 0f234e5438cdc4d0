/*
 * Restores app data from a JSON backup string: it checks that the file looks like one of this
 * app's backups, then rebuilds the counter and supplication tables and merges the backed-up
 * settings into the current ones. The three sections run in order (counters, supplications,
 * settings), and each is applied as soon as it is parsed. A failure in a later section is returned
 * as a failure but does not undo sections already written. Supplication audio sent as base64 is
 * written to internal storage before its row is built, so each row points at the restored file.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.model.BackgroundOption
import com.example.data.model.ButtonSize
import com.example.data.model.DhikrEntity
import com.example.data.model.HapticIntensity
import com.example.data.model.SupplicationEntity
import com.example.data.model.ThemeMode
import com.example.util.AudioFileUtils
import org.json.JSONObject

/**
 * Any exception in parsing, storage or preferences becomes Result.failure instead of propagating,
 * so callers only need to inspect the returned Result.
 */
internal suspend fun TasbeehRepository.importBackupJsonBody(jsonString: String, context: Context): Result<Unit> {
    return try {
        // Malformed JSON throws here and ends up in the catch block before any data is touched.
        val rootObj = JSONObject(jsonString)
        
        val appName = rootObj.optString("app", "")
        // The file is rejected only when all of these hold: the app name is present, it contains
        // neither marker, and no known data array exists. For example, app "OtherApp" with a
        // "counters" array still passes, and a file with no "app" field always passes.
        if (appName.isNotEmpty() && !appName.contains("hasanat", ignoreCase = true) &&
            !appName.contains("tasbeeh", ignoreCase = true) &&
            !rootObj.has("supplications") && !rootObj.has("counters") && !rootObj.has("dhikrItems")
        ) {
            return Result.failure(IllegalArgumentException("الملف غير متوافق مع تطبيق حسنات"))
        }

        // 1. Restore Counters (Dhikr)
        val countersArray = rootObj.optJSONArray("counters") ?: rootObj.optJSONArray("dhikrItems")
        // The counters come from "counters" or, if that is absent, from "dhikrItems", so both key
        // names are accepted.
        if (countersArray != null) {
            val dhikrList = mutableListOf<DhikrEntity>()
            for (i in 0 until countersArray.length()) {
                val obj = countersArray.getJSONObject(i)
                // "text" wins; "arabicText" is only used when "text" is missing or empty. Entries
                // with blank text are skipped entirely.
                val text = obj.optString("text").ifEmpty { obj.optString("arabicText", "") }
                if (text.isBlank()) continue
                
                // The id falls back from "rawId" to "id" to the 1-based position. Skipped entries
                // still use up their index, so the third element with no ids gets id 3 even if the
                // second was skipped.
                val id = obj.optLong("rawId", obj.optLong("id", (i + 1).toLong()))
                val transliteration = obj.optString("englishTransliteration", "")
                val translation = obj.optString("englishTranslation", "")
                val currentCount = obj.optInt("currentCount", 0)
                // Missing goals default to 33, and missing order indexes default to the element's
                // position.
                val targetGoal = obj.optInt("targetGoal", 33)
                val totalCount = obj.optLong("totalCount", 0L)
                val orderIndex = obj.optInt("orderIndex", i)
                val isCustom = obj.optBoolean("isCustom", false)
                val category = obj.optString("category", "general")

                dhikrList.add(
                    DhikrEntity(
                        id = id,
                        arabicText = text,
                        englishTransliteration = transliteration,
                        englishTranslation = translation,
                        currentCount = currentCount,
                        targetGoal = targetGoal,
                        totalCount = totalCount,
                        orderIndex = orderIndex,
                        isCustom = isCustom,
                        category = category
                    )
                )
            }
            // Existing counters are replaced only if at least one valid entry was read, so an
            // empty or all-blank array leaves the current counters as they are. The delete runs
            // before the insert so old rows do not remain next to the restored ones.
            if (dhikrList.isNotEmpty()) {
                dao.deleteAllDhikr()
                dao.insertAllDhikr(dhikrList)
            }
        }

        // 2. Restore Supplications
        if (rootObj.has("supplications")) {
            // If "supplications" exists but is not an array, this throws, and the method returns a
            // failure after counters may already have been replaced.
            val suppsArray = rootObj.getJSONArray("supplications")
            val suppsList = mutableListOf<SupplicationEntity>()
            for (i in 0 until suppsArray.length()) {
                val obj = suppsArray.getJSONObject(i)
                val text = obj.optString("text").ifEmpty { obj.optString("arabicText", "") }
                if (text.isBlank()) continue

                val id = obj.optLong("rawId", obj.optLong("id", (i + 1).toLong()))
                val category = obj.optString("category", "general")
                val customTitle = obj.optString("customTitle", "")
                // An empty file name is stored as null so the fallback name below can apply.
                val audioFileName = obj.optString("audioFileName", "").ifEmpty { null }
                val audioBase64 = obj.optString("audioBase64", "")

                // Decode audio back to disk if included
                var localAudioPath: String? = null
                var restoredFileName = audioFileName
                // Audio is restored only when base64 data is present. If saving returns null,
                // audioPath stays null while the file name from the backup is still kept.
                if (audioBase64.isNotBlank()) {
                    val savedPath = AudioFileUtils.saveBase64ToInternalStorage(
                        context = context,
                        base64Data = audioBase64,
                        id = "dua_$id",
                        originalFileName = audioFileName
                    )
                    if (savedPath != null) {
                        localAudioPath = savedPath
                        // Without an original name, a name is derived from the id. For example, id
                        // 7 is saved under "dua_7" and named "audio_dua_7.mp3".
                        if (restoredFileName == null) {
                            restoredFileName = "audio_dua_$id.mp3"
                        }
                    }
                }

                val translation = obj.optString("englishTranslation", "")
                val orderIndex = obj.optInt("orderIndex", i)
                val isFavorite = obj.optBoolean("isFavorite", false)
                val isCustom = obj.optBoolean("isCustom", false)

                suppsList.add(
                    SupplicationEntity(
                        id = id,
                        arabicText = text,
                        englishTranslation = translation,
                        category = category,
                        customTitle = customTitle,
                        orderIndex = orderIndex,
                        isFavorite = isFavorite,
                        isCustom = isCustom,
                        audioPath = localAudioPath,
                        audioFileName = restoredFileName
                    )
                )
            }
            // As with counters, an empty result keeps the existing supplications.
            if (suppsList.isNotEmpty()) {
                dao.deleteAllSupplications()
                dao.insertAllSupplications(suppsList)
            }
        }

        // 3. Restore Settings
        if (rootObj.has("settings")) {
            val settingsObj = rootObj.getJSONObject("settings")
            // The current settings serve as the base. Any key missing from the backup keeps its
            // local value, and fields not listed in the copy below are never changed by the
            // import.
            val currentSettings = preferencesManager.loadSettings()

            val themeModeKey = settingsObj.optString("themeMode")
            // Enum settings are matched by their key. A missing or unrecognised key falls back to
            // the current value instead of failing.
            val themeMode = ThemeMode.values().find { it.key == themeModeKey } ?: currentSettings.themeMode

            val backgroundOptionKey = settingsObj.optString("backgroundOption")
            val backgroundOption = BackgroundOption.values().find { it.key == backgroundOptionKey } ?: currentSettings.backgroundOption

            val buttonSizeKey = settingsObj.optString("buttonSize")
            val buttonSize = ButtonSize.values().find { it.key == buttonSizeKey } ?: currentSettings.buttonSize

            // بقية المنزلقات والاهتزاز والنطق والإيماءات من ملف النسخة.
            val dhikrFontSizeScale = settingsObj.optDouble("dhikrFontSizeScale", currentSettings.dhikrFontSizeScale.toDouble()).toFloat()
            // Numeric scales are read as doubles and narrowed back to Float. The current value,
            // widened to double, is the default.
            val counterNumberScale = settingsObj.optDouble("counterNumberScale", currentSettings.counterNumberScale.toDouble()).toFloat()
            val supplicationFontSizeScale = settingsObj.optDouble("supplicationFontSizeScale", currentSettings.supplicationFontSizeScale.toDouble()).toFloat()
            val hapticIntensityKey = settingsObj.optString("hapticIntensity")
            val hapticIntensity = HapticIntensity.values().find { it.key == hapticIntensityKey } ?: currentSettings.hapticIntensity
            val soundFeedback = settingsObj.optBoolean("soundFeedback", currentSettings.soundFeedback)
            val holdToReset = settingsObj.optBoolean("holdToReset", currentSettings.holdToReset)

            val language = settingsObj.optString("language", currentSettings.language)
            val voiceCounterEnabled = settingsObj.optBoolean("voiceCounterEnabled", currentSettings.voiceCounterEnabled)
            val steeringWheelButtonsEnabled = settingsObj.optBoolean("steeringWheelButtonsEnabled", currentSettings.steeringWheelButtonsEnabled)

            // سجلات المنجزات لا تُستورد من الملف — تظل كما هي في المخزن المحلي (يفوز ما هو محمي محليًا).
            val localRingStyle = preferencesManager.achievementsVault.selectedRingStyle

            // The ring style is taken from the local achievements vault rather than from the file,
            // so a backup cannot change it.
            val restoredConfig = currentSettings.copy(
                themeMode = themeMode,
                backgroundOption = backgroundOption,
                swapPaneLayout = settingsObj.optBoolean("swapPaneLayout", currentSettings.swapPaneLayout),
                buttonSize = buttonSize,
                dhikrFontSizeScale = dhikrFontSizeScale,
                counterNumberScale = counterNumberScale,
                supplicationFontSizeScale = supplicationFontSizeScale,
                hapticIntensity = hapticIntensity,
                soundFeedback = soundFeedback,
                holdToReset = holdToReset,
                language = language,
                voiceCounterEnabled = voiceCounterEnabled,
                steeringWheelButtonsEnabled = steeringWheelButtonsEnabled,
                counterRingStyle = localRingStyle,
                screensaverEnabled = settingsObj.optBoolean("screensaverEnabled", currentSettings.screensaverEnabled),
                screensaverTimeoutSeconds = settingsObj.optInt("screensaverTimeoutSeconds", currentSettings.screensaverTimeoutSeconds),
                screensaverClockColor = settingsObj.optString("screensaverClockColor", currentSettings.screensaverClockColor),
                screensaverTextColor = settingsObj.optString("screensaverTextColor", currentSettings.screensaverTextColor),
                screensaverClockSizeScale = settingsObj.optDouble("screensaverClockSizeScale", currentSettings.screensaverClockSizeScale.toDouble()).toFloat(),
                screensaverTextSizeScale = settingsObj.optDouble("screensaverTextSizeScale", currentSettings.screensaverTextSizeScale.toDouble()).toFloat()
            )
            // The settings are saved only when the backup has a "settings" object. Otherwise the
            // preferences are not written at all.
            preferencesManager.saveSettings(restoredConfig)
        }

        Result.success(Unit)
    } catch (e: Exception) {
        // Exceptions from getJSONArray or getJSONObject on wrongly typed elements also end here.
        Result.failure(e)
    }
}
