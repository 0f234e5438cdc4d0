/*
 * Shows a milestone celebration dialog built from the tier held in MilestoneCelebrationState. The
 * tier id looks up an optional reward card in MilestoneCardsRegistry, and
 * MilestoneCardBitmapRenderer renders that card once to a bitmap. The bitmap appears as a tappable
 * preview next to the tier texts and buttons. Tapping the preview sets showFullscreen, which
 * composes a second, black full-screen dialog. That dialog has its own save flag, so the two save
 * buttons never share a spinner. Both save paths set their flag, call saveCardToGallery, and then
 * clear the flag and show a Toast in a coroutine on the main thread. Sharing calls the renderer
 * directly and keeps no in-progress state.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.example.data.model.MilestoneCelebrationState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// The card bitmap is a 1080 x 1920 portrait story; previews keep that ratio.
private const val CARD_ASPECT_RATIO = 1080f / 1920f

/**
 * Shows a reached milestone: tier title, its text, points, reward emoji and the ring style it
 * unlocks. Tiers 1-6 also show their reward card, which can be opened full screen, saved to the
 * gallery or shared. The view model closes this on its own after 3.5 s.
 */
@Composable
fun MilestoneCelebrationModal(
    milestone: MilestoneCelebrationState,
    isArabic: Boolean,
    onDismiss: () -> Unit
) {
    // Every text in the dialog comes from this tier, and its id keys both the card lookup and the
    // remember that guards it.
    val tier = milestone.milestone
    val context = LocalContext.current
    // This scope is cancelled when the modal leaves composition. A save result that arrives after
    // that launches into a cancelled scope, so the flag reset and the Toast run only while the
    // modal is still shown.
    val scope = rememberCoroutineScope()

    // Same tier number as the card registry; tiers 7-10 have no card and get null here.
    val card = remember(tier.id) { MilestoneCardsRegistry.getTier(tier.id) }
    // Rendering the full-size bitmap is costly, so it is done once per card.
    val cardImage = remember(card) { card?.let { MilestoneCardBitmapRenderer.renderCardBitmap(it).asImageBitmap() } }

    // This is kept as a MutableState rather than a delegated var because it is handed to
    // saveMilestoneRewardCard, which clears it from inside the save callback.
    val isSaving = remember { mutableStateOf(false) }
    // The flag is set by tapping the preview and cleared by the full-screen dialog's onClose. It
    // lives here so the full-screen dialog is composed beside this Dialog rather than inside it.
    var showFullscreen by remember { mutableStateOf(false) }

    // With the platform default width turned off, the Surface's fillMaxWidth(0.8f) is measured
    // against the whole window. A back press or an outside tap calls onDismiss, exactly like the
    // Close button.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The 16 dp padding comes after fillMaxWidth(0.8f), so it is taken from inside the 80 %
        // width rather than added to it.
        Surface(
            shape = RoundedCornerShape(24.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp,
            border = BorderStroke(1.5.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)),
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .padding(16.dp)
                .testTag("milestone_celebration_modal")
        ) {
            // Landscape layout: the card on one side, the texts and buttons on the other.
            Row(
                modifier = Modifier.padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // When there is no card, no preview is drawn, and the weighted column takes the
                // whole row.
                if (cardImage != null) {
                    // A fixed 260 dp height with the 1080:1920 ratio gives a preview 260 × 0.5625
                    // = 146.25 dp wide. The clip comes before clickable, so the touch ripple
                    // follows the rounded corners.
                    Image(
                        bitmap = cardImage,
                        contentDescription = if (isArabic) "بطاقة الوسام" else "Milestone card",
                        contentScale = ContentScale.Fit,
                        modifier = Modifier
                            .height(260.dp)
                            .aspectRatio(CARD_ASPECT_RATIO)
                            .clip(RoundedCornerShape(12.dp))
                            .clickable { showFullscreen = true }
                            .testTag("milestone_card_preview")
                    )
                }

                // weight(1f) gives this column whatever width is left after the preview and the 20
                // dp gap. verticalScroll lets long poetry scroll inside the dialog instead of
                // being cut off.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text(text = tier.iconEmoji, fontSize = 44.sp)
                    Text(
                        text = if (isArabic) tier.titleArabic else tier.titleEnglish,
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                        color = MaterialTheme.colorScheme.primary,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.testTag("milestone_title")
                    )
                    Text(
                        text = if (isArabic) tier.poetryArabic else tier.poetryEnglish,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = if (isArabic) "+${tier.pointsEarned} نقاط" else "+${tier.pointsEarned} points",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                        color = MaterialTheme.colorScheme.secondary
                    )
                    // The unlocked-ring line appears only when the milestone carries an
                    // unlockedRingStyle. Otherwise nothing takes its place.
                    milestone.unlockedRingStyle?.let { style ->
                        Text(
                            text = if (isArabic) "${style.iconEmoji} تم فتح إطار: ${style.titleAr}" else "${style.iconEmoji} Ring unlocked: ${style.titleEn}",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.testTag("milestone_unlocked_ring")
                        )
                    }

                    // Save and share exist only for tiers that have a card.
                    if (card != null) {
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The flag is set before the save starts, so the button disables and
                            // shows the spinner on the same recomposition. This blocks a second
                            // save until the callback clears the flag.
                            Button(
                                onClick = {
                                    isSaving.value = true
                                    saveMilestoneRewardCard(context, card, scope, isArabic, isSaving)
                                },
                                enabled = !isSaving.value,
                                modifier = Modifier.testTag("save_milestone_card_button")
                            ) {
                                if (isSaving.value) {
                                    CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                                } else {
                                    Icon(imageVector = Icons.Default.Download, contentDescription = null, modifier = Modifier.size(18.dp))
                                }
                                // There is no Spacer in the button, so the leading space in the
                                // label is what separates it from the icon or spinner.
                                Text(text = if (isArabic) " حفظ" else " Save")
                            }
                            // Share has no in-progress flag, so every tap calls
                            // shareCardToInstagram again.
                            OutlinedButton(
                                onClick = { MilestoneCardBitmapRenderer.shareCardToInstagram(context, card) },
                                modifier = Modifier.testTag("share_milestone_card_button")
                            ) {
                                Icon(imageVector = Icons.Default.Share, contentDescription = null, modifier = Modifier.size(18.dp))
                                Text(text = if (isArabic) " مشاركة" else " Share")
                            }
                        }
                    }

                    TextButton(
                        onClick = onDismiss,
                        modifier = Modifier.testTag("milestone_close_button")
                    ) {
                        Text(text = if (isArabic) "إغلاق" else "Close")
                    }
                }
            }
        }
    }

    // This is composed after the modal's Dialog, so it opens on top of it. Re-checking card and
    // cardImage smart-casts both to non-null, which are the same conditions under which the
    // preview could be tapped.
    if (showFullscreen && card != null && cardImage != null) {
        FullscreenCardPreview(
            card = card,
            cardImage = cardImage,
            isArabic = isArabic,
            onClose = { showFullscreen = false }
        )
    }
}

