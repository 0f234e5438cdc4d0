/*
 * Shows the supplications list beside the counter, with header buttons, auto-scroll and pane-width
 * controls, category chips and one card per item. Every change leaves through a callback. The only
 * local state is the item waiting for delete confirmation and the card id waiting for an audio
 * file. Cards get these two holders and write to them: the pane opens the delete dialog when the
 * first is set, and routes the shared picker's result using the second. Category chips come from
 * the loaded data, and a keyed effect scrolls the list while the auto-scroll setting is on.
 */
package com.example.ui.components

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.SupplicationEntity
import com.example.ui.viewmodel.TasbeehUiState

import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

// Built-in categories in chip order; any other category found in the data follows them.
private val knownSupplicationCategories = listOf("general", "morning", "evening", "travel")

/**
 * Display name of a supplication category ("all" included); unknown categories show as stored.
 */
internal fun supplicationCategoryName(category: String, isArabic: Boolean): String = when (category) {
    "all" -> if (isArabic) "الكل" else "All"
    "general" -> if (isArabic) "عام" else "General"
    "morning" -> if (isArabic) "أذكار الصباح" else "Morning"
    "evening" -> if (isArabic) "أذكار المساء" else "Evening"
    "travel" -> if (isArabic) "السفر" else "Travel"
    else -> category
}

/**
 * The supplications pane: header controls, category chips and the list of cards. Everything it
 * changes goes out through the callbacks; the only local state is the pending delete and the card
 * waiting for a picked audio file.
 */
