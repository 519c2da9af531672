/*
 * A preference row that inflates its own layout with a text, a leading icon and a trailing
 * SwitchImageView. It keeps its checked state only in that trailing view, with no field of its
 * own. Construction reads the styled attributes into these child views. A click on the row calls
 * toggle, which goes through setChecked to flip the trailing view and notify the one registered
 * listener. Enabling or disabling the row dims both icons and passes the state on to the text.
 */
package com.bradano.imageviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import ru.obmerix.app.R

class CheckablePreference(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs),
    Checkable {
    lateinit var ivIcon: ImageView
    lateinit var ivIconRight: SwitchImageView
    private lateinit var tvText: TextView
    /**
     * Only one listener is held; each setOnCheckedChangeListener call replaces the one before.
     */
    private var onCheckedChangeListener: OnCheckedChangeListener? = null
    var value: String? = null
    /**
     * The setter writes straight into tvText, so the text must not be assigned before init has
     * found the views.
     */
    var text: CharSequence? = null
        set(newText) {
            field = newText
            tvText.text = newText
        }

    init {
        init(context, attrs)
    }


    private fun init(c: Context, attrs: AttributeSet) {
        // The views are looked up before the attributes are read because the text setter and the
        // textMargin case write into them.
        val rootView = LayoutInflater.from(c).inflate(R.layout.view_checkable_preference, this)
        tvText = rootView.findViewById(R.id.tvText)
        ivIcon = rootView.findViewById(R.id.ivIcon)
        ivIconRight = rootView.findViewById(R.id.ivRight)
        val a = c.obtainStyledAttributes(attrs, R.styleable.CheckablePreference, 0, 0)
        // Enabled and checked are collected during the loop and applied only after recycle, so
        // missing attributes keep the defaults true and false.
        var enabled = true
        var checked = false
        (0 until a.indexCount).map { a.getIndex(it) }.forEach { attr ->
            when (attr) {
                R.styleable.CheckablePreference_android_enabled -> enabled = a.getBoolean(attr, true)
                R.styleable.CheckablePreference_android_text -> text = a.getString(attr)
                R.styleable.CheckablePreference_checked -> checked = a.getBoolean(attr, false)
                R.styleable.CheckablePreference_icon -> ivIcon.setImageDrawable(a.getDrawable(attr))
                R.styleable.CheckablePreference_iconUnchecked -> {
                    ivIconRight.drawableOff = a.getDrawable(attr)
                }
                R.styleable.CheckablePreference_iconChecked -> {
                    ivIconRight.drawableOn = a.getDrawable(attr)
                }
                R.styleable.CheckablePreference_textMargin -> {
                    val lp = tvText.layoutParams as ViewGroup.MarginLayoutParams
                    // Changes the start margin on the existing layout params object, in pixels;
                    // for example, 8dp at density 2 gives 16.
                    MarginLayoutParamsCompat.setMarginStart(
                        lp, a.getDimensionPixelSize(attr, 0)
                    )
                }
            }
        }
        a.recycle()
        // This is set directly on the trailing view, so no listener is called for the initial
        // state.
        ivIconRight.isChecked = checked
        setOnClickListener { handleClick(this, it) }
        // The trailing view stays disabled whatever the row's state; setEnabled below only changes
        // its alpha.
        ivIconRight.isEnabled = false
        // This goes through the override, which needs tvText and both icons already assigned.
        this.isEnabled = enabled
    }


    override fun setChecked(checked: Boolean) {
        // Does nothing when the state is unchanged, so the listener fires only on a real change.
        if (checked == this.isChecked) return
        Log.d("CheckablePref", "setChecked, isChecked: $isChecked, checked: $checked")
        ivIconRight.isChecked = checked
        // isChecked now reads the trailing view, so the listener gets the new value; for example,
        // it gets true after an unchecked row is checked.
        onCheckedChangeListener?.onCheckedChanged(this, isChecked)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        tvText.isEnabled = enabled
        // Disabled icons are drawn at 30% opacity.
        ivIcon.alpha = if (enabled) 1f else .3f
        ivIconRight.alpha = if (!enabled) .3f else 1f
    }

    private class CallbackCheckedListener(private val callback: (CheckablePreference, Boolean) -> Unit) :
        OnCheckedChangeListener {
        override fun onCheckedChanged(view: CheckablePreference, checked: Boolean) {
            callback.invoke(view, checked)
        }
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        this.onCheckedChangeListener = listener
    }

    /**
     * Wraps the lambda so both overloads share the single listener slot.
     */
    fun setOnCheckedChangeListener(callback: (CheckablePreference, Boolean) -> Unit) {
        this.onCheckedChangeListener = CallbackCheckedListener(callback)
    }

    override fun isChecked(): Boolean {
        return ivIconRight.isChecked
    }

    override fun toggle() {
        isChecked = !isChecked
    }

    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: CheckablePreference, checked: Boolean)
    }

    companion object {
        /**
         * The clicked view argument is not used; the row itself is toggled.
         */
        private fun handleClick(pref: CheckablePreference, view: View) {
            pref.toggle()
        }
    }
}
