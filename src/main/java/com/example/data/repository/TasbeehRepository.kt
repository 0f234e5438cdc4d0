/*
 * Sits between callers and two stores: a DAO for dhikr counters and supplications, and a
 * preferences manager for settings and running totals. Reads come out as flows built once at
 * construction, while writes are suspend calls that move their work onto Dispatchers.IO. On
 * startup, initializeDefaultDataIfEmpty seeds each table only when it is empty. For a table that
 * already has rows, it appends two supplications if no row contains their text. Backups travel as
 * one JSON string: exportBackupJson writes counters, supplications with Base64 audio, settings and
 * the cumulative total, and importBackupJson reads them back in that order.
 */
package com.example.data.repository

import android.content.Context
import com.example.data.local.PreferencesManager
import com.example.data.local.TasbeehDao
import com.example.data.model.AppSettings
import com.example.data.model.BackgroundOption
import com.example.data.model.ButtonSize
import com.example.data.model.DhikrEntity
import com.example.data.model.HapticIntensity
import com.example.data.model.SupplicationEntity
import com.example.data.model.ThemeMode
import com.example.util.AudioFileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The DAO and preferences manager are internal, so other code in the module can reach them
 * directly. Every suspend method here ends up running on Dispatchers.IO, while the settings,
 * last-active-id and cumulative-counter accessors run on the caller's thread.
 */
