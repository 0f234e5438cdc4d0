/*
 * Shows the app settings as a full-screen dialog that edits an AppSettings value but holds no
 * settings state of its own. Each control reads its current value from the settings parameter. On
 * change it passes settings.copy, with that one field replaced, to onUpdateSettings, so a control
 * only moves once the caller stores the new value and recomposes this dialog with it. The private
 * row helpers at the end lay out switches, sliders, chip groups and colour circles, and the fixed
 * swatch and timeout lists feed them. Ring styles, backups, the background image picker and the
 * screensaver preview use their own callbacks instead.
 */
package com.example.ui.components

import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.AchievementManager
import com.example.data.model.AppSettings
import com.example.data.model.BackgroundOption
import com.example.data.model.ButtonSize
import com.example.data.model.CounterRingStyle
import com.example.data.model.HapticIntensity
import com.example.data.model.ThemeMode

// Swatches offered for the screensaver clock and text, stored as "#RRGGBB"
private val clockColorSwatches = listOf("#FFB74D", "#4DD0C8", "#82B1FF", "#FFFFFF", "#81C784")
private val textColorSwatches = listOf("#E2E4E9", "#FFFFFF", "#FFE0B2", "#B2DFDB", "#9E9E9E")
/**
 * Idle timeouts in seconds, offered as chips. A stored screensaverTimeoutSeconds that is not in
 * this list leaves every chip unselected, because ChipRow matches by equality.
 */
private val screensaverTimeouts = listOf(30, 60, 120, 300)

/**
 * Full-screen settings dialog. Every control writes one field through onUpdateSettings; ring
 * styles, backups, the custom image and the screensaver preview go through their own callbacks.
 */
