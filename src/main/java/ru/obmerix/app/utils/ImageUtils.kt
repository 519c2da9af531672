/*
 * Loads an image from a path into an ImageView through Picasso's shared instance.
 */
package ru.obmerix.app.utils

import android.widget.ImageView
import com.squareup.picasso.Picasso

fun ImageView.setImage(path: String) {
    Picasso.get().load(path).into(this)
}