@Composable
fun SupplicationsPane(
    uiState: TasbeehUiState,
    onSelectCategory: (String) -> Unit,
    onToggleFavorite: (SupplicationEntity) -> Unit,
    onAutoScrollToggle: () -> Unit,
    onAutoScrollSpeedChange: (Float) -> Unit,
    onTogglePaneVisibility: () -> Unit,
    onPaneWeightChange: (Float) -> Unit,
    onShareInfo: (String) -> Unit,
    onShowAddDialog: () -> Unit,
    onSwapPanes: () -> Unit,
    onToggleSupplicationAudio: (SupplicationEntity) -> Unit,
    onAttachAudio: (Long, Uri) -> Unit,
    onRemoveAudio: (SupplicationEntity) -> Unit,
    onDeleteCustomSupplication: (SupplicationEntity) -> Unit
) {
    // Every size, flag and speed below is read from the settings in the current UI state.
    val settings = uiState.settings
    // Only the exact code "ar" selects Arabic text.
    val isArabic = settings.language == "ar"
    // Passed to the cards along with the callbacks.
    val context = LocalContext.current
    // Used to turn the 1dp auto-scroll step into pixels.
    val density = LocalDensity.current
    // Shared by the LazyColumn and the auto-scroll effect, so the effect moves the same list the
    // user sees.
    val listState = rememberLazyListState()

    // A 20sp base times the scale setting. For example, a scale of 1.2 gives 24sp text.
    val suppFontSize = 20.sp * settings.supplicationFontSizeScale
    // Line height is always 1.6 times the font size, so 24sp text gets 38.4sp lines.
    val suppLineHeight = suppFontSize * 1.6f

    // Written by the cards: the item waiting for delete confirmation, and the card that launched
    // the audio picker.
    val supplicationToDelete = remember { mutableStateOf<SupplicationEntity?>(null) }
    // Holds the id of the card that launched the picker, because the picker result carries only a
    // Uri.
    val targetSupplicationIdForAudio = remember { mutableStateOf<Long?>(null) }

    // One picker for all cards; its result holds only a Uri, so the card id comes from the state
    // the card set before launching.
    val cardAudioPickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        if (uri != null && targetSupplicationIdForAudio.value != null) {
            // The non-null check on the line before guarantees the id is present here.
            onAttachAudio(targetSupplicationIdForAudio.value!!, uri)
        }
        // Cleared after every result, including a cancelled pick, so a later pick never goes to a
        // card from an earlier launch.
        targetSupplicationIdForAudio.value = null
    }

    val activeCategory = uiState.activeSupplicationCategory
    // "all" shows every loaded item. Any other key keeps only the items whose category matches it
    // exactly.
    val visibleSupplications = if (activeCategory == "all") {
        uiState.supplications
    } else {
        uiState.supplications.filter { it.category == activeCategory }
    }
    // Categories are collected from all items, not only the visible ones. Distinct keeps them in
    // the order they first appear.
    val foundCategories = uiState.supplications.map { it.category }.distinct()
    // For example, data holding travel, custom and general gives the chips all, general, travel,
    // custom. Built-in categories appear only when some item uses them, and unknown ones keep
    // their first-appearance order.
    val categories = listOf("all") +
        knownSupplicationCategories.filter { it in foundCategories } +
        foundCategories.filter { it !in knownSupplicationCategories }

    // Auto-scroll: a small step every 32 ms (about 31 dp a second at speed 1.0) until the end.
    LaunchedEffect(settings.autoScrollSupplications, settings.autoScrollSpeed) {
        if (!settings.autoScrollSupplications) return@LaunchedEffect
        // The step is 1dp in pixels times the speed. At speed 2.0 on a density of 2.0, each tick
        // moves 4px, about 62dp a second.
        val stepPx = with(density) { 1.dp.toPx() } * settings.autoScrollSpeed
        // The loop runs until the list can scroll no further or the effect is cancelled. Once it
        // stops at the end, it starts again only when one of its two keys changes; new items or a
        // new category do not restart it.
        while (true) {
            // Waiting first gives the list a layout pass before the end check.
            delay(32)
            // At the bottom of the list the loop breaks instead of waiting, so it does not keep
            // ticking.
            if (!listState.canScrollForward) break
            try {
                // scrollBy suspends while the list applies the offset, and this is where a user
                // drag interrupts it.
                listState.scrollBy(stepPx)
            } catch (e: CancellationException) {
                // A finger on the list outranks this scroll; carry on once it lifts, unless the
                // effect itself was cancelled.
                ensureActive()
            }
        }
    }

    // The 0.85 alpha leaves the surface slightly translucent over whatever is drawn behind the
    // pane.
    Surface(
        modifier = Modifier.fillMaxSize(),
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.25f))
    ) {
        // Three fixed control rows sit above the list, which takes the remaining height.
        Column(Modifier.fillMaxSize().padding(10.dp)) {
            // --- Header: title + add / swap / hide ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon is decorative and has no content description.
                Icon(
                    imageVector = Icons.Default.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                // A small gap separates the icon from the title.
                Spacer(Modifier.width(6.dp))
                // Kept to one line and weighted, so the three buttons after it always keep their
                // space.
                Text(
                    text = if (isArabic) "الأذكار والأدعية" else "Athkar",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    modifier = Modifier.weight(1f)
                )
                // Add only asks the caller to show its dialog; this pane holds no form state.
                IconButton(
                    onClick = onShowAddDialog,
                    modifier = Modifier.size(38.dp).testTag("add_supplication_button")
                ) {
                    // The icon carries the localized content description.
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = if (isArabic) "إضافة دعاء" else "Add supplication",
                        tint = MaterialTheme.colorScheme.primary
                    )
                }
                // Swap calls the caller's onSwapPanes; this pane does not store the layout order.
                IconButton(
                    onClick = onSwapPanes,
                    modifier = Modifier.size(38.dp).testTag("swap_panes_button")
                ) {
                    // The icon carries the localized content description.
                    Icon(
                        imageVector = Icons.Default.SwapHoriz,
                        contentDescription = if (isArabic) "تبديل موضع اللوحتين" else "Swap panes",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Hiding is delegated to onTogglePaneVisibility, which controls whether this pane
                // is shown at all.
                IconButton(
                    onClick = onTogglePaneVisibility,
                    modifier = Modifier.size(38.dp).testTag("hide_athkar_pane_button")
                ) {
                    // The icon carries the localized content description.
                    Icon(
                        imageVector = Icons.Default.VisibilityOff,
                        contentDescription = if (isArabic) "إخفاء الأذكار" else "Hide Athkar",
                        tint = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // --- Auto-scroll and pane width controls ---
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The chip only shows the stored flag; toggling it goes through the callback,
                // which in turn restarts or stops the scroll effect.
                FilterChip(
                    selected = settings.autoScrollSupplications,
                    onClick = onAutoScrollToggle,
                    label = { Text(if (isArabic) "تمرير تلقائي" else "Auto-scroll") },
                    modifier = Modifier.testTag("auto_scroll_toggle")
                )
                // Speed moves in 0.25 steps within 0.5..3.0.
                IconButton(
                    onClick = { onAutoScrollSpeedChange((settings.autoScrollSpeed - 0.25f).coerceIn(0.5f, 3.0f)) },
                    enabled = settings.autoScrollSpeed > 0.5f,
                    modifier = Modifier.size(34.dp).testTag("auto_scroll_slower")
                ) {
                    // The speed step buttons share one row with the speed readout and the width
                    // controls.
                    Icon(
                        imageVector = Icons.Default.Remove,
                        contentDescription = if (isArabic) "أبطأ" else "Slower",
                        modifier = Modifier.size(18.dp)
                    )
                }
                // Locale.US always gives a dot and ASCII digits, so 1.25 reads "1.25x" in either
                // language.
                Text(
                    text = String.format(Locale.US, "%.2fx", settings.autoScrollSpeed),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Starting from 2.9 set by the settings slider, one tap gives 3.15, which is
                // clamped to 3.0.
                IconButton(
                    onClick = { onAutoScrollSpeedChange((settings.autoScrollSpeed + 0.25f).coerceIn(0.5f, 3.0f)) },
                    enabled = settings.autoScrollSpeed < 3.0f,
                    modifier = Modifier.size(34.dp).testTag("auto_scroll_faster")
                ) {
                    // The icon carries the localized content description.
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = if (isArabic) "أسرع" else "Faster",
                        modifier = Modifier.size(18.dp)
                    )
                }
                // Extra space separates the speed controls from the width controls.
                Spacer(Modifier.width(8.dp))
                // Width moves in 0.05 steps within 0.25..0.6, rounded to two decimals so repeated
                // steps do not drift.
                IconButton(
                    onClick = { onPaneWeightChange(stepPaneWidth(settings.rightPaneWidthPercent, -0.05f)) },
                    enabled = settings.rightPaneWidthPercent > 0.25f,
                    modifier = Modifier.size(34.dp).testTag("pane_narrower")
                ) {
                    // The icon carries the localized content description.
                    Icon(
                        imageVector = Icons.Default.Remove,
                        contentDescription = if (isArabic) "تضييق اللوحة" else "Narrower pane",
                        modifier = Modifier.size(18.dp)
                    )
                }
                // The fraction is shown as a whole percentage, so 0.35 reads "↔ 35%".
                Text(
                    text = "↔ ${(settings.rightPaneWidthPercent * 100).roundToInt()}%",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Disabled once the width reaches 0.6, the same upper bound that stepPaneWidth
                // clamps to.
                IconButton(
                    onClick = { onPaneWeightChange(stepPaneWidth(settings.rightPaneWidthPercent, 0.05f)) },
                    enabled = settings.rightPaneWidthPercent < 0.6f,
                    modifier = Modifier.size(34.dp).testTag("pane_wider")
                ) {
                    // The icon carries the localized content description.
                    Icon(
                        imageVector = Icons.Default.Add,
                        contentDescription = if (isArabic) "توسيع اللوحة" else "Wider pane",
                        modifier = Modifier.size(18.dp)
                    )
                }
            }

            // --- Category chips ---
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Each chip tag ends with the raw key, for example category_chip_morning. The chip
                // reflects uiState's active category, and a tap only reports the key.
                categories.forEach { cat ->
                    FilterChip(
                        selected = activeCategory == cat,
                        onClick = { onSelectCategory(cat) },
                        label = { Text(supplicationCategoryName(cat, isArabic)) },
                        modifier = Modifier.testTag("category_chip_$cat")
                    )
                }
            }

            // --- Cards ---
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .testTag("supplications_list"),
                contentPadding = PaddingValues(vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // An empty filter result yields one message item; itemsIndexed then adds nothing.
                if (visibleSupplications.isEmpty()) {
                    item {
                        Text(
                            text = if (isArabic) "لا توجد أدعية في هذا القسم" else "No supplications in this category",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth().padding(24.dp)
                        )
                    }
                }
                // Item ids are the keys, so each id must be unique within the visible list, since
                // LazyColumn requires distinct keys. A card highlights only when its id is the
                // playing one and the player reports that it is playing.
                itemsIndexed(visibleSupplications, key = { _, item -> item.id }) { index, item ->
                    val isThisCardPlaying = uiState.playingSupplicationId == item.id && uiState.isAudioPlaying
                    // A playing card gets the primary border colour; the others get a faint
                    // outline.
                    Card(
                        modifier = Modifier.fillMaxWidth().testTag("supplication_card_${item.id}"),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
                        ),
                        border = BorderStroke(
                            1.dp,
                            if (isThisCardPlaying) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                        )
                    ) {
                        // SupplicationCardContent is called with the card data, both shared state
                        // holders, the picker and the callbacks, and its result is then invoked
                        // with the Card's ColumnScope as receiver. isFirstCardInView is true for
                        // position zero of the filtered list, whatever the scroll position.
                        SupplicationCardContent(
                            item,
                            suppFontSize,
                            suppLineHeight,
                            isArabic,
                            isThisCardPlaying = isThisCardPlaying,
                            isFirstCardInView = index == 0,
                            uiState,
                            supplicationToDelete,
                            onToggleSupplicationAudio,
                            cardAudioPickerLauncher,
                            onRemoveAudio,
                            targetSupplicationIdForAudio,
                            onToggleFavorite,
                            context,
                            onShareInfo
                        )(this)
                    }
                }
            }
        }
    }

    // Delete confirmation for custom items
    supplicationToDelete.value?.let { item ->
        AlertDialog(
            onDismissRequest = { supplicationToDelete.value = null },
            title = { Text(if (isArabic) "حذف الدعاء" else "Delete supplication") },
            text = {
                Text(
                    if (isArabic) "هل تريد حذف هذا الدعاء ومقطعه الصوتي إن وجد؟"
                    else "Delete this supplication and its audio, if any?"
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onDeleteCustomSupplication(item)
                        supplicationToDelete.value = null
                    },
                    modifier = Modifier.testTag("confirm_delete_supplication")
                ) {
                    // Confirming passes the item to onDeleteCustomSupplication and then clears the
                    // pending item, which closes this dialog. The button text uses the error
                    // colour.
                    Text(
                        text = if (isArabic) "حذف" else "Delete",
                        color = MaterialTheme.colorScheme.error
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { supplicationToDelete.value = null }) {
                    // Cancel, like a tap outside, only clears the pending item, so nothing is
                    // deleted.
                    Text(if (isArabic) "إلغاء" else "Cancel")
                }
            }
        )
    }
}

/**
 * Rounds to hundredths before clamping. For example, 0.30000001 plus 0.05 gives 35.000002 after
 * multiplying by 100, which rounds to 35 and becomes 0.35, and 0.58 plus 0.05 gives 0.63, which is
 * clamped to 0.6.
 */
private fun stepPaneWidth(current: Float, step: Float): Float =
    (((current + step) * 100f).roundToInt() / 100f).coerceIn(0.25f, 0.6f)