@Composable
fun SettingsModal(
    settings: AppSettings,
    cumulativeTotalCount: Long,
    totalEarnedPoints: Int,
    onDismiss: () -> Unit,
    onUpdateSettings: (AppSettings) -> Unit,
    onSelectRingStyle: (CounterRingStyle) -> Unit,
    onTriggerScreensaverPreview: () -> Unit,
    onExportBackup: () -> Unit,
    onImportBackup: () -> Unit,
    onShareBackup: () -> Unit,
    onSetCustomBackgroundImage: (String?) -> Unit
) {
    // Only the exact code "ar" switches the text to Arabic and the layout to right-to-left. Any
    // other language value gets English and left-to-right.
    val isArabic = settings.language == "ar"
    // Needed only by the image picker callback, which uses its contentResolver.
    val context = LocalContext.current

    // The launcher is remembered across recompositions. GetContent hands back null when the user
    // backs out of the picker, and in that case nothing changes.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Not every provider grants a persistable permission, so a failure is ignored.
            try {
                // Asks for read access that lasts past a process restart, so the saved uri string
                // can still be opened later.
                context.contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
            }
            // The uri string is passed on whether or not the permission call above succeeded.
            onSetCustomBackgroundImage(uri.toString())
        }
    }

    // Turning off usePlatformDefaultWidth lets the surface fill the whole window instead of the
    // platform's narrower dialog width. A back press or a tap outside both end up in onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // A dialog window does not reliably inherit the direction, so it is set again here.
        CompositionLocalProvider(
            LocalLayoutDirection provides if (isArabic) LayoutDirection.Rtl else LayoutDirection.Ltr
        ) {
            // With a 16dp inset and rounded corners, the sheet stays visibly separate from the
            // screen behind it. The test tag lets UI tests find the dialog.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
                    .testTag("settings_modal"),
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
            ) {
                // This column splits into a fixed header row and a scrolling body below it.
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    // Header
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weight takes all spare width, which pushes the close button to the
                        // end edge: right in left-to-right, left in right-to-left.
                        Text(
                            text = if (isArabic) "الإعدادات" else "Settings",
                            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.weight(1f)
                        )
                        // The close button calls the same onDismiss as a back press or an outside
                        // tap, so every way out goes through the caller.
                        IconButton(onClick = onDismiss, modifier = Modifier.testTag("settings_close_button")) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = if (isArabic) "إغلاق" else "Close",
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }

                    // The weight gives the scrolling column a bounded height, namely whatever the
                    // header leaves. The header therefore stays in place while only this body
                    // scrolls.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Progress
                        SectionTitle(if (isArabic) "التقدم" else "Progress")
                        // The Long is appended with its plain toString, so 12345 shows as
                        // "Lifetime total: 12345", without grouping separators.
                        Text(
                            text = (if (isArabic) "إجمالي التسبيحات: " else "Lifetime total: ") + cumulativeTotalCount,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.testTag("settings_lifetime_total")
                        )
                        // The points are shown exactly as received; this dialog never computes or
                        // changes them.
                        Text(
                            text = (if (isArabic) "النقاط: " else "Points: ") + totalEarnedPoints,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.testTag("settings_points")
                        )
                        // When getNextMilestone returns null the whole line is left out. Otherwise
                        // the milestone title appears in the active language, followed by its
                        // requiredCount in brackets.
                        AchievementManager.getNextMilestone(cumulativeTotalCount)?.let { next ->
                            Text(
                                text = if (isArabic)
                                    "المرحلة التالية: ${next.titleArabic} (${next.requiredCount})"
                                else
                                    "Next milestone: ${next.titleEnglish} (${next.requiredCount})",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }

                        // Appearance
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                        // Every chip and switch from here on works the same way: it reads one
                        // field of settings and writes that field back through a copy.
                        SectionTitle(if (isArabic) "المظهر" else "Appearance")
                        // Chips follow the enum's declaration order. Each chip's test tag is built
                        // from the option's key, for example setting_theme_ followed by that key.
                        ChipRow(
                            label = if (isArabic) "السمة" else "Theme",
                            options = ThemeMode.values().toList(),
                            selected = settings.themeMode,
                            optionLabel = { if (isArabic) it.titleAr else it.titleEn },
                            optionTag = { "setting_theme_${it.key}" },
                            onSelect = { onUpdateSettings(settings.copy(themeMode = it)) }
                        )
                        // Chooses the background option. The custom image picked by the button
                        // below is stored in a separate field through its own callback.
                        ChipRow(
                            label = if (isArabic) "الخلفية" else "Background",
                            options = BackgroundOption.values().toList(),
                            selected = settings.backgroundOption,
                            optionLabel = { if (isArabic) it.titleAr else it.titleEn },
                            optionTag = { "setting_background_${it.key}" },
                            onSelect = { onUpdateSettings(settings.copy(backgroundOption = it)) }
                        )
                        OutlinedButton(
                            onClick = { imagePicker.launch("image/*") },
                            modifier = Modifier.testTag("setting_customBackgroundImageUri")
                        ) {
                            // The label depends only on whether a custom image uri is already
                            // stored. A null string and an empty string both count as none.
                            Text(
                                text = if (settings.customBackgroundImageUri.isNullOrEmpty()) {
                                    // Shown while no custom image is stored.
                                    if (isArabic) "اختيار صورة خلفية" else "Choose background image"
                                } else {
                                    // Shown once a custom image uri is stored.
                                    if (isArabic) "تغيير صورة الخلفية" else "Change background image"
                                }
                            )
                        }
                        // Tapping the switch stores the flipped swapPaneLayout flag through a copy
                        // of settings.
                        SwitchRow(
                            label = if (isArabic) "تبديل موضع اللوحتين" else "Swap panes",
                            checked = settings.swapPaneLayout,
                            tag = "setting_swapPaneLayout",
                            onCheckedChange = { onUpdateSettings(settings.copy(swapPaneLayout = it)) }
                        )
                        // Button size chips, built from the ButtonSize enum in its declaration
                        // order.
                        ChipRow(
                            label = if (isArabic) "حجم الزر" else "Button size",
                            options = ButtonSize.values().toList(),
                            selected = settings.buttonSize,
                            optionLabel = { if (isArabic) it.titleAr else it.titleEn },
                            optionTag = { "setting_buttonSize_${it.key}" },
                            onSelect = { onUpdateSettings(settings.copy(buttonSize = it)) }
                        )
                        // The slider has no steps, so values such as 1.137 can be stored. A drag
                        // calls onUpdateSettings on every movement, so the caller gets a burst of
                        // updates for a single gesture.
                        SliderRow(
                            label = if (isArabic) "حجم خط الذكر" else "Dhikr font size",
                            value = settings.dhikrFontSizeScale,
                            range = 0.8f..1.8f,
                            tag = "setting_dhikrFontSizeScale",
                            onValueChange = { onUpdateSettings(settings.copy(dhikrFontSizeScale = it)) }
                        )
                        // Same 0.8 to 1.8 scale range as the dhikr text, applied to the counter
                        // number.
                        SliderRow(
                            label = if (isArabic) "حجم رقم العداد" else "Counter number size",
                            value = settings.counterNumberScale,
                            range = 0.8f..1.8f,
                            tag = "setting_counterNumberScale",
                            onValueChange = { onUpdateSettings(settings.copy(counterNumberScale = it)) }
                        )
                        // SupplicationsPane multiplies its 20sp base text size by this scale. For
                        // example, 1.5 gives 30sp text with a 48sp line height.
                        SliderRow(
                            label = if (isArabic) "حجم خط الأدعية" else "Supplication font size",
                            value = settings.supplicationFontSizeScale,
                            range = 0.8f..1.8f,
                            tag = "setting_supplicationFontSizeScale",
                            onValueChange = { onUpdateSettings(settings.copy(supplicationFontSizeScale = it)) }
                        )

                        // Ring styles: locked ones still call back, the view model explains why
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                        // The ring styles are listed as selectable cards rather than chips, so
                        // that each can show its icon, subtitle and lock state.
                        SectionTitle(if (isArabic) "إطار العداد" else "Counter ring style")
                        // One card per enum value, in declaration order. A style is locked while
                        // its requiredCount exceeds the lifetime total. With requiredCount 500, a
                        // total of 499 is still locked and a total of 500 unlocks it.
                        CounterRingStyle.values().forEach { style ->
                            val isLocked = style.requiredCount > cumulativeTotalCount
                            // Selection comes only from the stored counterRingStyle and is
                            // independent of the lock state, so a card could show as selected and
                            // locked at once.
                            val isSelected = style == settings.counterRingStyle
                            // The selected card gets the primary container colour and a 2dp
                            // primary border. The others get the surface variant colour and a
                            // faint 1dp outline.
                            Surface(
                                onClick = { onSelectRingStyle(style) },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("ring_style_${style.key}"),
                                shape = RoundedCornerShape(14.dp),
                                color = if (isSelected) MaterialTheme.colorScheme.primaryContainer
                                else MaterialTheme.colorScheme.surfaceVariant,
                                border = BorderStroke(
                                    if (isSelected) 2.dp else 1.dp,
                                    if (isSelected) MaterialTheme.colorScheme.primary
                                    else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                                )
                            ) {
                                // Inside the card: the icon, then a weighted text column, then the
                                // lock marker when there is one.
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    // The style's emoji is drawn as text at title size instead of
                                    // as an Icon.
                                    Text(text = style.iconEmoji, style = MaterialTheme.typography.titleLarge)
                                    // The weight lets the title and subtitle take the space left
                                    // over once the emoji and any lock marker are placed.
                                    Column(modifier = Modifier.weight(1f)) {
                                        // On the selected card the text switches to the
                                        // on-container colour, so it stays readable on the
                                        // highlighted background.
                                        Text(
                                            text = if (isArabic) style.titleAr else style.titleEn,
                                            fontWeight = FontWeight.Bold,
                                            color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer
                                            else MaterialTheme.colorScheme.onSurface
                                        )
                                        // The subtitle follows the same colour switch, using the
                                        // variant colour when the card is not selected.
                                        Text(
                                            text = if (isArabic) style.subtitleAr else style.subtitleEn,
                                            style = MaterialTheme.typography.bodySmall,
                                            color = if (isSelected) MaterialTheme.colorScheme.onPrimaryContainer
                                            else MaterialTheme.colorScheme.onSurfaceVariant
                                        )
                                    }
                                    // The lock icon and the required count appear only for locked
                                    // styles. Unlocked cards show nothing at the end.
                                    if (isLocked) {
                                        // The icon has no content description because the text
                                        // next to it already says the style is locked and what it
                                        // needs.
                                        Icon(
                                            imageVector = Icons.Default.Lock,
                                            contentDescription = null,
                                            tint = MaterialTheme.colorScheme.outline,
                                            modifier = Modifier.size(18.dp)
                                        )
                                        // Shows the count the lifetime total must reach, for
                                        // example "Locked (500)".
                                        Text(
                                            text = if (isArabic) "مقفل (${style.requiredCount})" else "Locked (${style.requiredCount})",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.outline
                                        )
                                    }
                                }
                            }
                        }

                        // Counting & feedback
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                        // Feedback and input options follow. Each switch writes a single boolean
                        // field.
                        SectionTitle(if (isArabic) "العد والتنبيهات" else "Counting & feedback")
                        // Haptic intensity chips, in the enum's declaration order.
                        ChipRow(
                            label = if (isArabic) "قوة الاهتزاز" else "Haptic intensity",
                            options = HapticIntensity.values().toList(),
                            selected = settings.hapticIntensity,
                            optionLabel = { if (isArabic) it.titleAr else it.titleEn },
                            optionTag = { "setting_haptic_${it.key}" },
                            onSelect = { onUpdateSettings(settings.copy(hapticIntensity = it)) }
                        )
                        // Stores soundFeedback through a copy.
                        SwitchRow(
                            label = if (isArabic) "الصوت" else "Sound feedback",
                            checked = settings.soundFeedback,
                            tag = "setting_soundFeedback",
                            onCheckedChange = { onUpdateSettings(settings.copy(soundFeedback = it)) }
                        )
                        // Stores holdToReset through a copy.
                        SwitchRow(
                            label = if (isArabic) "ضغط مطول للتصفير" else "Hold to reset",
                            checked = settings.holdToReset,
                            tag = "setting_holdToReset",
                            onCheckedChange = { onUpdateSettings(settings.copy(holdToReset = it)) }
                        )
                        // Stores voiceCounterEnabled through a copy.
                        SwitchRow(
                            label = if (isArabic) "التسبيح الصوتي" else "Voice counting",
                            checked = settings.voiceCounterEnabled,
                            tag = "setting_voiceCounterEnabled",
                            onCheckedChange = { onUpdateSettings(settings.copy(voiceCounterEnabled = it)) }
                        )
                        // Stores steeringWheelButtonsEnabled through a copy.
                        SwitchRow(
                            label = if (isArabic) "أزرار المقود" else "Steering-wheel buttons",
                            checked = settings.steeringWheelButtonsEnabled,
                            tag = "setting_steeringWheelButtonsEnabled",
                            onCheckedChange = { onUpdateSettings(settings.copy(steeringWheelButtonsEnabled = it)) }
                        )
                        // Stores autoPlayAthkarOnStartup through a copy.
                        SwitchRow(
                            label = if (isArabic) "تشغيل الأذكار عند البدء" else "Autoplay athkar on startup",
                            checked = settings.autoPlayAthkarOnStartup,
                            tag = "setting_autoPlayAthkarOnStartup",
                            onCheckedChange = { onUpdateSettings(settings.copy(autoPlayAthkarOnStartup = it)) }
                        )
                        // The options are raw language codes, each labelled in its own language.
                        // Picking "ar" makes isArabic true on the next recomposition, which flips
                        // the text and the layout direction of this open dialog. A stored code
                        // other than "ar" or "en" leaves both chips unselected.
                        ChipRow(
                            label = if (isArabic) "اللغة" else "Language",
                            options = listOf("ar", "en"),
                            selected = settings.language,
                            optionLabel = { if (it == "ar") "العربية" else "English" },
                            optionTag = { "setting_language_$it" },
                            onSelect = { onUpdateSettings(settings.copy(language = it)) }
                        )

                        // Supplications pane
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                        // These settings are also changed from the pane's own header buttons, so
                        // both places read and write the same fields.
                        SectionTitle(if (isArabic) "لوحة الأذكار" else "Athkar pane")
                        // The same isRightPaneVisible flag that the pane's hide button changes
                        // through its own callback.
                        SwitchRow(
                            label = if (isArabic) "إظهار لوحة الأذكار" else "Show athkar pane",
                            checked = settings.isRightPaneVisible,
                            tag = "setting_isRightPaneVisible",
                            onCheckedChange = { onUpdateSettings(settings.copy(isRightPaneVisible = it)) }
                        )
                        // Same bounds as stepPaneWidth in SupplicationsPane, but this slider does
                        // not round. For example, 0.437 can be stored here, and the pane's buttons
                        // then step it to 0.49 or 0.39.
                        SliderRow(
                            label = if (isArabic) "عرض اللوحة" else "Pane width",
                            value = settings.rightPaneWidthPercent,
                            range = 0.25f..0.6f,
                            tag = "setting_rightPaneWidthPercent",
                            onValueChange = { onUpdateSettings(settings.copy(rightPaneWidthPercent = it)) }
                        )
                        // The auto-scroll flag is one of the keys of the pane's scrolling effect,
                        // so switching it here starts or stops the scrolling.
                        SwitchRow(
                            label = if (isArabic) "تمرير تلقائي" else "Auto-scroll",
                            checked = settings.autoScrollSupplications,
                            tag = "setting_autoScrollSupplications",
                            onCheckedChange = { onUpdateSettings(settings.copy(autoScrollSupplications = it)) }
                        )
                        // Same 0.5 to 3.0 range as the pane's 0.25 step buttons. Values from this
                        // slider need not be multiples of 0.25.
                        SliderRow(
                            label = if (isArabic) "سرعة التمرير" else "Scroll speed",
                            value = settings.autoScrollSpeed,
                            range = 0.5f..3.0f,
                            tag = "setting_autoScrollSpeed",
                            onValueChange = { onUpdateSettings(settings.copy(autoScrollSpeed = it)) }
                        )

                        // Screensaver
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                        // The screensaver settings only store values; this dialog never shows the
                        // screensaver itself.
                        SectionTitle(if (isArabic) "شاشة التوقف" else "Screensaver")
                        // Stores screensaverEnabled through a copy.
                        SwitchRow(
                            label = if (isArabic) "تفعيل شاشة التوقف" else "Enable screensaver",
                            checked = settings.screensaverEnabled,
                            tag = "setting_screensaverEnabled",
                            onCheckedChange = { onUpdateSettings(settings.copy(screensaverEnabled = it)) }
                        )
                        // Labels show the raw seconds with no conversion to minutes, so 300 reads
                        // "300 s".
                        ChipRow(
                            label = if (isArabic) "مهلة الخمول" else "Idle timeout",
                            options = screensaverTimeouts,
                            selected = settings.screensaverTimeoutSeconds,
                            optionLabel = { if (isArabic) "$it ث" else "$it s" },
                            optionTag = { "setting_screensaverTimeout_$it" },
                            onSelect = { onUpdateSettings(settings.copy(screensaverTimeoutSeconds = it)) }
                        )
                        // Stores the chosen swatch string as it appears in clockColorSwatches.
                        SwatchRow(
                            label = if (isArabic) "لون الساعة" else "Clock colour",
                            swatches = clockColorSwatches,
                            selected = settings.screensaverClockColor,
                            tagPrefix = "setting_screensaverClockColor",
                            onSelect = { onUpdateSettings(settings.copy(screensaverClockColor = it)) }
                        )
                        // Same as the clock colour, using the text swatches and the
                        // screensaverTextColor field.
                        SwatchRow(
                            label = if (isArabic) "لون النص" else "Text colour",
                            swatches = textColorSwatches,
                            selected = settings.screensaverTextColor,
                            tagPrefix = "setting_screensaverTextColor",
                            onSelect = { onUpdateSettings(settings.copy(screensaverTextColor = it)) }
                        )
                        // The screensaver size scales use a narrower 0.6 to 1.6 range than the
                        // main text sliders.
                        SliderRow(
                            label = if (isArabic) "حجم الساعة" else "Clock size",
                            value = settings.screensaverClockSizeScale,
                            range = 0.6f..1.6f,
                            tag = "setting_screensaverClockSizeScale",
                            onValueChange = { onUpdateSettings(settings.copy(screensaverClockSizeScale = it)) }
                        )
                        // Text size scale for the screensaver, with the same range as the clock.
                        SliderRow(
                            label = if (isArabic) "حجم النص" else "Text size",
                            value = settings.screensaverTextSizeScale,
                            range = 0.6f..1.6f,
                            tag = "setting_screensaverTextSizeScale",
                            onValueChange = { onUpdateSettings(settings.copy(screensaverTextSizeScale = it)) }
                        )
                        // The preview only calls its callback; it changes no settings.
                        OutlinedButton(
                            onClick = onTriggerScreensaverPreview,
                            modifier = Modifier.testTag("screensaver_preview_button")
                        ) {
                            // Button label in the active language.
                            Text(text = if (isArabic) "معاينة شاشة التوقف" else "Preview screensaver")
                        }

                        // Backup
                        HorizontalDivider(color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
                        // The three backup actions only forward to their callbacks; no file work
                        // happens in this dialog.
                        SectionTitle(if (isArabic) "النسخ الاحتياطي" else "Backup")
                        // Horizontal scrolling keeps the three buttons on one line even when the
                        // localized labels need more than the available width.
                        Row(
                            modifier = Modifier.horizontalScroll(rememberScrollState()),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Export is delegated to onExportBackup.
                            OutlinedButton(onClick = onExportBackup, modifier = Modifier.testTag("export_backup_button")) {
                                Text(text = if (isArabic) "تصدير" else "Export")
                            }
                            // Import is delegated to onImportBackup.
                            OutlinedButton(onClick = onImportBackup, modifier = Modifier.testTag("import_backup_button")) {
                                Text(text = if (isArabic) "استيراد" else "Import")
                            }
                            // Share is delegated to onShareBackup.
                            OutlinedButton(onClick = onShareBackup, modifier = Modifier.testTag("share_backup_button")) {
                                Text(text = if (isArabic) "مشاركة" else "Share")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Bold, primary-coloured heading that starts each settings group.
 */
@Composable
private fun SectionTitle(text: String) {
    // Only the text, style and colour are set; spacing comes from the parent column's 10dp
    // arrangement.
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        color = MaterialTheme.colorScheme.primary
    )
}

/**
 * Only the Switch responds to taps; the label is plain text. The test tag sits on the Switch so
 * that tests toggle the control itself.
 */
@Composable
private fun SwitchRow(label: String, checked: Boolean, tag: String, onCheckedChange: (Boolean) -> Unit) {
    // The label's weight pushes the switch to the end edge.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The label takes the remaining width, so long labels wrap instead of pushing the switch
        // away.
        Text(text = label, color = MaterialTheme.colorScheme.onSurface, modifier = Modifier.weight(1f))
        // The switch reports the new checked value straight to the caller's lambda.
        Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.testTag(tag))
    }
}

