/*
 * An image view that acts as a two-state switch, showing one drawable when checked and another
 * when unchecked. The checked flag lives in a private field. setChecked updates that field,
 * refreshes the drawable state on a change, and then picks the image. On save the flag is written
 * into a SavedState parcel, and on restore it is read back through setChecked, so a recreated view
 * shows the same image.
 */
package com.bradano.imageviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView
import ru.obmerix.app.R

class SwitchImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs), Checkable {

    var drawableOn: Drawable? = null
    var drawableOff: Drawable? = null
    private var checked = false

    init {
        init(context, attrs)
    }

    private fun init(c: Context, attrs: AttributeSet) {
        val a = c.obtainStyledAttributes(attrs, R.styleable.SwitchImageView, 0, 0)
        drawableOn = a.getDrawable(R.styleable.SwitchImageView_drawableOn)
        drawableOff = a.getDrawable(R.styleable.SwitchImageView_drawableOff)
        // This runs after both drawables are read so that updateDrawable can pick one; with the
        // default false the field does not change, but the off drawable is still shown.
        isChecked = a.getBoolean(R.styleable.SwitchImageView_checked, false)
        a.recycle()
    }

    /**
     * When the drawable for the current state is null, the image already set is left in place.
     */
    private fun updateDrawable() {
        val checkState = isChecked
        val setDrawable = { drawable: Drawable? ->
            setImageDrawable(drawable)
        }
        if (checkState && drawableOn != null) {
            setDrawable(drawableOn)
        } else if (!checkState && drawableOff != null) {
            setDrawable(drawableOff)
        }
    }

    override fun getAccessibilityClassName(): CharSequence {
        // Reports this class's fully qualified name to accessibility services.
        return SwitchImageView::class.java.name
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val ss: SavedState = state as SavedState
        super.onRestoreInstanceState(ss.superState)
        // This goes through setChecked, which also updates the image.
        isChecked = ss.checked
        requestLayout()
    }

    override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState()!!).apply {
            checked = this@SwitchImageView.isChecked
        }
    }

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            // Called only on a change; the image below is updated every time, even when the value
            // stays the same.
            refreshDrawableState()
        }
        updateDrawable()
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        isChecked = !checked
    }

    // Keeps the checked state across configuration changes.
    class SavedState : BaseSavedState {
        var checked = false

        constructor(superState: Parcelable) : super(superState)
        private constructor(`in`: Parcel) : super(`in`) {
            // The value is read back as the boxed Boolean that writeToParcel wrote with
            // writeValue, so the two must stay in step.
            checked = `in`.readValue(ClassLoader.getSystemClassLoader()) as Boolean
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeValue(checked)
        }

        override fun toString(): String {
            return ("CompoundButton.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked= " + checked + " }")
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which the Android parcel mechanism looks
             * up by that name.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