class TasbeehRepository(
    internal val dao: TasbeehDao,
    internal val preferencesManager: PreferencesManager
) {
    /**
     * Both flows are taken from the DAO once, when the repository is built, and shared by all
     * collectors; they show the DAO writes made through the methods below whenever the DAO emits.
     */
    val dhikrFlow: Flow<List<DhikrEntity>> = dao.getAllDhikrFlow()
    val supplicationsFlow: Flow<List<SupplicationEntity>> = dao.getAllSupplicationsFlow()

    // Settings
    val settingsFlow: StateFlow<AppSettings> = preferencesManager.settingsFlow

    /**
     * Makes two independent checks, one per table. A repeat call after seeding inserts nothing
     * more, because each insert is guarded either by an emptiness check or by a text match.
     */
    suspend fun initializeDefaultDataIfEmpty(): Unit = withContext(Dispatchers.IO) {
        val currentDhikrs = dao.getAllDhikrList()
        if (currentDhikrs.isEmpty()) {
            // Fixed ids 1 to 6 and orderIndex 0 to 5 keep this list in the order written, with
            // targets of either 100 or 33.
            val defaultDhikrs = listOf(
                DhikrEntity(
                    id = 1L,
                    arabicText = "أستغفر الله",
                    englishTransliteration = "Astaghfirullah",
                    englishTranslation = "I seek forgiveness from Allah",
                    targetGoal = 100,
                    orderIndex = 0
                ),
                DhikrEntity(
                    id = 2L,
                    arabicText = "الحمد لله",
                    englishTransliteration = "Alhamdulillah",
                    englishTranslation = "All praise is due to Allah",
                    targetGoal = 33,
                    orderIndex = 1
                ),
                DhikrEntity(
                    id = 3L,
                    arabicText = "سبحان الله",
                    englishTransliteration = "SubhanAllah",
                    englishTranslation = "Glory be to Allah",
                    targetGoal = 33,
                    orderIndex = 2
                ),
                DhikrEntity(
                    id = 4L,
                    arabicText = "لا حول ولا قوة إلا بالله",
                    englishTransliteration = "La hawla wa la quwwata illa billah",
                    englishTranslation = "There is no power nor strength except with Allah",
                    targetGoal = 100,
                    orderIndex = 3
                ),
                DhikrEntity(
                    id = 5L,
                    arabicText = "الله أكبر",
                    englishTransliteration = "Allahu Akbar",
                    englishTranslation = "Allah is the Greatest",
                    targetGoal = 33,
                    orderIndex = 4
                ),
                DhikrEntity(
                    id = 6L,
                    arabicText = "اللهم صلِّ على محمد",
                    englishTransliteration = "Allahumma salli 'ala Muhammad",
                    englishTranslation = "O Allah, send peace and blessings upon Muhammad",
                    targetGoal = 100,
                    orderIndex = 5
                )
            )
            // Runs only when the dhikr table had no rows at all. Edited or deleted defaults are
            // not restored while any dhikr remains, but if the user deletes every dhikr, the next
            // call seeds these six again.
            dao.insertAllDhikr(defaultDhikrs)
        }

        // Checked separately from dhikrs, so one table can be seeded while the other keeps the
        // user's rows.
        val currentSupplications = dao.getAllSupplicationsList()
        if (currentSupplications.isEmpty()) {
            // Ten entries with ids 1 to 10; entries 9 and 10 carry the same texts that the else
            // branch appends to tables that already had rows.
            val defaultSupplications = listOf(
                SupplicationEntity(
                    id = 1L,
                    arabicText = "اللهم اني اشهدك بأني قد رضيت بكل ما أردته من عطاء وحرمان ومن جبر ومن كسر ومن فرح ومن ألم ومن نجاح ومن فشل, فارضني بفرج وجبر من حيث لا احتسب",
                    englishTranslation = "O Allah, I bear witness to You that I am content with all You have decreed of giving and withholding, mending and breaking, joy and pain, success and failure; grant me relief and restoration from where I least expect.",
                    category = "general",
                    orderIndex = 0,
                    isFavorite = true
                ),
                SupplicationEntity(
                    id = 2L,
                    arabicText = "اللهم يا مسخر الجبال الراسية والقلوب القاسية سخر لنا من حظوظ الدنيا ما لا عينً رأت ولا أذنً سمعت ولا خطر على قلب بشر يا رب اللهم سخر لي جنود الأرض وملائكة السماء وسخر لنا الخير كله في الدنيا والآخرة وسخر لنا كل من تولى أمرنا وسخر لنا عبادك الطيبين من حولنا وأرزقني حظ الدنيا ونعيم الآخرة ويسر لي كل أمرً عسير وقل لما أريد كن ليكون بحولك وقوتك ورحمتك يا قادر على كل شيء",
                    englishTranslation = "O Allah, Subduer of towering mountains and hardened hearts, bestow upon us of the fortunes of this world what no eye has seen, no ear heard, nor crossed the heart of any human...",
                    category = "general",
                    orderIndex = 1,
                    isFavorite = true
                ),
                SupplicationEntity(
                    id = 3L,
                    arabicText = "اللهم يا محول الحال والأحوال يارب غير حالي لأفضل حال عاجلاً برحمتك وأرزقني رزقاً واسعاً مباركاً مدراراً وقل لما في نفسي كن ليكون يارب",
                    englishTranslation = "O Transformer of states and conditions, transform my state to the very best state expeditiously by Your mercy, grant me abundant blessed provision, and say to what is in my soul: Be, and it is.",
                    category = "general",
                    orderIndex = 2,
                    isFavorite = true
                ),
                SupplicationEntity(
                    id = 4L,
                    arabicText = "سُبْحَانَ الَّذِي سَخَّرَ لَنَا هَذَا وَمَا كُنَّا لَهُ مُقْرِنِينَ، وَإِنَّا إِلَى رَبِّنَا لَمُنْقَلِبُونَ. اللَّهُمَّ إِنَّا نَسْأَلُكَ فِي سَفَرِنَا هَذَا الْبِرَّ وَالتَّقْوَى، وَمِنَ الْعَمَلِ مَا تَرْضَى.",
                    englishTranslation = "Glory to Him who has brought this under our control, for we were not capable of it ourselves, and to our Lord we shall surely return. (Travel & Riding Supplication)",
                    category = "travel",
                    orderIndex = 3
                ),
                SupplicationEntity(
                    id = 5L,
                    arabicText = "أَصْبَحْنَا وَأَصْبَحَ الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لاَ إِلَهَ إِلاَّ اللَّهُ وَحْدَهُ لاَ شَرِيكَ لَهُ، لَهُ الْمُلْكُ وَلَهُ الْحَمْدُ وَهُوَ عَلَى كُلِّ شَيْءٍ قَدِيرٌ.",
                    englishTranslation = "We have entered the morning and kingdom belongs to Allah, and all praise is to Allah. (Morning Athkar)",
                    category = "morning",
                    orderIndex = 4
                ),
                SupplicationEntity(
                    id = 6L,
                    arabicText = "أَمْسَيْنَا وَأَمْسَى الْمُلْكُ لِلَّهِ، وَالْحَمْدُ لِلَّهِ، لاَ إِلَهَ إِلاَّ اللَّهُ وَحْدَهُ لاَ شَرِيكَ لَهُ، لَهُ الْمُلْكُ وَلَهُ الْحَمْدُ وَهُوَ عَلَى كُلِّ شَيْءٍ قَدِيرٌ.",
                    englishTranslation = "We have reached the evening and kingdom belongs to Allah, and all praise is to Allah. (Evening Athkar)",
                    category = "evening",
                    orderIndex = 5
                ),
                SupplicationEntity(
                    id = 7L,
                    arabicText = "اللَّهُمَّ أَنْتَ رَبِّي لا إِلَهَ إِلا أَنْتَ، خَلَقْتَنِي وَأَنَا عَبْدُكَ، وَأَنَا عَلَى عَهْدِكَ وَوَعْدِكَ مَا اسْتَطَعْتُ، أَعُوذُ بِكَ مِنْ شَرِّ مَا صَنَعْتُ، أَبُوءُ لَكَ بِنِعْمَتِكَ عَلَيَّ، وَأَبُوءُ بِذَنْبِي فَاغْفِرْ لِي فَإِنَّهُ لا يَغْفِرُ الذُّنُوبَ إِلا أَنْتَ.",
                    englishTranslation = "Sayyid al-Istighfar (The Master Supplication for Forgiveness)",
                    category = "general",
                    orderIndex = 6
                ),
                SupplicationEntity(
                    id = 8L,
                    arabicText = "حَسْبِيَ اللَّهُ لا إِلَهَ إِلا هُوَ عَلَيْهِ تَوَكَّلْتُ وَهُوَ رَبُّ الْعَرْشِ الْعَظِيمِ (٧ مرات)",
                    englishTranslation = "Allah is sufficient for me; there is no deity except Him. Upon Him I have relied, and He is the Lord of the Great Throne.",
                    category = "morning",
                    orderIndex = 7
                ),
                SupplicationEntity(
                    id = 9L,
                    arabicText = "بِسْمِ اللَّهِ، تَوَكَّلْتُ عَلَى اللَّهِ، اللَّهُمَّ إِنِّي أَعُوذُ بِكَ أَنْ أَضِلَّ أَوْ أُضَلَّ، أَوْ أَزِلَّ أَوْ أُزَلَّ، أَوْ أَظْلِمَ أَوْ أُظْلَمَ، أَوْ أَجْهَلَ أَوْ يُجْهَلَ عَلَيَّ",
                    englishTranslation = "In the name of Allah, I place my trust in Allah. O Allah, I seek refuge in You lest I should stray or be led astray, slip or be made to slip, oppress or be oppressed, or act ignorantly or have ignorance acted against me. (Leaving Home & Vehicle Riding)",
                    category = "travel",
                    customTitle = "دعاء الخروج من المنزل / ركوب السيارة",
                    orderIndex = 8,
                    isFavorite = true
                ),
                SupplicationEntity(
                    id = 10L,
                    arabicText = "سُبْحَانَكَ اللَّهُمَّ وَبِحَمْدِكَ، أَشْهَدُ أَنْ لَا إِلَهَ إِلَّا أَنْتَ، أَسْتَغْفِرُكَ وَأَتُوبُ إِلَيْكَ",
                    englishTranslation = "Glory be to You, O Allah, and all praise is Yours. I bear witness that there is no deity worthy of worship except You. I seek Your forgiveness and repent unto You. (Expiation of Gathering / End of Journey)",
                    category = "general",
                    customTitle = "دعاء كفارة المجلس",
                    orderIndex = 9,
                    isFavorite = true
                )
            )
            dao.insertAllSupplications(defaultSupplications)
        } else {
            // Seed new leaving-home supplication if it doesn't already exist
            val hasLeavingHomeDua = currentSupplications.any {
                // Matches the phrase with or without diacritics, so a user-entered copy typed
                // without vowel marks also counts as present and stops the insert.
                it.arabicText.contains("تَوَكَّلْتُ عَلَى اللَّهِ") || it.arabicText.contains("توكلت على الله")
            }
            if (!hasLeavingHomeDua) {
                // Places the entry after every existing row: with a highest orderIndex of 7 it
                // gets 8. The ?: 0 fallback only matters for an empty list, which this branch
                // never sees.
                val nextOrderIndex = (currentSupplications.maxOfOrNull { it.orderIndex } ?: 0) + 1
                // Unlike the seeded list, no id is given here, so this row does not take the fixed
                // id 9.
                val leavingHomeDua = SupplicationEntity(
                    arabicText = "بِسْمِ اللَّهِ، تَوَكَّلْتُ عَلَى اللَّهِ، اللَّهُمَّ إِنِّي أَعُوذُ بِكَ أَنْ أَضِلَّ أَوْ أُضَلَّ، أَوْ أَزِلَّ أَوْ أُزَلَّ، أَوْ أَظْلِمَ أَوْ أُظْلَمَ، أَوْ أَجْهَلَ أَوْ يُجْهَلَ عَلَيَّ",
                    englishTranslation = "In the name of Allah, I place my trust in Allah. O Allah, I seek refuge in You lest I should stray or be led astray, slip or be made to slip, oppress or be oppressed, or act ignorantly or have ignorance acted against me. (Leaving Home & Vehicle Riding)",
                    category = "travel",
                    customTitle = "دعاء الخروج من المنزل / ركوب السيارة",
                    orderIndex = nextOrderIndex,
                    isFavorite = true
                )
                dao.insertSupplication(leavingHomeDua)
            }

            // Seed new leaving-gathering (expiation of session) supplication if it doesn't already exist
            val hasKaffaratMajlisDua = currentSupplications.any {
                // Same two-spelling match as above, here for the second phrase.
                it.arabicText.contains("سُبْحَانَكَ اللَّهُمَّ وَبِحَمْدِكَ") || it.arabicText.contains("سبحانك اللهم وبحمدك")
            }
            if (!hasKaffaratMajlisDua) {
                // Both offsets come from the same snapshot taken before either insert, so +2 keeps
                // this row after the leaving-home one when both are added. With a highest
                // orderIndex of 7 they get 8 and 9; if only this one is missing it still gets 9,
                // and 8 stays unused.
                val nextOrderIndex = (currentSupplications.maxOfOrNull { it.orderIndex } ?: 0) + 2
                val kaffaratMajlisDua = SupplicationEntity(
                    arabicText = "سُبْحَانَكَ اللَّهُمَّ وَبِحَمْدِكَ، أَشْهَدُ أَنْ لَا إِلَهَ إِلَّا أَنْتَ، أَسْتَغْفِرُكَ وَأَتُوبُ إِلَيْكَ",
                    englishTranslation = "Glory be to You, O Allah, and all praise is Yours. I bear witness that there is no deity worthy of worship except You. I seek Your forgiveness and repent unto You. (Expiation of Gathering / End of Journey)",
                    category = "general",
                    customTitle = "دعاء كفارة المجلس",
                    orderIndex = nextOrderIndex,
                    isFavorite = true
                )
                dao.insertSupplication(kaffaratMajlisDua)
            }
        }
    }

    /**
     * The new count comes from the caller's value, not from storage: currentCount 32 writes 33 and
     * returns 33. The caller must pass the latest count, since two calls with the same value write
     * the same result.
     */
    suspend fun incrementCount(id: Long, currentCount: Int) = withContext(Dispatchers.IO) {
        val nextCount = currentCount + 1
        dao.updateCount(id, nextCount)
        nextCount
    }

    suspend fun resetCount(id: Long): Unit = withContext(Dispatchers.IO) {
        dao.resetCount(id)
    }

    /**
     * Returns whatever insertDhikr returns, with no change.
     */
    suspend fun addDhikr(dhikr: DhikrEntity) = withContext(Dispatchers.IO) {
        dao.insertDhikr(dhikr)
    }

    suspend fun getDhikrById(id: Long) = withContext(Dispatchers.IO) {
        dao.getDhikrById(id)
    }

    suspend fun updateDhikr(dhikr: DhikrEntity): Unit = withContext(Dispatchers.IO) {
        dao.updateDhikr(dhikr)
    }

    suspend fun deleteDhikr(dhikr: DhikrEntity): Unit = withContext(Dispatchers.IO) {
        dao.deleteDhikr(dhikr)
    }

    /**
     * Flips the flag of the object passed in, not of the stored row: an object with isFavorite
     * false always ends up stored as true.
     */
    suspend fun toggleFavoriteSupplication(supplication: SupplicationEntity): Unit = withContext(Dispatchers.IO) {
        dao.updateSupplication(supplication.copy(isFavorite = !supplication.isFavorite))
    }

    suspend fun addSupplication(supplication: SupplicationEntity) = withContext(Dispatchers.IO) {
        dao.insertSupplication(supplication)
    }

    /**
     * Only the path and name strings reach the DAO; no file is read, copied or deleted here.
     */
    suspend fun updateSupplicationAudio(id: Long, audioPath: String?, audioFileName: String?): Unit = withContext(Dispatchers.IO) {
        dao.updateSupplicationAudio(id, audioPath, audioFileName)
    }

    suspend fun getSupplicationById(id: Long) = withContext(Dispatchers.IO) {
        dao.getSupplicationById(id)
    }

    suspend fun deleteSupplication(supplication: SupplicationEntity): Unit = withContext(Dispatchers.IO) {
        dao.deleteSupplication(supplication)
    }

    /**
     * No dispatcher switch, so the preferences write happens on whatever thread calls this.
     */
    fun saveSettings(settings: AppSettings) {
        preferencesManager.saveSettings(settings)
    }

    /**
     * Also on the caller's thread; returns a fresh load, not the settingsFlow value.
     */
    fun getSettings() = preferencesManager.loadSettings()

    /**
     * Each get and set goes straight to the preferences manager, so a read right after a set sees
     * the new id.
     */
    var lastActiveDhikrId: Long
        get() = preferencesManager.lastActiveDhikrId
        set(value) {
            preferencesManager.lastActiveDhikrId = value
        }

    /**
     * Gets the lifetime press count from the achievements vault.
     */
    suspend fun getCumulativeCount(): Long = withContext(Dispatchers.IO) {
        // Reads achievementsVault.lifetimePresses. In contrast, incrementCumulativeCount,
        // setCumulativeCount and the backup export all use cumulativeTasbeehTotal.
        preferencesManager.achievementsVault.lifetimePresses
    }

    /**
     * Increments the cumulative app-wide tasbeeh counter.
     */
    fun incrementCumulativeCount(delta: Long = 1L): Long {
        // Adds delta (1 by default) and returns the total that the preferences manager hands back,
        // on the caller's thread.
        return preferencesManager.incrementCumulativeTasbeehTotal(delta)
    }

    /**
     * Sets the cumulative tasbeeh total to a specific value.
     */
    fun setCumulativeCount(total: Long) {
        // Overwrites the stored total instead of adding to it; importBackupJson writes the same
        // property directly.
        preferencesManager.cumulativeTasbeehTotal = total
    }

    /**
     * Generates a full JSON backup export.
     */
    suspend fun exportFullBackup(context: Context? = null): String {
        // Kept as a second entry point; the output is identical to exportBackupJson.
        return exportBackupJson(context)
    }

    /**
     * Generates a full JSON backup export, including Base64-encoded audio clips.
     */
    suspend fun exportBackupJson(context: Context? = null): String = withContext(Dispatchers.IO) {
        // Builds the whole backup in memory as one JSONObject, serialized once at the end.
        val root = JSONObject()
        // The app name and version "1.0" are written as constants, not read from the installed
        // build.
        root.put("app", "hasanat")
        root.put("version", "1.0")
        // A new formatter per call, fixed to Locale.US and UTC, so the digits are ASCII and the
        // literal Z suffix matches the zone. The same moment is also stored as epoch milliseconds
        // under "timestamp".
        val nowIso = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US).apply {
            timeZone = java.util.TimeZone.getTimeZone("UTC")
        }.format(java.util.Date())
        root.put("exportDate", nowIso)
        root.put("timestamp", System.currentTimeMillis())

        // Dhikrs
        val dhikrs = dao.getAllDhikrList()
        // Every dhikr is written with its id, currentCount and totalCount, so an import can carry
        // progress as well as text.
        val dhikrArr = JSONArray()
        dhikrs.forEach { d ->
            val obj = JSONObject()
            obj.put("id", d.id)
            // "text" and "arabicText" hold the same value; the importer reads "text" first and
            // falls back to "arabicText".
            obj.put("text", d.arabicText)
            obj.put("arabicText", d.arabicText)
            obj.put("englishTransliteration", d.englishTransliteration)
            obj.put("englishTranslation", d.englishTranslation)
            obj.put("currentCount", d.currentCount)
            obj.put("targetGoal", d.targetGoal)
            obj.put("totalCount", d.totalCount)
            obj.put("orderIndex", d.orderIndex)
            obj.put("isCustom", d.isCustom)
            obj.put("category", d.category)
            dhikrArr.put(obj)
        }
        // The same JSONArray is stored under two keys, so the output holds the dhikr list twice.
        // The importer reads "dhikrItems" and only uses "counters" when that key is absent.
        root.put("counters", dhikrArr)
        root.put("dhikrItems", dhikrArr)

        // Supplications
        val supplications = dao.getAllSupplicationsList()
        val duaArr = JSONArray()
        supplications.forEach { s ->
            val obj = JSONObject()
            // The id is written twice: as a prefixed string, such as "dua_7" for id 7, and as the
            // plain number under rawId. The importer strips the "dua_" prefix from whichever key
            // it reads.
            obj.put("id", "dua_${s.id}")
            obj.put("rawId", s.id)
            obj.put("text", s.arabicText)
            obj.put("arabicText", s.arabicText)
            obj.put("englishTranslation", s.englishTranslation)
            obj.put("category", s.category)
            obj.put("customTitle", s.customTitle)
            obj.put("orderIndex", s.orderIndex)
            obj.put("isFavorite", s.isFavorite)
            obj.put("isCustom", s.isCustom)
            // A null file name is written as "", so this key is present for every supplication.
            obj.put("audioFileName", s.audioFileName ?: "")

            // hasAudio is true only when the path is non-blank, the file exists and encoding gives
            // a non-blank string; otherwise it is false and no audioBase64 key is written. The
            // whole clip is embedded, so the backup grows with each audio file.
            if (!s.audioPath.isNullOrBlank() && File(s.audioPath).exists()) {
                val audioBase64 = AudioFileUtils.encodeAudioFileToBase64(s.audioPath)
                if (!audioBase64.isNullOrBlank()) {
                    obj.put("hasAudio", true)
                    obj.put("audioBase64", audioBase64)
                } else {
                    obj.put("hasAudio", false)
                }
            } else {
                obj.put("hasAudio", false)
            }
            duaArr.put(obj)
        }
        root.put("supplications", duaArr)

        // Settings
        val currentSettings = preferencesManager.loadSettings()
        val settingsObj = JSONObject()
        // Enum settings are written by their key, not by name or ordinal, and the importer looks
        // them up by the same key.
        settingsObj.put("themeMode", currentSettings.themeMode.key)
        settingsObj.put("backgroundOption", currentSettings.backgroundOption.key)
        settingsObj.put("buttonSize", currentSettings.buttonSize.key)
        settingsObj.put("dhikrFontSizeScale", currentSettings.dhikrFontSizeScale)
        settingsObj.put("counterNumberScale", currentSettings.counterNumberScale)
        settingsObj.put("supplicationFontSizeScale", currentSettings.supplicationFontSizeScale)
        settingsObj.put("hapticIntensity", currentSettings.hapticIntensity.key)
        settingsObj.put("soundFeedback", currentSettings.soundFeedback)
        settingsObj.put("holdToReset", currentSettings.holdToReset)
        settingsObj.put("language", currentSettings.language)
        settingsObj.put("steeringWheelButtonsEnabled", currentSettings.steeringWheelButtonsEnabled)
        settingsObj.put("voiceCounterEnabled", currentSettings.voiceCounterEnabled)
        settingsObj.put("swapPaneLayout", currentSettings.swapPaneLayout)
        settingsObj.put("screensaverEnabled", currentSettings.screensaverEnabled)
        settingsObj.put("screensaverTimeoutSeconds", currentSettings.screensaverTimeoutSeconds)
        settingsObj.put("screensaverClockColor", currentSettings.screensaverClockColor)
        settingsObj.put("screensaverTextColor", currentSettings.screensaverTextColor)
        settingsObj.put("screensaverClockSizeScale", currentSettings.screensaverClockSizeScale)
        settingsObj.put("screensaverTextSizeScale", currentSettings.screensaverTextSizeScale)
        root.put("settings", settingsObj)
        // The lifetime total; importBackupJson restores it where none is stored yet.
        root.put("cumulativeTasbeehTotal", preferencesManager.cumulativeTasbeehTotal)

        // Indented two spaces per level; the string is returned to the caller, and nothing is
        // written to disk here.
        root.toString(2)
    }

    /**
     * Wrapper of importBackupJson.
     */
    suspend fun importFullBackup(context: Context, jsonString: String): Result<Unit> {
        return importBackupJson(context, jsonString)
    }

    /**
     * Imports counters, supplications and settings, and restores Base64 encoded audio files from a backup JSON.
     */
    suspend fun importBackupJson(context: Context, jsonString: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Steps run in a fixed order (settings, dhikrs, supplications, total), and each saves as
        // it goes. If an exception occurs partway through, the result is a failure, but the
        // earlier steps stay saved. Parse errors, wrong JSON types and DAO errors all come back as
        // Result.failure instead of being thrown.
        try {
            val root = JSONObject(jsonString)

            // 1. Restore Settings
            if (root.has("settings")) {
                val sObj = root.getJSONObject("settings")
                // Starts from the current settings through copy, so AppSettings fields not listed
                // here keep their present values. A listed key that is missing from the backup
                // gets the default written here, not the current value: with no "themeMode",
                // optString gives "", no key matches, and NIGHT_OLED is used.
                val newSettings = preferencesManager.loadSettings().copy(
                    themeMode = ThemeMode.values().find { it.key == sObj.optString("themeMode") } ?: ThemeMode.NIGHT_OLED,
                    backgroundOption = BackgroundOption.values().find { it.key == sObj.optString("backgroundOption") } ?: BackgroundOption.OLED_BLACK,
                    buttonSize = ButtonSize.values().find { it.key == sObj.optString("buttonSize") } ?: ButtonSize.MEDIUM,
                    dhikrFontSizeScale = sObj.optDouble("dhikrFontSizeScale", 1.0).toFloat(),
                    counterNumberScale = sObj.optDouble("counterNumberScale", 1.0).toFloat(),
                    supplicationFontSizeScale = sObj.optDouble("supplicationFontSizeScale", 1.0).toFloat(),
                    hapticIntensity = HapticIntensity.values().find { it.key == sObj.optString("hapticIntensity") } ?: HapticIntensity.STRONG,
                    soundFeedback = sObj.optBoolean("soundFeedback", false),
                    holdToReset = sObj.optBoolean("holdToReset", true),
                    language = sObj.optString("language", "ar"),
                    steeringWheelButtonsEnabled = sObj.optBoolean("steeringWheelButtonsEnabled", true),
                    voiceCounterEnabled = sObj.optBoolean("voiceCounterEnabled", false),
                    swapPaneLayout = sObj.optBoolean("swapPaneLayout", false),
                    screensaverEnabled = sObj.optBoolean("screensaverEnabled", true),
                    screensaverTimeoutSeconds = sObj.optInt("screensaverTimeoutSeconds", 30),
                    screensaverClockColor = sObj.optString("screensaverClockColor", "#10b981"),
                    screensaverTextColor = sObj.optString("screensaverTextColor", "#ffffff"),
                    screensaverClockSizeScale = sObj.optDouble("screensaverClockSizeScale", 8.0).toFloat(),
                    screensaverTextSizeScale = sObj.optDouble("screensaverTextSizeScale", 9.0).toFloat()
                )
                // Settings are saved before any database work, so they stick even if a later step
                // fails.
                preferencesManager.saveSettings(newSettings)
            }

            // 2. Restore Dhikrs
            if (root.has("dhikrItems") || root.has("counters")) {
                // If both keys are present, "dhikrItems" wins; an export from exportBackupJson
                // holds the same array under both.
                val tasbeehArr = if (root.has("dhikrItems")) root.getJSONArray("dhikrItems") else root.getJSONArray("counters")
                
                val importedDhikrEntities = mutableListOf<DhikrEntity>()
                for (i in 0 until tasbeehArr.length()) {
                    // An element that is not an object makes getJSONObject throw, which ends the
                    // import with failure at this point.
                    val obj = tasbeehArr.getJSONObject(i)
                    // The backup's id, currentCount and totalCount are kept, so an imported dhikr
                    // replaces the stored row with the same id instead of adding a duplicate.
                    val entity = DhikrEntity(
                        id = obj.optLong("id", 0L),
                        currentCount = obj.optInt("currentCount", 0),
                        totalCount = obj.optLong("totalCount", 0L),
                        arabicText = obj.optString("text", obj.optString("arabicText", "")),
                        englishTranslation = obj.optString("englishTranslation", ""),
                        englishTransliteration = obj.optString("englishTransliteration", ""),
                        targetGoal = obj.optInt("targetGoal", 33),
                        orderIndex = obj.optInt("orderIndex", 0),
                        isCustom = obj.optBoolean("isCustom", false),
                        category = obj.optString("category", "general")
                    )
                    importedDhikrEntities.add(entity)
                }
                // An empty array skips the DAO call. Stored dhikrs that do not appear in the
                // backup are not deleted.
                if (importedDhikrEntities.isNotEmpty()) {
                    dao.insertAllDhikr(importedDhikrEntities)
                }
            }

            // 3. Restore Supplications and JSON Base64 Audio
            if (root.has("supplications")) {
                val duaArr = root.getJSONArray("supplications")
                for (i in 0 until duaArr.length()) {
                    val obj = duaArr.getJSONObject(i)
                    // rawId is read as a string even though it was exported as a number: rawId 7
                    // becomes "7". Without rawId, "dua_7" becomes "7", and with neither key the
                    // value is "0".
                    val rawIdStr = obj.optString("rawId", obj.optString("id", "0")).replace("dua_", "")
                    // A non-numeric value becomes 0, which forces the insert path below.
                    val rawId = rawIdStr.toLongOrNull() ?: 0L

                    // Decide to update if it exists or create new
                    val existing = if (rawId > 0) dao.getSupplicationById(rawId) else null
                    
                    var audioLocalPath: String? = null
                    var audioLocalFileName: String? = null

                    val hasAudio = obj.optBoolean("hasAudio", false)
                    // Audio is restored only when the backup says hasAudio and actually carries
                    // the Base64 data.
                    if (hasAudio && obj.has("audioBase64")) {
                        val base64Encoded = obj.getString("audioBase64")
                        // The fallback name uses the current time in milliseconds with an .mp3
                        // extension.
                        val defaultFileName = "audio_${System.currentTimeMillis()}.mp3"
                        // File(...).name keeps only the last path segment: "sub/clip.mp3" becomes
                        // "clip.mp3". A name of "." or ".." is replaced by the fallback name.
                        val originalFileName = File(obj.optString("audioFileName", defaultFileName)).name
                            .takeUnless { it == "." || it == ".." } ?: defaultFileName
                        val restoredFile = AudioFileUtils.decodeAudioBase64ToFile(context, base64Encoded, originalFileName)
                        // If decoding returns null, both audio fields stay null, so the row is
                        // written without audio even when the existing row had some.
                        if (restoredFile != null) {
                            audioLocalPath = restoredFile.absolutePath
                            audioLocalFileName = originalFileName
                        }
                    } else {
                        // Preserve original existing audio file path/filename if no base64 file is in the import
                        audioLocalPath = existing?.audioPath
                        audioLocalFileName = existing?.audioFileName
                    }

                    // A new row is given id 0, and an existing one keeps its id. A missing
                    // isCustom defaults to true here, while a missing dhikr isCustom defaults to
                    // false, and a missing customTitle becomes "".
                    val s = SupplicationEntity(
                        id = if (existing != null && rawId > 0) rawId else 0,
                        arabicText = obj.optString("text", obj.optString("arabicText", "")),
                        englishTranslation = obj.optString("englishTranslation", ""),
                        category = obj.optString("category", "general"),
                        customTitle = obj.optString("customTitle", ""),
                        orderIndex = obj.optInt("orderIndex", 0),
                        isFavorite = obj.optBoolean("isFavorite", false),
                        isCustom = obj.optBoolean("isCustom", true),
                        audioPath = audioLocalPath,
                        audioFileName = audioLocalFileName
                    )

                    // Uses the same condition as the id choice above, so an update always carries
                    // the stored row's id.
                    if (existing != null && rawId > 0) {
                        dao.updateSupplication(s)
                    } else {
                        dao.insertSupplication(s)
                    }
                }
            }

            // 4. Restore Cumulative Tasbeeh Counter
            if (root.has("cumulativeTasbeehTotal")) {
                // Overwrites the stored total whenever the key exists, even with 0; when the key
                // is absent, the current total is left as it is.
                val total = root.optLong("cumulativeTasbeehTotal", 0L)
                preferencesManager.cumulativeTasbeehTotal = total
            }

            // Success is returned only after all four steps have finished without an exception.
            Result.success(Unit)
        } catch (e: Exception) {
            // The exception is wrapped, not rethrown, so callers must check the Result to learn of
            // a failure.
            Result.failure(e)
        }
    }
}