/**
 * The label shows the current value to two decimals, for example "Pane width: 0.35". It is
 * formatted with the default locale, so the decimal mark follows the device.
 */
@Composable
private fun SliderRow(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    tag: String,
    onValueChange: (Float) -> Unit
) {
    // The label sits above a full-width slider.
    Column(modifier = Modifier.fillMaxWidth()) {
        // The value shown is the stored setting, not a separate local drag value.
        Text(
            text = "$label: ${"%.2f".format(value)}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface
        )
        // The range is passed as given, with no steps, so every drag position within it is
        // reported.
        Slider(
            value = value,
            onValueChange = onValueChange,
            valueRange = range,
            modifier = Modifier.fillMaxWidth().testTag(tag)
        )
    }
}

/**
 * Generic single-choice chip group. A chip shows as selected when its option equals the selected
 * value by ==. Tapping any chip, including the one already selected, calls onSelect with that
 * option.
 */
@Composable
private fun <T> ChipRow(
    label: String,
    options: List<T>,
    selected: T,
    optionLabel: (T) -> String,
    optionTag: (T) -> String,
    onSelect: (T) -> Unit
) {
    // The label sits above a horizontally scrolling row of chips.
    Column(modifier = Modifier.fillMaxWidth()) {
        // The label uses the body text style, set apart from the bolder section titles.
        Text(text = label, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
        // Each row remembers its own scroll position, so long option lists can be scrolled
        // sideways without wrapping.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Labels and test tags come from the caller's lambdas, which lets the same row serve
            // enums, language codes and integer timeouts.
            options.forEach { option ->
                FilterChip(
                    selected = option == selected,
                    onClick = { onSelect(option) },
                    label = { Text(text = optionLabel(option)) },
                    modifier = Modifier.testTag(optionTag(option))
                )
            }
        }
    }
}