/**
 * The card on a black full-screen dialog, with its own save state so it does not share the
 * modal's progress indicator.
 */
@Composable
private fun FullscreenCardPreview(
    card: MilestoneCardData,
    cardImage: ImageBitmap,
    isArabic: Boolean,
    onClose: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // This flag is independent of the modal's isSaving. Saving here does not disable or spin the
    // modal's Save button, and saving there does not affect this one.
    val isSaving = remember { mutableStateOf(false) }

    // Back or dismiss calls the caller's onClose, which only clears showFullscreen, so the
    // celebration modal stays open underneath.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .testTag("milestone_card_fullscreen"),
            contentAlignment = Alignment.Center
        ) {
            // The image takes the full height minus 32 dp of vertical padding, and its width
            // follows from the ratio. On an 800 dp tall window that is 768 dp high and 768 ×
            // 0.5625 = 432 dp wide.
            Image(
                bitmap = cardImage,
                contentDescription = if (isArabic) card.titleAr else card.titleEn,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(vertical = 16.dp)
                    .aspectRatio(CARD_ASPECT_RATIO)
            )

            // This column is aligned to the Box's CenterEnd after the image. It is drawn over the
            // black background at the right edge, above the image wherever the two meet.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Button(
                    onClick = {
                        isSaving.value = true
                        saveFullscreenPreviewCard(context, card, scope, isArabic, isSaving)
                    },
                    enabled = !isSaving.value,
                    modifier = Modifier.testTag("save_fullscreen_card_button")
                ) {
                    if (isSaving.value) {
                        CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        Icon(imageVector = Icons.Default.Download, contentDescription = null, modifier = Modifier.size(18.dp))
                    }
                    Text(text = if (isArabic) " حفظ" else " Save")
                }
                OutlinedButton(
                    onClick = onClose,
                    modifier = Modifier.testTag("close_fullscreen_card_button")
                ) {
                    // The icon and text are tinted white explicitly because the backdrop is black
                    // regardless of the theme's colours.
                    Icon(imageVector = Icons.Default.Close, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.White)
                    Text(text = if (isArabic) " إغلاق" else " Close", color = Color.White)
                }
            }
        }
    }
}

/**
 * The caller has already set isSavingState to true. This helper only starts the save and reports
 * the result with a Toast, using the composable's context.
 */
private fun saveMilestoneRewardCard(
    context: Context,
    card: MilestoneCardData,
    scope: kotlinx.coroutines.CoroutineScope,
    isArabic: Boolean,
    isSavingState: MutableState<Boolean>
) {
    // This path differs from saveFullscreenPreviewCard only in its messages. Its Arabic success
    // text includes the card's Arabic title.
    MilestoneCardBitmapRenderer.saveCardToGallery(context, card) { success ->
        scope.launch(Dispatchers.Main) {
            // Reset before the message is built, whichever way the save ended.
            isSavingState.value = false
            val msg = if (success) {
                // Only the Arabic success text names the card, using its Arabic title; the English
                // text stays generic.
                if (isArabic) "تم حفظ وسام ${card.titleAr} في المعرض بنجاح ✨" else "Card saved to Gallery ✨"
            } else {
                if (isArabic) "تعذر حفظ الصورة" else "Failed to save card"
            }
            // LENGTH_SHORT is used for both outcomes. The Toast is shown only if the coroutine
            // runs, which depends on the scope still being active.
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}

// ── Save Card Logic ──────────────────────────────────────────────────────────
private fun saveFullscreenPreviewCard(
    context: Context,
    card: MilestoneCardData,
    scope: kotlinx.coroutines.CoroutineScope,
    isArabic: Boolean,
    isSavingState: MutableState<Boolean>
) {
    // The callback's thread is not assumed, so the state reset and Toast are moved onto
    // Dispatchers.Main, where Compose state and Toast belong.
    MilestoneCardBitmapRenderer.saveCardToGallery(context, card) { success ->
        scope.launch(Dispatchers.Main) {
            // Cleared on success and failure alike, so the saving indicator ends either way.
            isSavingState.value = false
            // Unlike the modal's message, this success text names no card in either language.
            val msg = if (success) {
                if (isArabic) "تم حفظ البطاقة بنجاح في المعرض" else "Card saved to Gallery"
            } else {
                if (isArabic) "فشل حفظ الصورة" else "Failed to save card"
            }
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
