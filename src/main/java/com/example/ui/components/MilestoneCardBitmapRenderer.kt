/*
 * Draws a milestone card as a 1080 by 1920 portrait bitmap from the fields of a MilestoneCardData,
 * then either stores it as a JPEG in the shared image collection or writes it to the app cache and
 * hands it to a share intent. Both delivery methods call renderCardBitmap first, so every saved or
 * shared image is redrawn from scratch and nothing is kept between calls. All of the work runs
 * synchronously on the calling thread. Failures are caught inside each delivery method and
 * reported through a callback or a toast, so no exception reaches the caller.
 */
package com.example.ui.components

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.compose.ui.graphics.toArgb
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import kotlin.math.cos
import kotlin.math.sin

/**
 * Stateless holder. Each call creates its own bitmap, paints and files, so calls do not depend on
 * one another.
 */
object MilestoneCardBitmapRenderer {

    /**
     * Paints the card in numbered layers onto a new ARGB_8888 bitmap, which uses 4 bytes per
     * pixel, so each call allocates about 8.3 MB. Later draws cover earlier ones, so moving a
     * block changes what ends up on top. Every position is derived from width, height, centerX and
     * centerY, so changing the size moves the whole layout with it.
     */
    fun renderCardBitmap(card: MilestoneCardData): Bitmap {
        // Portrait story width/height: 1080 x 1920
        val width = 1080f
        val height = 1920f

        val bitmap = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 1. Paint Background: dark radial gradient
        val bgPaint = Paint().apply {
            // The gradient is centred at (540, 960) with a radius of 972. The corners are about
            // 1101 away from the centre, so CLAMP fills them with the last colour.
            shader = RadialGradient(
                width / 2f,
                height / 2f,
                width * 0.9f,
                intArrayOf(
                    0xFF161E28.toInt(),
                    0xFF0A0E14.toInt(),
                    0xFF040608.toInt()
                ),
                floatArrayOf(0.0f, 0.65f, 1.0f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, width, height, bgPaint)

        // 2. Draw diagonal thin grain weave pattern bands
        val bandPaint = Paint().apply {
            color = 0x0CFFFFFF // Faint white
            strokeWidth = 2f
        }
        val step = 24f
        var xt = 0f
        // Each line runs from (xt, 0) to (xt + 1920, 1920) at 45 degrees, and the canvas clips
        // whatever falls outside the bitmap. With a step of 24, xt takes the values 0 to 1056,
        // which gives 45 lines.
        while (xt < width) {
            canvas.drawLine(xt, 0f, xt + height, height, bandPaint)
            xt += step
        }
        var yt = 0f
        // The second family slopes the other way, from (0, yt) up to (1080, yt - 1080), and
        // crosses the first one. Here yt runs from 0 to 1896, which gives 80 lines.
        while (yt < height) {
            canvas.drawLine(0f, yt, width, yt - width, bandPaint)
            yt += step
        }

        // 3. Draw the frames
        val primaryInt = card.primaryColor.toArgb()
        val secondaryInt = card.secondaryColor.toArgb()

        // Outer frame in the card's primary color
        val glassPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 6f
            color = primaryInt
            // Setting alpha after color replaces the alpha that came from primaryColor. If the two
            // assignments were swapped, the colour's own alpha would win.
            alpha = 140
        }
        val framePadding = 50f
        // A stroke is centred on its path, so this 6 px frame covers 47 to 53 from each edge. The
        // 2 px inner frame at 64 covers 63 to 65.
        val frameRect = RectF(framePadding, framePadding, width - framePadding, height - framePadding)
        canvas.drawRoundRect(frameRect, 48f, 48f, glassPaint)

        // Inner frame border
        val borderPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 2f
            color = 0x33FFFFFF
        }
        val innerMargin = 64f
        val innerFrameRect = RectF(innerMargin, innerMargin, width - innerMargin, height - innerMargin)
        canvas.drawRoundRect(innerFrameRect, 38f, 38f, borderPaint)

        // 4. Draw the emblem
        val centerX = width / 2f
        // Gives 729.6, so the emblem sits above the middle and leaves room below for the banner,
        // verse and footer.
        val centerY = height * 0.38f

        // Draw Crown only on cards that have one
        if (card.hasCrown) {
            val crownPaint = Paint().apply {
                color = 0xFFFFD700.toInt() // Gold
                style = Paint.Style.FILL_AND_STROKE
                strokeWidth = 5f
            }
            // Draw a crown above the badge
            // cyTop = 299.6, so the crown peak sits at 119.6, inside the inner frame at 64. Its
            // tips span x 280 to 800.
            val cyTop = centerY - 430f
            val crownPath = Path().apply {
                moveTo(centerX - 200, cyTop)
                lineTo(centerX - 260, cyTop - 140)
                lineTo(centerX - 110, cyTop - 60)
                lineTo(centerX, cyTop - 180)
                lineTo(centerX + 110, cyTop - 60)
                lineTo(centerX + 260, cyTop - 140)
                lineTo(centerX + 200, cyTop)
                close()
            }
            canvas.drawPath(crownPath, crownPaint)

            // Crown jewels on the three tips
            val jewelPaint = Paint().apply {
                color = 0xFFFFFFFF.toInt()
            }
            canvas.drawCircle(centerX, cyTop - 180, 12f, jewelPaint)
            canvas.drawCircle(centerX - 260, cyTop - 140, 10f, jewelPaint)
            canvas.drawCircle(centerX + 260, cyTop - 140, 10f, jewelPaint)
        }

        // Draw outer circular glow halo
        val glowRadius = 380f
        val outerGlowPaint = Paint().apply {
            // The colour stops only begin at 0.7, so the first colour fills the disc out to 266
            // px. The core disc drawn later covers most of that area.
            shader = RadialGradient(
                centerX, centerY, glowRadius,
                intArrayOf(primaryInt, primaryInt and 0x00FFFFFF or 0x40000000, 0),
                floatArrayOf(0.7f, 0.88f, 1.0f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawCircle(centerX, centerY, glowRadius, outerGlowPaint)

        // Draw primary colored outer ring
        val ringPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 14f
            color = primaryInt
        }
        // Radius 360 with a 14 px stroke covers 353 to 367, inside the 380 halo.
        canvas.drawCircle(centerX, centerY, glowRadius - 20f, ringPaint)

        // Tick marks around the emblem, longer on every fifth
        val dotPaint = Paint().apply {
            color = 0x88FFFFFF.toInt()
            strokeWidth = 4f
        }
        val numBeads = 60
        // 60 ticks at 6 degree steps. Because canvas y grows downward, increasing angles go
        // clockwise, starting from the right.
        for (idx in 0 until numBeads) {
            val angleDeg = idx * (360f / numBeads)
            val angleRad = Math.toRadians(angleDeg.toDouble())
            val radStart = glowRadius - 55f
            // Each tick runs inward from radius 325. Indices 0, 5, 10 and so on end at 300, giving
            // 12 ticks of 25 px. The other 48 end at 312, giving 13 px.
            val radEnd = glowRadius - if (idx % 5 == 0) 80f else 68f
            val startX = centerX + (radStart * cos(angleRad)).toFloat()
            val startY = centerY + (radStart * sin(angleRad)).toFloat()
            val endX = centerX + (radEnd * cos(angleRad)).toFloat()
            val endY = centerY + (radEnd * sin(angleRad)).toFloat()
            canvas.drawLine(startX, startY, endX, endY, dotPaint)
        }

        // 5. Emblem core disc, tinted blue for a crystal dome
        val coreRadius = 260f
        
        val coreGradPaint = Paint().apply {
            // With null positions, the two colours are spread evenly from the centre (first
            // colour) to the 260 px edge (second colour).
            shader = RadialGradient(
                centerX, centerY, coreRadius,
                if (card.isCrystalDome) intArrayOf(0xFF0091EA.toInt(), 0xFF01579B.toInt()) else intArrayOf(0xFF1E2836.toInt(), 0xFF0D131B.toInt()),
                null,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawCircle(centerX, centerY, coreRadius, coreGradPaint)

        // Gradient border around the disc
        val shardPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 8f
            // The gradient runs diagonally across the disc's bounding square, so the ring shades
            // from primary at the top left to secondary at the bottom right.
            shader = LinearGradient(
                centerX - coreRadius, centerY - coreRadius,
                centerX + coreRadius, centerY + coreRadius,
                primaryInt, secondaryInt,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawCircle(centerX, centerY, coreRadius, shardPaint)

        // 6. Count text
        // Tier count number
        val countNumPaint = Paint().apply {
            color = 0xFFFFFFFF.toInt()
            textSize = 120f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            // A shadow with zero offset in the primary colour appears as a glow around the digits.
            setShadowLayer(16f, 0f, 0f, primaryInt)
        }
        // The y argument of drawText is the baseline, not the top of the text. With CENTER
        // alignment, x is the middle of the text. Here the baseline is 749.6.
        canvas.drawText(card.countNumberAr, centerX, centerY + 20f, countNumPaint)

        // Tier count type subtext
        val countTypePaint = Paint().apply {
            color = primaryInt
            textSize = 58f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        canvas.drawText(card.countTypeAr, centerX, centerY + 115f, countTypePaint)

        // 7. Draw Badge Banner
        val bannerY = centerY + 410f
        val bannerW = 760f
        val bannerH = 140f
        // bannerY is 1139.6, so the banner spans x 160 to 920 and y 1139.6 to 1279.6. Its title
        // baseline falls at 1231.6.
        val bannerRect = RectF(centerX - bannerW / 2f, bannerY, centerX + bannerW / 2f, bannerY + bannerH)

        val bannerBgPaint = Paint().apply {
            shader = LinearGradient(
                bannerRect.left, bannerRect.top,
                bannerRect.right, bannerRect.bottom,
                intArrayOf(0xFF1E2632.toInt(), 0xFF141922.toInt()),
                null,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRoundRect(bannerRect, 32f, 32f, bannerBgPaint)

        // Banner Border
        val bannerBorderPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = 5f
            shader = LinearGradient(
                bannerRect.left, bannerRect.top,
                bannerRect.right, bannerRect.bottom,
                primaryInt, secondaryInt,
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRoundRect(bannerRect, 32f, 32f, bannerBorderPaint)

        // Banner Title Text
        val bannerTextPaint = Paint().apply {
            color = 0xFFFFFFFF.toInt()
            textSize = 62f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
        canvas.drawText(card.badgeAr, centerX, bannerY + 92f, bannerTextPaint)

        // 8. Draw verse text
        val verseY = bannerY + 270f
        val versePaint = Paint().apply {
            color = 0xFFFFFFFF.toInt()
            textSize = 48f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.SERIF, Typeface.BOLD)
            setShadowLayer(8f, 0f, 2f, 0xAA000000.toInt())
        }

        // Split verse into two lines if too long
        val verseText = card.verseAr
        // Text is never measured. The split depends only on character count, and the check is
        // length > 38.
        if (verseText.length > 38) {
            // split at the first space from the middle onwards
            val splitIdx = verseText.indexOf(" ", verseText.length / 2)
            if (splitIdx != -1) {
                val line1 = verseText.substring(0, splitIdx)
                // Skips the space itself. The two baselines are 1379.6 and 1445.6, which are 66 px
                // apart.
                val line2 = verseText.substring(splitIdx + 1)
                canvas.drawText(line1, centerX, verseY - 30f, versePaint)
                canvas.drawText(line2, centerX, verseY + 36f, versePaint)
            } else {
                canvas.drawText(verseText, centerX, verseY, versePaint)
            }
        } else {
            canvas.drawText(verseText, centerX, verseY, versePaint)
        }

        // Draw verse source reference
        val verseSourcePaint = Paint().apply {
            color = 0x99FFFFFF.toInt()
            textSize = 32f
            textAlign = Paint.Align.CENTER
        }
        // The baseline is at 1504.6, which is 59 px below the second verse line when the verse is
        // split.
        canvas.drawText(card.verseSourceAr, centerX, verseY + 95f, verseSourcePaint)

        // 9. Footer
        val footerY = height - 160f
        
        // Background backdrop for footer
        val footerPlaqueRect = RectF(centerX - 260f, footerY - 50f, centerX + 260f, footerY + 80f)
        val footerPaint = Paint().apply {
            color = 0x6610151E
            style = Paint.Style.FILL
        }
        canvas.drawRoundRect(footerPlaqueRect, 24f, 24f, footerPaint)

        val footerBorderPaint = Paint().apply {
            color = 0x33FFFFFF
            style = Paint.Style.STROKE
            strokeWidth = 2f
        }
        canvas.drawRoundRect(footerPlaqueRect, 24f, 24f, footerBorderPaint)

        // Footer Brand Text (Arabic)
        val footerBrandPaint = Paint().apply {
            color = primaryInt
            textSize = 36f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD
            )
        }
        // Baseline at 1752, and the handle line sits at 1804. Both are centred inside the plaque.
        canvas.drawText("تطبيق حسنات", centerX, footerY - 8f, footerBrandPaint)

        // Social handle
        val handlePaint = Paint().apply {
            color = 0xDDFFFFFF.toInt()
            textSize = 32f
            textAlign = Paint.Align.CENTER
            typeface = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD)
        }
        canvas.drawText("📸  ▶  @example_handle", centerX, footerY + 44f, handlePaint)

        return bitmap
    }

    // Save Bitmap to device Photo Gallery/MediaStore
    fun saveCardToGallery(context: Context, card: MilestoneCardData, onComplete: (Boolean) -> Unit) {
        // Holds the inserted MediaStore row only while it may still be incomplete, so that the
        // catch block knows what to remove.
        var insertedUri: Uri? = null
        try {
            val bitmap = renderCardBitmap(card)
            // Spaces in titleEn become underscores. For example, tier 3 with the title "Morning
            // Star" gives Hasanat_Milestone_Tier3_Morning_Star.jpg.
            val filename = "Hasanat_Milestone_Tier${card.tier}_${card.titleEn.replace(" ", "_")}.jpg"

            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                // RELATIVE_PATH and IS_PENDING exist only from API 29 onward. IS_PENDING = 1 keeps
                // the half-written item hidden from other apps until it is cleared below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Hasanat")
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: run {
                    onComplete(false)
                    return
                }
            insertedUri = uri

            // JPEG has no alpha channel. The background is drawn fully opaque, so nothing visible
            // is lost. Quality 96 favours image fidelity over file size.
            resolver.openOutputStream(uri)?.use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 96, stream)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                // Clearing IS_PENDING publishes the finished image in the Pictures/Hasanat folder.
                resolver.update(uri, contentValues, null, null)
            }
            // Cleared before the callback runs. If onComplete(true) throws, the catch block then
            // leaves the saved image in place.
            insertedUri = null
            onComplete(true)
        } catch (e: Exception) {
            e.printStackTrace()
            // A row inserted before the failure is removed, so no pending or partial image stays.
            insertedUri?.let { runCatching { context.contentResolver.delete(it, null, null) } }
            onComplete(false)
        }
    }

    // Share the card to Instagram, falling back to the system chooser
    fun shareCardToInstagram(context: Context, card: MilestoneCardData) {
        // Any failure, including a missing FileProvider root or no activity to receive the intent,
        // ends in the toast below.
        try {
            val bitmap = renderCardBitmap(card)
            val cachePath = File(context.cacheDir, "shared_images")
            cachePath.mkdirs()
            // There is one file per tier, so sharing the same tier again overwrites the previous
            // image.
            val imageFile = File(cachePath, "hasanat_tier_${card.tier}.jpg")

            FileOutputStream(imageFile).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 96, fos)
            }

            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // has a path covering shared_images. That exception is handled by the catch.
            val imageUri: Uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                imageFile
            )

            // Share caption with the app's social handle
            val shareText = "✨ أتممت بفضل الله وسام: ${card.titleAr} (${card.countNumberAr} ذكر) في تطبيق حسنات المبارك @example_handle"

            val instagramIntent = Intent(Intent.ACTION_SEND).apply {
                type = "image/jpeg"
                setPackage("com.instagram.android") // Target Instagram directly if installed
                putExtra(Intent.EXTRA_STREAM, imageUri)
                putExtra(Intent.EXTRA_TEXT, shareText)
                // NEW_TASK lets the intent start from a non-Activity context. The read grant lets
                // the receiving app open the content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Use Instagram if it can handle the intent
            val pm = context.packageManager
            // resolveActivity returns null when no activity in the Instagram package accepts this
            // intent, and in that case the general chooser is used.
            if (instagramIntent.resolveActivity(pm) != null) {
                context.startActivity(instagramIntent)
            } else {
                // Fallback to general system sharer choice menu
                val generalIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/jpeg"
                    putExtra(Intent.EXTRA_STREAM, imageUri)
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                val chooser = Intent.createChooser(generalIntent, "مشاركة وسام ${card.titleAr} عبر إنستقرام")
                // Only the chooser is started, so it carries NEW_TASK. The inner intent keeps only
                // the read grant for the image URI.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(chooser)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // localizedMessage may be null, and in that case the toast shows the literal text
            // "null" after the prefix.
            Toast.makeText(context, "تعذر فتح المشاركة: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }
}