// Colour circles for the screensaver; tags end with the hex digits, e.g. _FFB74D
@Composable
private fun SwatchRow(
    label: String,
    swatches: List<String>,
    selected: String,
    tagPrefix: String,
    onSelect: (String) -> Unit
) {
    // Only the swatch strings are parsed into colours, never the stored selection. parseColor
    // throws for text that is not a valid hex colour, so every swatch list must hold well-formed
    // "#RRGGBB" values.
    Column(modifier = Modifier.fillMaxWidth()) {
        // The label sits above the row of circles.
        Text(text = label, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurface)
        // The circles sit in one row with no scrolling.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.padding(top = 6.dp)) {
            // The stored value is compared without regard to case, so a lowercase stored colour
            // still highlights its uppercase swatch.
            swatches.forEach { hex ->
                val isSelected = hex.equals(selected, ignoreCase = true)
                // Each swatch is a 36dp circle. It has a 3dp primary border when selected and a
                // 1dp outline border otherwise, and a tap stores that swatch's string.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .background(Color(android.graphics.Color.parseColor(hex)), CircleShape)
                        .border(
                            width = if (isSelected) 3.dp else 1.dp,
                            color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
                            shape = CircleShape
                        )
                        .clickable { onSelect(hex) }
                        .testTag("${tagPrefix}_${hex.removePrefix("#")}")
                )
            }
        }
    }
}
