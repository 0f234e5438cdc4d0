/*
 * Stores, encodes and deletes audio files in the app's private audio directory. Picked files come
 * in through copyAudioToInternalStorage, named from a caller-given base name plus the picked
 * file's extension. Backups go out through encodeAudioFileToBase64 and come back through
 * saveBase64ToInternalStorage, which takes the extension from the original name and falls back to
 * .mp3. Every public method catches exceptions, logs them and returns null or does nothing, so
 * callers only handle null.
 */
package com.example.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.util.Log
import java.io.File

/**
 * Audio clips attached to supplications live in the app's own storage, under filesDir/audio.
 * Backups carry them as Base64 (NO_WRAP).
 */
object AudioFileUtils {
    private const val TAG = "AudioFileUtils"
    private const val AUDIO_DIR = "audio"

    /**
     * mkdirs runs on every call and creates the directory on first use; its false result when the
     * directory already exists is ignored.
     */
    private fun audioDir(context: Context): File =
        File(context.filesDir, AUDIO_DIR).apply { mkdirs() }

    // ".mp3" from "clip.mp3", "" when the name has no extension
    private fun extensionOf(fileName: String?): String {
        // The "" default gives no extension when there is no dot; a part containing '/' means the
        // dot sat in a folder name, e.g. "a.b/clip" gives "b/clip" and so "".
        val ext = fileName?.substringAfterLast('.', "")?.takeIf { it.isNotBlank() && !it.contains('/') }
        return if (ext != null) ".$ext" else ""
    }

    /**
     * Copies the picked audio to filesDir/audio, named [baseName] plus the picked file's extension.
     * Returns the stored absolute path and the picked file's display name, or null when it fails.
     */
    fun copyAudioToInternalStorage(context: Context, uri: Uri, baseName: String): Pair<String, String>? {
        return try {
            // Falls back from the provider's display name to the URI's last path segment, then to
            // baseName itself.
            val displayName = queryDisplayName(context, uri)
                ?: uri.lastPathSegment
                ?: baseName
            // An existing file of the same name is overwritten, e.g. baseName "dua_3" with picked
            // "x.m4a" writes audio/dua_3.m4a.
            val target = File(audioDir(context), baseName + extensionOf(displayName))
            // A null stream returns null before the target file is opened.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { src ->
                target.outputStream().use { dst -> src.copyTo(dst) }
            }
            Pair(target.absolutePath, displayName)
        } catch (e: Exception) {
            Log.w(TAG, "Copying audio failed: ${e.message}")
            null
        }
    }

    private fun queryDisplayName(context: Context, uri: Uri): String? {
        return try {
            // Only the DISPLAY_NAME column is requested; a null cursor gives null through the safe
            // call.
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // A missing column (index -1), an empty cursor or a blank name all give null.
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index)?.takeIf { it.isNotBlank() } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Reads the file at [path] as Base64, or null when the path is blank or the file can't be read. */
    fun encodeAudioFileToBase64(path: String?): String? {
        if (path.isNullOrBlank()) return null
        return try {
            val file = File(path)
            // Directories and missing files give null rather than an exception.
            if (!file.isFile) return null
            Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.w(TAG, "Encoding audio failed: ${e.message}")
            null
        }
    }

    /** Writes the decoded bytes to filesDir/audio/[fileName] and returns that file, or null on failure. */
    fun decodeAudioBase64ToFile(context: Context, base64: String, fileName: String): File? {
        return try {
            // Malformed Base64 throws IllegalArgumentException here, caught below, so nothing is
            // written.
            val bytes = Base64.decode(base64, Base64.NO_WRAP)
            val file = File(audioDir(context), fileName)
            // Replaces any existing file of that name.
            file.writeBytes(bytes)
            file
        } catch (e: Exception) {
            Log.w(TAG, "Decoding audio failed: ${e.message}")
            null
        }
    }

    /**
     * Decodes [base64Data] to filesDir/audio, named [id] plus the original file's extension
     * (e.g. "dua_7.mp3"). Returns the absolute path, or null on failure.
     */
    fun saveBase64ToInternalStorage(
        context: Context,
        base64Data: String,
        id: String,
        originalFileName: String?
    ): String? {
        // E.g. id "dua_7" with "clip.m4a" gives "dua_7.m4a"; with a null or extensionless name it
        // gives "dua_7.mp3".
        val ext = extensionOf(originalFileName).ifEmpty { ".mp3" }
        return decodeAudioBase64ToFile(context, base64Data, id + ext)?.absolutePath
    }

    /** Deletes the file at [path]; a null or blank path does nothing. */
    fun deleteAudioFile(path: String?) {
        if (path.isNullOrBlank()) return
        try {
            // The boolean result of delete is ignored, so a missing file is not reported.
            File(path).delete()
        } catch (e: Exception) {
            Log.w(TAG, "Deleting audio failed: ${e.message}")
        }
    }
}
