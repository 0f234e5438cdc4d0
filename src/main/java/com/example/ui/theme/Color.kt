/*
 * Declares the shared background colours as top-level constants that the theme schemes reference.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Backgrounds the main screen paints directly; the themes use them as their background too
val oledBlack = Color(0xFF000000)
val slateDarkBg = Color(0xFF161B22)
